/*
 * React Native module named "Notifications" that lets JavaScript schedule and cancel local
 * notifications. Construction registers the high-importance notification channel on Android 8.0
 * and later, which the notifications built by NotificationFactory rely on through the shared
 * channel id resource. notify and cancel both pass the options map to
 * NotificationFactory.buildAndSchedule and differ only in its cancel flag.
 */
package com.elnoria.whatsapp.modules;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.elnoria.whatsapp.R;

public class NotificationsModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "Notifications";

    private ReactApplicationContext context;

    /**
     * Creating a channel that already exists with the same id is harmless, so building the module
     * again does not duplicate it.
     */
    NotificationsModule(ReactApplicationContext context) {
        super(context);

        this.context = context;
        // Channels exist only from API 26; older versions use the builder's priority and defaults
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    this.context.getString(R.string.fn_notification_channel_id),
                    this.context.getString(R.string.fn_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(
                    this.context.getString(R.string.fn_notification_channel_description));
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager notificationManager =
                    this.context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @ReactMethod
    public void notify(ReadableMap options, Promise promise) {
        // The promise resolves with null once the alarm is set, not when the notification is
        // shown.
        NotificationFactory.buildAndSchedule(this.context, options, false);
        promise.resolve(null);
    }

    @ReactMethod
    public void cancel(ReadableMap options, Promise promise) {
        // The id in options must match the one used in notify, or no alarm is removed.
        NotificationFactory.buildAndSchedule(this.context, options, true);
        promise.resolve(null);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
