package com.zalsavel.pochi.globalmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavel.pochi.App;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.pochi.maputil.MapController;
import com.zalsavel.pochi.maputil.MapListAdapter;
import com.zalsavel.pochi.maputil.ResultPlaces;
import com.zalsavel.pochi.maputil.SearchParam;
import com.zalsavel.pochi.menu.MenuIntent;
import com.zalsavel.pochi.menu.MenuResultIntent;
import com.zalsavel.pochi.models.Category;
import com.zalsavel.pochi.models.CategoryUpdater;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.pochi.webbrowser.WebActivity;
import com.zalsavel.util.ActivityController;
import com.zalsavel.util.DebugUtils;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.Log;

import java.util.List;

/**
 * 広域マップ（グローバルマップ）画面。<br>
 * 地図の中心の周辺にあるサイト・スポットをCMSの検索で取得し、距離付きのリストで表示する。
 * 検索ボックス（キーワード）、カテゴリボックス、リスト表示、最後の地図の中心の保存を行う。
 */
public class GlobalMapActivity extends Activity {
    private static final String TAG = GlobalMapActivity.class.getSimpleName();

    public static final int REQUEST_WEB = 0;
    public static final int REQUEST_MENU = 100;

    /** 最後の地図の中心を保存するキー（SaveMapCenterRunnable と同じ） */
    private static final String KEY_LAST_LOCATION = "last_globalmap_location";

    /** 既定のズームレベル */
    private static final int DEFAULT_ZOOMLEVEL = 15;

    private GlobalMapIntent globalMapIntent;
    private ActivityController ac;
    private GlobalMapController controller;
    private PlaceSearcher placeSearcher;
    private CategoryUpdater categoryUpdater;
    private final ResultPlaces resultPlaces = new ResultPlaces();
    private final SaveMapCenterRunnable saveMapCenterRunnable = new SaveMapCenterRunnable();
    private final Handler handler = new Handler();

    /** 地図の中心（不明ならNaN）とズームレベル */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private int zoomlevel = DEFAULT_ZOOMLEVEL;

    /** 検索条件（nullなら周辺の検索） */
    private SearchParam searchParam;

