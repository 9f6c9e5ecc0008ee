/* Stand-in for the carrier one-click login SDK (a sign-in service, not rebuilt here): only what this app uses. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Binds the views of a layout that the login page shows. */
public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
