/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

/**
 * One React instance: the modules of every package, and the JS bundle and main component it was
 * started with. A bundle file of null stands for the bundle built into the APK.
 */
public class ReactInstanceManager {

    private final ReactApplicationContext mReactContext;
    private boolean mStarted;
    private String mJSBundleFile;
    private String mMainComponentName;

    /**
     * Every module is created at once here and no JS runs. React Native's instance manager builds
     * its context and modules in the background when it starts.
     */
    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            mReactContext.registerNativeModules(reactPackage.createNativeModules(mReactContext));
        }
    }

    /** Loads the bundle once per instance; each activity that starts becomes the current one. */
    public void startReactApplication(Activity activity, String mainComponentName, String jsBundleFile) {
        mReactContext.setCurrentActivity(activity);
        if (!mStarted) {
            mStarted = true;
            mMainComponentName = mainComponentName;
            mJSBundleFile = jsBundleFile;
        }
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }
}
