/*
 * Draws a place marker bitmap centred on a screen point, with a second circle bitmap whose size
 * pulses over time. The constructor builds a ScaleAnimation that repeats forever in reverse mode,
 * and each draw call samples it at the current animation time, so the circle grows and shrinks
 * between the minimum and maximum for as long as draw keeps being called.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public class PlaceDrawer {
	private Rect src = new Rect();
	private Rect dst = new Rect();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap placeMarker;
	private Bitmap circleMarker;
	private float width;
	private float height;
	/**
	 * Reused on every frame to receive the animation's current transformation, so no object is
	 * allocated per draw.
	 */
	private Transformation trans = new Transformation();
	private ScaleAnimation animation;

	public PlaceDrawer(Bitmap place, float place_w, float place_h, Bitmap circle,
			float circle_min, float circle_max, long duration) {
		this.placeMarker = place;
		this.circleMarker = circle;
		this.width = place_w;
		this.height = place_h;
		this.animation = new ScaleAnimation(circle_min, circle_max, circle_min,
				circle_max);
		this.animation.setDuration(duration);
		this.animation.setRepeatCount(Animation.INFINITE);
		this.animation.setRepeatMode(Animation.REVERSE);
		// Starting at construction fixes the pulse phase to when the drawer was created, not to
		// the first draw.
		this.animation
				.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		this.animation.start();
	}
	
	public PlaceDrawer(PlaceAnimationSet animationSet) {
		this(animationSet.marker,
				animationSet.markerWidth,
				animationSet.markerHeight,
				animationSet.circle,
				animationSet.circleMin,
				animationSet.circleMax,
				animationSet.duration);
	}
	
	public static class PlaceAnimationSet {
		public Bitmap marker;
		public Bitmap circle;
		public float markerWidth;
		public float markerHeight;
		public float circleMin;
		public float circleMax;
		public long duration;
		
		public PlaceAnimationSet(Bitmap marker, Bitmap circle, float markerWidth, float markerHeight, float circleMin, float circleMax, long duration) {
			this.marker       = marker;
			this.circle       = circle;
			this.markerWidth  = markerWidth;
			this.markerHeight = markerHeight;
			this.circleMin    = circleMin;
			this.circleMax    = circleMax;
			this.duration     = duration;
		}
	}

	/**
	 * Maps the whole bitmap into a w by h rectangle whose top-left is (x - px, y - py), so passing
	 * half the size as px and py centres it on (x, y); the shared src and dst rectangles are
	 * overwritten on each call.
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y,
			float px, float py, float w, float h) {
		src.left = 0;
		src.top = 0;
		src.right = bitmap.getWidth();
		src.bottom = bitmap.getHeight();
		dst.left = (int) (x - px);
		dst.top = (int) (y - py);
		dst.right = (int) (x - px + w);
		dst.bottom = (int) (y - py + h);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	public void draw(Canvas canvas, int x, int y) {
		drawBitmap(canvas, placeMarker, x, y, width / 2, height / 2, width,
				height);
		animation.getTransformation(
				AnimationUtils.currentAnimationTimeMillis(), trans);
		// Mapping a radius of 1 through the scale matrix gives the current scale factor, which is
		// used directly as the circle's side in pixels; with circle_min 20 and circle_max 60 the
		// circle swings between 20 and 60 pixels.
		float radius = trans.getMatrix().mapRadius(1);
		drawBitmap(canvas, circleMarker, x, y, radius / 2, radius / 2, radius,
				radius);
	}

}
