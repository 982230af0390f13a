/*
 * Tests ticket booking from start to finish. Before each test it signs in again against a freshly
 * reset StandInServer. It reaches a ticket product either through the first universe's product
 * list (showSeances) or through search (searchSheet), picks a seance, sets place counts in the
 * tarifs dialog and validates. cartLines then reads the cart back from the server over HTTP with
 * the session token. The dialog helpers read the most recently shown AlertDialog, so each step
 * depends on the dialog it just opened being the latest one. The last test checks SeanceAdapter's
 * time display directly, without the server.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmetra.vinci_android.adapter.SeanceAdapter;
import com.obmetra.vinci_android.response.Seance;
import com.obmetra.vinci_android.response.v2.ProductsV2;
import com.obmetra.vinci_android.util.ApiHelper;
import com.obmetra.vinci_android.util.AppState;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.comiteo.cngshop.R;
import server.StandInServer;

/** Seances, tarifs and tickets added to the cart, from a ticket product. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void signIn() {
        // Resetting before each test empties carts left over from earlier tests, which the exact
        // line counts below depend on.
        StandInServer.reset();
        TestSupport.signIn("alice", "alice2026");
    }

    /** Opens the universe of the ticket product, pages to it and taps its "Afficher les séances". */
    private static ProduitsAcitivty showSeances() {
        ProduitsAcitivty products = TestSupport.openUniverse(0).get();
        ListView list = products.findViewById(R.id.lvProduits);
        // The first page holds at least 10 products. Selecting the last row is what makes the list
        // fetch more, and the wait for exactly 12 rows confirms that the second page arrived.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
        // getView builds row 11 directly, so it does not need to be on screen.
        View row = list.getAdapter().getView(11, null, list);
        TextView button = row.findViewById(R.id.btAjouterAuPanierProduct);
        assertEquals("Afficher les séances", button.getText().toString());
        button.performClick();
        return products;
    }

    /** Searches the term right after sign-in, with no universe opened yet, and opens the first result's sheet. */
    private static Activity searchSheet(String term) {
        // With no product selection, the search behaves as it does right after sign-in, before any
        // universe has been opened.
        AppState.getInstance().setProductsSelection(null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText(term);
        search.findViewById(R.id.btSearch).performClick();
        ListView list = search.findViewById(R.id.lvSearch);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // The test opens the first result only, and follow builds the screen that the search
        // started, from its intent.
        shadowOf(list).performItemClick(0);
        return TestSupport.follow(search);
    }

    private static ListView dialogList(int id) {
        // The list is looked up in the latest dialog only; if a later dialog has replaced it,
        // findViewById gives null and the wait fails.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The signed-in user's cart lines, as the stand-in server holds them. */
    private static JsonArray cartLines() throws Exception {
        // api.host is set when StandInServer starts, so this URL points at the same server the app
        // talks to.
        URL url = new URL(System.getProperty("api.host") + "/_marketplace/api/v1/cart/items/");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The Bearer token from AppState makes the server return this signed-in user's cart, which
        // is read back as a UTF-8 JSON array.
        connection.setRequestProperty("Authorization", "Bearer " + AppState.getInstance().getAuthToken());
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonArray();
    }

    @Test
    public void seanceAndPlacesAddTicketsToTheCart() throws Exception {
        ProduitsAcitivty products = showSeances();
        ListView seances = dialogList(R.id.lvTicketnet);
        assertEquals(3, seances.getAdapter().getCount());
        View first = seances.getAdapter().getView(0, null, seances);
        assertEquals("14/03/2026", ((TextView) first.findViewById(R.id.tvJourSeance)).getText().toString());
        assertEquals("20H30", ((TextView) first.findViewById(R.id.tvHeureSeance)).getText().toString());
        assertEquals("Orchestre de la Ville - Grande salle", ((TextView) first.findViewById(R.id.tvTitreSeance)).getText().toString());
        // The row of the seance at midnight without date, bound again to the first seance, shows its day and time.
        TestSupport.waitUntil(() -> seances.getChildCount() == 3);
        // getChildAt(2) is only non-null after the wait above has laid out all three rows.
        View recycled = seances.getAdapter().getView(0, seances.getChildAt(2), seances);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tvJourSeance).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tvHeureSeance).getVisibility());

        shadowOf(seances).performItemClick(0);
        // The tarifs dialog is kept in a variable, because the error alerts shown below replace it
        // as the latest dialog.
        AlertDialog tarifs = ShadowAlertDialog.getLatestAlertDialog();
        // Valider before the tarifs have come, then with none chosen.
        tarifs.findViewById(R.id.btValider).performClick();
        // The first error dialog is kept so the next validation can be shown to open a new dialog
        // rather than leaving this one in place.
        AlertDialog early = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aucune place choisi!", message());
        ListView rows = tarifs.findViewById(R.id.lvTarifs);
        TestSupport.waitUntil(() -> rows.getAdapter() != null);
        // The ticket-type row is shown for this seance. The search test expects it to be GONE, and
        // its cart line then ends with "billet papier" instead of "e-billet".
        assertEquals(View.VISIBLE, tarifs.findViewById(R.id.rlSpinner).getVisibility());

        tarifs.findViewById(R.id.btValider).performClick();
        assertNotSame(early, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Aucune place choisi!", message());

        TestSupport.waitUntil(() -> rows.getChildCount() == 2);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinner)).setSelection(2);
        ((Spinner) tarifs.findViewById(R.id.spinnerBillet)).setSelection(0);
        // Idling lets the spinner selection listeners run before the row is rebound below.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is bound again, as when the list scrolls: the chosen count stays.
        rows.getAdapter().getView(0, rows.getChildAt(0), rows);
        shadowOf(Looper.getMainLooper()).idle();
        tarifs.findViewById(R.id.btValider).performClick();
        TestSupport.waitUntil(() -> "Produit ajouté au panier!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful add closes the products screen.
        assertTrue(products.isFinishing());

        JsonArray lines = cartLines();
        // Exactly one line is expected: the two places chosen at spinner position 2 show up as
        // quantity 2 on a single line.
        assertEquals(1, lines.size());
        JsonObject line = lines.get(0).getAsJsonObject();
        assertEquals(2, line.get("quantity").getAsInt());
        // The exact reservation string the server recorded for the chosen seance, tarif and count.
        assertEquals("90001|1|CAT1|Cat. 1|10|Plein tarif|2|35.000000", line.getAsJsonArray("reservations").get(0).getAsString());
        assertTrue(line.get("variation_name").getAsString().endsWith("e-billet"));
    }

    /** Right after sign-in, search results' sheets book a seance and add a plain product; a product without SKU is refused. */
    @Test
    public void searchSheetsBookASeanceWithoutETicketAndAddAPlainProduct() throws Exception {
        searchSheet("concert").findViewById(R.id.btAjouterAuPanierProduct).performClick();
        // Row 1 picks the second seance in the list.
        shadowOf(dialogList(R.id.lvTicketnet)).performItemClick(1);
        AlertDialog tarifs = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialogList(R.id.lvTarifs);
        assertEquals(View.GONE, tarifs.findViewById(R.id.rlSpinner).getVisibility());
        TestSupport.waitUntil(() -> rows.getChildCount() == 2);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        tarifs.findViewById(R.id.btValider).performClick();
        TestSupport.waitUntil(() -> "Produit ajouté au panier!".equals(ShadowToast.getTextOfLatestToast()));

        JsonArray lines = cartLines();
        // The two tarif rows with non-zero counts become two cart lines, in row order.
        assertEquals(Arrays.asList("90002|3|CAT2|Cat. 2|10|Plein tarif|1|30.000000",
                "90002|4|CAT2|Cat. 2|12|Enfant|3|15.000000"), Arrays.asList(
                lines.get(0).getAsJsonObject().getAsJsonArray("reservations").get(0).getAsString(),
                lines.get(1).getAsJsonObject().getAsJsonArray("reservations").get(0).getAsString()));
        assertTrue(lines.get(1).getAsJsonObject().get("variation_name").getAsString().endsWith("billet papier"));

        Activity karting = searchSheet("karting");
        karting.findViewById(R.id.btAjouterAuPanierProduct).performClick();
        TestSupport.waitUntil(() -> {
            // Each turn of the wait advances the looper clock by 2 seconds, so delayed posts such
            // as the count animation run to their end before the badge is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // 5 is the expected badge total once the karting product joins what this test has
            // already added.
            return "5".equals(((TextView) karting.findViewById(R.id.tvNombrePanier)).getText().toString());
        });

        CategoriesActivity home = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // Gson parses leniently, so the unquoted keys and single quotes are accepted. The product
        // built here has an offer but nothing that yields a seance id, and it must be refused with
        // the message checked below.
        home.showSeancesDialog(new ApiHelper().toProduct(new Gson().fromJson(
                "{id: 9, brand: {name: 'TICKETNET'}, best_offer: {id: 90}}", ProductsV2.class)));
        boolean shown = false;
        // All shown dialogs are scanned, not just the latest, and the flag is accumulated with |=;
        // dialogs without a message view give null and are skipped.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            shown |= text != null && "L'id de la séance n'a pas pu être récupérée.".equals(text.getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void seanceTimeShowsAsHoursAndMinutesUnlessMidnight() {
        // AppState is a shared singleton, so its page is set here before the adapter is built.
        AppState.getInstance().setPage(2);
        Seance evening = new Seance();
        evening.setNom("Soirée");
        evening.setHeure("14:30:00");
        Seance allDay = new Seance();
        allDay.setNom("Journée");
        allDay.setHeure("00:00");
        SeanceAdapter adapter = new SeanceAdapter(RuntimeEnvironment.getApplication(), R.layout.adapter_ticketnet,
                Arrays.asList(evening, allDay));

        // Passing a null parent still inflates the row. "14:30:00" keeps only hours and minutes,
        // as "14H30".
        TextView time = adapter.getView(0, null, null).findViewById(R.id.tvHeureSeance);
        assertEquals("14H30", time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        // At midnight the time is made INVISIBLE rather than GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, adapter.getView(1, null, null).findViewById(R.id.tvHeureSeance).getVisibility());
    }
}
