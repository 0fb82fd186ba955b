/*
 * Shows the parking-space floor map and drives a Navigator over it. onCreate restores any saved
 * navigation state, parses the building info from a bundled JSON asset and inflates the layout,
 * but the Navigator is only built in onFinishLoadingResource. That step wires the map view,
 * drawer, overlay, messages, cost calculator and a ParkingSpaceNaviController, then calls
 * startNavi to choose a starting state. onResume and onPause start and stop location updates, and
 * the startNavigatorCalled flag carries a resume that happened before loading finished;
 * onNewIntent reapplies the starting state from the newest intent.
 */
package jp.co.prinera.fooop.connect.parkingspace.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalsavel.mapview.MapView;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.BuildingInfo;
import com.zalsavel.pochi.floornavi.FloorNaviDrawer;
import com.zalsavel.pochi.floornavi.FloorNaviIntent;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.FocoFloorNaviOverlay;
import com.zalsavel.pochi.floornavi.NaviDrawer;
import com.zalsavel.pochi.floornavi.NaviMessage;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.NaviStates;
import com.zalsavel.pochi.floornavi.Navigator;
import com.zalsavel.pochi.floornavi.RouteDetector;
import com.zalsavel.pochi.floornavi.RoutePriority;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Edge;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.Log;
import com.galtanor.slutilities.type.SLJsonProcessingException;

import java.io.IOException;
import java.io.InputStream;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.parkingspacenavi.ParkingSpaceNaviController;

/**
 * Parking-space map screen. The navigator is built only once resources finish loading, so every
 * use of navigator must allow for it being null.
 */
public class ParkingSpaceActivity extends GlobalMenuActivity {

	private static final String TAG = ParkingSpaceActivity.class.getSimpleName();

	/**
	 * Bundle key read in onCreate; a state found under it wins over anything carried by the intent
	 * when startNavi chooses where to begin.
	 */
	private static final String KEY_NAVIGATOR_STATE = "navigatorState";
	/**
	 * Extra name written by createIntent(Context, String); the stored value may be null.
	 */
	private static final String PARAM_AREA_ID = "areaId";

	private MapView mapView;
	private FocoFloorNaviOverlay naviOverlay;
	private BuildingInfo buildingInfo;
	private ParkingSpaceNaviController parkingSpaceNaviController;
	private Navigator navigator;
	private NaviPath naviPath;
	private NaviDrawer naviDrawer;
	/**
	 * The intent startNavi reads; each onNewIntent replaces it, so the newest request is the one
	 * applied, even if the navigator is built later.
	 */
	private Intent currentIntent;
	/**
	 * Navigation state restored from savedInstanceState; stays null on a fresh start, which lets
	 * startNavi fall back to the intent.
	 */
	private NaviStates.SavedNaviStates intentNaviStates;
	/**
	 * True while the activity is resumed. It lets onFinishLoadingResource start location updates
	 * when loading ends after onResume, and onPause clears it so a load that ends while paused
	 * does not start them.
	 */
	private boolean startNavigatorCalled;

