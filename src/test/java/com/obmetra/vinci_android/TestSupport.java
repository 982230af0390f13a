package com.obmetra.vinci_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fr.comiteo.cngshop.R;
import server.StandInServer;

/**
 * Starts the stand-in server (which sets api.host before any client class loads), signs in
 * through the launcher screen, and waits for the app's callbacks on the main looper.
 */
final class TestSupport {

    private TestSupport() {
    }

    static void startServer() {
        StandInServer.start();
        StandInServer.reset();
    }

    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the pair on LoginActivity and taps Connexion, as a user does. */
    static LoginActivity typeAndConnect(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etIdentifiant)).setText(login);
        ((EditText) activity.findViewById(R.id.etMDP)).setText(password);
        activity.findViewById(R.id.btConnexion).performClick();
        return activity;
    }

    /**
     * Signs in through the launcher screen and waits until it opens the next screen. It first
     * drops the count animations an earlier test left running: nineoldandroids keeps them
     * process-wide, and one left behind would hold back every later one.
     */
    static void signIn(String login, String password) {
        ValueAnimator.clearAllAnimations();
        LoginActivity activity = typeAndConnect(login, password);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** Opens the screen that the given one started last, with its intent, as the system would. */
    static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens home and taps the universe at the given row, as a user does; gives its products screen. */
    static ActivityController<ProduitsAcitivty> openUniverse(int row) {
        CategoriesActivity home = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lvAccueil);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        return Robolectric.buildActivity(ProduitsAcitivty.class, shadowOf(home).getNextStartedActivity()).setup();
    }
}
