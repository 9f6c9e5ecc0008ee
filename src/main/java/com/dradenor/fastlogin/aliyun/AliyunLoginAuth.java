/*
 * Connects a React Native module to the gateway auth SDK's PhoneNumberAuthHelper for one-tap phone
 * login. init must run first, because every method except isSupportLogin uses phoneAuthHelper, and
 * init is what assigns it. Results from getLoginToken arrive later through this object's own
 * TokenResultListener callbacks and go to JavaScript as TOKEN_SUCCESS or TOKEN_FAILED events
 * through FastLoginModule.sendEvent. UI clicks are sent as CLICK_UI events. accelerateLoginPage
 * reports through a Promise instead, and custom view and XML registration are posted to the React
 * UI queue thread.
 */
package com.dradenor.fastlogin.aliyun;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.dradenor.fastlogin.FastLoginModule;
import com.dradenor.fastlogin.LoginAuth;
import com.dradenor.fastlogin.constant.FastLoginEvent;
import com.dradenor.fastlogin.constant.TokenResCode;
import com.dradenor.fastlogin.entity.TokenRes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class AliyunLoginAuth implements LoginAuth, TokenResultListener {

    private PhoneNumberAuthHelper phoneAuthHelper;

    private ReactApplicationContext context;

    private AliyunAuthConfig aliyunAuthConfig;

    public AliyunLoginAuth(ReactApplicationContext context, AliyunAuthConfig authConfig) {
        this.context = context;
        this.aliyunAuthConfig = authConfig;
    }

    @Override
    public void init() {
        // Passing this as the token listener is what routes getLoginToken results into
        // onTokenSuccess and onTokenFailed below.
        this.phoneAuthHelper = PhoneNumberAuthHelper.getInstance(this.context, this);
        this.phoneAuthHelper.setAuthSDKInfo(this.aliyunAuthConfig.getSecret());
        this.phoneAuthHelper.setUIClickListener(new AuthUIControlClickListener() {

            @Override
            public void onClick(String code, Context context, JSONObject extJSONObj) {
                WritableMap eventParam = Arguments.createMap();
                // The extra JSON may be null or lack the key, so isChecked is added only when
                // present and receivers must treat it as optional.
                if (extJSONObj != null && extJSONObj.containsKey("isChecked")) {
                    eventParam.putBoolean("isChecked", extJSONObj.getBoolean("isChecked"));
                }
                eventParam.putString("code", code);
                FastLoginModule.sendEvent(FastLoginEvent.CLICK_UI, eventParam);
            }
        });
    }

    @Override
    public boolean isSupportLogin() {
        try {
            // Reads the first line of the CPU ABI property; for example "x86_64" contains "x86"
            // and gives false, while "arm64-v8a" gives true. Empty output makes readLine return
            // null, and the resulting exception is caught and gives false.
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufferedReader.readLine();
            bufferedReader.close();
            process.destroy();
            if (line.contains("x86")){
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void getLoginToken() {
        this.phoneAuthHelper.getLoginToken(context.getCurrentActivity(), aliyunAuthConfig.getTimeout());
    }

    @Override
    public boolean checkEnvAvailable() {
        return this.phoneAuthHelper.checkEnvAvailable();
    }

    @Override
    public String getCurrentCarrierName() {
        return this.phoneAuthHelper.getCurrentCarrierName();
    }

    @Override
    public void quitLoginPage() {
        this.phoneAuthHelper.quitLoginPage();
    }

    @Override
    public void hideLoginLoading() {
        this.phoneAuthHelper.hideLoginLoading();
    }

    @Override
    public void accelerateLoginPage(final Promise promise) {
        // Both callbacks resolve and neither rejects, so the caller must read the TokenRes code to
        // tell success from failure.
        this.phoneAuthHelper.accelerateLoginPage(aliyunAuthConfig.getTimeout(), new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                promise.resolve(new TokenRes(TokenResCode.SUCCESS, vendor).toWritableMap());
            }

            @Override
            public void onTokenFailed(String vendor, String code) {
                // Failure results carry the SDK error code as well as the vendor; success results
                // carry only the vendor.
                promise.resolve(new TokenRes(TokenResCode.FAIL, code, vendor).toWritableMap());
            }
        });
    }

    @Override
    public void setUIConfig(final ReadableMap uiConfig) {
        // The UI config is applied at once, while the XML layout below is registered later on the
        // UI queue thread.
        this.phoneAuthHelper.setAuthUIConfig(AuthUIConfigUtils.getAuthUIConfig(uiConfig));
        builderCustomXMLUI(uiConfig);
    }

    @Override
    public void addCustomView(final ReadableArray customViewConfig) {
        // Building and registering the views is posted to the UI queue thread, so it happens after
        // this method returns, not during it.
        this.context.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                List<CustomView> customViews = CustomViewUtils.getCustomViews(context, customViewConfig);
                for (CustomView customView : customViews) {
                    phoneAuthHelper.addAuthRegistViewConfig(customView.getViewName(), customView.getViewConfig());
                }
            }
        });
    }


    @Override
    public void cleanUI() {
        // Clears both the views added by addCustomView and the XML config added by setUIConfig.
        this.phoneAuthHelper.removeAuthRegisterViewConfig();
        this.phoneAuthHelper.removeAuthRegisterXmlConfig();
    }

    @Override
    public void onTokenSuccess(String s) {
        // The SDK hands over the result as a JSON string, which is parsed into a TokenRet before
        // being wrapped for the event.
        FastLoginModule.sendEvent(FastLoginEvent.TOKEN_SUCCESS, new TokenRes(JSONObject.parseObject(s, TokenRet.class)).toWritableMap());
    }

    @Override
    public void onTokenFailed(String s) {
        FastLoginModule.sendEvent(FastLoginEvent.TOKEN_FAILED, new TokenRes(JSONObject.parseObject(s, TokenRet.class)).toWritableMap());
    }


    private void builderCustomXMLUI(final ReadableMap uiConfig){
        // A missing key counts as false, so the XML config is registered unless the flag is
        // explicitly true.
        boolean otherLoginBtnHidden = uiConfig.hasKey("otherLoginBtnHidden") && uiConfig.getBoolean("otherLoginBtnHidden");
        if (!otherLoginBtnHidden) {
            this.context.runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    phoneAuthHelper.addAuthRegisterXmlConfig(CustomViewUtils.getCustomXmlConfig(context, uiConfig));
                }
            });
        }
    }

}
