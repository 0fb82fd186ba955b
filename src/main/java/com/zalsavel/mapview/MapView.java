/*
 * Assembles the tiled map viewer on top of the zoomable view. setup creates an asynchronous bitmap
 * loader that redraws the view when an image finishes loading, a zoom control whose ZoomState
 * drives the view, a long-press zoom touch handler and a tile manager. Each frame, draw wraps the
 * tile drawer and an optional draw callback between begin and end calls on the loader. The public
 * methods rely on setup having run, since reset leaves these helpers null.
 */
package com.zalsavel.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.LongPressZoomListener;
import com.sonyericsson.zoom.ZoomState;

import java.io.File;
import java.util.Collections;

public class MapView extends MapZoomView {
	/**
	 * A zoom factor of 1 gives log2(1/1)=0, so MapTileManager draws tile level 0.
	 */
	public static final float DEFAULT_ZOOM_LEVEL = 1.0f; 
	private static final float DOUBLE_TAP_ZOOM_FACTOR = 2.0f;

	private LongPressZoomListener zoomListener;
	private OnTouchListener touchListener;
	private OnDrawListener drawlistener;

	protected DynamicZoomControlEx oneFingerZoomControl;
	protected MapTileManager tileManager;
	protected AsyncBitmapManager asyncBitmapManager;
	protected MapDrawer mapDrawer;
	protected int backgroundColor;

	public static interface OnTapListener extends ImageZoomView.OnTapListener {}

	public static interface OnTouchListener extends View.OnTouchListener {}

