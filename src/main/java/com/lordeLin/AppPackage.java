/*
 * Lists the native modules React Native registers for this app, all built on the same
 * ReactApplicationContext, and supplies no view managers. The order of this list is the order the
 * tests read back from getNativeModules, and it comes before the splash screen package's module.
 */
package com.lordeLin;

import com.dradenor.fastlogin.FastLoginModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import im.shimo.baidumjt.RNBaiduMjtModule;
import shareImage.ShareImage;
import startCheck.StartCheckModule;
import telneBex.newUpdate.NewUpdateModule;
import update.Update;

/**
 * The app's own native modules.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Constructing FastLoginModule here is what sets its static context, which
        // FastLoginModule.sendEvent depends on.
        return Arrays.<NativeModule>asList(
                new StartCheckModule(reactContext),
                new ShareImage(reactContext),
                new Update(reactContext),
                new NewUpdateModule(reactContext),
                new RNBaiduMjtModule(reactContext),
                new FastLoginModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
