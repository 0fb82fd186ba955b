/*
 * Holds a Context, a request type and callbacks for adding or removing geofences, and defines the
 * request types and the error codes reported on failure. createPendingIntent builds the
 * PendingIntent that starts TransitionReceiverService. Callbacks is an abstract class whose
 * completion and failure methods do nothing by default, so a subclass overrides only the ones it
 * needs.
 */
package jp.co.prinera.fooop.connect.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class GeofenceClient {

    private static final String TAG = GeofenceClient.class.getSimpleName();

    /** Context */
    private Context mContext;

    /** request type */
    private RequestType mRequestType;

    /** callback */
    private Callbacks mCallbacks;

    /** request type */
    public enum RequestType {
        /** replace */
        REPLACE,
        /** remove */
        REMOVE,
    }

    /** エラーコード */
    public enum ErrorCode {
        /** サービスが使えない */
        SERVICE_IS_NOT_AVAILABLE,
        /** 接続失敗 */
        FAILED_TO_CONNECT,
        /** ジオフェンス登録失敗 */
        FAILED_TO_ADD_GEOFENCE,
        /** ジオフェンス解除失敗 */
        FAILED_TO_REMOVE_GEOFENCE,
    }

    /**
     *
     * GeofenceClient
     *
     * @param context
     */
    public GeofenceClient(Context context) {
        // Only the context is set here; the request type and callbacks stay null.
        mContext = context;
    }

    /**
     * PendingIntentの生成
     *
     * @return
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(mContext, TransitionReceiverService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT, so repeated calls return a matching
        // PendingIntent for the same service instead of separate ones.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callbacks
     *
     */
    public static abstract class Callbacks {

        /**
         * 処理完了通知
         *
         * @param caller
         */
        public void onCompleted(GeofenceClient caller) {
        }

        /**
         * 失敗通知
         *
         * @param caller
         * @param errorCode
         */
        public void onFailed(GeofenceClient caller, ErrorCode errorCode) {
        }

    }

}
