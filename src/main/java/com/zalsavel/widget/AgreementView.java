/*
 * Shows a popup whose WebView loads an agreement page, with either agree and disagree buttons or a
 * single close button, and reports the tapped button to a caller's listener as a State. setup
 * inflates the agreement layout into this view and looks up the web view and the three buttons.
 * showAgreement relies on those fields, so setup must have run first. It loads the URL, sets which
 * buttons are visible, rebinds each button's click handler and calls show.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zalsavel.pochi.R;
import com.zalsavel.util.Log;

public class AgreementView extends PopupView {

	static final String TAG = "AgreementView";
	private WebView webView;
	private Button agreeButton, disagreeButton, closeButton;
	private OnTapButtonListener listener;
	/**
	 * 実行状態
	 */
	public static enum State {
		Agree, Disagree, Close
	}

	public static interface OnTapButtonListener {
		public void onTap(AgreementView agreeView, State state);
	}

	public AgreementView(Context context) {
		super(context);
	}

	@Override
	void setup() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.agreement_dialog, null);
		addView(v);

		webView = (WebView) findViewById(R.id.webview);
		agreeButton = (Button) findViewById(R.id.agree_button);
		disagreeButton = (Button) findViewById(R.id.disagree_button);
		closeButton = (Button) findViewById(R.id.close_button);
	}

	@Override
	void layout(boolean changed, int l, int t, int r, int b) {
	}

	public void showAgreement(String agreementUrl,
			boolean closeOnly,
			final OnTapButtonListener listener) {
		Log.v(TAG, "showAgreement:" + this);
		this.listener = listener;

		final OnTapButtonListener tapListener = listener;

		webView.loadUrl(agreementUrl);

		// closeOnly true leaves only the close button, so the listener can only receive
		// State.Close; false leaves agree and disagree.
		if (closeOnly) {
			closeButton.setVisibility(View.VISIBLE);
			agreeButton.setVisibility(View.GONE);
			disagreeButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.GONE);
			agreeButton.setVisibility(View.VISIBLE);
			disagreeButton.setVisibility(View.VISIBLE);
		}

		// Each call replaces all three click handlers, so only the listener from the latest call
		// receives taps; a null listener makes taps do nothing.
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tapListener != null)
					tapListener.onTap(AgreementView.this, State.Agree);
			}
		});
		disagreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tapListener != null)
					tapListener.onTap(AgreementView.this, State.Disagree);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tapListener != null)
					tapListener.onTap(AgreementView.this, State.Close);
			}
		});

		show();
	}
}
