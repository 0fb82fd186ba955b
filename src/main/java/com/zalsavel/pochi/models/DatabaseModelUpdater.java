/*
 * Base for updaters that download a server resource and hand its text to a subclass parse. update
 * appends lang, uuid, format and any stored auth token to the URL, then starts an HttpDownloader
 * that writes to a temp file and also keeps the body in memory. The inner listener forwards
 * progress, calls parse on success, or records lastError and calls onCompleted on failure. On
 * success it makes no onCompleted call itself, so parse must do it, as CategoryUpdater does.
 * update, reset and join guard the downloader field with the instance lock.
 */
package com.zalsavel.pochi.models;

import android.text.TextUtils;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.http.HttpDownloader;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.UUIDInfoProvider;
import com.zalsavel.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DatabaseModelUpdaterクラス.
 */
public abstract class DatabaseModelUpdater {

    private static final String TAG = "DatabeseModelUpdater";

    /**
     * Updaterから通知を受け取るインターフェイス.
     */
    public interface Listener {
        /**
         * 取得完了時に呼ばれるメソッド.
         * @param updater DatabaseModelUpdater
         * @param error エラー
         */
        void onCompleted(DatabaseModelUpdater updater, AppException error);

        /**
         * ダウンロード中に呼び出されるメソッド.
         * @param updater DatabaseModelUpdater
         * @param size 現在のサイズ
         * @param length コンテンツサイズ
         */
        void onProcessing(DatabaseModelUpdater updater, long size, long length);
    }

    private String url;                        // URL
    private String uuid;                        // UUID
    private String fmt;                        // フォーマット
    /**
     * Taken from the default Locale at reset, for example ja_JP, and sent as the lang parameter.
     */
    private String lang;                    // 現在のロケールを言語コードで
    private String userId;                    // BASIC認証のユーザーID
    private String password;                // BASIC認証のパスワード
    protected Listener listener;            // リスナー

    private HttpDownloader downloader;            // Downloader
    private Object parameter;        // このオブジェクトに自由にオブジェクトを設定してもらう。
    protected AppException lastError;        // 最後に出たエラー

    /**
     * Set by cancel and cleared only by reset; subclasses read it through isCanceled().
     */
    private boolean isCanceled;
    /**
     * Pre-encoded parameters sent with every update until reset clears them; update itself does
     * not empty the map.
     */
    private HashMap<String, String> queries;    // クエリ

    private HttpDownloader.Listener hlistener = new HttpDownloader.Listener() {
        @Override
        public void onReceiving(final HttpDownloader dl,
                                final long recvedSize,
                                final long totalReceivedSize,
                                final long contentSize) {
            DatabaseModelUpdater me = DatabaseModelUpdater.this;
            // Progress is forwarded only when the total length is known and positive.
            if (contentSize > 0 && me.listener != null) {
                me.listener.onProcessing(me, totalReceivedSize, contentSize);
            }
        }

        @Override
        public void onReceived(final HttpDownloader dl, final HttpClientException err) {
            DatabaseModelUpdater me = DatabaseModelUpdater.this;
            // 例外が発生しなかった場合
            if (err == null) {
                me.parse(dl.getDownloadString());
            } else {
                // A cancelled transfer becomes Canceled rather than a wrapped HTTP error, so
                // listeners can tell the two apart.
                if (err.getCode() == HttpClientException.Code.ErrorCanceled) {
                    me.lastError = new AppException(AppException.Code.Canceled);
                } else {
                    me.lastError = new AppException(AppException.Code.HttpClientException, err);
                }

                if (me.listener != null) {
                    me.listener.onCompleted(me, me.lastError);
                }
            }
            // Cleared after parse or the listener has run, unless a new download has replaced it.
            if (downloader == dl) {
                downloader = null;
            }
        }
    };

    /**
     * Constructor.
     */
    public DatabaseModelUpdater() {
        // Runs reset to set the defaults, so a new updater already has a UUID, the json format and
        // the current locale.
        reset();
    }

    /**
     * リセットメソッド.
     */
    protected void reset() {
        url = null;
        // Refreshed at every reset, so a value set through setUUID lasts only until the next
        // reset.
        uuid = UUIDInfoProvider.getInstance().getUUID();
        fmt = "json";
        lang = Locale.getDefault().toString();
        userId = null;
        password = null;
        listener = null;

        // Stops a running download under the lock shared with update and join, so none stays
        // attached to this instance.
        synchronized (this) {
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
        }

        parameter = null;
        lastError = null;
        isCanceled = false;
        // The map is created once and cleared after that, keeping the same instance.
        if (queries == null) {
            queries = new HashMap<String, String>();
        } else {
            queries.clear();
        }
    }

