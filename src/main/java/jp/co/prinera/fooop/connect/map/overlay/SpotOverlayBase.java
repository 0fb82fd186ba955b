/*
 * Base for overlays tied to a spot. A subclass builds a list of display objects in measure() and
 * their bitmaps in createBitmaps(), and this class moves them through a state machine and draws
 * them stacked vertically at the region's screen position. mOperation holds the wanted end state
 * (Show, Hide or Gone), and repeated updateStatus() calls run measure once, build bitmaps only
 * while visible and on screen, move between Showing, Shown, Hiding and Hided, and recycle bitmaps
 * when Hided or Gone. draw() computes each object's screen rect, updates the on-screen flag that
 * updateStatus reads, and starts and applies 500 ms fade animations. Bitmap fields are read and
 * written under the instance lock, which subclasses and download callbacks also use.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.ScreenMatrix;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Spot;

import java.util.ArrayList;

/**
 * スポットに関連したオーバーレイの基本となる部分
 * 
 */
public abstract class SpotOverlayBase<T> {
	enum Operation{ Show, Hide, Gone }
	/**
	 * isVisibleStatus covers exactly the three states in which draw renders bitmaps.
	 */
	enum Status{ Initializing, Showing, Shown, Hiding, Hided, Gone;
		boolean isVisibleStatus(){
			return this == Showing || this == Shown || this == Hiding;
		}
	}
	/**
	 * Each value selects a fixed screen offset in setBusy.
	 */
	public enum Busy{MachiTweet, Like, Recommend};
	
	/**
	 * Screen position after the busy offset but before mMarginY; mPt, mPaint and mTrans are
	 * scratch objects reused on every draw.
	 */
	Point mDisplayPos = new Point();
	private Point mPt = new Point();
	private Paint mPaint = new Paint();
	private Transformation mTrans = new Transformation();
	
	/** 表示対象オブジェクト */
	ArrayList<DisplayObj<T>> mObjs;
	/** 表示対象オブジェクトの間隔 */
	protected int mObjHeight;
	/** 表示対象オブジェクトの視覚的マージン */
	protected float mMarginY;
	/** アニメーション */
	private Animation mAnim;
	/** 表示する場所 */
	Region mRegion;
	/** 自分自身の得点を取得するオブジェクト */
	ScoreResolver mScoreResolver;
	/** この表示要素に対応するスポット */
	Spot mSpot;
	/** この表示要素の現在のステータス */
	Status mStatus;
	/** この表示要素に対する操作 */
	Operation mOperation;
	/** スポットがいま画面内に存在しているかの情報 */
	boolean mIsInScreen = false;
	/** 親となるView */
	protected View mParent;
	/** このインスタンスを作成しているNaviPath */
	protected NaviPath mNaviPath;
	/** このインスタンスを作成しているコンテナのオーバーレイ */
	protected SpotOverlayContainer mContainer;
	boolean mIsCollided = false;
	protected Busy mBusy;
	String mUrl = null;
	/**
	 * Offset in pixels added in draw; these and the constants below are raw pixels, not DIP.
	 */
	protected int mDiffX = 0;
	protected int mDiffY = 0;
	private static final int MACHI_TWEET_DIFF_X = 100;
	private static final int MACHI_TWEET_DIFF_Y = -80;
	private static final int LIKE_DIFF_X = -80;
	private static final int LIKE_DIFF_Y = 0;
	private static final int RECOMMEND_DIFF_X = -20;
	private static final int RECOMMEND_DIFF_Y = -110;
	
	public SpotOverlayBase(View parent, NaviPath naviPath, SpotOverlayContainer container, Region region, Spot spot, ScoreResolver scoreResolver){
		mParent = parent;
		mNaviPath = naviPath;
		mContainer = container;
		mRegion = region;
		mScoreResolver = scoreResolver;
		mSpot = spot;
		
		mStatus = Status.Initializing;
		mOperation = Operation.Hide;
		mObjs = null;
		mAnim = null;
		mMarginY = 0;
		mObjHeight = 0;
	}
	
