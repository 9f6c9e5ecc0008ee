/*
 * Pairs a view's name with its AuthRegisterViewConfig, as CustomViewUtils builds them from the JS
 * customViewConfig array; the name is the same string that is sent as code when the view is
 * clicked.
 */
package com.dradenor.fastlogin.aliyun;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;

/**
 * A view registered on the login page under its name.
 */
public class CustomView {

    private String viewName;
    private AuthRegisterViewConfig viewConfig;

    public CustomView(String viewName, AuthRegisterViewConfig viewConfig) {
        this.viewName = viewName;
        this.viewConfig = viewConfig;
    }

    public String getViewName() {
        return viewName;
    }

    public AuthRegisterViewConfig getViewConfig() {
        return viewConfig;
    }
}
