/*
 * Carries global map launch options between activities as Intent extras: the static factories
 * write them, and an instance wraps a received Intent and reads them back. Every factory targets
 * the activity class registered under "global_map" in AppDefs.kActivityMap. The two create methods
 * write an extra only when its argument is non-null, so the getters treat a missing extra as "not
 * given" and return null, or false for the boolean checks. The center travels as a two-element
 * double array of latitude then longitude.
 */
package com.zalsavel.pochi.globalmap;

import android.content.Context;
import android.content.Intent;

import com.zalsavel.pochi.AppDefs;

/**
 * グローバルマップを発信するIntentを作成し、受信したIntentから情報を取り出す
 */
public class GlobalMapIntent {

    private static final String INTENT_SITE_IDS = "globalmap_site_ids";
    private static final String INTENT_SPOT_IDS = "globalmap_spot_ids";
    private static final String INTENT_LAYER_IDS = "globalmap_layer_ids";
    private static final String INTENT_CENTER_LOCATION = "globalmap_center_location";
    private static final String INTENT_ZOOM_SPAN = "globalmap_zoom_span";
    private static final String INTENT_SHOW_LIST = "globalmap_show_list";
    private static final String INTENT_TITLE = "globalmap_title";
    private static final String INTENT_SHOW_SEARCH_BOX = "globalmap_show_search_box";
    private static final String INTENT_SHOW_CATEGORIES_BOX = "globalmap_show_categories_box";
    private static final String INTENT_CATEGORY_IDS = "globalmap_category_ids";

    /**
     * グローバルマップ用のインテントを作成する
     * @param caller 発信元
     * @param siteIds 表示するサイトIDリスト
     * @param spotIds 表示するスポットIDリスト
     * @param centerLatitude センターの緯度
     * @param centerLongitude センターの経度
     * @param isShowList リストも一緒に表示するかどうか
     * @param title 表示するタイトル
     * @return インテント
     */
    public static Intent create(Context caller, String[] siteIds, String[] spotIds, Double centerLatitude, Double centerLongitude, Boolean isShowList, String title) {
        Intent intent = new Intent(caller, AppDefs.kActivityMap.get("global_map"));
        if(siteIds != null) {
            intent.putExtra(INTENT_SITE_IDS, siteIds);
        }
        if(spotIds != null) {
            intent.putExtra(INTENT_SPOT_IDS, spotIds);
        }
        if(centerLatitude != null && centerLongitude != null) {
            // Both coordinates are needed: if either one is null, no center is stored and
            // getLocation returns null.
            intent.putExtra(INTENT_CENTER_LOCATION, new double[] {centerLatitude, centerLongitude});
        }
        if(isShowList != null) {
            intent.putExtra(INTENT_SHOW_LIST, isShowList.booleanValue());
        }
        if(title != null) {
            intent.putExtra(INTENT_TITLE, title);
        }
        return intent;
    }

    /**
     * グローバルマップ用のインテントを作成する
     * @param caller 発信元
     * @param siteIds 表示するサイトIDリスト
     * @param spotIds 表示するスポットIDリスト
     * @param layerIds Web周辺スポット用レイヤーIDリスト
     * @param centerLatitude センターの緯度
     * @param centerLongitude センターの経度
     * @param zoomSpan ズームの範囲(min, max)
     * @param isShowList リストも一緒に表示するかどうか
     * @param title 表示するタイトル
     * @return インテント
     */
    public static Intent create(Context caller, String[] siteIds, String[] spotIds, String[] layerIds, Double centerLatitude, Double centerLongitude, int[] zoomSpan, Boolean isShowList, String title) {
        Intent intent = new Intent(caller, AppDefs.kActivityMap.get("global_map"));
        if(siteIds != null) {
            intent.putExtra(INTENT_SITE_IDS, siteIds);
        }
        if(spotIds != null) {
            intent.putExtra(INTENT_SPOT_IDS, spotIds);
        }
        if(layerIds != null) {
            intent.putExtra(INTENT_LAYER_IDS, layerIds);
        }
        if(centerLatitude != null && centerLongitude != null) {
            intent.putExtra(INTENT_CENTER_LOCATION, new double[] {centerLatitude, centerLongitude});
        }
        if(zoomSpan != null) {
            // Stored as given. Nothing here checks that it has two entries or that min is not
            // above max.
            intent.putExtra(INTENT_ZOOM_SPAN, zoomSpan);
        }
        if(isShowList != null) {
            intent.putExtra(INTENT_SHOW_LIST, isShowList.booleanValue());
        }
        if(title != null) {
            intent.putExtra(INTENT_TITLE, title);
        }
        return intent;
    }