	public static interface OnZoomChangeListener extends DynamicZoomControlEx.ZoomChangeListener {}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}

	@Override
	protected void reset() {
		super.reset();
		zoomListener = null;
		touchListener = null;
		drawlistener = null;
		oneFingerZoomControl = null;
		tileManager = null;
		asyncBitmapManager = null;
		mapDrawer = null;
		backgroundColor = Color.WHITE;
		mZoomType = ZoomType.CENTER_CROP;
	}

	public void setup(Context context) {
		setup(context, null);
	}

	public void setup(Context context, File mapImagesPath) {
		// The previous loader is stopped before reset drops the reference to it.
		if(asyncBitmapManager != null) asyncBitmapManager.stop();
		reset();

		asyncBitmapManager = new AsyncBitmapManager(mapImagesPath);
		asyncBitmapManager.setOnLoadCompleteListener(new AsyncBitmapManager.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(String imageId) {
				// Redraws so that a tile whose image just arrived replaces its fallback or the
				// background.
				invalidate();
			}
		});

		clearBitmapCaches();

		mapDrawer = new MapDrawer(backgroundColor);

		oneFingerZoomControl = new DynamicZoomControlEx();

		zoomListener = new LongPressZoomListener(context) {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A user touch listener that returns true consumes the event and skips zoom and
				// pan handling.
				if(touchListener != null && touchListener.onTouch(v, event)) return true;
				return super.onTouch(v, event);
			}

			@Override
			public boolean isLongPressEnabled(MotionEvent event) {
				return true;
			}
		};
		zoomListener.setZoomControl(oneFingerZoomControl);
		zoomListener.setDoubleTapZoomFactor(DOUBLE_TAP_ZOOM_FACTOR);
		setZoomState(oneFingerZoomControl.getZoomState());
		setZoomType(mZoomType);
		// zoomListener is not a MapView.OnTouchListener, so this resolves to
		// View.setOnTouchListener and installs the zoom handler on the view.
		setOnTouchListener(zoomListener);
		oneFingerZoomControl.setAspectQuotient(getAspectQuotient());

		invalidate();

		// Clears caches and strong references left over from any earlier map before the first
		// frame.
		clearAll();
		setZoom(MapView.DEFAULT_ZOOM_LEVEL);

		ZoomState zoomState = oneFingerZoomControl.getZoomState();
		// Pan 0.5, 0.5 centres the view on the image.
		zoomState.setPanX(0.5f);
		zoomState.setPanY(0.5f);
		// Registers the control as an observer so it sees changes published through
		// notifyObservers.
		zoomState.addObserver(oneFingerZoomControl);

		tileManager = new MapTileManager();

		// Without a path, no map image is loaded until changeMapImage is called.
		if(mapImagesPath != null) changeMapImage(mapImagesPath);
	}

	public void changeMapImage(File mapImagesPath) {
		// This throws RuntimeException when the folder holds no level-0 tiles.
		MapImage mapImage = MapImageFactory.create(mapImagesPath.getPath());
		setImage(mapImage);
		tileManager.setMapImage(mapImage);
		tileManager.changeMapPath(mapImagesPath.getPath());
	}

	public void resume(){
		asyncBitmapManager.start();
	}

	public void pause(){
		// Fling and scroll animations are stopped so they do not keep posting updates while
		// paused.
		stopFling();
		stopScrolling();
		asyncBitmapManager.stop();
	}

	public void destroy(){
		clearAll();
	}

	public void setOnTouchListener(final OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setOnTapListener(final OnTapListener tapListener) {
		super.setOnTapListener(new ImageZoomView.OnTapListener() {
			@Override
			public void onTap(View view, MotionEvent event) {
				// The null check lets a null listener be passed without failing when a tap
				// arrives.
				if(tapListener != null) tapListener.onTap(view, event);
			}
		});
	}

	public void setOnZoomChangeListener(final OnZoomChangeListener zoomChangeListener) {
		// This only affects the current control; a later setup creates a new one, so the listener
		// must be set again.
		oneFingerZoomControl.setZoomChangeListener(new DynamicZoomControlEx.ZoomChangeListener() {
			@Override
			public void onZoomChange() {
				if(zoomChangeListener != null) zoomChangeListener.onZoomChange();
			}
		});
	}

	public void stopFling() {
		oneFingerZoomControl.stopFling();
	}

	public void stopScrolling() {
		oneFingerZoomControl.stopScrolling();
	}

	public void moveTo(float x, float y) {
		oneFingerZoomControl.scrollTo(x, y);
	}

	public float getPanX() {
		return oneFingerZoomControl.getZoomState().getPanX();
	}

	public float getPanY() {
		return oneFingerZoomControl.getZoomState().getPanY();
	}

	public float getZoom() {
		return oneFingerZoomControl.getZoomState().getZoom();
	}

	public float getZoomX() {
		return oneFingerZoomControl.getZoomState().getZoomX(getAspectQuotient().get());
	}

	public float getZoomY() {
		return oneFingerZoomControl.getZoomState().getZoomY(getAspectQuotient().get());
	}

	public void setPanX(float panX) {
		ZoomState zoomState = oneFingerZoomControl.getZoomState();
		zoomState.setPanX(panX);
		// Observers are notified so the view and the control react to the new value.
		zoomState.notifyObservers();
	}

	public void setPanY(float panY) {
		ZoomState zoomState = oneFingerZoomControl.getZoomState();
		zoomState.setPanY(panY);
		zoomState.notifyObservers();
	}

	public void setZoom(float zoom) {
		ZoomState zoomState = oneFingerZoomControl.getZoomState();
		zoomState.setZoom(zoom);
		zoomState.notifyObservers();
	}

	public void stopZooming() {
		oneFingerZoomControl.stopZooming();
	}

	public void clearBitmapCaches() {
		asyncBitmapManager.clearCaches();
	}

	/**
	 * Clears the bitmap caches and releases all strong references.
	 */
	public void clearAll() {
		asyncBitmapManager.clearCaches();
		asyncBitmapManager.acquireStrongReferencesByIds(Collections.<String>emptySet());
	}

	public static interface OnDrawListener {
		void onDraw(MapView mapView, Canvas canvas, float zoom, AsyncBitmapManager bitmapManager);
	}
	public void setOnDrawListener(OnDrawListener listener) {
		this.drawlistener = listener;
	}

	@Override
	protected void draw(Canvas canvas, float zoom) {
		// begin and end enclose the whole frame, so images the draw listener uses fall in the same
		// frame as the tiles.
		asyncBitmapManager.begin();
		mapDrawer.draw(canvas, zoom, asyncBitmapManager, tileManager, getMatrixSrcToDst(), getMatrixDstToSrc());
		if(drawlistener != null) {
			drawlistener.onDraw(this, canvas, zoom, asyncBitmapManager);
		}
		asyncBitmapManager.end();
	}

	public boolean getScrollInterfaceEnabled() {
		return zoomListener.getScrollInterfaceEnabled();
	}

	public void setScrollInterfaceEnabled(boolean scroll) {
		zoomListener.setScrollInterfaceEnabled(scroll);
	}

	/**
	 * Resets zoom to default and moves to center of the image.
	 */
	public void resetZoomAndScrollPosition() {
		resetZoomAndScrollPosition(null);
	}

	/**
	 * Resets zoom to default and moves to the provided point of the image.
	 * 
	 * @param center
	 *            position to move to. x=0,y=0 moves to upper left, x=1,y=1 moves
	 *            to lower right. null is the same as calling
	 *            resetZoomAndScrollPosition()
	 * 
	 * @see #resetZoomAndScrollPosition()
	 */
	public void resetZoomAndScrollPosition(PointF center) {
		resetZoomAndScrollPosition(center, null);
	}

	/**
	 * Resets zoom to the provided zoom level and moves to the provided point of
	 * the image.
	 * 
	 * @param center
	 *            position to move to. x=0,y=0 moves to upper left, x=1,y=1 moves
	 *            to lower right. null here is the same as calling
	 *            resetZoomAndScrollPosition()
	 * @param zoom
	 *            zoom level to set; null sets the default zoom level
	 * 
	 * @see #resetZoomAndScrollPosition(PointF)
	 */
	public void resetZoomAndScrollPosition(PointF center, Float zoom){
		// Running animations are stopped first so they cannot overwrite the new zoom and pan.
		oneFingerZoomControl.stopFling();
		oneFingerZoomControl.stopZooming();
		oneFingerZoomControl.stopScrolling();
		if(zoom == null) {
			setZoom(MapView.DEFAULT_ZOOM_LEVEL);
		} else {
			setZoom(zoom);
		}
		ZoomState zoomState = oneFingerZoomControl.getZoomState();
		if (center == null) {
			zoomState.setPanX(0.5f);
			zoomState.setPanY(0.5f);
		} else {
			zoomState.setPanX(center.x);
			zoomState.setPanY(center.y);
		}
		// setZoom already notified once for the zoom; this second notification publishes the new
		// pan.
		zoomState.notifyObservers();
	}
}
