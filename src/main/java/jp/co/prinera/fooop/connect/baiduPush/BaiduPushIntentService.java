/*
 * Turns incoming push data into system notifications whose tap opens a screen chosen from a
 * content type and a list of ids. onHandleIntent handles three kinds of intent. Action-less
 * intents flagged with localFlg carry PushNotification objects, which getBundleList flattens into
 * bundles for sendNotificationLocal. The Baidu MESSAGE action carries a JSON payload that
 * sendNotification parses. The Baidu RECEIVE action carries a binding response whose user id is
 * sent to the server and, on success, stored in FocoAppPrefs. Both notification paths get their
 * tap target from the static getPushIntent, and as an IntentService each intent is handled on a
 * worker thread, one at a time.
 */
package jp.co.prinera.fooop.connect.baiduPush;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.BaiduPushNotifMsgVo;
import jp.co.prinera.fooop.connect.base.model.BaiduPushResponseVo;
import jp.co.prinera.fooop.connect.base.model.PushNotification;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.common.StaticTables.MemberStatus;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponListActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;
import jp.co.prinera.fooop.connect.point.activity.PointInfoActivity;

public class BaiduPushIntentService extends IntentService {
    /**
     * Extras key holding a List whose PushNotification entries getBundleList converts into
     * notifications.
     */
    public static final String PUSH_NOTIFICATIONS = "PushNotifications";

    /**
     * Boolean extra that marks an action-less intent as a batch of local notifications.
     */
    public static final String LOCAL_FLAG = "localFlg";

    /**
     * Set to true on each tap intent built by this service, so the activity it opens receives this
     * flag.
     */
    public static final String CALLED_PUSH_FLAG = "calledPushFlag";

    private static final String TAG = BaiduPushIntentService.class.getSimpleName();

    /**
     * Fetched again on every notification call rather than once when the service is created.
     */
    private NotificationManager mNotificationManager;

