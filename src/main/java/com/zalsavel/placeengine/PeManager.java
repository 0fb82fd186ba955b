/*
 * Finds the device position from Wi-Fi scans and registers this object as the broadcast receiver
 * that signals when a scan completes. Construction decodes the API key into contract bits that
 * switch the offline, online and feedback features in PeConfig, and may start an OS location
 * manager. getPeLocation scans access points through scanAccessPoints and waitGetScanResult, tries
 * the native lookup against local database files, then tries the HTTP lookup, and returns the
 * first result whose error is 0. Running positioning calls are counted in procCount under
 * procLocker; the cancelGetLocation flag makes every stage return error -10004 and wakes any
 * waiting scan. Outlier access points reported by the native lookup build up in a list until
 * reportOutlier sends them.
 */
package com.zalsavel.placeengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.locks.ReentrantLock;

/**
 * PeManagerクラスは、OSやOS提供のロケーションサービスを利用した処理や、
 * アプリが提供するロケーションサービスを利用した各測位の取得、
 * また自身が提供するロケーションサービスを利用し位置情報の取得等を行うための機能を提供します。
 *<p>
 *公開する機能は以下の通りです。
 *<br>
 *1. Wi-FIスキャンデータを取得し、サービスから自身の位置を取得するための、オンラインロケーションサービス機能。
 *<br>
 *2. Wi-Fiスキャンデータを取得し、DBから自身の位置を取得するための、オフラインロケーションサービス機能。<br>
 *3.アプリが提供するAPIを利用した際の位置情報の補正を行うための外れ値分析機能。
 */
public class PeManager extends BroadcastReceiver {
    static {
        // Supplies the native jniGetLocation and jniGetLocalDbVersion; if the library cannot be
        // loaded, initialising the class fails with an UnsatisfiedLinkError.
        System.loadLibrary("PeJni");
    }

    // デバッグ用
    /** DEBUGモード */
    static final boolean DEBUG = false;
    /** ログ出力タグ */
    static final String TAG = "PELib";

    /** ライブラリのバージョン：メジャー */
    private static final int PE_VERSION_MAJOR = 0;
    /** ライブラリのバージョン：マイナー */
    private static final int PE_VERSION_MINOR = 8;
    /** ライブラリのバージョン：追加情報 */
    private static final int PE_VERSION_EXTRA = 0;

    /** APIキー関連情報の保持（設置）事業者情報 */
    private String company = null;
    /** APIキー関連情報のアプリケーション情報 */
    private String application = null;
    /** APIキー文字列*/
    String appk = null;
    /** 位置情報の言語設定 */
    String locale = null;

    /** setFeedbackLocation()で設定されたフィードバック位置情報を保持 */
    private PeLocation currentLocation = null;
    /** 現在位置情報を登録するためのクラス */
    private PeRegisteredLocations registeredLocation = null;
    
    /** 外れ値情報を保持するリスト */
    private ArrayList<PeOutlier> outliers = new ArrayList<PeOutlier>();

    /** オフラインロケーションサービスが使用するDBファイルのパス */
    private String[] dbPath = null;
    /** 測位モード */
    private int positioningMode = 0;
    /** 外れ値分析機能が有効/無効か宣言 True=有効化 False=無効化(デフォルト) */
    private boolean outlierEnabled = false;
    /** 位置情報取得APIのURI */
    String peServerUri = "https://api.geo-service.example/loc/v2/";
    /** PlaceEngineが接続先のサーバーに接続する際のタイムアウト値*/
    int queryTimeout = 30*1000;
    /** PlaceEngineがスキャンを行う際の待機時間 */
    int scanWaitTimeout = 3;
    /** スキャン間の待機に使用するオブジェクト */
    private Object scanWaitObj = new Object();
    /** 設定オプション */
    PeOption option = null;
    /** 位置情報を取得をキャンセルするフラグ */
    private boolean cancelGetLocation = false;
    /** 使用する測位モジュールの名前 */
    String[] rpLocProviderNames = new String[] {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
    };
    /**
     * Created only when the key grants the feedback bit and stays null otherwise, so each later
     * use first checks it for null.
     */
    PeOsLocationManager locManager = null;
    /** 同期用ロック */
    private ReentrantLock procLocker = new ReentrantLock();
    /** 実行中の測位処理の数 */
    private int procCount = 0;
    /**
     * 各Wi-Fiのアクセスポイントの信号強度を比較する
     */
    private static Comparator<ScanResult> rssiComparator = new Comparator<ScanResult>(){
        // Orders access points strongest first: for levels -40 and -70, compare(-40, -70) gives
        // -70 - (-40) = -30, so the -40 entry sorts ahead.
        @Override
        public int compare(ScanResult src, ScanResult dst) {
            // Subtraction cannot overflow here because levels are small dBm values.
            return dst.level - src.level;
        }};

    /**
     * PlaceEngine初期化用。
     * PeManagerのインスタンス初期化を行う際に以下の引数に設定された情報をPlaceEngine内部を動作させるためのセッティングとして使用する。
     * 
     * @param context アプリケーションコンテキスト
     * @param appk アプリケーションを認識させるアプリケーション識別用のAPIキー
     */
    public PeManager(Context context, String appk) {
        // Passes a null option, so init builds a default PeOption.
        init(context, appk, null);
    }

