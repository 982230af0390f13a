/*
 * Shows the site's ticket reservation page in a WebView for the seance and product held in the
 * AppState session. onCreate first replaces all WebView cookies with a single BEARER cookie that
 * carries the auth token. It then installs a WebViewClient that toggles the menu button and
 * progress indicator around each page load and stores a fresh basket quantity in the session after
 * each finished page. Finally it builds the reservation query from the seance fields and the
 * product object id, or shows an error if either is missing.
 */
package com.obmetra.vinci_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.BasketResponse;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.Seance;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the ticket reservation page in a WebView, authenticated by a BEARER cookie holding
 * session.getAuthToken().
 */
public class TicketnetWebViewActivity extends CustomMenuActivity {

    private WebView webView;
    private final String TAG = "TicketnetWebView";
    final AppState session = AppState.getInstance();

    /**
     * Shows a cancelable "Erreur" dialog with a single Ok button; failures while showing it are
     * only logged.
     */
    private void showError(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur");
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketnet_web_view);

        webView = (WebView) findViewById(R.id.wvTicketnet);

        String finalUrl = "";
        // Removes the scheme so that the cookie is set with the host and path only; a site URL
        // with neither scheme leaves finalUrl empty.
        if (session.getSiteUrl().contains("http://")) {
            finalUrl = session.getSiteUrl().replaceAll("http://", "");
        } else if (session.getSiteUrl().contains("https://")) {
            finalUrl = session.getSiteUrl().replaceAll("https://", "");
        }

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        // All existing cookies are cleared first, so the page receives only the BEARER cookie for
        // the current token and not one left from an earlier session.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(finalUrl, "BEARER=" + session.getAuthToken());
        cookieSyncManager.stopSync();

        webView.getSettings().setUserAgentString("ComiteoWebView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                menuToggleButton.setVisibility(View.VISIBLE);
                actionBarProgress.setVisibility(View.GONE);

                /* update basket count */
                String authToken = "Bearer " + session.getAuthToken();
                // After every finished page load, the basket count is fetched with the same token
                // and stored through session.setQuantity; a failure shows the error dialog.
                ComiteoClient.getApi().getBasketCount(authToken, new retrofit.Callback<BasketResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        showError(error.getLocalizedMessage());
                    }

                    @Override
                    public void success(BasketResponse basketResponse, Response response) {
                        handleBasketResponse(basketResponse, response);
                    }

                    private void handleBasketResponse(BasketResponse basketResponse, Response response) {
                        session.setQuantity(basketResponse.getBasketItems());
                    }
                });

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The menu button stays hidden and the progress indicator stays visible from here
                // until onPageFinished swaps them back.
                menuToggleButton.setVisibility(View.GONE);
                actionBarProgress.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Load errors are only shown as a short toast; the activity stays open.
                Toast.makeText(getApplicationContext(), "Erreur: " + description, Toast.LENGTH_SHORT).show();
            }
        });

        Seance seance = session.getSeance();
        Product product = session.getSelectedProduct();

        if (seance != null && product != null) {
            // Values are joined without URL encoding, so each getter's string form goes into the
            // query as it is; WebView=true and the product object id are added last.
            String parameters = "id_seance=" + seance.getIdSeance()
                    + "&nombre_maxi_billets=" + seance.getNombreMaxiBillets()
                    + "&zoning=" + seance.getZoning() + "&statut="
                    + seance.getStatut() + "&datetime=" + seance.getDate()
                    + "&eticket=" + seance.getEticket() + "&tva_seance="
                    + seance.getTva() + "&WebView=true&ContentObjectID="
                    + product.getObjectId();

            // JavaScript is enabled only in this branch, just before the reservation page loads.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(session.getSiteUrl() + "/ticketnet/reservation?"
                    + parameters);
        } else {
            // If the seance or product is missing, no URL is loaded and the WebView stays empty
            // behind the dialog.
            showError("Une erreur s'est produite lors de la récupération de la séance ou du produit.");
        }

    }
}
