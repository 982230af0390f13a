/*
 * Sets up crash reporting and the FontAwesome icon font at startup, and provides a timer that
 * marks the app as backgrounded. Activities call startBackgroundTimer when paused and
 * stopBackgroundTimer when resumed. If the timeout passes between those two calls, the timer
 * thread sets inBackground, which the resuming activity can read before the stop call clears it.
 */
package com.obmetra.vinci_android;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;

    private Timer timer;
    private TimerTask timerTask;
    public boolean inBackground;
    private final long timeout = 2000; // 2 seconds


    /**
     * The task runs once, after timeout milliseconds.
     */
    public void startBackgroundTimer() {
        //start timer and check in onResume if the flag inBackground was set
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                inBackground = true;
            }
        };
        timer.schedule(timerTask, timeout);
    }

    /**
     * Both fields are null-checked, so this also works before any start. It always resets the flag
     * to false.
     */
    public void stopBackgroundTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        inBackground = false;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Crashlytics is registered with Fabric before the icon font setup.
        Fabric.with(this, new Crashlytics());

        instance = this;

        Iconics.init(this.getApplicationContext());
        Iconics.registerFont(new FontAwesome());
    }
}