    /**
     * 検索結果はワーカースレッドから届くので、画面の更新はUIスレッドで行う。
     */
    private PlaceSearcher.UpdatedListener updatedListener = new PlaceSearcher.UpdatedListener() {
        @Override
        public void onStartedToUpdate(PlaceSearcher sender) {
            Log.v(TAG, "onStartedToUpdate");
        }

        @Override
        public void onUpdatedPlaces(PlaceSearcher sender, final List<Place> places, boolean isSearchResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultPlaces.replacePlaces(places);
                    resultPlaces.resolveIsFavorite();
                    controller.syncListLayout(resultPlaces);
                }
            });
        }

        @Override
        public void onUpdatedError(PlaceSearcher sender, final AppException error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        new Message(GlobalMapActivity.this).show(error);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugUtils.enableStrictMode();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.globalmap);

        ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
        FontUtil.setFont2TextView(contentRoot);

        globalMapIntent = new GlobalMapIntent(getIntent());
        ac = ActivityController.getInstance(getIntent());
        ac.setMylayer();

        if (globalMapIntent.getTitle() != null) {
            setTitle(globalMapIntent.getTitle());
        }

        controller = new GlobalMapController(this);
        controller.initialize();

        placeSearcher = new PlaceSearcher(updatedListener);

        // メニューの「目的から探す」に並べるカテゴリをCMSから取得する
        categoryUpdater = new CategoryUpdater();
        categoryUpdater.update(AppDefs.kCMSUrl + "api/categories");

        restoreMapCenter();

        // 表示するサイト・スポットの指定
        if (hasPlaceIds()) {
            searchParam = makeSearchParam();
        }

        if (globalMapIntent.isShowSearchBox()) {
            controller.showHeaderTextBox();
        } else if (globalMapIntent.isShowCategoriesBox()) {
            showCategoriesBox(globalMapIntent.getCategoryIds());
        }
        if (globalMapIntent.isShowList()) {
            controller.showListLayout(false);
        }
        controller.setMenuButtonEnabled(true);

        // 起動画面から来た最初の表示では、設定「起動時にメニューを表示」（未設定なら表示）に従いメニューを開く
        App app = (App) getApplication();
        if (app.getIsFirstStartUp()) {
            app.setIsFirstStartUp(false);
            if (AppPrefs.get("startup_show_menu") == null || Boolean.valueOf(AppPrefs.get("startup_show_menu"))) {
                showMenu();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        placeSearcher.start();
        search();
    }

    @Override
    protected void onPause() {
        super.onPause();

        placeSearcher.stop();
        controller.pause();

        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            saveMapCenterRunnable.setMapCenter(latitude, longitude, zoomlevel);
            handler.post(saveMapCenterRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        categoryUpdater.cancel();
        controller.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A returned controller that marks this layer for deletion removes this activity.
        if (intent != null) {
            ActivityController rtnAc = ActivityController.hasActivityController(intent);
            if (rtnAc != null && rtnAc.isDelete(ac.getMylayer())) {
                rtnAc.doDelete(this, intent);
            } else if (requestCode == REQUEST_MENU) {
                MenuResultIntent mr = new MenuResultIntent(intent);
                if (mr.getActionResult() != null) {
                    switch (mr.getActionResult()) {
                        case KEY_WORD:
                            controller.showHeaderTextBox();
                            break;
                        case PURPOSE:
                            showCategoriesBox(mr.getSelectedCategoryIds());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (requestCode == REQUEST_MENU) {
            controller.setMenuButtonEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        showMenu();
        return false;
    }

    /**
     * メニューを表示する。メニューから来た場合はメニューに戻る。
     */
    public void showMenu() {
        if (!ac.isDelete(ac.getMylayer() - 1) && globalMapIntent.cameFromMenu()) {
            ac.doDelete(this);
        } else {
            Intent intent = MenuIntent.createForGlobalMap(this, controller.isListLayoutShowing());
            ac.setInstanceToIntent(intent);
            startActivityForResult(intent, REQUEST_MENU);
            controller.setMenuButtonEnabled(false);
        }
    }

    /**
     * 場所の詳細をWeb画面で表示する。
     */
    public void openDetail(Place place) {
        if (place.getDetailUrl() == null) {
            return;
        }
        String siteId = (place instanceof Site) ? ((Site) place).getSiteId() : ((Spot) place).getSiteId();
        String spotId = (place instanceof Spot) ? ((Spot) place).getSpotId() : null;
        Intent intent = WebActivity.createIntent(this, place.getDetailUrlWithParams(null), siteId, spotId, null);
        ac.setInstanceToIntent(intent);
        startActivityForResult(intent, REQUEST_WEB);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * カテゴリボックスを表示し、そのカテゴリで検索する。
     */
    private void showCategoriesBox(String[] categoryIds) {
        controller.showHeaderCategoryBox(Category.getCategoryNames(categoryIds));
        searchParam = makeSearchParam();
        searchParam.setCategoryIds(categoryIds);
        search();
    }

    /**
     * 現在の条件で検索する。地図の中心が分からないうちは何もしない。
     */
    private void search() {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            Log.w(TAG, "map center is unknown");
            return;
        }
        if (searchParam != null) {
            placeSearcher.search(latitude, longitude, zoomlevel, searchParam);
        } else {
            placeSearcher.changeLocation(latitude, longitude, zoomlevel);
        }
    }

    /**
     * @return Intentで表示するサイト・スポットが指定されていればtrue
     */
    private boolean hasPlaceIds() {
        return globalMapIntent.getSiteIds() != null || globalMapIntent.getSpotIds() != null;
    }

    /**
     * Intentで指定されたサイト・スポットだけを持つ検索条件を作る。
     */
    private SearchParam makeSearchParam() {
        SearchParam param = new SearchParam();
        param.setSiteIds(globalMapIntent.getSiteIds());
        param.setSpotIds(globalMapIntent.getSpotIds());
        return param;
    }

    /**
     * 地図の中心を決める：Intentの指定、最後に保存した中心、端末の最後の位置の順。
     */
    private void restoreMapCenter() {
        double[] location = globalMapIntent.getLocation();
        String saved = AppPrefs.get(KEY_LAST_LOCATION);
        if (location != null) {
            latitude = location[0];
            longitude = location[1];
        } else if (saved != null) {
            String[] values = saved.split(",");
            latitude = Double.parseDouble(values[0]);
            longitude = Double.parseDouble(values[1]);
            zoomlevel = Integer.parseInt(values[2]);
        } else {
            android.location.LocationManager lm = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                android.location.Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    latitude = last.getLatitude();
                    longitude = last.getLongitude();
                    break;
                }
            }
        }

        int[] zoomSpan = globalMapIntent.getZoomSpan();
        if (zoomSpan != null) {
            zoomlevel = Math.max(zoomSpan[0], Math.min(zoomSpan[1], zoomlevel));
        }
    }

    /**
     * グローバルマップのコントローラ
     */
    private class GlobalMapController extends MapController {
        public GlobalMapController(Activity activity) {
            super(activity);
        }

        @Override
        protected void onMenuButtonClicked(View v) {
            showMenu();
        }

        @Override
        protected void onListPlaceClicked(View view, Place place) {
            openDetail(place);
        }

        @Override
        protected MapListAdapter.LabelResolver getListDistanceLabelResolver() {
            return new GlobalMapDistanceLabelResolver(GlobalMapActivity.this, LocationManager.getInstance());
        }

        @Override
        protected void onHeaderSearchButtonClicked(View v) {
            showHeaderTextBox();
        }

        @Override
        protected void onHeaderTextChanged(String newString) {
            searchParam = makeSearchParam();
            searchParam.setKeywords(newString);
            search();
        }

        @Override
        protected void onHeaderClearButtonClicked(View v) {
            super.onHeaderClearButtonClicked(v);
            placeSearcher.resetToNeutral();
            searchParam = hasPlaceIds() ? makeSearchParam() : null;
            search();
        }
    }
}
