/*
 * Runs checkout for the cart. Fragments for products, address, gift card, shipping and total call
 * back into this activity, which chains their reloads: products loaded leads to shipping and
 * total, and shipping or gift card loaded leads to subsidies on the total. The activity holds the
 * cart list, the gift card code and the address state between these callbacks. Tapping order posts
 * the cart item ids and the gift card to the orders API. A positive amount then fetches a payment
 * form opened in PaiementActivity; otherwise the order is confirmed and the screen closes. The
 * conditions checkbox recolours the order button, and a scroll listener records when the bottom
 * was reached.
 */
package com.obmetra.vinci_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.YoYo;
import com.obmetra.vinci_android.fragment.PanierAdresseFragment;
import com.obmetra.vinci_android.fragment.PanierCadeauFragment;
import com.obmetra.vinci_android.fragment.PanierLivraisonFragment;
import com.obmetra.vinci_android.fragment.PanierProduitFragment;
import com.obmetra.vinci_android.fragment.PanierTotalFragment;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.v2.CartItemsV2;
import com.obmetra.vinci_android.response.v2.Orders;
import com.obmetra.vinci_android.response.v2.OrdersSips;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Cart screen built from fragments that report back through the listener interfaces; an order is
 * sent only after the three checks in placeOrder pass.
 */
