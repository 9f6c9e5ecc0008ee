/*
 * Drives FastLoginModule under Robolectric as JavaScript would. setUp starts the app, fakes a
 * ready SIM from carrier TestTel, subscribes to device events and calls init. Each test then calls
 * bridge methods and checks promise values, the login page dialog's texts and the events its
 * clicks send. Pages are searched by visible text in the latest dialog, so each getLoginToken must
 * show a fresh dialog before page is used.
 */
package com.dradenor.fastlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.lordeLin.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastLoginModuleTest {

    private TelephonyManager telephony;
    private FastLoginModule module;
    private List<Object[]> events;

    @Before
    public void setUp() {
        // The app must start before the SIM is faked and the module is fetched, since the
        // telephony service, the context and the module all come from the running React instance.
        TestApp.start();
        telephony = (TelephonyManager) TestApp.reactContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperatorName("TestTel");
        module = TestApp.module(FastLoginModule.class);
        // listen attaches to the current context, the same one this module was constructed with
        // and that sendEvent emits to.
        events = TestApp.listen();
        WritableMap config = Arguments.createMap();
        config.putString("secret", "sdk-secret");
        config.putInt("timeout", 5000);
        module.init(config);
    }

    /** The view showing that text on the login page, or null. */
    private static View find(View view, String text) {
        // Depth-first: a TextView whose text matches exactly wins before its siblings, and the
        // loop condition ends at once for views that are not ViewGroups.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View page(String text) {
        // Only the most recently shown dialog is searched, so after getLoginToken this is the
        // login page.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private void addHelpView() {
        WritableMap view = Arguments.createMap();
        view.putString("viewName", "help");
        view.putString("text", "Help");
        WritableArray views = Arguments.createArray();
        views.pushMap(view);
        module.addCustomView(views);
    }

    @Test
    public void loginPageGivesTokenAndClickEvents() {
        TestApp.Result env = new TestApp.Result();
        module.checkEnvAvailable(env.promise);
        TestApp.Result carrier = new TestApp.Result();
        module.getCurrentCarrierName(carrier.promise);
        TestApp.Result supported = new TestApp.Result();
        module.isSupportLogin(supported.promise);
        assertEquals(true, env.value);
        assertEquals("TestTel", carrier.value);
        assertEquals(true, supported.value);

        WritableMap ui = Arguments.createMap();
        ui.putString("navText", "Sign in");
        ui.putString("sloganText", "One tap");
        ui.putString("logBtnText", "Go");
        ui.putString("otherLoginBtnText", "Use password");
        module.setUIConfig(ui);
        addHelpView();
        module.getLoginToken();
        assertNotNull(page("Sign in"));
        assertNotNull(page("One tap"));

        // Clicking the login button yields a CLICK_UI with code 700002 and isChecked false, plus
        // TOKEN_SUCCESS with code 600000, a 36-character token and the carrier as vendor.
        page("Go").performClick();
        ReadableMap click = TestApp.event(events, "CLICK_UI");
        assertEquals("700002", click.getString("code"));
        assertFalse(click.getBoolean("isChecked"));
        ReadableMap token = TestApp.event(events, "TOKEN_SUCCESS");
        assertEquals("600000", token.getString("code"));
        assertEquals(36, token.getString("token").length());
        assertEquals("TestTel", token.getString("vendor"));

        page("Use password").performClick();
        TestApp.event(events, "CLICK_OTHER_LOGIN_BTN");
        // event returns the first match, and the login click already produced a CLICK_UI, so the
        // list is cleared to make the Help click's CLICK_UI the first one found.
        events.clear();
        page("Help").performClick();
        assertEquals("help", TestApp.event(events, "CLICK_UI").getString("code"));
    }

    @Test
    public void failuresHiddenButtonCleanUIAndQuit() {
        // With the SIM absent, both accelerateLoginPage and the login click fail with code 600011,
        // the code of TokenResCode.FAIL.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        TestApp.Result accelerate = new TestApp.Result();
        module.accelerateLoginPage(accelerate.promise);
        assertEquals("600011", ((ReadableMap) accelerate.value).getString("code"));

        WritableMap ui = Arguments.createMap();
        ui.putBoolean("otherLoginBtnHidden", true);
        module.setUIConfig(ui);
        module.getLoginToken();
        // otherLoginBtnHidden leaves the default Other login button off the page, while the Login
        // button is still shown.
        assertNull(page("Other login"));
        page("Login").performClick();
        assertEquals("600011", TestApp.event(events, "TOKEN_FAILED").getString("code"));
        Dialog loginPage = ShadowDialog.getLatestDialog();
        module.quitLoginPage();
        assertFalse(loginPage.isShowing());

        // An empty UI config brings the default button back; cleanUI then drops both that button
        // and the Help view, yet a new login page still shows.
        module.setUIConfig(Arguments.createMap());
        addHelpView();
        module.getLoginToken();
        assertNotNull(page("Other login"));
        assertNotNull(page("Help"));
        module.cleanUI();
        module.getLoginToken();
        assertNull(page("Other login"));
        assertNull(page("Help"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
