/*
 * Stand-in for the outside touch-zoom classes com.sonyericsson.zoom (no registry serves them),
 * written from what com.zalsavel.mapview calls.
 */
package com.sonyericsson.zoom;

import java.util.Observable;

/**
 * Zoom and pan of a content shown in a view. Pan is the point of the content at the view centre,
 * as fractions of the content size (0.5, 0.5 is the middle). At zoom 1 the content just fits the
 * view, or just fills it when crop is enabled. Observers hear of changes through notifyObservers().
 */
public class ZoomState extends Observable {
	private float zoom = 1f;
	private float panX = 0.5f;
	private float panY = 0.5f;
	private boolean cropEnabled = false;

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public float getZoom() {
		return zoom;
	}

	public void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}

	public void setCropEnabled(boolean cropEnabled) {
		if (cropEnabled != this.cropEnabled) {
			this.cropEnabled = cropEnabled;
			setChanged();
		}
	}

	/** Horizontal zoom relative to the view width for the given aspect quotient. */
	public float getZoomX(float aspectQuotient) {
		return cropEnabled ? zoom * Math.max(1f, aspectQuotient) : zoom * Math.min(1f, aspectQuotient);
	}

	/** Vertical zoom relative to the view height for the given aspect quotient. */
	public float getZoomY(float aspectQuotient) {
		return cropEnabled ? zoom * Math.max(1f, 1f / aspectQuotient) : zoom * Math.min(1f, 1f / aspectQuotient);
	}
}
