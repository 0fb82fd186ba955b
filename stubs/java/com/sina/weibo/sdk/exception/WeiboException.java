// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no vendor build is served.
package com.sina.weibo.sdk.exception;

/**
 * A Weibo SDK error (unchecked).
 */
public class WeiboException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
