/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
