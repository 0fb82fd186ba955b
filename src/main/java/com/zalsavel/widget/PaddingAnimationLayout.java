/*
 * Animates this frame's four padding values from their current values to a target. It does this by
 * re-posting a runnable to a Handler until two Scrollers finish: one carries left/top as x/y and
 * the other carries right/bottom. startPadding hands the target to the runner. The runner waits
 * until onSizeChanged has set sizeResolved, then on each pass applies the interpolated padding and
 * invalidates. When both scrollers finish it notifies the ended-animation listener and clears its
 * state; detaching from the window removes any pending pass.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class PaddingAnimationLayout extends FrameLayout {

	private OnEndedAnimationListener endedAnimationListener;
	
	// パディングアニメーション
	private static class AnimRunner implements Runnable {
		private PaddingAnimationLayout parent;
		public int duration;
		private Rect endPadding;
		private Scroller scrollerLT;
		private Scroller scrollerRB;
		private Handler handler = new Handler();
		
		public AnimRunner(PaddingAnimationLayout parent) {
			this.parent = parent;
			this.endPadding = null;
			this.scrollerLT = null;
			this.scrollerRB = null;
		}
		
		public void start(int l, int t, int r, int b) {
			// The target is replaced and any running scrollers are dropped, so the next pass
			// builds fresh ones from the current padding.
			this.endPadding = new Rect(l, t, r, b);
			this.scrollerLT = null;
			this.scrollerRB = null;
			
			// アニメーション開始
			handler.removeCallbacks(this);
			handler.post(this);
		}
		
		public void stop() {
			handler.removeCallbacks(this);
		}
		
		@Override
		public void run() {
			// onSizeChanged never resets sizeResolved, so this wait only lasts until the first
			// size is known; until then each pass just re-posts itself and leaves the padding
			// alone.
			if(!parent.sizeResolved) {
				// サイズ確定前は再度呼び出すだけ
				handler.post(this);
				return;
			}
			
			if(scrollerLT == null) {
				// 初回のみスクローラを作成
				scrollerLT = new Scroller(parent.getContext(), new AccelerateInterpolator(0.2f));
				scrollerRB = new Scroller(parent.getContext(), new AccelerateInterpolator(0.2f));
				// Example: current left 0, target left 40, duration 300 gives a scroll from x=0 by
				// +40 over 300 ms; top rides on the y axis of the same scroller, and right and
				// bottom do the same on the second one.
				scrollerLT.startScroll(parent.getPaddingLeft(), parent.getPaddingTop(), endPadding.left - parent.getPaddingLeft(), endPadding.top - parent.getPaddingTop(), duration);
				scrollerRB.startScroll(parent.getPaddingRight(), parent.getPaddingBottom(), endPadding.right - parent.getPaddingRight(), endPadding.bottom - parent.getPaddingBottom(), duration);
				
				handler.post(this);
			} else {
				// スクローラがある状態ならオフセットを取得してパディングを更新し
				// 次回も処理を呼び出す
				// もしアニメーション中でなければ終了イベントを呼び出して
				// スクローラとハンドラをクリアする
				boolean requestLT = scrollerLT.computeScrollOffset();
				boolean requestRB = scrollerRB.computeScrollOffset();
				
				parent.setPadding(scrollerLT.getCurrX(), scrollerLT.getCurrY(), scrollerRB.getCurrX(), scrollerRB.getCurrY());
				
				if(!requestLT && !requestRB) {
					// 終了
					if(parent.endedAnimationListener != null) {
						parent.endedAnimationListener.onEndedAnimation(parent);
					}
					endPadding = null;
					scrollerLT = null;
					scrollerRB = null;
					handler.removeCallbacks(this);
				} else {
					handler.post(this);
				}
			}
			parent.invalidate();
		}

	}
	
	private AnimRunner animRunner;	// アニメーション管理
	private boolean sizeResolved;	// 実際にサイズが確定したか
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// サイズが確定したらアニメーションの処理を進める
		sizeResolved = true;
	}
	
	public PaddingAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 移動の時間を設定(attrから取得可能にする)
		int duration = 300;
		
		if(attrs.getAttributeValue(null, "duration") != null) {
			duration = Integer.valueOf(attrs.getAttributeValue(null, "duration"));
		}
		
		sizeResolved = false;
		animRunner = new AnimRunner(this);
		animRunner.duration = duration;
		endedAnimationListener = null;
	}
	
	public interface OnEndedAnimationListener {
		/**
		 * パディングアニメーション終了通知
		 * @param layout
		 */
		public void onEndedAnimation(PaddingAnimationLayout layout);
	}
	
	/**
	 * パディングアニメーションを開始する
	 * @param l 左余白
	 * @param t 上余白
	 * @param r 右余白
	 * @param b 下余白
	 */
	public void startPadding(int l, int t, int r, int b) {
		// A call while the layout is not VISIBLE is dropped: the padding stays as it is and the
		// listener is not called.
		if(getVisibility() == VISIBLE) {
			animRunner.start(l, t, r, b);
		}
	}
	
	/**
	 * パディングアニメーション終了時のリスナーを設定する
	 * @param listener OnEndedAnimationListener
	 */
	public void setOnEndedAnimationListener(OnEndedAnimationListener listener) {
		endedAnimationListener = listener;
	}

	/**
	 * パディングアニメーションの時間を設定する
	 * @param duration ミリ秒
	 */
	public void setDuration(int duration) {
		// The runner reads duration only when it builds the scrollers, so a change during a
		// running animation applies from the next startPadding.
		animRunner.duration = duration;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the pending pass freezes the padding where it is without notifying the
		// listener; a later startPadding starts over from that padding.
		animRunner.stop();
	}
};
