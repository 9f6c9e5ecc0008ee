/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.bridge;

/**
 * The Promise that a JS call hands to a module: resolve gives its callback the value, reject gives
 * its callback a map with the error's code and message.
 */
public class PromiseImpl implements Promise {

    private final Callback mResolve;
    private final Callback mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(Object value) {
        mResolve.invoke(value);
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, String message, Throwable e) {
        // The Throwable is dropped here, while React Native's PromiseImpl also puts its stack
        // trace into the error map.
        WritableMap error = Arguments.createMap();
        error.putString("code", code);
        error.putString("message", message);
        mReject.invoke(error);
    }
}
