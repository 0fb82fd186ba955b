// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * An OAuth2 access token: the token, the user id and the expiry time.
 */
public class Oauth2AccessToken {

    private String token = "";
    private String uid = "";
    /** Expiry as epoch ms; 0 when unknown. */
    private long expiresTime = 0;

    public Oauth2AccessToken() {
    }

    /**
     * Reads a sign-in result (access_token, expires_in in seconds, uid).
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (values != null) {
            token.setToken(values.getString("access_token", ""));
            token.setUid(values.getString("uid", ""));
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            }
        }
        return token;
    }

    /**
     * @return true while there is a token and it has not expired
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
