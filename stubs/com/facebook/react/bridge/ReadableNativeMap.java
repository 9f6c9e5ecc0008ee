/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map that crossed the bridge; JS numbers arrive as doubles. */
public class ReadableNativeMap implements ReadableMap {

    protected final HashMap<String, Object> mValues = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mValues.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) mValues.get(name)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) mValues.get(name);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mValues);
    }
}