    public BaiduPushIntentService() {
        super("BaiduPushIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // An action-less intent is expected to carry extras. Without the local flag it falls
        // through, and because the next block needs an action, nothing happens.
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();
            if (extras.getBoolean(LOCAL_FLAG, false)) {
                List<Bundle> list = getBundleList(extras);

                for (Bundle b : list) {
                    sendNotificationLocal(b);
                }
                return;
            }
        }
        if (intent.getAction() != null) {

            // A MESSAGE intent whose extras are empty shows no notification.
            if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
                Bundle bundle = intent.getExtras();
                if (!bundle.isEmpty()) {
                    sendNotification(bundle);
                }
            }

            if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
                // The content bytes are decoded with the platform default charset and parsed as
                // BaiduPushResponseVo. Its response_params.user_id becomes the push key sent to
                // the server.
                final String content = new String(intent.getByteArrayExtra("content"));
                Gson gson = new Gson();
                Type jsonType = new TypeToken<BaiduPushResponseVo>() {
                }.getType();
                BaiduPushResponseVo jsonBean = gson.fromJson(content, jsonType);

                final String baiduUserId = jsonBean.response_params.user_id;
                // The id and the update time are stored only in onSucceeded. A failure is only
                // logged, so the previously stored registration id stays in place.
                AccountClient.updatePushKey(baiduUserId, new IPLAssClient.Listener<Void>() {
                    @Override
                    public void onSucceeded(Void response) throws IPLAssException {
                        Log.v(TAG, "Succeed to updatePushKey.");
                        FocoAppPrefs.setRegistrationId(getApplicationContext(), baiduUserId);
                        FocoAppPrefs.setLastUpdatedDatePushKey(new Date());
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        Log.v(TAG, "Faied to updatePushKey:" + ex.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Expects the "message", "type" and "ids" strings that getBundleList writes. Quotes and
     * brackets are stripped before splitting, so both "12,34" and a JSON-style "[\"12\",\"34\"]"
     * become {"12", "34"}.
     */
    private void sendNotificationLocal(Bundle bundle) {
        String message = bundle.getString("message");
        // If getPushIntent has no route for this type it returns null, and no notification is
        // shown.
        ContentType type = EnumUtils.findValueById(ContentType.class, bundle.getString("type"));
        /*
         * 文字列の中の"(ダブルクォーテーション)、[、](カギカッコ)を取り除き、","区切りで分けて配列に格納する
         */
        String idsRaw = bundle.getString("ids").replace("\"", "").replace("[", "").replace("]", "");
        String[] ids = null;
        if (idsRaw != null) {
            ids = idsRaw.split(",");
        }

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = getPushIntent(this, type, ids);

        if (intent != null) {
            intent.putExtra(BaiduPushIntentService.CALLED_PUSH_FLAG, true);

            // PendingIntents that differ only in extras count as equal. A random request code
            // keeps FLAG_UPDATE_CURRENT from overwriting the ids of an earlier notification that
            // targets the same activity.
            Random rnd = new Random();
            int id = rnd.nextInt();

            PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setTicker(message)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setContentIntent(contentIntent);

            // The tag is the random id and the notification id is the type's ordinal. Each
            // notification therefore gets its own tag and id pair and stacks beside earlier ones
            // instead of replacing them.
            mNotificationManager.notify(String.valueOf(id), type.ordinal(), mBuilder.build());
        }
    }

    /**
     * Parses the "message_string" extra as BaiduPushNotifMsgVo. custom_content supplies the type
     * and ids, and the description becomes the notification text. When the ids are absent they
     * become an empty array, which leads getPushIntent to the list screens for information and
     * coupons.
     */
    private void sendNotification(Bundle bundle) {
        String custom_content = bundle.getString("message_string");
        Gson gson = new Gson();
        Type jsonType = new TypeToken<BaiduPushNotifMsgVo>() {
        }.getType();
        BaiduPushNotifMsgVo jsonBean = gson.fromJson(custom_content, jsonType);

        ContentType type = EnumUtils.findValueById(ContentType.class, jsonBean.custom_content.type);

        List<String> idsArr = jsonBean.custom_content.ids;
        String[] ids = new String[0];
        if (idsArr != null) {
            ids = jsonBean.custom_content.ids.toArray(new String[idsArr.size()]);
        }

        String description = jsonBean.description;

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = getPushIntent(this, type, ids);

        if(intent != null) {
            intent.putExtra(BaiduPushIntentService.CALLED_PUSH_FLAG, true);

            Random rnd = new Random();
            int id = rnd.nextInt();

            PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setTicker(description)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(description))
                            .setContentText(description)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(String.valueOf(id), type.ordinal(), mBuilder.build());
        }
    }

    /**
     * Builds one bundle per usable PushNotification. Entries of another class, or with a missing
     * message, type or ids, are skipped. The ids are joined with commas (for example {"12", "34"}
     * becomes "12,34") for sendNotificationLocal to split again. If the extra is not a List, the
     * result is empty and nothing is notified.
     */
    private List<Bundle> getBundleList(Bundle bundle) {
        List<Bundle> ret = new ArrayList<Bundle>();

        if (bundle.get(PUSH_NOTIFICATIONS) instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> objs = (List<Object>) bundle.get(PUSH_NOTIFICATIONS);

            for (Object obj : objs) {
                if (obj instanceof PushNotification) {
                    PushNotification p = (PushNotification) obj;

                    // メッセージ、タイプ、IDs のいずれかが欠けた場合は通知しない
                    if (p.getMessage() == null
                            || p.getContentType() == null
                            || p.getContentIds() == null) {
                        continue;
                    }

                    Bundle b = new Bundle();
                    b.putString("message", p.getMessage());
                    b.putString("type", p.getContentType().getId());

                    StringBuilder sb = new StringBuilder();
                    String[] ids = p.getContentIdArray();
                    for (int i = 0; i < ids.length; i++) {
                        if (i != 0) {
                            sb.append(",");
                        }
                        sb.append(ids[i]);
                    }
                    b.putString("ids", sb.toString());

                    ret.add(b);

                }
            }
        }

        return ret;
    }

    /**
     * Chooses the tap target. INFORMATION opens the detail screen only for exactly one id and the
     * list screen otherwise, including zero ids. COUPON opens the detail screen only for one id
     * and a member whose status is not NON_MEMBER. POINT_SERVICE sends non-members to FocoActivity
     * and others to PointInfoActivity. Any other type returns null, and ids must be non-null for
     * the first two types.
     */
    public static Intent getPushIntent(Context context, ContentType type, String[] ids) {
        Intent intent = null;

        if (type == ContentType.INFORMATION) {
            if (ids.length != 1) {
                intent = InformationListActivity.createIntent(context, ids);
            } else {
                intent = InformationDetailActivity.createIntent(context, ids[0]);
            }
        } else if (type == ContentType.COUPON) {
            if (ids.length != 1 || FocoAppPrefs.getMemberStatus() == MemberStatus.NON_MEMBER) {
                intent = CouponListActivity.createIntent(context, ids);
            } else {
                intent = CouponDetailActivity.createIntent(context, ids[0]);
            }
        } else if (type == ContentType.POINT_SERVICE) {
            if (FocoAppPrefs.getMemberStatus() == MemberStatus.NON_MEMBER) {
                intent = FocoActivity.createIntent(context);
            } else {
                intent = PointInfoActivity.createIntent(context);
            }
        }
        return intent;
    }

}
