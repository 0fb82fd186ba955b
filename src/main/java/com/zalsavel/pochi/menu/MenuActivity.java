/*
 * Hosts the full-screen menu: it reads a MenuIntent for the start mode, shows a MenuListView
 * whenever window focus changes, and returns results through setResult using MenuResultIntent. The
 * back key first closes a popup or the front subview of the list and otherwise ends the menu with
 * CLOSE. Map screens are opened with global-map or floor-navigation intents depending on the mode,
 * after the shared ActivityController moves to a new layer and is put into the intent. Popup
 * actions arrive as JSON strings and run with the controller in their parameter array.
 */
package com.zalsavel.pochi.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.FloorNaviIntent;
import com.zalsavel.pochi.globalmap.GlobalMapIntent;
import com.zalsavel.pochi.models.Action;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.pochi.webbrowser.WebActivity;
import com.zalsavel.util.ActivityController;
import com.zalsavel.util.DebugUtils;
import com.zalsavel.util.Log;
import com.zalsavel.widget.PopupView;

/**
 * 全画面メニュー用Activity
 *
 */
public class MenuActivity extends Activity implements NotificationView.Callback, PopupView.Callback {
    /**
     * Tag for every log call in this class.
     */
    private static final String TAG = MenuActivity.class.getName();

    /**
     * リストからの戻り結果
     *
     */
    public enum ActionResult {
        /**
         * Returned to the caller through MenuResultIntent to say how the menu was closed.
         */
        FLOOR, KEY_WORD, PURPOSE, CLOSE,
    }

    /**
     * メニューのルート項目
     *
     */
    public enum RootContent {
        KEY_WORD,
        PURPOSE,
        FAVORITE,
        LAYER,
        INFOMATION,
        FLOOR,
        SETTINGS,
        CLOSE,
        SYLLABARY,
        TOP,
        CIRCUMFERENCE,
        HELP
    }

    /**
     * 目的別のアクション
     *
     */
    public enum PurposeAction {
        EAT,
        FASHION,
        PLAY,
        REST,
        OTHER
    }

    /**
     * 動作モード
     *
     */
    public enum StartMode {
        /**
         * Chooses between the global-map and the floor-navigation intent builders in the showMap
         * methods.
         */
        WIDE_AREA, INDOOR_AREA
    }

    /** レイヤーViewControlクラス */
    private ActivityController ac;

    /**
     * Bound in init() after setContentView. Showing, hiding and the back-key checks all go through
     * it.
     */
    private MenuListView menuListView;
    /**
     * Stays WIDE_AREA until init() reads the mode from the launching intent.
     */
    private StartMode nowMode = StartMode.WIDE_AREA;

    /**
     * Popup registered through setActionView. The back key hides it and clears the reference.
     */
    private PopupView actionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Called before super.onCreate.
    	DebugUtils.enableStrictMode();

        super.onCreate(savedInstanceState);

