/*
 * Turns incoming intents into system notifications that open a content screen. Extras take one of
 * two forms: a single push whose "message", "type" and "ids" keys are used directly, or, when
 * LOCAL_FLAG is true, a list of PushNotification objects that getBundleList converts into Bundles
 * with the same three keys. sendNotification parses each Bundle, asks getPushIntent for the target
 * screen and posts a notification only if an intent comes back. getPushIntent is public and
 * static, so the same type-to-screen choice can be made outside this service.
 */
package jp.co.prinera.fooop.connect.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zalsavel.pochi.FocoAppPrefs;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.PushNotification;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponListActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;
import jp.co.prinera.fooop.connect.point.activity.PointInfoActivity;

/**
 * GCMIntentService.
 */
public class GCMIntentService extends IntentService {

    /** public constant */
    public static final String LOCAL_FLAG = "localFlg";
    /**
     * Extra key for the PushNotification list, read only when LOCAL_FLAG is true.
     */
    public static final String PUSH_NOTIFICATIONS = "PushNotifications";
    /**
     * Set to true on every intent launched from a notification posted here.
     */
    public static final String CALLED_PUSH_FLAG = "calledPushFlag";

    /** TAG */
    private static final String TAG = GCMIntentService.class.getSimpleName();

    /** NotificationManager */
    private NotificationManager mNotificationManager;

    /** GCMIntentService Constructor. */
    public GCMIntentService() {
        // Name of the IntentService worker thread.
        super("GcmIntentService");
    }

    /**
     * Handler.
     *
     * @param intent the intent
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Empty extras produce no notification.
        if (!extras.isEmpty()) {
            // When the local flag is true the extras carry a list under PUSH_NOTIFICATIONS;
            // otherwise the extras themselves are one push.
            if (extras.getBoolean(LOCAL_FLAG, false)) {
                List<Bundle> list = getBundleList(extras);
                for (Bundle b : list) {
                    sendNotification(b);
                }
            } else {
                sendNotification(extras);
            }
        }
    }

    /**
     * 通知送信.
     *
     * @param bundle extras
     */
    private void sendNotification(Bundle bundle) {
        String message = bundle.getString("message");
        // The "type" string is looked up as a ContentType id.
        StaticTables.ContentType type = EnumUtils.findValueById(StaticTables.ContentType.class, bundle.getString("type"));
        String idsRaw = bundle.getString("ids");
        // Turns a JSON-style array string into plain IDs, e.g. ["12","34"] becomes 12,34 and
        // splits into 12 and 34. Without an "ids" extra, ids stays null.
        String[] ids = null;
        if (idsRaw != null) {
            ids = idsRaw.replace("\"", "").replace("[", "").replace("]", "").split(",");
        }

        // Looked up on each notification rather than once when the service is created.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Types other than information, coupon and point service give null, and then nothing is
        // posted.
        Intent intent = getPushIntent(this, type, ids);

        if (intent != null) {
            intent.putExtra(CALLED_PUSH_FLAG, true);
            // Request code 0 is used every time and extras take no part in PendingIntent matching,
            // so notifications that open the same screen share one PendingIntent, and
            // FLAG_UPDATE_CURRENT gives it the newest extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setTicker(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            mBuilder.setContentIntent(contentIntent);
            // The tag is always "1" and the id is the type's ordinal, so a new notification
            // replaces the shown one of the same type; two coupon pushes leave only the second.
            mNotificationManager.notify("" + 1, type.ordinal(), mBuilder.build());
        }
    }

    /**
     * リストの内容からBundle Listを作成する.
     *
     * @param bundle Extra.
     * @return リスト
     */
    @SuppressWarnings("unchecked")
    private List<Bundle> getBundleList(Bundle bundle) {
        List<Bundle> ret = new ArrayList<Bundle>();

        // A missing or non-List value gives an empty list, so no notification is posted.
        if (!(bundle.get(PUSH_NOTIFICATIONS) instanceof List)) {
            return ret;
        }
        List<Object> objs = (List<Object>) bundle.get(PUSH_NOTIFICATIONS);

        for (Object obj : objs) {
            // Elements that are not PushNotification are skipped without a log.
            if (obj instanceof PushNotification) {
                PushNotification p = (PushNotification) obj;
                Bundle b = new Bundle();
                // Entries without a message, type or id list are skipped.
                if ((p.getMessage() == null)
                        || (p.getContentType() == null)
                        || (p.getContentIds() == null)) {
                    continue;
                }
                b.putString("message", p.getMessage());
                b.putString("type", p.getContentType().getId());
                // Joins the ids with commas, e.g. 12 and 34 become "12,34", which sendNotification
                // splits back into two ids.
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
        return ret;
    }

    /**
     * 通知種類毎の画面遷移Intentを作成する.
     *
     * @param context Context.
     * @param type Notification content type.
     * @param ids Contet IDs.
     * @return Intent
     */
    public static Intent getPushIntent(Context context, StaticTables.ContentType type, String[] ids) {
        // A single ID opens the detail screen; several IDs, or none (null), open the list.
        Intent intent = null;
        if (type == StaticTables.ContentType.INFORMATION) {
            if (ids == null || ids.length > 1) {
                intent = InformationListActivity.createIntent(context, ids);
            } else {
                // IDが1つの時詳細画面
                intent = InformationDetailActivity.createIntent(context, ids[0]);
            }
        } else if (type == StaticTables.ContentType.COUPON) {
            // Non-members always get the coupon list, even for a single ID.
            if ((ids == null) || (ids.length > 1) || (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER)) {
                intent = CouponListActivity.createIntent(context, ids);
            } else {
                // IDが1つの時詳細画面
                intent = CouponDetailActivity.createIntent(context, ids[0]);
            }
        } else if (type == StaticTables.ContentType.POINT_SERVICE) {
            // Point service ignores ids: non-members open FocoActivity, members open
            // PointInfoActivity.
            if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                intent = FocoActivity.createIntent(context);
            } else {
                intent = PointInfoActivity.createIntent(context);
            }
        }
        // Null for any other type, including a null type, which keeps sendNotification from
        // reaching type.ordinal() with a null type.
        return intent;
    }
}
