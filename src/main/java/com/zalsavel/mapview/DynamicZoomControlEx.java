/*
 * Extends the zoom control so that each zoom, pan and fling it handles is reported to one optional
 * listener, and adds an animated scroll to a target pan position. scrollTo builds a decelerating
 * translation from the current pan values to the target. A Runnable posted on a Handler then
 * samples that translation every 20 ms. It writes the sampled values into the shared ZoomState and
 * notifies its observers until the animation ends or stopScrolling removes the pending callback.
 */
package com.zalsavel.mapview;

import android.graphics.Matrix;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.sonyericsson.zoom.DynamicZoomControl;
import com.sonyericsson.zoom.ZoomState;

public class DynamicZoomControlEx extends DynamicZoomControl {
	private ZoomChangeListener listener;

	public static interface ZoomChangeListener {
		void onZoomChange();
	}

	public void setZoomChangeListener(ZoomChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void zoom(float zoomFactor, float pointX, float pointY) {
		// The listener fires only after the base class has applied the change, so it sees the
		// updated state.
		super.zoom(zoomFactor, pointX, pointY);
		if(listener != null) listener.onZoomChange();
	}

	@Override
	public void pan(float deltaX, float deltaY) {
		super.pan(deltaX, deltaY);
		if(listener != null) listener.onZoomChange();
	}

	@Override
	public void startFling(float velocityX, float velocityY) {
		super.startFling(velocityX, velocityY);
		if(listener != null) listener.onZoomChange();
	}

	private TranslateAnimation transAnim = null;

	private Transformation trans = new Transformation();
	private static final int FPS = 50;

	public void scrollTo(float x, float y) {
		ZoomState state = getZoomState();
		// Pan values serve directly as the animation's coordinates, with arguments in fromX, toX,
		// fromY, toY order.
		transAnim = new TranslateAnimation(state.getPanX(), x, state.getPanY(), y);
		transAnim.setInterpolator(new DecelerateInterpolator());
		transAnim.setDuration(500);
		transAnim.setStartTime(AnimationUtils.currentAnimationTimeMillis());

		transAnim.setFillBefore(true);
		transAnim.setFillAfter(true);

		transAnim.startNow();
		// Sizes are zero because only absolute coordinates are animated, so nothing size-relative
		// needs resolving.
		transAnim.initialize(0, 0, 0, 0);

		mHandler.post(mUpdateScrolling);
	}

	public void stopScrolling() {
		mHandler.removeCallbacks(mUpdateScrolling);
	}

	private final Runnable mUpdateScrolling = new Runnable() {
		@Override
		public void run() {
			// The sample is written into the shared trans object; more turns false once the 500 ms
			// run is over.
			boolean more = transAnim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
			float[] values = new float[9];
			trans.getMatrix().getValues(values);
			ZoomState state = getZoomState();
			state.setPanX(values[Matrix.MTRANS_X]);
			state.setPanY(values[Matrix.MTRANS_Y]);
			state.notifyObservers();

			if (more) {
				// 1000 / FPS gives a 20 ms delay between frames.
				mHandler.postDelayed(mUpdateScrolling, 1000 / FPS);
			} else {
				mHandler.removeCallbacks(mUpdateScrolling);
			}
		}
	};
    private Handler mHandler = new Handler();

}
