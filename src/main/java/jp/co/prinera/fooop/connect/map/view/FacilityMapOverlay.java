/*
 * Draws over the map image, in background-bitmap coordinates scaled to the view size: a pulsing
 * polygon bitmap for the display area and a marker centered on the current area. The dialog
 * supplies the areas and the bitmap size, and onSizeChanged records the view size. onDraw draws
 * nothing until all four sizes are known. Two runnables posted on the view drive redraws:
 * animRunner for the alpha pulse at about 30 fps, and mFrameIncrementer for stepping an
 * AnimationDrawable's frames. The polygon bitmap and the marker center are cached, and the
 * matching setter clears each one.
 */
package jp.co.prinera.fooop.connect.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.Region;

import jp.co.prinera.fooop.connect.R;

/**
 * 施設マップの表示オーバーレイ
 * 
 */
public class FacilityMapOverlay extends View {

	private FocoArea mCurrentArea;
	private FocoArea mDisplayArea;

	/**
	 * Built on the first draw that has a display area and kept until the display area is set
	 * again. If createPolygon returns null, it is retried on every draw.
	 */
	private Pair<Bitmap, RectF> mDisplayPolygon = null;

	/**
	 * Recomputed on the next draw after setCurrentArea. It stays null, and is retried on every
	 * draw, while the area yields no points.
	 */
	private Point mCurrentAreaCenter = null;
	/**
	 * Loaded on the first draw that has a current area and kept from then on.
	 */
	private Drawable mCurrentAreaDrawable = null;

	/**
	 * Null until the dialog reports the decoded bitmap size; onDraw skips drawing until then.
	 */
	private Integer mBackgroundImageWidth = null;
	private Integer mBackgroundImageHeight = null;

	private Integer mWidth = null;
	private Integer mHeight = null;
	
	/**
	 * Created on the first draw with a display area. Nothing shown resets it, so the pulse loop
	 * starts once.
	 */
	private AlphaAnimation alphaAnimation;

	private static final String TAG = FacilityMapOverlay.class.getSimpleName();

	/**
	 * Index of the marker frame to draw, advanced and wrapped by mFrameIncrementer.
	 */
	private int mCurFrame = 0;
	private Transformation mTrans = new Transformation();
	private Paint drawPaint;

	private static final int AMIN_DURATION = 1500;
	/**
	 * 1000 / 30 is 33 in integer math, so about 30 redraws per second.
	 */
	private static final long AMIN_INTERVAL = 1000 / 30;
	private static final float ANIM_ALPHA_TO = 0.5f;

