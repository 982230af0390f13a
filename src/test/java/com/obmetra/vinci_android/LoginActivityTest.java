/*
 * Checks that LoginActivity, started with the package's launcher intent, fills its login and
 * password fields from the "VinciSettings" shared preferences and shows its three buttons.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.comiteo.cngshop.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensWithSavedCredentials() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes the values synchronously, so they are stored before the activity reads
        // them during setup.
        context.getSharedPreferences("VinciSettings", Context.MODE_PRIVATE).edit()
                .putString("login", "alice").putString("password", "secret").commit();

        // Passing the launcher intent gives the activity the same action and category it gets when
        // it is opened from the device's launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity activity = (LoginActivity) Robolectric.buildActivity(
                LoginActivity.class, launch).setup().get();

        assertEquals("alice", ((EditText) activity.findViewById(R.id.etIdentifiant)).getText().toString());
        assertEquals("secret", ((EditText) activity.findViewById(R.id.etMDP)).getText().toString());
        assertNotNull((Button) activity.findViewById(R.id.btConnexion));
        assertNotNull((Button) activity.findViewById(R.id.btMDPoublier));
        assertNotNull((Button) activity.findViewById(R.id.btSiteCNG));
    }
}
