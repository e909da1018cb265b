/*
 * Checks the chain of reminder notifications scheduled through AlarmManager: a reset schedules key
 * 1 at the next midnight, firing an alarm posts a notification and schedules the next key, and a
 * boot broadcast schedules the saved alarm again. The shadow alarm manager only records alarms, so
 * each firing is explicit through fire(), and idle() runs the work it queues. midnight, idle and
 * functions come statically from SandboxTest.
 */
package org.cocos2dx.sandbox;

import static org.cocos2dx.sandbox.SandboxTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import com.renroto.thesandbox.android.R;
import java.util.Calendar;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

    private sandbox activity;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(sandbox.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Expected trigger is the next local midnight plus the given hours, e.g. key 2 with 48 lands
     * two days after the next midnight; exactly one RTC alarm may be pending and its intent must
     * carry the key under ALARM_KEY, read as 0 when absent.
     */
    private void assertAlarm(int key, int hoursAfterNextMidnight) {
        Calendar time = midnight();
        time.add(Calendar.DATE, 1);
        time.add(Calendar.HOUR, hoursAfterNextMidnight);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(time.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(key, shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmNotification.ALARM_KEY, 0));
    }

    private void fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    private void broadcast(String action) {
        activity.sendBroadcast(new Intent(action));
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Firing key 1 posts one notification with the app icon and the title and message from
     * resources, and leaves key 2 as the only pending alarm, 48 hours after the next midnight.
     */
    @Test
    public void resetNotification() {
        functions().resetNotification();
        idle();
        assertAlarm(1, 0);
        fire();
        Notification notification = notifications().get(0);
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals(activity.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
        assertEquals(activity.getString(R.string.notification_message), shadowOf(notification).getContentText());
        assertAlarm(2, 48);
    }

    @Test
    public void chainEndsWithTheThirdAndBootSetsTheSavedAlarmAgain() {
        AlarmNotification.resetAlarm(activity);
        fire();
        // getNextScheduledAlarm removes the pending key-2 alarm from the shadow, as a reboot
        // would, so the boot broadcast is what brings key 2 back. After key 3 fires, nothing
        // further is scheduled, the three firings leave one notification posted, and a later boot
        // schedules nothing.
        alarms.getNextScheduledAlarm();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertAlarm(2, 48);
        fire();
        assertAlarm(3, 168);
        fire();
        assertEquals(1, notifications().size());
        assertNull(alarms.peekNextScheduledAlarm());
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmWithoutKeyPostsNothing() {
        // A broadcast with the alarm's action but no key extra neither posts nor schedules
        // anything.
        broadcast("org.cocos2dx.sandbox.AlarmNotification");
        assertTrue(notifications().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
