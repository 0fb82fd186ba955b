/*
 * Posts the device UUID, a format flag and caller queries to the annotations endpoint, then turns
 * the JSON reply into Notification and Favorite records that are saved locally and handed to the
 * listener. fetch builds the request from the shared queries map and clears it afterwards. The
 * anonymous HttpDownloader listener receives the response and passes the body to parse, or reports
 * an HTTP error. For a non-null body, parse updates existing records matched by id or creates new
 * ones, saving each as it goes, and ends with one onCompleted call carrying either both lists or
 * an error.
 */
package com.zalsavel.pochi.models;

import android.text.TextUtils;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.http.HttpDownloader;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.UUIDInfoProvider;
import com.zalsavel.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AnnotationFetcher.
 */
public class AnnotationFetcher {
    /**
     * リスナーインターフェイスクラス.
     */
    public static interface Listener {
        /**
         * 取得完了時に呼ばれるメソッド
         * @param favoriteList お気に入りリスト
         * @param notificationList 告知リスト
         * @param error エラー
         */
        void onCompleted(List<Favorite> favoriteList, List<Notification> notificationList, AppException error);
    }

    private static final String TAG = "AnnotationFetcher";
    protected Listener listener;        // リスナー
    private ArrayList<Notification> notificationList;    // 告知リスト
    private ArrayList<Favorite> favoriteList;                // お気に入りリスト
    /**
     * Fixed endpoint built from the base URL in AppDefs; every fetch posts here.
     */
    private String url = AppDefs.kCMSUrl + "api/annotations";
    private String uuid;
    private String fmt;
    private HttpDownloader downloader;
    /**
     * Pending parameters for the next fetch. addQuery and fetch fill it, and fetch empties it once
     * they are passed to the downloader.
     */
    private HashMap<String, String> queries;    // クエリ

    private HttpDownloader.Listener hlistener = new HttpDownloader.Listener() {
        @Override
        public void onReceiving(final HttpDownloader dl,
                                final long receivedSize,
                                final long sumReceivedSize,
                                final long contentLength) {
        }
        @Override
        public void onReceived(final HttpDownloader dl, final HttpClientException error) {
            // A null error means the transfer finished. The body is read from memory because fetch
            // enabled in-memory reading.
            if(error == null) {
                // レスポンスが正常な場合
                parse(dl.getDownloadString());

                /* テスト用 */
                Log.d(TAG, dl.getDownloadString());
            } else {
                // エラーの場合
                if (listener != null) {
                    // Wraps the transport error so listeners see one AppException type; both lists
                    // are null in this case.
                    listener.onCompleted(null, null, new AppException(error));
                }
            }
        }
    };

    /* Constructor */
    public AnnotationFetcher(final Listener listener) {
        // The lists are created here and replaced at each parse, so each fetch returns only its
        // own entries.
        this.listener = listener;
        notificationList = new ArrayList<Notification>();
        favoriteList = new ArrayList<Favorite>();
        queries = new HashMap<String, String>();
        uuid = UUIDInfoProvider.getInstance().getUUID();
        fmt = "json";
    }

    /**
     * リセット.
     */
    public void reset() {
        // This leaves the listener and both lists null. A fetch that completes after reset still
        // saves its records but reports to no listener; parse creates the lists anew.
        listener = null;
        notificationList = null;
        favoriteList = null;
        queries.clear();
    }

    /**
     * 新着告知・お気に入りを取得する.
     * @param queryWords map
     */
    public void fetch(Map<String, String> queryWords) {
        // A new downloader is made on each call with the shared callback, so every response goes
        // through parse.
        downloader = new HttpDownloader(url, null, hlistener);
        // uuid and fmt are added before the caller's map, so a caller entry with the same key
        // replaces them.
        addQuery("uuid", uuid);
        addQuery("fmt", fmt);
        setQueries(queryWords);
        downloader.setMethodType("POST");
        downloader.addHeader("Accept", "*/*");
        // Keeps the response in memory so getDownloadString can return it.
        downloader.enableToReadMemory(null);
        downloader.start();
        // Clearing after start means each fetch sends only uuid, fmt and the parameters added
        // since the previous fetch.
        queries.clear();
    }

