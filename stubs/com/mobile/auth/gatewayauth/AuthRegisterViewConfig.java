/* Stand-in for the carrier one-click login SDK (a sign-in service, not rebuilt here): only what this app uses. */
package com.mobile.auth.gatewayauth;

import android.view.View;

/** A view of the app's own on the login page, and what its click calls. */
public class AuthRegisterViewConfig {

    private final View view;
    private final CustomInterface customInterface;

    private AuthRegisterViewConfig(View view, CustomInterface customInterface) {
        this.view = view;
        this.customInterface = customInterface;
    }

    public View getView() {
        return view;
    }

    public CustomInterface getCustomInterface() {
        return customInterface;
    }

    public static class Builder {

        private View view;
        private CustomInterface customInterface;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(view, customInterface);
        }
    }
}