        init();
    }

    /**
     * 初期化
     */
    private void init() {
        // Intentをパースする
        MenuIntent menuIntent = new MenuIntent(getIntent());

        // Taken from the launching intent and used by the isWideAreaMode and isIndoorAreaMode
        // checks.
        nowMode = menuIntent.getStartMode();

        // Viewのセット
        setContentView(R.layout.menu_outer);
        // The lookup is valid only after setContentView has inflated the layout.
        menuListView = (MenuListView) findViewById(R.id.menu_view);

        // The controller comes from the launching intent. setMylayer records this activity's
        // layer, which onActivityResult checks later.
        ac = ActivityController.getInstance(getIntent());
        ac.setMylayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, whether focus is gained or lost.
        show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d(TAG, "onActivityResult");
        if(intent != null) {
            ActivityController rtnAc = ActivityController.hasActivityController(intent);
            // Only a returned controller that marks this layer for deletion gets to act on this
            // activity and the returned intent.
            if(rtnAc != null && rtnAc.isDelete(ac.getMylayer())) {
                rtnAc.doDelete(this, intent);
            }
        }
    }

    public void show() {
        menuListView.show();
    }

    public StartMode getNowMode() {
        return nowMode;
    }

    public boolean isWideAreaMode() {
        return getNowMode() == StartMode.WIDE_AREA;
    }

    public boolean isIndoorAreaMode() {
        return getNowMode() == StartMode.INDOOR_AREA;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key down, any popup is hidden first. The front purpose, notification or floor
        // view is then closed in that order, and if none is at the front the menu closes with
        // CLOSE. The key is always consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (actionView != null) {
                        actionView.hide();
                        actionView = null;
                    }

                    if (menuListView.isFrontPurposeView()) {
                        menuListView.hidePurposeView();
                        return true;
                    } else if (menuListView.isFrontNotificationView()) {
                        menuListView.hideNotificationView();
                        return true;
                    } else if (menuListView.isFrontFloorView()) {
                        menuListView.hideFloorView();
                        return true;
                    }

                    // アクションしないで閉じる
                    listActionClose(ActionResult.CLOSE);
                    return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // do nothing
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The back key's up event is consumed too, so it never reaches the default
                // handling.
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 選択をしないで閉じる
     *
     * @param r
     */
    public void listActionClose(ActionResult r) {
        // With CLOSE and no selection, both the category ids and the area id are null.
        Intent intent = MenuResultIntent.createIntent(r, null, null);
        setResult(Activity.RESULT_OK, intent);
        close();
    }

    /**
     * エリア選択で閉じる
     *
     * @param r
     * @param selectedAreaId
     */
    public void listActionCloseWithAreaId(ActionResult r, int selectedAreaId) {
        // The area id is boxed. The category ids stay null.
        Intent intent = MenuResultIntent.createIntent(r, null, selectedAreaId);
        setResult(Activity.RESULT_OK, intent);
        close();
    }

    /**
     * カテゴリ選択で閉じる
     *
     * @param r
     * @param selectedCategoryIds
     */
    public void listActionCloseWithCateogryIds(ActionResult r, String[] selectedCategoryIds) {
        // Here the area id stays null.
        Intent intent = MenuResultIntent.createIntent(r, selectedCategoryIds, null);
        setResult(Activity.RESULT_OK, intent);
        close();
    }

    public void close() {
        // Closing only asks the list view to hide. finish() is not called here.
        menuListView.hide();
    }

    @Override
    public void finish() {
        super.finish();
    }

	public void showMapFromCategories(String[] selectedCategoryIds) {
		// The launching intent is parsed again on each call rather than stored.
		MenuIntent menuIntent = new MenuIntent(getIntent());

		// MapにセットするIntentを生成する
		Intent intent;
		if(isWideAreaMode()) {
			intent = GlobalMapIntent.createForShowCategoriesBox(this, selectedCategoryIds, menuIntent.getLastShowingList());
		}
		else {
			// Indoor mode also passes the site id, navigation path and navigation state along to
			// the floor map.
			intent = FloorNaviIntent.createForShowCategoriesBox(this, selectedCategoryIds, menuIntent.getSiteId(), menuIntent.getNaviPath(), menuIntent.getNaviState(), menuIntent.getLastShowingList());
		}

		showMap(intent);
	}

	public void showMapFromKeyWord() {
		MenuIntent menuIntent = new MenuIntent(getIntent());

		// MapにセットするIntentを生成する
		Intent intent;
		if(isWideAreaMode()) {
			intent = GlobalMapIntent.createForShowSearchBox(this, menuIntent.getLastShowingList());
		}
		else {
			intent = FloorNaviIntent.createForShowSearchBox(this, menuIntent.getSiteId(), menuIntent.getNaviPath(), menuIntent.getNaviState(), menuIntent.getLastShowingList());
		}

		showMap(intent);
	}

	private void showMap(Intent intent) {
		// The layer is raised before the controller is copied into the intent. Every launch uses
		// request code 0.
		ac.incrementLayer();
		ac.setInstanceToIntent(intent);

		startActivityForResult(intent, 0);
	}

    public String getSiteId() {
        MenuIntent menuIntent = new MenuIntent(getIntent());
        return menuIntent.getSiteId();
    }

    /**
     * リンク先から詳細画面の表示をする。
     *
     * @param place
     */
    public void showDetail(Place place) {
        Log.v(TAG, "showDetail");
        // Places with a null or empty detail URL are ignored.
        if(place.getDetailUrl() == null || place.getDetailUrl().length() == 0) {
            return;
        }

        // A place that is not a Site is cast to Spot, so callers must pass one of the two. A Site
        // gets a null spot id.
        Intent intent = WebActivity.createIntent(this, place.getDetailUrlWithParams(null),
                (place instanceof Site) == true ? ((Site) place).getSiteId() : ((Spot) place).getSiteId(),
                (place instanceof Site) == true ? null : ((Spot) place).getSpotId(),
                null);

        // Unlike showMap, the layer is not raised before launching this screen.
        ac.setInstanceToIntent(intent);
        startActivityForResult(intent, 0);
    }

    /**
     * アクションを実行する。<br>
     * JSON文字列をActionに変換して実行する。
     *
     * @param actionStr
     */
    @Override
    public void doAction(String actionStr) {
        Action act = null;
        try {
            // A string that fails to parse is logged and then dropped with no action taken.
            act = Action.parse(actionStr);
        } catch (Exception e) {
            Log.e(TAG, "json parse error", e);
            return;
        }

        // アクションの実行（2番目の要素にActivityControllerを渡す）
        Object[] params = new Object[2];
        // The first slot is left null and the controller goes in the second.
        params[1] = ac;
        act.doAction(this, params);
    }

    @Override
    public void setActionView(PopupView view) {
        // Kept only so the back key can hide this popup.
        actionView = view;
    }
}
