package com.zalsavel.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.zoom.AspectQuotient;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Renders nothing itself: it derives the source rectangle (bitmap pixels), destination rectangle
 * (screen pixels) and the matrices between them from the ZoomState and AspectQuotient, then hands
 * the canvas and zoom ratio to draw(Canvas, float) for subclasses. It observes the ZoomState and
 * redraws whenever it changes.
 */
public class MapZoomView extends View implements Observer {

	private final RectF mRectSrc = new RectF();
	private final RectF mRectDst = new RectF();
	private final RectF mRectScreen = new RectF();
	private final Matrix mMatrixSrcToDst = new Matrix();
	private final Matrix mMatrixDstToSrc = new Matrix();
	private final AspectQuotient mAspectQuotient = new AspectQuotient();

	private MapImage mBitmap;
	private ZoomState mState;

	/**
	 * The types which are supported for managing the zoom of the bitmap.
	 */
	public enum ZoomType {
		/**
		 * The bitmap is positioned in the middle of the screen. The initial
		 * zoom level is just enough to fit the entire bitmap on the screen
		 * without any cropping, keeping the aspect ratio intact. This type
		 * gives no cropping but picture may be smaller than the screen.
		 */
		CENTER,
		/**
		 * The bitmap will fill up the entire screen, keeping the aspect ratio
		 * and cropping if necessary.
		 */
		CENTER_CROP,
	}

	/**
	 * The current zoom type
	 */
	protected ZoomType mZoomType = ZoomType.CENTER;

	/**
	 * Constructor used when view is instantiated via an inflator.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public MapZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Resets the views, removing the currently bitmap if there is one.
	 */
	protected void reset() {
		mAspectQuotient.reset();
		mBitmap = null;
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = null;
		mZoomType = ZoomType.CENTER;
	}

