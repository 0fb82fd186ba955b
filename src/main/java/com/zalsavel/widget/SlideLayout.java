/*
 * Drawer that slides with a TranslateAnimation on the layout itself instead of scrolling. show()
 * makes the clickable views visible and animates the layout in from the chosen side. hide()
 * animates it out, and only when that animation ends does it set the views GONE and call onHided,
 * which tells the OnClosedListener. The hiding flag ties the two together, so a show started
 * during a hide cancels the pending end step. Both animations last 300 ms.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * TranslateAnimationを利用したドロワーレイアウト.
 */
public class SlideLayout extends FrameLayout {
	/**
	 * 辺.
	 */
	public enum Side {
		Top, 
		Left, 
		Bottom, 
		Right
	}
	
	// 辺ごとのドロワーの移動を定義する表
	// [辺 0:Top, 1:Left, 2:Bottom, 3:Right][0:表示, 1:非表示][開始X, 終了X, 開始Y, 終了Y]
	// 値は自身のサイズに対する比率
	private final static float[][][] slideTable = new float[][][]{
			new float[][]{new float[]{0.f, 0.f, -1.f, 0.f}, new float[]{0.f, 0.f, 0.f, -1.f}},
			new float[][]{new float[]{-1.f, 0.f, 0.f, 0.f}, new float[]{0.f, -1.f, 0.f, 0.f}},
			new float[][]{new float[]{0.f, 0.f, 1.f, 0.f}, new float[]{0.f, 0.f, 0.f, 1.f}},
			new float[][]{new float[]{1.f, 0.f, 0.f, 0.f}, new float[]{0.f, 1.f, 0.f, 0.f}},
	};
	
	
	// スライドさせる辺
	private Side side = Side.Top;
	
	// 閉じられた際のリスナー
	private OnClosedListener closedListener;
	
	// 非表示アニメーション中か
	private boolean hiding = false;
	
	
	/**
	 * ドロワーを閉じた際のリスナー.
	 */
	public interface OnClosedListener {
		/**
		 * ドロワーが閉じられた際のコールバック.
		 */
		void onClosed();
	}
	

	/**
	 * コンストラクタです.
	 * @param context コンテキスト
	 */
    public SlideLayout(Context context) {
        // Passes null attrs; the two-argument constructor checks for null, so side stays Top.
        this(context, null);
    }
    
    
    /**
     * 以下の属性が存在する
	 * side : top, left, bottom, right
     * @param context コンテキスト
     * @param attrs 属性
     */
    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        
        // 辺の指定
       final String strSide = attrs != null ? attrs.getAttributeValue(null, "side") : null;
       // An unrecognised value leaves the default Top.
       if (strSide != null) {
        	if (strSide.equals("top")) {
        		this.side = Side.Top;
        	} else if (strSide.equals("left")) {
        		this.side = Side.Left;
        	} else if (strSide.equals("bottom")) {
        		this.side = Side.Bottom;
        	} else if (strSide.equals("right")) {
        		this.side = Side.Right;
        	}
        }
        
        closedListener = null;
    }
    

    /**
     * コンテンツを表示する.
     */
    public void show() {
    	// Also runs while a hide animation is still playing, so show() can take over; clearing
    	// hiding makes that hide's end callback return early.
    	if (getVisibility() != VISIBLE || hiding) {
    		hiding = false;
	    	int s = sideToInt(side);
	        setVisibilityAllViews(this, View.VISIBLE);
			TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][0][0],	
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][0][1],	
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][0][2],	
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][0][3]	
					);
			translate.setInterpolator(new AccelerateInterpolator(0.2f));
			translate.setDuration(300);
			// setFillAfter keeps the final translation after the animation ends, which for show is
			// the resting position.
			translate.setFillAfter (true);
			startAnimation(translate);
	        
			// スライド表示されているイベントをコールする
	        onShowing();
    	}
    }
    
    
    public void hideNoAnimation() {
    	// Skips only the animation: the views go GONE and onHided tells the listener at once.
    	if (getVisibility() == VISIBLE) {
	        SlideLayout.setVisibilityAllViews(this, View.GONE);
	        onHided();
    	}
    }
    
    /**
     * コンテンツを非表示にする.
     */
    public void hide() {
    	if (getVisibility() == VISIBLE) {
	    	int s = sideToInt(side);
	    	
	        // Clickable views are kept VISIBLE so they move with the slide-out; GONE is applied
	        // only when it ends.
	        SlideLayout.setVisibilityAllViews(this, View.VISIBLE);
	        hiding = true;
	        
			TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][1][0],	
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][1][1],	
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][1][2],	
					TranslateAnimation.RELATIVE_TO_SELF, slideTable[s][1][3]	
					);
			// No interpolator is set here, unlike show(), so the slide-out uses the animation's
			// default.
			translate.setDuration(300);
			translate.setFillAfter (true);
			translate.setAnimationListener(new Animation.AnimationListener() {
						@Override public void onAnimationStart(Animation arg0) {}
						@Override
						public void onAnimationRepeat(Animation arg0) {}
						@Override
						public void onAnimationEnd(Animation arg0) {
							// GONE is set and onHided is called only after the animation
							// completes, unless show() took over meanwhile.
							if (!hiding) return;
							hiding = false;
							SlideLayout.setVisibilityAllViews(SlideLayout.this, View.GONE);
							onHided();
						}
			});
			startAnimation(translate);
    	}
    }
    
    
    /**
     * コンテンツが表示される際に呼ばれるイベント.
     */
    protected void onShowing() {
    }
    
    
    /**
     * コンテンツが非表示にされる際に呼ばれるイベント.
     */
    protected void onHided() {
    	// Subclasses that override onHided must call super to keep the listener working.
    	if (closedListener != null) {
    		closedListener.onClosed();
    	}
    }
    
    
	/**
	 * ドロワーの配下ビューのVisibilityをすべて設定する.
	 * @param viewGroup ビューグループ
	 * @param visibility VISIBLE, INVISIBLE, GONE
	 */
	private final static void setVisibilityAllViews(ViewGroup viewGroup, int visibility) {
		// 自身の変更
		viewGroup.setVisibility(visibility);
		
		// Childrenの変更
		for(int i=0; i<viewGroup.getChildCount(); ++i) {
			View child = viewGroup.getChildAt(i);
			// Clickable であるビューのVisibilityを変更する
			if (child.isClickable()) {
				// Only clickable children are changed directly; nested groups always go through
				// the recursive call, which sets the group itself first.
				child.setVisibility(visibility);
			}
			// 子供の場合は再帰的にVisibilityを行う
			if (child instanceof ViewGroup) {
				setVisibilityAllViews((ViewGroup)child, visibility);
			}
		}
	}
    
    
	/**
	 * ドロワーの辺を設定する.
	 * show/hideを呼ぶまでスクリーンには反映されない
	 * @param side Side
	 */
    public void setSide(Side side) {
    	// Takes effect on the next show() or hide(); an animation already running keeps its side.
    	this.side = side;
    }
    
    
    /**
     * 辺を数値変換する.
     * @param s
     * @return
     */
    private int sideToInt(Side s) {
    	int i = 0;
    	switch (s) {
    	// Row index into slideTable.
    	case Top: i = 0; break;
		case Left: i = 1; break;
		case Bottom: i = 2; break;
		case Right: i = 3; break;
    	}
    	return i;
    }
    
    
    /**
     * ドロワーが閉じられた際のリスナーを設定する.
     * @param listener リスナー
     */
    public void setOnClosedListener(OnClosedListener listener) {
    	closedListener = listener;
    }
}