    /**
     * PlaceEngine初期化用。
     * PeManagerのインスタンス初期化を行う際に以下の引数に設定された情報をPlaceEngine内部を動作させるためのセッティングとして使用する。
     * 
     * @param context アプリケーションコンテキスト
     * @param appk アプリケーションを認識させるアプリケーション識別用のAPIキー
     * @param option 各カテゴリで利用するOption種別を選択するための情報。
     *  OptionのNullの場合は、PeOptionクラスが持つ固有の初期処理が動作する。
     */
    public PeManager(Context context, String appk, PeOption option) {
        // A null option here is replaced in init by a default PeOption.
        init(context, appk, option);
    }
    /**
     * PlaceEngineの初期化を行う
     * @param context アプリケーションコンテキスト
     * @param appk アプリケーションを認識させるアプリケーション識別用のAPIキー
     * @param option 設定オプション
     */
    private void init(Context context, String appk, PeOption option) {
        // キーをデコードし、内容を保存
        this.appk = appk;
        // The three feature flags are static on PeConfig, so each new instance resets them for
        // every instance; a key that fails to decode leaves all three off and the offline and
        // online methods then throw AccessControlException.
        PeConfig.SDK_DEPLOY_LOCATION_ONLINE = false;
        PeConfig.SDK_DEPLOY_LOCATION_OFFLINE = false;
        PeConfig.SDK_DEPLOY_FEEDBACK = false;
        ArrayList<PeApikeyInfo> infos = null;
        int contract = -1;
        try {
            // Any decoding exception is swallowed, leaving infos null and every feature disabled.
            infos = PeApikeyDecoder.decode(appk);
        } catch (Exception e) {
            //失敗した場合は何もしない。
        }
        if (infos != null) {
            // Only the first entry of each type is kept; later entries of the same type are
            // ignored because the fields are already set.
            for (int i = 0; i < infos.size(); ++i) {
                PeApikeyInfo info = infos.get(i);
                switch (info.infoType) {
                case 1: // 契約情報
                    if (contract < 0) {
                        // The cast happens outside the try block, so an entry whose value is not
                        // an Integer throws ClassCastException out of the constructor.
                        contract = (Integer) info.value;
                    }
                    break;
                case 2: // 事業者情報
                    if (company == null) {
                        company = (String) info.value;
                    }
                    break;
                case 3: // アプリケーション情報
                    if (application == null) {
                        application = (String) info.value;
                    }
                    break;
                }
            }
            // Each feature is one bit of the contract word; for example, 0xC000 enables online and
            // offline lookup but not feedback, since bit 0x2000 is clear.
            PeConfig.SDK_DEPLOY_LOCATION_ONLINE = ((contract & 0x4000) != 0);
            PeConfig.SDK_DEPLOY_LOCATION_OFFLINE = ((contract & 0x8000) != 0);
            PeConfig.SDK_DEPLOY_FEEDBACK = ((contract & 0x2000) != 0);
        }
        this.context = context;
        Locale loc = Locale.getDefault();
        // Produces strings such as "ja-JP"; if the default locale has no country, the result ends
        // in a bare dash, such as "en-".
        locale = String.format("%s-%s", loc.getLanguage(), loc.getCountry().toUpperCase());

        if (option == null) option = new PeOption();
        this.option = option;
        // Feedback forces use of the OS location manager, which tracks the GPS and network
        // providers with the update interval and distance taken from the option and starts at
        // once.
        if (PeConfig.SDK_DEPLOY_FEEDBACK) {
            option.setUseLocationManager(true);
            locManager = new PeOsLocationManager(context, rpLocProviderNames, 0);
            locManager.setUpdateTrigger(option.getUpdateTick(), option.getUpdateDistance());
            locManager.start();
        }

        // Holds the reference locations that offline lookup and outlier analysis read and write.
        registeredLocation = new PeRegisteredLocations();
    }
    /** アプリケーションコンテキスト */
    Context context;

    /**
     * オフラインで使用するデータベースファイルのパスを設定する
     * @param dbPath オフラインで使用する単一のDBファイルのPathを設定する
     */
    public void setLocalDbPath(String dbPath) {
        // Wraps the single path in an array so both overloads share one copy routine.
        this.setLocalDbPath(new String[] { dbPath });
    }
    /**
     * オフラインで使用するデータベースファイルのパスを設定する
     * @param dbPath オフラインで使用する複数のDBファイルのPathを設定する
     */
    public void setLocalDbPath(String[] dbPath) {
        // The array is copied element by element, so later changes to the caller's array do not
        // affect the search; a null array or null element throws NullPointerException.
        this.dbPath = new String[dbPath.length];
        for (int i = 0; i < this.dbPath.length; ++i) {
            this.dbPath[i] = new String(dbPath[i]);
        }
    }
    /**
     * オフラインで使用するデータベースファイルのパスを取得する
     * @return 設定されているデータベースファイルのPath
     */
    public String[] getLocalDbPath() {
        // Returns the internal array itself, so changing its elements changes which paths later
        // lookups search.
        return this.dbPath;
    }
    /**
     * 測位結果で返却する住所などの言語/国の設定を行う
     * @param locale <language>-<COUNTRY>を固定長文字列にしたもの。
     * 例えば「ja-JP」、「en-US」。
     * 未設定の時は端末で設定された言語が適用される。
     * @return 前回設定されていた文字列が返却される
     */
    public String setLocale(String locale) {
        // Swaps in the new value without checking it and returns the old one; a null is stored and
        // later passed to the request builders.
        String p = this.locale;
        this.locale = locale;
        return p;
    }
    /**
     * 測位結果で返却する住所などの言語/国の設定を取得する
     * @return <language>-<COUNTRY>を固定長文字列にしたもの。
     * 例えば「ja-JP」、「en-US」。
     * 未設定の時は端末で設定された言語。
     */
    public String getLocale() {
        return this.locale;
    }
    /**
     * ローカルDBファイルのバージョンを取得する
     * @param path オフラインで使用するDBファイルのPathを設定する
     */
    protected static long getLocalDbVersion(String path) {
        // Delegates to the native reader; the path is not checked on the Java side.
        return jniGetLocalDbVersion(path);
    }
    /**
     * ライブラリスペックバージョンを取得する。
     * @return ライブラリバージョン番号
     */
    public long getSdkVersion() {
        // Returns the fixed value 8; it is not built from the PE_VERSION fields.
        return 8L;
    }
    /**
     * 測位モードを設定する。
     * @param mode 0 または 1。範囲外の値は無視される。
     */
    public void setPositioningMode(int mode) {
        // Only 0 and 1 are stored; for example, 2 or -1 leaves the current mode unchanged.
        if (mode >= 0 &&
                mode < 2) {
            positioningMode = mode;
        }
    }
    /**
     * 測位モードを取得する
     */
    public int getPositioningMode() {
        return positioningMode;
    }

