/* Stand-in for React Native (the JS runtime and bridge cannot run on the JVM): only what this app uses. */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
