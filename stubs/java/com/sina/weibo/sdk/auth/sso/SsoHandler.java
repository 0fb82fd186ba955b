// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
// There is no Weibo app or server here: signing in succeeds at once with a token the stand-in
// issues itself (valid for 30 days, with a user id kept per app key in the stand-in's own
// preferences), delivered to the listener on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Single sign-on through the Weibo client.
 */
public class SsoHandler {

    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 60 * 60;

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorizeClientSso(final WeiboAuthListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("com.sina.weibo.sdk.standin", Context.MODE_PRIVATE);
        String uidKey = "uid." + authInfo.getAppKey();
        String uid = prefs.getString(uidKey, null);
        if (uid == null) {
            uid = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString(uidKey, uid).apply();
        }
        final Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", Long.toString(EXPIRES_IN_SECONDS));
        values.putString("uid", uid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Takes the result of the Weibo client's sign-in screen. The stand-in signs in without
     * opening another screen, so no activity result belongs to it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
