/*
 * An action that opens a URL, read from the first element of its JSON array, in WebActivity.
 * doActionImpl normalizes the URL against the CMS base and then starts the activity, for a result
 * when an ActivityController is passed as args[1].
 */
package com.zalsavel.pochi.models;

import android.app.Activity;
import android.content.Intent;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.webbrowser.WebActivity;
import com.zalsavel.util.ActivityController;
import com.zalsavel.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowDetailAction extends Action {
	
	protected String url;

	@Override
	public Name getName() {
		return(Name.ShowDetail);
	}

	@Override
	public void updateFromJson(JSONArray json) throws JSONException {
		url = json.getString(0);
	}

	public String getUrl() {
		return(url);
	}
	
	@Override
	public void doActionImpl(Activity activity, Object[] args) {
		if (url != null && url.length() != 0) {
			// Overwrites the field with its normalized form, so later getUrl calls return the
			// normalized URL.
			url = UrlUtils.normalizeUrl(url, AppDefs.kCMSUrl);
	    	Intent intent = WebActivity.createIntent(activity, url, null, null, null);
	    	// Only index 1 is examined here. With a controller the activity is started for a
	    	// result with request code 0; without one it is a plain start.
	    	if (args.length > 1 && args[1] instanceof ActivityController) {
	    		ActivityController ac = (ActivityController)args[1];
	    		ac.setInstanceToIntent(intent);
				activity.startActivityForResult(intent, 0);
			} else {
				activity.startActivity(intent);
			}
			// The slide animation is applied after either start path, but not when the URL is null
			// or empty.
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
    }
}
