// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Receives the result of a sign-in.
 */
public interface WeiboAuthListener {

    /** @param values access_token, expires_in (seconds) and uid */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
