/*
 * Slides its content in from one edge or out to it, or to a given scroll position, by animating
 * the view's own scroll offset with a Scroller. show(), hide() and scrollSmoothlyTo post a
 * StartAnim runnable to a Handler. The runnable waits until a size has been reported, then turns
 * the slideTable ratios for the current side, or the target point, into a Scroller, and
 * computeScroll moves that Scroller forward on each redraw. When the scroll ends, a hide leaves
 * the clickable views GONE and the OnScrollEndedListener is told. Side, start position and
 * duration come from unprefixed XML attributes read in the constructor.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zalsavel.util.ScreenUtils;

public class SlideContentLayout extends FrameLayout {
	// 辺
	public enum Side {
		/**
		 * Declaration order matches the first index of slideTable through sideToInt.
		 */
		Top, Left, Bottom, Right
	}
	
	
	// 辺ごとのドロワーの移動を定義する表
	// [辺 0:Top, 1:Left, 2:Bottom, 3:Right][0:表示, 1:非表示][開始X, 終了X, 開始Y, 終了Y]
	// 値は幅・高さに対する比率
	private final static float[][][] slideTable;
	
	// スライドテーブルを初期化する
	static {
		// StartAnim.run negates each ratio and multiplies it by width or height to get a scroll
		// offset. For example, the Top show row {0,0,-1,0} with h=400 gives sy=400 and ey=0, so
		// the content starts pushed up out of view and scrolls down into place; the Top hide row
		// gives sy=0 and ey=400.
		slideTable = new float[][][]{
				new float[][]{new float[]{0.f, 0.f, -1.f, 0.f}, new float[]{0.f, 0.f, 0.f, -1.f}},
				new float[][]{new float[]{-1.f, 0.f, 0.f, 0.f}, new float[]{0.f, -1.f, 0.f, 0.f}},
				new float[][]{new float[]{0.f, 0.f, 1.f, 0.f}, new float[]{0.f, 0.f, 0.f, 1.f}},
				new float[][]{new float[]{1.f, 0.f, 0.f, 0.f}, new float[]{0.f, 1.f, 0.f, 0.f}},
		};
	};
	
	
	// スライドさせる辺
	private Side side;
	
	// スクローラー
	private Scroller scroller;
	
	// サイズが解決されたかどうか
	private boolean sizeResolved;
	
	
	// スタートのアニメーションクラス
	private StartAnim startAnim;
	
	// アニメーション停止時のリスナー
	private OnScrollEndedListener scrollEndedListener;
	
	
	/**
	 * 以下の属性が存在する
	 * side : top, left, bottom, right
	 * scroll_pos_x : X座標（dip単位）
	 * scroll_pos_y : Y座標（dip単位）
	 * duration : アニメーション時間（ミリ秒）
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
    public SlideContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // 外部定義属性の読み込み
        this.side = Side.Top;
        
        // 辺の指定
        final String strSide = attrs.getAttributeValue(null, "side");
        // A missing or unrecognised side value leaves Top.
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
        
        // スクロールポジションの指定
        Integer scrollPosX = null;
        if (attrs.getAttributeValue(null, "scroll_pos_x") != null) {
        	scrollPosX = ScreenUtils.parseDipAndToPixel(context, attrs.getAttributeValue(null, "scroll_pos_x"));
        }
        Integer scrollPosY = null;
        if (attrs.getAttributeValue(null, "scroll_pos_y") != null) {
        	scrollPosY = ScreenUtils.parseDipAndToPixel(context, attrs.getAttributeValue(null, "scroll_pos_y"));
        }
        
        // アニメーションの速度
        int duration = 300;
        if (attrs.getAttributeValue(null, "duration") != null) {
        	// Integer.valueOf throws NumberFormatException on a non-numeric duration, so such an
        	// attribute makes construction fail.
        	duration = Integer.valueOf(attrs.getAttributeValue(null, "duration"));
        }
        
        // スクローラー
        this.scroller = null;
        // Set by onSizeChanged; StartAnim.run keeps reposting itself until it is true.
        this.sizeResolved = false;
        
        // スタートアニメーションのパラメータの初期化
        this.startAnim = new StartAnim(this);
        this.startAnim.duration = duration;
        
        // スクロール停止後のリスナーの設定
        this.scrollEndedListener = null;
        
        // スクロールポジションの指定がある場合はそのポジションに移動させる
        if (scrollPosX != null || scrollPosY != null) {
        	// If only one axis is given, the other becomes 0, so scroll_pos_y alone gives
        	// scrollTo(0, y); with neither, the initial scroll is left as it is.
        	int x = scrollPosX != null ? scrollPosX : 0;
        	int y = scrollPosY != null ? scrollPosY : 0;
        	this.scrollTo(x, y);
        }
    }
    
    /**
     * コンテンツを表示する.
     */
    public void show() {
    	// A show starts when the view is not visible or when a hide was the last requested
    	// animation, so show() can reverse a hide that is still scrolling.
    	if (getVisibility() != VISIBLE || startAnim.animType == StartAnim.AnimType.Hide) {
    		startAnim.start(StartAnim.AnimType.Show);
    	}
    }
    
    /**
     * コンテンツを非表示にする.
     */
    public void hide() {
    	// Only a visible layout starts a hide; the views become GONE once the Scroller ends in
    	// computeScroll.
    	if (getVisibility() == VISIBLE) {
    		startAnim.start(StartAnim.AnimType.Hide);
    	}
    }
    
    /**
     * スクロールが完了した際のリスナーを設定する。
     * @param listener 
     */
    public void setOnScrollEndedListener(OnScrollEndedListener listener) {
    	scrollEndedListener = listener;
    }
    
    public void scrollSmoothlyByDipTo(float dipx, float dipy) {
    	int x = ScreenUtils.dipToPixel(getContext(), dipx);
    	int y = ScreenUtils.dipToPixel(getContext(), dipy);
    	
    	// Goes through the same posted runnable as show/hide, which sets animType to None so
    	// computeScroll will not hide the views at the end.
    	startAnim.scrollSmoothlyTo(x, y);
    }
    
    public void scrollSmoothlyTo(int px, int py) {
    	startAnim.scrollSmoothlyTo(px, py);
    }
    
    public interface OnScrollEndedListener {
    	void onScrollEnded(SlideContentLayout host);
    }
    
    
    /**
     * ドロワーの配下ビューのVisibilityをすべて設定する
     * @param viewGroup ビューグループ
     * @param visibility VISIBLE, INVISIBLE, GONE
     */
    private final static void setVisibilityAllViews( ViewGroup viewGroup, int visibility )
    {
    	// 自身の変更
    	viewGroup.setVisibility( visibility );
    	
    	// childrenの変更
    	for(int i=0; i<viewGroup.getChildCount(); ++i) {
    		View child = viewGroup.getChildAt(i);
    		// clickable であるビューのVisibilityを変更する
    		if (child.isClickable()) {
    			// Only clickable children are changed directly; every nested ViewGroup is still
    			// changed by the recursive call's first step, so non-clickable leaf views keep
    			// their own visibility.
    			child.setVisibility( visibility );
    		}
    		// 子供になビューグループの場合は再帰的にVisibilityを行う
    		if(child instanceof ViewGroup) {
    			setVisibilityAllViews( (ViewGroup)child, visibility );
    		}
    	}
    }
    
    
    /**
     * ドロワーの辺を設定する。show/hideを呼ぶまでスクリーンには反映されない
     * @param side Side
     */
    public void setSide(Side side) {
    	// Read only when the next run() works out the offsets.
    	this.side = side;
    }
    
    
    /**
     * アニメーション速度を指定する。
     * @param duration duration
     */
    public void setDuration(int duration) {
    	// Applies to the next Scroller created in run(); a scroll already running keeps its
    	// duration.
    	startAnim.duration = duration;
    }
    
    
    /**
     * 辺を数値変換する
     * @param s
     * @return
     */
    private int sideToInt(Side s) {
    	// Row index into slideTable.
    	int i = 0;
    	switch (s) {
    	case Top: i = 0; break;
		case Left: i = 1; break;
		case Bottom: i = 2; break;
		case Right: i = 3; break;
    	}
    	return i;
    }
    
    
    @Override
    public void computeScroll() {
    	if (scroller != null) {
    		// computeScrollOffset returns false once the duration has passed. Until then each
    		// frame moves the scroll position and asks for another redraw, which calls
    		// computeScroll again.
    		if (scroller.computeScrollOffset()) {
    			scrollTo(scroller.getCurrX(), scroller.getCurrY());
    			postInvalidate();
    		} else {
    			// Clearing scroller first means this branch runs once per animation, so the hide
    			// step and the listener are not repeated on later redraws.
    			scroller = null;
    			if (startAnim.animType == StartAnim.AnimType.Hide) {
    				SlideContentLayout.setVisibilityAllViews(this, View.GONE);
    			}
    			if (scrollEndedListener != null) {
    				scrollEndedListener.onScrollEnded(this);
    			}
    		}
    	}
    }
    
    
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
    	// Only records that a size now exists; width and height are read again from
    	// getWidth/getHeight when the animation starts.
    	sizeResolved = true;
    }
    
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Removes a pending or retrying StartAnim post so it stops after detach; a Scroller
    	// already started is left alone.
    	startAnim.stop();
    }
    
    /**
     * Puts off creating the Scroller until a size is known; each start or scrollSmoothlyTo removes
     * any earlier post first, so only the latest request runs.
     */
    private static class StartAnim implements Runnable {
    	private Handler handler;
    	public AnimType animType;
    	public int duration;
    	private SlideContentLayout parent;
    	
    	
    	public enum AnimType {
    		None, Show, Hide,
    	}
    	
    	// スクロール終了位置、AnimTypeとendPos==nullのどちらか一方のみがアクティブになる
    	private Point endPos;
    	
    	
    	// ドロワーの参照を設定する、親
    	public StartAnim(SlideContentLayout parent) {
    		// A Handler created this way is bound to the constructing thread's looper, so the
    		// layout must be built on a thread that has one, normally the UI thread.
    		handler = new Handler();
    		animType = AnimType.None;
    		this.parent = parent;
    		this.endPos = null;
    	}
    	
    	// アニメーションを開始する
    	public void start(AnimType type) {
    		// endPos is left as it is; run() reads it only when animType is None.
    		animType = type;
    		handler.removeCallbacks(this);
    		handler.post(this);
    		// 表示開始時は、アニメーションが始まるまでINVISIBLEにしておく
    		if (type == AnimType.Show) {
    			if (parent.getVisibility() != VISIBLE) {
    				setVisibilityAllViews(parent, View.INVISIBLE);
    			}
    		}
    	}
    	
    	// アニメーションを停止する
    	public void stop() {
    		handler.removeCallbacks(this);
    	}
    	
    	// アニメーションで、スムーズに移動する
    	public void scrollSmoothlyTo(int x, int y) {
    		// None selects the default branch in run(), which scrolls from the current position to
    		// endPos.
    		animType = AnimType.None;
    		endPos = new Point(x, y);
    		handler.removeCallbacks(this);
    		handler.post(this);
    	}
    	
    	
    	/**
    	 * アニメーションを実行する
		 * - ドロワーのサイズが確定しているかどうかをチェックする
		 * - ドロワーのサイズが確定している場合は、指定された座標系へアニメーションする
		 */
		public void run() {
			if (!parent.sizeResolved) { // サイズが確定されていない場合は再度ポストする
    			// Retries every frame until onSizeChanged has run (a view that stays GONE, such as a
    			// closed quick menu, never gets a size).
    			handler.postDelayed(this, 16);
    		} else {
    			int w = parent.getWidth();
    			int h = parent.getHeight();
    			// For Show and Hide the offsets are slideTable ratios scaled by the current size.
    			// For example, a Left hide with w=300 gives sx=0 and ex=300, moving the content
    			// left out of view.
    			int s = parent.sideToInt(parent.side);

    			float sx, ex, sy, ey;
        		switch (animType) {
        		case Show:
        			// The views become visible only when the scroll actually starts, replacing the
        			// INVISIBLE state set in start().
        			setVisibilityAllViews(parent, View.VISIBLE);
        			sx = -slideTable[s][0][0] * w;
        			ex = -slideTable[s][0][1] * w;
        			sy = -slideTable[s][0][2] * h;
        			ey = -slideTable[s][0][3] * h;
        			break;
        		case Hide:
        			sx = -slideTable[s][1][0] * w;
        			ex = -slideTable[s][1][1] * w;
        			sy = -slideTable[s][1][2] * h;
        			ey = -slideTable[s][1][3] * h;
        			break;
        		default:
        			// Starts from wherever the view is now, so a smooth scroll continues from the
        			// current offset.
        			sx = parent.getScrollX();
        			sy = parent.getScrollY();
        			ex = endPos.x;
        			ey = endPos.y;
        		}
        		// A new Scroller replaces any running one. Show and Hide begin at the table's
        		// start offset, not at the current position, so breaking into one makes the
        		// content jump to that offset before sliding.
        		parent.scroller = new Scroller(parent.getContext(), new AccelerateInterpolator(0.2f));
				// startScroll takes distances, hence end minus start; sy=400 and ey=0 give
				// dy=-400.
				parent.scroller.startScroll((int)sx, (int)sy, (int)(ex - sx), (int)(ey - sy), duration);
				// invalidate brings about the first computeScroll.
				parent.invalidate();
    		}
		}
    }
}
