/*
 * Paints one frame of the tiled map. It asks the tile manager for the tiles covering the canvas at
 * the current zoom, fills the background, then draws each visible tile from the bitmap manager's
 * cache or queues its image for loading. When a tile's own bitmap is not loaded yet, the coarser
 * tile one zoom level up is drawn in its place.
 */
package com.zalsavel.mapview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.zalsavel.mapview.bitmap.CacheReference;

import java.util.Collection;

public class MapDrawer {
	private int backgroundColor;

	public MapDrawer(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void draw(Canvas canvas, float zoom, AsyncBitmapManager bitmapManager, MapTileManager tileManager, Matrix matrixSrcToDst, Matrix matrixDstToSrc) {
		Rect viewRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		Collection<MapTile> tiles = tileManager.takeTiles(zoom, viewRect, matrixSrcToDst, matrixDstToSrc);
		if(tiles == null) return;

		RectF screenRect = new RectF(canvas.getClipBounds());
		RectF mapRect = new RectF();
		// Converts the screen clip into map coordinates so tiles can be tested against it.
		matrixDstToSrc.mapRect(mapRect, screenRect);

		canvas.drawColor(backgroundColor);
		// Each tile's path, coarser tiles included, is registered before any lookup or drawing
		// happens.
		for (MapTile tile : tiles) {
			bitmapManager.addStrongReferencesId(tile.getImagePath());
		}
		for (MapTile tile : tiles) {
			// Coarser tiles are skipped here and reached only through getLargeTile of the tile
			// they back.
			if(tile.isSameZoomLevel()) {
				CacheReference<Bitmap> rbmp = bitmapManager.getBitmapById(tile.getImagePath());
				Bitmap bitmap = rbmp == null ? null : rbmp.get();
				if(tile.intersects(mapRect)) {
					if(bitmap != null) {
						tile.draw(canvas, bitmap, matrixSrcToDst);
					} else {
						bitmapManager.addOfferId(tile.getImagePath());
					}

					MapTile ltile = tile.getLargeTile();
					if(ltile != null) {
						rbmp = bitmapManager.getBitmapById(ltile.getImagePath());
						final Bitmap lbitmap = rbmp == null ? null : rbmp.get();
						// The coarser image is drawn only as a fallback when the detail bitmap is
						// missing, but it is requested whenever it is not cached, even if the
						// detail bitmap is present.
						if(bitmap == null && lbitmap != null) {
							ltile.draw(canvas, lbitmap, matrixSrcToDst);
						}
						if(lbitmap == null) {
							bitmapManager.addOfferId(ltile.getImagePath());
						}
					}
				}
			}
		}
	}
}
