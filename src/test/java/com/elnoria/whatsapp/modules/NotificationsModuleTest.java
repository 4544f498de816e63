/*
 * Tests NotificationsModule through its notify and cancel bridge methods, reading the results from
 * Robolectric's shadowed AlarmManager, NotificationManager and log. notify sets one RTC_WAKEUP
 * alarm per id whose PendingIntent targets NotificationPublisher. Firing that alarm posts a
 * notification on the "reminders" channel, and tapping it reaches NotificationReceiver. The module
 * is built through NotificationsPackage in setUp, and every scheduling check relies on the alarm
 * list being empty at the start of each test.
 */
package com.elnoria.whatsapp.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.elnoria.whatsapp.modules.broadcast.NotificationPublisher;
import com.elnoria.whatsapp.modules.broadcast.NotificationReceiver;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsModuleTest {

    /**
     * Base trigger time in epoch milliseconds; options(id) adds the id to it, so id 2 is due at
     * 1_900_000_000_002 and each alarm's trigger time identifies its id.
     */
    private static final long SCHEDULE = 1_900_000_000_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Assigned in setUp before each test, never in a field initializer.
     */
    private NotificationsModule module;

    /** A map that throws for a missing key, as the bridge's ReadableNativeMap does. */
    private static class BridgeMap extends JavaOnlyMap {
        @Override
        public double getDouble(String key) {
            // Throwing here makes missingOptionsUseDefaults fail if the module reads a key without
            // first checking hasKey.
            if (!hasKey(key)) throw new NoSuchKeyException(key);
            return super.getDouble(key);
        }

        @Override
        public String getString(String key) {
            if (!hasKey(key)) throw new NoSuchKeyException(key);
            return super.getString(key);
        }
    }

    @Before
    public void setUp() {
        // Building the module is what creates the "reminders" channel that moduleCreatesChannel
        // reads, since no test creates it directly.
        module = (NotificationsModule) new NotificationsPackage()
                .createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    /**
     * Numbers are stored as doubles, the form the bridge carries them in; for id 7 this gives
     * "Title 7", "Text 7" and a schedule of SCHEDULE + 7.
     */
    private static ReadableMap options(int id) {
        return JavaOnlyMap.of("id", (double) id, "title", "Title " + id, "text", "Text " + id,
                "schedule", (double) SCHEDULE + id);
    }

    /**
     * Returns what the promise received: a resolved value is added as it is, while a rejection
     * adds its whole argument array, so a list holding null means the promise resolved with null.
     */
    private List<Object> call(boolean cancel, ReadableMap options) {
        List<Object> resolved = new ArrayList<>();
        // The callbacks fill the list only if the module settles the promise before returning;
        // otherwise get(0) on the result throws.
        PromiseImpl promise = new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add(args));
        if (cancel) module.cancel(options, promise); else module.notify(options, promise);
        return resolved;
    }

    private static void send(PendingIntent intent) throws Exception {
        intent.send();
        // Running the main looper delivers the broadcast, so its receiver has finished before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Schedules a notification and fires its alarm. */
    private ScheduledAlarm fire(ReadableMap options) throws Exception {
        call(false, options);
        // Takes the first scheduled alarm, so fire is only valid in a test that has scheduled
        // nothing before it.
        ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        send(alarm.operation);
        return alarm;
    }

    @Test
    public void moduleCreatesChannel() {
        NotificationChannel channel = notifications.getNotificationChannel("reminders");
        assertEquals("Reminders", channel.getName());
        assertEquals("Notifications scheduled by the app", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void notifySetsAlarmPerId() {
        assertNull(call(false, options(1)).get(0));
        call(false, options(2));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The request code equals the notification id, which gives each alarm's expected
            // trigger time, SCHEDULE + id.
            int id = shadowOf(alarm.operation).getRequestCode();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(SCHEDULE + id, alarm.getTriggerAtMs());
            assertEquals(NotificationPublisher.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void alarmPostsNotification() throws Exception {
        fire(options(7));

        // The notification is posted under the same id that was passed in the options.
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Title 7", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 7", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("reminders", notification.getChannelId());
        assertEquals("reminders", notification.getGroup());
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tapReachesReceiver() throws Exception {
        fire(options(7));
        // Clears the earlier log lines so only the lines logged by the tap are counted.
        ShadowLog.clear();
        send(shadowOf(notifications).getNotification(7).contentIntent);

        // The receiver logs a second line only for an intent with the flag.
        assertEquals(2, ShadowLog.getLogsForTag("FN-DEBUG").size());
        // Without the extra, or with it set to false, there is no bundled info.
        assertNull(NotificationFactory.getBundledInfo(new Intent()));
        assertNull(NotificationFactory.getBundledInfo(new Intent().putExtra("FN_NOTIFICATION", false)));
    }

    @Test
    public void cancelRemovesOnlyThatId() {
        call(false, options(1));
        call(false, options(2));
        // Holds only the id, so the test fails if cancel reads any other key.
        BridgeMap idOnly = new BridgeMap();
        idOnly.putDouble("id", 1);
        assertNull(call(true, idOnly).get(0));

        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The surviving alarm is the one for id 2.
        assertEquals(2, shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void missingOptionsUseDefaults() throws Exception {
        // With no schedule given, the alarm must trigger at a time between this reading and the
        // clock check after firing.
        long before = System.currentTimeMillis();
        ScheduledAlarm alarm = fire(new BridgeMap());
        assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= System.currentTimeMillis());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // A missing title and text each become an empty string rather than null.
        assertEquals("", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
