/*
 * Runs the indoor floor navigation map screen: it builds a Navigator on the shared FocoBuildingMap
 * singleton, starts it from the launching Intent or from saved state, and draws busy, like and
 * recommend pins over the map. onCreate restores any saved navigator state and loads building
 * info. The navigator is built in onFinishLoadingResource, or in onNewIntent if none exists yet;
 * it is started and stopped in onResume and onPause and released in onDestroy. Pin data arrives
 * asynchronously from two sources, per-area period counts and recommended spots, into three icon
 * maps. syncBusyPins draws only once all three maps are non-null.
 */
package jp.co.prinera.fooop.connect.map.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavel.mapview.MapView;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.BuildingInfo;
import com.zalsavel.pochi.floornavi.FloorNaviDrawer;
import com.zalsavel.pochi.floornavi.FloorNaviIntent;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.FocoFloorNaviController;
import com.zalsavel.pochi.floornavi.FocoFloorNaviOverlay;
import com.zalsavel.pochi.floornavi.NaviDrawer;
import com.zalsavel.pochi.floornavi.NaviMessage;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.NaviResultPlaces;
import com.zalsavel.pochi.floornavi.NaviStates;
import com.zalsavel.pochi.floornavi.Navigator;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.pochi.maputil.PlaceNameComparator;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.Log;
import com.galtanor.slutilities.type.SLJsonProcessingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.RecommendSpotFetcher;
import jp.co.prinera.fooop.connect.base.http.BaseInfoClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.PeriodCount;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.map.view.DisplaySettingListAdapter;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

/**
 * Screen class; the navigator and controller fields stay null until setupNavigator runs, which is
 * why most lifecycle methods check navigator for null first.
 */
public class FocoFloorNaviActivity extends GlobalMenuActivity {

	private static final String TAG = FocoFloorNaviActivity.class.getSimpleName();
    private static final int REQUEST_SPOT_SHOW = 100;
    /**
     * When an activity started with this code returns, onActivityResult asks the navigator to
     * search spots again.
     */
    private static final int REQUEST_HELP_SHOW = 102;

	/**
	 * Extra keys written into the launch Intent by createIntent; the optional ones are added only
	 * when the caller passes a non-null value.
	 */
	private static final String INTENT_NAVI_PATH = "floornavi_navi_path";
	private static final String INTENT_SITE_ID = "floornavi_site_id";
	private static final String INTENT_SPOT_ID = "floornavi_spot_id";
	private static final String INTENT_AREA_ID = "floornavi_area_id";
	private static final String INTENT_SHOW_LIST = "floornavi_show_list";
	
	/**
	 * Bundle key for the serialized SavedNaviStates written in onSaveInstanceState and read back
	 * in onCreate.
	 */
	private static final String KEY_NAVIGATOR_STATE = "navigatorState";

	private FocoFloorNaviController naviController;
	private Intent currentIntent;
	/**
	 * Consumed once by startNavi and then set back to null, so a later onNewIntent starts from the
	 * new Intent rather than from this saved state.
	 */
	private NaviStates.SavedNaviStates intentNaviStates; // SavedInstaneStateによる復帰時に、画面回転後も維持されているNavigatorState
	private NaviPath naviPath;
	
	private Navigator navigator;
	private MapView mapView;
	private FocoFloorNaviOverlay naviOverlay;
	private NaviDrawer naviDrawer;
	private BuildingInfo buildingInfo;

	/**
	 * True between startNavigator and stopNavigator, even while navigator is still null, so
	 * onFinishLoadingResource knows to start a navigator built after onResume.
	 */
	private boolean startNavigatorCalled;
    
    /**
     * Spots gathered from both the period-count and recommend responses, each added once via
     * contains; syncBusyPins passes this list to the controller to build the pin places.
     */
    private List<Spot> mSpots;
    /**
     * Content id to icon URL maps; null means the data has not arrived yet, and syncBusyPins
     * returns without drawing while any of the three is null.
     */
    private Map<String, String> mMachiTweetIconMap;
    private Map<String, String> mLikeIconMap;
    private Map<String, String> mRecommendIconMap;
    /**
     * Request currently in flight for the shown area; it is cancelled on an area change and in
     * onDestroy.
     */
    private IPLAssClient.RequestTask mSearchPeriodCountTask;
    private RecommendSpotFetcher mRecommendSpotFetcher;

	public static Intent createIntent(Context context) {
		return createIntent(context, null, null, null);
	}
	
	public static Intent createIntent(Context context, String spotId) {
		return createIntent(context, spotId, null, null);
	}

