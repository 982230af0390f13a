/*
 * Shows the site's basket page in a WebView, signed in through a BEARER cookie built from the
 * session token. Cookies are cleared and set before the page URL is loaded. When a page starts,
 * the menu button is hidden and the action bar progress shown; when it finishes, they are swapped
 * back. After each finished page the basket count is fetched from the API and stored in the
 * session. Failures of that request show an error dialog.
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
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PanierWebViewActivity extends CustomMenuActivity {

    WebView webView;
    private final String tag = "PanierWebViewActivity";

    final AppState session = AppState.getInstance();

    /**
     * Builds an Ok dialog. Any exception while showing it is only logged.
     */
    private void showError(String message) {
        try{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Erreur");
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception ex) {
            Log.i(tag, "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Splits the cookie string for the URL on ";" and each piece on "=". It returns the value from
     * the last piece containing the name, or null when no cookie or no match exists. For example,
     * "a=1; PHPSESSID=xyz" gives "xyz".
     */
    public String getCookieValue(String url, String cookieName) {
        String value = null;
        String cookieValue = CookieManager.getInstance().getCookie(url);
        if (cookieValue != null) {
            String[] cookieSplit = cookieValue.split(";");
            for (String str : cookieSplit) {
                if (str.contains(cookieName)) {
                    String[] split = str.split("=");
                    if (split.length > 1) {
                        value = split[1];
                    }
                }
            }
        }
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panier_web_view);

        webView = (WebView) findViewById(R.id.wvPanier);
        // Cookie domain: the address without its scheme
        String homeUrl = "";
        if (session.getSiteUrl().contains("http://")) {
            homeUrl = session.getSiteUrl().replaceAll("http://","");
        } else if (session.getSiteUrl().contains("https://")) {
            homeUrl = session.getSiteUrl().replaceAll("https://","");
        }

        // The cookie manager is cleared before the token is set, so cookies from earlier sessions
        // are not sent with the basket request.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        // Sets the token as a BEARER cookie on the host; this runs before loadUrl so the first
        // request carries it.
        cookieManager.setCookie(homeUrl, "BEARER=" + session.getAuthToken());
        CookieSyncManager.getInstance().stopSync();

        // Replaces the whole default user-agent string with this fixed value.
        webView.getSettings().setUserAgentString("ComiteoWebView");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // menuToggleButton and actionBarProgress are inherited views. Each finished page
                // restores the menu and hides the progress bar that onPageStarted showed.
                menuToggleButton.setVisibility(View.VISIBLE);
                actionBarProgress.setVisibility(View.GONE);
                // Logs only whether a PHPSESSID cookie exists for the site; the value itself is
                // not logged.
                Log.i(tag, "cookieget: "+ (getCookieValue(session.getSiteUrl(), "PHPSESSID") != null));
                String bearer = "Bearer "+session.getAuthToken();
                ComiteoClient.getApi().getBasketCount(bearer, new Callback<BasketResponse>() {

                    private void handleBasketCount(BasketResponse result, Response response) {
                        // Stores the basket item count in the shared session after each loaded
                        // page.
                        session.setQuantity(result.getBasketItems());
                    }

                    @Override
                    public void success(BasketResponse basketResponse, Response response) {
                        handleBasketCount(basketResponse, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showError(error.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                menuToggleButton.setVisibility(View.GONE);
                actionBarProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Erreur: "+description, Toast.LENGTH_SHORT).show();
            }

        });

        // JavaScript is enabled before loadUrl so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(session.getSiteUrl()+"/custom/basket");

    }
}
