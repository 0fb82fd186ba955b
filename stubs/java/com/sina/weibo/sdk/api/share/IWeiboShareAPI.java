// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
package com.sina.weibo.sdk.api.share;

/**
 * The share API of an app key. The app only keeps it; the stand-in offers no sharing.
 */
public interface IWeiboShareAPI {
}
