/*
 * Packs the data that starts the menu screen into an Intent and reads it back. The two static
 * factories build an Intent for the activity class that AppDefs.kActivityMap maps to "menu" and
 * store the start mode as an enum name. The constructor reverses this by decoding every extra into
 * a field, and the getters expose those fields. Writer and reader share the key constants, so a
 * key has to change in both places at once.
 */
package com.zalsavel.pochi.menu;

import android.content.Context;
import android.content.Intent;

import com.zalsavel.pochi.AppDefs;

import java.io.Serializable;

/**
 * メニュー画面の Intent 用に、
 * {@link android.content.Intent} へのデータの格納とそこからのデータの取り出しを行うクラス
 * {@link MenuActivity}
 *
 */
public class MenuIntent {
    /**
     * Each key is the MenuActivity class name plus a fixed suffix, and both the factories and the
     * constructor go through these constants.
     */
    private static final String INTENT_START_MODE = MenuActivity.class.getName() + "/START_MODE";
    private static final String INTENT_NAVI_DB_PATH = MenuActivity.class.getName() + "/NAVI_DB_PATH";
    private static final String INTENT_SITE_ID = MenuActivity.class.getName() + "/SITE_ID";
    private static final String INTENT_AREA_ID = MenuActivity.class.getName() + "/AREA_ID";
    private static final String INTENT_NAVI_PATH = MenuActivity.class.getName() + "/NAVI_PATH";
    private static final String INTENT_NAVI_STATE = MenuActivity.class.getName() + "/NAVI_STATE";
    private static final String INTENT_LAST_SHOWING_LIST = MenuActivity.class.getName() + "/LAST_SHOWING_LIST";

    /**
     * 起動モード
     */
    private MenuActivity.StartMode startMode;

    /**
     * フロアナビ DB のパス名
     */
    private String dbPath;

    /**
     * サイト ID
     */
    private String siteId;

    /**
     * エリア ID
     */
    private int areaId;

    /**
     * 該当シーンの入っているパス名
     */
    private String naviPath;

    /**
     * ナビの状態を示す値
     */
    private Serializable naviState;

    /**
     * 最後に開かれていたリストの情報
     */
    private boolean lastShowingList;


    /**
     * 広域マップ用の Intent を作成する。
     *
     * @param caller this
     * @param lastShowingList 最後に開かれていたリストの情報
     * @return Intent よりメニュー画面を開始するのに必要なデータを含む Intent
     */
    public static Intent createForGlobalMap(Context caller, boolean lastShowingList) {
        Intent ret = new Intent(caller,AppDefs.kActivityMap.get("menu"));
        // The wide-area Intent carries only the mode and the list flag, so when it is read back
        // the floor-navi fields come out as null, with an area ID of -1.
        ret.putExtra(INTENT_START_MODE, MenuActivity.StartMode.WIDE_AREA.name());
        ret.putExtra(INTENT_LAST_SHOWING_LIST, lastShowingList);
        return ret;
    }

    /**
     * フロアナビ用の Intent を作成する。
     *
     * @param caller this
     * @param dbPath フロアナビ DB のパス名
     * @param siteId 該当シーンの所属するエリアのあるサイト ID
     * @param areaId 該当シーンの入っているエリアの ID
     * @param naviPath 該当シーンの入っているパス名
     * @param naviState ナビの状態を示す値
     * @param lastShowingList 最後に開かれていたリストの情報
     * @return Intent よりメニュー画面を開始するのに必要なデータを含む Intent
     */
    public static Intent createForFloorNavi(Context caller, String dbPath, String siteId, int areaId, String naviPath, Serializable naviState, boolean lastShowingList) {
        Intent ret = new Intent(caller,AppDefs.kActivityMap.get("menu"));
        // The mode is stored as the enum's name() string because the constructor turns it back
        // with valueOf.
        ret.putExtra(INTENT_START_MODE, MenuActivity.StartMode.INDOOR_AREA.name());
        ret.putExtra(INTENT_NAVI_DB_PATH, dbPath);
        ret.putExtra(INTENT_SITE_ID, siteId);
        ret.putExtra(INTENT_AREA_ID, areaId);
        ret.putExtra(INTENT_NAVI_PATH, naviPath);
        // naviState travels as a Serializable extra, so every object it reaches must be
        // serializable too.
        ret.putExtra(INTENT_NAVI_STATE, naviState);
        ret.putExtra(INTENT_LAST_SHOWING_LIST, lastShowingList);
        return ret;
    }

    /**
     * Intent から値を取り出すコンストラクタ
     *
     * @param intent メニュー画面の Intent
     */
    public MenuIntent(Intent intent) {
        // valueOf throws if this extra is missing or names no constant, so the Intent must come
        // from one of the factories above.
        this.startMode	= MenuActivity.StartMode.valueOf(intent.getStringExtra(INTENT_START_MODE));
        this.dbPath		= intent.getStringExtra(INTENT_NAVI_DB_PATH);
        this.siteId		= intent.getStringExtra(INTENT_SITE_ID);
        // The default of -1 marks an absent area ID, as in a wide-area Intent.
        this.areaId		= intent.getIntExtra(INTENT_AREA_ID, -1);
        this.naviPath	= intent.getStringExtra(INTENT_NAVI_PATH);
        this.naviState	= intent.getSerializableExtra(INTENT_NAVI_STATE);
        // This defaults to false when the extra is absent.
        this.lastShowingList = intent.getBooleanExtra(INTENT_LAST_SHOWING_LIST, false);
    }

    public MenuActivity.StartMode getStartMode() {
        return startMode;
    }

    public String getDbPath() {
        return dbPath;
    }

    public String getSiteId() {
        return siteId;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getNaviPath() {
        return naviPath;
    }

    public Serializable getNaviState() {
        return naviState;
    }

    public boolean getLastShowingList() {
        return lastShowingList;
    }
}
