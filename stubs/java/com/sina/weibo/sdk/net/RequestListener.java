// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Receives the reply of a Weibo API request.
 */
public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
