// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * Creates the share API for an app key.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
        };
    }
}