	/**
	 * リソースの解放を行う
	 */
	void recycle(){
		// Each field is cleared under the lock before recycling, so draw, which reads under the
		// same lock, cannot draw a recycled bitmap; calling this again is harmless.
		if(mObjs != null){
			for(DisplayObj<?> o : mObjs){
				final Bitmap bmp = o.mBitmap;
				
				if(bmp != null){
					synchronized(this){
						if(o.mBitmap != null){
							o.mBitmap = null;
						}
					}
					bmp.recycle();
				}
			}
		}
	}
	
	/**
	 * 表示状況、動作状況を更新する
	 * @return 更新を続ける場合はtrue
	 */
	boolean updateStatus(){
		// Gone is checked first and overrides every status.
		if(mOperation == Operation.Gone){
			// その場で消去
			recycle();
			mStatus = Status.Gone;
			return false;
		}
		else if(mStatus == Status.Initializing){
			// 初期化を行う
			if(!measure()){
				// 初期化に失敗した場合は、このインスタンスは不要
				mOperation = Operation.Gone;
				mStatus = Status.Gone;
			}
			
			if(mOperation == Operation.Show){
				mStatus = Status.Showing;
			}
			else if(mOperation == Operation.Hide){
				mStatus = Status.Hided;
			}
			return true;
		}
		else if(mStatus.isVisibleStatus()){
			// mIsInScreen comes from the last draw and starts false, so no bitmap is built before
			// draw has found the overlay on screen.
			if(mIsInScreen && !loadedBitmap()){
				// 画面内に表示され、なおかつまだ画像を持っていない場合は生成を行う
				createBitmaps();
			}
		}
		
		boolean needUpdate = false;
		Animation anim = mAnim;
		
		if(mOperation == Operation.Hide){
			// Hiding ends when a HidingAnimation has finished or the overlay has left the screen;
			// that animation exists only once draw has run with a loaded bitmap.
			if(mStatus == Status.Showing || mStatus == Status.Shown){
				// 表示中の場合は隠す
				mStatus = Status.Hiding;
				needUpdate = true; 
			}
			
			if(mStatus == Status.Hiding){
				// アニメーション終了か画面外に出たら、非表示
				if(anim != null && anim instanceof HidingAnimation && anim.hasEnded()){
					mStatus = Status.Hided;
					mAnim = null;
				}
				else if(!mIsInScreen){
					mStatus = Status.Hided;
				}
				else{
					needUpdate = true;
				}
			}
			
			// Runs on every Hide call while Hided; recycle does nothing once the fields are null.
			if(mStatus == Status.Hided){
				recycle();
			}
		}
		else if(mOperation == Operation.Show){
			
			// スポットが最終的に表示状態の場合で、なおかつ非表示の場合は表示を行う
			if(mStatus == Status.Hiding || mStatus == Status.Hided){
				mStatus = Status.Showing;
				needUpdate = true;
			}
			
			// とりあえず更新を止めるのは、一度画面内に描画された後
			if(mStatus == Status.Showing){
				// Showing becomes Shown only after the fade-in ends; while it is off screen this
				// returns false and updates may stop.
				if(anim != null && anim instanceof ShowingAnimation && anim.hasEnded()){
					mStatus = Status.Shown;
					mAnim = null;
				}
				else if(mIsInScreen){
					needUpdate = true;
				}
			}
		}
		// True means the caller should keep calling; Shown and Hided states return false.
		return needUpdate;
	}
	
