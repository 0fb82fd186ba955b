/*
 * Keeps at most one floor-information toast view, created inside the activity's toast_layout
 * container. showToast hides any toast it still holds before making a new one. hideNotify hides
 * that toast and drops the reference. Both swap the field inside a block synchronized on this.
 */
package com.zalsavel.pochi.maputil;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalsavel.pochi.R;
import com.zalsavel.widget.FloorInfoToastView;

public class FloorInfoToast {
	private Activity activity;
	private FloorInfoToastView toastView;

	public FloorInfoToast(Activity activity) {
		this.activity = activity;

		this.toastView = null;
	}

	/**
	 * Centered for 2000 ms, with dipx 0 and dipy 40.
	 */
	public void notifyNextFloor(String areaName, String floorName, String groupName, FloorInfoToastView.OnClosedListener closedListener) {
		// LENGTH_SHORT, centered, with offsets 0 and 40 dip.
		showToast(areaName, floorName, groupName, FloorInfoToastView.LENGTH_SHORT, FloorInfoToastView.Direction.Center, 0f, 40f, closedListener);
	}

	/**
	 * The old toast is hidden before the new one is made, so two do not stay on screen together.
	 * The listener is set before show.
	 */
	public void showToast(String areaName, String floorName, String groupName, int duration, FloorInfoToastView.Direction direction, float dipx, float dipy, FloorInfoToastView.OnClosedListener closedListener) {
		synchronized (this) {
			if (this.toastView != null) {
				this.toastView.hide();
			}

			this.toastView = FloorInfoToastView.makeAreaText(this.activity, (ViewGroup) this.activity.findViewById(R.id.toast_layout), areaName, floorName, groupName, duration, direction, dipx, dipy);

		}

		this.toastView.setOnClosedListener(closedListener);
		this.toastView.show();
	}

	/**
	 * Does nothing when no toast is held.
	 */
	public void hideNotify() {
		synchronized (this) {
			if (this.toastView != null) {
				this.toastView.hide();
				this.toastView = null;
			}
		}
	}
}
