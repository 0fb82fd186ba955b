/*
 * Slides a view horizontally from its current left edge to a target x over 350 ms with
 * accelerating motion, moving it by calling layout on each frame from a main-thread Handler. move
 * starts a run, run advances one frame and reposts itself, and stop cancels. view and scroller are
 * null whenever no run is active.
 */
package com.zalsavel.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

/**
 * 画面を戻すアニメーション
 */
public class BackAnimation implements Runnable{
	public View view = null;
	public Scroller scroller = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * アニメーションを実行
	 * @param _view
	 * @param goalx
	 */
	public void move(View _view, int goalx) {

		int startx = _view.getLeft();
		int diff = goalx - startx;

		scroller = new Scroller(_view.getContext(), new AccelerateInterpolator(0.11f));
		// The scroll covers diff pixels, e.g. left 40 and goal 300 give diff 260, and a negative
		// diff moves the view left.
		scroller.startScroll(startx, 0, diff, 0, 350);

		view = _view;
		handler.post(this);
	}

	/**
	 * アニメーションを中断
	 */
	public void stop() {
		if (view != null) {
			view = null;
			scroller = null;

			// 終了イベント停止
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void run() {
		if (scroller == null || view == null)
			return;

		boolean scrolling = scroller.computeScrollOffset();
		int x = scroller.getCurrX();
		int xMax = x + view.getWidth();
		int yMin = view.getTop();
		int yMax = view.getBottom();

		view.setVisibility(View.INVISIBLE);
		view.layout(x, yMin, xMax, yMax);
		view.setVisibility(View.VISIBLE);

		if (scrolling) {
			// 次のフレームを予約
			handler.post(this);
		} else {
			scroller = null;
			view = null;

			// 終了イベント停止
			handler.removeCallbacks(this);
		}
	}
}
