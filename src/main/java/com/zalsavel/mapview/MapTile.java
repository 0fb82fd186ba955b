/*
 * Describes one map tile: its zoom level, its grid position, its edge length in map units, the
 * map-space rectangle it covers and its image path without an extension. draw maps that rectangle
 * to the screen and paints the bitmap into it, cropped when a crop rect is set. A tile built from
 * a coarser level carries the crop rect that selects its quadrant. The static scratch rectangles
 * are shared by all instances, so draw calls must not run concurrently.
 */
package com.zalsavel.mapview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.R;

import java.io.File;

public class MapTile {
	static final boolean DEBUG = false;

	/**
	 * Scratch objects are shared across all tiles to avoid allocating on each draw.
	 */
	private static RectF tmpRect = new RectF();
	private static Rect outRect = new Rect();
	private static Paint paintFrame = new Paint();
	private static Paint paintCrop = new Paint();
	private static Paint paintText = new Paint();

	static {
		paintFrame.setColor(-R.attr.mapType);
		paintFrame.setStyle(Paint.Style.STROKE);
		paintFrame.setStrokeWidth(5.0f);

		paintCrop.setColor(0x8000FF00);
		paintText.setTextSize(20.0f);
		paintText.setColor(-R.attr.mapType);
		paintText.setTextAlign(Paint.Align.CENTER);
	}

	private int zoomLevel;
	private int tileX;
	private int tileY;
	private int tileSize;
	private Rect cropRect;
	private RectF mapRect;
	private MapTile largeTile;
	private String imagePath;
	private boolean sameZoomLevel;
	private String titleForDebug;

	public MapTile(int zoomLevel, int tileX, int tileY, int tileSize, RectF mapRect, String mapPath) {
		this.zoomLevel = zoomLevel;
		this.tileX = tileX;
		this.tileY = tileY;
		this.tileSize = tileSize;
		this.mapRect = new RectF(mapRect);
		this.cropRect = null;
		this.largeTile = null;
		// The path is mapPath/zoomLevel/tileX_tileY, so level 1 tile (3,2) gives mapPath/1/3_2.
		// MapDrawer also uses it as the bitmap id.
		this.imagePath = new File(mapPath, String.format("%d/%d_%d", zoomLevel, tileX, tileY)).getPath();
		// Tiles start as regular tiles; MapTileManager clears this flag on the coarser tiles it
		// creates.
		this.sameZoomLevel = true;
	}

	public void setCropRect(Rect cropRect) {
		this.cropRect = cropRect;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	public String getImagePath() {
		return imagePath;
	}

	public MapTile getLargeTile() {
		return largeTile;
	}

	public void setLargeTile(MapTile largeTile) {
		this.largeTile = largeTile;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getTileX() {
		return tileX;
	}

	public int getTileY() {
		return tileY;
	}

	public int getTileSize() {
		return tileSize;
	}

	public RectF getMapRect() {
		return mapRect;
	}

	public boolean isSameZoomLevel() {
		return sameZoomLevel;
	}

	public void setSameZoomLevel(boolean sameZoomLevel) {
		this.sameZoomLevel = sameZoomLevel;
	}

	public void draw(Canvas canvas, Bitmap bitmap, Matrix toScreenMatrix) {
		toScreenMatrix.mapRect(tmpRect, mapRect);
		tmpRect.roundOut(outRect);

		// A null cropRect draws the whole bitmap. outRect is rounded outward to whole pixels, so
		// neighbouring tiles overlap rather than leave a seam.
		canvas.drawBitmap(bitmap, cropRect, outRect, null);
	}

	private void drawDebug(Canvas canvas, Matrix toScreenMatrix) {
		toScreenMatrix.mapRect(tmpRect, mapRect);
		tmpRect.roundOut(outRect);

		if(cropRect != null) {
			canvas.drawRect(outRect, paintCrop);
		} else {
			canvas.drawRect(outRect, paintFrame);
		}

		final int x = (int)(tmpRect.left + tmpRect.right) / 2;
		final int y = (int)(tmpRect.top + tmpRect.bottom) / 2;
		canvas.drawText(titleForDebug, x, y, paintText);
	}

	public void setTitleForDebug(String title) {
		this.titleForDebug = title;
	}

	/**
	 * The argument must be in map coordinates, the same space as the rectangle given to the
	 * constructor.
	 */
	public boolean intersects(RectF mapRect){
		return RectF.intersects(this.mapRect, mapRect);
	}
}
