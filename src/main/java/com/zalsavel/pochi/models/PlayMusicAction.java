/*
 * Shows a sound popup for a track. Its URL, optional title and optional artwork come from the
 * action's JSON arguments.
 */
package com.zalsavel.pochi.models;

import android.app.Activity;

import com.zalsavel.util.Log;
import com.zalsavel.widget.PopupSoundView;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayMusicAction extends Action {
	
	protected String soundUrl;
	protected String artworkUrl;
	protected String title;
	
	public PlayMusicAction() {
		super();
	}
	
	@Override
	public Action.Name getName() {
		return Action.Name.PlayMusic;
	}
	
	@Override
	public void updateFromJson(JSONArray args) throws JSONException {
		soundUrl = args.getString(0);
		// isNull is true for a JSON null or a missing index. An array holding only the URL
		// therefore leaves title and artwork null.
		title = args.isNull(1) ? null : args.getString(1);
		artworkUrl = args.isNull(2) ? null : args.getString(2);
	}
	
	@Override
	public void doActionImpl(Activity activity, Object[] params) {
		Log.v("PlayMusicAction", "doActionImpl:" + soundUrl + " title:" + title);
		PopupSoundView popup = new PopupSoundView(activity);
		popup.showSound(soundUrl, title, artworkUrl);
	}
	
}
