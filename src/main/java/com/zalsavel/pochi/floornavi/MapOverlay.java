/*
 * Defines a layer drawn over a floor map. It is set up once with the parent view, path, building
 * map and tap listener, drawn each frame, and driven through resume, pause, cleanup and release.
 * Callers push here, parking and goal positions together with the presented area, along with spot
 * focus, floor changes and pin sync. FocoFloorNaviOverlay uses the presented area to hide markers
 * that are on another floor.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

public interface MapOverlay {
    void setup(View parentView, NaviPath naviPath, BuildingMap buildingMap, SpotIconDrawer.OnTapListener onSpotTapListener);
    void draw(Canvas canvas, ScreenMatrix screenMatrix, AsyncBitmapManager bitmapManager);
    void refreshOverlayIcons();
    boolean onTouchEvent(MotionEvent event);

    void resume();
    void pause();
    void cleanup();
    void release();

    void updateHerePos(Pair<Point, Area> hereInformation, Region goal, Route route, Area presentationArea);
    void updateParkingPos(Pair<Point, Area> parkingInformation, Region goal, Route route, Area presentationArea);
    void updateHereHeading(float heading);
    void updateGoalPos(Region goal, Route route, Area presentationArea);
    void hideGoal();
    void showGoal();
    void hideParking();
    void showParking();

    void focusSpot(Spot spot, Region region);
    Spot getFocusedSpot();
    Region getFocusedRegion();
    void unFocusSpot();
    void changeFloor(Area area);
    void changeHilightIcon(List<Place> icons);

    void syncSpotPins(NaviResultPlaces allSpots, boolean showATM);
    void replaceSpotsFromResultPlaces(NaviResultPlaces allSpots);
    boolean onTap(Point pos);
}
