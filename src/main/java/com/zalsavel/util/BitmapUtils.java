package com.zalsavel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * ビットマップのデコード・加工
 */
public class BitmapUtils {

	/**
	 * 縦横とも width x height を下回らない範囲で 2 のべき乗に間引いてデコードする（縦横比は保つ）。
	 * 読めないファイルは null。
	 */
	public static Bitmap scalingDecode(String path, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (width > 0 && height > 0) {
			while (opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * 縦横比を保ったまま width x height に収まる大きさでデコードする。
	 */
	public static Bitmap fittingDecode(String path, int width, int height) {
		Bitmap bm = scalingDecode(path, width, height);
		if (bm == null) {
			return null;
		}
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		int w = Math.max(1, Math.round(bm.getWidth() * scale));
		int h = Math.max(1, Math.round(bm.getHeight() * scale));
		if (w == bm.getWidth() && h == bm.getHeight()) {
			return bm;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
		bm.recycle();
		return scaled;
	}

	/**
	 * 中央の円の内側だけを残したビットマップを作る（外側は透明）。直径は短い辺。
	 */
	public static Bitmap cropCircle(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}
}
