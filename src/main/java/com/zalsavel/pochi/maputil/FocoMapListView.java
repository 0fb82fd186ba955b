/*
 * MapListView variant that uses FocoMapListAdapter and draws a one-dip divider in the mono03 color
 * between rows.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.zalsavel.util.ScreenUtils;

import jp.co.prinera.fooop.connect.R;

public class FocoMapListView extends MapListView {
	private FocoMapListAdapter adapter;

	public FocoMapListView(Context context) {
		super(context);
		// The cast expects the parent class to have attached the adapter returned by
		// createAdapter.
		adapter = (FocoMapListAdapter) this.getAdapter();
		// リストビューにアダプタをつける
		this.setAdapter(adapter);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.mono03));
		this.setDivider(divider);
		// Converts 1 dip to pixels for the screen density.
		this.setDividerHeight(ScreenUtils.dipToPixel(context, 1));
	}

	@Override
	protected FocoMapListAdapter createAdapter() {
		return new FocoMapListAdapter(getContext());

	}
}
