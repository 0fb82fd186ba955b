/*
 * Stand-in for the outside touch-zoom classes com.sonyericsson.zoom (no registry serves them),
 * written from what com.zalsavel.mapview calls.
 */
package com.sonyericsson.zoom;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes a ZoomState by zooming, panning and flinging, keeping the zoom between MIN_ZOOM and
 * MAX_ZOOM and the pan where the content covers the view. Positions and distances are fractions
 * of the view size. Must be created on a thread with a Looper (the animations run on it).
 */
public class DynamicZoomControl implements Observer {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 16f;
	private static final int FRAME_MS = 16;
	/** Fling velocity lost per second (exponential decay). */
	private static final float FLING_DECAY = 4f;
	private static final float FLING_STOP_VELOCITY = 0.01f;
	private static final long ZOOM_ANIMATION_MS = 250;

	private final ZoomState state = new ZoomState();
	private final Handler handler = new Handler();
	private AspectQuotient aspectQuotient;

	private float flingVelocityX;
	private float flingVelocityY;
	private long flingLastTime;

	private float zoomFactorLeft;
	private float zoomX;
	private float zoomY;
	private long zoomStartTime;
	private long zoomLastTime;

	public ZoomState getZoomState() {
		return state;
	}

	/** The control follows the quotient: when it changes the pan is brought back into range. */
	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		if (this.aspectQuotient != null) {
			this.aspectQuotient.deleteObserver(this);
		}
		this.aspectQuotient = aspectQuotient;
		aspectQuotient.addObserver(this);
	}

	/**
	 * Multiplies the zoom by zoomFactor, keeping the content point under (x, y) of the view where
	 * it is.
	 */
	public void zoom(float zoomFactor, float x, float y) {
		final float aq = quotient();
		final float prevZoomX = state.getZoomX(aq);
		final float prevZoomY = state.getZoomY(aq);
		state.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, state.getZoom() * zoomFactor)));
		final float newZoomX = state.getZoomX(aq);
		final float newZoomY = state.getZoomY(aq);
		state.setPanX(state.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
		state.setPanY(state.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));
		limitPan();
		state.notifyObservers();
	}

	/** Moves the view centre over the content by (dx, dy) view widths and heights. */
	public void pan(float dx, float dy) {
		final float aq = quotient();
		state.setPanX(state.getPanX() + dx / state.getZoomX(aq));
		state.setPanY(state.getPanY() + dy / state.getZoomY(aq));
		limitPan();
		state.notifyObservers();
	}

	/** Keeps panning with the given velocity (view sizes per second), slowing down. */
	public void startFling(float velocityX, float velocityY) {
		handler.removeCallbacks(flingRunnable);
		flingVelocityX = velocityX;
		flingVelocityY = velocityY;
		flingLastTime = SystemClock.uptimeMillis();
		handler.postDelayed(flingRunnable, FRAME_MS);
	}

	public void stopFling() {
		handler.removeCallbacks(flingRunnable);
	}

	/** Zooms by zoomFactor around (x, y) step by step over a short time. */
	public void startZoom(float zoomFactor, float x, float y) {
		handler.removeCallbacks(zoomRunnable);
		zoomFactorLeft = zoomFactor;
		zoomX = x;
		zoomY = y;
		zoomStartTime = zoomLastTime = SystemClock.uptimeMillis();
		handler.postDelayed(zoomRunnable, FRAME_MS);
	}

	public void stopZooming() {
		handler.removeCallbacks(zoomRunnable);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable == aspectQuotient) {
			limitPan();
			state.notifyObservers();
		}
	}

	private float quotient() {
		return aspectQuotient != null ? aspectQuotient.get() : 1f;
	}

	private void limitPan() {
		final float aq = quotient();
		state.setPanX(limit(state.getPanX(), 0.5f / state.getZoomX(aq)));
		state.setPanY(limit(state.getPanY(), 0.5f / state.getZoomY(aq)));
	}

	/** A content narrower than the view stays centred; a wider one keeps its edges outside the view. */
	private static float limit(float pan, float halfVisible) {
		if (halfVisible >= 0.5f) {
			return 0.5f;
		}
		return Math.max(halfVisible, Math.min(1f - halfVisible, pan));
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = (now - flingLastTime) / 1000f;
			flingLastTime = now;
			pan(flingVelocityX * dt, flingVelocityY * dt);
			float decay = (float) Math.exp(-FLING_DECAY * dt);
			flingVelocityX *= decay;
			flingVelocityY *= decay;
			if (Math.abs(flingVelocityX) > FLING_STOP_VELOCITY || Math.abs(flingVelocityY) > FLING_STOP_VELOCITY) {
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	private final Runnable zoomRunnable = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// the factor of this step is the part of the whole factor for the time passed
			float t = Math.min(now, zoomStartTime + ZOOM_ANIMATION_MS) - zoomLastTime;
			float remaining = zoomStartTime + ZOOM_ANIMATION_MS - zoomLastTime;
			float step = (float) Math.pow(zoomFactorLeft, remaining > 0 ? t / remaining : 1f);
			zoomFactorLeft /= step;
			zoomLastTime = now;
			zoom(step, zoomX, zoomY);
			if (now < zoomStartTime + ZOOM_ANIMATION_MS) {
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};
}
