/*
 * Turns http and https addresses found in a string into clickable spans of this URLSpan subclass
 * on a TextView, and asks for confirmation before opening one. applyToTextView builds a
 * SpannableString, attaches one span per match carrying the caller's listener, and sets it on the
 * view. On a tap, onClick shows a FocoMessage dialog whose OK handler either hands the URL to that
 * listener or starts an ACTION_VIEW intent.
 */
package jp.co.prinera.fooop.connect.common.util;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zalsavel.pochi.FocoMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prinera.fooop.connect.R;

/**
 * URL用のSpan
 */
public class CustomURLSpan extends URLSpan {
	public interface OnClickListener {
		void onClick(View widget, String url);
	}

	private OnClickListener onClickListener = null;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private final static Pattern URL_PATTERN = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);

	public CustomURLSpan(String url) {
		super(url);
	}

	/**
	 * 文字列内のURLにスパンを適用
	 * @param v
	 * @param text
	 */
	public static void applyToTextView(TextView v, final int autoLinkMask, final String text, final CustomURLSpan.OnClickListener listener) {
		if (v == null) return;

		if (text == null) return;

		v.setAutoLinkMask(autoLinkMask);
		v.setText(text, TextView.BufferType.SPANNABLE);

		SpannableString spannableString;
		if (v.getText() instanceof SpannableString) {
			// パターンにヒットするURL文字列にURLSpanを適用する
			Matcher matcher = URL_PATTERN.matcher(text);
			spannableString = new SpannableString(text);
			int startIndex = 0;
			while (matcher.find()) {
				String url = matcher.group();
				int start = text.indexOf(url, startIndex);
				int end = start + url.length();
				startIndex = end;

				CustomURLSpan span = new CustomURLSpan(url);
				span.setOnClickListener(listener);
				spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Cleared before the final setText so the view's own auto-linking does not run over
			// the text again.
			v.setAutoLinkMask(0);
			v.setText(spannableString);
		} else {
			v.setAutoLinkMask(0);
			v.setText(text);
		}
		return;
	}

	@Override
	public void onClick(View widget) {
		FocoMessage dialog = new FocoMessage(widget.getContext());

		dialog.showOkCancel(widget.getContext().getString(R.string.notification_detail_open_default_browser),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener, the URL is opened by whichever activity handles
					// ACTION_VIEW for it.
					if (onClickListener == null) {
						Uri uri = Uri.parse(getURL());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						v.getContext().startActivity(intent);
					} else {
						onClickListener.onClick(v, getURL());
					}
				}
			},
			null
		);
	}
}
