/*
 * Maps category id strings to drawable resources: a menu icon, kept both as a resource id and as a
 * loaded Drawable, plus resource ids for the idle and tapped pin images. The lookup table is built
 * on the first getter call and stored in a static field, so later instances reuse it. Ids missing
 * from the table fall back to the "NO CATEGORY" entry. applyFixedDrawableContainer builds a fresh
 * table and copies each entry's two pin drawables into a FixedDrawableContainer under the same
 * key.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.zalsavel.pochi.R;

import java.util.HashMap;
import java.util.Map;

public class CategoryIcon {
	private Context context;
	/**
	 * Shared by all instances once built, using the Context of whichever instance first calls a
	 * getter.
	 */
	private static Map<String, Icon> drawableMap = null;

	public CategoryIcon(Context context) {
		this.context = context;
	}

	public int getDrawableResId(String categoryId) {
		return getIcon(categoryId).resId;
	}

	public Drawable getDrawable(String categoryId) {
		return getIcon(categoryId).drawable;
	}

	public int getPinIdleResId(String categoryId) {
		return getIcon(categoryId).pinIdleResId;
	}

	public int getPinTappedResId(String categoryId) {
		return getIcon(categoryId).pinTappedResId;
	}

	/**
	 * A null or unknown categoryId makes HashMap.get return null, so it gets the "NO CATEGORY"
	 * icon.
	 */
	private Icon getIcon(String categoryId) {
		if (drawableMap == null) {
			drawableMap = createDrawableMap(context);
		}

		Icon ret = drawableMap.get(categoryId);
		if (ret == null) {
			ret = drawableMap.get("NO CATEGORY");
		}
		return ret;
	}

	/**
	 * Each Icon constructor loads its menu drawable at once, so building the table loads six
	 * drawables.
	 */
	private Map<String, Icon> createDrawableMap(Context context) {
		Map<String, Icon> ret = new HashMap<String, Icon>();

		ret.put("4ea7cdb35cb0ad883f00002e", new Icon(context, R.drawable.menu_icon_eat, R.drawable.pin_icon_eat_large_off, R.drawable.pin_icon_eat_large_tap));
		ret.put("4ea7cdd85cb0ad883f00003e", new Icon(context, R.drawable.menu_icon_fashion, R.drawable.pin_icon_fashion_large_off, R.drawable.pin_icon_fashion_large_tap));
		ret.put("4ea7ce145cb0ad883f00004e", new Icon(context, R.drawable.menu_icon_leisure, R.drawable.pin_icon_play_large_off, R.drawable.pin_icon_play_large_tap));
		ret.put("4ea7ce805cb0ad883f00005e", new Icon(context, R.drawable.menu_icon_rest, R.drawable.pin_icon_rest_large_off, R.drawable.pin_icon_rest_large_tap));
		ret.put("4ea7ced95cb0ad883f00007e", new Icon(context, R.drawable.menu_icon_etc, R.drawable.pin_icon_etc_large_off, R.drawable.pin_icon_etc_large_tap));
		ret.put("NO CATEGORY",new Icon(context, R.drawable.menu_icon_noncategory, R.drawable.pin_icon_noncategory_large_off, R.drawable.pin_icon_noncategory_large_tap));

		return ret;
    }

	/**
	 * Builds its own table instead of using drawableMap, so it works before any getter runs. It
	 * puts six pairs, including "NO CATEGORY".
	 */
	public void applyFixedDrawableContainer(Context context, FixedDrawableContainer fc) {
		Resources res = context.getResources();
    	Map<String, Icon> iconMap = createDrawableMap(context);

    	for(Map.Entry<String, Icon> e : iconMap.entrySet()) {
	    	String cateogryId = e.getKey();
	    	Icon icon = e.getValue();

	    	Drawable idle = res.getDrawable(icon.pinIdleResId);
	    	Drawable tapped = res.getDrawable(icon.pinTappedResId);
	    	fc.putCategoryDrawables(cateogryId, idle, tapped);
    	}


	}

	/**
	 * Only the menu icon is loaded into a Drawable up front; the pin images stay as resource ids
	 * until they are needed.
	 */
	private static class Icon {
		public int resId;
		public Drawable drawable;
		public int pinIdleResId;
		public int pinTappedResId;


		public Icon(Context context, int resId, int pinIdleResId, int pinTappedResId){
			Resources res = context.getResources();

			this.resId = resId;
			this.drawable = res.getDrawable(resId);
			this.pinIdleResId = pinIdleResId;
			this.pinTappedResId = pinTappedResId;
		}

	}


}
