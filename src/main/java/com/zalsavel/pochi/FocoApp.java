package com.zalsavel.pochi;

import android.content.Intent;
import android.webkit.WebSettings;

import com.zalsavel.db.Database;
import com.zalsavel.pochi.floornavi.FloorNaviActivity;
import com.zalsavel.pochi.floornavi.loading.FloorNaviLoadingActivity;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.AreaGroup;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.FocoAreaGroup;
import com.zalsavel.pochi.floornavi.models.FocoRegion;
import com.zalsavel.pochi.floornavi.models.FocoRegionEvent;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.floornavi.models.RegionEvent;
import com.zalsavel.pochi.globalmap.GlobalMapActivity;
import com.zalsavel.pochi.menu.BookmarkActivity;
import com.zalsavel.pochi.menu.MenuActivity;
import com.zalsavel.pochi.menu.SettingsActivity;
import com.zalsavel.pochi.models.FocoSite;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.pochi.models.SpotCategory;
import com.zalsavel.pochi.movie.MovieActivity;
import com.zalsavel.pochi.webbrowser.FocoWebActivity;
import com.zalsavel.util.Log;

import java.util.UUID;

import jp.co.prinera.fooop.connect.base.json.FocoJSON;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.init.process.OsLocationUpdater;

import net.arnx.jsonic.JSON;

/**
 * FoCoアプリのApplication
 *
 * 起動時にDB・JSON・モデルの準備と画面の登録を行い、OSの位置情報の更新を受け持つ。
 */
public class FocoApp extends App {

    private static final String TAG = FocoApp.class.getSimpleName();

    private static FocoApp instance;

    /** 実行中のOS位置情報の更新（なければnull） */
    private OsLocationUpdater osLocationUpdater;

    public static FocoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // DBの準備
        Database.init(this, R.raw.initdb);
        Database.getInstance().migrate();

        // JSONとモデルはFoCo用のクラスを使う
        JSON.prototype = FocoJSON.class;
        Site.prototype = FocoSite.class;
        Spot.prototype = FocoSpot.class;
        SpotCategory.prototype = FocoSpotCategory.class;
        Area.prototype = FocoArea.class;
        AreaGroup.prototype = FocoAreaGroup.class;
        Region.prototype = FocoRegion.class;
        RegionEvent.prototype = FocoRegionEvent.class;

        // アプリケーションIDとUser-Agentは一度作ったら保持する
        createApplicationId();
        if (FocoAppPrefs.getUserAgent() == null) {
            FocoAppPrefs.setUserAgent(WebSettings.getDefaultUserAgent(this) + " " + getPackageName() + "/" + getVersion());
        }

        // 画面の登録
        AppDefs.kActivityMap.put("main", PochiActivity.class);
        AppDefs.kActivityMap.put("global_map", GlobalMapActivity.class);
        AppDefs.kActivityMap.put("floor_navi_loading", FloorNaviLoadingActivity.class);
        AppDefs.kActivityMap.put("floor_navi", FloorNaviActivity.class);
        AppDefs.kActivityMap.put("menu", MenuActivity.class);
        AppDefs.kActivityMap.put("settings", SettingsActivity.class);
        AppDefs.kActivityMap.put("bookmark", BookmarkActivity.class);
        AppDefs.kActivityMap.put("information", InformationActivity.class);
        AppDefs.kActivityMap.put("movie", MovieActivity.class);
        AppDefs.kActivityMap.put("web", FocoWebActivity.class);

        startRefreshOsLocation();
    }

    /**
     * ログイン画面へ進むときに呼ばれる。アプリの終了で止めたOS位置情報の更新を再開する。
     */
    public void login() {
        startRefreshOsLocation();
    }

    /**
     * ログアウト：会員の情報を消す
     */
    public void logout() {
        FocoAppPrefs.logout();
    }

    /**
     * 退会：会員の情報とアプリケーションIDを消し、新しいアプリケーションIDを作る
     */
    public void withdrawMember() {
        FocoAppPrefs.withdrawMember();
        createApplicationId();
    }

    /**
     * ログイン画面を表示する（Activity以外からも呼ばれる）
     */
    public void showLogin() {
        Intent intent = LoginActivity.createIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * OS位置情報の更新をやめる（アプリの終了時）
     */
    public void stopRefreshOsLocation() {
        if (osLocationUpdater != null) {
            osLocationUpdater.cancel();
            osLocationUpdater = null;
        }
    }

    /**
     * OS位置情報の更新を始める。実行中なら何もしない。
     */
    private void startRefreshOsLocation() {
        if (osLocationUpdater == null) {
            osLocationUpdater = new OsLocationUpdater(new OsLocationUpdater.Listener() {
                @Override
                public void onCompleted(OsLocationUpdater locationUpdater) {
                    Log.v(TAG, "refreshed os location");
                    if (osLocationUpdater == locationUpdater) {
                        osLocationUpdater = null;
                    }
                }
            });
            osLocationUpdater.start();
        }
    }

    private void createApplicationId() {
        if (FocoAppPrefs.getApplicationId() == null) {
            FocoAppPrefs.setApplicationId(UUID.randomUUID().toString());
        }
    }
}
