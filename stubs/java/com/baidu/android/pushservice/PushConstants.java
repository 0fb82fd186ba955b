// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): no vendor build is served.
package com.baidu.android.pushservice;

/**
 * Constants of PushManager.
 */
public class PushConstants {

    /** startWork logs in with the app's API key. */
    public static final int LOGIN_TYPE_API_KEY = 0;
}
