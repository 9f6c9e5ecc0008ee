/*
 * Event names that FastLoginModule.sendEvent sends to the JavaScript side.
 */
package com.dradenor.fastlogin.constant;

public enum FastLoginEvent {
    TOKEN_SUCCESS,
    TOKEN_FAILED,
    CLICK_UI,
    CLICK_OTHER_LOGIN_BTN
}
