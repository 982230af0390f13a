/*
 * Opens the site address plus the menu path from the session in a WebView, signed in by a BEARER
 * cookie built from the auth token. Before loading, onCreate clears every WebView cookie and sets
 * that one cookie on the site address with its scheme removed. Page start and page finish
 * callbacks toggle the parent activity's menu button and action bar spinner. A download the page
 * triggers is fetched with Ion into a folder on external storage, carrying a PHPSESSID cookie only
 * when its host matches the site's host, and is then handed to an app that can view its MIME type.
 */
package com.obmetra.vinci_android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import java.io.File;
import java.util.List;

public class DynamicWebviewActivity extends CustomMenuActivity {
    /**
     * Shared session that supplies the site URL, menu path, auth token and session id used below.
     */
    final AppState session = AppState.getInstance();
    private final String tag = "DynamicWebviewActivity";
    WebView webView;

    /**
     * Tells whether an installed application can open the given MIME type.
     */
    public boolean canOpenMimeType(String mime) {
        // Builds a view intent with only a type set, so any activity that accepts that MIME type
        // under the default category counts; for example application/pdf returns true when a PDF
        // viewer is installed.
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mime);
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resInfos.size() > 0;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_webview);

        webView = (WebView) findViewById(R.id.wvDynamique);
        String strippedAddress = "";
        if (session.getSiteUrl().contains("http://")) {
            strippedAddress = session.getSiteUrl().replaceAll("http://", "");
        } else if (session.getSiteUrl().contains("https://")) {
            strippedAddress = session.getSiteUrl().replaceAll("https://", "");
        }
        // CookieSyncManager must be created before getInstance is called, and the start and stop
        // calls bracket the cookie changes.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing first means the BEARER cookie set next is the only one present when the page
        // loads.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(strippedAddress, "BEARER=" + session.getAuthToken());
        CookieSyncManager.getInstance().stopSync();

        // The server sees this user agent string on every request this WebView makes.
        webView.getSettings().setUserAgentString("AcmeshopWebView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // menuToggleButton and actionBarProgress are inherited from CustomMenuActivity;
                // the menu button comes back only once the page has finished loading.
                menuToggleButton.setVisibility(ImageButton.VISIBLE);
                actionBarProgress.setVisibility(ProgressBar.GONE);
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // While a page loads, the menu button is hidden and the spinner is shown in its
                // place.
                menuToggleButton.setVisibility(ImageButton.GONE);
                actionBarProgress.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error description in a short toast.
                Toast.makeText(getApplicationContext(), "Erreur: " + description, Toast.LENGTH_SHORT).show();
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, final String mimeType, long contentLength) {
                Log.i(tag, "URL to dl: " + url);
                Log.i(tag, "MimeType: " + mimeType);
                Log.i(tag, "contentDispo: " + contentDisposition);
                // If no installed app can view the type, nothing is downloaded and the user is
                // asked to install one.
                if (canOpenMimeType(mimeType)) {
                    String domain = session.getSiteUrl().replaceAll("http://", "");
                    String cook = "PHPSESSID=" + session.getSessionId() + ";domain=" + domain + ";path=/;Expires=Thu, 2 Aug 2051 20:47:11 UTC;";
                    final String targetFolder = Environment.getExternalStorageDirectory().toString();
                    File folder = new File(targetFolder, "Acmeshop");
                    folder.mkdir();
                    // The file name is the last path segment of the URL, so a/b/report.pdf gives
                    // report.pdf; because split drops trailing empty strings, a URL ending in
                    // docs/ gives docs.
                    String[] parts = url.split("/");
                    String fileName = "";
                    if (parts.length > 0) {
                        fileName = parts[parts.length - 1];
                    } else {
                        fileName = "temp";
                    }
                    final File dlFile = new File(Environment.getExternalStorageDirectory(), "/Acmeshop/" + fileName);
                    // An older file with the same name is removed first, so the download writes a
                    // fresh copy.
                    if (dlFile.exists()) {
                        dlFile.delete();
                    }
                    // Builds the Ion request with debug logging; headers must be added to this
                    // builder before write starts the transfer.
                    Builders.Any.B download = Ion.with(getApplicationContext()).load(url).setLogging("ion-geny", Log.DEBUG);
                    // The session cookie goes only to the site's own host.
                    if (Uri.parse(session.getSiteUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost()))
                        download.addHeader("Cookie", cook);
                    // Writes to the same path as dlFile; the callback runs with e set on failure,
                    // or with the saved file on success.
                    download.write(new File(Environment.getExternalStorageDirectory(), "/Acmeshop/" + fileName))
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File file) {
                                    if (e == null) {
                                        try {
                                            Intent i = new Intent();
                                            i.setAction(Intent.ACTION_VIEW);
                                            // Opens the saved file through a file URI with the
                                            // MIME type the server sent, the type canOpenMimeType
                                            // already checked.
                                            i.setDataAndType(Uri.fromFile(file), mimeType);
                                            startActivity(i);
                                        } catch (Exception ex) {
                                            Toast.makeText(getApplicationContext(), "Erreur lors du téléchargement du document.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(getApplicationContext(), "Merci d'installer une application pouvant ouvrir ce type de fichier.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // JavaScript is enabled before the load so the site's scripts run from the first page.
        webView.getSettings().setJavaScriptEnabled(true);
        // The two parts are joined with no separator, so one of them must carry the slash between
        // them.
        webView.loadUrl(session.getSiteUrl() + session.getMenuUrl());
    }

}
