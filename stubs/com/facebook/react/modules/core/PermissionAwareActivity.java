/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