	/**
	 * 更新するための内容を毎回全作成することなく、表示座標を更新して描画する
	 * @param canvas
	 * @param matrix
	 */
	void draw(Canvas canvas, ScreenMatrix matrix){
		// Nothing is drawn, and mIsInScreen is not updated, until every object has a width and
		// height from measure.
		if(mObjs == null || mObjs.size() == 0 || mStatus == Status.Gone || mOperation == Operation.Gone){ 
			return;
		}
		else{
			for(DisplayObj<T> o : mObjs){
				if(o.mWidth == null || o.mHeight == null){
					return;
				}
			}
		}
		
		// 表示位置の更新
		Point p = mRegion.getPosition();
		matrix.worldToScreen(p, mPt);
		mPt.x += mDiffX;
		mPt.y += mDiffY;
		mDisplayPos.x = mPt.x;
		mDisplayPos.y = mPt.y;
		int outOfScreenCount = 0;
		// The margin shifts only the drawn rects: with a 50 DIP icon and a margin of -25 DIP, the
		// top is 25 DIP above mDisplayPos.
		mPt.y += mMarginY;
		for(DisplayObj<T> o : mObjs){
			if(o.mDisplayRect == null){
				o.mDisplayRect = new Rect();
			}
			// Each object is centred on x, and each next one starts mObjHeight lower; a single
			// icon object never uses that step.
			o.mDisplayRect.left = mPt.x - o.mWidth / 2;
			o.mDisplayRect.top = mPt.y;
			o.mDisplayRect.right = o.mDisplayRect.left + o.mWidth;
			o.mDisplayRect.bottom = o.mDisplayRect.top + o.mHeight;
			mPt.y += mObjHeight;
			
			// 画面内かどうか調べる
			if(o.mDisplayRect.bottom < 0
				|| o.mDisplayRect.right < 0
				|| o.mDisplayRect.left > canvas.getWidth()
				|| o.mDisplayRect.top > canvas.getHeight()){
				outOfScreenCount++;
			}
		}
		// The overlay counts as on screen when at least one object's rect overlaps the canvas.
		mIsInScreen = !(outOfScreenCount >= mObjs.size());
		
		// 表示すべきときで、なおかつ実際にビットマップを持っていなければ描画しない
		if((mStatus == Status.Showing || mStatus == Status.Shown || mStatus == Status.Hiding) && loadedBitmap()){
			Animation anim = mAnim;
			
			// A fade is created and started only when a frame is drawn in that state with a loaded
			// bitmap, so it never runs before there is something to show.
			if(mStatus == Status.Showing){
				if(anim == null || !(anim instanceof ShowingAnimation)){
					anim = new ShowingAnimation();
					anim.start();
					mAnim = anim;
				}
			}
			else if(mStatus == Status.Hiding){
				if(anim == null || !(anim instanceof HidingAnimation)){
					anim = new HidingAnimation();
					anim.start();
					mAnim = anim;
				}
			}
			
			anim = mAnim;
			// No animation, or one that has ended, means full opacity; updateStatus clears mAnim
			// once a fade ends.
			if(anim == null || anim.hasEnded()){
				// アニメーションがなければ そのまま描画
				mPaint.setAlpha(255);
			}
			else{
				// The animation's alpha, from 0 to 1, is scaled to the paint's 0 to 255 range.
				anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTrans);
				mPaint.setAlpha((int)(255 * mTrans.getAlpha()));
			}
			
			for(DisplayObj<T> o : mObjs){
				// The read under the lock pairs with recycle and the download listener, and
				// isRecycled guards against a bitmap recycled elsewhere.
				synchronized(this){
					final Bitmap bmp = o.mBitmap;
					
					if(bmp != null && !bmp.isRecycled()){
						canvas.drawBitmap(bmp, null, o.mDisplayRect, mPaint);
					}
				}
			}
		}
	}
	
	/**
	 * 表示可能なビットマップを持っているか（ロードしてあるか）を調べる
	 * @return ロードしているならtrue
	 */
	boolean loadedBitmap(){
		// Only the first object is checked, so a multi-line overlay counts as loaded once its
		// first line has a bitmap.
		if(mObjs != null && mObjs.size() != 0){
			return mObjs.get(0).mBitmap != null;
		}
		else{
			return false;
		}
	}
	
	/**
	 * 表示中の場合に、すべての表示要素の表示矩形が作成されているか調べる
	 * @return すべての表示要素に関して、表示矩形が作成されていればtrue
	 */
	boolean hasDisplayRect(){
		if(mObjs != null && mObjs.size() != 0){
			for(DisplayObj<T> o : mObjs){
				if(o.mDisplayRect == null){
					return false;
				}
			}
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * 他のオーバーレイと衝突しているかを調べる。どの表示要素同士でも表示矩形が重なっていればtrue
	 * @param other 衝突判定を行う相手
	 * @return 少なくても一か所衝突していればtrue
	 */
	boolean intersect(SpotOverlayBase<?> other){
		// Returns false at the first missing rect on either side, true at the first overlapping
		// pair, and false if either list is null or empty.
		if(mObjs != null && mObjs.size() != 0 && other.mObjs != null && other.mObjs.size() != 0){
			for(DisplayObj<?> myObj : mObjs){
				if(myObj.mDisplayRect == null){
					return false;
				}
				
				for(DisplayObj<?> theirObj : other.mObjs){
					if(theirObj.mDisplayRect == null){
						return false;
					}
					else if(Rect.intersects(myObj.mDisplayRect, theirObj.mDisplayRect)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 対象クラスが保持する表示要素の作成を行う。表示要素は子クラスによって自由に作成可能で、画像が複数あってもいい。描画順は登録した順だが、リソースの重複管理などは行われない
	 * @return 初期化に成功したらtrue
	 */
	protected abstract boolean measure();
	/**
	 * measureによって作成された表示要素から、一つ一つのビットマップの生成を行う。画像の描画位置はこの段階で決定される。
	 */
	protected abstract void createBitmaps();
	/**
	 * Busy かどうかを取得
	 * @return trueは処理中、falseは処理してない
	 */
	public abstract boolean isBusy();
	
	public void setIconUrl(String url) {
		mUrl = url;
	}
	
	/**
	 * Stores the busy kind and sets the pixel offset that draw adds to the screen position.
	 */
	public void setBusy(Busy by) {
		mBusy = by;
		switch(by) {
		case MachiTweet:
			mDiffX = MACHI_TWEET_DIFF_X;
			mDiffY = MACHI_TWEET_DIFF_Y;
			break;
		case Like:
			mDiffX = LIKE_DIFF_X;
			mDiffY = LIKE_DIFF_Y;
			break;
		case Recommend:
			mDiffX = RECOMMEND_DIFF_X;
			mDiffY = RECOMMEND_DIFF_Y;
			break;
		default:
			mDiffX = 0;
			mDiffY = 0;
			break;
		}
	}
	
	
	/**
	 * スポットに対して得点付けを行うインターフェイス
	 */
	public static interface ScoreResolver{
		public Long getScore(SpotOverlayBase<?> overlay);
	}
	
	/**
	 * Both fades last 500 ms, and updateStatus and draw recognise them by type to tell a fade-in
	 * from a fade-out.
	 */
	private static class ShowingAnimation extends AlphaAnimation{
		public ShowingAnimation() {
			super(0, 1);
			this.setDuration(500);
		}
	}
	
	private static class HidingAnimation extends AlphaAnimation{
		public HidingAnimation() {
			super(1, 0);
			this.setDuration(500);
		}
	}
	
	/**
	 * Width and height stay null until measure sets them, and mDisplayRect until the first draw.
	 */
	static class DisplayObj<T>{
		/** 表示用オブジェクト */
		T mObj;
		/** 表示オブジェクトの幅 */
		Integer mWidth;
		/** 表示オブジェクトの高さ */
		Integer mHeight;
		/** 表示オブジェクトのビットマップ */
		Bitmap mBitmap;
		/** 表示オブジェクトの表示矩形 */
		Rect mDisplayRect;
		
		public DisplayObj(T obj) {
			mObj = obj;
			mWidth = null;
			mHeight = null;
			mBitmap = null;
			mDisplayRect = null;
		}
	}
	
}