    /**
     * ロケーションサービスのデータベースを用いて位置を検索する
     * @param dbFile データベースファイル
     * @param queryInfo 測位クエリ情報
     * @return 外れ値情報付きの位置情報
     */
    private native PeLocationWithOutlier jniGetLocation(String dbFile, PeQueryInfo queryInfo);
    /**
     * ロケーションサービスのデータベースのバージョンを取得後に返す
     * @param dbFile データベースファイル
     * @return ロケーションサービスのデータベースのバージョンナンバー
     */
    private native static long jniGetLocalDbVersion(String dbFile);

    /**
     * 位置情報の状態を復元
     */
    public void postResume() {
        // Restarts the OS location updates that preSleep stopped.
        if (locManager != null) locManager.start();
    }
    /**
     * 位置情報の処理を停止    
     */
    public void preSleep() {
        // Blocks until every running positioning call has ended before stopping OS location
        // updates.
        cancel();
        if (locManager != null) locManager.abort();
    }
    /**
     * 登録されているローカルDBを順に用いて位置を検索する
     */
    private PeLocation getLocation(PeQueryInfo que) {
        // Queries each database in order and returns the first result whose error is 0; a failed
        // result is remembered, so if every database fails, the last non-null result is returned.
        // For example, results (error -5, null, error 0) return the third, and (error -5, null)
        // return the -5 result.
        PeLocation oloc = null;
        boolean ldbUsed = false;
        // A null or empty list means no database was found, which ends at error -10003 below.
        String[] ldbs = searchAllLocalDbFiles();
        if (ldbs != null && ldbs.length > 0) {
            for (String dbString : ldbs) {
                // 位置検索
                PeLocationWithOutlier loc = jniGetLocation(dbString, que);
                if (loc != null) {
                    if (loc.getErr() == 0) {
                        // 外れ値情報確認
                        if (loc.outlier != null && loc.outlier.length > 0) {
                            // Each outlier entry is matched by PeOutlier.equals against the stored
                            // outliers; a match bumps its count with the entry's timestamp, and a
                            // miss appends a new PeOutlier.
                            for (PeScanResultEntry ap : loc.outlier) {
                                boolean finded = false;
                                for (PeOutlier poo : outliers) {
                                    if (poo.equals(ap)) {
                                        poo.incrementCount(ap.timestamp);
                                        finded = true;
                                        Log.v(TAG, "outlier " + ap.BSSID + " count " + poo.getCount());
                                        break;
                                    }
                                }
                                if (!finded) {
                                    outliers.add(new PeOutlier(ap));
                                    Log.v(TAG, " new outlier " + ap.BSSID);
                                }
                            }
                        }
                        oloc = loc.getPeLocation();
                        return oloc;
                    } else {
                        oloc = loc.getPeLocation();
                    }
                }
                // Marks that at least one database was consulted, even when the native call
                // returned null.
                ldbUsed = true;
            }
        }
        // No usable database gives error -10003.
        if (!ldbUsed) {
            // 検索に使えるDBが無い
            oloc = new PeLocation();
            oloc.setErr(-10003);
        } else if (oloc == null) {
            oloc = new PeLocation();
            oloc.setErr(-11001);
        }
        return oloc;
    }
    /**
     * 登録されているローカルDBファイルをすべて検索
     * @return 見つかったDBファイルのパスの配列
     */    
    private String[] searchAllLocalDbFiles() {
        // Returns null when no path was ever set, and an empty array when set paths hold no
        // databases; callers treat both as having no database.
        String[] ret = null;
        if (dbPath != null) {
            List<String> retList = new ArrayList<String>();
            for (String path : dbPath) {
                String[] list = searchLocalDbFiles(path);
                if (list != null) {
                    for (String p : list) retList.add(p);
                }
            }
            ret = retList.toArray(new String[0]);
        }
        return ret;
    }
    /**
     * 登録されているローカルDBファイルの名前を返す
     * @return String[] 名前の配列
     */
    private String[] searchLocalDbFiles(String path) {
        // A missing path gives null and a plain file is used as is; a directory contributes its
        // .ped files first and then any pedb.dat, in listFiles order within each group.
        String[] ret = null;
        File p = new File(path);
        if (!p.exists()) return null;
        if (p.isFile()) {
            ret = new String[] { path };
        } else {
            List<String> pedbDatList = new ArrayList<String>();
            List<String> pedList = new ArrayList<String>();
            File[] list = p.listFiles();
            for (int i = 0; i < list.length; ++i) {
                if (list[i].getName().equals("pedb.dat"))
                    pedbDatList.add(list[i].getAbsolutePath());
                if (list[i].getName().endsWith(".ped"))
                    pedList.add(list[i].getAbsolutePath());
            }
            // Sized exactly for both groups so pos ends at ret.length.
            ret = new String[pedbDatList.size() + pedList.size()];
            int pos = 0;
            for (String n : pedList) ret[pos++] = n;
            for (String n : pedbDatList) ret[pos++] = n;
        }
        return ret;
    }
    /**
     * 信号強度順に並べ、アドホックモードのアクセスポイント等を除外する
     */
    private List<ScanResult> excludeUnusedAp(List<ScanResult> scanResult, int max) {
        // Sorts the caller's list in place, strongest first, then keeps at most max entries,
        // skipping ad-hoc (IBSS) networks and SSIDs containing "___".
        Collections.sort(scanResult, rssiComparator);
        ArrayList<ScanResult> result = new ArrayList<ScanResult>(max);
        for (ScanResult ap : scanResult) {
            // The size check comes before filtering, so the result never exceeds max even when
            // skipped entries follow.
            if (result.size() >= max) break;
            // アドホックモードの際は何もしない
            if (ap.capabilities.toLowerCase().indexOf("ibss") >= 0) continue;
            // SSIDに「___」が含まれていた場合は除外
            if (ap.SSID.indexOf("___") < 0) result.add(ap);
            else Log.v(TAG, "excluded" + ap.SSID);
        }
        return result;
    }

