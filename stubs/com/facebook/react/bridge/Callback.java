/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