    /**
     * URLにパラメーターを追加する.
     * @param url URL
     * @return URL+パラメーター
     */
    protected String addUrlParameter(final String url) {
        String ret = url;
        // With base B, lang ja_JP, uuid u1 and no token, the result is
        // B?lang=ja_JP&uuid=u1&format=json. Because "?" is always added, B must carry no query of
        // its own.
        ret += "?lang=" + lang;
        if (uuid != null) {
            ret += "&uuid=" + uuid;
        }
        ret += "&format=" + fmt;

        // Read from preferences on each call, so a token saved later is picked up by the next
        // update.
        String auth_token = AppPrefs.get("auth_token");
        if (auth_token != null) {
            ret += "&auth_token=" + auth_token;
        }
        return ret;
    }

    /**
     * URLエンコード.
     * @param url URL
     * @return エンコード後
     */
    protected String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * DatabaseModelを更新する.
     * @param url URL
     * @param method メソッド
     */
    public void update(String url, String method) {
        Log.v(TAG, "startUpdate: " + url);
        Log.v(TAG, toString());

        // The body goes to a fresh temp file as well as to memory.
        String tempFile = AppDir.getTempFile("temp", null).getPath();
        String newurl = addUrlParameter(url);
        this.url = newurl;

        // The downloader is built and started under the lock, so reset and join see either none or
        // a started one. It is set up through a local reference, as cancel() may clear the field.
        synchronized (this) {
            HttpDownloader downloader = this.downloader = new HttpDownloader(newurl, tempFile, hlistener);
            // Basic auth is applied only when both user id and password are set.
            if (userId != null && password != null) {
                downloader.setBasicAuthorization(userId, password);
            }
            downloader.setMethodType(method);
            setQueries(downloader);
            downloader.addHeader("Accept", "*/*");
            // Subclasses can override getInitialSize to choose the value passed here; the base
            // returns null.
            downloader.enableToReadMemory(getInitialSize());
            downloader.start();
        }
    }

    /**
     * データベースモデルを更新する.
     * @param url データベースモデルのURL
     */
    public void update(final String url) {
        update(url, "GET");
    }

    protected Integer getInitialSize() {
        return null;
    }

    /**
     * キャンセルする.
     */
    public void cancel() {
        // The flag and error are set even when no download is running, so getLastError reports
        // Canceled afterwards.
        isCanceled = true;
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
        lastError = new AppException(AppException.Code.Canceled);
    }

    protected boolean isCanceled() {
        return isCanceled;
    }

    /**
     * ダウンロードが完了するまで待機する.
     */
    public void join() {
        // Blocks while holding the lock, so update and reset on other threads wait until the
        // download ends.
        synchronized (this) {
            if (downloader != null) {
                downloader.join();
            }
        }
    }

    protected void parse(final String buffer) {
        // 継承先で実装すべし
    }

    public AppException getLastError() {
        return lastError;
    }

    public String toString() {
        String ret = "";
        if (uuid != null) {
            ret += String.format("uuid:%s ", uuid);
        }
        // The password is masked: a set password prints as ***, a null one as null, giving for
        // example uuid:u1 userId:a pass:***.
        ret += String.format("userId:%s pass:%s", userId, password != null ? "***" : null);
        return ret;
    }

    public void addQuery(String name, String value) {
        if (name != null && value != null) {
            queries.put(name, encodeUrl(value));
        }
    }

    public void addQuery(String name, String[] values) {
        // Arrays are comma-joined and then encoded, so {"x","y"} is stored as x%2Cy; null or empty
        // input adds nothing.
        if (name == null || values == null || values.length == 0) {
            return;
        }
        queries.put(name, encodeUrl(TextUtils.join(",", values)));
    }

    /* クエリ文字列をセットする (POSTメソッド用) */
    private void setQueries(HttpDownloader downloader) {
        // Entries are copied to each new downloader. Names are sent as given, and values were
        // already encoded by addQuery.
        if(queries.size() != 0) {
            for (Map.Entry<String, String> e : queries.entrySet()) {
                String name = e.getKey();
                String value = e.getValue();
                downloader.addQuery(name, value);
            }
        }
    }

    /**
     * URLを返す.
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * UUIDを返す.
     * @return uuid
     */
    public String getUUID() {
        return uuid;
    }

    /**
     * UUIDをセットする.
     * @param value UUID
     */
    public void setUUID(String value) {
        this.uuid = value;
    }

    /**
     * ユーザーIDを返す.
     * @return userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * ユーザーIDをセットする.
     * @param value userId
     */
    public void setUserId(String value) {
        this.userId = value;
    }


    /**
     * パスワードを返す.
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * パスワードをセットする.
     * @param value password
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Listenerを返す.
     * @return listener
     */
    public Listener getListener() {
        return listener;
    }

    /**
     * Lisenerをセットする.
     * @param value Listener
     */
    public void setListener(Listener value) {
        this.listener = value;
    }

    /**
     * パラメーターを返す.
     * @return parameter
     */
    public Object getParameter() {
        return parameter;
    }

    /**
     * パラメーターをセットする.
     * @param value parameter
     */
    public void setParameter(Object value) {
        this.parameter = value;
    }

}
