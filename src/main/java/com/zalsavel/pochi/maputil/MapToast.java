/*
 * Keeps at most one ToastView on screen inside a given layout: each showToast hides the current
 * toast before making the next. It also records which kind of notice came last, so the
 * kind-specific hide methods close only their own toast. closedListener clears the reference when
 * the shown toast closes by itself, and changes to toastView are synchronized on this object. A
 * notification toast for the same place is skipped until resetLastPlaceForNearMessage is called.
 */
package com.zalsavel.pochi.maputil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Notification;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.widget.ToastView;

import java.util.List;

public class MapToast {
	private Context context;
	private ViewGroup layout;
	private ToastView toastView;
	private boolean lastNotifyIsNotFoundPlacesAtHere;
	private boolean lastNotifyIsHasNotification;
	private Place lastPlaceForNearMessage;
	/**
	 * The identity check lets a late close from a replaced toast pass without clearing the
	 * reference to the newer toast.
	 */
	private ToastView.OnClosedListener closedListener = new ToastView.OnClosedListener() {
		public void onClosed(ToastView v) {
			synchronized (MapToast.this) {
				if (toastView == v) {
					toastView.setOnClickListener(null);
					toastView = null;
				}
			}
		}
	};
	
	public MapToast(Activity activity) {
		this.context = activity;
		// Looks up the toast_layout container in the activity, so the activity's content must
		// already be set.
		this.layout = (ViewGroup)activity.findViewById(R.id.toast_layout);
	}
	
	public MapToast(Context context, ViewGroup layout) {
		this.context = context;
		this.layout = layout;
	}
	
	protected Context getContext() {
		return context;
	}
	
	protected ViewGroup getLayout() {
		return layout;
	}
	
	protected void setLayout(ViewGroup layout) {
		this.layout = layout;
	}
	
	/**
	 * Clears both flags without showing anything, so neither kind-specific hide closes the current
	 * toast.
	 */
	public void notifyNotFoundPlaces() {
		lastNotifyIsNotFoundPlacesAtHere = false;
		lastNotifyIsHasNotification = false;
	}
	
	public void notifyNotFoundPlacesAtHere() {
		lastNotifyIsNotFoundPlacesAtHere = true;
		lastNotifyIsHasNotification = false;
		// A short toast shown at the bottom, offset by 0 and 40 dip.
		showToast(context.getString(R.string.toast_not_found_place_pins), ToastView.LENGTH_SHORT, ToastView.Direction.Bottom, 0, 40);
	}
	
	public void notifyHasNotification(Place place, List<Notification> notifies, View.OnClickListener onClickListener) {
		lastNotifyIsNotFoundPlacesAtHere = false;
		lastNotifyIsHasNotification = true;
		String message = context.getString(R.string.notification_toast);
		// One notification shows its own title; two or more show the generic notification text.
		if (notifies.size() == 1) {
			message = notifies.get(0).getTitle();
		}
		// Repeated calls for the same place show nothing until the stored place changes or is
		// reset.
		if (message != null && !place.equals(lastPlaceForNearMessage)) {
			lastPlaceForNearMessage = place;
			// A tappable toast offset 100 dip from the bottom, with a click handler and an arrow
			// added after it is created.
			showToast(message, ToastView.LENGTH_TACHABLE, ToastView.Direction.Bottom, 0, 100, ToastView.Type.Notification);
			toastView.setOnClickListener(onClickListener);
			toastView.showArrow();
		}
	}
	
	public void showToast(String message, int duration, ToastView.Direction direction, float dipx, float dipy) {
		showToast(message, duration, direction, dipx, dipy, ToastView.Type.Normal);
	}
	
	public void showToast(String message, int duration, ToastView.Direction direction, float dipx, float dipy, ToastView.Type type) {
		// The old toast is hidden and the new one created under the lock, so two callers cannot
		// leave two toasts showing.
		synchronized (this) {
			if (toastView != null) {
				toastView.hide();
			}
			toastView = ToastView.makeText(context, layout, message, duration, direction, dipx, dipy, type);
			toastView.hideArrow();
		}
		// Registers closedListener so toastView is cleared once this toast closes by itself.
		toastView.setOnClosedListener(closedListener);
		toastView.show();
	}
	
	public void resetLastPlaceForNearMessage() {
		lastPlaceForNearMessage = null;
	}
	
	public void hideNotify() {
		synchronized (this) {
			if (toastView != null) {
				toastView.hide();
				toastView = null;
			}
		}
	}
	
	public void hideNotifyNotFoundPlacesAtHere() {
		// Closes the toast only if the last notice was the no-pins one.
		if (lastNotifyIsNotFoundPlacesAtHere) {
			hideNotify();
		}
	}
	
	public void hideNotifyHasNotification() {
		if (lastNotifyIsHasNotification) {
			hideNotify();
		}
	}
}
