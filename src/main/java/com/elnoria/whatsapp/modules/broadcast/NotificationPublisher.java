/*
 * Receives the alarm broadcast set by NotificationFactory and posts the prebuilt notification
 * carried in its extras under the given id.
 */
package com.elnoria.whatsapp.modules.broadcast;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

public class NotificationPublisher extends BroadcastReceiver {

    public static final String BUNDLE_KEY_NOTIFICATION = "NOTIFICATION";
    public static final String BUNDLE_KEY_NOTIFICATION_ID = "NOTIFICATION_ID";

    private static final String LOG_TAG = "FN-DEBUG";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(BUNDLE_KEY_NOTIFICATION);
        // Falls back to id 0 if the extra is missing; posting with an existing id replaces that
        // notification.
        int id = intent.getIntExtra(BUNDLE_KEY_NOTIFICATION_ID, 0);

        Log.i(LOG_TAG, "Publishing notification: " + id);
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
