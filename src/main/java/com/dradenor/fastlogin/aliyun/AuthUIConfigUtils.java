/*
 * Turns the JS UI config map into an AuthUIConfig by copying just three text keys onto a builder.
 * A key left out keeps the builder's own default, and other keys in the same map, such as
 * otherLoginBtnText, are ignored here and read by CustomViewUtils.getCustomXmlConfig.
 */
package com.dradenor.fastlogin.aliyun;

import com.facebook.react.bridge.ReadableMap;
import com.mobile.auth.gatewayauth.AuthUIConfig;

public class AuthUIConfigUtils {

    /**
     * Takes navText, sloganText and logBtnText where given.
     */
    public static AuthUIConfig getAuthUIConfig(ReadableMap uiConfig) {
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder();
        if (uiConfig.hasKey("navText")) {
            builder.setNavText(uiConfig.getString("navText"));
        }
        if (uiConfig.hasKey("sloganText")) {
            builder.setSloganText(uiConfig.getString("sloganText"));
        }
        if (uiConfig.hasKey("logBtnText")) {
            builder.setLogBtnText(uiConfig.getString("logBtnText"));
        }
        return builder.build();
    }
}