    /**
     * PlaceEngine測位を行うメソッド
     * オンライン処理/オフライン処理の双方を設定の結果を使用し処理させて、結果からいずれ(または同時)かの測位結果を返す。
     * @return Pe測位の位置情報。オプションの変更により、測位の精度処理内容が変更される
     */
    public PeLocation getPeLocation() {
        // All null arguments mean default scan settings, no filter and no callbacks.
        return getPeLocation(null, null, null);
    }

    /**
     * オンライン/オフライン状態に応じて処理させて結果を返す
     * @param option API機能関係の細部設定のオプション情報
     * @param filter フィルタリング用の情報
     * @param callback コールバック用のメッセージ
     * @return 測位結果
     */
    public PeLocation getPeLocation(PeScanOption option, PeScanFilter filter, PeScanCallback callback) {
        // Counts this call so that cancelGetLocation can raise the flag at any point in the
        // sequence, including between the offline and online stages.
        PeLocation tmp = null;
        PeLocation ret = null;
        PeScanResult scanResult = null;
        procLocker.lock();
        ++procCount;
        procLocker.unlock();
        try {
        // An invalid scan option gives error -10006 without scanning.
        if (checkParameters(option, filter)) {
            if (PeConfig.SDK_DEPLOY_LOCATION_OFFLINE) {
                if (scanResult == null) {
                    // The scan is done once here and handed to the offline stage so it does not
                    // scan again.
                    scanResult = scanAccessPoints(option, filter, callback);
                    if (cancelGetLocation) {
                        ret = new PeLocation();
                        ret.setErr(-10004);
                        return ret;
                    }
                }
                try {
                    // The offline stage counts itself as another running call; any exception
                    // escaping it becomes error -10007.
                    tmp = getPeLocationOffline(option, filter, callback, scanResult);
                } catch (Exception e) {
                    ret = new PeLocation();
                    ret.setErr(-10007);
                    return ret;
                }
                // A successful offline result is stored in a PeQueryLocalDB filter and returned
                // without trying online.
                if (tmp != null && tmp.getErr() == 0) {
                    if (filter != null && filter instanceof PeQueryLocalDB) {
                        ((PeQueryLocalDB)filter).setLastLocation(tmp);
                    }
                    ret = tmp;
                    return ret;
                }
                // Kept so that a failed offline result is still returned when online lookup is
                // disabled.
                ret = tmp;
            }
            // The offline stage may itself have consumed the flag and returned -10004, so that
            // error code counts as a cancellation as well.
            if (cancelGetLocation || (ret != null && ret.getErr() == -10004)) {
                ret = new PeLocation();
                ret.setErr(-10004);
                return ret;
            }
            if (PeConfig.SDK_DEPLOY_LOCATION_ONLINE) {
                // Scans again only when offline lookup is disabled or its scan returned null.
                if (scanResult == null) {
                    scanResult = scanAccessPoints(option, filter, callback);
                    if (cancelGetLocation) {
                        ret = new PeLocation();
                        ret.setErr(-10004);
                        return ret;
                    }
                }
                try {
                    tmp = getPeLocationOnline(option, filter, callback, scanResult);
                } catch (Exception e) {
                    ret = new PeLocation();
                    ret.setErr(-10007);
                    return ret;
                }
                if (tmp != null && tmp.getErr() == 0) {
                    if (filter != null && filter instanceof PeQueryLocalDB) {
                        ((PeQueryLocalDB)filter).setLastLocation(tmp);
                    }
                    ret = tmp;
                    return ret;
                }
                ret = tmp;
            }
            // A cancellation during the online stage overrides whatever result it produced.
            if (cancelGetLocation) {
                ret = new PeLocation();
                ret.setErr(-10004);
            }
        } else {
            ret = new PeLocation();
            ret.setErr(-10006);
        }
        } finally {
            procLocker.lock();
            // The flag is cleared only when the last running call ends; for example, getPeLocation
            // plus the offline call make a count of 2, the inner finally drops it to 1 and keeps
            // the flag, and this one drops it to 0 and clears it.
            if (--procCount == 0) cancelGetLocation = false;
            procLocker.unlock();
        }
        return ret;
    }

