/*
 * Chooses which tiles to draw for a zoom factor and visible area. takeTiles picks a tile level
 * with hysteresis, converts the screen rect into map coordinates and snaps it to that level's
 * grid. It creates one MapTile per grid cell, clipped at the image edges. addLargeTiles then
 * appends, for each of those tiles, a tile from the next coarser level that covers the same area
 * through a crop rect. setMapImage must be called before takeTiles, and lastZoomLevel carries
 * state between calls.
 */
package com.zalsavel.mapview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collection;

public class MapTileManager {
	private static double log2 = Math.log(2.0);

	private MapImage mapImage;
	private String mapPath;
	private RectF tmpViewRect;
	private RectF tmpMapRect;
	private int lastZoomLevel;

	public MapTileManager() {
		this.tmpViewRect = new RectF();
		this.tmpMapRect = new RectF();
		this.lastZoomLevel = -1;
		this.mapImage = null;
		this.mapPath = null;
	}

	public void setMapImage(MapImage mapImage) {
		if(this.mapImage != mapImage) {
			this.mapImage = mapImage;
		}
	}

	public void changeMapPath(String path) {
		this.mapPath = path;
	}

	public Collection<MapTile> takeTiles(float zoom, Rect view, Matrix mapToScreenMatrix, Matrix screenToMapMatrix) {
		int zoomLevel = calcZoomLevel(zoom);

		tmpViewRect.set(view);
		screenToMapMatrix.mapRect(tmpMapRect, tmpViewRect);

		ArrayList<MapTile> tiles = new ArrayList<MapTile>();

		int ts = mapImage.getTileSize();
		// Tile edge in map units doubles per level, so ts=256 at zoomLevel=2 gives zts=1024.
		int zts = ts * (int)Math.pow(2, zoomLevel);

		int l = (int)(tmpMapRect.left < 0 ? 0.0f    : tmpMapRect.left);
		int t = (int)(tmpMapRect.top  < 0 ? 0.0f    : tmpMapRect.top);
		int r = (int)(tmpMapRect.right  < mapImage.getWidth() ? tmpMapRect.right : mapImage.getWidth());
		int b = (int)(tmpMapRect.bottom < mapImage.getHeight() ? tmpMapRect.bottom : mapImage.getHeight());

		// Integer division snaps each edge down to a multiple of zts, so the inclusive loops below
		// reach every partly visible cell.
		l = zts * (l / zts);
		t = zts * (t / zts);
		r = zts * (r / zts);
		b = zts * (b / zts);

		for (int y = t; y <= b; y += zts) {
			for (int x = l; x <= r; x += zts) {
				// Cells in the last column or row are narrowed to the remaining image width or
				// height.
				int w = x + zts <= mapImage.getWidth() ? zts : mapImage.getWidth() - x;
				int h = y + zts <= mapImage.getHeight() ? zts : mapImage.getHeight() - y;
				// A cell starting at or past the image edge ends the current row.
				if(w <= 0 || h <= 0) break;
				MapTile tile = new MapTile(zoomLevel, x / zts, y / zts, zts, new RectF(x, y, x + w, y + h), mapPath);
				tiles.add(tile);
			}
		}

		return addLargeTiles(tiles);
	}

	private ArrayList<MapTile> addLargeTiles(ArrayList<MapTile> tiles){
		int mts = mapImage.getTileSize();
		int halfSize = mts / 2;

		int n = tiles.size();
		// n is fixed before the loop, so the coarser tiles appended below are not expanded again.
		for (int i = 0; i < n; i++) {
			MapTile tile = tiles.get(i);

			int zoomLevel = tile.getZoomLevel() + 1;
			// Tiles already at the coarsest level get no coarser tile.
			if(zoomLevel > mapImage.getMaxZoomLevel()) continue;

			int tx = tile.getTileX() / 2;
			int ty = tile.getTileY() / 2;
			int ts = tile.getTileSize();

			Rect cropRect = new Rect();
			// Odd grid positions lie in the right or bottom half of the parent image.
			cropRect.left   = (tile.getTileX() % 2 == 0) ? 0 : halfSize;
			cropRect.top    = (tile.getTileY() % 2 == 0) ? 0 : halfSize;
			float w = tile.getMapRect().right - tile.getMapRect().left;
			float h = tile.getMapRect().bottom - tile.getMapRect().top;
			// A parent image of mts pixels spans 2*ts map units, so map lengths scale by
			// mts/(2*ts). For example, mts=256, ts=512, tileX=3 and width 512 give a crop from 128
			// to 256.
			float aspect = (float)mts / ts / 2.0f;
			cropRect.right  = cropRect.left + (int)(w * aspect);
			cropRect.bottom = cropRect.top + (int)(h * aspect);

			MapTile ltile = new MapTile(zoomLevel, tx, ty, ts * 2, tile.getMapRect(), mapPath);
			ltile.setCropRect(cropRect);
			ltile.setSameZoomLevel(false);

			tile.setLargeTile(ltile);

			tiles.add(ltile);
		}

		return tiles;
	}

	/**
	 * Maps zoom to level l=log2(1/z) with hysteresis on the fractional part. In the lower and
	 * upper thirds the previous level is kept if it lies between floor and floor+1; the middle
	 * third and out-of-range cases take floor+1. For example, z=0.3 gives l≈1.74, which keeps a
	 * previous 1 or 2 and otherwise picks 2. The result is clamped to 0..maxZoomLevel.
	 */
	private int calcZoomLevel(float z){
		final double l = Math.log(1 / z) / log2;
		final double min = Math.floor(l);
		final double max = min + 1;

		// The first call starts from the rounded level.
		if(lastZoomLevel == -1) lastZoomLevel = (int)Math.round(l);
		int ret = l < min + 1.0/3.0 ? lastZoomLevel : l < max - 1.0/3.0 ? (int)max : lastZoomLevel;

		if(ret < (int)min || (int)max < ret) {
			ret = (int)max;
		}

		ret = Math.max(0, ret);
		ret = Math.min(mapImage.getMaxZoomLevel(), ret);

		lastZoomLevel = ret;
		return ret;
	}

}
