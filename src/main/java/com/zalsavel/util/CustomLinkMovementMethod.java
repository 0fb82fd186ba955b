package com.zalsavel.util;

import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * リンクのタップをリスナーへ渡す LinkMovementMethod。
 * リスナーがないときは通常どおりリンク先を開く。
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	public interface OnUrlClickListener {
		void onUrlClick(TextView textView, Uri uri);
	}

	private OnUrlClickListener listener;

	public void setOnUrlClickListener(OnUrlClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
			// タップ位置の文字のリンクを探す
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
			if (spans.length > 0) {
				listener.onUrlClick(widget, Uri.parse(spans[0].getURL()));
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
