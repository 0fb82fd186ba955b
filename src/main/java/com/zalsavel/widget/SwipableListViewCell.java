package com.zalsavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * SwipableListViewCellBackground の中で横に動かされるセル。
 * レイアウトのたびに OnLayoutListener へ通知し、中身の位置を呼び出し側で決められるようにする。
 */
public class SwipableListViewCell extends FrameLayout {

	public interface OnLayoutListener {
		void onLayout(SwipableListViewCell cell, boolean changed, int l, int t, int r, int b);
	}

	private OnLayoutListener layoutListener = null;

	public SwipableListViewCell(Context context) {
		super(context);
	}

	public SwipableListViewCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (layoutListener != null) {
			layoutListener.onLayout(this, changed, l, t, r, b);
		}
	}

	public void setLayoutListener(OnLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	public OnLayoutListener getLayoutListener() {
		return layoutListener;
	}
}
