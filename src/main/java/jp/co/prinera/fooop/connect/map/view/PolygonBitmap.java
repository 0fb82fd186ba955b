/*
 * Renders a filled polygon, or a rectangle when no points are given, into a bitmap just large
 * enough to hold it, and returns that bitmap with the area it covers in source coordinates. The
 * constructor prepares the fill paint, the list of blur offsets and the fill alpha shared among
 * those offsets. create builds a Path, moves its bounding box to the origin and applies the
 * optional first scale. It then allocates an ARGB_8888 bitmap, and after each OutOfMemoryError it
 * halves the scale and tries again, up to three attempts. The path is drawn once per offset, or
 * with a blur mask filter when self-drawn blur is off.
 */
package jp.co.prinera.fooop.connect.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.zalsavel.util.Log;
import com.zalsavel.util.ScreenUtils;

/**
 * ポリゴンのビットマップ画像を生成する
 * 
 */
public class PolygonBitmap {

	private static final String TAG = PolygonBitmap.class.getSimpleName();

	/**
	 * Null means no initial scale; the overlay shown here does not set it.
	 */
	private Float mFirstScale = null;

	/**
	 * Selects between overdrawing the path at each offset and drawing once with a BlurMaskFilter.
	 */
	private static boolean DRAW_BLUR_MYSELF = true;

	private static final int BLUR_RADIUS = 0;
	private static final int MAX_RETRY_COUNT = 3;
	private static final float RETRY_SCALE_FACTOR = 0.5f;

	private float mBlurRadius;
	private Point[] mBlurOffsetList;
	private Paint	mPaint;
	private Paint	mBlurPaint;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param fillColor ポリゴンの描画色
	 */
	public PolygonBitmap(Context context, int fillColor) {
		// BLUR_RADIUS が 0 のため、ボケ処理は実質行われない
		mBlurRadius = ScreenUtils.dipToFloatPixel(context, BLUR_RADIUS);
		mBlurOffsetList = getBlurOffsetList(0, 0, mBlurRadius);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(fillColor);

		if (DRAW_BLUR_MYSELF) {
			// +0.5f  minor adjust
			mPaint.setAlpha((int)(mPaint.getAlpha() / (float)mBlurOffsetList.length + 0.5f));
		} else if (mBlurRadius > 0) {
			mBlurPaint = new Paint(mPaint);
			mBlurPaint.setMaskFilter(new BlurMaskFilter(mBlurRadius / 2.0f, BlurMaskFilter.Blur.NORMAL));
		}
	}

	/**
	 * 最初に適用させるスケール
	 * 
	 * @param firstScale 
	 */
	public void setFirstScale(Float firstScale) {
		mFirstScale = firstScale;
	}

	/**
	 * ポリゴンのビットマップを生成する
	 * 
	 * @param rect polygonがnullの場合に (left, top)-(right, bottom) の四辺形が作られる
	 */
	public Pair<Bitmap, RectF> create(Point[] polygon, Rect rect) {
		final Path regionPath = new Path();
		final RectF regionRect = new RectF();

		// ポリゴン領域
		if (polygon != null) {
			for (int i = 0; i < polygon.length; i++) {
				final Point p = polygon[i];
				if (i == 0) {
					regionPath.moveTo(p.x, p.y);
				} else {
					regionPath.lineTo(p.x, p.y);
				}
			}
			regionPath.computeBounds(regionRect, true);
		}
		// 四角形領域
		else {
			// Null points and a null rectangle produce no bitmap.
			if (rect == null)  return null;

			regionRect.set(rect);
			regionPath.moveTo(regionRect.left, regionRect.top);
			regionPath.lineTo(regionRect.right, regionRect.top);
			regionPath.lineTo(regionRect.right, regionRect.bottom);
			regionPath.lineTo(regionRect.left, regionRect.bottom);
		}

		regionPath.computeBounds(regionRect, true);
		// Degenerate shapes with zero width or height, such as collinear points or a single point,
		// return null.
		if (regionRect.isEmpty()) return null;

		final Matrix matrix = new Matrix();
		// Moves the bounding box's top-left corner to (0,0), so the bitmap holds only the shape.
		matrix.setTranslate(-regionRect.left, -regionRect.top);

		if (mFirstScale != null) {
			matrix.postScale(mFirstScale, mFirstScale);
		}

		Bitmap bitmap = null;
		final Path bitmapPath = new Path();
		final RectF bitmapRect = new RectF();

		// メモリ不足の場合は縮小して再試行する
		for (int i = 0; i < MAX_RETRY_COUNT; i++) {
			// The path is reset from the original on each try because the matrix changes between
			// tries.
			bitmapPath.set(regionPath);
			bitmapPath.transform(matrix);
			bitmapPath.computeBounds(bitmapRect, true);
			// Shifts the path by the blur radius and grows the bounds by the same amount on each
			// side, so a blurred edge fits. With a radius of 0 neither step changes anything.
			bitmapPath.offset(mBlurRadius, mBlurRadius);
			bitmapRect.inset(-mBlurRadius, -mBlurRadius);
			if (bitmapRect.isEmpty())  return null;

			try {
				// Width and height are truncated. For example, a 100.7px-wide path gets a
				// 100px-wide bitmap.
				bitmap = Bitmap.createBitmap((int)bitmapRect.width(), (int)bitmapRect.height(), Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				bitmap = null;
				Log.v(TAG, "Failed to create bitmap, try: " + i);
			}
			if (bitmap != null)  break;

			// The scale goes 1, 0.5, 0.25 across the three tries. If every try fails, the loop
			// ends with bitmap null and create returns null.
			matrix.postScale(RETRY_SCALE_FACTOR, RETRY_SCALE_FACTOR);
			System.gc();
		}

		if (bitmap != null) {
			final Canvas canvas = new Canvas(bitmap);
			drawPathWithBlur(canvas, bitmapPath, mPaint, mBlurPaint, mBlurOffsetList);

			final Matrix matrixInv = new Matrix();
			matrix.invert(matrixInv);
			// The inverse matrix maps the bitmap bounds, blur margin included, back into source
			// coordinates for the caller to position the bitmap.
			matrixInv.mapRect(regionRect, bitmapRect);

			return new Pair<Bitmap, RectF>(bitmap, regionRect);
		}
		return null;
	}

	private static Point[] getBlurOffsetList(int x, int y, float radius) {
		Point[] result;
		// A radius of zero needs only the unshifted draw.
		if (radius == 0.0f) {
			result = new Point[] {
					new Point(x, y)
			};
		} else {
			int r = Math.round(radius);
			// The center plus four diagonal copies r pixels away, matching the offset list's
			// length used for the alpha split.
			result = new Point[] {
					new Point(x, y),
					new Point(x + r, y + r),
					new Point(x - r, y + r),
					new Point(x + r, y - r),
					new Point(x - r, y - r),
			};
		}
		return result;
	}

	private static void drawPathWithBlur(Canvas canvas, Path path, Paint paint,
			Paint blurPaint, Point[] blurOffsetList) {

		if (DRAW_BLUR_MYSELF) {
			// オフセットごとにパスをずらして重ね描きする
			for (Point blurOffset : blurOffsetList) {
				Path shadowPath = new Path();
				shadowPath.addPath(path);
				shadowPath.offset(blurOffset.x, blurOffset.y);
				canvas.drawPath(shadowPath, paint);
			}
		} else {
			// Without a blur paint, only the plain fill is drawn.
			if (blurPaint != null)  canvas.drawPath(path, blurPaint);
			canvas.drawPath(path, paint);
		}
	}
}
