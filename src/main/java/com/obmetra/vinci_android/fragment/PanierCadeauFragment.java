/*
 * Adds a gift card code to the cart. The add button sends the typed code under "codes" with a
 * bearer token while a progress bar is shown. Only the first returned giftcard is examined: a
 * status of "error" in any case, or a missing status, opens an error dialog, and any other status
 * shows a toast and passes true and the code to the host through PanierCadeauInterface. A network
 * failure shows only a toast.
 */
package com.obmetra.vinci_android.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.v2.GiftcardsV2;
import com.obmetra.vinci_android.util.AppState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Panier giftcard menu fragment
 */
public class PanierCadeauFragment extends Fragment {
    private final String tag = "PanierCadeauFragment";
    private final AppState sessionManager = AppState.getInstance();

    private PanierCadeauInterface listener;
    private EditText codeInput;
    private ProgressBar progressBar;

    /**
     * Required interface for hosting activities.
     */
    public interface PanierCadeauInterface {
        void onGiftcardAdded(Boolean success, String message);
    }

    /**
     * An empty field sends nothing. A field holding only spaces is not empty and is sent as typed.
     */
    private void submitGiftcard() {
        if (!codeInput.getText().toString().isEmpty()) {
            showProgress(true);
            String bearer = "Bearer " + sessionManager.getAuthToken();

            // Captured as final so the callback's toast and listener call use the code exactly as
            // it was submitted.
            final String code = codeInput.getText().toString();

            Map body = new HashMap();
            body.put("codes", code);

            ComiteoClient.getApi().postCarteCadeau(bearer, body, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleGiftcards((List<GiftcardsV2>) o, response);
                }

                public void handleGiftcards(List<GiftcardsV2> giftcards, Response response) {
                    showProgress(false);
                    // An empty result list hides progress and does nothing more, showing no
                    // message.
                    if (giftcards.size() > 0) {
                        GiftcardsV2 giftcard = giftcards.get(0);

                        if (giftcard.getStatus() != null) {
                            if (giftcard.getStatus().equalsIgnoreCase("error")) {
                                // The server's message is preferred; a null message falls back to
                                // the generic French text.
                                if (giftcard.getMessage() != null) {
                                    showErrorDialog(giftcard.getMessage());
                                } else {
                                    showErrorDialog("La carte n'a pas pu être ajoutée!");
                                }
                            } else {
                                // For example, code "X1" shows "X1 ajoutée!" before the host is
                                // told of the success.
                                Toast.makeText(getContext(), String.format("%s ajoutée!", code), Toast.LENGTH_SHORT).show();
                                listener.onGiftcardAdded(true, code);
                            }
                        } else {
                            showErrorDialog("La carte n'a pas pu être ajoutée!");
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failure shows only Retrofit's message; the host listener is not called.
                    showProgress(false);
                    Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same UI-thread pattern as the other fragments, but it only toggles the bar's visibility. A
     * null activity is caught and logged.
     */
    private void showProgress(final Boolean show) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch(NullPointerException e) {
            Log.i(tag, "Show progress dialog null");
        }
    }

    private void showErrorDialog(String error) {
        new MaterialDialog.Builder(getContext())
                .title("Erreur")
                .content(error)
                .positiveText("Ok")
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Different text fonts.
        Typeface fontOswaldRegular = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Oswald-Regular.ttf");

        Typeface fontOswaldLight = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Oswald-Light.ttf");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_panier_cadeau, container, false);

        // Identification des elements graphiques.
        TextView titreCadeauTextView = (TextView) view.findViewById(R.id.tvTitreCadeau);
        codeInput = (EditText) view.findViewById(R.id.etCadeau);
        Button ajouterButton = (Button) view.findViewById(R.id.btAjouterCarte);
        progressBar = (ProgressBar) view.findViewById(R.id.pbCadeau);

        // Polices
        titreCadeauTextView.setTypeface(fontOswaldRegular);
        codeInput.setTypeface(fontOswaldLight);
        ajouterButton.setTypeface(fontOswaldRegular);

        // On click listeners.
        ajouterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitGiftcard();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface, since every successful add is reported through
        // it.
        if (context instanceof PanierCadeauInterface) {
            listener = (PanierCadeauInterface) context;
        } else {
            throw new ClassCastException(context.toString()
                    + "must implement PanierCadeauInterface");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the progress bar once the activity exists, whatever visibility the layout gave it.
        showProgress(false);
    }
}
