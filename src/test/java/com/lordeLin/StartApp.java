/*
 * Prints, after a normal start, where the JS bundle comes from, the main component name, each
 * native module's name and whether the splash is showing. It asserts nothing, so it passes
 * whenever start-up does not throw.
 */
package com.lordeLin;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does and prints what its React host started. Not a test: run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestApp.start();
        ReactInstanceManager instance = MainActivity.mainApplication.getReactNativeHost().getReactInstanceManager();
        String bundle = instance.getJSBundleFile();
        System.out.println("JS bundle: " + (bundle == null ? "built into the APK" : bundle));
        System.out.println("main component: " + instance.getMainComponentName());
        // Modules are printed in registration order, the same order MainActivityTest pins down.
        for (NativeModule module : instance.getCurrentReactContext().getNativeModules()) {
            System.out.println("module: " + module.getName());
        }
        System.out.println("splash showing: " + ShadowDialog.getLatestDialog().isShowing());
    }
}
