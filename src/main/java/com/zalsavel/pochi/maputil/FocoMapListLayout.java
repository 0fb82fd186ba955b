/*
 * MapListLayout variant whose createListView override supplies a FocoMapListView, so the list rows
 * come from FocoMapListAdapter.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.AttributeSet;

public class FocoMapListLayout extends MapListLayout {
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public FocoMapListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FocoMapListView createListView() {
		return new FocoMapListView(getContext());
	}
}
