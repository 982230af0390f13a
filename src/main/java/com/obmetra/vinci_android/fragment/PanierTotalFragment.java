/*
 * Shows the cart's price breakdown as a list of title, quantity and price rows, built from server
 * responses and drawn by an inner adapter and view holder. loadAscSubventions sends each cart item
 * to the ASC service, stores the returned amounts in the public fields, sets useAsc, and then
 * calls loadCartSubventions. If the ASC service answers 500 or 503, it clears the subvention and
 * falls back to the cart-only path. loadCartSubventions rebuilds the shared totals list from the
 * cart response, mixing in any stored ASC amounts, and refreshes the adapter. Both paths toggle a
 * progress overlay and report the outcome to the host activity through PanierTotalInterface, which
 * onAttach requires.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.httpclient.AscClient;
import com.obmetra.vinci_android.response.v2.ASCSubventionsV2;
import com.obmetra.vinci_android.response.v2.CartItemsV2;
import com.obmetra.vinci_android.response.v2.CartSubventionsV2;
import com.obmetra.vinci_android.response.v2.TotalPanier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PanierTotalFragment extends Fragment {

    private final String tag = "PanierTotalFragment";

    /**
     * Shared singleton, read here only for the auth token; each request sends that token as a
     * Bearer header.
     */
    private final AppState session = AppState.getInstance();

    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private PanierTotalInterface listener;
    private PanierTotalAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing rows for the adapter, in display order. Every successful cart load clears and
     * refills it, so rows do not pile up across loads.
     */
    private ArrayList<TotalPanier> totals = new ArrayList<>();
    // Variables for asc calcule
    public Double subvention =0.0;
    /**
     * These keep their values between loads. Once useAsc is true, later cart responses no longer
     * overwrite totalAmount; each cart response works on its own copy of totalToPay.
     */
    public Double totalAmount =0.0;
    public Double totalToPay =0.0;
    /**
     * Chooses which amounts loadCartSubventions uses. Only an ASC success sets it to true, and an
     * ASC 500 or 503 sets it back to false.
     */
    public Boolean useAsc = false;



    /**
     * Uses the fragment's current context, so it is meant to be called while the fragment is
     * attached.
     */
    private void showError(String message) {
        new MaterialDialog.Builder(getContext())
                .title("Erreur")
                .content(message)
                .positiveText("Ok")
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        Typeface myFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Regular.ttf");
        View view = inflater.inflate(R.layout.fragment_panier_total, container, false);
        ((TextView) view.findViewById(R.id.tvTitre)).setTypeface(myFont);
        FragmentActivity activity = getActivity();


        // The adapter reads the outer totals list directly, so it is created once here and
        // afterwards only notified of changes.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerTotal);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new PanierTotalAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Both views are kept for showProgress, which dims and disables contentLayout while the
        // bar is showing.
        progressBar = (ProgressBar) view.findViewById(R.id.pbTotal);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rlTotal);
        return view;


    }


    /**
     * Fetches the cart totals and rebuilds the rows. Call it after onCreateView, because the
     * callback uses the adapter and views. Rows come in this order: articles, shipping, optional
     * shipping voucher, optional subventions, optional gift card, then TOTAL.
     */
    public void loadCartSubventions(){
        showProgress(true);

        String token = "Bearer " + session.getAuthToken();

        ComiteoClient.getApi().getCartSubventions(token, new Callback<CartSubventionsV2>() {


            @Override
            public void success(CartSubventionsV2 cartSubventions, Response response) {
                showProgress(false);
                // The listener hears true as soon as the response arrives, before any parsing, so
                // it still hears true when the catch below later shows an error.
                listener.onTotalLoaded(true);
                totals.clear();
                // A copy, so that overlapping loads each take the gift card off only once.
                Double totalToPay = PanierTotalFragment.this.totalToPay;

                try {
                    // In ASC mode this block is skipped, so the amounts stored by
                    // loadAscSubventions are used as they stand. In cart-only mode a missing total
                    // amount counts as 0.0.
                    if (useAsc != true){
                    if (cartSubventions.getTotalAmount() != null){
                        totalAmount = Double.valueOf(cartSubventions.getTotalAmount());

                    }else {
                        totalAmount = 0.0;
                    }

                        totalToPay = cartSubventions.getTotalToPay();
                    }
                    Double giftCardAmount = 0.0;
                    String shipping = cartSubventions.getShippingAmount();
                    Integer itemCount = cartSubventions.getItemsCount();

                    // A null or non-numeric shipping string throws here. The catch below shows it
                    // in a dialog and leaves the list unchanged, since adapter.notifyDataSetChanged() is not reached.
                    Float floatShipping = Float.valueOf(shipping) ;

                    String totalArticles;
                    if (useAsc != true) {
                        // In cart-only mode, shipping is subtracted from the cart total for the
                        // article row. For example, totalAmount 45.50 with shipping 5.50 gives
                        // "40,00 €", because Locale.FRANCE uses a decimal comma.
                        totalArticles = String.format(Locale.FRANCE, "%.2f €", totalAmount-floatShipping);
                    }else {
                        // ASC mode shows the ASC total as it is, with no shipping taken off.
                        totalArticles = String.format(Locale.FRANCE, "%.2f €", totalAmount);
                    }


                    TotalPanier articles = new TotalPanier("Total des articles (hors frais de port)", itemCount, totalArticles);

                    String shippingString = String.format(Locale.FRANCE, "%.2f €", floatShipping);

                    // Quantity 0 makes bind hide the quantity cell, so only the article and TOTAL
                    // rows show a count.
                    TotalPanier shippingPanier = new TotalPanier("Frais de port", 0, shippingString);

                    totals.add(articles);
                    totals.add(shippingPanier);
                    if (cartSubventions.getShippingVoucher() != null){
                        Double voucher = cartSubventions.getShippingVoucher();

                        if (voucher > 0){
                            // The voucher lowers floatShipping, which only the ASC-mode TOTAL
                            // reads; the shipping row above still shows the full cost. For
                            // example, shipping 5.00 with a 5.00 voucher adds nothing to an ASC
                            // total.
                            floatShipping = floatShipping - voucher.floatValue();

                            String voucherShipping = String.format(Locale.FRANCE, "- %.2f €", voucher);


                            TotalPanier voucherPanier = new TotalPanier("Montant des frais de port pris en charge par votre CE", 0, voucherShipping);

                            totals.add(voucherPanier);


                        }

                    }

                    // subvention is set only by an ASC success, so in cart-only mode no
                    // subventions row appears.
                    if (subvention > 0) {

                        String subventionString = String.format(Locale.FRANCE, "-%.2f €", subvention);

                        TotalPanier subPanier = new TotalPanier("Subventions", 0, subventionString);

                        totals.add(subPanier);
                    }

                        if (cartSubventions.getGiftCardsAmount() != null) {
                            giftCardAmount = cartSubventions.getGiftCardsAmount();

                            if (giftCardAmount > 0) {

                                String giftType = String.format(Locale.FRANCE, "Carte cadeau (Montant restant: %.2f €)", giftCardAmount);

                                String giftPriceString;
                                // In cart-only mode the row shows the smaller of the card balance
                                // and totalAmount, and the amount to pay is not reduced here.
                                if (useAsc != true) {
                                     if (totalAmount > giftCardAmount){
                                         giftPriceString = String.format(Locale.FRANCE, "- %.2f €", giftCardAmount);
                                     }else{
                                         giftPriceString = String.format(Locale.FRANCE, "- %.2f €", totalAmount);
                                     }

                                }else {
                                    // In ASC mode the row shows the smaller of the card balance
                                    // and the amount to pay, and then the full balance is
                                    // subtracted from the local copy. For example, with 50.00 to
                                    // pay, a 20.00 card shows "- 20,00 €" and leaves 30.00, while
                                    // an 80.00 card shows "- 50,00 €" and leaves -30.00.
                                    if (totalToPay > giftCardAmount){
                                        giftPriceString = String.format(Locale.FRANCE, "- %.2f €", giftCardAmount);

                                    }else {
                                        giftPriceString = String.format(Locale.FRANCE, "- %.2f €", totalToPay);

                                    }
                                    totalToPay = totalToPay - giftCardAmount;
                                }



                                TotalPanier giftPanier = new TotalPanier(giftType, 0, giftPriceString);

                                totals.add(giftPanier);

                            }
                        }

                    Float floatTotal;

                    // With ASC subventions the shipping cost is added on top of the amount to pay
                    if (useAsc != true) {

                        floatTotal = totalToPay.floatValue();
                    }else {
                        // Shipping here is the value after any voucher, so 30.00 left to pay plus
                        // 0.00 of shipping gives a TOTAL of 30,00 €.
                        floatTotal = totalToPay.floatValue() + floatShipping;
                    }
                    // A negative total, such as the -30.00 left after an 80.00 gift card, is shown
                    // as 0,00 €.
                    if (floatTotal.floatValue()<0){
                        floatTotal = 0.0f;
                    }

                    String totalString = String.format(Locale.FRANCE, "%.2f €", floatTotal);
                    // bind compares this title with "TOTAL" to switch the row to the regular font,
                    // so changing the title changes its styling.
                    TotalPanier total = new TotalPanier("TOTAL", itemCount, totalString);


                    totals.add(total);

                    adapter.notifyDataSetChanged();
                }catch (Exception e){

                    // Any exception while building rows ends up here, and rows added before it
                    // stay in totals without the adapter being notified.
                    showError(e.getLocalizedMessage());
                }





            }

            @Override
            public void failure(RetrofitError error) {
                // On a network or HTTP failure the previous rows are left as they were.
                showProgress(false);
                listener.onTotalLoaded(false);
                showError(error.getLocalizedMessage());

            }
        });
    }

    /**
     * Each holder loads both Oswald fonts from assets through the outer fragment's context when it
     * is created.
     */
    class PanierTotalViewHolder extends RecyclerView.ViewHolder {
        final Typeface lightTypeface = Typeface.createFromAsset(PanierTotalFragment.this.getContext().getAssets(), "fonts/Oswald-Light.ttf");
        final Typeface regularTypeface = Typeface.createFromAsset(PanierTotalFragment.this.getContext().getAssets(), "fonts/Oswald-Regular.ttf");

        private TextView titleView;
        private TextView quantityView;
        private TextView priceView;





        private PanierTotalViewHolder(View itemView) {
            super(itemView);




                titleView = (TextView) itemView.findViewById(R.id.tvTitreTotal);
                quantityView = (TextView) itemView.findViewById(R.id.tvQuantiteTotal);
                priceView = (TextView) itemView.findViewById(R.id.tvPrixTotal);
                titleView.setTypeface(lightTypeface);
                quantityView.setTypeface(lightTypeface);
                priceView.setTypeface(lightTypeface);

        }


        /**
         * Holders are recycled, so bind sets visibility and fonts on every call instead of relying
         * on the previous state.
         */
        private void bind(TotalPanier totalPanier) {
            titleView.setText(totalPanier.getTitle());
            quantityView.setText(String.format(Locale.FRANCE, "%d", totalPanier.getQuantity()));
            priceView.setText(totalPanier.getPrice());

            if (totalPanier.getQuantity() == 0) {
                // INVISIBLE rather than GONE keeps the cell's space in the row layout.
                quantityView.setVisibility(View.INVISIBLE);
            } else {
                quantityView.setVisibility(View.VISIBLE);
            }


            if (totalPanier.getTitle().equalsIgnoreCase("TOTAL")) {
                titleView.setTypeface(regularTypeface);
                quantityView.setTypeface(regularTypeface);
                priceView.setTypeface(regularTypeface);
            } else {
                titleView.setTypeface(lightTypeface);
                quantityView.setTypeface(lightTypeface);
                priceView.setTypeface(lightTypeface);
            }
        }
    }





    /**
     * Has a single row type. Item count and binding both read the outer totals list, so any change
     * to that list must be followed by a notify call.
     */
    class PanierTotalAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        public PanierTotalAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getItemCount() {
            return totals.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTotalViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createTotalViewHolder is the only place holders are created.
            bindPanierViewHolder((PanierTotalViewHolder) holder, position);
        }

        public void bindPanierViewHolder(PanierTotalViewHolder holder, final int position) {
            holder.bind(totals.get(position));
            // Row clicks are only logged.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(tag, "total clicked");
                }
            });
        }

        public PanierTotalViewHolder createTotalViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycler_panier_total, parent, false);
            return new PanierTotalViewHolder(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PanierTotalInterface. The listener set here is used by
        // every load callback.
        if (context instanceof PanierTotalInterface) {
            listener = (PanierTotalInterface) context;
        } else {
            throw new ClassCastException(context.toString()
                    + "must implement PanierTotalInterface");
        }
    }

    /**
     * Runs on the UI thread with runOnUiThread. A NullPointerException, such as when getActivity() returns
     * null, is only logged, and the progress state is then left as it was.
     */
    public void showProgress(final Boolean visible) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        progressBar.setVisibility(View.VISIBLE);
                        contentLayout.setAlpha(0.25f);
                        contentLayout.setEnabled(false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setAlpha(1.0f);
                        contentLayout.setEnabled(true);
                    }
                }
            });
        } catch (NullPointerException e) {
            Log.i(tag, "Show progress dialog null");
        }
    }



    public interface PanierTotalInterface {
        /**
         * Receives true once a cart response arrives, and false when a load fails without falling
         * back.
         */
        public void onTotalLoaded(Boolean loaded);
    }


    /**
     * Sends each cart item to the ASC service as indexed form keys. For example, two items give
     * products[0][id], products[0][unitPrice] and products[0][quantity], plus the same three keys
     * for index 1, six entries in all; an empty list sends an empty map.
     */
    public void loadAscSubventions(List<CartItemsV2> items) {
        showProgress(true);


        String token = "Bearer " + session.getAuthToken();
        Map<String, String> params = new HashMap<>();

        for (int i = 0; i < items.size(); i++){
            CartItemsV2 item = items.get(i);
            params.put("products["+Integer.toString(i)+"][id]", item.getProductID().toString());
            params.put("products["+Integer.toString(i)+"][unitPrice]", item.getUnitPrice());
            params.put("products["+Integer.toString(i)+"][quantity]", item.getQuantity().toString());

        }



        AscClient.getApi().getASCSubventions(token, params, new Callback<ASCSubventionsV2>() {

            @Override
            public void success(ASCSubventionsV2 ascSubventions, Response response) {

                // These values replace the stored amounts that loadCartSubventions then uses.
                // useAsc must be true before that call, or the cart response would overwrite them.
                // The progress overlay stays on until the cart load ends.
                totalAmount = ascSubventions.getTotalAmount();
                subvention = ascSubventions.getTotalSubvention();
                totalToPay = ascSubventions.getTotalToPay();
                useAsc = true;

                loadCartSubventions();


            }


            @Override
            public void failure(RetrofitError error) {
                // Without a response, for example when there is no network, the error is shown
                // directly.
                if (error.getResponse() != null) {
                    // A 500 or 503 falls back to the cart-only path; any other status ends the
                    // load with an error dialog.
                    int code = error.getResponse().getStatus();
                    Log.i(tag, "bodddddddd: code: " + code);
                    // Subvention service unavailable: fall back to the cart totals without subventions
                    if (code == 500 || code == 503)
                    {
                        // Clearing subvention stops the fallback from showing a subventions row
                        // left over from an earlier ASC success. Setting useAsc to false lets the
                        // cart response set the amounts again.
                        subvention = 0.0;
                        useAsc = false;
                        loadCartSubventions();

                    }else {
                    showProgress(false);
                    listener.onTotalLoaded(false);

                    showError(error.getLocalizedMessage());
                    }

                }else {
                    showProgress(false);
                    listener.onTotalLoaded(false);

                    showError(error.getLocalizedMessage());
                }

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment starts in the loading state, which stays until a load callback hides it.
        showProgress(true);
    }






}
