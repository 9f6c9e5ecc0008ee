/*
 * Robolectric tests that drive RNBaiduMjtModule from a started TestApp and check it through the
 * lines the StatService stub writes to the Android log under its own tag. setUp starts the main
 * activity and fetches the module. recorded() drains those lines, so each check sees only the
 * calls made since the last drain. The first test grants storage and checks the settings, the
 * strategy mapping and the event lines. The second checks calls made before start and both answers
 * to the permission request.
 */
package im.shimo.baidumjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lordeLin.MainActivity;
import com.lordeLin.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNBaiduMjtModuleTest {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity activity;
    private RNBaiduMjtModule module;

    @Before
    public void setUp() {
        activity = TestApp.start();
        module = TestApp.module(RNBaiduMjtModule.class);
    }

    /**
     * Clears the shadow log after reading it, so the indexes in the next check count from the
     * first call made after this one.
     */
    private static List<String> recorded() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            lines.add(item.msg);
        }
        ShadowLog.clear();
        return lines;
    }

    private static WritableMap options(int logStrategy) {
        WritableMap options = Arguments.createMap();
        options.putString("channel", "store");
        options.putInt("logStrategy", logStrategy);
        options.putString("appKey", "key1");
        return options;
    }

    @Test
    public void startAppliesSettingsThenEventsAreRecorded() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Each start is expected to log six lines: two for the channel, two for strategy and
        // interval, one for the app key, then the start line. So the strategy line of the starts
        // for 2, 1 and 0 lands at 2, 8 and 14, and the first start line at 5.
        for (int strategy : new int[]{2, 1, 0}) {
            TestApp.Result result = new TestApp.Result();
            module.start(options(strategy), result.promise);
            assertTrue(result.done && result.error == null);
        }
        List<String> lines = recorded();
        assertEquals("set sendLogStrategy=SET_TIME_INTERVAL", lines.get(2));
        // The stub's settings map keeps first-insertion order, so the keys print in the order the
        // module first set them, and later starts keep that order.
        assertEquals("start {channel=store, channelWithVersionName=true, sendLogStrategy=SET_TIME_INTERVAL,"
                + " sendLogInterval=2, appKey=key1}", lines.get(5));
        assertEquals("set sendLogStrategy=ONCE_A_DAY", lines.get(8));
        assertEquals("set sendLogStrategy=APP_START", lines.get(14));

        WritableMap attributes = Arguments.createMap();
        attributes.putString("a", "x");
        attributes.putInt("b", 2);
        module.logEvent("buy", "shoes", attributes);
        module.logEventWithDurationTime("read", "news", 300, null);
        module.eventStart("play", "game");
        module.eventEnd("play", "game", null);
        lines = recorded();
        // Only the string attribute a is expected in the logged map; b, put as an int, does not
        // appear.
        assertEquals("onEvent buy shoes acc=1 {a=x}", lines.get(0));
        assertEquals("onEventDuration read news 300ms null", lines.get(1));
        assertEquals("onEventStart play game", lines.get(2));
        // An end line carries a measured duration, so it is matched by pattern rather than by
        // equality.
        assertTrue(lines.get(3).matches("onEventEnd play game \\d+ms null"));
    }

    @Test
    public void eventsWaitForStartAndStartWaitsForPermissions() {
        module.logEvent("buy", "shoes", null);
        module.pageStart("home");
        module.pageEnd("home");
        List<String> lines = recorded();
        // Three calls made before any start leave only two lines, and the second of them is the
        // page end.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).matches("onPageEnd home \\d+ms"));

        TestApp.Result denied = new TestApp.Result();
        module.start(options(1), denied.promise);
        assertEquals(STORAGE.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // This answer has one denial under request code 1. The activity hands it to the listener
        // the module registered, and start is expected to reject.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("E_PERMISSIONS_MISSING", denied.error.getString("code"));

        TestApp.Result granted = new TestApp.Result();
        module.start(options(1), granted.promise);
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.done && granted.error == null);
    }
}
