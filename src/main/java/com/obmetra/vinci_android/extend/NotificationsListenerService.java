/*
 * Turns each incoming GCM message into a status-bar notification. onMessageReceived copies the
 * entries of the message's "notification" bundle into a JSONObject and passes it to
 * showNotification. showNotification reads title, body and id from that object, posts a
 * notification that opens LoginActivity, and then posts an empty NotificationEvent on the default
 * EventBus so subscribers learn that a message arrived.
 */
package com.obmetra.vinci_android.extend;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.obmetra.vinci_android.LoginActivity;
import com.obmetra.vinci_android.util.NotificationEvent;

import fr.comiteo.cngshop.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification Listener Service
 * formatting to JSON and display
 * in Status Bar
 */
public class NotificationsListenerService extends GcmListenerService {

    final String tag = "ListenerServiceCustom";

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        super.onMessageReceived(from, bundle);
        Log.i(tag, "bundle: raw: " + bundle);
        Log.i(tag, "bundle: " + bundle.toString());

        JSONObject jsonObject = new JSONObject();
        // Only a message with a "notification" bundle is shown; a data-only message shows nothing.
        Bundle extras = bundle.getBundle("notification");
        if (extras == null)
            return;

        // Bundle.getString yields null for a non-String value, and JSONObject.put with a null
        // value removes the key, so only string entries reach the notification.
        for (String key : extras.keySet()) {

            try {
                jsonObject.put(key, extras.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Log.d(tag, "Sending JSON:" + jsonObject.toString());

        // Push event is displayed in Status Bar
        showNotification(jsonObject);
    }

    /**
     * Show a notification with Payload Data
     */
    public void showNotification(final JSONObject jsonObject) {

        // NOTIFICATION
        Uri defaultSoundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_cloud_white_48dp);

        // CLEAR_TOP with SINGLE_TOP reuses a running LoginActivity at the top of its task instead
        // of stacking a new one on it.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

        // setAutoCancel removes the notification once the user taps it.
        mBuilder.setContentIntent(pending)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSound(defaultSoundUrl)
                .setAutoCancel(true);

        // getString throws on the first missing key. A payload with no title therefore gets both
        // fallback texts and keeps id "0", while one with a title and body but no id shows its own
        // texts under id 0.
        String id = "0";
        try {
            mBuilder.setContentTitle(jsonObject.getString("title"));
            mBuilder.setContentText(jsonObject.getString("body"));
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            mBuilder.setContentTitle("Erreur reception titre");
            mBuilder.setContentText("Erreur reception message");
            e.printStackTrace();
        }

        // display
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id string must hold a decimal int for parseInt. Posting with an id that is already
        // shown replaces that notification, so messages sharing an id, including every one that
        // falls back to "0", leave only the latest visible.
        mNotificationManager.notify(Integer.parseInt(id), mBuilder.build());

        // Events for subscribers
        EventBus.getDefault().post(new NotificationEvent());
    }
}
