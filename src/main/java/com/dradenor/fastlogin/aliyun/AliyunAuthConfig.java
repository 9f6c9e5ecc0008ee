/*
 * Carries the secret and timeout that init reads from the JS config map, unchanged, into
 * AliyunLoginAuth; nothing here checks or converts them.
 */
package com.dradenor.fastlogin.aliyun;

public class AliyunAuthConfig {

    private String secret;
    private int timeout;

    public AliyunAuthConfig(String secret, int timeout) {
        this.secret = secret;
        this.timeout = timeout;
    }

    public String getSecret() {
        return secret;
    }

    public int getTimeout() {
        return timeout;
    }
}
