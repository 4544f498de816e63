/*
 * Handles the broadcast sent when a notification is tapped, checking through NotificationFactory
 * whether the intent carries its flag and logging the result.
 */
package com.elnoria.whatsapp.modules.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnoria.whatsapp.modules.BundledNotificationInfo;
import com.elnoria.whatsapp.modules.NotificationFactory;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "FN-DEBUG";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Opening notification...");
        // A non-null result means the intent carries the factory's flag extra.
        BundledNotificationInfo bundle = NotificationFactory.getBundledInfo(intent);
        if (bundle != null) {
            Log.i(LOG_TAG, "Opening notification...");
        }
    }
}
