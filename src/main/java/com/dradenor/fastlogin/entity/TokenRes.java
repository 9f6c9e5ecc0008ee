/*
 * Builds the map sent to JavaScript for a token result, either from an SDK TokenRet or from a
 * local TokenResCode outcome; toWritableMap always writes all four keys, null ones included.
 */
package com.dradenor.fastlogin.entity;

import com.dradenor.fastlogin.constant.TokenResCode;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * A token result as JavaScript receives it: code, msg, token and vendor.
 */
public class TokenRes {

    private String code;
    private String msg;
    private String token;
    private String vendor;

    public TokenRes(TokenResCode resCode, String vendor) {
        this(resCode, resCode.getCode(), vendor);
    }

    /**
     * The code may differ from resCode's own while msg is still the enum name; token is never set
     * here, so the map carries a null token.
     */
    public TokenRes(TokenResCode resCode, String code, String vendor) {
        this.code = code;
        this.msg = resCode.name();
        this.vendor = vendor;
    }

    public TokenRes(TokenRet tokenRet) {
        this.code = tokenRet.getCode();
        this.msg = tokenRet.getMsg();
        this.token = tokenRet.getToken();
        this.vendor = tokenRet.getVendorName();
    }

    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("code", code);
        map.putString("msg", msg);
        map.putString("token", token);
        map.putString("vendor", vendor);
        return map;
    }
}
