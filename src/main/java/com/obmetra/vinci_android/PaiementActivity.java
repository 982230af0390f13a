/*
 * Shows, in a WebView, the payment HTML passed in by the cart screen. A spinner dialog is shown
 * while a page loads, and a toast reports load errors.
 */
package com.obmetra.vinci_android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

public class PaiementActivity extends CustomMenuActivity{

    /**
     * Loads the HTML string directly, so no URL is fetched for the first page.
     */
    private WebView webView;
    private final String tag = "PaiementActivity";
    private MaterialDialog progressDialog;
    private final AppState session = AppState.getInstance();

    /**
     * Dialog visibility follows the WebView page lifecycle: onPageStarted passes true and
     * onPageFinished passes false.
     */
    private void showLoading(Boolean show) {
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void createProgressDialog() {
        progressDialog = new MaterialDialog.Builder(PaiementActivity.this)
                .title("Chargement en cours")
                .content("Veuillez patienter")
                .progress(true,0)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paiement);
        createProgressDialog();

        // The launching intent must carry an "htmlContent" extra. PanierV2Activity puts the
        // payment form there.
        Bundle bundle = getIntent().getExtras();
        webView = (WebView) findViewById(R.id.wvPaiement);

        // loadData takes the content as a data string. The mime type names UTF-8 so accented
        // characters render.
        webView.loadData(bundle.getString("htmlContent"), "text/html; charset=utf-8", "UTF-8");
        // The client is attached after loadData is called. It replaces the default, which also
        // keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoading(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a short toast is shown, with the WebView's error description.
                Toast.makeText(getApplicationContext(), "Erreur: " + description, Toast.LENGTH_SHORT).show();
            }

        });

    }
}
