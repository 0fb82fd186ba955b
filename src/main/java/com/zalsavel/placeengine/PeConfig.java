/*
 * Holds package-wide constants: debug and logging settings, feature switches, HTTP and update
 * timing values, the database file name and server endpoints, and positioning-method codes.
 */
package com.zalsavel.placeengine;

public class PeConfig {
    static final boolean DEBUG = false;
    static final String TAG = "PELib";
    static final String DEFAULT_LOGGING_DIRECTORY = "/sdcard/placeengine/log/";
    static final int DEFAULT_WAITSCAN_TIMEOUT = 3;

    static final boolean SDK_DEPLOY_POSITIONING_ALGORITHM = true;
    static final boolean SDK_DEPLOY_INROOM_ALGORYTHM = true;
    /**
     * These three switches are not final, so they can be changed at run time;
     * PeLocalDbOperator.update refuses to run unless SDK_DEPLOY_LOCATION_OFFLINE is true.
     */
    static boolean SDK_DEPLOY_LOCATION_ONLINE = false;
    static boolean SDK_DEPLOY_LOCATION_OFFLINE = false;
    static boolean SDK_DEPLOY_FEEDBACK = false;

    static final int HTTP_TIMEOUT = 30000;
    /**
     * Size in bytes of the buffer that PeLocalDbOperator.downloadFile fills on each read.
     */
    static final int MAX_HTTP_DOWNLOAD_BUF = 8192;

    /* 更新タイミング */
    static final int UPDATE_TICK = 60000;       // 60sec    ///< 更新間隔(msec)
    static final int UPDATE_DISTANCE = 500;           ///< 更新距離(m)

    /* PlaceEngineが標準で使用するDBファイル */
    public final static String PE_DEFAULT_DB = "pedb.dat";

    /// DBファイルのダウンロード元URL
    public static final String PE_DB_SERVER_URL = "http://www.placeengine.com/downloads/database/";
    /**
     * The full database download address is the server directory followed by the default file
     * name.
     */
    public static final String PE_DB_URL = PE_DB_SERVER_URL + PE_DEFAULT_DB;

    /// 位置取得APIのURL
    public final static String PE_V2_SERVER_URL = "https://api.placeengine.com/loc/v2/";

    /// APレポート出力先URL
    public final static String PE_V2_REGISTER_URL = "https://api.placeengine.com/report/v2/";

    /// マージアウトライアURL
    public final static String PE_V2_OUTLIER_URL = "https://api.placeengine.com/outlier/v2/";

    /// 測位方式
    public final static int PE_POSITIONING_STANDARD = 0;        ///< 最適化方式
    public final static int PE_POSITIONING_PROPORTIONAL = 1;        ///< 比例配分方式
    /**
     * Equals the count of positioning codes defined above, 0 and 1.
     */
    public final static int PE_POSITIONING_MAX = 2;
    
    /// 最大AP数 
    static final int MAX_AP_NUM = 128;
}
