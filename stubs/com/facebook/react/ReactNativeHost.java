/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Holds the app's React instance: made on first use from the packages' modules, dropped by clear()
 * so that the next activity start makes a new one.
 */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }

    public void clear() {
        // Only drops the reference; React Native's clear() also destroys the old instance manager
        // before dropping it.
        mReactInstanceManager = null;
    }
}
