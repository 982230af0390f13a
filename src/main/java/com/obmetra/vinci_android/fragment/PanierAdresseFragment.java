/*
 * Lets the user choose the cart's billing and shipping addresses. When the activity is created,
 * the fragment fetches the address list with a bearer token and PATCHes the first address as both
 * billing and shipping. It then fills two spinners with the same list and PATCHes again whenever
 * either selection changes. Outcomes reach the host through PanierAdresseInterface: a successful
 * PATCH marks the address valid and the cart updated, a failed one marks the cart not updated, and
 * an empty list is marked valid without any PATCH. A progress bar dims the address layout while
 * requests run, and returning from AdresseActivity repeats the whole load.
 */
package com.obmetra.vinci_android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.AdresseActivity;
import com.obmetra.vinci_android.adapter.AddressAdapter;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.v2.AdresseV2;
import com.obmetra.vinci_android.util.AppState;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Manages cart addresses.
 */
public class PanierAdresseFragment extends Fragment {
    private final String tag = "PanierAdresseFragment";
    private final AppState sessionManager = AppState.getInstance();

    private TextView billingAddressText, shippingAddressText;
    private Spinner billingSpinner, shippingSpinner;
    /**
     * Assigned in onAttach, which throws if the host does not implement the interface; every
     * callback here reports through it.
     */
    private PanierAdresseInterface listener;

    private ProgressBar progressBar;
    private LinearLayout addressesLayout;
    /**
     * Visible only when the fetched list has at least one address.
     */
    private LinearLayout addressesContainer;

    /**
     * Required interface for hosting activities.
     */
    public interface PanierAdresseInterface {
        /**
         * Receives true after each successful PATCH, and also when the address list comes back
         * empty.
         */
        void setAdresseValid(Boolean valid);
        /**
         * Receives true after a successful PATCH and false after a failed one; it is not called
         * for an empty list.
         */
        void setCartUpdated(Boolean updated);
    }

    /**
     * Builds "first last - address - city" with the French locale; for example, first "A", last
     * "B", address "1 rue C" and city "D" give "A B - 1 rue C - D". A null address throws inside
     * the try, so the method returns "-".
     */
    private String formatAddress(AdresseV2 address) {
        String formatedAddress = "-";

        try {
            formatedAddress = String.format(Locale.FRANCE, "%s %s - %s - %s",
                    address.getFirstName(),
                    address.getLastName(),
                    address.getAddress(),
                    address.getCity());
        } catch (Exception e) {
            // Default address text of "-" will display.
        }

        return formatedAddress;
    }

    /**
     * Runs the change on the UI thread through the activity. If getActivity() returns null, the
     * NullPointerException is caught and logged and nothing changes. Showing sets the address
     * layout to 25% opacity and disables it; hiding restores full opacity and enables it.
     */
    private void showProgress(final Boolean show) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        progressBar.setVisibility(View.VISIBLE);

