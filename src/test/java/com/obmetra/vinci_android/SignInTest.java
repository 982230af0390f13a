/*
 * Drives sign-in through LoginActivity against StandInServer, which is started once for the class,
 * using the TestSupport helpers. The first test checks what a successful sign-in leaves behind:
 * the AppState singleton, the VinciSettings preferences, the next activity, the started service
 * and the forgotten-password browser intent. The second test runs three failing attempts in turn
 * and reads each error from the most recent alert dialog through latestMessage.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.obmetra.vinci_android.extend.RegistrationService;
import com.obmetra.vinci_android.util.AppState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.comiteo.cngshop.R;

/** Sign in from the launcher screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void signInKeepsSessionAndCommitteeThenOpensHome() {
        AppState state = AppState.getInstance();
        // AppState is a process-wide singleton shared across tests, so clearing the menus first
        // makes the size check below prove that this sign-in filled them.
        state.setMenus(null);
        LoginActivity activity = TestSupport.typeAndConnect("alice", "alice2026");

        // The connect click finishes through callbacks on the main looper, so waitUntil idles it
        // until the next screen is queued; peek leaves the intent in place for the get below.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CategoriesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertFalse(state.getAuthToken().isEmpty());
        assertEquals("Alice", state.getPayload().getUser().getFirstName());
        assertTrue(state.getLogoUrl().startsWith("http"));
        // Six hex digits after a hash, for example "#1A2B3C"; a three-digit or alpha form would
        // fail.
        assertTrue(state.getMenuColor().matches("#[0-9A-Fa-f]{6}"));
        assertTrue(state.getMenus().size() >= 4);

        // A successful sign-in stores the typed pair under the keys login and password in the
        // private VinciSettings preferences.
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("VinciSettings", Context.MODE_PRIVATE);
        assertEquals("alice", saved.getString("login", null));
        assertEquals("alice2026", saved.getString("password", null));

        // The service is started from the application, so it is read from the application shadow
        // and not from the activity.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), service.getComponent().getClassName());

        // The forgotten-password button opens a VIEW intent whose URL ends with the reset path.
        activity.findViewById(R.id.btMDPoublier).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertTrue(forgot.getDataString().endsWith("/user/forgotpassword"));
    }

    @Test
    public void emptyFieldWrongPasswordOrNoCommitteeShowsItsError() {
        // This check does not wait, so the empty-password message has to appear synchronously on
        // the click, before any request is made.
        TestSupport.typeAndConnect("alice", "");
        assertEquals("Identifiant et Mot de passe obligatoire!", latestMessage());

        // A wrong password is only known after the server answers, so this check waits for the
        // message.
        TestSupport.typeAndConnect("alice", "wrong");
        TestSupport.waitUntil(() -> "Identifiant ou mot de passe incorrect.".equals(latestMessage()));

        // This account signs in but gets no committee; after the error the progress bar must be
        // hidden again and the button shown, so the user can retry.
        LoginActivity activity = TestSupport.typeAndConnect("dave", "dave2026");
        TestSupport.waitUntil(() -> "Le comité n'a pas pu être récupéré.".equals(latestMessage()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btConnexion).getVisibility());
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test outright when no alert dialog has been shown yet.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
