/*
 * Declares the calls FastLoginModule forwards. Boolean and String results are resolved into JS
 * promises as they are, the void page actions report back through device events, and
 * accelerateLoginPage receives the promise and settles it itself.
 */
package com.dradenor.fastlogin;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/**
 * One-click login as FastLoginModule offers it to JavaScript.
 */
public interface LoginAuth {

    void init();

    boolean isSupportLogin();

    void getLoginToken();

    boolean checkEnvAvailable();

    String getCurrentCarrierName();

    void quitLoginPage();

    void hideLoginLoading();

    void accelerateLoginPage(Promise promise);

    void setUIConfig(ReadableMap uiConfig);

    void addCustomView(ReadableArray customViewConfig);

    void cleanUI();
}
