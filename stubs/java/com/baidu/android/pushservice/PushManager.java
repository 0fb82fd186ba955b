// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): no vendor build is served.
// There is no Baidu push server here. startWork binds at once: it gives the device a push
// user id (made once and kept in the stand-in's own preferences) and broadcasts the bind result
// to the app's package with the action "com.baidu.android.pushservice.action.RECEIVE" and the
// JSON reply in the byte[] extra "content", which is what the app's push receiver takes.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Starts the push service for the app.
 */
public class PushManager {

    private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    private static final String PREFS = "com.baidu.android.pushservice.standin";

    /**
     * Binds the app to the push service. Without an API key nothing is bound.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        if (apiKey == null || apiKey.length() == 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null) {
            userId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            channelId = Long.toString(UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
        }

        String content;
        try {
            JSONObject params = new JSONObject();
            params.put("appid", apiKey);
            params.put("user_id", userId);
            params.put("channel_id", channelId);
            JSONObject reply = new JSONObject();
            reply.put("request_id", UUID.randomUUID().toString());
            reply.put("response_params", params);
            content = reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("content", content.getBytes(Charset.forName("UTF-8")));
        // 順序付きで送る（受け手の BaiduPushReceiver が結果コードを返すため）
        context.sendOrderedBroadcast(intent, null);
    }
}