	/**
	 * 案内Activity起動用Intentを生成します。
	 * @param context コンテキスト
	 */
	static public Intent createIntent(Context context) {
		Intent intent = new Intent(context, ParkingSpaceActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running instance, which then receives the intent
		// through onNewIntent instead of onCreate.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		return intent;
	}

	/**
	 * 案内Activity起動用Intentを生成します。
	 * 
	 * @param context コンテキスト
	 * @param areaId 案内対象areaId(null許容)
	 */
	static public Intent createIntent(Context context, String areaId) {
		Intent intent = new Intent(context, ParkingSpaceActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra(PARAM_AREA_ID, areaId);

		return intent;
	}

	//=============================================================================
	//  ライフサイクル
	//=============================================================================

	/**
	 * アクティビティが初回起動されたときのイベントです。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			intentNaviStates = (NaviStates.SavedNaviStates) savedInstanceState.getSerializable(KEY_NAVIGATOR_STATE);
		}
		InputStream assetStream;
		try {
			// Parsed here, before loading finishes, because setupNavigator later hands it to the
			// shared FocoBuildingMap. On a parse or read failure the exception is only printed and
			// buildingInfo stays null.
			assetStream = getAssets().open("ISID_20140225_bi.json");
			buildingInfo = new BuildingInfo(assetStream);
		} catch (SLJsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		inflateContentView(R.layout.parking_space_map);
		setTitleGlobalMenuButton();
		showTitleLogo();
		setTitleMachiTweetButton();
		setTitleMyCodeButton();

		currentIntent = getIntent();
		naviPath = FocoAppDir.getNaviPath();

		setLocationManagerEnabled(true);

		// フォント設定
		ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
		FontUtil.setFont2TextView(contentRoot);
	}

	/**
	 * Navigatorを生成します。
	 */
	private void setupNavigator() {
		navigator = new Navigator(this, naviPath.getPath(),
				FocoBuildingMap.getInstance().getSite().getSiteId());
		navigator.setNaviType(Navigator.NAVI_TYPE_PARKING);
		navigator.setBuildingMap(FocoBuildingMap.getInstance());
		// Must come before the controller's initialize below, which reads the building info back
		// from FocoBuildingMap to convert the saved parking coordinates into map pixels.
		FocoBuildingMap.getInstance().setBuildingInfo(buildingInfo);
		navigator.setNaviLocationManager(getLocationManager());
		mapView = (MapView) findViewById(R.id.mapview);
		navigator.setMapView(mapView);
		naviDrawer = new FloorNaviDrawer(naviPath.getPath());
		navigator.setNaviDrawer(naviDrawer);
		naviOverlay = new FocoFloorNaviOverlay();
		navigator.setMapOverlay(naviOverlay);
		navigator.setMapToast(getMessageToast());
		navigator.setNaviMessage(new NaviMessage(this));

		// The controller's initialize registers itself on the navigator and wires the parking
		// buttons; setupViews runs only after that.
		parkingSpaceNaviController = new ParkingSpaceNaviController(this, navigator);
		parkingSpaceNaviController.initialize();
		parkingSpaceNaviController.setMenuButtonEnabled(true);

		navigator.setupViews();
		navigator.setCostCalculater(routeCostCalculater);
		navigator.setWriteLocationLogListener(new LocationManager.WriteLogLocationListener() {
			@Override
			public void onUpdatedToLocation(LocationManager locationManager, Location location) {
				LogManager.getInstance().writeIndoorLocationLog(location);
			}
		});

		// Any exception while choosing or applying the start state is logged and reported to the
		// user instead of ending the screen.
		try {
			startNavi();

		} catch (Exception e) {
			Log.w(TAG, "failed to start floornavi", e);
			navigator.getNaviMessage().showStartNaviFailureMessage();
		}
	}

	/**
	 * Chooses the start state in this order: state saved in the bundle, state carried by the
	 * intent, the area for the intent's area id, the area of the typical region holding the
	 * intent's spot, the app-wide FocoAppDefs.focoAreaId, and finally the default state for the
	 * navigation database. For example, with no saved state and an intent holding only a spot id,
	 * the map opens on that spot's area. If setupNaviStates rejects the state, a failure message
	 * is shown and drawing does not start.
	 */
	private void startNavi() {

		FloorNaviIntent fi = new FloorNaviIntent(currentIntent);
		FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
		Spot apSpot = null;
		NaviStates.SavedNaviStates naviStates;

		String targetSpotId = fi.getSpotId();
		if (targetSpotId != null) {
			apSpot = buildingMap.getSpot(targetSpotId);
		}

		if (intentNaviStates != null) {
			naviStates = intentNaviStates;
		} else {
			naviStates = fi.getNaviState();
			if (naviStates == null) {
				Area area = null;
				Integer intentArea = fi.getAreaId();
				if (intentArea != null) {
					area = buildingMap.getArea(intentArea.intValue());
				} else if (apSpot != null) {
					Region typicalRegion = buildingMap.getTypicalRegionBySpot(apSpot, null);
					area = typicalRegion.getArea();
				} else if (!TextUtils.isEmpty(FocoAppDefs.focoAreaId)) {
					area = buildingMap.getArea(FocoAppDefs.focoAreaId);
				}
				if (area != null) {
					naviStates = NaviStates.createSavedNaviStatesFromArea(area, buildingMap);
				} else {
					naviStates = NaviStates
							.createDefaultSavedNaviStates(naviPath.getDbPath(), buildingMap);
				}
			}
		}
		if(! navigator.setupNaviStates(naviStates)) {
			navigator.getNaviMessage().showStartNaviFailureMessage();
		}
		else {
			navigator.startDrawing();
			navigator.setTrackingEnabled(false);
		}
	}

	/**
	 * 本アクティビティにIntentがきた際に呼ばれるイベントです。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		currentIntent = intent;

		// navigator is null until setupNavigator has run. In that case it is built from this intent
		// once loading finishes; otherwise only the starting state is reapplied from the new intent.
		if (navigator != null) {
			startNavi();
		}
	}

	@Override
	protected void onFinishLoadingResource() {
		setupNavigator();

		// If onResume already ran while navigator was still null, startNavigator only recorded the
		// request; the updates start now.
		if(startNavigatorCalled) {
			startNavigator();
		}
	}

	/**
	 * Callable before the navigator exists, in which case it only records that a start was
	 * requested.
	 */
	private void startNavigator() {
		if(navigator != null) {
			navigator.startUpdatingLocation(false);
			navigator.resume();
		}
		startNavigatorCalled = true;
	}

	/**
	 * アクティビティがアクティブな状態になったときに呼ばれるイベントです。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startLocationManager();
		startNavigator();

	}

	/**
	 * アクティビティがバックグラウンドへ移行したときに呼ばれるイベントです。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLocationManager();
		stopNavigator();
	}

	/**
	 * Mirrors startNavigator: it clears the request flag even when there is no navigator to stop.
	 */
	private void stopNavigator() {
		if(navigator != null) {
			navigator.stopUpdatingLocation();
			navigator.pause();
		}
		startNavigatorCalled = false;
	}

	/**
	 * Route cost hook: elevator and escalator edges cost a tenth of their base, e.g. 50 becomes 5,
	 * so they weigh less than other edges with the same base cost when routes are compared. Every
	 * other edge keeps its own cost.
	 */
	protected RouteDetector.CostCalculater routeCostCalculater = new RouteDetector.CostCalculater() {
		@Override
		public float calculate(Edge edge) {
			float cost = edge.getCost();
			if (edge.getEdgeType() == RoutePriority.Elevator ||
				edge.getEdgeType() == RoutePriority.Escalator) {
				cost *= 0.1f;
			}
			return cost;
		}
	};
}
