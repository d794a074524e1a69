package com.cy.browser.callback;

/**
 * Receives the answer of a WeChat sign-in: the user-info JSON (openid, sex, headimgurl, nickname).
 */
public interface WeChatCodeCallback {
    void onResult(String responseOrCode);
}
