/*
 * ListView that only adds listener slots and value types for swipe and drag callbacks. It stores
 * one OnItemSwipeListener and one OnItemDragListener and hands them back through getters, while no
 * method here calls them.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SwipableListView extends ListView {
	static final String TAG = SwipableListView.class.getSimpleName();
	
	/**
	 * Values carried by every callback in both listener interfaces below.
	 */
	public enum Direction { Left, Right }
	public enum Anchor { Neutral, LeftAnchor, RightAnchor }
	
	public SwipableListView(Context context) {
		super(context);
	}
	public SwipableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	private OnItemSwipeListener swipeListener = null;
	
	private OnItemDragListener dragListener = null;
	
	
	
	public void setOnItemSwipeListener(OnItemSwipeListener lestener) {
		// Replaces any earlier listener; passing null clears it.
		this.swipeListener = lestener;
	}
	
	public OnItemSwipeListener getOnItemSwipeListener() {
		return swipeListener;
	}
	
	
	public void setOnItemDragListener(OnItemDragListener lestener) {
		this.dragListener = lestener;
	}
	
	public OnItemDragListener getOnItemDragListener() {
		return dragListener;
	}
	
	
	
	
	
	public interface OnItemSwipeListener {
		void onItemSwipe(SwipableListView listView, View view, int position, long id, Direction dir, Anchor anchor);
	}
	
	public interface OnItemDragListener {
		void onItemDrag(SwipableListView listView, View view, int position, long id, Direction dir, Anchor anchor);
		/**
		 * Separate from onItemDrag but takes the same arguments.
		 */
		void onItemDraggedToEnd(SwipableListView listView, View view, int position, long id, Direction dir, Anchor anchor);
	}
	
	
}
