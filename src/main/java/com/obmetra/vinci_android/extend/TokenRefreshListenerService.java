package com.obmetra.vinci_android.extend;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * This a custom service Listener to handle refresh token
 * It extends InstanceIDListenerService
 */
public class TokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Fetches a fresh token through RegistrationService, which overwrites the one held in
        // AppState.
        Intent intent = new Intent(this, RegistrationService.class);
        startService(intent);
    }
}