	private Runnable animRunner = new Runnable() {
		@Override
		public void run() {
			invalidate();
			// Keeps reposting itself every 33 ms while alphaAnimation is non-null.
			if ( alphaAnimation != null ) {
				postDelayed(this, AMIN_INTERVAL);
			}
		}
	};

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public FacilityMapOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawPaint = new Paint();
	}

	/**
	 * 現在地エリアの設定
	 */
	public void setCurrentArea(FocoArea area) {
		mCurrentArea = area;
		// Clearing the center makes the next draw run getCenterPos for the new area.
		mCurrentAreaCenter = null;
	}

	/**
	 * 表示エリアの設定
	 */
	public void setDisplayArea(FocoArea area) {
		mDisplayArea = area;
		// Dropping the cached bitmap makes the next draw build one for the new area.
		mDisplayPolygon = null;
	}

	/**
	 * 背景画像のサイズを設定
	 */
	public void setBackgroundImageSize(int width, int height) {
		mBackgroundImageWidth = width;
		mBackgroundImageHeight = height;
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBackgroundImageWidth == null || mBackgroundImageHeight == null ||
				mWidth == null || mHeight == null) {
			// don't draw
			return;
		}

		// Scale from bitmap pixels to view pixels. For example, a 600px view over a 1200px bitmap
		// gives 0.5, so a map point at x=400 lands at x=200.
		final float scaleW = (float)mWidth / mBackgroundImageWidth;
		final float scaleH = (float)mHeight / mBackgroundImageHeight;

		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		// save/restore keeps the scale from carrying over to later drawing on this canvas.
		canvas.save();
		canvas.scale(scaleW, scaleH);
		drawCanvas(canvas);
		canvas.restore();
	}

	private void drawCanvas(Canvas canvas) {
		// 表示エリアの描画
		if (mDisplayArea != null) {
			if (alphaAnimation == null) {
				// Fades from 1 to 0.5 over 1.5 s with an accelerating curve, then reverses,
				// repeating indefinitely.
				alphaAnimation = new AlphaAnimation(1, ANIM_ALPHA_TO);
				alphaAnimation.setDuration(AMIN_DURATION);
				alphaAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
				alphaAnimation.setInterpolator(new AccelerateInterpolator());
				alphaAnimation.setRepeatCount(Animation.INFINITE);
				alphaAnimation.setRepeatMode(Animation.REVERSE);
				alphaAnimation.start();
				postDelayed(animRunner, AMIN_INTERVAL);
			}

			int alpha = 255;
			if ( alphaAnimation != null ) {
				alphaAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTrans);
				// For example, a transformation alpha of 0.5 gives (int)(255 × 0.5) = 127.
				alpha = (int) (255 * mTrans.getAlpha());
			}
			// drawPaint is used only for the polygon; the marker drawables are drawn with their
			// own paint and are not faded.
			drawPaint.setAlpha(alpha);

			if (mDisplayPolygon == null) {
				mDisplayPolygon = createPolygon(mDisplayArea);
			}
			if (mDisplayPolygon != null) {
				drawPolygon(canvas, mDisplayPolygon);
			}
		}

		// 現在位置の描画
		if (mCurrentArea != null) {
			if (mCurrentAreaCenter == null) {
				mCurrentAreaCenter = getCenterPos(mCurrentArea);
			}
			if (mCurrentAreaDrawable == null) {
				mCurrentAreaDrawable = getResources().getDrawable(R.drawable.navi_icon_currentplace_list);

				// アニメーションさせるための定期処理開始
				if (mCurrentAreaDrawable instanceof AnimationDrawable) {
					AnimationDrawable ad = (AnimationDrawable)mCurrentAreaDrawable;
					// The first frame advance is scheduled after frame 0's duration. Each later
					// delay comes from the runnable.
					postDelayed(mFrameIncrementer, ad.getDuration(mCurFrame));
				}
			}
			if (mCurrentAreaCenter != null) {
				canvas.save();
				// Moving the origin to the center lets bounds centered on (0,0) put the marker on
				// the area. For example, a 40×30 frame gets bounds (-20,-15,20,15).
				canvas.translate(mCurrentAreaCenter.x, mCurrentAreaCenter.y);

				if (mCurrentAreaDrawable instanceof AnimationDrawable) {
					AnimationDrawable ad = (AnimationDrawable)mCurrentAreaDrawable;
					Drawable d = ad.getFrame(mCurFrame);

					int w = d.getIntrinsicWidth() / 2;
					int h = d.getIntrinsicHeight() / 2;
					d.setBounds(-w, -h, w, h);
					d.draw(canvas);
				} else {
					int w = mCurrentAreaDrawable.getIntrinsicWidth() / 2;
					int h = mCurrentAreaDrawable.getIntrinsicHeight() / 2;
					mCurrentAreaDrawable.setBounds(-w, -h, w, h);
					mCurrentAreaDrawable.draw(canvas);
				}

				canvas.restore();
			}
		}
	}

	/**
	 * FocoAreaからポリゴンビットマップを生成する
	 */
	private Pair<Bitmap, RectF> createPolygon(FocoArea area) {
		final int color = getResources().getColor(R.color.floor_region_fill_color);
		PolygonBitmap p = new PolygonBitmap(getContext(), color);

		// Points go in with no rectangle, so a null point array makes create return null. The pair
		// holds the bitmap and its position in map coordinates.
		return p.create(getPolygonPositions(area), null);
	}

	/**
	 * FocoAreaのポリゴンの外接矩形の中心を取得する
	 */
	private Point getCenterPos(FocoArea area) {
		Point result = null;
		Point polygon[] = getPolygonPositions(area);
		if (polygon != null) {
			int minX = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxY = Integer.MIN_VALUE;

			boolean isOk = false;

			// isOk becomes true only if the array has at least one point, so an empty polygon
			// gives a null center.
			for (Point p : polygon) {
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				minY = Math.min(minY, p.y);
				maxY = Math.max(maxY, p.y);
				isOk = true;
			}

			if (isOk) {
				// Midpoint of the bounding box. For example, minX 10 and maxX 30 give 10 + 20 / 2
				// = 20.
				int x = minX + (maxX - minX) / 2;
				int y = minY + (maxY - minY) / 2;
				result = new Point(x, y);
			}
		}
		return result;
	}

	/**
	 * FocoAreaのポリゴンの座標を取得
	 */
	private Point[] getPolygonPositions(FocoArea area) {
		// A null area yields null points, which both callers treat as nothing to draw.
		if (area == null) return null;

		return Region.convertPolygonRegion(area.getPolygonRegion());
	}

	/**
	 * ポリゴンを描画する
	 */
	private void drawPolygon(Canvas canvas, Pair<Bitmap, RectF> polygon) {
		final Bitmap bitmap = polygon.first;
		final RectF rect = polygon.second;

		// The bitmap's top-left is placed at the rectangle's corner in the already-scaled map
		// coordinates.
		canvas.drawBitmap(bitmap, rect.left, rect.top, drawPaint);
	}

	private Runnable mFrameIncrementer = new Runnable() {
		@Override
		public void run() {
			// This runnable is posted only when the drawable is an AnimationDrawable, so the cast
			// matches.
			AnimationDrawable ad = (AnimationDrawable)mCurrentAreaDrawable;

			mCurFrame++;
			// Wraps the index. With 4 frames the sequence is 0, 1, 2, 3, 0.
			if (mCurFrame >= ad.getNumberOfFrames()) {
				mCurFrame = 0;
			}
			// Each frame stays up for its own duration; the runnable reposts itself indefinitely.
			postDelayed(this, ad.getDuration(mCurFrame));
			invalidate();
		}
	};
}
