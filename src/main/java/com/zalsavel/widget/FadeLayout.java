/*
 * A FrameLayout that fades itself in or out with an AlphaAnimation, reading duration in
 * milliseconds and startupFadeIn from unprefixed XML attributes. dir records the last requested
 * fade, so a repeated request in the same direction is ignored. gone resets it to NONE so the next
 * fade in runs again.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;

/**
 * フェードイン、フェードアウト処理が実装されたFrameLayout
 *
 */
public class FadeLayout extends FrameLayout {
	public enum FadeDirection {
		NONE,
		FADEIN, 
		FADEOUT
	}
	private FadeDirection dir = FadeDirection.NONE;
	private int duration = 500;
	private boolean fadeInWhenStartup = false;
	private AnimationListener animListener = null;
	
	public FadeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// This is the only constructor, so attrs must be non-null; a non-numeric duration throws
		// NumberFormatException.
		String value = attrs.getAttributeValue(null, "duration");
		if (value != null)
			duration = Integer.valueOf(value);
		
		// Any value other than true, ignoring case, leaves the startup fade off.
		value = attrs.getAttributeValue(null, "startupFadeIn");
		if (value != null)
			fadeInWhenStartup = Boolean.valueOf(value);
		
		if (fadeInWhenStartup) {
			fadein();
		}
	}
	
	/**
	 * フェードインする
	 */
	public void fadein() {
		if (dir == FadeDirection.FADEIN)
			return;

		fade(View.VISIBLE, 0, 1);
		dir = FadeDirection.FADEIN;
	}
	
	/**
	 * フェードアウトする
	 */
	public void fadeout() {
		if (dir == FadeDirection.FADEOUT)
			return;

		fade(View.GONE, 1, 0);
		dir = FadeDirection.FADEOUT;
	}
	
	/**
	 * 非表示にする
	 */
	public void gone() {
		setVisibility(View.GONE);
		dir = FadeDirection.NONE;
	}
	
	private void fade(int visibility, float from, float to) {
		AlphaAnimation anim = new AlphaAnimation(from, to);
		if (animListener != null)
			anim.setAnimationListener(animListener);
		anim.setDuration(duration);
		startAnimation(anim);
		setVisibility(visibility);
	}
	
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public FadeDirection getFadeDirection() {
		return dir;
	}
	
	public void setAnimationListener(AnimationListener listener) {
		this.animListener = listener;
		// A listener set while a fade is running is also attached to that running animation.
		Animation anim = this.getAnimation();
		if (anim != null && animListener != null)
			anim.setAnimationListener(animListener);
	}
}
