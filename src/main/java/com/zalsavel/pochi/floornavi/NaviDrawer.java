/*
 * Contract for a renderer that paints the navigation map onto a Canvas from a route, the current
 * point with its area, an area id and dynamic regions, with pause and resume hooks.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;
import android.view.View;

import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;

import java.util.List;

public interface NaviDrawer {
	public void draw(
			Canvas canvas, ScreenMatrix matrix 
			, View naviMapView, AsyncBitmapManager bitmapManager
			, Route route, Pair<Point, Area> position, int drawingAreaId
			, List<Region> dynamicRegions);
	public void pause();
	public void resume();
}
