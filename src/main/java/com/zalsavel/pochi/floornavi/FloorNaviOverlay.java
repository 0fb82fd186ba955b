/*
 * Draws spot pins, the current-position marker and an animated goal pin over the map, and passes
 * touch, focus and spot-list calls on to SpotIconDrawers. setup must run before draw and the
 * update and focus methods, because those use the drawers with no null check. resume, pause,
 * onTouchEvent and onTap do check for null, so they are harmless before setup. The parking
 * methods, cleanup and release do nothing.
 */
package com.zalsavel.pochi.floornavi;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

public class FloorNaviOverlay implements MapOverlay {
	protected HereDrawer hereDrawer;
	protected AnimationDrawer goalDrawer;

	protected SpotIconDrawers spotDrawers;

	public FloorNaviOverlay() {
	}

	@Override
	public void setup(View parent, NaviPath naviPath, BuildingMap buildingMap, SpotIconDrawer.OnTapListener listener) {
		hereDrawer = createHereDrawer(parent);
		goalDrawer = createGoalDrawer(parent);
		spotDrawers = createSpotIconDrawers(parent, naviPath, buildingMap, listener);
	}

	protected HereDrawer createHereDrawer(View parent) {
		return new HereDrawer(parent);
	}

	/**
	 * The goal pin uses the goal_icon_shiba drawable and is started at once, so it animates as
	 * soon as it is shown.
	 */
	protected AnimationDrawer createGoalDrawer(View parent) {
		Resources res = parent.getContext().getResources();
		AnimationDrawer drawer = new AnimationDrawer(parent, res.getDrawable(R.drawable.goal_icon_shiba));
		drawer.setIdlePivot(0.48889f, 0.83838f);
		drawer.start();
		return drawer;
	}

	protected SpotIconDrawers createSpotIconDrawers(View parent, NaviPath naviPath, BuildingMap buildingMap, SpotIconDrawer.OnTapListener listener) {
		return new SpotIconDrawers(parent, listener, naviPath, buildingMap);
	}

	@Override
	public void draw(Canvas canvas, ScreenMatrix matrix, AsyncBitmapManager bitmapManager) {
		//描画順
		//1. スポット、現在地、ゴールピン(疑似奥行表現用)
		//2. スポット、現在地、ゴールピン
		
		spotDrawers.draw(canvas, matrix, true);
		hereDrawer.draw(canvas, matrix, true);
		goalDrawer.draw(canvas, matrix, true);

		spotDrawers.draw(canvas, matrix, false);
		hereDrawer.draw(canvas, matrix, false);
		goalDrawer.draw(canvas, matrix, false);
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void release() {
	}

	@Override
	public void resume() {
		if (hereDrawer != null) {
			hereDrawer.resume();
		}
		if (goalDrawer != null) {
			goalDrawer.resume();
		}
		if (spotDrawers != null) {
			spotDrawers.resume();
		}
	}

	@Override
	public void pause() {
		if (hereDrawer != null) {
			hereDrawer.pause();
		}
		if (goalDrawer != null) {
			goalDrawer.pause();
		}
		if (spotDrawers != null) {
			spotDrawers.pause();
		}
	}

	@Override
	public void updateHerePos(Pair<Point, Area> hereWorldPos, Region goalRegion, Route route, Area displayingArea) {
		// The marker is hidden when there is no position or when it is on another area. The area
		// test compares object references, so an equal but separate Area instance counts as
		// different.
		if (hereWorldPos == null) {
			hereDrawer.hideIfShowing();
		} else if (hereWorldPos.second != displayingArea) {
			hereDrawer.hideIfShowing();
		} else {
			hereDrawer.setPos(hereWorldPos.first);
			hereDrawer.showIfHiding();

			// While a goal is set the marker runs; with no goal it stands.
			if (goalRegion != null) {
				hereDrawer.setIconType(HereDrawer.IconType.Running);
			} else {
				hereDrawer.setIconType(HereDrawer.IconType.Standing);
			}
		}
	}

	@Override
	public void updateHereHeading(float heading) {
		hereDrawer.setHeading(heading);
	}

	@Override
	public void updateGoalPos(Region goalRegion, Route route, Area displayingArea) {
		// The goal is matched by area id rather than by reference, so displayingArea must be
		// non-null whenever goalRegion is.
		if (goalRegion == null) {
			goalDrawer.hideIfShowing();
		} else if (goalRegion.getAreaId() != displayingArea.getId()) {
			//現在のマップと目的地エリアが一致しない
			goalDrawer.hideIfShowing();
		} else {
			goalDrawer.setPos(goalRegion.getPosition());
			goalDrawer.showIfHiding();
		}
	}

	@Override
	public void updateParkingPos(Pair<Point, Area> purkingWorldPos, Region goalRegion, Route route, Area displayingArea) {
	}

	@Override
	public void hideParking() {
	}

	@Override
	public void showParking() {
	}

	@Override
	public void hideGoal() {
		goalDrawer.hide();
	}

	@Override
	public void showGoal() {
		goalDrawer.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before setup there are no spot drawers, so the event is reported as not handled.
		return spotDrawers == null ? false : spotDrawers.onTouchEvent(event);
	}

	@Override
	public boolean onTap(Point hit) {
		return spotDrawers == null ? false : spotDrawers.onTap(hit);
	}

	@Override
	public void focusSpot(Spot spot, Region region) {
		spotDrawers.focusSpot(spot, region);
	}

	@Override
	public Spot getFocusedSpot() {
		return spotDrawers.getFocusedSpot();
	}

	@Override
	public Region getFocusedRegion() {
		return spotDrawers.getFocusedRegion();
	}

	@Override
	public void unFocusSpot() {
		spotDrawers.unFocus();
	}

	@Override
	public void syncSpotPins(NaviResultPlaces resultPlaces, boolean scrollToSearchResults) {
		spotDrawers.sync(resultPlaces, scrollToSearchResults);
	}

	@Override
	public void changeFloor(Area area) {
		spotDrawers.changeFloor(area);
	}

	@Override
	public void changeHilightIcon(List<Place> places) {
		spotDrawers.changeHilightIcon(places);
	}

	@Override
	public void refreshOverlayIcons() {
		spotDrawers.refreshOverlayIcons();
	}

	@Override
	public void replaceSpotsFromResultPlaces(NaviResultPlaces resultPlaces) {
		spotDrawers.replaceSpotsFromResultPlaces(resultPlaces);
	}

}
