/* Stand-in for the carrier one-click login SDK (a sign-in service, not rebuilt here): only what this app uses. */
package com.mobile.auth.gatewayauth;

/** The login page's texts. */
public class AuthUIConfig {

    private final Builder builder;

    private AuthUIConfig(Builder builder) {
        this.builder = builder;
    }

    public String getNavText() {
        return builder.navText;
    }

    public String getSloganText() {
        return builder.sloganText;
    }

    public String getLogBtnText() {
        return builder.logBtnText;
    }

    public static class Builder {

        private String navText = "";
        private String sloganText = "";
        private String logBtnText = "Login";

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setSloganText(String sloganText) {
            this.sloganText = sloganText;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        public AuthUIConfig build() {
            return new AuthUIConfig(this);
        }
    }
}
