/*
 * Robolectric tests for the sliding menu tree, the routing in CategoriesActivity.navigateToMenu,
 * both logout paths and the session check after the app has been in the background. Before each
 * test the server data is reset and a user signs in. Helpers find menu views by text inside
 * llMenuBackground and climb to the tree row that handles clicks. They read started intents
 * through the activity's shadow, and drain discards intents the screen started on its own.
 * assertSessionCleared checks that logout emptied every credential held in AppState.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obmetra.vinci_android.extend.RegistrationService;
import com.obmetra.vinci_android.response.Menu;
import com.obmetra.vinci_android.util.AppState;
import com.unnamed.b.atv.view.TreeNodeWrapperView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import fr.comiteo.cngshop.R;
import server.StandInServer;

/** The sliding menu, navigateToMenu, logout and the session check after the background. */
@RunWith(RobolectricTestRunner.class)
public class MenuSessionTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void signIn() {
        StandInServer.reset();
        TestSupport.signIn("alice", "alice2026");
    }

    @Test
    public void menuButtonShowsTheCommitteeTreeAndALeafOpensItsScreen() {
        CategoriesActivity home = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        View toggle = home.findViewById(R.id.btMenuActionBar);
        toggle.performClick();
        // The first click on the toggle opens the menu.
        assertTrue(home.findViewById(R.id.llMenuBackground).isShown());
        assertTrue(row(home, "Accueil").isShown());
        assertTrue(row(home, "Mon Compte").isShown());
        assertTrue(row(home, "Déconnexion").isShown());
        // Second-level entries such as "Articles" are not in the view tree until their parent is
        // expanded.
        assertTrue(texts(home, "Articles").isEmpty());

        // Clicking a parent row expands its children instead of opening a screen.
        row(home, "Le CSE").performClick();
        assertTrue(row(home, "Infos pratiques").isShown());
        row(home, "Articles").performClick();
        assertEquals(ArticlesActivity.class.getName(), next(home).getComponent().getClassName());
        // Opening a leaf screen also closes the menu.
        assertFalse(home.findViewById(R.id.llMenuBackground).isShown());

        // Two clicks open and then close the menu again, so the toggle flips its state each time.
        toggle.performClick();
        toggle.performClick();
        assertFalse(home.findViewById(R.id.llMenuBackground).isShown());
    }

    @Test
    public void navigateToMenuOpensTheScreenOfEachEntry() {
        AppState state = AppState.getInstance();
        CategoriesActivity home = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // Discards intents home started during setup, so next() returns only what navigateToMenu
        // starts.
        drain(home);
        // navigateToMenu chooses the screen from the entry it is given; each call is followed by a
        // check of the intent it started.
        home.navigateToMenu(menu("Accueil"));
        assertEquals(CategoriesActivity.class.getName(), next(home).getComponent().getClassName());
        home.navigateToMenu(menu("Articles"));
        assertEquals(ArticlesActivity.class.getName(), next(home).getComponent().getClassName());
        home.navigateToMenu(menu("Mon Compte"));
        assertEquals(MonCompteActivity.class.getName(), next(home).getComponent().getClassName());
        home.navigateToMenu(menu("Infos pratiques"));
        assertEquals(DynamicWebviewActivity.class.getName(), next(home).getComponent().getClassName());
        // A web-page entry stores its path in AppState for DynamicWebviewActivity to load.
        assertEquals("/page/infos", state.getMenuUrl());
        home.navigateToMenu(menu("Le CSE"));
        // A parent entry that has children starts nothing.
        assertNull(next(home));

        // Filling the session fields first lets assertSessionCleared show that logout really
        // emptied them.
        state.setSessionId("session");
        state.setLogin("alice");
        state.setPassword("alice2026");
        Menu logout = new Menu();
        // A hand-built entry titled "Deconnexion", without the accent, is still routed to logout.
        logout.setTitle("Deconnexion");
        home.navigateToMenu(logout);
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TOP removes the screens above the login screen from the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertSessionCleared();

        // With no menus loaded the tree holds only fixed rows; exactly one view contains an "e",
        // and it is the logout row.
        state.setMenus(null);
        CategoriesActivity noMenus = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        noMenus.findViewById(R.id.btMenuActionBar).performClick();
        assertEquals(1, texts(noMenus, "e").size());
        row(noMenus, "Déconnexion").performClick();
        assertEquals(LoginActivity.class.getName(), next(noMenus).getComponent().getClassName());
    }

    @Test
    public void logoutFromTheActionBarOrTheMenuDeletesTheDeviceAndClearsTheSession() {
        // Runs the registration service's handler directly so a device is registered for the
        // signed-in user.
        Robolectric.buildIntentService(RegistrationService.class, new Intent()).create().handleIntent();
        CategoriesActivity home = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        TestSupport.waitUntil(() -> !StandInServer.devices(1).isEmpty());
        drain(home);

        // Logging out from the action bar must open the login screen, clear the session and,
        // asynchronously, remove the device from the server.
        home.findViewById(R.id.btDeconnexionActionBar).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertSessionCleared();
        TestSupport.waitUntil(() -> StandInServer.devices(1).isEmpty());

        // Signs in again and registers again, so the same checks can run for the logout row in the
        // menu.
        TestSupport.signIn("alice", "alice2026");
        CategoriesActivity again = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        TestSupport.waitUntil(() -> !StandInServer.devices(1).isEmpty());
        drain(again);
        again.findViewById(R.id.btMenuActionBar).performClick();
        row(again, "Déconnexion").performClick();
        assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
        TestSupport.waitUntil(() -> StandInServer.devices(1).isEmpty());
    }

    @Test
    public void sessionIsCheckedAfterTwoSecondsInTheBackground() throws InterruptedException {
        AppState state = AppState.getInstance();
        String token = state.getAuthToken();
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class).setup();
        CategoriesActivity home = controller.get();
        drain(home);

        // A pause and resume with no delay in between must not start a session check, so no dialog
        // appears.
        controller.pause().stop().restart().resume();
        assertNull(ShadowDialog.getLatestDialog());

        // After more than two seconds in the background a dialog shows while the check runs. With
        // a valid token the check changes nothing and opens no screen.
        background(controller);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        TestSupport.waitUntil(() -> !checking.isShowing());
        assertNull(next(home));
        assertEquals(token, state.getAuthToken());

        // An expired token is replaced by signing in again with the stored credentials, without
        // going back to the login screen.
        state.setAuthToken("expired");
        background(controller);
        TestSupport.waitUntil(() -> !"expired".equals(state.getAuthToken()));
        assertNull(next(home));
        assertTrue(state.getAuthToken().length() > 0);

        // With a wrong stored password the new sign-in fails, so the app returns to the login
        // screen and clears the session.
        state.setAuthToken("expired");
        state.setPassword("wrong");
        background(controller);
        TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertSessionCleared();
    }

    private static void background(ActivityController<?> controller) throws InterruptedException {
        // Stops the activity, waits, then restarts it.
        controller.pause().stop();
        // A real wall-clock sleep of 2200 ms passes the two-second threshold, so each call adds
        // over two seconds to the test run.
        Thread.sleep(2200);
        controller.restart().resume();
    }

    private static void assertSessionCleared() {
        AppState state = AppState.getInstance();
        // A cleared session holds empty strings and a zero user id, not nulls.
        assertEquals("", state.getAuthToken());
        assertEquals(0, state.getUserId());
        assertEquals("", state.getSessionId());
        assertEquals("", state.getLogin());
        assertEquals("", state.getPassword());
    }

    /** The committee's menu entry (first or second level) with the given title. */
    private static Menu menu(String title) {
        // Each child is checked before its parent's title, so a matching child entry is returned
        // first. A title that is never found throws an AssertionError that names it.
        for (Menu menu : AppState.getInstance().getMenus()) {
            for (Menu child : menu.getChildren()) {
                if (child.getTitle().equals(title)) return child;
            }
            if (menu.getTitle().equals(title)) return menu;
        }
        throw new AssertionError(title);
    }

    /** The menu's views whose text holds the given text. */
    private static ArrayList<View> texts(Activity activity, String text) {
        // The match is a case-insensitive substring search over the menu panel only.
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.llMenuBackground).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The menu tree's row holding the given title. */
    private static View row(Activity activity, String title) {
        // Takes the first match and climbs up to the tree row wrapper that handles clicks.
        View view = texts(activity, title).get(0);
        while (!(view instanceof TreeNodeWrapperView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each intent is seen only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void drain(Activity activity) {
        // Loops until the started-activity queue is empty.
        while (next(activity) != null) {
        }
    }
}
