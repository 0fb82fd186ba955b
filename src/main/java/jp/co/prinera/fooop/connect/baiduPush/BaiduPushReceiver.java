/*
 * Forwards each received broadcast, with its action and extras intact, to BaiduPushIntentService
 * by putting an explicit component on the same intent. It then sets RESULT_OK as the broadcast
 * result code.
 */
package jp.co.prinera.fooop.connect.baiduPush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 受け取ったintentでBaiduPushIntentServiceを起動するためのBroadcastReceiver
 * 
 */
public class BaiduPushReceiver extends BroadcastReceiver {
    private static final String TAG = "BroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), BaiduPushIntentService.class.getName());
        context.startService(intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