	/**
	 * Set the bitmap to show.
	 * 
	 * @param bitmap
	 *            The bitmap to show.
	 */
	public void setImage(MapImage bitmap) {
		mBitmap = bitmap;
		// bitmap must not be null. Before the first layout getWidth() and getHeight() are 0, so
		// onLayout recomputes the quotient once the real size is known.
		mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap
																.getWidth(), mBitmap.getHeight());
		mAspectQuotient.notifyObservers();
		invalidate();
	}

	/**
	 * Get the bitmap which is shown.
	 * 
	 * @return The bitmap.
	 */
	public MapImage getImage() {
		return mBitmap;
	}

	/**
	 * Set the zoom state used to control the view.
	 * 
	 * @param state
	 *            The zoom state used to control the view.
	 */
	public void setZoomState(ZoomState state) {
		// Detach from the previous state so its changes stop invalidating this view.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		// state must not be null. Crop is applied from the current zoom type here and in
		// setZoomType, so the two setters may be called in either order.
		mState.addObserver(this);

		// Cropping should be disabled when keeping the image centered.
		if (mZoomType == ZoomType.CENTER) {
			mState.setCropEnabled(false);
		} else {
			mState.setCropEnabled(true);
		}
		invalidate();
	}

	/**
	 * Get the curent zoom type.
	 * 
	 * @return The current zoom type.
	 */
	public ZoomType getZoomType() {
		return mZoomType;
	}

	/**
	 * Set the mode to use for managing the zoom of the bitmap. This function
	 * can safely be called also before any views has been initiated.
	 * 
	 * @param type
	 *            Which type to use
	 */
	public void setZoomType(ZoomType type) {
		mZoomType = type;
		if (mState != null) {
			// Cropping should be disabled when keeping the image centered.
			if (mZoomType == ZoomType.CENTER) {
				mState.setCropEnabled(false);
			} else {
				mState.setCropEnabled(true);
			}
		}
	}

	/**
	 * Get the aspect quotient manager that is used by this view.
	 * 
	 * @return The aspect quotient manager that is used by this view.
	 */
	public AspectQuotient getAspectQuotient() {
		return mAspectQuotient;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// draw the bitmap to the screen according to the set zoom level and
		// pan position

		if (mBitmap == null || mState == null) {
			// Until both an image and a zoom state are set, the rectangles and matrices keep their
			// previous values.
			return;
		}

		final float aspectQuotient = mAspectQuotient.get();

		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float bitmapWidth = mBitmap.getWidth();
		float bitmapHeight = mBitmap.getHeight();

		///
		/// SRC = The portion of the bitmap we are going to display.
		///
		/// DST = The portion of the screen (View) the bitmap will be
		/// displayed on.
		///

		final float panX = mState.getPanX();
		final float panY = mState.getPanY();
		// Screen pixels per bitmap pixel: the state's zoom scaled by viewWidth / bitmapWidth.
		// Example: state zoom 2, view 480, bitmap 960 gives zoomX = 1.
		final float zoomX = mState.getZoomX(aspectQuotient)
																* viewWidth
																/ bitmapWidth;
		final float zoomY = mState.getZoomY(aspectQuotient)
																* viewHeight
																/ bitmapHeight;

		// Setting source to the rectangle we want to draw from the bitmap.
		final float left = panX * bitmapWidth - viewWidth / (2f * zoomX);
		// Pan is the bitmap fraction shown at the view centre. Example: panX 0.5, bitmap 960, view
		// 480, zoomX 1 gives left = 480 - 240 = 240.
		final float top = panY * bitmapHeight - viewHeight / (2f * zoomY);
		final float right = left + viewWidth / zoomX + 1f;
		final float bottom = top + viewHeight / zoomY + 1f;

		mRectSrc.left = left;
		mRectSrc.top = top;
		mRectSrc.right = right;
		mRectSrc.bottom = bottom;

		// We want to calculate what range of pixels in the visible image
		// should be
		// cropped away.
		float roundOffLeft = (left - mRectSrc.left) * zoomX;
		float roundOffTop = (top - mRectSrc.top) * zoomY;
		float roundOffRight = (right - mRectSrc.right)
																* zoomX;
		float roundOffBottom = (bottom - mRectSrc.bottom)
																* zoomY;

		// The src rectangle was enlarged by one pixel, so the dst is
		// enlarged by one zoomed pixel to match.
		mRectDst.left = -roundOffLeft;
		mRectDst.top = -roundOffTop;
		mRectDst.right = viewWidth - roundOffRight + zoomX;
		mRectDst.bottom = viewHeight - roundOffBottom
																+ zoomY;

		// Both matrices are built from the rectangles before they are clipped to the bitmap below,
		// so the clipping never changes the mapping they hold.
		mMatrixSrcToDst.setRectToRect(mRectSrc, mRectDst,
																Matrix.ScaleToFit.FILL);

		mMatrixDstToSrc.setRectToRect(mRectDst, mRectSrc,
																Matrix.ScaleToFit.FILL);

		// Make sure that no unnecessary pixels are drawn by making sure
		// source is INSIDE the bitmap.
		if (mRectSrc.left < 0) {
			// The part of the view left of the bitmap stays empty. Example: left = -100, zoomX 2
			// moves dst.left to 200.
			mRectDst.left = (int) (-left * zoomX);
			mRectSrc.left = 0;
		}

		if (mRectSrc.right > bitmapWidth) {
			// Pull the right edge in by the overhang in screen pixels. The (int) zoomX term keeps
			// the one-pixel enlargement. Example: view 480, zoomX 2, overhang 50 gives 2 + 480 -
			// 100 = 382.
			mRectDst.right = (int) zoomX + viewWidth
																	- (int) ((right - bitmapWidth) * zoomX);
			mRectSrc.right = bitmapWidth;
		}

		if (mRectSrc.top < 0) {
			mRectDst.top = (int) (-top * zoomY);
			mRectSrc.top = 0;
		}

		if (mRectSrc.bottom > bitmapHeight) {
			mRectDst.bottom = (int) zoomY + viewHeight
																		- (int) ((bottom - bitmapHeight) * zoomY);
			mRectSrc.bottom = bitmapHeight;
		}	
		
		////////DRAW メソッド（オーバーライドしてお使いください）
		draw(canvas, zoomX);
	}
	
	///drawメソッド（コンテンツのレシオを渡して、オーバーライドしてお使いください）
	protected void draw(Canvas canvas, float ratio){
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
															int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mBitmap != null) {
			// Keep the aspect quotient in step with the new view size. Without an image, setImage
			// computes it later.
			mAspectQuotient.updateAspectQuotient(right - left, bottom - top,
																		mBitmap.getWidth(), mBitmap.getHeight());
			mAspectQuotient.notifyObservers();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable observable, Object data) {
		// invalidate() must run on the UI thread, so observed objects must notify from it.
		invalidate();
	}
	
	/**
	 * 画像座標から画面座標を算出
	 */
	public Point getDrawPos(int srcX, int srcY) {
		// Allocates a new Point on every call. Inside drawing loops, use the overload that takes
		// an output Point.
		return getDrawPos(srcX, srcY, new Point());
	}

	public Point getDrawPos(Point srcpos, Point outpos) {
		return getDrawPos(srcpos.x, srcpos.y, outpos);
	}

	/**
	 * Needs both image and zoom state set. screen = (src - pan * bitmapSize) * zoom + viewSize /
	 * 2, and viewSize / 2 is integer division. Example: srcX 300, panX 0.5, bitmap 960, zoomX 1,
	 * view 480 gives 60.
	 */
	public Point getDrawPos(int srcX, int srcY, Point outpos) {
		final float aspectQuotient = mAspectQuotient.get();
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		
		float panX = mState.getPanX();
		float panY = mState.getPanY();
		float zoomX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
		float zoomY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;
		
		outpos.x = Math.round(srcX * zoomX - bitmapWidth * panX * zoomX + viewWidth / 2  );
		outpos.y = Math.round(srcY * zoomY - bitmapHeight * panY * zoomY + viewHeight / 2  );
		return outpos;
	}

	/**
	 * 画面座標から画像座標を算出
	 */
	public Point screenPosToImagePos(int screenX, int screenY, Point outPos) {
		// Inverse of getDrawPos. Example: screenX 60 with the numbers above gives (60 + 480 - 240)
		// / 1 = 300. Both directions round, so a round trip can be off by a pixel at fractional
		// zooms.
		final float aspectQuotient = mAspectQuotient.get();

		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();

		float panX = mState.getPanX();
		float panY = mState.getPanY();
		float zoomX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
		float zoomY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

		outPos.x = Math.round( (screenX + bitmapWidth * panX * zoomX - viewWidth/2 ) / zoomX);
		outPos.y = Math.round( (screenY + bitmapHeight * panY * zoomY - viewHeight/2) / zoomY);
		return outPos;
	}
	
	
	/**
	 *  WARNING!!
	 * @return mRectSrc
	 */
	public RectF getRectSrc() {
		// Returns the live instance, rewritten and clipped on every onDraw. Copy it if the values
		// must be kept.
		return mRectSrc;
	}
	
	/**
	 * WARNING!!
	 * @return mRectDst
	 */
	public RectF getRectDst() {
		return mRectDst;
	}

	/**
	 * WARNING!!
	 * @return mRectScreen
	 */
	public RectF getScreenRect() {
		// The same instance is reset to the view bounds on each call.
		mRectScreen.top = 0;
		mRectScreen.left = 0;
		mRectScreen.right = getWidth();
		mRectScreen.bottom = getHeight();
		return mRectScreen;
	}

	/**
	 * @return mMatrixSrcToDst
	 */
	public Matrix getMatrixSrcToDst() {
		// Unclipped mapping from the most recent onDraw, shared and not copied.
		return mMatrixSrcToDst;
	}

	/**
	 * @return mMatrixDstToSrc
	 */
	public Matrix getMatrixDstToSrc() {
		return mMatrixDstToSrc;
	}
	
	public void setOnTouchListener(ImageZoomView.OnTouchListener listener) {
		super.setOnTouchListener(listener);

		if(listener != null){
			// The forwarder reads onTapListener at tap time, so setOnTapListener works before or
			// after this call.
			listener.setOnTapListener(new ImageZoomView.OnTapListener() {
				public void onTap(View view, MotionEvent event) {
					if ( onTapListener != null){ 
						onTapListener.onTap(view, event);
					}
				}
			});
		}
		
	}
	
	private ImageZoomView.OnTapListener onTapListener;
	
	public void setOnTapListener(ImageZoomView.OnTapListener listener) {
		onTapListener = listener;
	}
	
}
