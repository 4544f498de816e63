/*
 * Builds notifications from options passed in from JavaScript and schedules or cancels their
 * delivery through the alarm manager. buildAndSchedule reads id, title, text and schedule time
 * from the map, falling back to defaults for missing keys, then builds the notification. It wraps
 * the notification in a broadcast to NotificationPublisher, which the alarm fires at the scheduled
 * time. Tapping the notification broadcasts to NotificationReceiver with a flag extra, which
 * getBundledInfo later checks. Alarms are matched by notification id, so cancelling only affects
 * an alarm set earlier with the same id.
 */
package com.elnoria.whatsapp.modules;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.elnoria.whatsapp.R;
import com.elnoria.whatsapp.modules.broadcast.NotificationPublisher;
import com.elnoria.whatsapp.modules.broadcast.NotificationReceiver;

import java.util.Date;
import java.util.Random;

abstract public class NotificationFactory {

    private static final String OPTION_KEY_ID = "id";
    private static final String OPTION_KEY_TITLE = "title";
    private static final String OPTION_KEY_TEXT = "text";
    private static final String OPTION_KEY_SCHEDULE = "schedule";
    private static final String BUNDLE_KEY = "FN_NOTIFICATION";

    private static final String LOG_TAG = "FN-DEBUG";

    public static Notification buildAndSchedule(ReactApplicationContext context, ReadableMap options, boolean cancel) {
        // The random fallback is drawn on every call, even when an id is given; the cast to int
        // keeps only the low 32 bits of the long.
        final int notificationId = (int) getLongOption(options, OPTION_KEY_ID, new Random().nextInt());
        final String title = getStringOption(options, OPTION_KEY_TITLE, "");
        final String text = getStringOption(options, OPTION_KEY_TEXT, "");
        // With no schedule key the time is now, so the alarm is due at once.
        final long schedule = getLongOption(options, OPTION_KEY_SCHEDULE, System.currentTimeMillis());

        final Intent intent = new Intent(context, NotificationReceiver.class);
        // Flag that getBundledInfo looks for when the tap broadcast arrives.
        intent.putExtra(BUNDLE_KEY, true);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one tap
        // PendingIntent, whose extras are replaced on each build.
        final PendingIntent notificationIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(R.string.fn_notification_channel_id))
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_medium))
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(notificationIntent)
                .setGroup(context.getString(R.string.fn_notification_group_name))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setStyle(new NotificationCompat.BigTextStyle());

        final Notification notification = builder.build();

        Intent notificationPublisherIntent = new Intent(context, NotificationPublisher.class);
        notificationPublisherIntent.putExtra(NotificationPublisher.BUNDLE_KEY_NOTIFICATION, notification);
        notificationPublisherIntent.putExtra(NotificationPublisher.BUNDLE_KEY_NOTIFICATION_ID, notificationId);
        // The id as request code keeps each notification's alarm separate; AlarmManager.cancel
        // finds a match only when the id and the publisher intent equal those used when it was
        // set.
        PendingIntent notificationPublisherPendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId,
                notificationPublisherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both paths build the full notification, so cancel needs the same options map only for
        // its id; the other fields affect just the log lines.
        if (cancel) {
            alarmManager.cancel(notificationPublisherPendingIntent);

            Log.i(LOG_TAG, "Canceling notification: " + title);
            Log.i(LOG_TAG, "Canceling notification code: " + notificationId);
            Log.i(LOG_TAG, "Canceling notification for: " + new Date(schedule).toString());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, schedule, notificationPublisherPendingIntent);

            Log.i(LOG_TAG, "Scheduling notification: " + title);
            Log.i(LOG_TAG, "Scheduling notification code: " + notificationId);
            Log.i(LOG_TAG, "Scheduling notification for: " + new Date(schedule).toString());
        }

        return notification;
    }

    /**
     * Returns null when there are no extras or the flag is absent or false.
     */
    public static BundledNotificationInfo getBundledInfo(Intent intent) {
        final Bundle b = intent.getExtras();
        if (b != null && b.getBoolean(BUNDLE_KEY, false)) {
            return new BundledNotificationInfo();
        }
        return null;
    }

    /**
     * Persistent counter: reads the stored serial (0 if none), stores serial + 1 with a
     * synchronous commit and returns it, so the first call returns 1.
     */
    private static int getRequestCode(ReactApplicationContext context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.fn_notification_shared_preferences_key), Context.MODE_PRIVATE);
        int notificationSerial = prefs.getInt(
                context.getString(R.string.fn_notification_shared_preferences_serial_key), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(
                context.getString(R.string.fn_notification_shared_preferences_serial_key),
                ++notificationSerial);
        editor.commit();
        return notificationSerial;
    }

    /**
     * A missing key is logged and replaced by the default; other errors from the map are not
     * caught.
     */
    private static String getStringOption(ReadableMap options, String key, String defaultValue) {
        try {
            return options.getString(key);
        } catch (NoSuchKeyException nske) {
            Log.i(LOG_TAG, "Option key not " + key + " found");
        }
        return defaultValue;
    }

    /**
     * JavaScript numbers reach the bridge as doubles, so the value is read as a double and cast,
     * truncating toward zero, e.g. 12.9 becomes 12.
     */
    private static long getLongOption(ReadableMap options, String key, long defaultValue) {
        try {
            return (long) options.getDouble(key);
        } catch (NoSuchKeyException nske) {
            Log.i(LOG_TAG, "Option key not " + key + " found");
        }
        return defaultValue;
    }

}
