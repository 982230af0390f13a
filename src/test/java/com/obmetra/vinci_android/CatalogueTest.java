/*
 * Robolectric tests for the catalogue screens: the home list of universes, a universe's product
 * list, adding to the cart, the product sheet and search. All of them run against StandInServer,
 * which is started once for the class; before each test its data is reset and a user is signed in.
 * Each test builds an activity and uses TestSupport.waitUntil to wait for the asynchronous load to
 * fill the list adapter. It then reads the row views and follows the activity the screen started
 * with TestSupport.follow. State shared with the app passes through the AppState singleton (push
 * token, chosen product) and the server's device list.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetra.vinci_android.util.AppState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fr.comiteo.cngshop.R;
import server.StandInServer;

/** Home, products, add to cart, product sheet, search and the cart count. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Static and run once per class, so every test in the class talks to the same running server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void signIn() {
        // Resetting before signing in means each test starts from the same catalogue data and an
        // empty cart, whatever earlier tests added.
        StandInServer.reset();
        TestSupport.signIn("alice", "alice2026");
    }

    /**
     * Opens the universe at the given home-list row and returns the activity from the controller
     * TestSupport gives back.
     */
    private static ProduitsAcitivty openUniverse(int row) {
        return TestSupport.openUniverse(row).get();
    }

    /**
     * Throws ClassCastException when the id is not a TextView, and NullPointerException when the
     * view is not found under the root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsUniversesAndRegistersDevice() {
        // The push token is set before the home screen is built, so the device registration sent
        // while home loads carries it as "android:push-token".
        AppState.getInstance().setPushToken("push-token");
        CategoriesActivity home = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lvAccueil);
        // The adapter stays null until the universes arrive, so the wait checks both the adapter
        // and the count of three.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        TestSupport.waitUntil(() -> StandInServer.devices(1).contains("android:push-token"));

        // Passing a null convertView makes the adapter inflate a fresh row, independent of what
        // the list has laid out.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Loisirs et spectacles", ((TextView) row.findViewById(R.id.tvCategorie)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.ivLogo)).getDrawable());

        // Tapping row 1 must open the products screen with that universe's title in its header.
        shadowOf(list).performItemClick(1);
        Activity products = TestSupport.follow(home);
        assertTrue(products instanceof ProduitsAcitivty);
        assertEquals("Voyages", ((TextView) products.findViewById(R.id.tvChosenCategorie)).getText().toString());
    }

    @Test
    public void productsPageThroughToTheEndAndSwitchUniverse() {
        ProduitsAcitivty products = openUniverse(0);
        ListView list = products.findViewById(R.id.lvProduits);
        // The first page holds at least 10 products; later pages load only on demand.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Parc des Aventuriers - billet adulte", text(row, R.id.tvTitreProduct));
        assertEquals("39.00€", text(row, R.id.tvPrixProduct));

        // Selecting the last row scrolls to the end, which makes the screen request the next page.
        // A total of 12 shows that the second page added 2 rows and that no further page followed.
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);

        // Confirming picker value 2 switches to a universe with no products, so the list empties
        // and an alert shows the no-result message.
        products.findViewById(R.id.btAutresCategories).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.pickerAutresCategories)).setValue(2);
        picker.findViewById(R.id.btOKAutresCategories).performClick();
        // The switch loads asynchronously, so the test waits for the alert before it reads the
        // header and the empty adapter.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Culture", text(products.getWindow().getDecorView(), R.id.tvChosenCategorie));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Aucun résultat disponible!", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void addToCartFromRowShowsToastAndCount() {
        ProduitsAcitivty products = openUniverse(1);
        ListView list = products.findViewById(R.id.lvProduits);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Clicks the add button inside a row that getView built, not the row itself, so the
        // row-level click does not open the product sheet.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btAjouterAuPanierProduct).performClick();
        TestSupport.waitUntil(() -> "Produit ajouté au panier!".equals(ShadowToast.getTextOfLatestToast()));
        // Each poll advances the main looper clock by two seconds so that a delayed cart-count
        // refresh can run. The wait ends when the count reads "1".
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return "1".equals(text(products.getWindow().getDecorView(), R.id.tvNombrePanier));
        });
    }

    @Test
    public void productSheetShowsProductAddsToCartAndSwitchesUniverse() {
        // Keeps the controller so the products screen can be paused and resumed around the sheet,
        // as it would be when the sheet covers it.
        ActivityController<ProduitsAcitivty> productsScreen = TestSupport.openUniverse(0);
        ListView list = productsScreen.get().findViewById(R.id.lvProduits);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        shadowOf(list).performItemClick(0);
        // Pausing before following mirrors the products screen leaving the foreground when the
        // sheet starts.
        productsScreen.pause();
        Activity sheet = TestSupport.follow(productsScreen.get());
        TestSupport.waitUntil(() -> sheet.findViewById(R.id.tvTitreProduct) != null);
        View root = sheet.getWindow().getDecorView();
        assertEquals("Parc des Aventuriers - billet adulte", text(root, R.id.tvTitreProduct));
        // The sheet shows the old price 45.00€ next to the 39.00€ seen in the list row.
        assertEquals("45.00€", text(root, R.id.tvAncienPrixProduct));
        // The category label starts with two spaces and joins the parent and child categories with
        // " > ".
        assertEquals("  Parcs de loisirs > Île-de-France", text(root, R.id.btCategorieProduct));
        assertEquals(Color.parseColor("#E67E22"), ((TextView) root.findViewById(R.id.btCategorieProduct)).getCurrentTextColor());
        WebView description = sheet.findViewById(R.id.wvDescription);
        // The description is loaded with loadDataWithBaseURL, so the check reads the HTML handed
        // to the WebView.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<p>Une journée d'attractions pour toute la famille.</p>"));

        sheet.findViewById(R.id.btAjouterAuPanierProduct).performClick();
        TestSupport.waitUntil(() -> "Produit ajouté au panier!".equals(ShadowToast.getTextOfLatestToast()));

        // Choosing another universe from the sheet must finish the sheet. The resumed products
        // screen then reloads and shows that universe's 3 products.
        sheet.findViewById(R.id.btAutresCategories).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.pickerAutresCategories)).setValue(1);
        picker.findViewById(R.id.btOKAutresCategories).performClick();
        assertTrue(sheet.isFinishing());
        productsScreen.resume();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);

        // An old price equal to the price is not shown struck through.
        shadowOf(list).performItemClick(2);
        // Pauses the products screen again before following the second sheet.
        productsScreen.pause();
        View same = TestSupport.follow(productsScreen.get()).getWindow().getDecorView();
        assertEquals("Séjour ski aux Arcs - 6 nuits", text(same, R.id.tvTitreProduct));
        // INVISIBLE rather than GONE, so the old-price view still keeps its place in the layout.
        assertEquals(View.INVISIBLE, same.findViewById(R.id.tvAncienPrixProduct).getVisibility());
    }

    @Test
    public void searchShowsCountPagesAndOpensSheet() {
        // With an empty input the search button sends no request, so the adapter stays null.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.etSearch);
        ListView list = search.findViewById(R.id.lvSearch);
        search.findViewById(R.id.btSearch).performClick();
        assertNull(list.getAdapter());

        // The keyboard's done action starts the search just as the button does.
        input.setText("es");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // The label shows the server's total of 11 even though the list may hold only the first
        // page at this point.
        assertEquals("Nombre de résultat: 11", text(search.getWindow().getDecorView(), R.id.tvNombreResultat));
        TextView count = search.findViewById(R.id.tvNombrePanier);
        Rect shown = new Rect();
        // Checks that the cart-count view's visible rectangle is at least as wide as its measured
        // text, so the number is not clipped on the search screen.
        assertTrue(count.getGlobalVisibleRect(shown) && shown.width() >= count.getPaint().measureText(count.getText().toString()));
        list.setSelection(list.getAdapter().getCount() - 1);
        // Scrolling to the end loads the remaining rows, up to the total of 11.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 11);

        // A new query replaces the earlier results. The test waits on the label ending in " 13"
        // because the list is rebuilt asynchronously.
        input.setText("a");
        search.findViewById(R.id.btSearch).performClick();
        TestSupport.waitUntil(() -> text(search.getWindow().getDecorView(), R.id.tvNombreResultat).endsWith(" 13"));
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 13);
        // Tapping the last of the 13 rows starts GeolocalisationActivity and stores the tapped
        // product in AppState for that screen.
        shadowOf(list).performItemClick(12);
        Intent sheet = shadowOf(search).getNextStartedActivity();
        assertEquals(GeolocalisationActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("Séjour ski aux Arcs - 6 nuits", AppState.getInstance().getProduct().getName());
    }

    /** A search row, once its picture is shown, is bound to a product without image or category, then back. */
    @Test
    public void searchRowRecycledShowsEachProductsOwnImageAndCategory() {
        // Builds a search screen and searches for "parc", which returns the products this test
        // rebinds.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("parc");
        search.findViewById(R.id.btSearch).performClick();
        ListView list = search.findViewById(R.id.lvSearch);
        // Waits for laid-out child rows, not just an adapter, because the test reuses the actual
        // row view.
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        ImageView logo = row.findViewById(R.id.ivLogoProduct);
        // Drawables inflated from the same resource share a ConstantState, so comparing by
        // identity tells the placeholder apart from a loaded picture.
        Drawable.ConstantState placeholder = search.getResources().getDrawable(R.mipmap.placeholder).getConstantState();
        // The picture loads asynchronously; the wait ends once it has replaced the placeholder.
        TestSupport.waitUntil(() -> logo.getDrawable().getConstantState() != placeholder);

        // Rebinding the same view to position 1, a product with no picture, must reset the image
        // to the placeholder instead of keeping the previous product's picture.
        list.getAdapter().getView(1, row, list);
        assertEquals("Parc des Aventuriers - billet enfant", text(row, R.id.tvTitreProduct));
        assertSame(placeholder, logo.getDrawable().getConstantState());
        // Binding back to position 0 must make the category button visible again after the product
        // without a category hid it.
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btCategorieProduct).getVisibility());
    }
}
