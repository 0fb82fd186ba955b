/*
 * Measures a tiled map stored on disk by probing the level-0 folder for tiles named column_row. It
 * counts columns along row 0 and rows along column 0, then reads only the bounds of the last tile
 * to get the full size, assuming 256-pixel tiles.
 */
package com.zalsavel.mapview;

import android.graphics.BitmapFactory;

import java.io.File;

public class MapImageFactory {
	public static MapImage create(String path) {
		File zoom0Path = new File(path, "0");

		// 地図画像の横タイル枚数を探す
		int nx = 0;
		while(searchImageFile(zoom0Path, String.format("%d_0", nx)) != null) nx++;
		// The loop stops one past the last index found, so the decrement gives the last column, or
		// -1 when no 0_0 tile exists.
		if(--nx < 0) throw new RuntimeException("not found map image files! " + path);

		// 地図画像の縦タイル枚数を探す
		int ny = 0;
		while(searchImageFile(zoom0Path, String.format("0_%d", ny)) != null) ny++;
		if(--ny < 0) throw new RuntimeException("not found map image files!");

		// 地図画像のサイズを拾う
		File imageFile = searchImageFile(zoom0Path, String.format("%d_%d", nx, ny));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getPath(), options);

		// For example, three columns (nx=2) with a 100-pixel-wide last tile give 2*256+100 = 612.
		int w = nx * 256 + options.outWidth;
		int h = ny * 256 + options.outHeight;
		return new MapImage(w, h, 256);
	}

	private static File searchImageFile(File inDir, String filename) {
		// A .jpg file is preferred over a .png; null means neither exists.
		File file = new File(inDir, filename + ".jpg");
		if(!file.exists()) {
			file = new File(inDir, filename + ".png");
			if(!file.exists()) file = null;
		}
		return file;
	}
}
