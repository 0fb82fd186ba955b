/*
 * Caches drawables used to draw map pins. Four fixed images load from resources on first request
 * and are reused after that. A map from category id to idle and tapped drawable pairs is filled by
 * putCategoryDrawables and read back by getCategoryDrawables.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalsavel.pochi.R;

import java.util.HashMap;
import java.util.Map;

public class FixedDrawableContainer {
	private Drawable shadow;
	private Drawable notificationBadge;
	private Drawable favoriteBadge;
	private Drawable duplicatePlacesBackground;
	private Map<String, TappedDrawables> categories;
	private Context context;

	/**
	 * The two images for one category: one for the normal pin and one for the tapped pin.
	 */
	public static class TappedDrawables {
		public Drawable idleDrawable;
		public Drawable tappedDrawable;
		public TappedDrawables(Drawable idleDrawable, Drawable tappedDrawable) {
			this.idleDrawable = idleDrawable;
			this.tappedDrawable  = tappedDrawable;
		}
	}

	/**
	 * duplicatePlacesBackground is not assigned here but starts as null by field default, so all
	 * four fixed images load lazily.
	 */
	public FixedDrawableContainer(Context context) {
		this.context = context;
		this.shadow = null;
		this.notificationBadge = null;
		this.favoriteBadge = null;

		categories = new HashMap<String, TappedDrawables>();
	}

	/**
	 * The first call loads the drawable from resources, and later calls return the same instance.
	 */
	public Drawable getShadowDrawable() {
		if (shadow == null) {
			shadow = context.getResources().getDrawable(R.drawable.pin_icon_genre_shadow);
		}
		return shadow;
	}

	public Drawable getNotificationBadgeDrawable() {
		if (notificationBadge == null) {
			notificationBadge = context.getResources().getDrawable(R.drawable.pin_icon_notification_mini);
		}
		return notificationBadge;
	}

	public Drawable getFavoriteBadgeDrawable() {
		if(favoriteBadge == null) {
			favoriteBadge = context.getResources().getDrawable(R.drawable.pin_icon_favorite_mini);
		}
		return favoriteBadge;
	}

	public Drawable getDuplicatePlacesBackground() {
		if(duplicatePlacesBackground == null) {
			duplicatePlacesBackground = context.getResources().getDrawable(R.drawable.pin_icon_duplicate_places);
		}
		return duplicatePlacesBackground;
	}

	/**
	 * Returns null for a category id that was never put.
	 */
	public TappedDrawables getCategoryDrawables(String categoryId) {
		return categories.get(categoryId);

	}

	/**
	 * A second put with the same id replaces the earlier pair.
	 */
	public void putCategoryDrawables(String categoryId, Drawable idleDrawable, Drawable tappedDrawable) {
		categories.put(categoryId, new TappedDrawables(idleDrawable, tappedDrawable));
	}
}
