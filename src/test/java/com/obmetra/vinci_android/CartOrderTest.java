/*
 * Drives the cart screen end to end under Robolectric against a test HTTP server. Each test signs
 * in, puts offers into the server cart over HTTP, opens the cart from the home screen, and then
 * taps, swipes and scrolls its views. It checks both what the screen shows and what the server
 * holds. The server starts once for the class and its data is reset before every test, so each
 * test begins from the same cart and addresses. Most checks poll with eventually or waitUntil,
 * because the app's calls answer on other threads and reach the screen only when the main looper
 * is idled.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmetra.vinci_android.util.AppState;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.comiteo.cngshop.R;
import server.StandInServer;

/** The cart and the order in PanierV2Activity, and the payment page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
        // Spinners then report a selection on their next layout, as on a device, and not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinners() {
        // System properties live for the whole JVM, so clearing this keeps the real spinner
        // selection from carrying over into other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void resetData() {
        // Tests change the server's cart, addresses and the ascStatus setting, so the server data
        // goes back to its starting state before each test.
        StandInServer.reset();
    }

    @Test
    public void itemQuantitiesSyncOnceAfterTheLastTapSwipeDeletesAndEmptyingEmpties() throws Exception {
        // Posting "1101" twice merges into one line of quantity 2, as the first expected row shows
        // ("billet adulte 2").
        PanierV2Activity cart = openCart(signInHome(), "1101", "1101", "1110", "1105");
        RecyclerView items = cart.findViewById(R.id.recyclerProduits);
        assertEquals(Arrays.asList("Parc des Aventuriers - billet adulte 2 39.00 €",
                "Théâtre du Port - abonnement 3 pièces 1 54.00 €", "Musée des Sciences - entrée 1 12.00 €"),
                rows(items));

        // Three quick taps raise row 0 from 2 to 5 on screen.
        for (int tap = 0; tap < 3; tap++) {
            items.getChildAt(0).findViewById(R.id.ibAdd).performClick();
        }
        // This takes the theatre row from 1 to 0.
        items.getChildAt(1).findViewById(R.id.ibMinus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", text(items.getChildAt(0), R.id.tvQuantiteProd));
        // The looper was idled without moving the clock, so the row already shows 5 while the
        // server still holds "2 1 1". The sync waits for a pause after the last tap.
        assertEquals("2 1 1", quantities());
        // Advancing the clock one second lets the deferred sync go out. The theatre line, now at
        // 0, is dropped, which leaves "5 1" and two rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        eventually(CartOrderTest::quantities, "5 1");
        eventually(() -> rows(items).size(), 2);

        // Swiping the museum row asks for confirmation, and confirming deletes that line on the
        // server.
        swipeLeft(items, items.getChildAt(1));
        assertEquals("Êtes-vous sûr de vouloir supprimer définitivement ce produit?",
                latestDialog().getContentView().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        eventually(CartOrderTest::quantities, "5");
        eventually(() -> rows(items), Arrays.asList("Parc des Aventuriers - billet adulte 5 39.00 €"));

        // Emptying also asks for confirmation. Afterwards the empty view shows, the order button
        // is hidden, and an empty server cart gives "" from quantities().
        cart.findViewById(R.id.btViderPanier).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        eventually(() -> cart.findViewById(R.id.rlEmpty).getVisibility(), View.VISIBLE);
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.btCommander).getVisibility());
        assertEquals("", quantities());
    }

    @Test
    public void aTapWhileASyncAwaitsItsAnswerIsSyncedAndShownToo() throws Exception {
        PanierV2Activity cart = openCart(signInHome(), "1101", "1110");
        RecyclerView items = cart.findViewById(R.id.recyclerProduits);
        // This tap sets row 0 to 2, and idling one second fires its sync.
        items.getChildAt(0).findViewById(R.id.ibAdd).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The server takes the first change; its answer waits on the main looper, which is not run here.
        long end = System.currentTimeMillis() + 10000;
        while (!quantities().equals("2 1") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        items.getChildAt(1).findViewById(R.id.ibAdd).performClick();
        // The first answer comes in meanwhile; a second tap then adds to what the row shows.
        long answered = System.currentTimeMillis() + 1000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > answered);
        items.getChildAt(1).findViewById(R.id.ibAdd).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The expected "2 3" shows that the late reply did not reset row 1 to the server's 1: both
        // taps on it count.
        eventually(CartOrderTest::quantities, "2 3");
        eventually(() -> rows(items), Arrays.asList("Parc des Aventuriers - billet adulte 2 39.00 €",
                "Théâtre du Port - abonnement 3 pièces 3 54.00 €"));
    }

    @Test
    public void addressesGiftCardsAndShippingThenAnOrderWithNothingToPayCloses() throws Exception {
        PanierV2Activity cart = openCart(signInHome(), "1101", "1110");
        View addresses = cart.getSupportFragmentManager().findFragmentById(R.id.adresseFragment).getView();
        assertEquals("Alice Martin - 12 rue des Lilas - Lyon", text(addresses, R.id.tvFacturationAdresse));
        // Both cart addresses start as address 1.
        eventually(() -> cartField("billing_address") + " " + cartField("shipping_address"), "1 1");
        ((Spinner) addresses.findViewById(R.id.spinnerFacturation)).setSelection(1);
        // Picking the second billing entry changes only billing_address and the billing line
        // shown.
        eventually(() -> cartField("billing_address") + " " + cartField("shipping_address"), "2 1");
        assertEquals("Alice Martin - 5 avenue de la Gare - Lyon", text(addresses, R.id.tvFacturationAdresse));
        ((Spinner) addresses.findViewById(R.id.spinnerLivraison)).setSelection(1);
        eventually(() -> cartField("billing_address") + " " + cartField("shipping_address"), "2 2");

        // "Mes adresses" opens the address book; back from it, the address part loads again.
        addresses.findViewById(R.id.btMesAdresses).performClick();
        ShadowActivity.IntentForResult book = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(AdresseActivity.class.getName(), book.intent.getComponent().getClassName());
        // Address 2 is deleted on the server while the book is open. Even a cancelled result
        // reloads the part, so both fields fall back to 1 and the billing spinner lists a single
        // entry.
        http("DELETE", "/users/addresses/2", null);
        shadowOf(cart).receiveResult(book.intent, Activity.RESULT_CANCELED, null);
        eventually(() -> cartField("billing_address") + " " + cartField("shipping_address"), "1 1");
        View reloaded = cart.getSupportFragmentManager().findFragmentById(R.id.adresseFragment).getView();
        assertEquals(1, ((Spinner) reloaded.findViewById(R.id.spinnerFacturation)).getCount());
        assertEquals("Alice Martin - 12 rue des Lilas - Lyon", text(reloaded, R.id.tvLivraisonAdresse));

        // Gift cards: an empty code sends nothing (no progress), an unknown one shows the message.
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        cart.findViewById(R.id.btAjouterCarte).performClick();
        // With the code field empty, the progress bar stays gone, which shows that no request was
        // made.
        assertEquals(View.GONE, cart.findViewById(R.id.pbCadeau).getVisibility());
        ((EditText) cart.findViewById(R.id.etCadeau)).setText("INCONNU");
        cart.findViewById(R.id.btAjouterCarte).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Ce code de carte cadeau est inconnu.", latestDialog().getContentView().getText().toString());
        // An unknown code shows a dialog and no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        ((EditText) cart.findViewById(R.id.etCadeau)).setText("CADEAU-500");
        cart.findViewById(R.id.btAjouterCarte).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("CADEAU-500 ajoutée!", ShadowToast.getTextOfLatestToast());

        // Shipping: one spinner per merchant with its items; a new choice is saved and totalled.
        RecyclerView shipping = cart.findViewById(R.id.recyclerLivraison);
        // Reading the whole row with -1 skips the spinner's own text in collect, so only the
        // bulleted item line is left.
        assertEquals("• Parc des Aventuriers - billet adulte", text(shipping.getChildAt(0), -1));
        assertEquals("• Théâtre du Port - abonnement 3 pièces", text(shipping.getChildAt(1), -1));
        Spinner merchant = shipping.getChildAt(0).findViewById(R.id.spinnerLivraison);
        assertEquals("Colissimo: 4,90 €", ((TextView) merchant.getSelectedView()).getText().toString());
        merchant.setSelection(1);
        // The second choice moves the shipping cost from 4,90 € to 9,90 €. 93,00 € is 39,00 +
        // 54,00 for the two items.
        eventually(() -> totals(cart), Arrays.asList("Total des articles (hors frais de port) 2 93,00 €",
                "Frais de port 0 9,90 €", "Montant des frais de port pris en charge par votre CE 0 - 2,00 €",
                "Subventions 0 -9,30 €", "Carte cadeau (Montant restant: 500,00 €) 0 - 83,70 €", "TOTAL 2 0,00 €"));
        // The server stores the chosen option's id for the first merchant group.
        assertEquals("12", shippingChoice(0));

        // The order button refuses until the page has been scrolled to its bottom, as the
        // order-checks test shows.
        scrollToBottom(cart);
        cart.findViewById(R.id.cbConditions).performClick();
        cart.findViewById(R.id.btCommander).performClick();
        // The gift card covers the total, so the order is validated without a payment page.
        // Confirming then finishes the cart, and the server cart is empty.
        TestSupport.waitUntil(() -> "Commande validé".equals(latestDialog().getTitleView().getText().toString()));
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cart.isFinishing());
        assertEquals("", quantities());
    }

    @Test
    public void anOrderWithAnAmountToPayOpensThePaymentPage() throws Exception {
        // This cart totals 121,70 € (see the totals test), so ordering starts PaiementActivity.
        PanierV2Activity cart = openCart(signInHome(), "1101", "1101", "1110");
        scrollToBottom(cart);
        cart.findViewById(R.id.cbConditions).performClick();
        cart.findViewById(R.id.btCommander).performClick();
        TestSupport.waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);

        PaiementActivity payment = (PaiementActivity) TestSupport.follow(cart);
        WebView page = payment.findViewById(R.id.wvPaiement);
        // The WebView is loaded with HTML data rather than a URL, and the amount to pay is written
        // into it.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Montant à payer : 121,70 €"));
        // The web client's callbacks are called by hand: page start shows the loading dialog and
        // page finish hides it.
        shadowOf(page).getWebViewClient().onPageStarted(page, "about:blank", null);
        assertEquals("Chargement en cours", latestDialog().getTitleView().getText().toString());
        assertTrue(latestDialog().isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertFalse(latestDialog().isShowing());
    }

    /** On a screen that holds the whole cart its bottom shows at once, so the order needs no scroll. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void aCartThatFitsTheScreenIsOrderedWithoutScrolling() throws Exception {
        // The 2000dp height lets the order go through without scrollToBottom, so the "check the
        // bottom of the page" message does not appear.
        PanierV2Activity cart = openCart(signInHome(), "1101");
        cart.findViewById(R.id.cbConditions).performClick();
        cart.findViewById(R.id.btCommander).performClick();
        TestSupport.waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        assertEquals(PaiementActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void totalRowsWithAscWithoutAscAndWithAGiftCardLargerThanTheAmountDue() throws Exception {
        // The same home screen opens each new cart activity in this test.
        Activity home = signInHome();
        PanierV2Activity cart = openCart(home, "1101", "1101", "1110");
        // 132,00 + 4,90 - 2,00 - 13,20 = 121,70 €; 132,00 is 2 × 39,00 + 54,00.
        assertEquals(Arrays.asList("Total des articles (hors frais de port) 3 132,00 €", "Frais de port 0 4,90 €",
                "Montant des frais de port pris en charge par votre CE 0 - 2,00 €", "Subventions 0 -13,20 €",
                "TOTAL 3 121,70 €"), totals(cart));

        List<String> withoutAsc = Arrays.asList("Total des articles (hors frais de port) 3 132,00 €",
                "Frais de port 0 4,90 €", "Montant des frais de port pris en charge par votre CE 0 - 2,00 €",
                "TOTAL 3 134,90 €");
        // With ascStatus at 500 or 503, the Subventions row disappears and the total becomes
        // 132,00 + 4,90 - 2,00 = 134,90 €.
        StandInServer.ascStatus(500);
        assertEquals(withoutAsc, totals(openCart(home)));
        StandInServer.ascStatus(503);
        PanierV2Activity fallback = openCart(home);
        assertEquals(withoutAsc, totals(fallback));

        ((EditText) fallback.findViewById(R.id.etCadeau)).setText("CADEAU-500");
        fallback.findViewById(R.id.btAjouterCarte).performClick();
        eventually(() -> totals(fallback), Arrays.asList("Total des articles (hors frais de port) 3 132,00 €",
                "Frais de port 0 4,90 €", "Montant des frais de port pris en charge par votre CE 0 - 2,00 €",
                "Carte cadeau (Montant restant: 500,00 €) 0 - 136,90 €", "TOTAL 3 0,00 €"));
        // Setting ascStatus to 0 brings back the Subventions row in a fresh cart, and the gift
        // card added earlier still applies.
        StandInServer.ascStatus(0);
        assertEquals(Arrays.asList("Total des articles (hors frais de port) 3 132,00 €", "Frais de port 0 4,90 €",
                "Montant des frais de port pris en charge par votre CE 0 - 2,00 €", "Subventions 0 -13,20 €",
                "Carte cadeau (Montant restant: 500,00 €) 0 - 118,80 €", "TOTAL 3 0,00 €"), totals(openCart(home)));
    }

    @Test
    public void orderChecksComeInTheirOrderThenTheBodyHoldsCartItemsAndGiftCard() throws Exception {
        Activity home = signInHome();
        // Both addresses are removed so that the address check fails.
        http("DELETE", "/users/addresses/1", null);
        http("DELETE", "/users/addresses/2", null);
        PanierV2Activity cart = openCart(home, "1101", "1110");
        View conditions = cart.findViewById(R.id.rlConditionsGenerales);

        // The checks fire in this order: scroll to the bottom first, then addresses, then terms.
        // Only after all of them is the order sent.
        cart.findViewById(R.id.btCommander).performClick();
        assertEquals("Veuillez vérifier toutes les infos en bas de page avant de valider la commande.",
                latestDialog().getContentView().getText().toString());
        scrollToBottom(cart);
        cart.findViewById(R.id.btCommander).performClick();
        assertEquals("Veuillez ajouter une adresse de facturation et de livraison au préalable.",
                latestDialog().getContentView().getText().toString());

        // An address made in the address book is set on the cart once back from it.
        cart.getSupportFragmentManager().findFragmentById(R.id.adresseFragment).getView()
                .findViewById(R.id.btMesAdresses).performClick();
        ShadowActivity.IntentForResult book = shadowOf(cart).getNextStartedActivityForResult();
        http("POST", "/users/addresses/1", "{\"address\": {\"name\": \"Maison\", \"first_name\": \"Alice\", "
                + "\"last_name\": \"Martin\", \"address\": \"3 quai Est\", \"zipcode\": \"69001\", \"city\": \"Lyon\", "
                + "\"phone\": \"0600000000\"}}");
        // RESULT_OK after the new address is posted makes the address part reload. The wait also
        // requires pbAdresse to be gone, so the reload has finished before the next click.
        shadowOf(cart).receiveResult(book.intent, Activity.RESULT_OK, null);
        View addresses = cart.getSupportFragmentManager().findFragmentById(R.id.adresseFragment).getView();
        TestSupport.waitUntil(() -> text(addresses, R.id.tvLivraisonAdresse).equals("Alice Martin - 3 quai Est - Lyon")
                && addresses.findViewById(R.id.pbAdresse).getVisibility() == View.GONE);

        assertEquals(View.GONE, conditions.getVisibility());
        // With the terms box unchecked, the click only reveals the terms block, and no order body
        // reaches the server.
        cart.findViewById(R.id.btCommander).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, conditions.getVisibility());
        assertNull(StandInServer.lastOrderBody());
        cart.findViewById(R.id.btConditions).performClick();
        // The terms dialog is a plain AlertDialog, so it is read through ShadowAlertDialog rather
        // than latestDialog.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(terms.getWindow().getDecorView(), -1).contains("Toute commande passée dans la boutique"));
        terms.findViewById(R.id.btOkConditions).performClick();
        assertFalse(terms.isShowing());

        ((EditText) cart.findViewById(R.id.etCadeau)).setText("CADEAU-50");
        cart.findViewById(R.id.btAjouterCarte).performClick();
        TestSupport.waitUntil(() -> "CADEAU-50 ajoutée!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The cart lines are read before ordering so that their ids can be compared with the body.
        JsonArray lines = new JsonParser().parse(http("GET", "/cart/items/", null)).getAsJsonArray();
        cart.findViewById(R.id.cbConditions).performClick();
        cart.findViewById(R.id.btCommander).performClick();
        TestSupport.waitUntil(() -> StandInServer.lastOrderBody() != null);

        JsonObject body = StandInServer.lastOrderBody();
        JsonObject cartItem = new JsonObject();
        cartItem.addProperty("0", lines.get(0).getAsJsonObject().get("id").getAsString());
        cartItem.addProperty("1", lines.get(1).getAsJsonObject().get("id").getAsString());
        // The body maps index strings "0", "1" to cart line ids in cart order, and maps gift card
        // codes the same way.
        assertEquals(cartItem, body.get("cartItem"));
        JsonObject giftCard = new JsonObject();
        giftCard.addProperty("0", "CADEAU-50");
        assertEquals(giftCard, body.get("GiftCardNumber"));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as alice and opens the home screen, which puts the app on the marketplace. */
    private static Activity signInHome() {
        LoginActivity login = TestSupport.typeAndConnect("alice", "alice2026");
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // follow returns the activity that the login screen started next.
        return TestSupport.follow(login);
    }

    /** Adds the offers to the cart as the product screens do, then opens the cart from the bottom bar. */
    private static PanierV2Activity openCart(Activity home, String... offerIds) throws Exception {
        for (String offerId : offerIds) {
            // Each offer is posted as a form with quantity 1; repeating an offer raises that
            // line's quantity.
            http("POST", "/cart/items/", "offerId=" + offerId + "&quantity=1");
        }
        home.findViewById(R.id.rlPanier).performClick();
        PanierV2Activity cart = (PanierV2Activity) TestSupport.follow(home);
        // The cart counts as loaded once its totals list holds a row starting with "TOTAL ".
        TestSupport.waitUntil(() -> totals(cart).stream().anyMatch(row -> row.startsWith("TOTAL ")));
        return cart;
    }

    /** Calls the marketplace API with the signed-in token; a body starting with "{" goes as JSON, else as a form. */
    private static String http(String method, String path, String body) throws Exception {
        // The base URL comes from the api.host system property.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.host")
                + "/_marketplace/api/v1" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + AppState.getInstance().getAuthToken());
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json"
                    : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request. For status 400 or more the body is read from the
        // error stream, which may be null and then gives "". The assert message carries method,
        // path, status and body.
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(method + " " + path + ": " + status + " " + answer, status < 400);
            return answer;
        }
    }

    /** The server's cart quantities in order, separated by spaces. */
    private static String quantities() {
        // Checked exceptions are wrapped in AssertionError so that this method can serve as a
        // Supplier for eventually.
        try {
            List<String> quantities = new ArrayList<>();
            for (JsonElement line : new JsonParser().parse(http("GET", "/cart/items/", null)).getAsJsonArray()) {
                quantities.add(line.getAsJsonObject().get("quantity").getAsString());
            }
            return String.join(" ", quantities);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String cartField(String name) {
        try {
            JsonElement value = new JsonParser().parse(http("GET", "/cart/", null)).getAsJsonObject().get(name);
            // A missing field or a JSON null gives null, which the address checks concatenate as
            // "null".
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shipping choice the server holds for the merchant group at this index. */
    private static String shippingChoice(int index) throws Exception {
        return new JsonParser().parse(http("GET", "/cart/shippingOptions", null)).getAsJsonArray().get(index)
                .getAsJsonObject().get("selected_choice").getAsString();
    }

    /** The texts of a view's visible TextViews joined by spaces; -1 for the whole view. */
    private static String text(View view, int id) {
        View found = id == -1 ? view : view.findViewById(id);
        List<String> texts = new ArrayList<>();
        collect(found, texts);
        return String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is left out so that typed gift card codes never show up in the text.
        if (view instanceof TextView && !(view instanceof EditText)) {
            texts.add(((TextView) view).getText().toString());
        }
        // A Spinner's children are not walked, so its selected text is left out.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** One string per row of the list: its texts, quantities included even when hidden. */
    private static List<String> rows(RecyclerView list) {
        // The fixed ids are read regardless of visibility. Product rows and total rows share them,
        // so a total row such as "TOTAL 3 121,70 €" is title, quantity and price.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int id : new int[]{R.id.tvTitreProd, R.id.tvQuantiteProd, R.id.tvPrixProd,
                    R.id.tvTitreTotal, R.id.tvQuantiteTotal, R.id.tvPrixTotal}) {
                TextView found = row.findViewById(id);
                if (found != null) {
                    texts.add(found.getText().toString());
                }
            }
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static List<String> totals(PanierV2Activity cart) {
        // Idling first draws any pending posted updates before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return rows(cart.findViewById(R.id.recyclerTotal));
    }

    private static MaterialDialog latestDialog() {
        // The cast fails for a plain AlertDialog, such as the terms dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until the value equals the expected one, then asserts it (showing the last value on timeout). */
    private static <T> void eventually(Supplier<T> actual, T expected) {
        try {
            TestSupport.waitUntil(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            // If waitUntil gives up with an AssertionError, one last read goes through
            // assertEquals so that the failure shows expected and actual.
            assertEquals(expected, actual.get());
        }
    }

    /** Drags the row leftwards across the list, as a finger does, and lets the swipe settle. */
    private static void swipeLeft(RecyclerView list, View row) {
        long start = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // For a list 1000 px wide, the finger starts at x 900, moves 80 px left on each of ten
        // steps 10 ms apart, and lifts at x 100 at 110 ms.
        float x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    x - step * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP,
                x - list.getWidth() * 0.8f, y, 0));
        // Two seconds of idle let the swipe animation finish and its dialog post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Drags the cart's scroll view up to its end, as a finger does. */
    private static void scrollToBottom(PanierV2Activity cart) {
        NestedScrollView scroll = cart.findViewById(R.id.svFragments);
        // Idling first gives the scroll view its laid-out size.
        shadowOf(Looper.getMainLooper()).idle();
        long start = SystemClock.uptimeMillis();
        float x = scroll.getWidth() / 2f;
        float y = scroll.getHeight() * 0.9f;
        scroll.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Each step moves 1000 px and the lift is at y - 10000, far past any content. The
            // final assert checks that the view stopped exactly at its maximum scroll, the child's
            // height minus its own.
            scroll.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    x, y - step * 1000, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x, y - 10000, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
    }
}
