// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's sign-in settings.
 */
public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