public class PanierV2Activity extends CustomMenuActivity
        implements View.OnClickListener, PanierAdresseFragment.PanierAdresseInterface,
        PanierCadeauFragment.PanierCadeauInterface, PanierLivraisonFragment.ShippingListener,
        PanierProduitFragment.PanierProduitInterface, PanierTotalFragment.PanierTotalInterface {

    final AppState session = AppState.getInstance();
    private NestedScrollView scrollView;
    private RelativeLayout emptyLayout;
    private CheckBox conditionsCheckBox;
    private RelativeLayout conditionsLayout;
    private Button orderButton;
    private MaterialDialog progressDialog;
    private final String tag = "PanierV2Activity";
    /**
     * Becomes true once the scroll view has reached its bottom and is never reset; placeOrder
     * refuses to order until then, unless the content fits and the bottom is already shown.
     */
    private Boolean scrolledToBottom = false;
    /**
     * Changed only by setCartUpdated; this is the second check in placeOrder.
     */
    private Boolean addressSet = false;
    /**
     * updateCart replaces this list as a whole. Its ids form the order body, and it is the list
     * passed to loadAscSubventions.
     */
    private List<CartItemsV2> cartItems = new ArrayList<>();
    /**
     * Stays null until onGiftcardAdded reports a successful load. While non-null, placeOrder adds
     * a GiftCardNumber entry to the body.
     */
    private String giftCardNumber = null;

    /**
     * Modal dialog with a single Ok button. It is used both for the checks in placeOrder and for
     * network failures.
     */
    private void showError(String message) {
        new MaterialDialog.Builder(PanierV2Activity.this).title("Erreur")
                .content(message)
                .positiveText("Ok")
                .show();
    }

    /**
     * true slides the conditions panel in over 500 ms, false slides it out. The show path sets
     * VISIBLE from two listener callbacks, so the panel ends visible whichever fires; the hide
     * path changes visibility only from onAnimationEnd.
     */
    private void animateConditions(Boolean animate) {
        if (animate) {
            YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideInUp)
                    .duration(500L)
                    .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                            conditionsLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            conditionsLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {}
                    })
                    .playOn(conditionsLayout);
        } else {
            YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideOutDown)
                    .duration(500L)
                    .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            conditionsLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {}
                    })
                    .playOn(conditionsLayout);
        }
    }

    /**
     * Assigns progressDialog, which placeOrder shows and the order callbacks dismiss. onCreate
     * calls it, so the field exists before any tap can reach placeOrder.
     */
    private void createProgressDialog() {
        progressDialog = new MaterialDialog.Builder(PanierV2Activity.this)
                .title("Commande en cours")
                .content("Veuillez patienter")
                .progress(true,0)
                .build();
    }

    /**
     * Reloads delivery options and puts the total in progress state, each only when its fragment
     * passes isAdded(). A null fragment lookup throws here and is only logged.
     */
    private void loadLivraisonAndTotal() {
        try{
            final PanierLivraisonFragment livraisonFragment = (PanierLivraisonFragment) getSupportFragmentManager().findFragmentById(R.id.livraisonFragment);
            final PanierTotalFragment totalFragment = (PanierTotalFragment) getSupportFragmentManager().findFragmentById(R.id.totalFragment);
            if (livraisonFragment.isAdded()){livraisonFragment.loadLivraisons();}
            if (totalFragment.isAdded()){totalFragment.showProgress(true);}
        }catch (NullPointerException ex) {
            Log.i(tag, "exception: " + ex.getLocalizedMessage() );
        }
    }

    /**
     * The checks run in this order, and the first one that fails stops with its own message.
     * First, the bottom must have been reached, or canScrollVertically(1) must be false because
     * nothing is left to scroll. Second, the address must be set. Third, the conditions box must
     * be ticked. An unticked box shows no error; it slides the conditions panel into view instead.
     */
    private void placeOrder() {
        if (!scrolledToBottom && scrollView.canScrollVertically(1)) {
            showError("Veuillez vérifier toutes les infos en bas de page avant de valider la commande.");
        } else {
            if (!addressSet) {
                showError("Veuillez ajouter une adresse de facturation et de livraison au préalable.");
            } else {
                if (conditionsCheckBox.isChecked()) {
                    progressDialog.show();
                    // Captured as final so the nested payment request reuses the same
                    // Authorization value.
                    final String bearer = "Bearer "+session.getAuthToken();
                    Map<String, Object> mBody = new HashMap<>();
                    // An empty cart sends no cartItem key at all. Keys are list positions, not a
                    // running count. For example, ids 12, null and 30 give {"0":"12","2":"30"},
                    // skipping the null and leaving a gap at "1".
                    if (cartItems.size() > 0) {
                        Map<String, Object> mCartItems = new HashMap<>();
                        for (int i = 0; i < cartItems.size(); i++) {
                            CartItemsV2 item = cartItems.get(i);
                            if (item.getId() != null) {
                                mCartItems.put(String.valueOf(i), String.valueOf(item.getId()));
                            }
                        }
                        mBody.put("cartItem", mCartItems);
                    }
                    // The code is sent as a one-entry map keyed "0", the same keyed shape as
                    // cartItem.
                    if (giftCardNumber != null) {
                        Map<String, Object> giftCard = new HashMap<>();
                        giftCard.put("0", giftCardNumber);
                        mBody.put("GiftCardNumber", giftCard);
                    }
                    // The progress dialog stays open through both requests. Each branch below
                    // dismisses it before showing its own dialog or starting the next screen.
                    ComiteoClient.getApi().postOrders(bearer, mBody, new Callback<Orders>() {

                        private void handleOrders(final Orders orders, Response response) {
                            final String izbergOrderId = orders.getIzbergOrderId();
                            // Without an order id there is nothing to fetch a payment for, so the
                            // flow ends with an error.
                            if (izbergOrderId != null) {
                                // Only a positive amount goes through the payment step. An amount
                                // of zero or less is treated as already settled and goes straight
                                // to the confirmation dialog.
                                if (orders.getAmount() > 0) {
                                    ComiteoClient.getApi().getOrdersSips(bearer, izbergOrderId, new Callback<OrdersSips>() {

                                        private void handleSips(OrdersSips ordersSips, Response response) {
                                            try{
                                                // Dismissed before the null check, so the spinner
                                                // also goes when the sips value is missing or
                                                // starting the activity throws. The catch then shows
                                                // the exception message.
                                                progressDialog.dismiss();
                                                if (ordersSips.getSips() != null) {
                                                    // The extra key must match the "htmlContent" key
                                                    // that PaiementActivity reads. This activity is not
                                                    // finished, so going back returns to the cart.
                                                    Intent intent = new Intent(getApplicationContext(), PaiementActivity.class);
                                                    intent.putExtra("htmlContent", ordersSips.getSips());
                                                    startActivity(intent);
                                                } else {
                                                    showError("La commande ne peut être finalisé; sips manquant.");
                                                }
                                            }catch (Exception ex) {
                                                showError(ex.getLocalizedMessage());
                                            }
                                        }

                                        @Override
                                        public void success(OrdersSips ordersSips, Response response) {
                                            handleSips(ordersSips, response);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            progressDialog.dismiss();
                                            showError(error.getLocalizedMessage());
                                        }

                                    });
                                } else {
                                    progressDialog.dismiss();
                                    // Confirmation for an order with nothing to pay. The dismiss
                                    // listener closes the cart whether the user taps Ok or
                                    // dismisses the dialog another way.
                                    new MaterialDialog.Builder(PanierV2Activity.this).title("Commande validé")
                                            .content("Nous vous remercions pour votre commande. Un mail de confirmation généré automatiquement vient de vous être envoyé.")
                                            .positiveText("Ok")
                                            .dismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                progressDialog.dismiss();
                                showError("La commande ne peut être finalisé; id order manquant.");
                            }
                        }

                        @Override
                        public void success(Orders orders, Response response) {
                            handleOrders(orders, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failure of the order post itself; no order id exists, so the payment
                            // request is never made.
                            progressDialog.dismiss();
                            showError(error.getLocalizedMessage());
                        }

                    });
                } else {
                    // The box is unticked: reveal the panel so the user can tick it. onClick hides
                    // the panel again once the box is ticked.
                    animateConditions(true);
                }
            }
        }
    }

    /**
     * Opens the terms in a cancelable dialog with a light theme. The Oswald font is read from
     * assets on each call. The Ok listener is attached after show, which works because the dialog
     * reference is captured as final.
     */
    private void showConditions() {
        Typeface tfOswaldRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Regular.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PanierV2Activity.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar));
        builder.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        final View root = inflater.inflate(R.layout.layout_conditions, null);
        Button btOk = (Button) root.findViewById(R.id.btOkConditions);
        btOk.setTypeface(tfOswaldRegular);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        dialog.show();
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onGiftcardAdded(Boolean loaded, String giftcardCode) {
        Log.i(tag, "Cadeau finished loading: " + loaded);
        if (loaded) {
            giftCardNumber = giftcardCode;
            final PanierTotalFragment totalFragment = (PanierTotalFragment) getSupportFragmentManager().findFragmentById(R.id.totalFragment);
            if (totalFragment.isAdded()){totalFragment.loadAscSubventions(cartItems);}
        }
    }

    @Override
    public void updateCart(List<CartItemsV2> items) {
        cartItems = items;
    }

    @Override
    public void onProduitsLoaded(Boolean hasItems) {
        Log.i(tag, "Produit finished loading, must load mode livraison: " + hasItems);
        if (hasItems) {
            loadLivraisonAndTotal();
        } else {
            scrollView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            orderButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setAdresseValid(Boolean loaded) {
        Log.i(tag, "Adresse finished loading: "+loaded);
        try{
            if (loaded) {
                this.loadLivraisonAndTotal();
            }
        }catch (Exception ex) {
            Log.i(tag, "exception: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void setCartUpdated(Boolean loaded) {
        Log.i(tag, "Adresse Patch finished loading: " + loaded);
        addressSet = loaded;
    }

    @Override
    public void onLivraisonLoaded(Boolean loaded) {
        Log.i(tag, "Livraison finished loading: " + loaded);
        try{
            if (loaded) {
                final PanierTotalFragment totalFragment = (PanierTotalFragment) getSupportFragmentManager().findFragmentById(R.id.totalFragment);
                if (totalFragment.isAdded()){totalFragment.loadAscSubventions(cartItems);}
            }
        }catch (NullPointerException ex) {
            Log.i(tag, "exception: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void setEmptyVisible(Boolean show) {
        final View livraisonFragment = findViewById(R.id.livraisonFragment);
        if (show) {
            livraisonFragment.setVisibility(View.GONE);
        } else {
            livraisonFragment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        try{
            final PanierLivraisonFragment livraisonFragment = (PanierLivraisonFragment) getSupportFragmentManager().findFragmentById(R.id.livraisonFragment);
            final PanierTotalFragment totalFragment = (PanierTotalFragment) getSupportFragmentManager().findFragmentById(R.id.totalFragment);

            if (livraisonFragment.isAdded()){livraisonFragment.setLoading(true);}
            if (totalFragment.isAdded()){totalFragment.showProgress(true);}
        }catch (NullPointerException ex) {
            Log.i(tag, "exception: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void onTotalLoaded(Boolean loaded) {
        Log.i(tag, "Total finished loading: " + loaded);
    }

    @Override
    public void onBackPressed() {
        // super already handles the back press; finish then closes this screen explicitly.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btCommander:
                placeOrder();
                break;
            case R.id.cbConditions:
                // A ticked box turns the button green and slides the panel out. Unticking only
                // turns the button red and leaves the panel as it is.
                if (conditionsCheckBox.isChecked()) {
                    orderButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.islamic_green));
                    animateConditions(false);
                } else {
                    orderButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.red));
                }
                break;
            case R.id.btConditions:
                showConditions();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panier_v2);
        scrollView = (NestedScrollView) findViewById(R.id.svFragments);
        emptyLayout = (RelativeLayout) findViewById(R.id.rlEmpty);
        conditionsCheckBox = (CheckBox) findViewById(R.id.cbConditions);
        conditionsLayout = (RelativeLayout) findViewById(R.id.rlConditionsGenerales);
        orderButton = (Button) findViewById(R.id.btCommander);
        TextView jaiPrisText = (TextView) findViewById(R.id.tvJaiPris);
        Button btConditions = (Button) findViewById(R.id.btConditions);
        // The activity is registered as click listener here, so onClick covers exactly these three
        // views.
        orderButton.setOnClickListener(this);
        conditionsCheckBox.setOnClickListener(this);
        btConditions.setOnClickListener(this);
        TextView panierVideText = (TextView) findViewById(R.id.tvPanierVide);
        Typeface tfOswaldLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Light.ttf");
        Typeface tfOswaldRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Regular.ttf");
        panierVideText.setTypeface(tfOswaldRegular);
        orderButton.setTypeface(tfOswaldRegular);
        btConditions.setTypeface(tfOswaldRegular);
        jaiPrisText.setTypeface(tfOswaldLight);
        // Created here so progressDialog exists before any order tap.
        createProgressDialog();

        // The bottom test is an exact equality. For example, with a 2000 px child in an 800 px
        // viewport, the flag is set only when scrollY is exactly 1200. Once set, it stays true.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                    //bottom of scroll view
                    scrolledToBottom = true;
                }
            }
        });
    }
}
