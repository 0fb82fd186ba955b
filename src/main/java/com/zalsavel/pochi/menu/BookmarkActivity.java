/*
 * Shows two bookmark lists, layers and favorites, side by side in a container that slides between
 * them, and opens a detail page or the global map for what the user picks. onCreate builds the
 * tabs and list controllers and prepares the updaters. onResume starts the layer fetch; its
 * completion starts the favorite fetch, whose completion may start a place fetch for sites and
 * spots not yet stored. The layer and favorite fetches are skipped in favour of the local database
 * when they last ran under three minutes ago. Results reach the controllers through posts to the
 * shared handler.
 */
package com.zalsavel.pochi.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.UUIDInfoProvider;
import com.zalsavel.pochi.globalmap.GlobalMapIntent;
import com.zalsavel.pochi.loading.RotateLoadingView;
import com.zalsavel.pochi.models.DatabaseModelUpdater;
import com.zalsavel.pochi.models.Favorite;
import com.zalsavel.pochi.models.FavoriteUpdater;
import com.zalsavel.pochi.models.Layer;
import com.zalsavel.pochi.models.LayerUpdater;
import com.zalsavel.pochi.models.PlaceUpdater;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.pochi.webbrowser.WebActivity;
import com.zalsavel.util.ActivityController;
import com.zalsavel.util.DisplaySizeUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.StringUtils;
import com.zalsavel.util.UrlUtils;
import com.zalsavel.widget.SlideContentLayout;
import com.zalsavel.widget.SwipableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/* ブックマーク一覧 */
public class BookmarkActivity extends Activity {

    /* システム定数 */
    public static final String INITIAL_TYPE  = "initial_type";
    /**
     * Intent extra holding a StartMode name. Only the exact string INDOOR_AREA switches to indoor
     * mode; any other value or a missing extra leaves WIDE_AREA.
     */
    public static final String START_MODE  = "start_mode";
    /**
     * Preference key under which the tap setting is stored as the string true or false.
     */
    public static final String DISABLE_ITEM_TAP_ACTION_KEY = "settings_bookmark_list_disable_menu";
    private static final String TAG = "BookmarkActivity";
    /**
     * Freshness window for the layer and favorite fetches: 1000 * 60 * 3 = 180000 ms, three
     * minutes. A last update 120000 ms ago is inside it, so the list loads from the local database
     * and no fetch runs.
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 3;
    /**
     * Request code for the detail page. onActivityResult does not check it and handles every
     * returned result the same way.
     */
    private static final int RC_DETAIL = 2;

    /* ビューコンポーネント */
    private SwipableListView layerList;
    private SwipableListView favoriteList;
    /**
     * Non-null while a fetch for that tab is running. onResume tests it to avoid starting a second
     * fetch, and the completion callbacks hide and clear it.
     */
    private RotateLoadingView loadingViewLayer;
    private RotateLoadingView loadingViewFavorite;

    /* 各種データ */
    private Handler handler = new Handler();
    private ActivityController ac;
    /**
     * The int values match the INITIAL_TYPE extra: 0 opens the layer tab, and any other value
     * opens the favorite tab.
     */
    public enum Type { // ブックマークリストの種類 
        LAYER(0),
        FAVORITE(1);

        private int value;
        Type(int value) {
            this.value = value;
        }
        public int getIntValue() {
            return this.value;
        }
    }
    private Type currentType = Type.LAYER; // 現在開いているブックマークリストのタブ種類（デフォルトはLAYER）
    public enum StartMode {
    	WIDE_AREA,
    	INDOOR_AREA,
    }
    /**
     * Read only by showWebBrowser, which adds enable_globalmap=false to the detail URL in
     * INDOOR_AREA mode.
     */
    private StartMode nowMode = StartMode.WIDE_AREA;
    
    /**
     * Null when the stored layers are recent enough, and again once its fetch has completed;
     * onResume and onDestroy both test it.
     */
    private LayerUpdater layerUpdater;
    private BookmarkLayerListController layerListController;

