/*
 * Fetches a GCM registration token for the sender id taken from resources and stores it in
 * AppState as the push token. IntentService runs onHandleIntent on a worker thread, and
 * TokenRefreshListenerService starts this service whenever the token is refreshed.
 */
package com.obmetra.vinci_android.extend;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import java.io.IOException;

/**
 * Service for managing registration in GCM + system
 */
public class RegistrationService extends IntentService {

    final String tag = "RegistrationService";
    final AppState state = AppState.getInstance();

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM",
                    null);

            Log.d(tag, "Token received");
            state.setPushToken(token);

        } catch (IOException e) {
            // On an IOException only a log line is written, so the push token keeps its previous
            // value, which is null if no fetch has succeeded yet.
            Log.d(tag, "Exception: " + e.getLocalizedMessage());
        }

    }
}
