/*
 * Footer variant that drives only the remaining control layout, passing null for the other four
 * parts to the parent constructor. show and hide smoothly scroll that layout to fixed dip offsets.
 */
package com.zalsavel.pochi.maputil;

import com.zalsavel.widget.SlideContentLayout;

public class FocoMapFooterLayout extends MapFooterLayout {
	/**
	 * コンストラクタ
	 * @param remainControlLayout
	 */
	public FocoMapFooterLayout(SlideContentLayout remainControlLayout) {
		super(null, null, remainControlLayout, null, null);
	}
	/* (非 Javadoc)
	 * @see com.zalsavel.pochi.maputil.MapFooterLayout#show()
	 */
	@Override
	public void show() {
		// show moves the layout to offset (0, 98) and hide moves it to (0, -22), a travel of 120
		// dip.
		if (remainControlLayout != null) {
			remainControlLayout.scrollSmoothlyByDipTo(0, 98);
		}
	}
	/* (非 Javadoc)
	 * @see com.zalsavel.pochi.maputil.MapFooterLayout#hide()
	 */
	@Override
	public void hide() {
		if (remainControlLayout != null) {
			remainControlLayout.scrollSmoothlyByDipTo(0, -22);
		}
	}
}
