/*
 * Stand-in for the outside touch-zoom classes com.sonyericsson.zoom (no registry serves them),
 * written from what com.zalsavel.mapview calls.
 */
package com.sonyericsson.zoom;

import java.util.Observable;

/**
 * The aspect ratio of the content divided by that of the view:
 * (contentWidth / contentHeight) / (viewWidth / viewHeight). 1 until both sizes are known.
 */
public class AspectQuotient extends Observable {
	private float quotient = 1f;

	public float get() {
		return quotient;
	}

	public void reset() {
		if (quotient != 1f) {
			quotient = 1f;
			setChanged();
		}
	}

	/** Observers hear of a change only through notifyObservers(). */
	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		float q = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (q != quotient) {
			quotient = q;
			setChanged();
		}
	}
}
