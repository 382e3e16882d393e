package pt.torrora.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("pt.torrora.fio");
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    private PluginCall call(String method, JSObject options) throws Exception {
        return activity.callPlugin("FioDevice", method, options);
    }

    @Test
    public void opensFromLauncherAndTheWebSideReachesFioDevice() throws Exception {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Sem dados para exportar.", call("exportData", new JSObject()).getRejected());
        assertNull(shadow.getNextStartedActivity());
    }
}
