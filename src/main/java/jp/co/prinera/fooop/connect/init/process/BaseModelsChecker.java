/*
 * Asks the server for update dates of base information and works out which types must be
 * downloaded again. start sends the request; onFinishRequest compares each reported type with the
 * locally saved date, fills mNeedsUpdatedModels and reports completion through notifyListener.
 * Callers should read hasUpdated and needUpdatedModels after onCompleted arrives with a null
 * exception; cancel stops the request and drops the listener so nothing is reported afterwards.
 * isFirstDownload is a separate static check of whether any base information has been saved yet.
 */
package jp.co.prinera.fooop.connect.init.process;

import android.text.TextUtils;
import android.util.Log;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.BaseInfoClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.BaseModelInfo;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.StaticTables.BaseInfoType;

public class BaseModelsChecker {
    ////////////////////////////////////////////////////////////////////////////////
    // fields
    ////////////////////////////////////////////////////////////////////////////////
    static private final String TAG = BaseModelsChecker.class.getSimpleName();

    private Listener mListener;
    private IPLAssClient.RequestTask mRequest;
    /**
     * Null until a successful response arrives; after a failure it stays null, so hasUpdated
     * returns false.
     */
    private Map<StaticTables.BaseInfoType, BaseModelInfo> mNeedsUpdatedModels;

    public interface Listener {
        void onCompleted(BaseModelsChecker caller, IPLAssException ex);
    }

    public BaseModelsChecker(Listener listener) {
        this.mListener = listener;
    }

    public boolean hasUpdated() {
        return mNeedsUpdatedModels != null && !mNeedsUpdatedModels.isEmpty();
    }

    public Map<StaticTables.BaseInfoType, BaseModelInfo> needUpdatedModels() {
        return mNeedsUpdatedModels;
    }

    public void start() {
        Log.i(TAG, "start check to update for base models");
        // The returned task is kept only so cancel can stop it; both callbacks clear it before
        // reporting.
        mRequest = BaseInfoClient.checkUpdateDateForBaseInfo(
                new IPLAssClient.Listener<Map<String, BaseModelInfo>>() {
                    @Override
                    public void onSucceeded(Map<String, BaseModelInfo> infos) {
                        mRequest = null;
                        onFinishRequest(infos);
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        mRequest = null;
                        Log.e(TAG, "Failed to check to update date for base models", ex);
                        notifyListener(ex);
                    }
                });
    }

    private void onFinishRequest( Map<String, BaseModelInfo> infos) {
        // Without the floor navi directory, saved dates are ignored, so every reported type with a
        // JSON URL counts as needing an update.
        boolean exsistFloornavi = FocoAppDir.getFloorNaviDir().exists();
        boolean exsistShop      = false;
        boolean exsistEquip     = false;
        boolean exsistSpot      = false;
        boolean exsistRkg       = false;
        mNeedsUpdatedModels = new HashMap<StaticTables.BaseInfoType, BaseModelInfo>();
        // Walks every enum constant; in this loop a type missing from the response or with an
        // empty JSON URL is never added.
        for (BaseInfoType type : BaseInfoType.class.getEnumConstants()) {
            if (!infos.containsKey(type.getKey())) {
                continue;
            }

            BaseModelInfo info = infos.get(type.getKey());
            if (TextUtils.isEmpty(info.getJsonUrl())) {
                continue;
            }

            Date savedDate = null;
            if (exsistFloornavi) {      // フロアナビ未取得時は保存日時を参照しない
                savedDate = FocoAppPrefs.getUpdateDateForBaseInfo(type);
            }
            // Dates match only to the exact millisecond: saved 1000 and server 1000 skip the type,
            // while saved 1000 and server 1001 add it.
            if (savedDate != null
                    && savedDate.getTime() == info.getUpdateDate().getTime()) {
                continue;
            }
            mNeedsUpdatedModels.put(type, info);

            if (BaseInfoType.SHOP.equals(type)) {
                exsistShop = true;
            }

            if (BaseInfoType.EQUIPMENT.equals(type)) {
                exsistEquip = true;
            }

            if (BaseInfoType.SPOT.equals(type)) {
                exsistSpot = true;
            }
            if (BaseInfoType.PARKING_SPACE.equals(type)) {
                exsistRkg = true;
            }

        }
        // SHOP・EQUIPMENT・SPOTのいずれかが更新対象なら、残りとPARKING_SPACEも追加する
        if (exsistShop || exsistEquip || exsistSpot) {
            // Example: if only SPOT changed, SHOP, EQUIPMENT and PARKING_SPACE are added too, each
            // taken straight from the response map, even a type the loop skipped for an empty URL.
            if (!exsistShop) {
                Log.v(TAG, "checker exist SHOP");
                mNeedsUpdatedModels.put(BaseInfoType.SHOP
                        , infos.get(BaseInfoType.SHOP.getKey()));
            }
            if (!exsistEquip) {
                Log.v(TAG, "checker exist EQUIP");
                mNeedsUpdatedModels.put(BaseInfoType.EQUIPMENT
                        , infos.get(BaseInfoType.EQUIPMENT.getKey()));
            }
            if (!exsistSpot) {
                Log.v(TAG, "checker exist SPOT");
                mNeedsUpdatedModels.put(BaseInfoType.SPOT
                        , infos.get(BaseInfoType.SPOT.getKey()));
            }
            if (!exsistRkg) {
                Log.v(TAG, "checker exist PARKING_SPACE");
                mNeedsUpdatedModels.put(BaseInfoType.PARKING_SPACE
                        , infos.get(BaseInfoType.PARKING_SPACE.getKey()));
            }
        }

        // Reached only after a successful response; the failure path reports from onFailed
        // instead.
        notifyListener(null);
    }


    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }

        // Without a listener, any callback that still runs after cancel reports nothing.
        mListener = null;
    }

    private void notifyListener(IPLAssException ex) {
        if (mListener != null) {
            mListener.onCompleted(this, ex);
            // Clearing the listener after the call makes each checker report at most once.
            mListener = null;
        }
    }

    /*
     *   初回起動用のチェック（未起動かチェック）
     */
    public static boolean isFirstDownload() {
        // True when the floor navi directory is missing or no base information type has a saved
        // update date; a single saved date for any type makes it false.
        if (FocoAppDir.getFloorNaviDir().exists()) {
            for (BaseInfoType type : BaseInfoType.class.getEnumConstants()) {
                if (FocoAppPrefs.getUpdateDateForBaseInfo(type) != null) {
                   return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }
}
