/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {

    private final ArrayList<ReadableMap> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return mValues.get(index);
    }

    @Override
    public void pushMap(WritableMap map) {
        mValues.add(map);
    }
}
