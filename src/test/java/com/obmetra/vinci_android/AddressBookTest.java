package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.fragment.AdresseDetailsFragment;
import com.obmetra.vinci_android.httpclient.ComiteoClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.comiteo.cngshop.R;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import server.StandInServer;

/** The address book opened from the cart's "Mes adresses", and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Required inputs in the order fill takes its values: address name, first name, last name,
     * street, zip code, country, city, phone.
     */
    private static final int[] REQUIRED = {R.id.etNomAdresse, R.id.etPrenom, R.id.etNom, R.id.etAdresse,
            R.id.etCodePostal, R.id.etPays, R.id.etVille, R.id.etTelephone};
    /**
     * Inputs that may stay empty; a send with everything blank must leave each of them plain.
     */
    private static final int[] OPTIONAL = {R.id.etAdresse2, R.id.etDigicode, R.id.etRegion, R.id.etEtage,
            R.id.etSociete};

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Resets the server's data before each test, so each list check starts from the same rows,
     * Maison then Bureau.
     */
    @Before
    public void fresh() {
        StandInServer.reset();
    }

    /**
     * Full flow from the cart: delete the second row, send an empty form, then one with a bad zip
     * code, then a valid one, and finally edit the new row.
     */
    @Test
    public void fromCartListDeleteCreateAndEdit() {
        TestSupport.signIn("alice", "alice2026");
        PanierV2Activity cart = Robolectric.buildActivity(PanierV2Activity.class).setup().get();
        cart.findViewById(R.id.btMesAdresses).performClick();
        Activity book = TestSupport.follow(cart);
        assertEquals(AdresseActivity.class, book.getClass());
        showsRows(book, R.id.tvAdresseNom, "Maison", "Bureau");

        // Swiping row 1 (Bureau) opens a confirmation; positive() accepts it, and the toast shows
        // the server delete went through.
        swipeLeft(book.findViewById(R.id.recyclerAdresse), 1);
        positive();
        TestSupport.waitUntil(() -> "Adresse supprimé!".equals(ShadowToast.getTextOfLatestToast()));

        book.findViewById(R.id.btNouvelleAdresse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty send stops before any request: a dialog appears and each empty required input
        // gets the red border.
        send(book);
        assertEquals("Champs obligatoires non remplis!", latestDialog().getContentView().getText().toString());
        assertEquals(R.drawable.border_edittext_red, shadowOf(book.findViewById(R.id.etVille).getBackground()).getCreatedFromResId());
        // A zip code of 740 passes the check for empty inputs, so the request goes out; the server
        // refuses it, and its message appears under the zip code.
        fill(book, "Chalet", "Alice", "Martin", "1 chemin du Lac", "740", "France", "Annecy", "0450000000");
        send(book);
        TextView zipcodeError = book.findViewById(R.id.tvCodePostalErr);
        TestSupport.waitUntil(() -> zipcodeError.getVisibility() == View.VISIBLE);
        assertEquals("Le code postal doit comporter 5 chiffres.", zipcodeError.getText().toString());
        type(book, R.id.etCodePostal, "74000");
        send(book);
        // Once the send succeeds, the form goes back to the list, which reloads: Bureau is gone
        // and Chalet is second.
        showsRows(book, R.id.tvAdresseNom, "Maison", "Chalet");

        book.<RecyclerView>findViewById(R.id.recyclerAdresse).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Modifier une adresse", text(book, R.id.tvCreer));
        assertEquals("74000", text(book, R.id.etCodePostal));
        assertEquals("France", text(book, R.id.etPays));
        type(book, R.id.etVille, "Annecy-le-Vieux");
        send(book);
        // Each address row joins street and city with a space, and the row keeps the name Chalet,
        // so the edit changed the row rather than adding one.
        showsRows(book, R.id.tvAdresseAdresse, "12 rue des Lilas Lyon", "1 chemin du Lac Annecy-le-Vieux");
        showsRows(book, R.id.tvAdresseNom, "Maison", "Chalet");
    }

    /**
     * Empties one required input at a time with all others filled; only that input may be red,
     * which also proves the red border clears once its input is filled again.
     */
    @Test
    public void everyRequiredInputLeftEmptyTurnsRedAndStopsTheSend() {
        Activity book = newAddressForm();
        for (int empty : REQUIRED) {
            fill(book, "Chalet", "Alice", "Martin", "1 chemin du Lac", "74000", "France", "Annecy", "0450000000");
            type(book, empty, "");
            send(book);
            assertEquals("Champs obligatoires non remplis!", latestDialog().getContentView().getText().toString());
            for (int input : REQUIRED) {
                assertEquals(input == empty, isRed(book, input));
            }
        }
        fill(book, "", "", "", "", "", "", "", "");
        send(book);
        for (int input : REQUIRED) {
            assertTrue(isRed(book, input));
        }
        for (int input : OPTIONAL) {
            assertFalse(isRed(book, input));
        }
    }

    /**
     * Feeds the form a 400 answer with one message per field, then a second answer, and checks
     * that each message lands in its own view and that old ones hide.
     */
    @Test
    public void serverFieldErrorsShowUnderTheirOwnFields() throws Exception {
        AdresseActivity book = newAddressForm();
        Fragment form = book.getSupportFragmentManager().findFragmentById(R.id.flAdresse);
        // keys and views are parallel arrays: the message for keys[i] must appear in views[i].
        String[] keys = {"name", "first_name", "last_name", "address", "address2", "digicode", "floor", "zipcode",
                "city", "state", "phone", "company", "country"};
        int[] views = {R.id.tvNomAdresseErr, R.id.tvPrenomErr, R.id.tvNomErr, R.id.tvAdresseErr, R.id.tvAdresse2Err,
                R.id.tvDigicodeErr, R.id.tvEtageErr, R.id.tvCodePostalErr, R.id.tvVilleErr, R.id.tvRegionErr,
                R.id.tvTelephoneErr, R.id.tvSocieteErr, R.id.tvPaysErr};
        Map<String, Object> children = new HashMap<>();
        for (String key : keys) {
            // Each field gets {"errors": ["faux <key>"]}, so for example city must show "faux
            // city".
            children.put(key, Map.of("errors", List.of("faux " + key)));
        }
        answer(form, children);
        for (int i = 0; i < keys.length; i++) {
            assertEquals("faux " + keys[i], text(book, views[i]));
            assertEquals(View.VISIBLE, book.findViewById(views[i]).getVisibility());
        }

        // A field given as an object without errors, or left out, carries no message.
        for (String key : keys) {
            // An empty list, like an empty object, must also hide the message the first answer
            // showed.
            children.put(key, key.equals("city") ? Map.of("errors", List.of("Inconnue"))
                    : key.equals("company") ? Map.of() : List.of());
        }
        children.remove("country");
        // A field-error answer shows its messages inline, so no new dialog may open.
        Dialog before = ShadowDialog.getLatestDialog();
        answer(form, children);
        assertEquals(before, ShadowDialog.getLatestDialog());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i].equals("city") ? View.VISIBLE : View.GONE, book.findViewById(views[i]).getVisibility());
        }
        assertEquals("Inconnue", text(book, R.id.tvVilleErr));
    }

    /**
     * Empty inputs are left out of the body, so only name, city, floor and country remain, nested
     * under the address key.
     */
    @Test
    public void addressBodyLeavesOutEmptyFields() throws Exception {
        AdresseActivity book = newAddressForm();
        fill(book, "Maison", "", "", "", "", "France", "Lyon", "");
        // etEtage is optional and outside fill, so it is typed separately; its value goes out as
        // floor.
        type(book, R.id.etEtage, "3");
        Method build = AdresseDetailsFragment.class.getDeclaredMethod("buildAddressParams");
        build.setAccessible(true);
        Object body = build.invoke(book.getSupportFragmentManager().findFragmentById(R.id.flAdresse));
        assertEquals(Map.of("address", Map.of("name", "Maison", "city", "Lyon", "floor", "3", "country", "France")), body);
    }

    /**
     * With nothing to reach at port 1 the send fails; the loading dialog must close and an error
     * dialog take its place.
     */
    @Test
    public void aSendThatGetsNoAnswerClosesItsLoadingDialog() {
        AdresseActivity book = newAddressForm();
        fill(book, "Chalet", "Alice", "Martin", "1 chemin du Lac", "74000", "France", "Annecy", "0450000000");
        String host = System.getProperty("api.host");
        System.setProperty("api.host", "http://127.0.0.1:1");
        ComiteoClient.refreshEndpoint();
        try {
            book.findViewById(R.id.btEnvoyer).performClick();
            MaterialDialog loading = latestDialog();
            TestSupport.waitUntil(() -> latestDialog() != loading);
            assertEquals("L'adresse n'a pas pu être envoyée.", latestDialog().getContentView().getText().toString());
            assertFalse(loading.isShowing());
        } finally {
            System.setProperty("api.host", host);
            ComiteoClient.refreshEndpoint();
        }
    }

    /**
     * Leaves the form while a send is still running, then destroys the activity while a delete is
     * still running; each late answer must close its dialog without a crash.
     */
    @Test
    public void leavingBeforeTheAnswerComesDoesNotCrash() {
        TestSupport.signIn("alice", "alice2026");
        ActivityController<AdresseActivity> screen = Robolectric.buildActivity(AdresseActivity.class).setup();
        AdresseActivity book = screen.get();
        showsRows(book, R.id.tvAdresseNom, "Maison", "Bureau");
        book.findViewById(R.id.btNouvelleAdresse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fill(book, "Chalet", "Alice", "Martin", "1 chemin du Lac", "74000", "France", "Annecy", "0450000000");
        book.findViewById(R.id.btEnvoyer).performClick();
        MaterialDialog sending = latestDialog();
        // Back pops the form off the back stack; the list it returns to starts its own load, whose
        // dialog becomes the latest.
        book.onBackPressed();
        MaterialDialog listing = latestDialog();
        TestSupport.waitUntil(() -> !sending.isShowing() && !listing.isShowing());
        swipeLeft(book.findViewById(R.id.recyclerAdresse), 1);
        positive();
        MaterialDialog deleting = latestDialog();
        screen.pause().stop().destroy();
        TestSupport.waitUntil(() -> !deleting.isShowing());
    }

    /**
     * Idling the main looper lets the fragment replacement run, so the form's views exist when the
     * method returns.
     */
    private static AdresseActivity newAddressForm() {
        AdresseActivity book = Robolectric.buildActivity(AdresseActivity.class).setup().get();
        book.findViewById(R.id.btNouvelleAdresse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    /** Hands the form a server answer as its Retrofit callbacks do. */
    private static void answer(Fragment form, Map<String, Object> children) throws Exception {
        // Builds the {"errors": {"children": {...}}} shape that the form reads field errors from.
        String json = new com.google.gson.Gson().toJson(Map.of("errors", Map.of("children", children)));
        Method handle = AdresseDetailsFragment.class.getDeclaredMethod("handleResponse", Response.class);
        handle.setAccessible(true);
        handle.invoke(form, new Response("http://stand-in", 400, "Bad Request", Collections.<Header>emptyList(),
                new TypedByteArray("application/json", json.getBytes("UTF-8"))));
    }

    /** Waits until the list's rows show the given texts in the given view. */
    private static void showsRows(Activity book, int id, String... expected) {
        // Polls because rows appear only after the server answers; a missing list while fragments
        // change counts as no rows.
        TestSupport.waitUntil(() -> {
            RecyclerView list = book.findViewById(R.id.recyclerAdresse);
            List<String> texts = new ArrayList<>();
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            }
            return texts.equals(List.of(expected));
        });
    }

    /**
     * Types values into REQUIRED in order, so at least eight values are needed.
     */
    private static void fill(Activity form, String... values) {
        for (int i = 0; i < REQUIRED.length; i++) {
            type(form, REQUIRED[i], values[i]);
        }
    }

    private static void send(Activity form) {
        form.findViewById(R.id.btEnvoyer).performClick();
        // Runs queued main-thread work so the click's local checks and dialogs are done; server
        // answers may still come later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isRed(Activity form, int id) {
        // Robolectric records the resource a background was made from, so red means it came from
        // border_edittext_red.
        return shadowOf(form.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.border_edittext_red;
    }

    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void positive() {
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Drags the row at the given position from the right edge past half the list's width. */
    private static void swipeLeft(RecyclerView list, int position) {
        // With a list 1200 wide, x starts at 1190 and each of the 10 moves goes 100 left, ending
        // at 190: a drag of 1000, past half the width.
        View row = list.getChildAt(position);
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= list.getWidth() / 12f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y, 0));
        // Lets two seconds of looper time pass so the swipe settles and its confirmation dialog is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
