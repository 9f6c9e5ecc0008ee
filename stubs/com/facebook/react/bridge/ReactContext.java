/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running instance's context: its modules by name, its current activity, and the device event
 * emitter, which hands each event to every listener the JS side added.
 */
public class ReactContext extends ContextWrapper {

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<RCTDeviceEventEmitter> mEventListeners = new CopyOnWriteArrayList<>();
    private final RCTDeviceEventEmitter mEmitter = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            for (RCTDeviceEventEmitter listener : mEventListeners) {
                listener.emit(eventName, data);
            }
        }
    };
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            // A later module with the same name silently replaces the earlier one here; React
            // Native throws instead, unless the new module's canOverrideExistingModule returns
            // true.
            mNativeModules.put(module.getName(), module);
        }
    }

    public Collection<NativeModule> getNativeModules() {
        return mNativeModules.values();
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /** Only the device event emitter runs here. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Any other interface makes cast throw ClassCastException, where React Native gives a
        // proxy into the JS side.
        return jsInterface.cast(mEmitter);
    }

    /** What the JS side's DeviceEventEmitter.addListener does. */
    public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
        mEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    /** Runs now on the UI thread, else posts there. */
    public void runOnUiQueueThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
