/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Starts the host's React instance with the bundle that getJSBundleFile() gives during onCreate,
 * with this activity as the modules' current activity.
 */
public abstract class ReactActivity extends Activity implements PermissionAwareActivity {

    private PermissionListener mPermissionListener;

    protected abstract String getMainComponentName();

    /** The JS bundle to load; null loads the bundle built into the APK. */
    protected String getJSBundleFile() {
        return null;
    }

    /**
     * Only the instance is started here, and no ReactRootView is created or set as content. React
     * Native's ReactActivity renders the main component in one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jsBundleFile = getJSBundleFile();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
                .startReactApplication(this, getMainComponentName(), jsBundleFile);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}
