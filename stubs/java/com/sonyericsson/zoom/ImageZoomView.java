/*
 * Stand-in for the outside touch-zoom classes com.sonyericsson.zoom (no registry serves them),
 * written from what com.zalsavel.mapview calls: here only the listener types of ImageZoomView.
 */
package com.sonyericsson.zoom;

import android.view.MotionEvent;
import android.view.View;

public final class ImageZoomView {

	/** A tap (touch released without moving) on the zoomed view. */
	public interface OnTapListener {
		void onTap(View view, MotionEvent event);
	}

	/** A touch listener that also reports taps. */
	public interface OnTouchListener extends View.OnTouchListener {
		void setOnTapListener(OnTapListener listener);
	}

	private ImageZoomView() {
	}
}