    /**
     * サイトIDも現在位置もなしで、検索ボックスを表示するリクエストを作成する。
     * @param caller 発信元
     * @param isShowList リストも一緒に表示するかどうか
     * @return インテント
     */
    public static Intent createForShowSearchBox(Context caller, boolean isShowList){
        Intent intent = new Intent(caller, AppDefs.kActivityMap.get("global_map"));
        // isShowSearchBox checks only that this key exists, so the value itself is not what
        // matters.
        intent.putExtra(INTENT_SHOW_SEARCH_BOX, true);
        intent.putExtra(INTENT_SHOW_LIST, isShowList);
        return intent;
    }

    /**
     * カテゴリー選択から呼ばれたときのリクエストを作成する
     * @param caller 発信元
     * @param categories 選択されたカテゴリーIDリスト
     * @param isShowList リストも一緒に表示するかどうか
     * @return インテント
     */
    public static Intent createForShowCategoriesBox(Context caller, String[] categories, boolean isShowList){
        Intent intent = new Intent(caller, AppDefs.kActivityMap.get("global_map"));
        intent.putExtra(INTENT_SHOW_CATEGORIES_BOX, true);
        // Written unconditionally, unlike the optional extras in create, so a null array still
        // counts as a present key.
        intent.putExtra(INTENT_CATEGORY_IDS, categories);
        intent.putExtra(INTENT_SHOW_LIST, isShowList);
        return intent;
    }

    /**
     * The received Intent that every getter reads; this class only reads it and never writes
     * extras to it.
     */
    private Intent intent;

    public GlobalMapIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * 表示するサイトIDを取得する
     * @return サイトIDリスト
     */
    public String[] getSiteIds() {
        return intent.hasExtra(INTENT_SITE_IDS) ? intent.getStringArrayExtra(INTENT_SITE_IDS) : null;
    }

    /**
     * 表示するスポットIDを取得する
     * @return スポットIDリスト
     */
    public String[] getSpotIds() {
        return intent.hasExtra(INTENT_SPOT_IDS) ? intent.getStringArrayExtra(INTENT_SPOT_IDS) : null;
    }

    /**
     * Web周辺スポット用レイヤーIDリストを取得する
     * @return レイヤーIDリスト
     */
    public String[] getLayerIds() {
        return intent.hasExtra(INTENT_LAYER_IDS) ? intent.getStringArrayExtra(INTENT_LAYER_IDS) : null;
    }

    /**
     * 表示位置を取得する
     * @return double配列(緯度, 経度)
     */
    public double[] getLocation() {
        return intent.hasExtra(INTENT_CENTER_LOCATION) ? intent.getDoubleArrayExtra(INTENT_CENTER_LOCATION) : null;
    }

    /**
     * ズーム範囲を取得する
     * @return int配列(min, max)
     */
    public int[] getZoomSpan() {
        return intent.hasExtra(INTENT_ZOOM_SPAN) ? intent.getIntArrayExtra(INTENT_ZOOM_SPAN) : null;
    }

    /**
     * カテゴリーIDを取得する
     * @return カテゴリーIDリスト
     */
    public String[] getCategoryIds(){
        return intent.hasExtra(INTENT_CATEGORY_IDS) ? intent.getStringArrayExtra(INTENT_CATEGORY_IDS) : null;
    }

    /**
     * 検索ボックスを表示するかどうか
     * @return true:検索ボックスを表示する
     */
    public boolean isShowSearchBox() {
        // A key stored with false would still count as true, because only presence is tested.
        return intent.hasExtra(INTENT_SHOW_SEARCH_BOX);
    }

    /**
     * カテゴリーボックスを表示するかどうか
     * @return true:カテゴリーボックスを表示する
     */
    public boolean isShowCategoriesBox(){
        return intent.hasExtra(INTENT_SHOW_CATEGORIES_BOX);
    }

    /**
     * メニューから呼び出されたときか?
     * @return true:メニューから呼び出されたとき
     */
    public boolean cameFromMenu(){
        // Layer IDs, center, zoom span, list flag and title alone don't count. For example, an
        // intent from createForShowSearchBox gives true, while one from create with only a center
        // gives false.
        return isShowSearchBox() || isShowCategoriesBox() || intent.hasExtra(INTENT_SITE_IDS) || intent.hasExtra(INTENT_SPOT_IDS);
    }

    /**
     * リストも一緒に表示するかどうかを取得する
     * @return true:リストも表示する
     */
    public boolean isShowList() {
        // An absent key gives false, the same result getBooleanExtra's default would give.
        return intent.hasExtra(INTENT_SHOW_LIST) && intent.getBooleanExtra(INTENT_SHOW_LIST, false);
    }

    /**
     * 表示するタイトルを取得する
     * @return タイトル(設定されていない場合はnull)
     */
    public String getTitle() {
        return intent.hasExtra(INTENT_TITLE) ? intent.getStringExtra(INTENT_TITLE) : null;
    }
}
