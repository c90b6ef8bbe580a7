/*
 * Checks Plugin's notification calls against Robolectric's shadow alarm and notification managers:
 * scheduling sets an elapsed-realtime wakeup alarm whose firing posts the notification, the
 * immediate call posts directly, and cancel and clearAll remove what was set up. Each test builds
 * a fresh Plugin first and keeps the shadows of that activity's system services.
 */
package elvotro.tinylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void launchPlugin() {
        Plugin plugin = Robolectric.buildActivity(Plugin.class).setup().get();
        alarms = shadowOf((AlarmManager) plugin.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) plugin.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() {
        // Read before scheduling so the expected trigger is now plus the delay: a 60000 ms delay
        // gives now + 60000, which holds because Robolectric's clock does not advance by itself.
        long now = SystemClock.elapsedRealtime();
        Plugin.scheduleNotification(7, 60000, "Chest", "Your chest is ready", false, false, false, "", "icon_notify_small");

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 60000, alarm.getTriggerAtMs());
        // Scheduling alone shows nothing; the notification appears only once the alarm fires.
        assertEquals(0, shown.size());

        // fireAlarm sends the alarm's pending intent; idling the main looper delivers the
        // broadcast to NotificationPublisher, which then posts under id 7.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shown.getNotification(7);
        assertEquals("Chest", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void immediateNotificationCarriesTheIconsAndEffectsAsked() {
        // All three flags true plus a large icon name: expects the named small icon resource, a
        // large icon, a vibration pattern, the lights flag, a sound, and a tap intent that opens
        // UnityPlayerActivity.
        Plugin.scheduleNotificationNow(1, "Epic", "Open it", true, true, true, "icon_notify_large", "icon_notify_chest_epic");
        Notification full = shown.getNotification(1);
        assertEquals(com.gardelix.arena.resources.R.drawable.icon_notify_chest_epic, full.getSmallIcon().getResId());
        assertNotNull(full.getLargeIcon());
        assertNotNull(full.vibrate);
        assertTrue((full.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertNotNull(full.sound);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(full.contentIntent).getSavedIntent().getComponent().getClassName());

        // All flags false and an empty large icon name: only the small icon is set, with none of
        // the other extras.
        Plugin.scheduleNotificationNow(2, "Plain", "Quiet", false, false, false, "", "icon_notify_small");
        Notification plain = shown.getNotification(2);
        assertEquals(com.gardelix.arena.resources.R.drawable.icon_notify_small, plain.getSmallIcon().getResId());
        assertNull(plain.getLargeIcon());
        assertNull(plain.vibrate);
        assertEquals(0, plain.flags & Notification.FLAG_SHOW_LIGHTS);
        assertNull(plain.sound);
    }

    @Test
    public void cancelRemovesThatIdsAlarmAndNotificationOnly() {
        // Ids 3 and 4 each get both an alarm and a shown notification, so cancel can be checked
        // against both kinds.
        Plugin.scheduleNotification(3, 1000, "A", "a", false, false, false, "", "icon_notify_small");
        Plugin.scheduleNotification(4, 1000, "B", "b", false, false, false, "", "icon_notify_small");
        Plugin.scheduleNotificationNow(3, "A", "a", false, false, false, "", "icon_notify_small");
        Plugin.scheduleNotificationNow(4, "B", "b", false, false, false, "", "icon_notify_small");

        Plugin.cancelNotification(3);

        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm left behind carries request code 4, matching its notification id, so alarms
        // are told apart by id.
        assertEquals(4, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
        assertNull(shown.getNotification(3));
        assertNotNull(shown.getNotification(4));
    }

    @Test
    public void clearAllRemovesEveryShownNotification() {
        Plugin.scheduleNotificationNow(5, "A", "a", false, false, false, "", "icon_notify_small");
        Plugin.scheduleNotificationNow(6, "B", "b", false, false, false, "", "icon_notify_small");
        // Only shown notifications are checked here; scheduled alarms are not.
        Plugin.clearAll();
        assertEquals(0, shown.size());
    }
}
