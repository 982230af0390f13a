/*
 * Shows the cart's deliveries in a vertical list, where each row names its items and offers a
 * spinner of shipping choices. loadLivraisons clears the shared livraisons list and fetches
 * deliveries with the session's bearer token. On success it redraws through ShippingAdapter, which
 * reads that list by position. Picking a spinner entry sends a PATCH through selectShipping, and
 * both requests report whether the shipping state is valid to the host's ShippingListener. The
 * host context must implement ShippingListener, and loadLivraisons needs onCreateView to have run
 * first because it notifies the adapter created there.
 */
package com.obmetra.vinci_android.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.adapter.ShippingChoiceAdapter;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.v2.CartItemsV2;
import com.obmetra.vinci_android.response.v2.LivraisonV2;
import com.obmetra.vinci_android.response.v2.ShippingChoice;
import com.obmetra.vinci_android.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PanierLivraisonFragment extends Fragment {

    private final String logTag = "PanierLivraisonFragment";
    /**
     * Shared session singleton; its auth token is read again for each request, so a token change
     * applies to the next call.
     */
    private final AppState session = AppState.getInstance();

    /**
     * Set in onAttach and used by every request callback, so callbacks assume the fragment is
     * attached.
     */
    private PanierLivraisonFragment.ShippingListener listener;
    private PanierLivraisonFragment.ShippingAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    /**
     * Starts empty, so getItemCount returns 0 before the first load; a successful load replaces
     * the list object rather than filling it.
     */
    private List<LivraisonV2> livraisons = new ArrayList<>();

    class ShippingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Loaded from the fragment's assets once per view holder, then applied to every item name
         * the holder draws.
         */
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf");
        private LinearLayout itemsLayout;
        private Spinner spinner;

        private ShippingViewHolder(View itemView) {
            super(itemView);
            this.itemsLayout = (LinearLayout) (itemView.findViewById(R.id.llLivraison));
            this.spinner = (Spinner) (itemView.findViewById(R.id.spinnerLivraison));
        }

        private void bind(final LivraisonV2 livraison) {

            // Holders are recycled, so the previous delivery's item names must be removed or they
            // would pile up under the new ones.
            itemsLayout.removeAllViews();

            for (CartItemsV2 item : livraison.getItems()) {

                final TextView tv_name = new TextView(getActivity());
                // Prefixes each name with a bullet, for example an item named "Rouge" gives "•
                // Rouge".
                tv_name.setText(String.format(Locale.FRANCE, "• %s", item.getName()));
                tv_name.setLayoutParams(new RecyclerView.LayoutParams
                        (RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                tv_name.setTypeface(typeface);
                tv_name.setPadding(0, 0, 0, 5);
                itemsLayout.addView(tv_name);

            }

            // Spinner positions follow the order of getShippingChoices, which the selection
            // listener relies on to map a position back to a choice.
            ShippingChoiceAdapter shippingChoiceAdapter = new ShippingChoiceAdapter(getContext(), R.layout.spinner_places, livraison.getShippingChoices());
            spinner.setAdapter(shippingChoiceAdapter);

            // Preselect the choice already stored on the cart; the listener set below sends it on
            // the next layout.
            if (livraison.getShippingChoices().size() > 0) {
                Integer selectedID = livraison.getSelectedChoice();

                for (int i = 0; i < livraison.getShippingChoices().size(); i++) {
                    // Integer ids are compared with equals rather than ==, which could fail for
                    // boxed values outside the small cached range. The loop does not break, so the
                    // last matching index wins, and with no match the spinner stays on its default
                    // first entry.
                    if (livraison.getShippingChoices().get(i).getId().equals(selectedID))
                        spinner.setSelection(i);
                }

            }

            // Every selection, including the one applied when the row is laid out, issues a PATCH,
            // so binding a row can send a request without any user action.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        ShippingChoice selectedChoice = livraison.getShippingChoices().get(position);
                        Log.i(logTag, "selectedChoice: " + selectedChoice.getId());
                        selectShipping(selectedChoice.getId());
                    } catch (NullPointerException npe) {
                        // A NullPointerException while reading the choice is logged and no request
                        // is sent.
                        Log.i(logTag, "Spinner livraison exception: " + npe.getLocalizedMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * The chosen id is passed to the API call and also sent in the body under "shippingOptionsId".
     * The token carries the "Bearer " prefix the server expects.
     */
    private void selectShipping(Integer id) {

        String token = "Bearer " + session.getAuthToken();
        Map<String, Object> body = new HashMap<>();
        body.put("shippingOptionsId", id);

        // The untyped callback ignores the response body; only success or failure matters here.
        ComiteoClient.getApi().patchCartShipping(token, id, body, new Callback() {
            @Override
            public void success(Object o, Response response) {

                // A saved choice lets the totals load; a failed PATCH does not.
                listener.onLivraisonLoaded(true);
                setLoading(false);

            }

            @Override
            public void failure(RetrofitError error) {

                // A failed save marks the shipping state invalid, removes the overlay and shows
                // the server's message.
                listener.onLivraisonLoaded(false);
                setLoading(false);
                showError(error.getLocalizedMessage());

            }
        });

    }

    /**
     * Errors are shown in a dialog titled "Erreur". A NullPointerException while building or
     * showing the dialog is logged rather than thrown.
     */
    private void showError(String msgError){
        try {
            new MaterialDialog.Builder(getContext())
                    .title("Erreur")
                    .content(msgError)
                    .positiveText("Ok")
                    .show();
        } catch (NullPointerException e){
            Log.i(logTag, "exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * One row per element of livraisons with a single view type. Positions index that field
     * directly, so it must be notified whenever the field changes.
     */
    class ShippingAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        public ShippingAdapter(Context ctx) {
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getItemCount() {
            return livraisons.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShippingViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ShippingViewHolder) holder, position);
        }

        public void bindItem(ShippingViewHolder holder, int j) {

            holder.bind(livraisons.get(j));
            // The row click only logs; choosing a shipping mode happens through the spinner.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(logTag, "mode livraison clicked");
                }
            });
        }

        public ShippingViewHolder createShippingViewHolder(ViewGroup parent, int viewType) {
            return new ShippingViewHolder(inflater.inflate(R.layout.recycler_panier_livraison, parent, false));
        }

    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title uses the regular weight, while the item lines use the light weight loaded by
        // each view holder.
        final Typeface fontMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Regular.ttf");

        View rootView = inflater.inflate(R.layout.fragment_panier_livraison, container, false);
        TextView titre = (TextView) (rootView.findViewById(R.id.tvTitre));
        titre.setTypeface(fontMedium);

        final FragmentActivity activity = getActivity();

        RecyclerView recyclerView = (RecyclerView) (rootView.findViewById(R.id.recyclerLivraison));
        // Vertical, not reversed, so deliveries appear in the order the server returns them.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new ShippingAdapter(activity);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) (rootView.findViewById(R.id.pbLivraison));
        contentLayout = (RelativeLayout) (rootView.findViewById(R.id.rlLivraison));

        return rootView;

    }

    public void loadLivraisons() {
        setLoading(true);
        String token = "Bearer " + session.getAuthToken();

        // Clearing and notifying before the request removes stale rows while the new list loads.
        livraisons.clear();
        adapter.notifyDataSetChanged();

        ComiteoClient.getApi().getModeLivraison(token, new Callback<List<LivraisonV2>>() {
            @Override
            public void success(List<LivraisonV2> livraisonV2List, Response response) {

                // The adapter reads the field on each call, so reassigning it and notifying is
                // enough to show the new list.
                livraisons = livraisonV2List;
                adapter.notifyDataSetChanged();

                // In the non-empty case the overlay stays on here; it is cleared when a spinner
                // selection's PATCH completes.
                if (livraisons.size() == 0) {
                    setLoading(false);
                    // With nothing to ship there is no choice to make, so the shipping state is
                    // valid straight away and the empty view is shown.
                    PanierLivraisonFragment.this.listener.onLivraisonLoaded(true);
                    PanierLivraisonFragment.this.listener.setEmptyVisible(true);
                } else {
                    PanierLivraisonFragment.this.listener.setEmptyVisible(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // A failed fetch marks the state invalid and leaves the list empty, since it was
                // cleared before the request.
                PanierLivraisonFragment.this.listener.onLivraisonLoaded(false);
                showError(error.getLocalizedMessage());
                setLoading(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host context that does not implement ShippingListener fails at attach time with a
        // ClassCastException carrying the context's string.
        if (context instanceof PanierLivraisonFragment.ShippingListener) {
            listener = (PanierLivraisonFragment.ShippingListener) context;
        } else {
            throw new ClassCastException(context.toString());
        }
    }

    /**
     * onLivraisonLoaded tells whether the shipping state is valid: true after a saved choice or an
     * empty delivery list, and false after any failed call.
     */
    public interface ShippingListener {
        void onLivraisonLoaded(Boolean loaded);

        void setEmptyVisible(Boolean isVisible);
    }

    /**
     * The change is posted to the UI thread so that callers on any thread may use it. Loading dims
     * the content to a quarter opacity and disables it. A NullPointerException, such as when there
     * is no activity, is logged instead of thrown.
     */
    public void setLoading(final Boolean loading) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading) {
                        progressBar.setVisibility(View.VISIBLE);
                        contentLayout.setAlpha(0.25f);
                        contentLayout.setEnabled(false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setAlpha(1f);
                        contentLayout.setEnabled(true);
                    }
                }
            });
        } catch (NullPointerException npe) {
            Log.i(logTag, "Show progress dialog null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoading(true);

    }
}