    /**
     * URLエンコード.
     * @param url URL
     * @return エンコード後
     */
    protected String encodeUrl(String url) {
        try {
            // UTF-8 support is required on every Java platform, so the catch only satisfies the
            // checked exception.
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * クエリ追加.
     * @param name 名前
     * @param value 値
     */
    public void addQuery(String name, String value) {
        // Null names or values are dropped silently. The value is stored already encoded, so "a b"
        // becomes "a+b".
        if (name != null && value != null) {
            queries.put(name, encodeUrl(value));
        }
    }

    /**
     * クエリ追加.
     * @param name 名前
     * @param values 値の配列
     */
    public void addQuery(String name, String[] values) {
        // Values are comma-joined before encoding, so {"x","y"} becomes "x%2Cy"; an empty array
        // adds nothing.
        if (name != null && values != null && values.length != 0) {
            queries.put(name, encodeUrl(TextUtils.join(",", values)));
        }
    }

    /* クエリ文字列をセットする (POSTメソッド用) */
    private void setQueries(Map<String, String> queryWords) {
        // Caller entries go in as given, without encoding, and replace same-named entries added
        // through addQuery.
        if(queryWords != null)
            queries.putAll(queryWords);
        if(queries.size() != 0) {
            for (Map.Entry<String, String> e : queries.entrySet()) {
                String name = e.getKey();
                String value = e.getValue();
                downloader.addQuery(name, value);
            }
        }
    }

    protected void parse(String downloadString) {
        // A null body ends here with no listener call.
        if (downloadString != null) {
            notificationList = new ArrayList<Notification>();
            favoriteList = new ArrayList<Favorite>();
            try {
                JSONObject json = new JSONObject(downloadString);
                // Both arrays are required. A missing key throws JSONException, which is reported
                // as FailedToParseJson.
                JSONArray notificationsJson = json.getJSONArray("notifications");
                JSONArray favoritesJson = json.getJSONArray("favorites");

                /* notification再設定 */
                for (int i = 0; i < notificationsJson.length(); i++) {
                    JSONObject obj = notificationsJson.getJSONObject(i);

                    // IDはわりと重要なので、空だったり読み取れなかったらエラーとしてみる
                    String notificationId = !obj.isNull("notification_id") ? obj.getString("notification_id") : null;
                    // A missing id aborts the whole parse. Records saved in earlier iterations
                    // stay saved, as nothing here rolls them back.
                    if (notificationId == null) {
                        throw new AppException(AppException.Code.FailedToParseJson);
                    }

                    // An existing notification is updated through updateFromJSONKeepStates; a new
                    // one is filled through updateFromJSON.
                    Notification notificationObj = new Notification().findByNotificationId(notificationId);
                    if (notificationObj == null) {
                        notificationObj = new Notification();
                        notificationObj.updateFromJSON(obj);
                    } else {
                        notificationObj.updateFromJSONKeepStates(obj);
                    }
                    notificationList.add(notificationObj);
                    notificationObj.save();
                }

                /* favorite再設定 */
                for (int j = 0; j < favoritesJson.length(); j++) {
                    JSONObject obj = favoritesJson.getJSONObject(j);

                    String favoriteId = !obj.isNull("favorite_id") ? obj.getString("favorite_id") : null;
                    if (favoriteId == null) {
                        throw new AppException(AppException.Code.FailedToParseJson);
                    }
                    // Lookup order is favorite_id, then spot_id, site_id, layer_id, and only the
                    // first id present after favorite_id is tried. With spot_id and layer_id both
                    // set, only the spot lookup runs, and a miss there creates a new Favorite.
                    Favorite favoriteObj = new Favorite().findByFavoriteId(favoriteId);
                    if (favoriteObj == null) {
                        String layerId = !obj.isNull("layer_id") ? obj.getString("layer_id") : null;
                        String siteId = !obj.isNull("site_id") ? obj.getString("site_id") : null;
                        String spotId = !obj.isNull("spot_id") ? obj.getString("spot_id") : null;

                        if (spotId != null) {
                            favoriteObj = new Favorite().findBySpotId(spotId);
                        } else if (siteId != null) {
                            favoriteObj = new Favorite().findBySiteId(siteId);
                        } else if (layerId != null) {
                            favoriteObj = new Favorite().findByLayerId(layerId);
                        }
                        if (favoriteObj == null) {
                            favoriteObj = new Favorite();
                        }
                    }

                    // Unlike notifications, favorites always take the full JSON update, whether
                    // found or new.
                    favoriteObj.updateFromJSON(obj);
                    favoriteList.add(favoriteObj);
                    favoriteObj.save();
                }
                if (listener != null) {
                    // Favorites come first in the argument order, before notifications.
                    listener.onCompleted(favoriteList, notificationList, null);
                }

            } catch (JSONException e) {
                Log.d(TAG, "failed json parse.");
                e.printStackTrace();
                if (listener != null) {
                    // The JSONException is kept as the cause of the app-level error.
                    listener.onCompleted(null, null, new AppException(AppException.Code.FailedToParseJson, e));
                }
            } catch (AppException e) {
                Log.d(TAG, "failed json parse.");
                if (listener != null) {
                    listener.onCompleted(null, null, e);
                }
            }
        }
    }
}
