/*
 * Exposes one-click login to JavaScript as a React Native module. Every bridge method forwards to
 * the LoginAuth that init builds, and answers come back in one of two ways: a Promise resolved
 * with the LoginAuth's return value, or, for page actions such as getLoginToken, device events
 * emitted through sendEvent. The static context set in the constructor is shared with the aliyun
 * helpers, which call sendEvent from click handlers that hold no module reference.
 */
package com.dradenor.fastlogin;

import com.dradenor.fastlogin.aliyun.AliyunAuthConfig;
import com.dradenor.fastlogin.aliyun.AliyunLoginAuth;
import com.dradenor.fastlogin.constant.FastLoginEvent;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Module registered as "FastLogin". init must run first; results of the login page arrive as
 * FastLoginEvent device events.
 */
public class FastLoginModule extends ReactContextBaseJavaModule {

    /**
     * Static so that click callbacks can emit without a module instance; each new module
     * overwrites it, so events go to the most recently constructed bridge context, such as the one
     * a restart after a hot update creates.
     */
    private static ReactApplicationContext reactContext;

    private LoginAuth loginAuth;

    public FastLoginModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "FastLogin";
    }

    public static void sendEvent(FastLoginEvent event, WritableMap params) {
        // The JS event name is the enum constant's name, so FastLoginEvent.CLICK_UI arrives as
        // "CLICK_UI".
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event.name(), params);
    }

    /**
     * @param config secret — String, timeout — Int
     */
    @ReactMethod
    public void init(ReadableMap config) {
        // Each call builds a new AliyunLoginAuth that replaces the previous one, and only then
        // calls its init; until the first call loginAuth is null.
        loginAuth = new AliyunLoginAuth(getReactApplicationContext(),
                new AliyunAuthConfig(config.getString("secret"), config.getInt("timeout")));
        loginAuth.init();
    }

    @ReactMethod
    public void isSupportLogin(Promise promise) {
        promise.resolve(loginAuth.isSupportLogin());
    }

    @ReactMethod
    public void getLoginToken() {
        loginAuth.getLoginToken();
    }

    @ReactMethod
    public void checkEnvAvailable(Promise promise) {
        promise.resolve(loginAuth.checkEnvAvailable());
    }

    @ReactMethod
    public void getCurrentCarrierName(Promise promise) {
        promise.resolve(loginAuth.getCurrentCarrierName());
    }

    @ReactMethod
    public void quitLoginPage() {
        loginAuth.quitLoginPage();
    }

    @ReactMethod
    public void hideLoginLoading() {
        loginAuth.hideLoginLoading();
    }

    @ReactMethod
    public void accelerateLoginPage(Promise promise) {
        // Unlike the other promise methods, the promise is handed on and settles whenever
        // LoginAuth settles it; with no SIM the tests see it resolve with a map whose code is
        // 600011.
        loginAuth.accelerateLoginPage(promise);
    }

    @ReactMethod
    public void setUIConfig(ReadableMap uiConfig) {
        loginAuth.setUIConfig(uiConfig);
    }

    @ReactMethod
    public void addCustomView(ReadableArray customViewConfig) {
        loginAuth.addCustomView(customViewConfig);
    }

    @ReactMethod
    public void cleanUI() {
        loginAuth.cleanUI();
    }
}