                        addressesLayout.setAlpha(0.25f);
                        addressesLayout.setEnabled(false);
                    } else {
                        progressBar.setVisibility(View.GONE);

                        addressesLayout.setAlpha(1f);
                        addressesLayout.setEnabled(true);
                    }
                }
            });
        } catch(NullPointerException e) {
            Log.i(tag, "Show progress dialog null");
        }
    }

    /**
     * PATCH an address onto the cart for billing and shipping.
     *
     * @param adressesList Map with either or both of 'billing_address' and 'shipping_address'.
     */
    private void patchCartAddress(Map adressesList) {
        // Progress is shown before the request; success and failure both hide it again.
        showProgress(true);

        // The token is AppState.getAuthToken() with a "Bearer " prefix, built the same way in
        // onActivityCreated(Bundle).
        String bearer = "Bearer " + sessionManager.getAuthToken();

        // The map goes to patchCartAdresse exactly as built, with one or both keys depending on
        // the caller. The callback is untyped, so the result arrives as Object.
        ComiteoClient.getApi().patchCartAdresse(bearer, adressesList, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The untyped result is cast to Response before handleUpdate is called.
                handleUpdate((Response) o, response);
            }
            
            public void handleUpdate(Response result, Response response) {
                showProgress(false);

                Log.i(tag, "adresse patch success");
                // Validity is reported before the cart-updated flag, in that order, on every
                // success.
                listener.setAdresseValid(true);
                listener.setCartUpdated(true);
            }

            @Override
            public void failure(RetrofitError error) {
                showProgress(false);

                Log.i(tag, "adresse patch failure");
                // Failure only shows Retrofit's message and marks the cart not updated; address
                // validity is not reported.
                Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                listener.setCartUpdated(false);
            }
        });
    }

    /**
     * Shows a modal "Erreur" dialog with a single Ok button. It builds from getContext(), so it
     * needs the fragment to be attached.
     */
    private void showErrorDialog(String error) {
        new MaterialDialog.Builder(getContext())
                .title("Erreur")
                .content(error)
                .positiveText("Ok")
                .show();
    }

    /**
     * Only binds views and fonts here; the address data and spinner listeners arrive later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Different text fonts.
        Typeface fontOswaldRegular = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Oswald-Regular.ttf");

        Typeface fontOswaldLight = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Oswald-Light.ttf");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_panier_adresse, container, false);

        // Identification des elements graphiques.
        TextView facturationTextView = (TextView) view.findViewById(R.id.tvFacturation);
        TextView livraisonTextView = (TextView) view.findViewById(R.id.tvLivraison);
        TextView titreAddresseText = (TextView) view.findViewById(R.id.tvTitreAdresse);
        billingAddressText = (TextView) view.findViewById(R.id.tvFacturationAdresse);
        shippingAddressText = (TextView) view.findViewById(R.id.tvLivraisonAdresse);
        Button mesAdressesButton = (Button) view.findViewById(R.id.btMesAdresses);
        billingSpinner = (Spinner) view.findViewById(R.id.spinnerFacturation);
        shippingSpinner = (Spinner) view.findViewById(R.id.spinnerLivraison);

        progressBar = (ProgressBar) view.findViewById(R.id.pbAdresse);
        addressesLayout = (LinearLayout) view.findViewById(R.id.llAdresse);

        addressesContainer = (LinearLayout) view.findViewById(R.id.llHolder);

        // Polices
        facturationTextView.setTypeface(fontOswaldLight);
        livraisonTextView.setTypeface(fontOswaldLight);
        titreAddresseText.setTypeface(fontOswaldRegular);
        billingAddressText.setTypeface(fontOswaldLight);
        shippingAddressText.setTypeface(fontOswaldLight);
        mesAdressesButton.setTypeface(fontOswaldRegular);

        mesAdressesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All addresses management / consultation.
                Intent intent = new Intent(getContext(), AdresseActivity.class);
                // Request code 1. onActivityResult reloads without checking it, so any return from
                // AdresseActivity triggers a reload.
                startActivityForResult(intent, 1);
            }
        });

        return view;
    }

    /**
     * Returning from address modify/creation. Refresh fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither the request code nor the result code is checked, so even a cancelled return
        // reloads and re-PATCHes the first address.
        super.onActivityResult(requestCode, resultCode, data);
        // Refresh this fragment: load the addresses again (a fragment from the layout is not
        // rebuilt by detach and attach)
        onActivityCreated(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PanierAdresseInterface) {
            listener = (PanierAdresseInterface) context;
        } else {
            throw new ClassCastException(context.toString()
                    + "must implement PanierAdresseInterface");
        }
    }

    /**
     * Runs both from the lifecycle and from onActivityResult. Each run fetches the list again,
     * re-PATCHes the first address, and replaces both adapters and both selection listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String bearer = "Bearer " + sessionManager.getAuthToken();

        showProgress(true);

        ComiteoClient.getApi().getAdresseListe(bearer, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleAddresses((List<AdresseV2>) o, response);
            }

            public void handleAddresses(final List<AdresseV2> addresses, Response response) {
                showProgress(false);

                // With at least one address, the first id serves both roles; for example, ids [7,
                // 9] send billing_address=7 and shipping_address=7.
                if (addresses.size() > 0) {
                    Integer billing_address_id = addresses.get(0).getId();
                    Integer shipping_address_id = billing_address_id;

                    Map map = new HashMap();
                    map.put("billing_address", billing_address_id);
                    map.put("shipping_address", shipping_address_id);

                    patchCartAddress(map);

                    addressesContainer.setVisibility(View.VISIBLE);
                } else {
                    // An empty list sends no PATCH, reports valid and hides the container;
                    // setCartUpdated is not called.
                    listener.setAdresseValid(true);
                    addressesContainer.setVisibility(View.GONE);
                }

                // Adapters
                AddressAdapter billingAdapter = new AddressAdapter(getContext(), R.layout.spinner_places, addresses);
                AddressAdapter shippingAdapter = new AddressAdapter(getContext(), R.layout.spinner_places, addresses);

                billingSpinner.setAdapter(billingAdapter);
                shippingSpinner.setAdapter(shippingAdapter);

                if (addresses.size() > 0) {
                    // Selecting without animation, before the listeners below are attached, aligns
                    // the spinners with the first address that was just PATCHed.
                    billingSpinner.setSelection(0, false);
                    shippingSpinner.setSelection(0, false);

                    billingAddressText.setText(formatAddress(addresses.get(0)));
                    shippingAddressText.setText(formatAddress(addresses.get(0)));
                }

                // listeners
                billingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.i(tag, "facturation called");
                            Map map = new HashMap();
                            map.put("billing_address", addresses.get(position).getId());

                            patchCartAddress(map);

                            billingAddressText.setText(formatAddress(addresses.get(position)));
                        } catch (NullPointerException e) {
                            Log.i(tag, "EXCEPTION Panier Adresse Fragment 11: " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Restores the first address's text without sending any PATCH.
                        try {
                            if (addresses.size() > 0) {
                                billingAddressText.setText(formatAddress(addresses.get(0)));
                            }
                        } catch (NullPointerException e) {
                            Log.i(tag, "EXCEPTION Panier Adresse Fragment 12: " + e.getLocalizedMessage());
                        }
                    }
                });

                // Mirrors the billing spinner, but uses the shipping_address key and the shipping
                // text.
                shippingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.i(tag, "livraison called");
                            Map map = new HashMap();
                            map.put("shipping_address", addresses.get(position).getId());

                            patchCartAddress(map);

                            shippingAddressText.setText(formatAddress(addresses.get(position)));
                        } catch (NullPointerException e) {
                            Log.i(tag, "EXCEPTION Panier Adresse Fragment 21: " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        try {
                            if (addresses.size() > 0) {
                                shippingAddressText.setText(formatAddress(addresses.get(0)));
                            }
                        } catch (NullPointerException e) {
                            Log.i(tag, "EXCEPTION Panier Adresse Fragment \u00e92: " + e.getLocalizedMessage());
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure hides progress and shows the error in a dialog. The host is not
                // notified, so the validity and cart flags are left as they were.
                Log.i(tag, "address failed: " + error.getLocalizedMessage());
                showProgress(false);
                showErrorDialog(error.getLocalizedMessage());
            }
        });
    }
}
