/*
 * Stand-in for the outside touch-zoom classes com.sonyericsson.zoom (no registry serves them),
 * written from what com.zalsavel.mapview calls.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling for a zoomable view: a drag pans (and flings on release) while the scroll
 * interface is enabled, a long press followed by a vertical drag zooms (when isLongPressEnabled),
 * two fingers pinch-zoom, a double tap zooms in by the double-tap factor, and every tap is
 * reported to the tap listener.
 */
public class LongPressZoomListener implements ImageZoomView.OnTouchListener {
	private enum Mode { UNDEFINED, PAN, ZOOM, PINCH }

	/** Zoom factor for a long-press drag over the full view height. */
	private static final float LONG_PRESS_ZOOM_RANGE = 20f;

	private final Handler handler = new Handler();
	private final int touchSlop;
	private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
	private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

	private DynamicZoomControl zoomControl;
	private ImageZoomView.OnTapListener tapListener;
	private boolean scrollInterfaceEnabled = true;
	private float doubleTapZoomFactor = 2f;

	private Mode mode = Mode.UNDEFINED;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastX, lastY;
	private float pinchDistance;
	private long lastTapTime;
	private float lastTapX, lastTapY;

	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			mode = Mode.ZOOM;
		}
	};

	public LongPressZoomListener(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(DynamicZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}

	@Override
	public void setOnTapListener(ImageZoomView.OnTapListener listener) {
		this.tapListener = listener;
	}

	public boolean getScrollInterfaceEnabled() {
		return scrollInterfaceEnabled;
	}

	public void setScrollInterfaceEnabled(boolean enabled) {
		this.scrollInterfaceEnabled = enabled;
	}

	public void setDoubleTapZoomFactor(float factor) {
		this.doubleTapZoomFactor = factor;
	}

	/** Whether a long press switches the drag to zooming; off unless overridden. */
	public boolean isLongPressEnabled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		final float width = Math.max(1, v.getWidth());
		final float height = Math.max(1, v.getHeight());

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			zoomControl.stopFling();
			zoomControl.stopZooming();
			if (velocityTracker != null) {
				velocityTracker.recycle();
			}
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			downX = lastX = x;
			downY = lastY = y;
			mode = Mode.UNDEFINED;
			if (isLongPressEnabled(event)) {
				handler.postDelayed(longPressRunnable, longPressTimeout);
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				handler.removeCallbacks(longPressRunnable);
				mode = Mode.PINCH;
				pinchDistance = distance(event);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
			if (mode == Mode.PINCH) {
				if (event.getPointerCount() >= 2) {
					float d = distance(event);
					if (pinchDistance > 0 && d > 0) {
						float midX = (event.getX(0) + event.getX(1)) / 2f;
						float midY = (event.getY(0) + event.getY(1)) / 2f;
						zoomControl.zoom(d / pinchDistance, midX / width, midY / height);
					}
					pinchDistance = d;
				}
			} else if (mode == Mode.ZOOM) {
				float factor = (float) Math.pow(LONG_PRESS_ZOOM_RANGE, (lastY - y) / height);
				zoomControl.zoom(factor, downX / width, downY / height);
			} else if (mode == Mode.PAN) {
				if (scrollInterfaceEnabled) {
					zoomControl.pan((lastX - x) / width, (lastY - y) / height);
				}
			} else if (Math.hypot(x - downX, y - downY) > touchSlop) {
				handler.removeCallbacks(longPressRunnable);
				mode = Mode.PAN;
				if (scrollInterfaceEnabled) {
					zoomControl.pan((lastX - x) / width, (lastY - y) / height);
				}
			}
			lastX = x;
			lastY = y;
			break;

		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPressRunnable);
			if (mode == Mode.PAN && scrollInterfaceEnabled && velocityTracker != null) {
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				zoomControl.startFling(-velocityTracker.getXVelocity() / width, -velocityTracker.getYVelocity() / height);
			} else if (mode == Mode.UNDEFINED) {
				onTapUp(v, event, width, height);
			}
			endGesture();
			break;

		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPressRunnable);
			endGesture();
			break;

		default:
			break;
		}
		return true;
	}

	private void onTapUp(View v, MotionEvent event, float width, float height) {
		final float x = event.getX();
		final float y = event.getY();
		if (event.getEventTime() - lastTapTime <= doubleTapTimeout
				&& Math.hypot(x - lastTapX, y - lastTapY) <= touchSlop * 2) {
			// second tap of a double tap
			zoomControl.startZoom(doubleTapZoomFactor, x / width, y / height);
			lastTapTime = 0;
		} else {
			lastTapTime = event.getEventTime();
			lastTapX = x;
			lastTapY = y;
		}
		if (tapListener != null) {
			tapListener.onTap(v, event);
		}
	}

	private void endGesture() {
		mode = Mode.UNDEFINED;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
