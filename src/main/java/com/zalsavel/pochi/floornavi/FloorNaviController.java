/*
 * Drives the floor-navigation screen's controls on top of the NaviController base by wiring the
 * search box, floor list, overview buttons, quick-menu buttons and floor preview toast to the
 * shared navigator. initialize builds the search layout, floor button and toast after the base
 * setup. release hides the floor list and toast before the base release. update derives the
 * enabled state of the goal, stop and route buttons from the navigator's goal, route and location.
 * Holding a floor up or down button starts a background loop that previews the next floor in a
 * toast each second, and the floor changes only when that toast closes after the press has ended.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.maputil.FloorInfoToast;
import com.zalsavel.pochi.maputil.MapSearchConditionLayout;
import com.zalsavel.pochi.maputil.QuickMenuModel;
import com.zalsavel.pochi.maputil.SearchCondition;
import com.zalsavel.pochi.maputil.SpotOverviewView;
import com.zalsavel.pochi.menu.FloorView;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.pochi.models.SpotCategory;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.StringUtils;
import com.zalsavel.widget.FloorInfoToastView;

import java.util.Arrays;
import java.util.List;

public class FloorNaviController extends NaviController {

	private static final String TAG = FloorNaviController.class.getSimpleName();

	// 検索ボックス
	private SearchCondition searchCondition;
	private MapSearchConditionLayout searchLayout;
	private TextView searchText;
	
	// Floor list 表示
	private FloorView floorView;
	/**
	 * Stays null when the layout has no such view, so changedFloor checks it before use.
	 */
	private FloorNameLayout floorName;
	private Button floorButton;
	
	/**
	 * These four quick-menu views are looked up in onCreateQuickMenuModel; until then they are
	 * null and the enable setters do nothing.
	 */
	private View goalButton;
	private View stopNaviButton;
	private View floorUpButton;
	private View floorDownButton;
	
	/**
	 * Set to null in release, so showFloorToast and hideFloorToast quietly do nothing afterwards.
	 */
	private FloorInfoToast floorToast;
	/**
	 * Floor being previewed while a floor button is held: it starts at the displayed area,
	 * advances one floor per tick, and is passed to changeFloor and then cleared when the toast
	 * closes after release.
	 */
	protected Area lastArea;
	
	/**
	 * True while a floor button is held; the preview loop and the toast close callback read it,
	 * and release, cancel or an interrupt clear it.
	 */
	protected boolean showToast;
	/**
	 * Bound to the looper of the thread that builds the controller; the preview thread posts its
	 * view work through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Thread of the latest press; an older loop ends once this no longer refers to it, and
	 * volatile makes the new value visible to that loop.
	 */
	private volatile Thread floorThread;

	public FloorNaviController(Activity activity, Navigator navigator) {
		super(activity, navigator);
	}
	
	public FloorNaviActivity getFloorNaviActivity() {
		// Every handler that needs the activity goes through here, so hosting this controller in
		// any other activity fails at the first such call.
		if (! (activity instanceof FloorNaviActivity)) {
			throw new RuntimeException(TAG + " must be called by FloorNaviActivity.");
		}
		
		return (FloorNaviActivity) activity;
	}

	@Override
	public void initialize() {
		super.initialize();
		
		initSearchLayout();
		initFloorView();
		initFloorToast();
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		
		// Guards a cleanup that runs before initSearchLayout has found the view.
		if (searchText != null) {
			searchText.setText("");
		}
	}
	
	@Override
	public void release() {
		// Must run before floorToast is cleared, because hideFloorToast does nothing once the
		// field is null.
		hideFloorList();
		hideFloorToast();
		floorToast = null;

		super.release();
	}
	
	@Override
	public void update() {
		super.update();
		
		if (navigator != null) {
			setGoalButtonEnabled(navigator.getCurrentGoal() != null);
			boolean hasRoute = navigator.getCurrentRoute() != null;
			setStopNaviButtonEnabled(hasRoute);
			
			// The route button needs a valid location, and then either no route, no navigation
			// spot, or a navigation spot that differs from the overview place; for example, while
			// routing to spot X with X in the overview it is disabled, and with Y shown it is
			// enabled.
			boolean global = navigator.isCurrentLocationValid();
			boolean routeButton = global && 
					(!hasRoute || navigator.getNavigationSpot() == null
							|| !navigator.getNavigationSpot().equals(getOverviewPlace()));
			
			setRouteButtonEnabled(routeButton);
			updateFavoriteButton();
		}
	}
	
	@Override
	protected void onMenuButtonClicked(View v) {
		getFloorNaviActivity().showMenu();
	}

	@Override
	protected void onListWindowOpen() {
		super.onListWindowOpen();

		// Only sorts when the location is valid, since the comparator returns 0 for every pair
		// otherwise.
		if (navigator.isCurrentLocationValid()) {
			sortListLayout(new FloorNaviDistanceComparator(navigator));
		}
	}

	@Override
	protected void onListPlaceClicked(View view, Place place) {
		if (place instanceof Spot) {
			getFloorNaviActivity().openSpotDetail((Spot) place);
		}
	}

	// Map 概要

	@Override
	protected void initOverview() {
		super.initOverview();
		
		// Each listener reads getOverviewPlace at click time, so it acts on whatever place is
		// shown when the button is pressed.
		if (overview instanceof SpotOverviewView) {
			SpotOverviewView v = (SpotOverviewView) overview;
			v.setRouteButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRouteButtonClicked(v , getOverviewPlace());
				}
			});
			v.setDetailButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDetailButtonClicked(v, getOverviewPlace());
				}
			});
			v.setFavoritePlusButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFavoritePlusButtonClicked(v, getOverviewPlace());
				}
			});
			v.setFavoriteMinusButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFavoriteMinusButtonClicked(v, getOverviewPlace());
				}
			});
		}
	}
	
	protected void onRouteButtonClicked(View v, Place place) {
		if (place instanceof Spot) {
			navigator.startNavigation((Spot) place);
			// Refreshes the buttons at once so the stop and route buttons match the new route.
			update();
		}
	}

	protected void onDetailButtonClicked(View v, Place place) {
		if (place instanceof Spot) {
			getFloorNaviActivity().openSpotDetail((Spot) place);
		}
	}

	protected void onFavoritePlusButtonClicked(View v, Place place) {
		// Overlay icons are refreshed only when the overview reports that the favorite state
		// actually changed.
		if (((SpotOverviewView)overview).addFavorite(place)) {
			onFavoriteChanged(v, place);
		}
	}

	protected void onFavoriteMinusButtonClicked(View v, Place place) {
		if (((SpotOverviewView)overview).removeFavorite(place)) {
			onFavoriteChanged(v, place);
		}		
	}

	protected void onFavoriteChanged(View v, Place place) {
		navigator.refreshOverlayIcon();
	}

	public void setRouteButtonEnabled(boolean bool) {
		// The view is touched only when the overview is valid and its state differs from the
		// request.
		if (isOverviewValid()) {
			if (((SpotOverviewView)overview).isRouteButtonEnabled() != bool) {
				((SpotOverviewView)overview).setRouteButtonEnabled(bool);
			}
		}
	}
	public void setDetailButtonEnabled(boolean bool) {
		if (isOverviewValid()) {
			if (((SpotOverviewView)overview).isDetailButtonEnabled() != bool) {
				((SpotOverviewView)overview).setDetailButtonEnabled(bool);
			}
		}
	}
	
	protected void updateFavoriteButton() {
		Place place = getOverviewPlace();
		// Shows the minus button for a place already marked favorite and the plus button
		// otherwise; with no overview place nothing changes.
		if (place != null) {
			if (place.isFavorite()) {
				((SpotOverviewView)overview).showFavoriteMinusButton();
			} else {
				((SpotOverviewView)overview).showFavoritePlusButton();
			}
		}
	}
	
	@Override
	protected void onOverviewShown(Place place) {
		getFloorNaviActivity().updateNotifications();
	}
	
	@Override
	protected void onNotificationBalloonClicked(View v) {
		getFloorNaviActivity().showNotificationView();
	}

	protected void initSearchLayout() {
		searchText = (TextView) activity.findViewById(R.id.search_condition_area);
		
		// Must run before the search show, hide and query methods, which use searchLayout without
		// a null check.
		searchLayout = new MapSearchConditionLayout(activity, navigator.getNaviPath()) ;
		
		searchLayout.setOkButtonListener(new MapSearchConditionLayout.OnDecidedListener() {
			@Override
			public void onDecided(SearchCondition sc, final String label) {
				searchText.setText(label);
				
				String[] checkedIds = sc.getCheckedIdList().toArray(new String[0]);
				
				// Runs a keyword search when there is a free word or at least one checked
				// category; with an empty word and no ids it falls back to searchAll.
				if (sc.getFreeWord().length() > 0 || checkedIds.length > 0)  {
					navigator.searchWithKeyword(sc.getFreeWord(), checkedIds);
				} else {
					navigator.searchAll();
				}

				// A fresh condition keeps only the non-empty free word and ids, so the next
				// showSearchWindow opens with the last choices; the site ID is set again there.
				searchCondition = new SearchCondition();
				if (sc.getFreeWord().length() > 0)
					searchCondition.setFreeWord(sc.getFreeWord());
				if (checkedIds.length > 0)
					searchCondition.setCheckedIdList(sc.getCheckedIdList());
			}
		});
		
		FrameLayout baseLayout = (FrameLayout) activity.findViewById(R.id.floor_navi_layout);
		baseLayout.addView(searchLayout);
	}
	
	public boolean isSearchLayoutShowing() {
		return searchLayout.isShowing();
	}
	
	public void hideSearchLayout() {
		searchLayout.hide();
	}
		
	public void showSearchWindow(boolean isFreeword) {
		if (searchCondition == null) {
			searchCondition = new SearchCondition();
		}
		
		// Free-word mode also clears the title, and the site ID is refreshed on every open.
		if (isFreeword) {
			searchCondition.setSearchFreeWord(true);
			searchCondition.setTitle(null);
		}		
		searchCondition.setSiteID(navigator.getSiteId());
		searchLayout.show(searchCondition);
	}
	
	public void showCategoriesBox(String [] ids) {
		// The header shows the category names joined by spaces, and the condition records the ids
		// with the free word cleared so a reopened window reflects this search.
		String searchStr = StringUtils.join(SpotCategory.getCategoryNames(ids), " ");
		searchText.setText(searchStr);

		if (searchCondition == null) {
			searchCondition = new SearchCondition();
		}
		
		searchCondition.setSearchPuropose(true);
		searchCondition.setCheckedIdList(Arrays.asList(ids));
		searchCondition.setFreeWord(null);
		
		navigator.searchWithCategoryIds(ids);
	}
	
	@Override
	public void hideHeaderBox() {
		super.hideHeaderBox();
		
		// Resets the search to everything and hides the overview before the previous controller
		// layer is removed.
		navigator.searchAll();
		navigator.hideSpotOverview();
		
		getFloorNaviActivity().deletePriviousActivityControllerLayer();
	}

	@Override
	protected void onHeaderTextChanged(String newString) {
		navigator.searchWithKeyword(newString);
	}

	@Override
	protected void onHeaderSearchButtonClicked(View v) {
		showSearchWindow(false);
	}
	
	// Floor list 表示
	
	protected void initFloorView() {
		floorButton = (Button) activity.findViewById(R.id.floorname_floorname);
		if (floorButton != null) {
			floorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFloorButtonClicked();
				}
			});
		}
		
		floorName = (FloorNameLayout) activity.findViewById(R.id.floorname_layout);
	}
	
	protected void onFloorButtonClicked() {
		showFloorList();
	}

	public void showFloorList() {
		// The floor view is built lazily and discarded by hideFloorList, so each opening after a
		// hide builds a new one from the current display area id and path.
		if (floorView == null) {
			floorView = new FloorView(activity, navigator.getDisplayAreaId(), navigator.getPath());
			
			floorView.setOnFloorChangedListener(new FloorView.OnFloorChangedListener() {
				@Override
				public void onFloorChanged(Integer floorId) {
					// Switches floor first, then closes the list.
					navigator.changeFloor(floorId);
					
					hideFloorList();
				}
			});
			
			FrameLayout main = (FrameLayout) activity.findViewById(R.id.floor_navi_layout);
			main.addView(floorView);
		}
		FontUtil.setFont2TextView(floorView);
		floorView.show();
	}
	
	public void hideFloorList() {
		if (floorView != null) {
			floorView.hide();
			floorView = null;
		}
	}

	public boolean isFloorListShown() {
		// A live floorView reference is what marks the list as shown.
		return floorView != null;
	}
	
	@Override
	public void changedFloor(Area newArea, Area oldArea) {
		if (floorName != null) {
			floorName.setArea(newArea);
		}
		
		// Each arrow is enabled only when the building map has a floor in that direction; for
		// example, on the top floor the up button is disabled.
		if (getBuildingMap().getUpperFloorOf(newArea) != null) {
			setFloorUpButtonEnabled(true);
		} else {
			setFloorUpButtonEnabled(false);
		}

		if (getBuildingMap().getLowerFloorOf(newArea) != null) {
			setFloorDownButtonEnabled(true);
		} else {
			setFloorDownButtonEnabled(false);
		}
	}
	
	// FloorInfoToast 表示

	protected void initFloorToast() {
		floorToast = new FloorInfoToast(activity);
	}
	
	protected void showFloorToast(String areaName, String floorStr, String groupName, FloorInfoToastView.OnClosedListener listener) {
		if (floorToast != null) {
			floorToast.notifyNextFloor(areaName, floorStr, groupName, listener);
		}
	}

	protected void hideFloorToast() {
		if (floorToast != null) {
			floorToast.hideNotify();
		}
	}

	// ボタン

	@Override
	protected void onCreateQuickMenuModel(List<QuickMenuModel> modelList) {
		QuickMenuModel goalModel = new QuickMenuModel();
		goalModel.rssId = R.id.control_button_goal;
		goalModel.buttonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigator.moveToCurrentGoal();
			}
		};
		modelList.add(goalModel);
		// findViewById returns null when the id is absent, which leaves the field null and turns
		// the matching setter into a no-op.
		goalButton = activity.findViewById(goalModel.rssId);
		
		QuickMenuModel stopNaviModel = new QuickMenuModel();
		stopNaviModel.rssId = R.id.control_button_stop_navi;
		stopNaviModel.buttonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigator.resetRoute();
			}
		};
		modelList.add(stopNaviModel);
		stopNaviButton = activity.findViewById(stopNaviModel.rssId);
		
		QuickMenuModel floorUpModel = new QuickMenuModel();
		floorUpModel.rssId = R.id.control_button_floor_up;
		// Returning false leaves the touch unconsumed, so the button still gets its normal press
		// handling.
		floorUpModel.buttonOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchFloorButton(event, true);
				return false;
			}
		};
		modelList.add(floorUpModel);
		floorUpButton = activity.findViewById(floorUpModel.rssId);
		
		QuickMenuModel floorDownModel = new QuickMenuModel();
		floorDownModel.rssId = R.id.control_button_floor_down;
		floorDownModel.buttonOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchFloorButton(event, false);
				return false;
			}
		};
		modelList.add(floorDownModel);
		floorDownButton = activity.findViewById(floorDownModel.rssId);
	}
	
	public void setGoalButtonEnabled(boolean enabled) {
		if (goalButton != null && goalButton.isEnabled() != enabled) {
			goalButton.setEnabled(enabled);
		}
	}
	
	public void setStopNaviButtonEnabled(boolean enabled) {
		if (stopNaviButton != null && stopNaviButton.isEnabled() != enabled) {
			stopNaviButton.setEnabled(enabled);
		}
	}
	
	public void setFloorUpButtonEnabled(boolean enabled) {
		if (floorUpButton != null && floorUpButton.isEnabled() != enabled) {
			floorUpButton.setEnabled(enabled);
		}
	}
	
	public void setFloorDownButtonEnabled(boolean enabled) {
		if (floorDownButton != null && floorDownButton.isEnabled() != enabled) {
			floorDownButton.setEnabled(enabled);
		}
	}
	
	public void onTouchFloorButton(MotionEvent event, final boolean isUp) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press sets the flag and seeds the preview from the displayed area before the loop
			// starts.
			showToast = true;
			lastArea = navigator.getDisplayArea();
			
			// The loop runs until showToast goes false through release, cancel or an interrupt,
			// or until a newer press starts another loop.
			Thread t = new Thread() {
				@Override
				public void run() {
					// Each pass posts one preview step to the UI thread and then sleeps; the loop
					// ends when the press ends or when a newer press has replaced floorThread.
					while (showToast && floorThread == this) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (lastArea != null) {
									BuildingMap buildingMap = getBuildingMap();
									Area areaToNext;
									// Stepping wraps around: up from the top floor goes to the
									// bottom floor of lastArea, and down from the bottom goes to
									// the top, so holding up on the top floor shows the bottom
									// floor next.
									if (isUp) {
										areaToNext = buildingMap.getUpperFloorOf(lastArea);
										if (areaToNext == null) {
											areaToNext = buildingMap.getBottomFloorOf(lastArea);
										}
									} else {
										areaToNext = buildingMap.getLowerFloorOf(lastArea);
										if (areaToNext == null) {
											areaToNext = buildingMap.getTopFloorOf(lastArea);
										}
									}
								
									showFloorToast(areaToNext.getName(), areaToNext.getFloor(), areaToNext.getGroup(), 
											new FloorInfoToastView.OnClosedListener() {
										@Override
										public void onClosed(FloorInfoToastView v) {
											synchronized (activity) {
												// Switches floor only once the press has ended and a
												// preview remains, then clears lastArea so a later
												// close does not switch again.
												if (!showToast && lastArea != null) {
													navigator.changeFloor(lastArea.getId());
													lastArea = null;
												}
											}
										}
									});
									
									// The next tick steps from the floor just previewed, not from
									// the displayed one.
									lastArea = areaToNext;
								}
							}
						});
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							showToast = false;
						}
					}
				}
			};
			floorThread = t;
			t.start();
			break;
		case MotionEvent.ACTION_UP:
			// Ends the loop, and a separate thread closes the toast after half a second.
			showToast = false;
			
	   		Thread t2 = new Thread() {
	    		@Override
	    		public void run() {
	    			try {
	    				Thread.sleep(500);
	    				hideFloorToast();
	    			} catch (InterruptedException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	};
	    	t2.start();
	    	
		case MotionEvent.ACTION_CANCEL:
			showToast = false;
			break;
		}
	}
}