    /**
     * Besides onResume, the layer completion callback tests this field to decide whether to chain
     * the favorite fetch or hide the layer loading view itself.
     */
    private FavoriteUpdater favoriteUpdater;
    private BookmarkFavoriteListController favoriteListController;
    /**
     * Created once in onCreate and started only from the favorite completion callback. It is set
     * to null after its own completion.
     */
    private PlaceUpdater placeUpdater;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark);

        // 各タブのレイアウト幅を画面幅に合わせる
        setChildLayoutsSize();

        // The controller from the launching intent is kept for the whole screen. showMapFromPlaces
        // increments it and passes it on, and onActivityResult gives its layer to the returned
        // controller's isDelete.
        this.ac = ActivityController.getInstance(getIntent());
        ac.setMylayer();

        // タブ初期化
        Intent it = getIntent();
        // A missing extra reads as 0, so the layer tab is the default.
        if (it.getIntExtra(INITIAL_TYPE, 0) == 0) {
            setupTab(R.id.tab_layer_button);
        } else {
            setupTab(R.id.tab_favorite_button);
        }
        
        if (StartMode.INDOOR_AREA.name().equals(it.getStringExtra(START_MODE))) {
        	nowMode = StartMode.INDOOR_AREA;
        }

        // レイヤータブ初期化
        layerList = (SwipableListView)findViewById(R.id.layer_list);
        // Both controllers share the handler that the completion callbacks below use to post list
        // updates.
        layerListController = new BookmarkLayerListController(this, layerList, handler);

        // お気に入りタブ初期化
        favoriteList = (SwipableListView)findViewById(R.id.favorite_list);
        favoriteListController = new BookmarkFavoriteListController(this, favoriteList, handler);

        // マップボタンを押したときの処理
        Button mapButton = (Button)findViewById(R.id.map_button);
        // Skipped when the layout has no map button; showMap can still be called directly.
        if (mapButton != null) {
        	mapButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			showMap();
        		}
        	});
        }

        // データ取得セットアップ
        setupUpdater();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // データ取得開始
        // A fetch still running from an earlier resume keeps its loading view and is not started
        // again.
        if (layerUpdater != null && loadingViewLayer == null) {
            loadingViewLayer = new RotateLoadingView(this, "Loading...", handler);
            loadingViewLayer.show((ViewGroup)findViewById(R.id.layer_layout));
            layerUpdater.update(AppDefs.kCMSUrl+"api/layers");
        }
        // While layers are fetched, the favorite fetch starts from the layer updater's completion
        // callback; otherwise it starts here.
        if (favoriteUpdater != null && loadingViewFavorite == null) {
            loadingViewFavorite = new RotateLoadingView(this, "Loading...", handler);
            loadingViewFavorite.show((ViewGroup)findViewById(R.id.favorite_layout));
            // Layerを取得する時は、Favoriteデータの取得はLayerの取得結果を受けて行う
            if (layerUpdater == null)
                favoriteUpdater.update(AppDefs.kUserMmgUrl+"users/"+UUIDInfoProvider.getInstance().getUUID()+"/favorites");
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // Fetches keep running while the screen is paused, so a resumed screen shows their
        // results; they are cancelled only when the screen goes away.
        if (layerUpdater != null) {
            layerUpdater.cancel();
            layerUpdater = null;
        }
        if (favoriteUpdater != null) {
            favoriteUpdater.cancel();
            favoriteUpdater = null;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    	Log.d(TAG, "onActivityResult");

        // The favorite list is refreshed on every return, whatever the request code or result.
        favoriteListController.update();

        // A returned controller is acted on only when its isDelete answers true for this screen's
        // layer. doDelete then receives this activity and the result intent.
        if (intent != null){
            ActivityController rtnAc = ActivityController.hasActivityController(intent);
            if (rtnAc != null) {
                if(rtnAc.isDelete(this.ac.getMylayer()) != false){
                    rtnAc.doDelete(this, intent);
                }
            }
        }
    }
    
    private int viewWidth () {
    	return DisplaySizeUtils.getWindowWidth(this);
    }

    /**
     * Each tab gets the full window width and the horizontal container twice that, so the two tabs
     * sit side by side. With a 1080-pixel window the container is 2160 wide and the favorite tab
     * starts at x = 1080.
     */
    private void setChildLayoutsSize() {
        int w = viewWidth();
        ViewGroup.LayoutParams param = ((ViewGroup)findViewById(R.id.layer_layout)).getLayoutParams();
        param.width = w;
        ((ViewGroup)findViewById(R.id.layer_layout)).setLayoutParams(param);

        param = ((ViewGroup)findViewById(R.id.favorite_layout)).getLayoutParams();
        param.width = w;
        ((ViewGroup)findViewById(R.id.favorite_layout)).setLayoutParams(param);

        param = ((ViewGroup)findViewById(R.id.contents_horizontal_container)).getLayoutParams();
        param.width = w*2;
        ((ViewGroup)findViewById(R.id.contents_horizontal_container)).setLayoutParams(param);

    }

    /**
     * The listeners act only when a button becomes checked, so when toggleTab unchecks the other
     * button, that does not call back into it. The first toggle is immediate, so the screen opens
     * on the chosen tab without a slide.
     */
    private void setupTab(int defaultCheckResID) {
        ((CompoundButton)findViewById(R.id.tab_layer_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    toggleTab(R.id.tab_layer_button);
                }
            }
        });

        ((CompoundButton)findViewById(R.id.tab_favorite_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked)
                    toggleTab(R.id.tab_favorite_button);
            }
        });

        toggleTab(defaultCheckResID, true);
    }

    private void toggleTab(final int checkedResId) {
        toggleTab(checkedResId, false);
    }

    private void toggleTab(final int checkedResId, boolean immediate) {
        // The chosen tab's button is disabled so tapping it again cannot uncheck it, and the other
        // button is enabled. This keeps exactly one tab checked.
        boolean b = checkedResId == R.id.tab_layer_button;
        findViewById(R.id.tab_layer_button).setEnabled(!b);
        findViewById(R.id.tab_favorite_button).setEnabled(b);

        ((CompoundButton)findViewById(R.id.tab_layer_button)).setChecked(b);
        ((CompoundButton)findViewById(R.id.tab_favorite_button)).setChecked(!b);

        int w = viewWidth();

        int scrollPos;
        if (checkedResId == R.id.tab_layer_button) {
            scrollPos = 0 ;
            currentType = Type.LAYER;
        } else {
            // Scrolling by one window width shows the favorite tab, which matches the layout built
            // by setChildLayoutsSize.
            scrollPos = w;
            currentType = Type.FAVORITE;
        }

        if (immediate) {
        	((SlideContentLayout)findViewById(R.id.contents_container)).scrollTo(scrollPos, 0);
        } else {
        	((SlideContentLayout)findViewById(R.id.contents_container)).scrollSmoothlyTo(scrollPos, 0);
        }
    }
    
    /**
     * All three updaters exist before any fetch starts, because the layer and favorite listeners
     * refer to the favorite and place updaters created here.
     */
    private void setupUpdater() {
    	setupLayerUpdater();
        setupFavoriteUpdater();
        setupPlaceUpdater();
    }

    /**
     * Fills both lists from the local database, whichever updater found its data recent. It also
     * sets the empty views, so an empty table shows its placeholder.
     */
    private void setupFromLocalDB() {
        List<Layer> layers = new Layer().findAll();
        layerListController.setup(layers);
        layerList.setEmptyView(findViewById(R.id.empty_layer));

        List<Favorite> favorites = new Favorite().findAllSortByDate();
        favoriteListController.setup(favorites);
        favoriteList.setEmptyView(findViewById(R.id.empty_favorite));
    }

    private void setupLayerUpdater() {
        Date now = new Date();
        Date lastUpdatedAt = LayerUpdater.getLastUpdatedAt();
        // A null last update means no fetch has been recorded, so a new updater is made.
        if ((lastUpdatedAt != null) && ((now.getTime() - lastUpdatedAt.getTime()) < UPDATE_INTERVAL)) {
            setupFromLocalDB();
            layerUpdater = null;

        } else {
            layerUpdater = new LayerUpdater();
            layerUpdater.setListener(new DatabaseModelUpdater.Listener() {
                @Override
                public void onProcessing(DatabaseModelUpdater updater, long progress, long total) { }

                @Override
                public void onCompleted (DatabaseModelUpdater updater, AppException error) {
                    final String uuid = UUIDInfoProvider.getInstance().getUUID();
                    // The favorite fetch is posted before the error check, so it starts even when
                    // the layer request failed. Without a favorite fetch, the layer loading view
                    // is hidden here instead.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // レイヤー取得完了後にお気に入りを取得する
                            if (favoriteUpdater != null)
                                favoriteUpdater.update(AppDefs.kUserMmgUrl+"users/"+uuid+"/favorites");
                            else {
                                // お気に入りを取得しない時は、ここでローディングを消す
                                loadingViewLayer.hide((ViewGroup)findViewById(R.id.layer_layout));
                                loadingViewLayer = null;
                            }
                        }
                    });

                    if (error != null) {
                        Log.d(TAG,"layers error" + error.getLocalizedMessage());
                    }

                    // Layer results come from the updater itself. A null or empty result leaves
                    // the list as it was, and only the empty view is set.
                    LayerUpdater lu = (LayerUpdater)updater;
                    final List<Layer> results = lu.getResults();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (results != null && results.size() > 0) {
                                Log.d(TAG, "layers received");
                                layerListController.setup(results);
                            }
                            layerList.setEmptyView(findViewById(R.id.empty_layer));
                            // Cleared on the handler thread, so a later onDestroy does not cancel
                            // an updater that has already finished.
                            layerUpdater = null;
                        }
                    });
                }
            });
        }
    }

    private void setupFavoriteUpdater() {
        Date now = new Date();
        Date lastUpdatedAt = FavoriteUpdater.getLastUpdatedAt();
        if ((lastUpdatedAt != null) && ((now.getTime() - lastUpdatedAt.getTime()) < UPDATE_INTERVAL)) {
            setupFromLocalDB();
            favoriteUpdater = null;

        } else {
            favoriteUpdater = new FavoriteUpdater();
            favoriteUpdater.setListener(new DatabaseModelUpdater.Listener() {
                @Override
                public void onProcessing(DatabaseModelUpdater updater, long progress, long total) { }
                @Override
                public void onCompleted (DatabaseModelUpdater updater, AppException error) {

                    if (error != null) {
                        Log.d(TAG,"favorites error" + error.getLocalizedMessage());
                    }

                    // Favorites are read back from the local database rather than from the
                    // updater. Even after a failed request, the list therefore shows whatever is
                    // stored, in findAllSortByDate order.
                    final List<Favorite> results = new Favorite().findAllSortByDate();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (results != null && results.size() > 0) {
                                Log.d(TAG, "favorites received");
                                favoriteListController.setup(results);
                            }
                            favoriteList.setEmptyView(findViewById(R.id.empty_favorite));
                            favoriteUpdater = null;
                        }
                    });

                    ArrayList<String> siteIds = new ArrayList<String>();
                    ArrayList<String> spotIds = new ArrayList<String>();

                    // The ids are taken from results; the list controller gets them only when the
                    // posted setup runs. A layer favorite contributes every site and spot of its
                    // layer, if the layer is stored locally.
                    List<Favorite> favorites = results;
                    if (favorites != null) {
                        for (int i=0; i<favorites.size(); i++) {
                            Favorite favorite = favorites.get(i);
                            if (favorite.getTarget() == Favorite.Target.LAYER) {
                                String lid = favorite.getLayerId();
                                // The layer lookup reads the local database, which is why this
                                // runs after the layer fetch has completed.
                                Layer layer = new Layer().findByLayerId(lid);
                                if (layer == null) continue; // ローカルDBにないレイヤー
                                String[] sites = layer.getSiteIds();
                                if (sites != null)
                                    addUniquelyToArrayList(siteIds, sites);
                                String[] spots = layer.getSpotIds();
                                if (spots != null)
                                    addUniquelyToArrayList(spotIds, spots);

                            } else if (favorite.getTarget() == Favorite.Target.SITE) {
                                String sid = favorite.getSiteId();
                                if (!siteIds.contains(sid)) {
                                    siteIds.add(sid);
                                }

                            } else if (favorite.getTarget() == Favorite.Target.SPOT) {
                                String sid = favorite.getSpotId();
                                if (!spotIds.contains(sid)) {
                                    spotIds.add(sid);
                                }
                            }
                        }
                    }

                    // Both lists are replaced by what notExistedSiteIds and notExistedSpotIds
                    // return, and a null return leaves that list empty. For siteIds [a, b] where
                    // the call returns [b], only b is requested below.
                    if (siteIds.size() > 0 || spotIds.size() > 0) {
                        List<String> sids;
                        sids = Site.newInstance().notExistedSiteIds(siteIds);
                        siteIds.clear();
                        if (sids != null)
                            siteIds.addAll(sids);

                        sids = Spot.newInstance().notExistedSpotIds(spotIds);
                        spotIds.clear();
                        if (sids != null)
                            spotIds.addAll(sids);
                    }

                    // When nothing is left to fetch, the chain ends here and this branch hides the
                    // loading views. Otherwise the place completion callback hides them.
                    if (siteIds.size() > 0 || spotIds.size() > 0) {
                        // ローカルDBにないplaceデータを取得する
                        if (siteIds.size() > 0)
                            placeUpdater.setSiteIds(siteIds.toArray(new String[siteIds.size()]));
                        if (spotIds.size() > 0)
                            placeUpdater.setSpotIds(spotIds.toArray(new String[spotIds.size()]));
                        // Uses the updater created in setupPlaceUpdater; that callback sets the
                        // field to null once it completes.
                        placeUpdater.update();

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingViewLayer != null) { // レイヤーを取得しなかった時はない
                                    loadingViewLayer.hide((ViewGroup)findViewById(R.id.layer_layout));
                                    loadingViewLayer = null;
                                }
                                loadingViewFavorite.hide((ViewGroup)findViewById(R.id.favorite_layout));
                                loadingViewFavorite = null;
                            }
                        });
                    }
                }
            });
        }
    }

    private void setupPlaceUpdater() {
        placeUpdater = new PlaceUpdater();
        placeUpdater.setEnablePlaceLimiter(false);
        placeUpdater.setListener(new DatabaseModelUpdater.Listener() {
            @Override
            public void onProcessing(DatabaseModelUpdater updater, long progress, long total) { }
            @Override
            public void onCompleted (DatabaseModelUpdater updater, AppException error) {
                // Posted to the handler, which was created on the main thread in this activity,
                // because Android views may only be touched there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingViewLayer != null) { // レイヤーを取得しなかった時はない
                            loadingViewLayer.hide((ViewGroup)findViewById(R.id.layer_layout));
                            loadingViewLayer = null;
                        }
                        loadingViewFavorite.hide((ViewGroup)findViewById(R.id.favorite_layout));
                        loadingViewFavorite = null;
                        // rows whose place was not stored yet were dropped: show them now
                        favoriteListController.update();
                    }
                });

                if (error != null) {
                    Log.d(TAG,"places error" + error.getLocalizedMessage());
                } else { 
                    Log.d(TAG,"places received");
                }

                // The field is cleared in a separate post, after the loading views have been
                // hidden.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        placeUpdater = null;
                    }
                });
            }
        });
    }

    /**
     * Stored as the string true or false under DISABLE_ITEM_TAP_ACTION_KEY.
     */
    public void setDisableItemTapAction(boolean disabled) {
        if (disabled == true) {
            AppPrefs.put(DISABLE_ITEM_TAP_ACTION_KEY, Boolean.TRUE.toString());
        } else {
            AppPrefs.put(DISABLE_ITEM_TAP_ACTION_KEY, Boolean.FALSE.toString());
        }
    }

    /**
     * A missing value reads as false. Boolean.valueOf returns true only for the string true, in
     * any letter case.
     */
    public boolean getDisableItemTapAction() {
        return (AppPrefs.get(DISABLE_ITEM_TAP_ACTION_KEY) == null) ? 
                false : Boolean.valueOf(AppPrefs.get(DISABLE_ITEM_TAP_ACTION_KEY));
    }

    /**
     * Also reached for layer favorites through showDetail(Favorite).
     */
    public void showDetail(Layer layer) {
        if (layer == null || layer.getDetailUrl() == null || layer.getDetailUrl().length() == 0) return;
        
        showWebBrowser(layer, layer.getDetailUrl());
    }

    /**
     * Each target type opens its own detail page. A site or spot without a detail URL does
     * nothing, and a layer favorite goes through showDetail(Layer).
     */
    public void showDetail(Favorite favorite) {
        Favorite.Target target = favorite.getTarget();
        
        if (target == Favorite.Target.SITE) {
            Site s = favorite.getSite();
            if (s == null || s.getDetailUrl() == null || s.getDetailUrl().length() == 0) return;
            
            showWebBrowser(s, s.getDetailUrl());

        } else if (target == Favorite.Target.SPOT) {
            Spot s = favorite.getSpot();
            if (s == null || s.getDetailUrl() == null || s.getDetailUrl().length() == 0) return;
            
            showWebBrowser(s, s.getDetailUrl());

        } else if (target == Favorite.Target.LAYER) {
            Layer layer = favorite.getLayer();
            showDetail(layer);
        }
    }
    
    /**
     * The detail page gets only the layer id for a Layer and the site id for a Site. Anything else
     * is cast to Spot and passes its site id and spot id.
     */
    private void showWebBrowser(DatabaseModel obj, String url) {
    	if (nowMode == StartMode.INDOOR_AREA) {
    		url = UrlUtils.addQuery(url, "enable_globalmap=false");
    	}
        Intent intent;
        if(obj instanceof Layer) {
        	intent = WebActivity.createIntent(this, url, null, null, 
        			((Layer) obj).getLayerId(), null);
        } else {
        	intent = WebActivity.createIntent(this, url, 
        			(obj instanceof Site) ? ((Site) obj).getSiteId() : ((Spot) obj).getSiteId(), 
        			(obj instanceof Site) ? null : ((Spot) obj).getSpotId(), null);
        }
        // The controller travels to the detail page in the intent, and onActivityResult looks for
        // one in the returned intent.
        ActivityController ac = ActivityController.getInstance(this.getIntent());
        ac.setInstanceToIntent( intent );        
        startActivityForResult(intent,RC_DETAIL);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Appends each item not already in the list and keeps first-seen order; duplicates within
     * items are dropped too. Adding [b, c] to [a, b] gives [a, b, c].
     */
    private void addUniquelyToArrayList(ArrayList<String> list, String[] items) {
        for (int i=0;i<items.length; i++) {
            if (!list.contains(items[i])) {
                list.add(items[i]);
            }
        }
    }

    /**
     * Collects ids from the selected rows of the tab now shown. A selected layer contributes its
     * own id plus all its site and spot ids, with duplicates removed. With no selection, a message
     * is shown and nothing opens.
     */
    public void showMap() {
        if (currentType == Type.LAYER) {
            List<Layer> layers = layerListController.getSelectedLayers();
            if (layers.size() == 0) {
                Message message = new Message(this);
                message.show(getString(R.string.bookmark_not_selected));
                
            } else {
                ArrayList<String> layerIds = new ArrayList<String>();
                ArrayList<String> siteIds = new ArrayList<String>();
                ArrayList<String> spotIds = new ArrayList<String>();

                for (int i=0; i<layers.size(); i++) {
                    Layer layer = layers.get(i);
                    layerIds.add(layer.getLayerId());
                    String[] sites = layer.getSiteIds();
                    if (sites != null)
                        addUniquelyToArrayList(siteIds, sites);
                    String[] spots = layer.getSpotIds();
                    if (spots != null)
                        addUniquelyToArrayList(spotIds, spots);
                }
                showMapFromPlaces(layerIds.toArray(new String[layerIds.size()]), 
                        siteIds.toArray(new String[siteIds.size()]), 
                        spotIds.toArray(new String[spotIds.size()]));
            }

        } else if (currentType == Type.FAVORITE) {
            List<Favorite> favorites = favoriteListController.getSelectedFavorites();
            if (favorites.size() == 0) {
                Message message = new Message(this);
                message.show(getString(R.string.bookmark_not_selected));
                
            } else {
                ArrayList<String> layerIds = new ArrayList<String>();
                ArrayList<String> siteIds = new ArrayList<String>();
                ArrayList<String> spotIds = new ArrayList<String>();

                for (int i=0; i<favorites.size(); i++) {
                    Favorite favorite = favorites.get(i);

                    // A layer favorite adds ids the same way as the layer tab. Site and spot
                    // favorites add only their own id, and those whose site or spot is missing are
                    // skipped.
                    if (favorite.getTarget() == Favorite.Target.LAYER) {
                        Layer layer = favorite.getLayer();
                        layerIds.add(layer.getLayerId());
                        String[] sites = layer.getSiteIds();
                        if (sites != null)
                            addUniquelyToArrayList(siteIds, sites);
                        String[] spots = layer.getSpotIds();
                        if (spots != null)
                            addUniquelyToArrayList(spotIds, spots);

                    } else if (favorite.getTarget() == Favorite.Target.SITE) {
                        Site site = favorite.getSite();
                        if (site != null && !siteIds.contains(site.getSiteId())) {
                            siteIds.add(site.getSiteId());
                        }

                    } else if (favorite.getTarget() == Favorite.Target.SPOT) {
                        Spot spot = favorite.getSpot();
                        if (spot != null && !spotIds.contains(spot.getSpotId())) {
                            spotIds.add(spot.getSpotId());
                        }
                    }
                }
                showMapFromPlaces(layerIds.toArray(new String[layerIds.size()]), 
                        siteIds.toArray(new String[siteIds.size()]), 
                        spotIds.toArray(new String[spotIds.size()]));
            }
        }
    }

    /**
     * The map title defaults to the tab's title and is narrowed when the ids name one thing. With
     * one layer, the layer's title is used unless a site or spot id lies outside it: for layer L
     * with sites [a, b], siteIds [a, c] keeps the tab title. With no layer, a single site and no
     * spots gives the site name, and a single spot and no sites gives the spot name.
     */
    public void showMapFromPlaces(String[] layerIds, String[] siteIds, String[] spotIds) {
        String title = null;
        if (currentType == Type.LAYER) {
            title = getString(R.string.bookmark_title_layer);
        } else if (currentType == Type.FAVORITE) {
            title = getString(R.string.bookmark_title_favorite);
        }
        if (layerIds.length == 1) {
            Layer layer = new Layer().findByLayerId(layerIds[0]);
            String[] sites = layer.getSiteIds();
            String[] spots = layer.getSpotIds();
            boolean useDefaultTitle = false;
            if (siteIds != null && sites != null) {
                List<String> sitesList = Arrays.asList(sites);
                for (int i=0; i<siteIds.length; i++) {
                    if (!sitesList.contains(siteIds[i])) {
                        useDefaultTitle = true;
                        break;
                    }
                }
            }
            if (!useDefaultTitle && (spotIds != null && spots != null)) {
                List<String> spotsList = Arrays.asList(spots);
                for (int i=0; i<spotIds.length; i++) {
                    if (!spotsList.contains(spotIds[i])) {
                        useDefaultTitle = true;
                        break;
                    }
                }
            }
            if (!useDefaultTitle) {
                title = layer.getTitle();
            }
        } else if (layerIds.length == 0) {
            if (siteIds.length == 1 && (spotIds == null || spotIds.length == 0)) {
                Site site = Site.newInstance().findBySiteId(siteIds[0]);
                if (site != null)
                    title = site.getName();
            } else if ((siteIds == null || siteIds.length == 0) && spotIds.length == 1) {
                Spot spot = Spot.newInstance().findBySpotId(spotIds[0]);
                if (spot != null)
                    title = spot.getName();
            }
        }
        // With CLEAR_TOP and SINGLE_TOP, a map activity already in the task has the activities
        // above it cleared and receives this intent instead of a new one being stacked. This
        // screen then finishes.
        Intent intent = GlobalMapIntent.create(this, siteIds, spotIds, layerIds, null, null, null, false, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.v(TAG, "sites:"+StringUtils.join(siteIds,",") + " spots:"+StringUtils.join(spotIds,","));
        // The controller is incremented before it is stored in the intent, so the map receives it
        // after the increment.
        ac.incrementLayer();
        ac.setInstanceToIntent(intent);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * Every finish plays the slide-right transition, including the one after opening the map. It
     * is the reverse of the slide-left used when a detail page opens.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
