/*
 * Tests Plugin's runtime permission flow with the camera permission. HasPermission follows grants.
 * RequestPermission asks at once, shows a rationale dialog first, or does nothing once granted.
 * onRequestPermissionsResult reports the outcome to the game through UnitySendMessage, read back
 * from the log it writes.
 */
package elvotro.tinylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private Plugin plugin;

    @Before
    public void launchPlugin() {
        plugin = Robolectric.buildActivity(Plugin.class).setup().get();
    }

    /**
     * Every request Plugin makes uses request code 808 and asks for just the one permission.
     */
    private void assertRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(plugin).getLastRequestedPermission();
        assertEquals(808, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
    }

    @Test
    public void hasPermissionOnlyOnceGranted() {
        assertFalse(Plugin.HasPermission(CAMERA));
        shadowOf(plugin.getApplication()).grantPermissions(CAMERA);
        assertTrue(Plugin.HasPermission(CAMERA));
    }

    @Test
    public void requestAsksAtOnceWithoutRationale() {
        Plugin.RequestPermission(CAMERA, "Camera", "To scan codes");
        assertRequested();
        // No rationale is due, so no dialog comes before the system request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void requestExplainsFirstWhenRationaleIsDue() {
        shadowOf(plugin.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Plugin.RequestPermission(CAMERA, "Camera", "To scan codes");
        // With a rationale due, the system request waits until the dialog's positive button is
        // pressed.
        assertNull(shadowOf(plugin).getLastRequestedPermission());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera", shadowOf(dialog).getTitle().toString());
        assertEquals("To scan codes", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click, delivered through the main looper, run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertRequested();
    }

    @Test
    public void requestDoesNothingWhenGranted() {
        shadowOf(plugin.getApplication()).grantPermissions(CAMERA);
        Plugin.RequestPermission(CAMERA, "Camera", "To scan codes");
        assertNull(shadowOf(plugin).getLastRequestedPermission());
    }

    /**
     * Clears the log, feeds a result for request code 808, and returns only the messages logged
     * under the "Unity" tag, so each call sees just its own sends.
     */
    private List<String> resultSends(int... grantResults) {
        ShadowLog.clear();
        plugin.onRequestPermissionsResult(808, new String[]{CAMERA}, grantResults);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        return sent;
    }

    @Test
    public void resultIsSentToTheGame() {
        // Every result goes to the same game object and method; only the argument changes.
        String to = "UnitySendMessage GAME_DO_NOT_CHANGE.TinyPluginMessage";
        assertEquals(java.util.Arrays.asList(to + "(OnPermissionAllow)"), resultSends(PackageManager.PERMISSION_GRANTED));
        // Denied while no rationale is due is reported as deny-and-never-ask-again; denied with a
        // rationale due (next line) is a plain deny.
        assertEquals(java.util.Arrays.asList(to + "(OnPermissionDenyAndNeverAskAgain)"), resultSends(PackageManager.PERMISSION_DENIED));
        shadowOf(plugin.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals(java.util.Arrays.asList(to + "(OnPermissionDeny)"), resultSends(PackageManager.PERMISSION_DENIED));
        // An empty result array, which Android passes when a request is cancelled, sends nothing.
        assertTrue(resultSends().isEmpty());
    }
}
