/* Stand-in for the carrier one-click login SDK (a sign-in service, not rebuilt here): only what this
 * app uses. The environment is available when the SDK info is set and the SIM is ready; the login
 * page is a plain Dialog whose login button hands out a random token. */
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneNumberAuthHelper {

    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_ENV_UNAVAILABLE = "600011";
    public static final String CODE_LOGIN_CLICK = "700002";

    private final Context context;
    private final TokenResultListener tokenListener;
    private AuthUIControlClickListener uiClickListener;
    private String sdkInfo;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().build();
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    private AuthRegisterXmlConfig xmlConfig;
    private Dialog loginPage;
    private Button loginButton;

    private PhoneNumberAuthHelper(Context context, TokenResultListener tokenListener) {
        this.context = context.getApplicationContext();
        this.tokenListener = tokenListener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener tokenListener) {
        // Each call makes a new helper with its own settings and page, while the SDK's getInstance
        // gives one shared instance.
        return new PhoneNumberAuthHelper(context, tokenListener);
    }

    public void setAuthSDKInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public void setUIClickListener(AuthUIControlClickListener uiClickListener) {
        this.uiClickListener = uiClickListener;
    }

    public boolean checkEnvAvailable() {
        return sdkInfo != null && telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public String getCurrentCarrierName() {
        return telephony().getSimOperatorName();
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (checkEnvAvailable()) {
            listener.onTokenSuccess(getCurrentCarrierName());
        } else {
            listener.onTokenFailed(getCurrentCarrierName(), CODE_ENV_UNAVAILABLE);
        }
    }

    public void setAuthUIConfig(AuthUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void addAuthRegistViewConfig(String viewName, AuthRegisterViewConfig viewConfig) {
        viewConfigs.put(viewName, viewConfig);
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig xmlConfig) {
        this.xmlConfig = xmlConfig;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /** Shows the login page on the given activity; its login button gives the token result. */
    public void getLoginToken(final Context activity, int timeout) {
        quitLoginPage();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        addText(page, uiConfig.getNavText());
        addText(page, uiConfig.getSloganText());
        for (final AuthRegisterViewConfig viewConfig : viewConfigs.values()) {
            View view = viewConfig.getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewConfig.getCustomInterface().onClick(activity);
                }
            });
            page.addView(view);
        }
        if (xmlConfig != null) {
            View view = LayoutInflater.from(activity).inflate(xmlConfig.getLayoutId(), page, false);
            page.addView(view);
            xmlConfig.getDelegate().setRootView(view);
            xmlConfig.getDelegate().onViewCreated(view);
        }
        final CheckBox privacy = new CheckBox(activity);
        privacy.setText("Privacy policy");
        page.addView(privacy);
        loginButton = new Button(activity);
        loginButton.setText(uiConfig.getLogBtnText());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setEnabled(false);
                JSONObject ext = new JSONObject();
                ext.put("isChecked", privacy.isChecked());
                if (uiClickListener != null) {
                    uiClickListener.onClick(CODE_LOGIN_CLICK, activity, ext);
                }
                TokenRet ret = new TokenRet();
                ret.setVendorName(getCurrentCarrierName());
                // The privacy box is only reported through isChecked, so a token is given even
                // when it is unchecked, while the SDK by default gives none until it is checked.
                if (checkEnvAvailable()) {
                    ret.setCode(CODE_SUCCESS);
                    ret.setMsg("success");
                    ret.setToken(UUID.randomUUID().toString());
                    tokenListener.onTokenSuccess(JSON.toJSONString(ret));
                } else {
                    ret.setCode(CODE_ENV_UNAVAILABLE);
                    ret.setMsg("environment unavailable");
                    tokenListener.onTokenFailed(JSON.toJSONString(ret));
                }
            }
        });
        page.addView(loginButton);
        loginPage = new Dialog(activity);
        loginPage.setContentView(page);
        loginPage.show();
    }

    public void quitLoginPage() {
        if (loginPage != null) {
            loginPage.dismiss();
            loginPage = null;
        }
    }

    /** Ends the loading state that a click on the login button began. */
    public void hideLoginLoading() {
        if (loginButton != null) {
            loginButton.setEnabled(true);
        }
    }

    private static void addText(LinearLayout page, String text) {
        TextView view = new TextView(page.getContext());
        view.setText(text);
        page.addView(view);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
