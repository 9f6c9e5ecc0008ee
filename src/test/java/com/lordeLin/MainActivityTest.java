/*
 * Checks the app's start-up under Robolectric: which native modules register, that the built-in
 * bundle loads with the splash showing, and that the splash closes. It also checks that a hot
 * update served by TestApp.FileServer restarts the app on the downloaded bundle, that a start
 * after an unconfirmed start drops that bundle, and that ShareImage opens a chooser. Each test
 * starts MainActivity through TestApp and reaches the React host through
 * MainActivity.mainApplication.
 */
package com.lordeLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.reactnativecomponent.splashscreen.RCTSplashScreenModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import shareImage.ShareImage;
import startCheck.StartCheckModule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TestApp.FileServer server;

    @After
    public void tearDown() {
        // Only the hot-update tests create a server, so in the other tests it stays null.
        if (server != null) {
            server.stop();
        }
    }

    private static ReactInstanceManager instance() {
        return MainActivity.mainApplication.getReactNativeHost().getReactInstanceManager();
    }

    @Test
    public void appStartRegistersModulesShowsSplashAndLoadsBuiltInBundle() {
        TestApp.start();
        assertNotNull(MainActivity.mainApplication);
        List<String> names = new ArrayList<>();
        for (NativeModule module : TestApp.reactContext().getNativeModules()) {
            names.add(module.getName());
        }
        // The order is AppPackage's list followed by the splash screen package, as MainApplication
        // lists them.
        assertEquals("[startCheck, ShareImage, Update, NewUpdateModule, BaiduMJT, FastLogin, SplashScreen]",
                names.toString());
        assertEquals("lordeLin", instance().getMainComponentName());
        // A null bundle file means the bundle inside the APK is loaded.
        assertNull(instance().getJSBundleFile());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splashScreenCloseDismissesTheSplash() {
        TestApp.start();
        Dialog splash = ShadowDialog.getLatestDialog();
        TestApp.module(RCTSplashScreenModule.class).close(Arguments.createMap());
        // Dismissal is awaited rather than checked at once, with the main looper run for up to 10
        // s.
        TestApp.await(() -> !splash.isShowing());
    }

    /** Serves a newer bundle and lets the running app download it: updateFinished restarts it. */
    private String hotUpdate() throws Exception {
        server = new TestApp.FileServer();
        // The metadata names version 1.0.1 with a relative URL, which the updater joins to the
        // base address given by setHostnameForRelativeDownloadURLs.
        server.files.put("/update.json", ("{\"version\": \"1.0.1\", \"minContainerVersion\": \"1.0\","
                + " \"url\": {\"url\": \"/bundles/main.jsbundle\", \"isRelative\": true}}").getBytes(StandardCharsets.UTF_8));
        server.files.put("/bundles/main.jsbundle", "new bundle".getBytes(StandardCharsets.UTF_8));
        MainActivity first = TestApp.start();
        // deleteFile is called as the JS side would after a good start; the later test depends on
        // the next start not getting this call.
        TestApp.module(StartCheckModule.class).deleteFile();
        ReactInstanceManager before = instance();
        ReactNativeAutoUpdater.getInstance(first)
                .setUpdateMetadataUrl(server.url("/update.json"))
                .setHostnameForRelativeDownloadURLs(server.url(""))
                .checkForUpdates();
        // A new MainActivity instance shows that updateFinished restarted the app, and the
        // instance manager must differ as well because the host was cleared.
        TestApp.await(() -> MainActivity.getMainActivity() != first);
        assertNotSame(before, instance());
        return instance().getJSBundleFile();
    }

    @Test
    public void hotUpdateReloadsTheAppOnTheDownloadedBundle() throws Exception {
        String bundle = hotUpdate();
        assertEquals("new bundle", new String(Files.readAllBytes(new File(bundle).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void startWhileLastStartsCheckFileRemainsDropsDownloadedBundles() throws Exception {
        File bundle = new File(hotUpdate());
        // the JS side of this start never reports a good start: the next start takes the built-in bundle
        MainActivity.mainApplication.getReactNativeHost().clear();
        TestApp.start();
        // The check file left in place makes this start fall back to the APK bundle and delete the
        // downloaded one.
        assertNull(instance().getJSBundleFile());
        assertFalse(bundle.exists());
    }

    @Test
    public void shareImageOpensTheChooserOnTheImage() {
        MainActivity activity = TestApp.start();
        TestApp.module(ShareImage.class).share("file:///sdcard/a.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse("file:///sdcard/a.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
