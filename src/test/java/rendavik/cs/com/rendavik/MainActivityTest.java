package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public GameServerRule rule = new GameServerRule();

    @Test
    public void grantedPhoneStateSendsActivation() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GameServerRule.waitFor(() -> rule.server.last("/active") != null);
        Map<String, String> active = rule.server.last("/active");
        assertEquals("1001", active.get("game"));
        assertEquals("test", active.get("referer"));
        assertEquals("", active.get("oaid"));
        assertNotNull(active.get("imei"));
    }
}
