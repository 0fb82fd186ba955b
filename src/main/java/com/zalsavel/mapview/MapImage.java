/*
 * Holds the pixel size of a tiled map image, its tile edge length and the highest zoom level
 * derived from them.
 */
package com.zalsavel.mapview;

import android.graphics.Rect;

public class MapImage {
	private Rect imageSize;
	private int tileSize;
	private int maxZoomLevel;

	public MapImage(int w, int h, int tileSize) {
		this.imageSize = new Rect(0, 0, w, h);
		this.tileSize = tileSize;
		this.maxZoomLevel = calcMaxZoomLevel(w, h, tileSize);
	}

	/**
	 * Counts the halvings needed to bring the longer side down to the tile size. For example,
	 * w=1000, h=600, tileSize=256 goes 1000 → 500 → 250, giving 2.
	 */
	private int calcMaxZoomLevel(int w, int h, int tileSize){
		int l = w > h ? w : h;
		int z = 0;
		while(l > tileSize) {l /= 2; z++;}
		return z;
	}

	public int getWidth() {
		return imageSize.width();
	}

	public int getHeight() {
		return imageSize.height();
	}

	public int getTileSize() {
		return tileSize;
	}

	public int getMaxZoomLevel() {
		return maxZoomLevel;
	}
}
