/*
 * Builds the native pieces that addCustomView and setUIConfig put on the login page, and wires
 * their clicks back to JavaScript through FastLoginModule.sendEvent. Custom views become plain
 * TextViews whose click sends CLICK_UI carrying the view's name. The other-login layout gets its
 * button text and a listener that sends CLICK_OTHER_LOGIN_BTN. Both rely on FastLoginModule's
 * static context having been set when the module was constructed.
 */
package com.dradenor.fastlogin.aliyun;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradenor.fastlogin.FastLoginModule;
import com.dradenor.fastlogin.constant.FastLoginEvent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lordeLin.R;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class CustomViewUtils {

    /**
     * One TextView per {viewName, text}; a click sends CLICK_UI with code = viewName.
     */
    public static List<CustomView> getCustomViews(Context context, ReadableArray customViewConfig) {
        List<CustomView> customViews = new ArrayList<>();
        // Keeps the array's order; an empty array yields an empty list, and two entries with the
        // same viewName both become views that report the same code.
        for (int i = 0; i < customViewConfig.size(); i++) {
            ReadableMap config = customViewConfig.getMap(i);
            // Captured by the anonymous CustomInterface below; for example viewName "help" makes a
            // click send CLICK_UI with code "help", as the test checks.
            final String viewName = config.getString("viewName");
            TextView view = new TextView(context);
            view.setText(config.getString("text"));
            AuthRegisterViewConfig viewConfig = new AuthRegisterViewConfig.Builder()
                    .setView(view)
                    .setCustomInterface(new CustomInterface() {
                        @Override
                        public void onClick(Context context) {
                            WritableMap eventParam = Arguments.createMap();
                            eventParam.putString("code", viewName);
                            FastLoginModule.sendEvent(FastLoginEvent.CLICK_UI, eventParam);
                        }
                    })
                    .build();
            customViews.add(new CustomView(viewName, viewConfig));
        }
        return customViews;
    }

    /**
     * The other-login button, its text from otherLoginBtnText where given; a click sends
     * CLICK_OTHER_LOGIN_BTN.
     */
    public static AuthRegisterXmlConfig getCustomXmlConfig(Context context, final ReadableMap uiConfig) {
        return new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.fast_login_other, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        TextView button = (TextView) findViewById(R.id.other_login_btn);
                        // uiConfig is captured, so the text comes from the map passed to this
                        // call; without the key the layout's own text stays, which the tests find
                        // as "Other login".
                        if (uiConfig.hasKey("otherLoginBtnText")) {
                            button.setText(uiConfig.getString("otherLoginBtnText"));
                        }
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FastLoginModule.sendEvent(FastLoginEvent.CLICK_OTHER_LOGIN_BTN, Arguments.createMap());
                            }
                        });
                    }
                })
                .build();
    }
}