    /**
     * オフライン処理関係の位置情報の取得
     */
    public PeLocation getPeLocationOffline() throws Exception {
        // Uses default settings with no filter or callback and scans afresh.
        return getPeLocationOffline(null, null, null);
    }
    /**
     * オフライン処理関係の位置情報の取得
     * @param option APIオプション機能関係の細部設定の諸情報を格納したオプション情報
     * @param filter フィルタリング用の対象情報
     * @param callback 各情報を取得する際にCallback呼び出しすための呼び出し用
     * @return PeLocation オフライン機能で取得された位置情報
     */
    public PeLocation getPeLocationOffline(PeScanOption option, PeScanFilter filter, PeScanCallback callback) throws Exception {
        return getPeLocationOffline(option, filter, callback, null);
    }
    /**
     * The scanResult parameter lets getPeLocation pass in its own scan; when null, this method
     * scans itself.
     */
    private PeLocation getPeLocationOffline(PeScanOption option, PeScanFilter filter, PeScanCallback callback, PeScanResult scanResult) throws AccessControlException {
        PeLocation ret = null;
        // Rejected outright when the key lacks the offline bit.
        if (!PeConfig.SDK_DEPLOY_LOCATION_OFFLINE) {
            throw new AccessControlException("access denied");
        }
        // Counting and the cancellation check share one lock; a pending cancellation is consumed
        // by clearing the flag, undoing the count and returning -10004 at once.
        procLocker.lock();
        ++procCount;
        if (cancelGetLocation) {
            cancelGetLocation = false;
            --procCount;
            procLocker.unlock();
            ret = new PeLocation();
            ret.setErr(-10004);
            return ret;
        }

        procLocker.unlock();
        try {
            if (!checkParameters(option, filter)) {
                ret = new PeLocation();
                ret.setErr(-10006);
                return ret;
            }
            // Checked before scanning, so a missing database costs no scan.
            String[] ldbs = searchAllLocalDbFiles();
            if (ldbs == null || ldbs.length == 0) {
                ret = new PeLocation();
                ret.setErr(-10003);
                return ret;
            }

            // outlier有効でOS位置情報利用ならばOS位置情報を登録
            if (outlierEnabled && this.option.getUseAndroidLocationManager()) {
                try {
                    getOsLocation();
                } catch (Exception e) {
                    Log.v(TAG, e.getStackTrace().toString());
                }
            }
            PeLocation tmp = null;
            // スキャン
            if (scanResult == null) {
                scanResult = scanAccessPoints(option, filter, callback);
                if (cancelGetLocation) {
                    ret = new PeLocation();
                    ret.setErr(-10004);
                    return ret;
                }
            }
            if (scanResult != null && scanResult.size() > 0) {
                // The query timestamp is in seconds.
                long ts = System.currentTimeMillis()/1000;
                // PlaceEngine提供用DB読み込み開始
                PeQueryInfo que = new PeQueryInfo(ts, scanResult, positioningMode);
                PeLocation rloc = null;
                // The last registered location is sent to the native lookup as a reference point;
                // without one, time 0 and NaN coordinates mark that none exists.
                if (outlierEnabled) {
                    rloc = registeredLocation.getLastLocation();
                }
                if (rloc != null) {
                    que.rp_time = rloc.getTimestamp();
                    que.rp_lon = rloc.getLongitude();
                    que.rp_lat = rloc.getLatitude();
                } else {
                    que.rp_time = (long) 0;
                    que.rp_lon = Double.NaN;
                    que.rp_lat = Double.NaN;
                }
                // getLocation may also add outlier access points to the shared list.
                tmp = getLocation(que);
                if (cancelGetLocation) {
                    ret = new PeLocation();
                    ret.setErr(-10004);
                    return ret;
                }
            } else if (scanResult == null) {
                tmp = new PeLocation();
                tmp.setErr(-10002);
            } else {
                tmp = new PeLocation();
                tmp.setErr(-11001);
            }
            loggingPositioningResult("PE(offline)", tmp);
            // A result with a real longitude is registered as a type-4 reference, so it can serve
            // as the reference point for the next offline query.
            if (outlierEnabled && tmp != null && !Double.isNaN(tmp.getLongitude())) {
                try {
                    registeredLocation.AddLocation(4, tmp);
                } catch (Exception e) {
                    Log.v(TAG, e.getStackTrace().toString());
                }
            }
            ret = tmp;
            // The result is stored in a PeQueryLocalDB filter whether or not it succeeded.
            if (filter != null && filter instanceof PeQueryLocalDB) {
                ((PeQueryLocalDB)filter).setLastLocation(ret);
            }
        } catch (Exception e) {
            // Any other exception becomes error -10005 instead of propagating.
            Log.e(TAG, "PE(offline)" + e);
            ret = new PeLocation();
            ret.setErr(-10005);
        } finally {
            procLocker.lock();
            // Same rule as getPeLocation: the flag survives until the outermost running call ends.
            if (--procCount == 0) cancelGetLocation = false;
            procLocker.unlock();
        }
        return ret;
    }
    /**
     * Builds a string such as "app.process/1.2 Android/30", using versionCode when versionName is
     * null; on an exception, whatever was assembled so far is returned.
     */
    private String getUserAgent() {
        String userAgent = "";
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                if (appInfo.processName != null)
                    userAgent += appInfo.processName;
            }
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_INSTRUMENTATION);
                if (info != null) {
                    if (info.versionName != null)
                        userAgent += "/"+info.versionName;
                    else
                        userAgent += "/"+info.versionCode;
                }
            }
            userAgent += " Android/"+android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
            // 失敗した場合はそれまでに組み立てた文字列を使用
        }
        return userAgent;
    }

    /**
     * 位置情報を取得
     */
    public PeLocation getPeLocationOnline() throws Exception {
        // Uses default settings with no filter or callback and scans afresh.
        return getPeLocationOnline(null, null, null);
    }
    /**
     * 位置情報を取得（取得パラメータを指定）
     * @param option スキャン設定のオプションを格納したオブジェクト
     * @param filter スキャン終了時にPlaceEngine内部で行う追加設定の情報を示すためのデータ
     * @param callback コールバック呼び出し用関数のインスタンス
     */
    public PeLocation getPeLocationOnline(PeScanOption option, PeScanFilter filter, PeScanCallback callback) throws Exception {
        return getPeLocationOnline(option, filter, callback, null);
    }
    private PeLocation getPeLocationOnline(PeScanOption option, PeScanFilter filter, PeScanCallback callback, PeScanResult scanResult) throws AccessControlException {
        PeLocation ret = null;
        // Rejected outright when the key lacks the online bit.
        if (!PeConfig.SDK_DEPLOY_LOCATION_ONLINE) {
            throw new AccessControlException("access denied");
        }
        // Counts this call and consumes a pending cancellation just as the offline path does.
        procLocker.lock();
        ++procCount;
        if (cancelGetLocation) {
            cancelGetLocation = false;
            --procCount;
            procLocker.unlock();
            ret = new PeLocation();
            ret.setErr(-10004);
            return ret;
        }

        procLocker.unlock();
        try {
            if (!checkParameters(option, filter)) {
                ret = new PeLocation();
                ret.setErr(-10006);
                return ret;
            }
            PeLocation tmp = null;
            // The request builder is created before the scan so it can receive the key, language
            // and reference point.
            PeGetLocatoinJsonBuilder builder = PeGetLocatoinJsonBuilder.createBuilder(context, null);
            // スキャン
            if (scanResult == null) {
                scanResult = scanAccessPoints(option, filter, callback);
                if (cancelGetLocation) {
                    ret = new PeLocation();
                    ret.setErr(-10004);
                    return ret;
                }
            }
            if (scanResult != null && scanResult.size() > 0) {
                long ts = System.currentTimeMillis()/1000;
                // PlaceEngine位置情報取得リクエストの開始
                PeQueryInfo que = new PeQueryInfo(ts, scanResult);

                Dictionary<String, String> requestProps = new Hashtable<String, String>();
                // User-Agent の指定
                String ua = getUserAgent();
                requestProps.put("User-Agent", ua);
                builder.setApplicationKey(appk);
                builder.setLanguage(locale);
                // A location set through setFeedbackLocation takes priority as the reference
                // point, its seconds timestamp converted to milliseconds; otherwise the OS
                // manager's last fix is used, if there is a manager.
                if (currentLocation != null) {
                    Location loc = new Location("placeengine");
                    loc.setLongitude(currentLocation.getLongitude());
                    loc.setLatitude(currentLocation.getLatitude());
                    loc.setTime(currentLocation.getTimestamp() * 1000L);
                    builder.setReferencePoint(loc);
                } else if (locManager != null) {
                    builder.setReferencePoint(locManager.getLastLocation());
                }
                // Sends the query over HTTP with a timeout of 30000 ms by default.
                tmp = PeUtil.queryPeGetLocationOnline(peServerUri, queryTimeout, requestProps, builder, que);
                // A cancellation during the request replaces its result with -10004.
                if (cancelGetLocation) {
                    tmp = new PeLocation();
                    tmp.setErr(-10004);
                }
            } else if (scanResult == null) {
                tmp = new PeLocation();
                tmp.setErr(-10002);
            } else {
                tmp = new PeLocation();
                tmp.setErr(-11001);
            }
            loggingPositioningResult("PE(online)", tmp);
            ret = tmp;
            if (filter != null && filter instanceof PeQueryLocalDB) {
                ((PeQueryLocalDB)filter).setLastLocation(ret);
            }
        } catch(Exception e) {
            Log.e(TAG, "PE(online)", e);
            ret = new PeLocation();
            ret.setErr(-10005);
        } finally {
            // Every online exit clears the flag and decrements the count, whatever the remaining
            // count is.
            procLocker.lock();
            --procCount;
            cancelGetLocation = false;
            procLocker.unlock();
        }
        return ret;
    }

    /**
     * A null option is valid; otherwise wait time must be at least 0 and scan count and maximum
     * scan time above 0. For example, a scan count of 0 makes the callers return -10006.
     */
    private boolean checkParameters(PeScanOption option, PeScanFilter filter) {
        /* スキャンオプションがあった場合の判定条件 */
        return (option == null) ||
                (option.getScanWaitTime() >= 0 &&
                option.getScanCount() > 0 &&
                option.getMaxScanTime() > 0);
    }
    /**
     * オンラインまたはオフラインの測位処理が実行中の場合はキャンセルさせる
     */
    public void cancelGetLocation() {
        // The flag is raised only while something is running, so a cancel with nothing running
        // does not abort the next call.
        procLocker.lock();
        if (procCount != 0) {
            cancelGetLocation = true;
        }
        procLocker.unlock();
        // Wakes a waitGetScanResult that is waiting on this object's monitor for scan completion.
        synchronized (this) {
            try {
                notifyAll();
            } catch (IllegalMonitorStateException e) {
                Log.v(TAG, e.getStackTrace().toString());
            }
        }
        // Wakes the pause between repeated scans in scanAccessPoints.
        synchronized (scanWaitObj) {
            try {
                scanWaitObj.notifyAll();
            } catch (IllegalMonitorStateException e) {
                Log.v(TAG, e.getStackTrace().toString());
            }
        }
    }
    /**
     * OS位置情報を取得する
     * 外れ値分析が有効な場合は取得した位置情報を登録する
     */
    public PeLocation getOsLocation() {
        PeLocation loc = null;
        // Returns null when there is no manager or no fix yet; the fix time is converted from
        // milliseconds to seconds and the accuracy truncated to int.
        Location lloc = (locManager != null) ? locManager.getLastLocation() : null;
        if (locManager != null && lloc != null) {
            loc = new PeLocation(
                (lloc.getTime()/1000),
                lloc.getLongitude(),
                lloc.getLatitude(),
                (int)lloc.getAccuracy(),
                null, 
                lloc.getProvider());

            // With outlier analysis on, the fix is registered as a reference of type 1.
            if (outlierEnabled) {
                try {
                    registeredLocation.AddLocation(1, loc);
                } catch (Exception e) {
                    Log.v(TAG, e.getStackTrace().toString());
                }
            }
        }
        if (loc != null && lloc != null) {
            loggingPositioningResult("OS(" + lloc.getProvider() + ")", loc);
        }
        return loc;
    }
    /**
     * PlaceEngineのスキャン関数
     * @param option スキャン設定。nullの場合は既定値を使用する
     * @param filter スキャン結果のフィルタ
     * @param callback スキャン結果を受け取るコールバック
     * @return PeScanResult スキャン結果。キャンセルされた場合はnull
     */
    public PeScanResult scanAccessPoints(PeScanOption option, PeScanFilter filter, PeScanCallback callback) {
        // Runs up to getScanCount scans, stopping early on cancellation; each scan waits at most
        // getMaxScanTime seconds.
        if (option == null) option = new PeScanOption();
        List<ScanResult> scans = null;
        PeScanResult pscans = new PeScanResult();
        for (int i = 0; i < option.getScanCount() && !cancelGetLocation; ++i) {
            // Seconds are converted to milliseconds for the wait.
            scans = waitGetScanResult(option.getMaxScanTime()*1000);
            if (scans != null) {
                long ts = System.currentTimeMillis()/1000;
                pscans = new PeScanResult(ts, scans);
                if (callback != null) {
                    // The callback sees every raw scan before filtering.
                    callback.onRawScanResultObtain(pscans);
                }
                if (filter != null) {
                    filter.addRawScanResult(pscans);
                    // A PeQueryLocalDB filter lists which scanned BSSIDs need positions; each one
                    // is located on its own through the offline lookup and the results are handed
                    // back with setApLocations.
                    if (filter instanceof PeQueryLocalDB) {
                        String[] bssidArray = null;
                        ArrayList<String> rowBssidList = new ArrayList<String>();
                        for(PeScanResultEntry pse : pscans){
                            rowBssidList.add(pse.getBssid());
                        }
                        if(rowBssidList.size() > 0){
                            bssidArray = ((PeQueryLocalDB)filter).getBssidsForObtainApLocations(
                                    rowBssidList.toArray(new String[rowBssidList.size()]));
                        }
                        if (bssidArray != null && bssidArray.length > 0) {
                            ArrayList<PeApLocationInfo> apLocationInfoList = new ArrayList<PeApLocationInfo>();
                            for(String bssid : bssidArray){
                                PeScanResultEntry searchedPse = null;
                                for(PeScanResultEntry pse : pscans){
                                    // The first entry with that BSSID is used; listed BSSIDs
                                    // absent from the scan are skipped.
                                    if(pse.getBssid().equals(bssid)){
                                        searchedPse = pse;
                                        break;
                                    }
                                }
                                if(searchedPse != null){
                                    List<PeScanResultEntry> accessPoint = new ArrayList<PeScanResultEntry>(1);
                                    accessPoint.add(searchedPse);
                                    long ts2 = System.currentTimeMillis()/1000;
                                    PeQueryInfo que2 = new PeQueryInfo(ts2, accessPoint, positioningMode);
                                    // Single-AP lookups carry no reference point.
                                    que2.rp_time = (long) 0;
                                    que2.rp_lon = Double.NaN;
                                    que2.rp_lat = Double.NaN;
                                    PeLocation apLocation = getLocation(que2);
                                    apLocationInfoList.add(new PeApLocationInfo(searchedPse.getBssid(), searchedPse.getSsid(), apLocation));
                                }
                            }
                            ((PeQueryLocalDB)filter).setApLocations(apLocationInfoList.toArray(new PeApLocationInfo[apLocationInfoList.size()]));
                        }
                    }
                }
            } else {
                // A failed scan clears pscans, so without a filter only the last scan decides the
                // result.
                pscans = null;
            }
            synchronized (scanWaitObj) {
                procLocker.lock();
                // Pauses only between scans, never after the last; for example, three scans with a
                // 2 s wait pause at most twice.
                boolean pause = i+1 < option.getScanCount() && !cancelGetLocation;
                procLocker.unlock();
                if (pause) {
                    try {                        
                        // A wait time of 0 skips the pause; cancelGetLocation's notifyAll can end
                        // it early.
                        if (option.getScanWaitTime() > 0)
                            scanWaitObj.wait(option.getScanWaitTime()*1000);
                    } catch (Exception e) {
                        Log.e(TAG, "exception scanWaitObj.wait", e);
                    }
                }
            }
        }
        PeScanResult ret = null;
        // A cancelled scan returns null and the filtered callback is not called.
        if (!cancelGetLocation) {
            if (filter != null) {
                // With a filter, the result comes from the filter's accumulated scans rather than
                // the last raw scan.
                ret = filter.getFilteredScanResult();
                loggingScanningPeResult(ret);
            } else {
                ret = pscans;
            }
            if (callback != null) {
                callback.onFilteredScanResultObtain(ret);
            }
        }
        return ret;
    }
    /**
     * Wi-Fi APのスキャン結果をWaitモード(Scan完了もしくは一定時間経過)し取得する
     * @param waitLength スキャン完了を待機する最大時間（ミリ秒）
     * @return ScanResults取得結果
     */
    private synchronized List<ScanResult> waitGetScanResult(int waitLength) {
        // The method is synchronized so that wait() releases the monitor that the synchronized
        // onReceive needs in order to notify.
        List<ScanResult> ret = null;
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, no scan is started and null is returned.
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // A scan-only Wi-Fi lock is held for the duration of the scan.
            WifiManager.WifiLock lk = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "PE");
            lk.acquire();
            // The receiver is registered before startScan; onReceive cannot notify until wait
            // releases the monitor, so the result broadcast still wakes this wait.
            context.registerReceiver(this,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wm.startScan();
            try {
                // The wait ends on the results broadcast, on the timeout, or on a cancel notify;
                // results are read in each case.
                wait(waitLength);
                // Keeps up to the 128 strongest usable access points.
                ret = excludeUnusedAp(wm.getScanResults(), 128);
            } catch (Exception e) {
                Log.e(TAG, "exception waitGetScanResult", e);
            }
            try{
                // Unregistering is guarded separately so the lock is still released if it fails.
                context.unregisterReceiver(this);
            } catch(Exception e) {
                Log.e(TAG, "exception waitGetScanResult", e);
            }
            lk.release();
        }
        loggingScanningResult(ret);
        return ret;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        // Wakes waitGetScanResult when the system reports that scan results are ready.
        notifyAll();
    }

    // Logging
    public String getLoggingDir() {
        // Delegates to the shared PeLogger setting.
        return PeLogger.getLoggingDir();
    }
    public void setLoggingDir(String path) {
        PeLogger.setLoggingDir(path);
    }
    /**
     * Writes one CSV line: current seconds, result timestamp, error, method, latitude and
     * longitude to six decimals, floor and address; Locale.US keeps the decimal point a dot.
     */
    private void loggingPositioningResult(String method, PeLocation loc) {
        if (loc != null && isLoggingEnabled()) {
            String res = String.format(Locale.US, "%d,%d,%d,%s,%.6f,%.6f,%s,%s",
                    System.currentTimeMillis()/1000,
                    loc.getTimestamp(),
                    loc.getErr(),
                    method,
                    loc.getLatitude(),
                    loc.getLongitude(),
                    (loc.getFloor() != null) ? loc.getFloor() : "",
                    (loc.getAddr() != null) ? loc.getAddr().toString("") : "");
            res += "\n";
            PeLogger.logging("LOCATION", res);
        }
    }
    /**
     * Logs the raw scan between start and end markers that share one timestamp, applying the same
     * ad-hoc and "___" exclusions as excludeUnusedAp but without its limit of 128.
     */
    private void loggingScanningResult(List<ScanResult> scans) {
        if (isLoggingEnabled()) {
            long ts = System.currentTimeMillis()/1000;
            String res = "---start " + ts + "\n";
            PeLogger.logging("SCANNING", res);
            if (scans != null) {
                for (ScanResult ap : scans) {
                    // Eliminates Ad-hoc AP
                    if (ap.capabilities.toLowerCase().indexOf("ibss") >= 0) continue;
                    if (ap.SSID.indexOf("___") < 0) {
                        res = String.format("%s,%d,%s\n", ap.BSSID, ap.level, ap.SSID);
                        PeLogger.logging("SCANNING", res);
                    }
                    else Log.v(TAG, "excluded" + ap.SSID);
                }
            }
            res = "---end " + ts + "\n";
            PeLogger.logging("SCANNING", res);
        }
    }
    /**
     * Logs the filtered scan between start and end markers without excluding any entry.
     */
    private void loggingScanningPeResult(PeScanResult scans) {
        if (isLoggingEnabled()) {
            long ts = System.currentTimeMillis()/1000;
            String res = "---start " + ts + "\n";
            PeLogger.logging("FILTERED", res);
            if (scans != null) {
                for (PeScanResultEntry ap : scans) {
                    res = String.format("%s,%d,%s\n", ap.BSSID, ap.level, ap.SSID);
                    PeLogger.logging("FILTERED", res);
                }
            }
            res = "---end " + ts + "\n";
            PeLogger.logging("FILTERED", res);
        }
    }
    /**
     * Delegates to PeLogger, so the setting is shared beyond this instance.
     */
    public void setLoggingEnabled(boolean enabled) {
        PeLogger.setLoggingEnabled(enabled);
    }
    public boolean isLoggingEnabled() {
        return PeLogger.isLoggingEnabled();
    }

    /**
     * 実行中の測位処理をキャンセルし、終了するまで待機する
     */
    public void cancel() {
        // Raises the flag, then polls every 100 ms until no positioning call is counted as
        // running; an interrupt ends the wait early and is only logged.
        cancelGetLocation();
        // 処理が完了するまで待機
        boolean finished = true;
        try {
            do {
                procLocker.lock();
                finished = (procCount == 0);
                procLocker.unlock();
                if (!finished) Thread.sleep(100);
            } while(!finished);
        } catch (Exception e) {
            Log.e(TAG, "cancel exception", e);
        }
    }

    /**
    * 現在測位地点を登録するための外れ値選択を行う
    * @param enabled Trueまたはfalseでの値を利用可能( デフォルト値 : false )
    */
    public void setOutlierEnabled(boolean enabled) {
        // Read by the offline path to decide whether to register OS fixes and results and to send
        // a reference point.
        outlierEnabled = enabled;
    }

    /**
     * 外れ値分析機能が有効かどうかを取得する
     * @return 有効の場合はtrue
     */
    public boolean getOutlierEnabled() {
        return outlierEnabled;
    }
    /**
     * 位置情報を指定
     * @param location 指定する位置情報 PeLocation型で指定
     */
    public void setOutlierReferenceLocation(PeLocation location) {
        // 位置情報取得
        try {
            if (location != null) {
                // Registered as type 4, the same type the offline path uses for its own results; a
                // null location is ignored.
                registeredLocation.AddLocation(4, location);
            }
        } catch (Exception e) {
            if (DEBUG) Log.v(TAG, e.getStackTrace().toString());
        }
    }

    /**
     * 外れ値分析の参照位置情報を取得する
     */
    public PeLocation getOutlierReferenceLocation() {
        // Returns the registered store's last entry for type 2.
        return registeredLocation.getLastLocation(2);
    }
    /**
     * フィードバック位置情報を設定する
     * @param location 設定する位置情報
     */
    public void setFeedbackLocation(PeLocation location) {
        // A null location is ignored; use the no-argument overload to clear it.
        if (location != null) {
            currentLocation = location;
        }
    }
    /**
     * フィードバック位置情報設定を解除する
     */
    public void setFeedbackLocation() {
        // Without a feedback location, online queries fall back to the OS manager's last fix.
        currentLocation = null;
    }

    /**
     * Outlier情報を外部へ送信する
     */
    public void reportOutlier() {
        // Sends every collected outlier as JSON; the list is replaced with an empty one only after
        // the body has been written, so a failure keeps the outliers for a later call.
        if (outliers != null && !outliers.isEmpty()) {
            HttpURLConnection conn = null;
            try {
                PeOutlierReportJsonBuilder builder = PeOutlierReportJsonBuilder.createBuilder(context, null);
                builder.setApplicationKey(appk);
                builder.setLanguage(locale);
                String outString = builder.getJSON(outliers);

                URL url = new URL("https://api.geo-service.example/outlier/v2/");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                // The declared length uses the default charset, as does the writer below, so the
                // byte counts match.
                conn.setFixedLengthStreamingMode(outString.getBytes().length);
                conn.addRequestProperty("Content-Type", "application/json");
                conn.connect();

                OutputStream os = conn.getOutputStream();
                OutputStreamWriter wr = new OutputStreamWriter(os);
                wr.write(outString, 0, outString.length());
                wr.close();
                os.close();

                // A new list replaces the old one instead of clearing it.
                outliers = new ArrayList<PeOutlier>();

            } catch (Exception e) {
                Log.e(TAG, "outlier report ", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    /**
     * Fingerprint情報の登録を行う
     */
    public void registerLocation(PeLocation location) {
        // Scans with default settings, blocking the caller; this scan is not counted in procCount.
        PeScanResult scanResult = scanAccessPoints(null, null, null);
        PeRegisterLocationJsonBuilder builder = PeRegisterLocationJsonBuilder.createBuilder(context, null);
        builder.setApplicationKey(appk);
        builder.setLanguage(locale);
        // The scan may be null, for example when Wi-Fi is off, and is passed to the builder as is.
        String outString = builder.getJSON(scanResult, location);
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.geo-service.example/report/v2/");
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(outString.getBytes().length);
            conn.setRequestProperty("Content-Type", "application/json");
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(outString);
            out.close();
            String resp = "";
            // Reading the response completes the exchange; the lines are joined with no separator.
            Scanner inStream = new Scanner(conn.getInputStream());
            while (inStream.hasNextLine()) {
                resp += (inStream.nextLine());
            }
        } catch (Exception e) {
            Log.e(TAG, "registerLocation:", e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
