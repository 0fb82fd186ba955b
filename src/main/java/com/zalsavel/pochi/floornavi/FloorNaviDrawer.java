/*
 * Draws the floor map images and the navigation route onto a Canvas, and keeps the view repainting
 * while a route exists. draw paints region bitmaps first and the route after them, so the route
 * lies on top of the images. The route is cut into runs of nodes on the drawn area, and each run
 * is drawn with the index of its node nearest the current position. A shared Handler reposts a
 * Runnable that invalidates the view every 100 ms, and a null route or pause removes it.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.zalsavel.mapview.bitmap.CacheReference;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Node;
import com.zalsavel.pochi.floornavi.models.Region;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * メインActivity上に地図を描画するクラス
 */
public class FloorNaviDrawer implements NaviDrawer {
	protected String naviPath;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructs this drawer.
	 */
	protected Handler handler = new Handler();
	protected DrawRoute routeDrawer;
	/**
	 * One runnable is reused for every post, so a single removeCallbacks clears all pending
	 * repaints at once.
	 */
	protected IntervalDrawer intervalDrawer = new IntervalDrawer();

	public FloorNaviDrawer(String naviPath) {
		this.naviPath = naviPath;
		routeDrawer = new DrawRoute();
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
		// Stops the repaint loop; resume does nothing, so the loop restarts only when the next
		// draw gets a non-null route.
		handler.removeCallbacks(intervalDrawer);
	}

	@Override
	public void draw(Canvas canvas, ScreenMatrix screenMatrix, View view, AsyncBitmapManager bitmapManager, Route route, Pair<Point, Area> currentPosition, int drawingAreaId, List<Region> regions) {
		// Regions first, route second, so route lines are never hidden under floor images.
		drawRegion(canvas, screenMatrix, view, regions, bitmapManager);
		drawRoute(canvas, screenMatrix, view, route, drawingAreaId, currentPosition);
	}

	protected class IntervalDrawer implements Runnable {
		public View view;
	
		@Override
		public void run() {
			// The invalidate brings another draw, which posts this runnable again, so the repaint
			// loop runs for as long as a route is drawn.
			view.invalidate();
		}
	}

	protected void drawRoute(Canvas canvas, ScreenMatrix screenMatrix, View view, Route route, int drawingAreaId, Pair<Point, Area> currentPosition) {
		if (route != null) {
			List<Route> rs = splitRouteByArea(route, drawingAreaId);
			for (Route r : rs) {
				// The index is relative to run r, and it is -1 when no node of r shares the
				// current position's area.
				routeDrawer.draw(screenMatrix, canvas, r, getNearestNode(r, currentPosition));
			}
			intervalDrawer.view = view;
			// Repaint about every 100 ms while a route is shown.
			handler.postDelayed(intervalDrawer, 100);
		} else {
			handler.removeCallbacks(intervalDrawer);
		}
	}

	/**
	 * Keeps only nodes whose area id equals areaId, in runs split wherever the route leaves that
	 * area. For area ids [1,1,2,1] and areaId 1 the result is [[n0,n1],[n3]], and an empty source
	 * gives an empty list.
	 */
	protected List<Route> splitRouteByArea(Route src, int areaId) {
		List<Route> rs = new ArrayList<Route>();
		Route r = new Route();
		Node n;
		for (int i = 0; i < src.getNodes().size(); i++) {
			n = src.getNodes().get(i);
			if (n.getAreaId() == areaId) {
				r.addNode(n);
			} else {
				// A run is closed only when it holds nodes, so consecutive off-area nodes never
				// produce empty routes.
				if (r.getNodes().size() > 0) {
					rs.add(r);
					r = new Route();
				}
			}
		}
		// Adds the trailing run, which no off-area node closed.
		if (r.getNodes().size() > 0) {
			rs.add(r);
		}
		return rs;
	}

	/**
	 * Returns the index in r of the node closest to the current point, among only those nodes on
	 * the current position's area. It returns -1 for a null argument or when no node matches.
	 * Because the test is strict, a tie keeps the earlier index.
	 */
	protected int getNearestNode(Route r, Pair<Point, Area> currentPosition) {
		if (currentPosition == null || r == null) {
			return -1;
		}

		int si = -1;
		long min_dist = Long.MAX_VALUE;
		// These are long, so squaring a coordinate difference cannot overflow int.
		long dx, dy, d;

		Node node;
		for (int i = 0; i < r.getNodes().size(); i++) {
			node = r.getNodes().get(i);
			if (node.getAreaId() != currentPosition.second.getId()) {
				continue;
			}
			dx = node.getPos().x - currentPosition.first.x;
			dy = node.getPos().y - currentPosition.first.y;
			// A squared distance is enough for comparing, so no square root is taken; dx 3 and dy
			// 4 give 25.
			d = (dx * dx) + (dy * dy);
			if (d < min_dist) {
				min_dist = d;
				si = i;
			}
		}

		return si;
	}

	/**
	 * <code>DisplayArea</code>上に<code>FloorRegion</code>を描画します。
	 * @param canvas - 描画対象(Canvas)
	 * @param screenMatrix - 画面拡大縮小移動のマトリクス
	 * @param view - 描画対象(View)
	 * @param regions - 描画対象の<code>Region</code>のリスト
	 * @param bitmapManager - 画像の読み込みを管理するマネージャ
	 */
	protected void drawRegion(Canvas canvas, ScreenMatrix screenMatrix, View view, List<Region> regions, AsyncBitmapManager bitmapManager) {
		RectF bounds = new RectF();
		// Fills bounds with the part of the world that is visible on screen.
		screenMatrix.getBoundsInWorld(bounds);

		RectF worldBounds = new RectF();
		String id;
		for (Region region : regions) {
			id = region.getImagePath();
			// Regions with no image path are skipped.
			if (id == null || id.equals("")) {
				continue;
			}

			worldBounds.set(region.getImageRect());
			if (!RectF.intersects(bounds, worldBounds)) {
				//画面上に映った場合だけ見える世界なのでこのFloorAreaは面倒をみない
				continue;
			}

			RectF screenBounds = new RectF();
			screenMatrix.worldToScreen(worldBounds, screenBounds);

			// Resolves the relative image path under naviPath; the resolved path is the key for
			// every bitmap manager call below.
			id = new File(naviPath, id).getPath();
			bitmapManager.addStrongReferencesId(id);
			CacheReference<Bitmap> rbmp = bitmapManager.getBitmapById(id);
			Bitmap bitmap = rbmp == null ? null : rbmp.get();

			if (bitmap != null) {
				// A null source rect draws the whole bitmap, scaled into the region's screen
				// rectangle.
				canvas.drawBitmap(bitmap, null, screenBounds, null);
			} else {
				// When the bitmap is not available, the region is left blank this frame and the id
				// is handed to addOfferId.
				bitmapManager.addOfferId(id);
			}
		}
	}
}
