/*
 * Checks that the manifest's launcher intent names Plugin and that starting it sets
 * UnityPlayer.currentActivity to that very instance. The activity must then pause, stop and be
 * destroyed without failing, and app_name must resolve to TinyPlugin.
 */
package elvotro.tinylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginLaunchTest {

    @Test
    public void launcherStartsPluginAsTheCurrentActivity() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Plugin.class.getName(), launch.getComponent().getClassName());

        ActivityController<Plugin> controller = Robolectric.buildActivity(Plugin.class, launch).setup();
        // assertSame requires the very instance, not just one of the same class.
        assertSame(controller.get(), UnityPlayer.currentActivity);
        controller.pause().stop().destroy();
        assertEquals("TinyPlugin", context.getString(R.string.app_name));
    }
}
