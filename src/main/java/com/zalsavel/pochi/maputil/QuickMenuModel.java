/*
 * A plain holder for one quick-menu button: its view ID and its optional click and touch
 * listeners.
 */
package com.zalsavel.pochi.maputil;

import android.view.View;

public class QuickMenuModel {
	
	/**
	 * ボタンリソースID
	 */
	public int rssId;
	
	/**
	 * ボタンのクリックリスナー
	 */
	public View.OnClickListener buttonOnClickListener;
	
	/**
	 * ボタンのTouchリスナー
	 */
	public View.OnTouchListener buttonOnTouchListener;

}
