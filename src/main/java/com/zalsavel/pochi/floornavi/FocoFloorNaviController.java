/*
 * Runs the floor navigation screen: a three-tab host (map, list, settings), the spot overview's
 * close, detail and navigate buttons, the floor selection popup and the current-location button,
 * all acting through the shared navigator. initialize sets up the tabs, buttons and display
 * settings, then starts a content-flags fetch whose callback refreshes the overview; resume
 * refetches, pause cancels, and reset swaps in a new fetcher. update reads navigator state to set
 * the overview's detail and navigate buttons. Routes started from the overview use a cost
 * calculator that discounts elevators and escalators. Many methods go through
 * getFocoFloorNaviActivity, which throws unless the host activity is a FocoFloorNaviActivity.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Edge;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.maputil.FocoMapFooterLayout;
import com.zalsavel.pochi.maputil.FocoSpotOverviewView;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.ResultPlaces;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.FontUtil;
import com.zalsavel.widget.SlideContentLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.SpotContentFlagsFetcher;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.map.DisplaySettingsController;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
import jp.co.prinera.fooop.connect.map.view.DisplaySettingListAdapter;
import jp.co.prinera.fooop.connect.map.view.FloorSelectionView;

public class FocoFloorNaviController extends NaviController {

	private static final String TAG = FocoFloorNaviController.class.getSimpleName();
	/**
	 * One shared empty result set, passed to syncListLayout by changedFloor to clear the list on a
	 * floor change.
	 */
	private static ResultPlaces emptyResultPlaces = new ResultPlaces();

	private static final String TAG_MAP_TAB = "map tab";
	private static final String TAG_LIST_TAB = "list tab";
	private static final String TAG_SETTING_TAB = "setting tab";
	/**
	 * This and the three fields below are static, so a value set through any controller is seen by
	 * every instance until it is set again.
	 */
	private static boolean alwaysShowingFacityMapDialog = false;
	private static FocoFloorNaviOverlay.SpotOverlayMethod overlayMethod = FocoFloorNaviOverlay.SpotOverlayMethod.ICON;
	/**
	 * Stays null until setSpotCategoryIds runs; getSpotList reads it without a check, so it must
	 * be set first.
	 */
	private static HashSet<String> spotCategoryIds;
	private static HashSet<DisplaySettingListAdapter.Busy> busy;

	private TabHost tabHost;
	private FloorSelectionView floorView;
	private DisplaySettingsController displaySettingsController;

	private SpotContentFlagsFetcher spotContentFlagsFetcher = null;
	// Elevators and escalators are strongly preferred when routing
	protected RouteDetector.CostCalculater routeCostCalculater = new RouteDetector.CostCalculater() {
		@Override
		public float calculate(Edge edge) {
			float cost = edge.getCost();
			if (edge.getEdgeType() == RoutePriority.Elevator || edge.getEdgeType() == RoutePriority.Escalator) {
				// Multiplying by 0.1 means an elevator edge of cost 50 counts as 5, so it beats a
				// 10-cost edge of any other type when the route is chosen.
				cost *= 0.1f;
			}
			return cost;
		}
	};
	private SpotContentFlagsFetcher.Callback mSpotContentFlagsCallback = new SpotContentFlagsFetcher.Callback() {
		@Override
		public void onFetched(SpotContentFlagsFetcher caller) {
			// Runs when a fetch completes, so the overview redraws with the fetched flags.
			overview.refresh();
		}
	};

	public FocoFloorNaviController(Activity activity, Navigator navigator) {
		super(activity, navigator);

		// Built here rather than in initialize because pause and the tab listener also use it.
		displaySettingsController = new DisplaySettingsController(activity, navigator);
		spotContentFlagsFetcher = new SpotContentFlagsFetcher();
	}

	public FocoFloorNaviActivity getFocoFloorNaviActivity() {
		if(activity instanceof FocoFloorNaviActivity) {
			return((FocoFloorNaviActivity)activity);
		}
		// Fails fast when hosted elsewhere; spot detail, area updates, list sorting and the
		// location manager all depend on this cast.
		throw new RuntimeException(TAG + " must be called by FocoFloorNaviActivity.");
	}

	public FocoLocationManager getFocoLocationManager() {
		return getFocoFloorNaviActivity().getLocationManager();
	}

	@Override
	public void initialize() {

		super.initialize();
		navigator.setTappedSpotFromResultOnly(true);
		navigator.setNaviController(this);

		initTab();
        initCurrentButton();
		initChangeMapButton();
		displaySettingsController.initialize();

		// Started last, after the tabs and buttons exist; the callback refreshes the overview when
		// the flags arrive.
		spotContentFlagsFetcher.fetch(mSpotContentFlagsCallback);

	}

	public void reset() {

		// A new fetcher replaces the old one, and the overview is pointed at it before fetching,
		// so the refresh callback shows flags from this fetch.
		spotContentFlagsFetcher = new SpotContentFlagsFetcher();
		if (overview instanceof FocoSpotOverviewView) {
			FocoSpotOverviewView v = (FocoSpotOverviewView) overview;
			v.setSpotContentFlagsFetcher(spotContentFlagsFetcher);
		}
		spotContentFlagsFetcher.fetch(mSpotContentFlagsCallback);

	}

	@Override
	public void resume() {

		super.resume();
		// Paired with cancel in pause: fetching stops while paused and starts again on resume.
		spotContentFlagsFetcher.refetch();

	}

	@Override
	public void pause() {

		super.pause();
		displaySettingsController.pause();
		spotContentFlagsFetcher.cancel();

	}

	@Override
	public void cleanup() {

		super.cleanup();
	}

	@Override
	public void release() {
		// Clears the floor popup reference first, so a later showFloorList builds a new popup.
		hideFloorList();
		super.release();
	}

	@Override
	public void update() {

		super.update();

		if(navigator != null) {

			String areaId = navigator.getCurrentAreaId();
			// The cast assumes the navigator's focused spot is a FocoSpot or null.
			FocoSpot spot = (FocoSpot)this.navigator.getFocusedSpot();

			// Only SHOP spots have a detail screen; INVISIBLE hides the button but keeps its space
			// in the layout.
			if(spot != null && spot.getContentType() == StaticTables.ContentType.SHOP) {
				setDetailButtonVisibility(View.VISIBLE);
			} else {
				setDetailButtonVisibility(View.INVISIBLE);
			}

			// A non-null current area id means the user is located on a floor; the navigate button
			// is enabled only then, and shown checked when the focused spot equals the navigation
			// spot.
			boolean isCurrentFloor = areaId != null;
			boolean isNaviSpot = navigator.getNavigationSpot() != null && navigator.getNavigationSpot().equals(spot);
			boolean isDestinationExists = navigator.getCurrentGoal() != null;

			setRouteButtonEnabled(navigator.getCurrentRoute() != null);
			setLocationButtonEnabled(isCurrentFloor);
			setDestinationButtonEnabled(isDestinationExists);
			setNavigateButtonState(isCurrentFloor, isNaviSpot);
		}
	}

	@Override
	protected void initFooterLayout() {
		footerLayout = new FocoMapFooterLayout((SlideContentLayout) activity.findViewById(R.id.remain_control_layout));
	}

	@Override
	protected void initOverview() {
		super.initOverview();

		if(overview instanceof FocoSpotOverviewView) {

			FocoSpotOverviewView v = (FocoSpotOverviewView) overview;
			v.setSpotContentFlagsFetcher(spotContentFlagsFetcher);
			// Closing hides the overview and the footer together.
			v.setCloseButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOverview();
					hideFooterLayout();
				}
			});
			v.setDetailButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spot spot = getOverviewSpot();
					LogManager.getInstance().write("map", "touch_show_spot", Arrays.asList(new String[]{spot.getSpotId()}));
					getFocoFloorNaviActivity().openSpotDetail(spot);
				}
			});
			v.setNavigateButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spot spot = getOverviewSpot();
					// The navigate button toggles: tapping it on the spot already being navigated
					// to clears the route. Starting a route needs indoor positioning; without it a
					// message is shown and the method returns before update.
					if(spot.equals(navigator.getNavigationSpot())) {
						navigator.resetRoute();
					} else {
						if(!navigator.isIndoorPositionEnabled()) {
							FocoMessage msg = new FocoMessage(activity);
							msg.show(activity.getString(R.string.map_navigation_disable));
							return;
						}

						// The cost calculator is set before startNavigation so the route is
						// computed with the elevator and escalator discount.
						navigator.setCostCalculater(routeCostCalculater);
						navigator.startNavigation(spot);
					}
					// Refreshes the navigate button's checked state after the route starts or is
					// reset.
					update();
				}
			});
		}
	}

    @Override
    protected void initCurrentButton() {
        Button button = (Button) activity.findViewById(R.id.show_current_place_button);
        if(button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// Without indoor positioning the tap only shows a message.
					if(!navigator.isIndoorPositionEnabled()) {
						FocoMessage msg = new FocoMessage(activity);
						msg.show(activity.getString(R.string.map_location_disable));
						return;
					}

                    FocoArea currentArea = (FocoArea) navigator.getCurrentArea();
                    if(currentArea != null) {
						// Only the coordinate is null-checked; getCurrentLocation itself is used
						// directly. The log records longitude before latitude.
						Location.Coordinate location = navigator.getCurrentLocation().getCoordinate();
						if(location != null) {
							LogManager.getInstance().write("map", "touch_show_position", Arrays.asList(new String[]{Double.toString(location.getLongitude()), Double.toString(location.getLatitude())}));
						}
						// Tracking is turned on only when a current area exists; otherwise the tap
						// does nothing further.
						navigator.setTrackingEnabled(true);
						update();
                    }
                }
            });
            button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return onCurrentButtonLongClicked(view);
				}
			});
        }
    }

	protected void initChangeMapButton() {
		final Button button = (Button) activity.findViewById(R.id.change_map_button);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Logged with no parameters, unlike the other map events.
					LogManager.getInstance().write("map", "touch_select_area", null);
					onFloorButtonClicked();
				}
			});
		}
	}

	private void setDetailButtonState(boolean enabled) {
		if(overview instanceof FocoSpotOverviewView) {
			FocoSpotOverviewView v = (FocoSpotOverviewView) this.overview;
			v.setDetailButtonState(enabled);
		}
	}

	/**
	 * Each of these overview helpers does nothing unless the overview is a FocoSpotOverviewView.
	 */
	private void setDetailButtonVisibility(int visibility) {
		if(overview instanceof FocoSpotOverviewView) {
			FocoSpotOverviewView v = (FocoSpotOverviewView) this.overview;
			v.setDetailButtonVisibility(visibility);
		}
	}

	private void setRouteButtonEnabled(boolean enabled) {
	}
	private void setLocationButtonEnabled(boolean enabled) {
	}
	private void setDestinationButtonEnabled(boolean enabled) {
	}
	private void setNavigateButtonState(boolean enabled, boolean checked) {

		if(overview instanceof FocoSpotOverviewView) {
			FocoSpotOverviewView v = (FocoSpotOverviewView) this.overview;
			v.setNavigateButtonState(enabled, checked);
		}
	}

	@Override
	protected void onOverviewShown(Place place) {
		super.onOverviewShown(place);

		final String currentTab = tabHost.getCurrentTabTag();
		// Showing an overview while another tab is open switches to the map tab so the panel can
		// be seen.
		if (currentTab != TAG_MAP_TAB) {
			showMapLayout();
		}
	}

	protected void onFloorButtonClicked() {

		showFloorList();

	}

	public void showFloorList() {

		// The popup is built only when none exists; hideFloorList nulls the field, so each show
		// after a hide builds a new one.
		if(floorView == null) {

			floorView = new FloorSelectionView(activity, navigator.getDisplayAreaId());
			floorView.setOnFloorChangedListener(new FloorSelectionView.OnFloorChangedListener() {
				@Override public void onFloorChanged(Integer areaId) {
					// The logged id is the display area read before changeFloor runs, which is the
					// floor being left.
					LogManager.getInstance().write("area_select", "touch_cell", Arrays.asList(new String[]{navigator.getDisplayArea().getAreaId()}));
					navigator.changeFloor(areaId);
					hideFloorList();
				}
			});

			FrameLayout layout = (FrameLayout)activity.findViewById(R.id.floor_navi_layout);
			layout.addView(floorView);
		}
		// The font is applied on every show, including when an existing popup is reused.
		FontUtil.setFont2TextView(floorView);
		floorView.show();

	}

	public void hideFloorList() {
		if(floorView != null) {
			floorView.hide();
			floorView = null;
		}
	}

	/**
	 * True from showFloorList until hideFloorList.
	 */
	public boolean isFloorListShown() {
		return floorView != null;
	}

	@Override
	public void changedFloor(Area newArea, Area oldArea) {

		// clear list layout
		syncListLayout(emptyResultPlaces);

		TextView areaGroupName = (TextView)activity.findViewById(R.id.area_group_name);
		// Assumes the new area has an area group.
		areaGroupName.setText(newArea.getAreaGroup().getName());
		TextView floorName = (TextView)activity.findViewById(R.id.floor_name);
		floorName.setText(newArea.getName());

		getFocoFloorNaviActivity().updateArea(newArea, oldArea);
	}

	@Override
	protected void initListLayout() {
		super.initListLayout();

		if(this.listLayout != null) {
			// When the base class created a list layout, it is shown at once because it lives in
			// its own tab.
			this.listLayout.showImmediately();
		}
	}

	@Override
	protected String getListSubtitle(Place place) {

		// Places that are not spots get an empty subtitle.
		String floorName = "";
		if(place instanceof Spot) {
			Spot spot = (Spot)place;
			floorName = spot.getFloorName();
		}

		return floorName;
	}

	@Override
	protected void onListWindowOpen() {
		super.onListWindowOpen();
		// Sorts every time the list window opens.
		getFocoFloorNaviActivity().sortListLayout();
	}

	@Override
	protected void onListPlaceClicked(View view, Place place) {
		if(place instanceof Spot) {

			Spot spot = (Spot) place;

			// A Button tap inside a row shows the spot on the map tab; a tap on the row opens the
			// spot's detail. Places that are not spots are ignored.
			if(view instanceof Button) {
				LogManager.getInstance().write("map", "touch_show_location", Arrays.asList(new String[]{((Spot) place).getSpotId()}));
				navigator.showSpotOverview(spot);
				showMapLayout();
				return;
			}

			LogManager.getInstance().write("map", "touch_cell", Arrays.asList(new String[]{((Spot) place).getSpotId()}));
			getFocoFloorNaviActivity().openSpotDetail(spot);
		}
	}

	@Override
	public void syncListLayout(ResultPlaces resultPlaces) {

		View noshopView = activity.findViewById(R.id.floornavi_list_layout);
		TextView noshopInfo = (TextView)noshopView.findViewById(R.id.no_shop_info);

		// The no-shop message shows when the results are empty or their first entry is null;
		// layouts without the info view skip this step.
		if(noshopInfo != null && (resultPlaces.isEmpty() || resultPlaces.get(0) == null)) {
			noshopInfo.setText(activity.getString(R.string.floornavi_list_noshop));
			noshopInfo.setVisibility(View.VISIBLE);
		} else if(noshopInfo != null) {
			noshopInfo.setText("");
			noshopInfo.setVisibility(View.GONE);
		}

		super.syncListLayout(resultPlaces);
		// Sorting runs after the base class has filled the list.
		getFocoFloorNaviActivity().sortListLayout();
	}

	public void setListTabButtonEnabled(boolean enabled) {
	}

	private void initTab() {
		tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// setup must run before addTab on a TabHost taken from the layout rather than from a
		// TabActivity.
		tabHost.setup();

		TabHost.TabSpec mapTab = tabHost.newTabSpec(TAG_MAP_TAB)
			.setIndicator(CustomTabIndicator.create(activity).
					text(R.string.map_tab_map).
					icon(R.drawable.list_icon_map)).
			setContent(R.id.floornavi_map_layout);
		tabHost.addTab(mapTab);

		TabHost.TabSpec listTab = tabHost.newTabSpec(TAG_LIST_TAB)
			.setIndicator(CustomTabIndicator.create(activity).
					text(R.string.map_tab_list).
					icon(R.drawable.list_icon_list)).
			setContent(R.id.floornavi_list_layout);
		tabHost.addTab(listTab);

		TabHost.TabSpec settingTab = tabHost.newTabSpec(TAG_SETTING_TAB)
			.setIndicator(CustomTabIndicator.create(activity).
					text(R.string.map_tab_setting).
					icon(R.drawable.list_icon_setting)).
			setContent(R.id.floornavi_setting_layout);
		tabHost.addTab(settingTab);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (TAG_MAP_TAB.equals(tabId)) {
					LogManager.getInstance().write("map", "touch_tab", Arrays.asList(new String[]{"map"}));
				} else if (TAG_LIST_TAB.equals(tabId)) {
					LogManager.getInstance().write("map", "touch_tab", Arrays.asList(new String[]{"list"}));
				} else if (TAG_SETTING_TAB.equals(tabId)) {
					LogManager.getInstance().write("map", "touch_tab", Arrays.asList(new String[]{"setting"}));
				}

				// Switching to map or list applies the display settings; opening the settings tab
				// tells the settings controller it is shown.
				if (TAG_MAP_TAB.equals(tabId) || TAG_LIST_TAB.equals(tabId)) {
					displaySettingsController.apply();
				} else if (TAG_SETTING_TAB.equals(tabId)) {
					displaySettingsController.onShown();
				}
			}
		});
		// Index 0 is the map tab because it was added first.
		tabHost.setCurrentTab(0);
	}

	@Override
	public boolean isListLayoutShowing() {
		return tabHost.getCurrentTabTag() == TAG_LIST_TAB;
	}

	private void showMapLayout() {
		tabHost.setCurrentTabByTag(TAG_MAP_TAB);
	}

	@Override
	public void showListLayout(boolean animation) {
		// Sorts the list before switching to its tab.
		onListWindowOpen();
		tabHost.setCurrentTabByTag(TAG_LIST_TAB);
	}

	@Override
	public void hideListLayout(boolean animation) {
	}

	public boolean isAlwaysShowingFacilityMapDialog() {
		return alwaysShowingFacityMapDialog;
	}

	public void setAlwaysShowingFacilityMapDialog(boolean enabled) {
		alwaysShowingFacityMapDialog = enabled;
	}

	public FocoFloorNaviOverlay.SpotOverlayMethod getOverlayMethod() {
		return overlayMethod;
	}

	public void setOverlayMethod(FocoFloorNaviOverlay.SpotOverlayMethod method) {
		overlayMethod = method;
	}

	public HashSet<String> getSpotCategoryIds() {
		return spotCategoryIds;
	}

	public void setSpotCategoryIds(HashSet<String> ids) {
		spotCategoryIds = ids;
	}

	/**
	 * Keeps each non-null spot that has at least one category in spotCategoryIds, in input order.
	 * A spot with categories a and b and a filter of just b is added once, because the inner loop
	 * breaks after the first match.
	 */
	public List<Spot> getSpotList(List<Spot> spotList) {
		List<Spot> retval = new ArrayList<Spot>();

		for (Spot spot : spotList) {
			if (spot == null) {
				continue;
			}
			for (String category : spot.getCategoryIdArray()) {
				if (spotCategoryIds.contains(category)) {
					retval.add(spot);
					break;
				}
			}
		}
		return retval;
	}

	public HashSet<DisplaySettingListAdapter.Busy> getBusy() {
		return busy;
	}

	public void setBusy(HashSet<DisplaySettingListAdapter.Busy> busyCategory) {
		busy = busyCategory;
	}

	@Override
	protected void onOverviewPlaceChanged(Place place) {
		// Places that are not spots are logged with an empty spot id before the base class handles
		// the change.
		String spotId = "";
		if(place instanceof Spot) {
			Spot spot = (Spot) place;
			spotId = spot.getSpotId();
		}
		LogManager.getInstance().write("map", "touch_spot", Arrays.asList(new String[]{spotId}));
		super.onOverviewPlaceChanged(place);
	}
}
