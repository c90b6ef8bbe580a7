/*
 * Starts Plugin the way a launcher would and prints what each static game call returns. Nothing is
 * asserted, so it serves as a walkthrough and passes whatever the values are.
 */
package elvotro.tinylib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Example: Android (Robolectric) starts Plugin as its launcher would, then the game makes its
 * static calls. Run with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        // Sends Robolectric's log output to stdout, so Plugin's own log lines appear beside the
        // printed results.
        ShadowLog.stream = System.out;
        // Set before launch so GetExternalPath prints a path rather than an empty string.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent so the activity starts as it would on a device.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Plugin plugin = Robolectric.buildActivity(Plugin.class, launch).setup().get();

        Plugin.ShowToast("Hello from the game", Toast.LENGTH_SHORT);
        System.out.println("ShowToast -> " + ShadowToast.getTextOfLatestToast());
        System.out.println("GetInternalPath -> " + Plugin.GetInternalPath());
        System.out.println("GetExternalPath -> " + Plugin.GetExternalPath());
        // Prints false in this run, since no permission has been granted.
        System.out.println("HasPermission(CAMERA) -> " + Plugin.HasPermission(Manifest.permission.CAMERA));
        Plugin.scheduleNotificationNow(1, "Chest", "Your chest is open", true, false, true, "icon_notify_large", "icon_notify_chest_rare");
        NotificationManager manager = (NotificationManager) plugin.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted at once, so the shadow holds it right after the call with no
        // looper idling.
        System.out.println("scheduleNotificationNow -> " + shadowOf(manager).getNotification(1));
    }
}
