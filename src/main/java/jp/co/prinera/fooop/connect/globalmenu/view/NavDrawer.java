package jp.co.prinera.fooop.connect.globalmenu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * グローバルメニューのドロワー
 * 最初の子がメニュー、最後の子が画面の中身で、中身を右へずらしてメニューを見せる。
 */
public class NavDrawer extends FrameLayout {

	/**
	 * メニューが開き終わったときのリスナー
	 */
	public interface OnCompletedOpenMenuListener {
		void onCompleted();
	}

	/**
	 * メニューが閉じ終わったときのリスナー
	 */
	public interface OnCompletedCloseMenuListener {
		void onCompleted();
	}

	// 中身のずらし量(px)
	private int mOffset = 0;

	private ValueAnimator mAnimator;

	private OnCompletedOpenMenuListener mOpenListener;
	private OnCompletedCloseMenuListener mCloseListener;

	public NavDrawer(Context context) {
		super(context);
	}

	public NavDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCompletedListener(OnCompletedOpenMenuListener listener) {
		mOpenListener = listener;
	}

	public void setOnCompletedListener(OnCompletedCloseMenuListener listener) {
		mCloseListener = listener;
	}

	/**
	 * メニューが見えているか
	 */
	public boolean isShowingMenu() {
		return mOffset > 0;
	}

	/**
	 * 速度の向きに応じてメニューを開く(正)または閉じる(0以下)
	 * @param left 中身の現在の左端
	 * @param velocity 速度(px/秒)
	 */
	public void performFling(int left, float velocity) {
		int target = velocity > 0 ? getMenuWidth() : 0;
		int duration = velocity != 0 ? (int) (Math.abs(target - left) * 1000 / Math.abs(velocity)) : 0;
		fling(left, target, duration, velocity > 0);
	}

	/**
	 * 中身の左端を left から target まで duration ミリ秒で動かす
	 * @param left 開始位置
	 * @param target 終了位置(0で閉じる)
	 * @param duration 時間(ミリ秒)。0ならすぐに移動する
	 */
	public void performFling(int left, int target, int duration) {
		fling(left, target, duration, target > 0);
	}

	private void fling(int left, final int target, int duration, final boolean open) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (duration <= 0 || left == target) {
			setOffset(target);
			onCompleted(open);
			return;
		}
		mAnimator = ValueAnimator.ofInt(left, target);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCanceled) {
					mAnimator = null;
					setOffset(target);
					onCompleted(open);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View content = getContent();
		if (content != null) {
			content.offsetLeftAndRight(mOffset - content.getLeft());
		}
	}

	private void onCompleted(boolean open) {
		if (open) {
			if (mOpenListener != null) {
				mOpenListener.onCompleted();
			}
		} else if (mCloseListener != null) {
			mCloseListener.onCompleted();
		}
	}

	private void setOffset(int offset) {
		mOffset = offset;
		View content = getContent();
		if (content != null) {
			content.offsetLeftAndRight(offset - content.getLeft());
			invalidate();
		}
	}

	/**
	 * 開いたときのずらし量(メニューの幅)
	 */
	private int getMenuWidth() {
		View menu = getChildCount() > 1 ? getChildAt(0) : null;
		return menu != null ? menu.getWidth() : getWidth() * 4 / 5;
	}

	private View getContent() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}
}
