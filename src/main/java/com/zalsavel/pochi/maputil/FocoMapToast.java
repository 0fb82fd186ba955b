/*
 * Toast helper for map screens with two sources for its container. From an activity, a full-screen
 * FrameLayout with 20 px padding is added when no layout is set. From a dialog, the dialog must
 * contain a toast_layout view. Messages show at the bottom and errors at the center, both short
 * with offsets 0 and 40.
 */
package com.zalsavel.pochi.maputil;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsavel.widget.ToastView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;

public class FocoMapToast extends MapToast {
	public FocoMapToast(Activity activity) {
		super(activity);
		
		// No layout has been set yet, so a container is created, attached to the activity content
		// and registered.
		if (getLayout() == null) {
			// FrameLayoutをActivityにaddViewしてLayoutとして登録しておく
			FrameLayout.LayoutParams lo = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			FrameLayout toastLayout = new FrameLayout(activity);
			// paddingはとりあえずデフォルト値
			toastLayout.setPadding(20, 20, 20, 20);
			activity.addContentView(toastLayout, lo);
			setLayout(toastLayout);
		}
	}
	
	public FocoMapToast(Dialog dialog) {
		super(dialog.getContext(), (ViewGroup) dialog.findViewById(R.id.toast_layout));
		
		// Dialogs get no fallback container, so a missing toast_layout fails here at construction.
		if (getLayout() == null)
			throw new RuntimeException("Toast layout must be specified on layout resource for dialog.");
	}
	
	public void showMessage(int resId) {
		String message = getContext().getString(resId);
		showToast(message, ToastView.LENGTH_SHORT, ToastView.Direction.Bottom, 0, 40);
	}
	
	public void showMessage(String message) {
		showToast(message, ToastView.LENGTH_SHORT, ToastView.Direction.Bottom, 0, 40);
	}
	
	public void showError(int resId) {
		String message = getContext().getString(resId);
		showToast(message, ToastView.LENGTH_SHORT, ToastView.Direction.Center, 0, 40);
	}
	
	public void showError(String message) {
		showToast(message, ToastView.LENGTH_SHORT, ToastView.Direction.Center, 0, 40);
	}

	/**
	 * Shows the exception's message text as an error toast.
	 */
	public void showError(IPLAssException ex) {
		showError(ex.getMessage());
	}
}
