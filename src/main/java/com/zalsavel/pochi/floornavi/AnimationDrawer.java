/*
 * Draws one marker image, anchored at a world position, onto a canvas, with an optional shadow, a
 * tapped variant, extra badge images and frame animation. The show, hide, select and unselect
 * methods set a ScaleAnimation whose transformation draw applies. While that animation exists,
 * animRunner invalidates the parent view every AMIN_INTERVAL ms, until draw sees it finish and
 * moves the show state on. A second runner, drawRunner, steps the frames of an AnimationDrawable
 * idle image and is re-armed from draw after each post runs. hitTest and refreshClipping use the
 * screen position and canvas size recorded by the last draw.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationDrawer {
	public enum ShowState {
		SHOW, HIDE, SHOWING, HIDING
	}

	/**
	 * Delay in ms between animRunner invalidations, about 30 redraws per second (1000 / 33).
	 */
	private static final long AMIN_INTERVAL = 33;

	public interface OnTapListener {
		public boolean onTap(AnimationDrawer drawer, Point point);
	}
	public interface OnHidedListener {
		public void onHided(AnimationDrawer drawer);
	}
	/**
	 * An extra image placed by fractions of the idle image's size; pivotMe is the fraction of its
	 * own size set on that spot, always (0.5, 0.5) as built by addAdditionalDrawable.
	 */
	private static class AdditionalDrawable {
		public Drawable drawable;
		public PointF pivotMe;
		public PointF pivotIdle;
	}

	private View parentView;

	private ShowState showState;

	private boolean animDrawableStarted = false;
	/**
	 * Frame index shared by every AnimationDrawable that drawImpl draws; drawRunner wraps it to 0
	 * after the idle image's last frame.
	 */
	private int curFrame = 0;

	private Drawable idrawable;
	private Drawable sdrawable;
	private Drawable tdrawable;

	/**
	 * Pivots are fractions of a drawable's intrinsic size put at the anchor point; (0.5, 1.0) puts
	 * the idle image's bottom centre on the position.
	 */
	private PointF pivotIdle;
	private PointF pivotShadow;

	private Map<String, AdditionalDrawable> adrawables
		= new LinkedHashMap<String, AnimationDrawer.AdditionalDrawable>();

	private Point pos;
	private float heading;
	private Point lastScreenPos;
	private boolean isTouched;
	private boolean isClipped;
	private Point lastCanvasSize;

	private ScaleAnimation scaleAnimation;
	/**
	 * Reused for every animation step; with no animation running, draw still applies its last
	 * matrix, so the marker keeps the final scale of the last finished animation.
	 */
	private Transformation trans;

	/**
	 * True while no drawRunner post is pending; registerRunner posts only in that case, so at most
	 * one frame step is queued.
	 */
	private boolean consumedDrawRunner = true;
	private float scaleFactor;
	/**
	 * 1.75 while selected, else 1.0; only hitTest reads it, so the tap area grows as soon as
	 * select is called.
	 */
	private float zoomingRate;

	/**
	 * Starts true, so no frame runner is posted until resume is called.
	 */
	private boolean isPause = true;
	private boolean isHereDrawer = false;

	private OnTapListener tapListener;
	private OnHidedListener hidedListener;

	/**
	 * Bound to the looper of the thread that builds the drawer; both runners and the parent view
	 * invalidation run there.
	 */
	private Handler handler = new Handler();

	public AnimationDrawer(View parentView, Drawable idrawable, Drawable sdrawable, Drawable tdrawable) {
		showState = ShowState.HIDE;
		animDrawableStarted = false;
		curFrame = 0;
		pivotIdle = new PointF(0.5f, 1.0f);
		pivotShadow = new PointF(0.5f, 0.5f);

		isTouched = false;
		isClipped = true;
		lastCanvasSize = new Point(0, 0);

		trans = new Transformation();
		consumedDrawRunner = true;
		scaleFactor = 1.0f;
		zoomingRate = 1.0f;
		isPause = true;

		this.parentView = parentView;
		this.idrawable = idrawable;
		this.sdrawable = sdrawable;
		this.tdrawable = tdrawable;
	}

	public AnimationDrawer(View parentView) {
		this(parentView, (Drawable) null);
	}

	public AnimationDrawer(View parentView, int id) {
		this(parentView, parentView.getResources().getDrawable(id), null, null);
	}

	public AnimationDrawer(View parentView, Drawable idrawable) {
		this(parentView, idrawable, null, null);
	}

	public AnimationDrawer(View parentView, Drawable idrawable, Drawable sdrawable) {
		this(parentView, idrawable, sdrawable, null);
	}

	/**
	 * Cancels the pending frame step before swapping, so drawRunner never casts a replaced
	 * drawable; the new one is re-armed only if it is an AnimationDrawable.
	 */
	public void setIdleDrawable(Drawable drawable) {
		unregisterRunner();
		idrawable = drawable;
		registerRunner();
	}

	public void setShadowDrawable(Drawable drawable) {
		sdrawable = drawable;
	}

	public void setTappedDrawable(Drawable drawable) {
		tdrawable = drawable;
	}

	public void setIdlePivot(float px, float py) {
		pivotIdle = new PointF(px, py);
	}

	public void setShadowPivot(float px, float py) {
		pivotShadow = new PointF(px, py);
	}

	public boolean isHereDrawer() {
		return isHereDrawer;
	}

	public void setIsHereDrawer(boolean isHereDrawer) {
		this.isHereDrawer = isHereDrawer;
	}

	/**
	 * An existing key is replaced in place; the LinkedHashMap keeps first-insertion order, which
	 * is the drawing order.
	 */
	public void addAdditionalDrawable(String key, Drawable drawable, float px, float py) {
		AdditionalDrawable ad = new AdditionalDrawable();
		ad.drawable = drawable;
		ad.pivotMe = new PointF(0.5f, 0.5f);
		ad.pivotIdle = new PointF(px, py);
		adrawables.put(key, ad);
	}

	public void removeAdditionalDrawable(String key) {
		adrawables.remove(key);
	}

	public Point getPos() {
		return pos;
	}

	public void setPos(Point pos) {
		this.pos = pos;
	}

	public float getHeading() {
		return heading;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setTapListner(OnTapListener listener) {
		this.tapListener = listener;
	}

	public void setHidedListener(OnHidedListener listener) {
		this.hidedListener = listener;
	}

	public ShowState getShowState() {
		return showState;
	}

	public void start() {
		animDrawableStarted = true;
		registerRunner();
	}

	public void stop() {
		animDrawableStarted = false;
		unregisterRunner();
	}

	public void showIfHiding() {
		switch (showState) {
		case HIDE:
		case HIDING:
			show();
			break;
		default:
			break;
		}
	}

	public void show() {
		show(0);
	}

	/**
	 * HIDING cancels the shrink and falls through into HIDE; SHOW and SHOWING are ignored. The
	 * scale has no pivot, so after draw's translate the marker grows from the anchor point,
	 * overshooting, over 300 ms after the given delay.
	 */
	public void show(long delayedMilliSec) {
		switch (showState) {
		case HIDING:
			if (scaleAnimation != null) {
				scaleAnimation.cancel();
				scaleAnimation = null;
			}
		case HIDE:
			showState = ShowState.SHOWING;
			if (animDrawableStarted) {
				registerRunner();
			}
			scaleAnimation = new ScaleAnimation(0, scaleFactor * 1.0f, 0, scaleFactor * 1.0f);
			scaleAnimation.setInterpolator(new OvershootInterpolator());
			scaleAnimation.setDuration(300);
			scaleAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
			scaleAnimation.setStartOffset(delayedMilliSec);
			scaleAnimation.start();
			// Removing before posting keeps a single animRunner chain alive when animations are
			// restarted.
			handler.removeCallbacks(animRunner);
			handler.postDelayed(animRunner, AMIN_INTERVAL);
			break;
		default:
			break;
		}
	}

	public void hideIfShowing() {
		switch (showState) {
		case SHOW:
		case SHOWING:
			hide();
			break;
		default:
			break;
		}
	}

	/**
	 * SHOWING cancels the grow and falls through into SHOW. Frame stepping stops at once; the
	 * state becomes HIDE, and the listener is called, only in draw once the shrink ends.
	 */
	public void hide() {
		switch (showState) {
		case SHOWING:
			if (scaleAnimation != null) {
				scaleAnimation.cancel();
				scaleAnimation = null;
			}
		case SHOW:
			showState = ShowState.HIDING;
			unregisterRunner();
			scaleAnimation = new ScaleAnimation(scaleFactor * 1.0f, 0, scaleFactor * 1.0f, 0);
			scaleAnimation.setDuration(300);
			scaleAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
			scaleAnimation.start();
			handler.removeCallbacks(animRunner);
			handler.postDelayed(animRunner, AMIN_INTERVAL);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any running scale animation without checking showState; scales relative to
	 * scaleFactor, e.g. 2.0 grows 2.0 to 3.5.
	 */
	public void select() {
		scaleAnimation = new ScaleAnimation(
				scaleFactor * 1.0f, scaleFactor * 1.75f, scaleFactor * 1.0f, scaleFactor * 1.75f);
		scaleAnimation.setInterpolator(new OvershootInterpolator());
		scaleAnimation.setDuration(300);
		scaleAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		scaleAnimation.start();
		handler.removeCallbacks(animRunner);
		handler.postDelayed(animRunner, AMIN_INTERVAL);
		zoomingRate = 1.75f;
	}

	public void unselect() {
		scaleAnimation = new ScaleAnimation(
				scaleFactor * 1.75f, scaleFactor * 1.0f, scaleFactor * 1.75f, scaleFactor * 1.0f);
		scaleAnimation.setInterpolator(new OvershootInterpolator());
		scaleAnimation.setDuration(300);
		scaleAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		scaleAnimation.start();
		handler.removeCallbacks(animRunner);
		handler.postDelayed(animRunner, AMIN_INTERVAL);
		zoomingRate = 1.0f;
	}

	/**
	 * Restarts the invalidation loop only if an animation is still pending; nothing restarts while
	 * hidden.
	 */
	public void resume() {
		isPause = false;
		if (showState != ShowState.HIDE) {
			if (animDrawableStarted) {
				registerRunner();
			}
			if (scaleAnimation != null) {
				handler.removeCallbacks(animRunner);
				handler.postDelayed(animRunner, AMIN_INTERVAL);
			}
		}
	}

	public void pause() {
		unregisterRunner();
		handler.removeCallbacks(animRunner);
		isPause = true;
	}

	/**
	 * Only ACTION_DOWN inside the hit box consumes the event; ACTION_UP clears the touched flag
	 * wherever it lands. No invalidate is made, so the tapped image appears on the next redraw.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (hitTest(event.getX(), event.getY())) {
				isTouched = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			isTouched = false;
			break;
		default:
			break;
		}
		return false;
	}

	public boolean onTap(Point point) {
		if (tapListener != null && hitTest(point.x, point.y)) {
			return tapListener.onTap(this, point);
		} else {
			return false;
		}
	}

	/**
	 * With shadow true only the shadow is drawn; with false the idle or tapped image and the extra
	 * images are drawn. The canvas size is recorded even when nothing is drawn, for
	 * refreshClipping.
	 */
	public void draw(Canvas canvas, ScreenMatrix projMatrix, boolean shadow) {
		lastCanvasSize.x = canvas.getWidth();
		lastCanvasSize.y = canvas.getHeight();

		if (showState == ShowState.HIDE
				|| pos == null || idrawable == null) {
			return;
		}

		Point sp = new Point();
		projMatrix.worldToScreen(pos, sp);
		lastScreenPos = sp;

		isClipped = checkOutOfScreen(canvas.getWidth(), canvas.getHeight(), sp);
		// An off-screen marker is still processed while an animation exists, so its end is
		// detected and the state advances.
		if (isClipped && scaleAnimation == null) {
			return;
		}

		canvas.save();

		canvas.translate(sp.x, sp.y);
		if (scaleAnimation != null) {
			// Returns false once the 300 ms (plus any start offset) has passed, e.g. SHOWING
			// becomes SHOW and HIDING becomes HIDE.
			final boolean running = scaleAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
			canvas.concat(trans.getMatrix());
			if (!running) {
				scaleAnimation = null;
				handler.removeCallbacks(animRunner);
				if (showState == ShowState.HIDING) {
					showState = ShowState.HIDE;
					if (hidedListener != null) {
						hidedListener.onHided(this);
					}
				} else if (showState == ShowState.SHOWING) {
					showState = ShowState.SHOW;
				}
			}
		} else {
			canvas.concat(trans.getMatrix());
		}

		if (shadow) {
			if (sdrawable != null) {
				// Undoes scaleFactor from the animation matrix, so the shadow keeps its intrinsic
				// size: with scaleFactor 2 at full show, 2 × 0.5 = 1.
				canvas.scale(1.0f / scaleFactor, 1.0f / scaleFactor);
				canvas.translate(
						-sdrawable.getIntrinsicWidth() * pivotShadow.x,
						-sdrawable.getIntrinsicHeight() * pivotShadow.y);
				sdrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.save();
				drawImpl(canvas, sdrawable);
				canvas.restore();
			}
		} else {
			// The idle image is drawn at scaleFactor; extra images are drawn unscaled after the
			// inverse scale.
			drawDrawable(canvas);
			canvas.scale(1.0f / scaleFactor, 1.0f / scaleFactor);
			drawAdditionalDrawable(canvas);
		}

		canvas.restore();

		// Re-arms frame stepping once drawRunner has run, so each frame step waits for a redraw.
		if (consumedDrawRunner) {
			unregisterRunner();
			registerRunner();
		}
	}

	private void drawDrawable(Canvas canvas) {
		canvas.save();

		canvas.translate(
				-idrawable.getIntrinsicWidth() * pivotIdle.x,
				-idrawable.getIntrinsicHeight() * pivotIdle.y);
		if (isTouched && tdrawable != null) {
			drawImpl(canvas, tdrawable);
		} else {
			drawImpl(canvas, idrawable);
		}

		canvas.restore();
	}

	private void drawAdditionalDrawable(Canvas canvas) {
		for (AdditionalDrawable ad: adrawables.values()) {
			canvas.save();
			// NOTE: Coordinates offset of drawable which is canvas size can not be changed is calculated.
			float tx = idrawable.getIntrinsicWidth() * ad.pivotIdle.x * scaleFactor;
			tx -= ad.drawable.getIntrinsicWidth() * ad.pivotMe.x;
			float ty = idrawable.getIntrinsicHeight() * ad.pivotIdle.y * scaleFactor;
			ty -= ad.drawable.getIntrinsicHeight() * ad.pivotMe.y;
			canvas.translate(tx, ty);
			drawImpl(canvas, ad.drawable);
			canvas.restore();
		}
	}

	private void drawImpl(Canvas canvas, Drawable drawable) {
		// Only AnimationDrawable, whose frames are bitmaps, and BitmapDrawable are supported; any
		// other type fails the cast.
		if(drawable instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) drawable;
			drawImpl(canvas, ad.getFrame(curFrame));
		} else {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			if (bd != null) {
				// For the here-marker, a rotated copy is made by heading degrees on each draw and
				// recycled right after drawing.
				if (isHereDrawer) {
					Bitmap bmp = bd.getBitmap();
					Matrix matrix = new Matrix();
					matrix.postRotate(heading);
					Bitmap drawBmp
						= Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
	                            matrix, true);
					canvas.drawBitmap(drawBmp, 0, 0, null);
					drawBmp.recycle();
				} else {
					canvas.drawBitmap(bd.getBitmap(), 0, 0, null);
				}
			}
		}
	}

	/**
	 * Advances one frame, redraws, and marks the post consumed so the next draw re-arms it.
	 */
	private Runnable drawRunner = new Runnable() {
		@Override
		public void run() {
			curFrame++;
			if (curFrame >= ((AnimationDrawable) idrawable).getNumberOfFrames()) {
				curFrame = 0;
			}
			parentView.invalidate();
			consumedDrawRunner = true;
		}
	};

	/**
	 * Keeps reposting while an animation exists; draw clears the animation and removes this
	 * callback when it ends.
	 */
	private Runnable animRunner = new Runnable() {
		@Override
		public void run() {
			parentView.invalidate();
			if (scaleAnimation != null) {
				handler.postDelayed(this, AMIN_INTERVAL);
			}
		}
	};

	/**
	 * Waits for the current frame's own duration before stepping.
	 */
	private void registerRunner() {
		if (showState == ShowState.HIDE
				|| !animDrawableStarted
				|| !(idrawable instanceof AnimationDrawable)
				|| !consumedDrawRunner
				|| isPause) {
			return;
		}
		AnimationDrawable ad = (AnimationDrawable) idrawable;
		handler.postDelayed(drawRunner, ad.getDuration(curFrame));
		consumedDrawRunner = false;
	}

	private void unregisterRunner() {
		handler.removeCallbacks(drawRunner);
		consumedDrawRunner = true;
	}

	/**
	 * Box uses the last drawn screen position and the selected scale. For example, a 40×60 image,
	 * scaleFactor 1, selected (1.75), pivot (0.5, 1) at (100, 200): w = 70, h = 105, so hits are x
	 * in [65, 135) and y in [95, 200).
	 */
	public boolean hitTest(float x, float y) {
		if (idrawable == null || lastScreenPos == null) {
			return false;
		}
		float w = idrawable.getIntrinsicWidth() * scaleFactor * zoomingRate;
		float h = idrawable.getIntrinsicHeight() * scaleFactor * zoomingRate;
		float l = lastScreenPos.x - pivotIdle.x * w;
		float t = lastScreenPos.y - pivotIdle.y * h;
		if (l <= x && x < l + w
				&& t <= y && y < t + h) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recomputes clipping from the last draw's canvas size and screen position without drawing.
	 */
	public void refreshClipping() {
		isClipped = checkOutOfScreen(lastCanvasSize.x, lastCanvasSize.y, lastScreenPos);
	}

	/**
	 * Uses the unscaled intrinsic size; a marker is out only when its whole box lies past one
	 * edge, and a missing image or position counts as out.
	 */
	private boolean checkOutOfScreen(int viewWidth, int viewHeight, Point point) {
		if (idrawable == null || point == null) {
			return true;
		} else {
			final float w = idrawable.getIntrinsicWidth();
			final float h = idrawable.getIntrinsicHeight();
			final float l = point.x - pivotIdle.x * w;
			final float t = point.y - pivotIdle.y * h;
			final float r = l + w;
			final float b = t + h;
			if ((l < 0 && r < 0) || (t < 0 && b < 0)
					|| (l > viewWidth && r > viewWidth)
					|| (t > viewHeight && b > viewHeight)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean isClipped() {
		return isClipped;
	}

	public View getParentView() {
		return parentView;
	}
}