	/**
	 * Always stores the floor navi directory path and the current site id. The clear-top and
	 * single-top flags make Android deliver the Intent to an existing instance through onNewIntent
	 * instead of creating a second screen.
	 */
	public static Intent createIntent(Context context, String spotId, Integer areaId, Boolean isShowList) {
		Intent intent = new Intent(context, FocoFloorNaviActivity.class);
		intent.putExtra(INTENT_NAVI_PATH, FocoAppDir.getFloorNaviDir().getPath());
		intent.putExtra(INTENT_SITE_ID, FocoBuildingMap.getInstance().getSite().getSiteId());
		if (spotId != null) {
			intent.putExtra(INTENT_SPOT_ID, spotId);
		}
		if (areaId != null) {
			intent.putExtra(INTENT_AREA_ID, areaId.intValue());
		}
		if (isShowList != null) {
			intent.putExtra(INTENT_SHOW_LIST, isShowList.booleanValue());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		return intent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (navigator != null) {
			NaviStates.SavedNaviStates naviStates = navigator.createSavedNaviStates();
			outState.putSerializable(KEY_NAVIGATOR_STATE, naviStates);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			intentNaviStates = (NaviStates.SavedNaviStates)savedInstanceState.getSerializable(KEY_NAVIGATOR_STATE);
		}
		
		// If the asset cannot be opened or parsed, the error is only printed and buildingInfo
		// stays null; that null is still handed to FocoBuildingMap in setupNavigator.
		try {
			//地図の表示～ 
			InputStream is = getAssets().open("ISID_20140225_bi.json");
			
			buildingInfo = new BuildingInfo(is);
		} catch (SLJsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		currentIntent = getIntent();
		naviPath = FocoAppDir.getNaviPath();

		setLocationManagerEnabled(true); // NaviLocationManagerを利用するための設定。setContentViewよりも前に呼び出すこと！

		setContentView(R.layout.floornavi);
		setTitleGlobalMenuButton(); // ここに置くように
		showTitleLogo(); // ここに置くように
		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		
		ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
		FontUtil.setFont2TextView(contentRoot);

        // With the recommend feature off, the recommend map is set to empty at once, so pin
        // drawing waits only for the period counts. With it on, the callback below fills the map.
        if (FeaturesMap.isEnabledRecommendSpotFeature()) {
            mRecommendSpotFetcher = new RecommendSpotFetcher();
            mRecommendSpotFetcher.getRecommendSpotList(this.getRecommendSpotListListener);
        } else {
            mRecommendIconMap = new HashMap<String, String>();
            // At this point the period-count maps are still null, so this call returns without
            // drawing; pins appear once searchPeriodCountListener fills those maps.
            syncBusyPins();
        }
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void updateTitle() {
		super.updateTitle();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		currentIntent = intent;

		if (navigator == null) { // null
			setupNavigator();
			startNavigator();
		} else { // notnull
			naviController.reset();
			startNavi();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		startLocationManager();
		// Navigator may still be null here if resource loading has not finished; the flag set
		// inside startNavigator covers that case.
		startNavigator();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		stopLocationManager();
		stopNavigator();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releaseNavigator();
        cancelRequestTasks();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_HELP_SHOW:
			navigator.searchSpotsAgain();
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (!mNavDrawer.isShowingMenu()) {
					if (naviController != null && naviController.isFloorListShown()) {
						naviController.hideFloorList();
						return true;
					}
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onWillOpenGlobalMenu() {
		super.onWillOpenGlobalMenu();
	}
	
	@Override
	public void onDidCloseGlobalMenu() {
		super.onDidCloseGlobalMenu();
	}

	
	@Override
	protected boolean requiresLoadingResource() {
		return super.requiresLoadingResource();
	}

	@Override
	protected void loadResource() throws InterruptedException {
		super.loadResource();
	}

	@Override
	protected void onFinishLoadingResource() {
		
		releaseNavigator();
		setupNavigator();
		
		if (startNavigatorCalled) {
			startNavigator();
		}
	}

	@Override
	protected void onErrorLoadingResource() {
	}

	@Override
	protected boolean isHideProgressDialogOnFinishResourceLoading() {
		return false;
	}
	
	/**
	 * The flag is set even when navigator is null, so a navigator created later can still be
	 * started.
	 */
	private void startNavigator() {
		if (navigator != null) {
			navigator.startUpdatingLocation(false);
			navigator.resume();
		}
		startNavigatorCalled = true;
	}
	
	private void stopNavigator() {
		if (navigator != null) {
			navigator.stopUpdatingLocation();
			navigator.pause();
		}
		startNavigatorCalled = false;
	}
	
	/**
	 * Also clears the controller, since each controller is built around one navigator in
	 * setupNavigator.
	 */
	private void releaseNavigator() {
		if (navigator != null) {
			navigator.release();
			navigator = null;
		}
		naviController = null;
	}
	
	/**
	 * Wires the navigator to the building map, location manager, map view, overlay, toast,
	 * message, controller and drawer, and then applies the start state. An exception from
	 * startNavi is logged and shown as a start failure message rather than leaving this method.
	 */
	private void setupNavigator() {
		navigator = new Navigator(this, naviPath.getPath(),
				FocoBuildingMap.getInstance().getSite().getSiteId());
		navigator.setBuildingMap(FocoBuildingMap.getInstance());
		FocoBuildingMap.getInstance().setBuildingInfo(buildingInfo);
		navigator.setNaviLocationManager(getLocationManager());

		mapView = (MapView) findViewById(R.id.mapview);
		navigator.setMapView(mapView);
		naviOverlay = new FocoFloorNaviOverlay();
		
		navigator.setMapOverlay(naviOverlay);
		navigator.setMapToast(getMessageToast());
		navigator.setNaviMessage(new NaviMessage(this));
		naviController = new FocoFloorNaviController(this, navigator);
		naviController.initialize();
		naviController.setMenuButtonEnabled(true);
		navigator.setupViews();
		naviDrawer = new FloorNaviDrawer(naviPath.getPath());
		navigator.setNaviDrawer(naviDrawer);
		// Writes every indoor location update the navigator reports to LogManager's indoor
		// location log.
		navigator.setWriteLocationLogListener(new LocationManager.WriteLogLocationListener() {
			@Override
			public void onUpdatedToLocation(LocationManager manager, Location location) {
				LogManager.getInstance().writeIndoorLocationLog(location);
			}
		});

		try {
			startNavi();
		} catch (Exception e) {
			Log.w(TAG, "failed to start floornavi", e);
			navigator.getNaviMessage().showStartNaviFailureMessage();
		}
	}
	
	/**
	 * Chooses the start state in this order: saved instance state, then a state carried in the
	 * Intent, then the area from areaId, then the typical region of the requested spot, then
	 * FocoAppDefs.focoAreaId, and finally the default state from the navi database path. For
	 * example, an Intent with only a spot id starts in the area of that spot's typical region and
	 * then shows that spot's overview.
	 */
	private void startNavi() {
	    FloorNaviIntent naviIntent = new FloorNaviIntent(currentIntent);
		FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();

		if (naviIntent.isShowList()) {
			naviController.showListLayout(false);
		}
		
		Spot spot = null;
		String spotId = naviIntent.getSpotId();
		if (spotId != null) {
			spot = buildingMap.getSpot(spotId);
		}
		
		NaviStates.SavedNaviStates naviStates;
		if (intentNaviStates != null) {
			naviStates = intentNaviStates;
			intentNaviStates = null;
		} else {
			naviStates = naviIntent.getNaviState();
			if (naviStates == null) {
				Area area;
				
				Integer areaId = naviIntent.getAreaId();
				if (areaId != null) {
					area = buildingMap.getArea(areaId.intValue());
				} else if (spot != null) {
					Region region = buildingMap.getTypicalRegionBySpot(spot, null);
					area = region.getArea();
				} else if (!TextUtils.isEmpty(FocoAppDefs.focoAreaId)) {
					area = buildingMap.getArea(FocoAppDefs.focoAreaId);
				} else {
					area = null;
				}

				if (area != null) {
					naviStates = NaviStates.createSavedNaviStatesFromArea(area, buildingMap);
				} else {
					naviStates = NaviStates.createDefaultSavedNaviStates(naviPath.getDbPath(), buildingMap);
				}
			}
		}

		// Drawing starts only if the navigator accepts the state. A requested spot is shown as an
		// overview; without one, location tracking is switched on instead.
		if (navigator.setupNaviStates(naviStates)) {
			navigator.startDrawing();
			if (spot != null) {
				navigator.showSpotOverview(spot);
			} else {
				navigator.setTrackingEnabled(true);
			}
		}
	}

	public void sortListLayout() {
		naviController.sortListLayout(mListSortComparator);
	}
	
	/**
	 * Returns early when the same Area object is passed again. The label shows the group and area
	 * names joined by a space, for example group "3F" and area "East" give "3F East".
	 */
	public void updateArea(Area newArea, Area oldArea) {
		if (newArea == oldArea) {
			return;
		}
		//重複して呼び出される可能性あり。すでにリクエスト中の場合はキャンセルしておく 
		if (mSearchPeriodCountTask != null) {
			mSearchPeriodCountTask.cancel(true);
			mSearchPeriodCountTask = null;
		}

		if (newArea != null) {
			
			//Main画像の設定
			addImageToMainArea(newArea);

			//エリア名/概要文の設定
			updateContentsInfo(newArea);
			
			TextView label = (TextView)findViewById(R.id.floornavi_list_layout).findViewById(R.id.label_layout);
			label.setText(newArea.getAreaGroup().getName() + " " + newArea.getName());
			
			// The area whose id matches FocoAppDefs.focoAreaId has its list tab and scrolling
			// disabled; every other area has both enabled.
			boolean isFocoArea = FocoAppDefs.focoAreaId.equals(newArea.getAreaId());

			naviController.setListTabButtonEnabled(!isFocoArea);
			naviController.setScrollInterfaceEnabled(!isFocoArea);
			// Zoom and scroll reset only when entering or leaving that special area. For example,
			// moving from it to any other area recentres on the new area at its default zoom,
			// while moving between two other areas keeps the current view.
			if (isFocoArea || (oldArea != null && FocoAppDefs.focoAreaId.equals(oldArea.getAreaId()))) {
				FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
				naviController.resetZoomAndScrollPosition(
						buildingMap.getAreaCenter(newArea.getId()), 
						buildingMap.getDefaultZoom(newArea.getId()));
			}
			
			/*
			 * エリアの変更時と初回ロード時にsearchPeriodCountへリクエストを投げる
			 */
			updateBusy(newArea);
		}
	}
	
	/**
	 * エリアの混雑度情報を取得し直す。
	 * @param area 
	 */
	public void updateBusy(Area area) {
		/// 最初に古い表示をクリアする
		mMachiTweetIconMap = null;
		mLikeIconMap = null;
		// With both period-count maps now null, syncBusyPins draws nothing until the new response
		// arrives. The recommend map is left as is because it does not depend on the area.
		naviOverlay.releaseBusy();
		// This method does not cancel an earlier task itself; updateArea does that before calling
		// it.
		mSearchPeriodCountTask = BaseInfoClient.searchPeriodCount(area.getAreaId(), searchPeriodCountListener);
	}
	
	/**
	 * Each display setting turned on in the controller copies its data into a fresh map; kinds
	 * that are off stay as empty maps, so their pins are not drawn.
	 */
	private void syncBusyPins() {
		if (this.mMachiTweetIconMap == null || this.mLikeIconMap == null || mRecommendIconMap == null) {
			return;
		}
		
        NaviResultPlaces places = new NaviResultPlaces();
        if (mSpots == null) {
        	mSpots = new ArrayList<Spot>();
	    }
        places.putPlaces(naviController.getSpotList(mSpots));
        
        Map<String, String> machiTweetIconMap = new HashMap<String, String>();
        Map<String, String> likeIconMap = new HashMap<String, String>();
        Map<String, String> recommendIconMap = new HashMap<String, String>();
        for (DisplaySettingListAdapter.Busy b : naviController.getBusy()) {
        	switch (b) {
				case RECOMMEND:
					// Keeps only recommended spots that are among the navigator's current results.
					// For example, results S1 and S2 with recommend keys S2 and S9 give a map
					// holding only S2.
					for (Place p : navigator.getResultPlaces()) {
						if (p instanceof Spot) {
							String spotId = ((Spot) p).getSpotId();
							if (mRecommendIconMap.containsKey(spotId)) {
								recommendIconMap.put(spotId, mRecommendIconMap.get(spotId));
							}
						}
					}
					break;
				case TWEET:
					machiTweetIconMap = mMachiTweetIconMap;
					break;
				case LIKE:
					likeIconMap = mLikeIconMap;
					break;
				default:
					break;
			}
		}

        naviOverlay.syncBusyPins(places, machiTweetIconMap, likeIconMap, recommendIconMap);
        return;
	}


    /**
     * On success, every returned content id is added to mSpots once and gets a like icon. A machi
     * tweet icon is added only when that feature is enabled, so with the feature off that map
     * stays empty.
     */
    private IPLAssClient.Listener<List<PeriodCount>> searchPeriodCountListener = new IPLAssClient.Listener<List<PeriodCount>>() {
        @Override
        public void onSucceeded(List<PeriodCount> result) throws IPLAssException {
    		mSearchPeriodCountTask = null;

    		mMachiTweetIconMap = new HashMap<String, String>();
            mLikeIconMap = new HashMap<String, String>();

        	if (mSpots == null) {
        		mSpots = new ArrayList<Spot>();
            }
            
            FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
    		for (PeriodCount p : result)	{

    			if (!mSpots.contains(buildingMap.getSpot(p.getContentId()))) {
    				mSpots.add(buildingMap.getSpot(p.getContentId()));
    			}
    			
    			if (FeaturesMap.isEnabledMachiTweetFeature()) {
        			mMachiTweetIconMap.put(p.getContentId(), p.getMachiTweetIconUrl());
    			}
    			mLikeIconMap.put(p.getContentId(), p.getLikeIconUrl());
    		}
    		syncBusyPins();
        }
        
        @Override
        public void onFailed(IPLAssException ex) {
        	mSearchPeriodCountTask = null;
        	
        	if (mSpots == null) {
        		mSpots = new ArrayList<Spot>();
            }
        	
    		mMachiTweetIconMap = new HashMap<String, String>();
    		mLikeIconMap = new HashMap<String, String>();
    		syncBusyPins();
        }
    };
    
    
    /**
     * Each onFetched call replaces mTempList with the ids of that batch, so onCompleted uses only
     * the last batch it received.
     */
    private RecommendSpotFetcher.Callback getRecommendSpotListListener = new RecommendSpotFetcher.Callback() {
        private List<String> mTempList;
        @Override
        public void onFetched(List<RecommendSpot> recommendSpots, RecommendSpotFetcher.From from) {
            mTempList = new ArrayList<String>();
            if (recommendSpots != null && recommendSpots.size() > 0){
                for (RecommendSpot r : recommendSpots) {
                    mTempList.add(r.getContentId());
                }
            }
        }

        @Override
        public void onCompleted() {

            mRecommendSpotFetcher = null;
            // Every fetched id gets the same fixed value. Only the presence of a key matters for
            // the RECOMMEND filter in syncBusyPins.
            mRecommendIconMap = new HashMap<String, String>();
            if (mSpots == null) {
                mSpots = new ArrayList<Spot>();
            }

            FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
            if (mTempList != null) {
                for (String s: mTempList) {
                    if (!mSpots.contains(buildingMap.getSpot(s))) {
                        mSpots.add(buildingMap.getSpot(s));
                    }
                    // IconMapは本来のAPI結果の使い回し ダミーセット
                    mRecommendIconMap.put(s, "dummy");
                }
            }
            syncBusyPins();

        }

        @Override
        public void onFailed(IPLAssException e, RecommendSpotFetcher.From from,
                RecommendSpotFetcher.ErrorLevel level) {

            // On failure, the recommend map is set to empty rather than left null, so the pins
            // from the period counts are not blocked.
            mRecommendSpotFetcher = null;

            if (mSpots == null) {
                mSpots = new ArrayList<Spot>();
            }

            mRecommendIconMap = new HashMap<String, String>();
            syncBusyPins();
        }
    };
    
	private void addImageToMainArea(Area area) {
    	//TODO:Imgの設定
	}
	
	private void updateContentsInfo(Area area) {
    	//TODO:エリア名の設定
	}
	/**
	 * Called from onDestroy; it cancels and forgets whichever of the two requests is still in
	 * flight.
	 */
	private void cancelRequestTasks() {
		if (mSearchPeriodCountTask != null) {
			mSearchPeriodCountTask.cancel(true);
			mSearchPeriodCountTask = null;
		}
        if (mRecommendSpotFetcher != null) {
            mRecommendSpotFetcher.cancel();
            mRecommendSpotFetcher = null;
        }
	}  
	
    /**
     * Opens the detail screen only when the navigator's message allows showing and the spot's
     * content type is SHOP. The cast assumes every spot passed here is a FocoSpot.
     */
    public void openSpotDetail(Spot spot)	{
    	if (navigator.getNaviMessage().isEnableShowing()) {
			FocoSpot fspot = (FocoSpot)spot;
    		if (fspot.getContentType() == StaticTables.ContentType.SHOP) {
   				Intent intent = ShopDetailActivity.createIntent(this, spot);
   				this.startActivityForResult(intent,  REQUEST_SPOT_SHOW);
    		}
		}
    }

    /**
     * Sorts by ascending sort order and breaks ties by kana name. For example, orders 1 and 3 give
     * -2, so the first spot comes first; equal orders fall through to compareByKana.
     */
    private Comparator<Place> mListSortComparator = new Comparator<Place>() {
        @Override
        public int compare(Place place1, Place place2) {
            FocoSpot spot1 = (FocoSpot) place1;
            FocoSpot spot2 = (FocoSpot) place2;
            int diff = spot1.getSortOrderWithDefault().intValue() - spot2.getSortOrderWithDefault().intValue();
            if (diff == 0) {
                diff = PlaceNameComparator.compareByKana(place1, place2);
            }
            return diff;
        }
    };
}
