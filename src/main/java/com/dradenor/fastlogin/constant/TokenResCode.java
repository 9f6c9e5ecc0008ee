/*
 * TokenRes uses the code as its code field and the constant's name as its msg, so FAIL gives code
 * 600011 and msg FAIL.
 */
package com.dradenor.fastlogin.constant;

/**
 * Outcome of a token request, with the code that JavaScript receives for it.
 */
public enum TokenResCode {
    SUCCESS("600000"),
    FAIL("600011");

    private final String code;

    TokenResCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
