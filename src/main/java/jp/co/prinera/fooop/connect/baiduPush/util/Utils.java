package jp.co.prinera.fooop.connect.baiduPush.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalsavel.util.Log;

/**
 * Baidu プッシュ用のユーティリティ
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * マニフェストの application 要素の meta-data から値を読む.
     *
     * @return 値. 無い場合は null
     */
    public static String getMetaValue(Context context, String metaKey) {
        String value = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                value = ai.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "meta-data " + metaKey + " not found", e);
        }
        return value;
    }
}
