/*
 * Shows a toast-like card with an area name and a combined group and floor name inside a
 * caller-given parent ViewGroup. The card is placed by a Direction that picks a gravity and a
 * padding offset from sideParams. show adds this view to the parent and plays the enter animation;
 * when it ends, hideRunner is scheduled after displayTime, and hide runs it at once instead.
 * removeAnimation plays the exit animation, notifies the closed listener, then posts removal from
 * the parent. vg becomes null on removal and both removal paths check it, so the view is taken out
 * at most once.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsavel.pochi.R;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.ScreenUtils;

public class FloorInfoToastView extends FrameLayout {

	/**
	 * 表示期間
	 */
	public static final int LENGTH_SHORT = 2000;
	/**
	 * 表示期間
	 */
	public static final int LENGTH_LONG = 4000;
	/**
	 * 表示期間
	 */
	public static final int LENGTH_TACHABLE = 6000;

	/**
	 * toInt values index sideParams, so the order of entries there must match these values.
	 */
	public enum Direction {
		Center(0),
		Left(1),
		Top(2),
		Right(3),
		Bottom(4);
		private int value;
		private Direction(int v){value = v;}
		public int toInt(){return value;}
	};

	private Handler handler;
	private Runnable hideRunner;
	private View layout;
	private ViewGroup vg;
	private long displayTime = LENGTH_SHORT;
	private Context context;
	private OnClosedListener closedListener;
	private Animation enterAnim;

	public static interface OnClosedListener{
		void onClosed(FloorInfoToastView toast);
	}

	private static class SideParam {
		public SideParam(int _gravity, int[] _padding) {
			this.gravity = _gravity;
			this.padding = _padding;
		}
		public int gravity;
		public int[] padding;
	}
	/**
	 * Each padding array holds multipliers for left, top, right and bottom, so only the side the
	 * card sits against gets an offset.
	 */
	private static final SideParam[] sideParams 
	= new SideParam[] 
	                {
			new SideParam(Gravity.CENTER, new int[]{0, 0, 0, 0}),
			new SideParam(Gravity.LEFT | Gravity.CENTER_VERTICAL, new int[]{1, 0, 0, 0}),
			new SideParam(Gravity.TOP | Gravity.CENTER_HORIZONTAL, new int[]{0, 1, 0, 0}),
			new SideParam(Gravity.RIGHT | Gravity.CENTER_VERTICAL, new int[]{0, 0, 1, 0}),
			new SideParam(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, 0, 0, 1})
	                };
	
	protected FloorInfoToastView(Context context, ViewGroup vg, int displayTime, Direction direction,
			float movex, float movey) {
		super(context);

		// Handler() binds to the constructing thread's Looper, so the view must be built on a
		// thread that has one; hideRunner and the removal posts run there.
		handler = new Handler();
		hideRunner = new Runnable() {
			public void run() {
				removeAnimation();
			}
		};

		this.context = context;
		this.displayTime = displayTime;

		LayoutInflater inflate = LayoutInflater.from(context);
		
		layout = inflate.inflate(R.layout.custom_toast_floor, null);
		FontUtil.setFont2TextView(layout);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, sideParams[direction.toInt()].gravity);
		addView(layout, lp);
		
		int mx = ScreenUtils.dipToPixel(context, movex);
		int my = ScreenUtils.dipToPixel(context, movey);
		// E.g. Direction.Bottom with movey 20 sets the bottom padding to the pixel value of 20 dip
		// and zeroes the rest; movex has no effect for top and bottom.
		setPadding(
				sideParams[direction.toInt()].padding[0] * mx,
				sideParams[direction.toInt()].padding[1] * my,
				sideParams[direction.toInt()].padding[2] * mx,
				sideParams[direction.toInt()].padding[3] * my);
		layout.setVisibility(View.INVISIBLE);

		this.vg = vg;
		closedListener = null;
	}

	/**
	 * フロワーテキスト設定
	 *
	 * @param text
	 */
	public void setText(CharSequence text) {
		TextView tv = (TextView) layout.findViewById(R.id.text);
		tv.setText(text);
	}
	/**
	 * エリアテキスト設定
	 *
	 * @param areaName
	 * @param floorName
	 * @param groupName
	 */
	public void setAreaText(CharSequence areaName, CharSequence floorName, CharSequence groupName) {
		
		// エリア名
		if(TextUtils.isEmpty(areaName)) {
			layout.findViewById(R.id.text_area_name).setVisibility(View.GONE);
		} else {
			TextView tv1 = (TextView) layout.findViewById(R.id.text_area_name);
			tv1.setText(areaName);
		}
		
		// フロア名
		if(TextUtils.isEmpty(floorName) && TextUtils.isEmpty(groupName)) {
			// The floor line is hidden only when both names are empty; otherwise the two are
			// joined with one space, or whichever is present is shown alone.
			layout.findViewById(R.id.text_area_floor).setVisibility(View.GONE);
		} else {
			StringBuilder builder = new StringBuilder();
			// groupName comes first: floorName "Food" and groupName "B1" give "B1 Food".
			if(!TextUtils.isEmpty(groupName)) {
				builder.append(groupName);
			}
			if(!TextUtils.isEmpty(floorName)) {
				if(builder.length() > 0) {
					builder.append(" ");
				}
				builder.append(floorName);
			}
			TextView tv2 = (TextView) layout.findViewById(R.id.text_area_floor);
			tv2.setText(builder.toString());
		}
	}

	/**
	 * エリアテキストで初期化
	 *
	 * @param context
	 * @param vg
	 * @param areaName
	 * @param floorName
	 * @param groupName
	 * @param displayTime
	 * @param direction
	 * @param movex
	 * @param movey
	 */
	public static FloorInfoToastView makeAreaText(Context context, ViewGroup vg, CharSequence areaName, CharSequence floorName, CharSequence groupName,
			int displayTime, Direction direction, float movex, float movey) {
		FloorInfoToastView tv = new FloorInfoToastView(context, vg, displayTime, direction, movex, movey);
		tv.setAreaText(areaName, floorName, groupName);
		return tv;
	}

	/**
	 * エリアテキストを表示
	 *
	 */
	public void show() {
		// show works once: a second call while attached makes addView throw IllegalStateException,
		// and after removal vg is null.
		vg.addView(this);
		
		enterAnim = AnimationUtils.loadAnimation(context, R.anim.toast_enter);
		enterAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The timer starts only after the enter animation ends, so the card stays up for
				// that animation's length plus displayTime, e.g. plus 2000 ms for LENGTH_SHORT.
				handler.postDelayed(hideRunner, displayTime);
			}
		});

		layout.setVisibility(View.VISIBLE);
		layout.startAnimation(enterAnim);
	}

	/**
	 * エリアテキストを非表示にする。
	 * 
	 */
	public void hide() {
		if (layout == null || vg == null)
			return;
		// Removing first keeps a pending timed hide from starting the exit animation a second
		// time.
		handler.removeCallbacks(hideRunner);
		handler.post(hideRunner);
	}

	private void removeAnimation() {
		if (layout == null || vg == null)
			return;
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.toast_exit);
		// Fill-after holds the card at the exit animation's last frame until the posted removal
		// takes it out of the parent.
		anim.setFillAfter(true);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener runs while the view is still in the parent; the removal itself is
				// posted to the handler.
				if (closedListener != null) {
					closedListener.onClosed(FloorInfoToastView.this);
				}
				handler.post(new Runnable() {
					public void run() {
						if (vg != null) {
							ViewGroup vgTmp = vg;
							vg = null;

							vgTmp.removeView(FloorInfoToastView.this);
						}
					}
				});

			}});
		layout.startAnimation(anim);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (layout == null || vg == null)
			return;

		// Clearing the animation and nulling layout makes later hide and removeAnimation calls
		// return early.
		layout.clearAnimation();
		layout = null;

		final ViewGroup vgTmp = vg;
		vg = null;
		// Posted, so the parent's own removal or detach pass is not changed under it.
		handler.post(new Runnable() {
			public void run() {
				vgTmp.removeView(FloorInfoToastView.this);
			}
		});
	}

	public void setOnClosedListener(OnClosedListener listener){
		closedListener = listener;
	}

	@Override
	public void setOnClickListener(final android.view.View.OnClickListener l) {
		// Clicks attach to the inner card, not this full-size frame; layout is null after detach,
		// so this must be called before then.
		layout.setOnClickListener(l);

		if (l == null) {
			layout.setOnTouchListener(null);
		} else {
			layout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					// Returning false lets the card's click listener still receive the touch.
					return false;
				}
			});
		}
	}
}
