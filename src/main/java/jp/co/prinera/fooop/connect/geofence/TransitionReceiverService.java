/*
 * IntentService whose onHandleIntent does nothing with the intents it receives. show reuses the
 * push path: it builds one coupon PushNotification with the given text and a fixed content id,
 * then starts GCMIntentService with the local flag, so the entry goes through the list branch of
 * GCMIntentService.
 */
package jp.co.prinera.fooop.connect.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.PushNotification;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.gcm.GCMIntentService;

/**
 * ジオフェンス通知受信サービス<br/>
 *
 *
 */
public class TransitionReceiverService extends IntentService {

    public final static String TAG = TransitionReceiverService.class.getSimpleName();

    /**
     * コンストラクタ
     */
    public TransitionReceiverService() {
        // Name of the IntentService worker thread.
        super(TransitionReceiverService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 処理なし
    }

    /**
     * テスト
     *
     * 1. プッシュ通知の仕組みを流用
     * 2. クーポンのタイプを使用
     * 3. ContentIdsは固定値
     * 4. メッセージは引数で指定
     *
     * @param text
     */
    private void show(String text) {
        // Message, type and ids are all set, because GCMIntentService skips an entry missing any
        // of them.
        List<PushNotification> res = new ArrayList<PushNotification>();
        PushNotification p1 = new PushNotification();
        List<String> contentIds1 = new ArrayList<String>();
        contentIds1.add("dummy");
        p1.setContentIds(contentIds1);
        p1.setContentType(StaticTables.ContentType.COUPON);
        p1.setMessage(text);
        res.add(p1);
        // Declared as ArrayList so putExtra resolves to an overload it has; a variable typed as
        // List matches none.
        ArrayList<PushNotification> list = new ArrayList<PushNotification>();
        for (PushNotification p : res) {
            list.add(p);
        }
        // The application context is used to start the service.
        Context context = getApplicationContext();
        Intent i = new Intent(context, GCMIntentService.class);
        i.putExtra(GCMIntentService.PUSH_NOTIFICATIONS, list);
        // With LOCAL_FLAG true, GCMIntentService reads the PUSH_NOTIFICATIONS list instead of
        // treating these extras as one push; a single coupon id opens the coupon detail for
        // members and the coupon list for non-members.
        i.putExtra(GCMIntentService.LOCAL_FLAG, true);
        context.startService(i);
    }
}
