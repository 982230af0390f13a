/*
 * Robolectric tests for the screens reached from the home screen's sliding menu tree: the articles
 * list and article sheet, the account page, a menu web page with downloads, and the history page.
 * The server is started once per class and each test signs in, but the server data is not reset
 * between tests. openFromMenu builds the home screen and discards the activities it starts on its
 * own. It then opens the menu, clicks tree rows by their title and follows the screen that was
 * started. Expected values are read back from AppState: the payload, the site URL and the auth
 * token.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmetra.vinci_android.response.Payload;
import com.obmetra.vinci_android.util.AppState;
import com.unnamed.b.atv.view.TreeNodeWrapperView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.comiteo.cngshop.R;
import server.StandInServer;

/** The articles, my account, the menu web page and the history page. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void signIn() {
        TestSupport.signIn("alice", "alice2026");
    }

    @Test
    public void articlesListOpensTheTappedArticle() {
        Activity articles = openFromMenu("Le CSE", "Articles");
        ListView list = articles.findViewById(R.id.lvArticles);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // populateItems lays out the list's rows so that getChildAt returns real children.
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("Chèques vacances 2026", text(row, R.id.tvArticleTitre));
        assertTrue(text(row, R.id.tvArticleDesc).startsWith("Les demandes de chèques vacances"));
        // The article date is split into a day number and an abbreviated month label.
        assertEquals("17", text(row, R.id.tvArticleDate));
        assertEquals("févr.", text(row, R.id.tvArticleMois));

        shadowOf(list).performItemClick(1);
        Activity sheet = TestSupport.follow(articles);
        assertEquals("Chèques vacances 2026", text(sheet.getWindow().getDecorView(), R.id.tvFicheTitre));
        assertTrue(text(sheet.getWindow().getDecorView(), R.id.tvFicheDesc).endsWith("jusqu'au 30 avril."));
    }

    @Test
    public void myAccountShowsTheUserAndOpensTheSite() {
        Activity account = openFromMenu("Mon Compte");
        View screen = account.getWindow().getDecorView();
        assertEquals("Prénom: Alice", text(screen, R.id.tvPrenomUtilisateur));
        assertEquals("Nom: Martin", text(screen, R.id.tvNomUtilisateur));
        assertEquals("CSE Horizon", text(screen, R.id.tvNomEntreprise));

        account.findViewById(R.id.btSiteEntreprise).performClick();
        Intent site = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The expected URL is the client's site URL from the payload held in AppState.
        assertEquals(AppState.getInstance().getPayload().getClient().getUrlSiteCe(), site.getDataString());

        // A client without a site leaves the button empty; a site that no app opens shows an error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each pass replaces the AppState payload using lenient Gson JSON and builds a fresh
        // account screen, so the new client data is read.
        for (String client : new String[] {"{name: 'CSE Horizon'}", "{name: 'CSE Horizon', urlSiteCe: 'www.cse-horizon.fr'}"}) {
            AppState.getInstance().setPayload(new Gson().fromJson("{user: {}, client: " + client + "}", Payload.class));
            Activity other = openFromMenu("Mon Compte");
            other.findViewById(R.id.btSiteEntreprise).performClick();
            assertNull(shadowOf(other).getNextStartedActivity());
        }
        // Only the second payload, the one that has a URL, is expected to have raised the alert
        // titled "Erreur".
        assertEquals("Erreur", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void menuWebPageLoadsWithTheCookieAndOpensADownload() throws Exception {
        Activity page = openFromMenu("Le CSE", "Infos pratiques");
        WebView webView = page.findViewById(R.id.wvDynamique);
        // The loaded URL is the site URL joined with the menu entry's path.
        String url = shadowOf(webView).getLastLoadedUrl();
        String site = AppState.getInstance().getSiteUrl();
        assertEquals(site + "/page/infos", url);
        // The page's cookie carries the auth token as BEARER for that URL.
        assertEquals("BEARER=" + AppState.getInstance().getAuthToken(), CookieManager.getInstance().getCookie(url));

        DownloadListener download = shadowOf(webView).getDownloadListener();
        // No PDF viewer is registered yet, so the download ends in a toast asking the user to
        // install one.
        download.onDownloadStart(site + "/files/guide.pdf", "", "attachment", "application/pdf", 0);
        assertEquals("Merci d'installer une application pouvant ouvrir ce type de fichier.",
                ShadowToast.getTextOfLatestToast());

        Intent pdfViewer = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.PdfActivity";
        // Registers an activity for ACTION_VIEW with the PDF type, so the second download finds a
        // viewer.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(pdfViewer, viewer);
        download.onDownloadStart(site + "/files/guide.pdf", "", "attachment", "application/pdf", 0);
        // The file is fetched asynchronously; the wait ends when the viewer intent has been
        // started.
        TestSupport.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The intent's data path points to the saved file. The file is named after the URL's last
        // segment and its bytes start with the PDF header.
        File file = new File(opened.getData().getPath());
        assertEquals("guide.pdf", file.getName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("%PDF-1.4"));
        // The file request to the site's own host carried the session cookie.
        assertTrue(StandInServer.lastFileCookie().startsWith("PHPSESSID="));

        // A file on another host is fetched without the session cookie.
        download.onDownloadStart(site.replace("127.0.0.1", "localhost") + "/files/guide.pdf", "", "attachment", "application/pdf", 0);
        // The earlier viewer intent was removed by getNextStartedActivity, so this wait sees only
        // the intent started by the new download.
        TestSupport.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertNull(StandInServer.lastFileCookie());
    }

    @Test
    public void historyPageShowsItsTitleInTheCommitteeColour() {
        Activity history = Robolectric.buildActivity(HistoriqueActivity.class).setup().get();
        assertEquals("Historique", ((TextView) history.findViewById(R.id.tvHistorique)).getText().toString());
        // The page background is set to the committee colour.
        ColorDrawable background = (ColorDrawable) history.findViewById(R.id.rlHistoriqueBackground).getBackground();
        assertEquals(Color.parseColor("#1F4E79"), background.getColor());
    }

    /** Opens the home screen's menu, taps the given rows in turn and opens the screen it starts. */
    private static Activity openFromMenu(String... titles) {
        // Building home starts activities of its own; the empty loop discards them so that follow
        // picks up the screen the menu starts.
        CategoriesActivity home = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.btMenuActionBar).performClick();
        for (String title : titles) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches a case-insensitive substring, and the first match is
            // taken.
            home.findViewById(R.id.llMenuBackground).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            View row = found.get(0);
            // Climbs to the tree row wrapper, which handles the click. Throws if the text view is
            // not inside one.
            while (!(row instanceof TreeNodeWrapperView)) {
                row = (View) row.getParent();
            }
            row.performClick();
        }
        return TestSupport.follow(home);
    }

    /**
     * Throws ClassCastException when the id is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
