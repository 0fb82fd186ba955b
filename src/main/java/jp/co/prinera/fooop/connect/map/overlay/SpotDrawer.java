/*
 * Fills the given map regions with a pulsing translucent colour. setRegions builds one polygon
 * bitmap per region, keyed by region id. It also starts a repeating alpha animation plus a
 * runnable that invalidates the parent view about 30 times a second. draw then maps each cached
 * bitmap's world rectangle to the screen and draws it at the current animation alpha.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.zalsavel.pochi.floornavi.ScreenMatrix;
import com.zalsavel.pochi.floornavi.models.Region;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.map.view.PolygonBitmap;

public class SpotDrawer {
	private static final String TAG = SpotDrawer.class.getSimpleName();
	/**
	 * One pass from full opacity to half takes 1500 ms. AMIN_INTERVAL is 1000 / 30 = 33 ms in
	 * integer division, the delay between forced redraws.
	 */
	private static final int AMIN_DURATION = 1500;
	private static final float ANIM_ALPHA_TO = 0.5f;
	private static final long AMIN_INTERVAL = 1000 / 30;

	private View parent;
	private List<Region> regions;
	private AlphaAnimation alphaAnimation;
	/**
	 * Maps a region id to its filled bitmap and the world rectangle that bitmap covers.
	 */
	private SparseArray<Pair<Bitmap, RectF>> regionCache;

	private Transformation trans = new Transformation();
	private Paint drawPaint;

	private Handler handler = new Handler();

	// draw()で使う変数
	private RectF screenRect = new RectF();
	private Rect bitmapRect = new Rect();

	/**
	 * Invalidates and reschedules itself for as long as an animation exists, so setting
	 * alphaAnimation to null ends the loop at its next run.
	 */
	private Runnable animRunner = new Runnable() {
		@Override
		public void run() {
			parent.invalidate();

			if (alphaAnimation != null) {
				handler.postDelayed(this, AMIN_INTERVAL);
			}
		}
	};

	public SpotDrawer(View parent) {
		this.parent = parent;
		this.regionCache = new SparseArray<Pair<Bitmap, RectF>>();
		this.drawPaint = new Paint();
		this.drawPaint.setAntiAlias(true);
		this.drawPaint.setFilterBitmap(true);	// これ入れるとアンチエイリアスOFFでもキレイになる
	}

	public void setRegions(List<Region> regions) {
		this.regions = regions;
		// The old animation and any pending runnable are cancelled first, so repeated calls never
		// leave two redraw loops running.
		alphaAnimation = null;
		handler.removeCallbacks(animRunner);
		if (regions != null) {
			alphaAnimation = new AlphaAnimation(1, ANIM_ALPHA_TO);
			alphaAnimation.setDuration(AMIN_DURATION);
			alphaAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
			alphaAnimation.setInterpolator(new AccelerateInterpolator());
			// Repeating in REVERSE makes the alpha go from 1 to 0.5 and back again without end.
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			alphaAnimation.start();
			handler.postDelayed(animRunner, AMIN_INTERVAL);
		}

		buildCache(regions);
		// The posted invalidate also redraws once when regions is null, which removes the previous
		// fill.
		refresh();
	}

	private void refresh(){
		if(parent != null){
			parent.post(new Runnable(){
				@Override
				public void run() {
					if(parent != null){
						parent.invalidate();
					}
				}
			});
		}
	}

	public void draw(Canvas canvas, ScreenMatrix screenMatrix) {
		if (regions != null) {
			int alpha = 255;
			if (alphaAnimation != null) {
				alphaAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
				// For example, an animation alpha of 0.75 gives 191; without an animation the
				// regions draw fully opaque at 255.
				alpha = (int)(trans.getAlpha() * 255);
			}
			drawPaint.setAlpha(alpha);

			for (Region r : regions) {
				Pair<Bitmap, RectF> cache = regionCache.get(r.getId());

				// Regions whose bitmap could not be built have no cache entry and are skipped.
				if (cache != null) {
					// screenRect and bitmapRect are fields reused each frame, so drawing allocates
					// no new rectangles.
					screenMatrix.worldToScreen(cache.second, screenRect);
					bitmapRect.set(0, 0, cache.first.getWidth(), cache.first.getHeight());
					canvas.drawBitmap(cache.first, bitmapRect, screenRect, drawPaint);
				}
			}
		}
	}

	private void buildCache(List<Region> regions) {
		// The cache is cleared even for null input, so no bitmaps of earlier regions stay cached.
		regionCache.clear();
		if (regions != null) {
			for (Region r : regions) {
				int color = parent.getResources().getColor(R.color.floor_region_fill_color);
				PolygonBitmap p = new PolygonBitmap(parent.getContext(), color);
				Pair<Bitmap, RectF> bitmap = p.create(r.getPolygonRegion(), r.getImageRect());
				if (bitmap != null) {
					regionCache.put(r.getId(), bitmap);
				}
			}
		}
	}
}
