package com.external.sdk;

import android.app.Activity;

/**
 * Stand-in for an outside activity-tracking SDK, which no registry serves. It tracks nothing.
 */
public class ActivitySdk {

    public ActivitySdk(Activity activity) {
    }

    public static void start() {
    }
}
