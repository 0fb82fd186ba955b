/*
 * Shows an image, whose URL is the first JSON argument, in a PopupView over the given activity.
 */
package com.zalsavel.pochi.models;

import android.app.Activity;

import com.zalsavel.widget.PopupView;

import org.json.JSONArray;
import org.json.JSONException;

public class PopupImageAction extends Action {
	
	protected String imageUrl;
	
	public PopupImageAction() {
		super();
	}
	
	@Override
	public Action.Name getName() {
		return Action.Name.PopupImage;
	}
	
	@Override
	public void updateFromJson(JSONArray args) throws JSONException {
		// getString throws JSONException when the first argument is missing.
		imageUrl = args.getString(0);
	}
	
	@Override
	public void doActionImpl(Activity activity, Object[] params) {
		PopupView popup = new PopupView(activity);
		popup.showImage(imageUrl);
	}
	
}
