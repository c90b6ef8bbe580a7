/*
 * Robolectric tests of Plugin's static game-facing calls: alert dialogs, toasts, battery readings
 * and storage paths are checked through Robolectric's shadows. The static calls take no activity
 * argument, so each test relies on launchPlugin having built and set up a fresh Plugin activity
 * first.
 */
package elvotro.tinylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    private Plugin plugin;
    /**
     * Records which alert action ran, in order; JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void launchPlugin() {
        plugin = Robolectric.buildActivity(Plugin.class).setup().get();
    }

    /**
     * Shows the alert, checks its title and message and that the empty icon argument leaves icon
     * id 0, then clicks the given button. The dialog delivers the click through a main-looper
     * message, so the looper is idled before returning or the action may not have run yet.
     */
    private void showAlertAndClick(int button) {
        Plugin.showAlert("Quit?", "Progress is saved", "", "Yes", "No",
                () -> clicked.add("yes"), () -> clicked.add("no"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Progress is saved", shadowOf(dialog).getMessage().toString());
        assertEquals(0, shadowOf(dialog).getIconId());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertButtonsRunTheirActions() {
        showAlertAndClick(AlertDialog.BUTTON_POSITIVE);
        showAlertAndClick(AlertDialog.BUTTON_NEGATIVE);
        // Each call shows a new dialog and getLatestAlertDialog picks that one, so the actions run
        // in the order yes, then no.
        assertEquals(java.util.Arrays.asList("yes", "no"), clicked);
    }

    @Test
    public void toastShowsTheText() {
        Plugin.ShowToast("Saved", Toast.LENGTH_LONG);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The scale is fixed at 100, so level 45 reads back as 45 / 100 = 0.45, a fraction rather than
     * a percent.
     */
    private void sendBattery(int level, int status) {
        plugin.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void batteryIsReadFromTheStickyBroadcast() {
        sendBattery(45, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(0.45f, Plugin.GetBatteryPercent(), 0.0001f);
        assertTrue(Plugin.IsBatteryCharging());
        // A full battery also counts as charging; only the discharging status gives false here.
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertTrue(Plugin.IsBatteryCharging());
        sendBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(Plugin.IsBatteryCharging());
    }

    @Test
    public void pathsPointIntoTheAppsStorage() {
        assertEquals(plugin.getFilesDir().getAbsolutePath(), Plugin.GetInternalPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted the path is the app's folder under external storage, ending in a
        // slash; once storage is removed the call returns an empty string, not a path.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/elvotro.tinylib/files/",
                Plugin.GetExternalPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", Plugin.GetExternalPath());
    }
}
