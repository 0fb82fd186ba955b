/*
 * Plays a movie URL taken from an action's JSON arguments. YouTube links open in the YouTube app
 * or, failing that, a browser, and any other URL opens in the in-app MovieActivity.
 */
package com.zalsavel.pochi.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalsavel.pochi.movie.MovieActivity;
import com.zalsavel.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayMovieAction extends Action {
	private static final String TAG = PlayMovieAction.class.getName();
	
	protected String movieUrl;
	
	/**
	 * Group 1 captures the 11-character video id after a youtube.com watch, embed, v or e path, or
	 * after youtu.be. E.g. youtu.be/abcdefghijk yields abcdefghijk.
	 */
	private final static Pattern youtubeUrlPattern =
			Pattern.compile("^(?:https?://)?(?:www\\.|m\\.)?(?:(?:youtube\\.com(?:/embed/|/v/|/e/|/\\?v=|/\\?.+&v=|/watch\\?v=|/watch\\?.+&v=))|(?:youtu\\.be/))([\\w-]{11})(?:.+)?");
    
	public PlayMovieAction() {
		super();
	}
	
	@Override
	public Action.Name getName() {
		return Action.Name.PlayMovie;
	}
	
	@Override
	public void updateFromJson(JSONArray args) throws JSONException {
		movieUrl = args.getString(0);
	}
	
	@Override
	public void doActionImpl(Activity activity, Object[] params) {
		String youtubeVideoId = getYoutubeVideoId(movieUrl);
		if (youtubeVideoId != null && youtubeVideoId.length() > 0) {
			try {
				// The vnd.youtube scheme targets an installed YouTube app.
				// ActivityNotFoundException falls back to the web URL, and if no app can open that
				// either, the failure is only logged.
				Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeVideoId));
				ytIntent.putExtra("VIDEO_ID", youtubeVideoId);
				activity.startActivity(ytIntent);
			} catch (ActivityNotFoundException exYouTube) {
				try {
					final Intent ytIntent = new Intent(Intent.ACTION_VIEW);
					ytIntent.setData(Uri.parse("http://www.youtube.com/watch?v=" + youtubeVideoId));
					activity.startActivity(ytIntent);
				} catch (ActivityNotFoundException exBrowser) {
					Log.v(TAG, "Faild YouTube movie " + youtubeVideoId);
				}
			}
			
		} else {
			// Reached for every URL the YouTube pattern does not match.
			Intent intent = MovieActivity.createIntent(activity, movieUrl, MovieActivity.INTENT_PARAM_ORIENTATION_SENSOR, true, false);
			activity.startActivity(intent);
		}
	}
	
	private static String getYoutubeVideoId(String url) {
		Matcher matcher = youtubeUrlPattern.matcher(url);
		// Returns null unless the whole URL matches, and doActionImpl treats null as a non-YouTube
		// link.
		if (!matcher.matches() || matcher.groupCount() < 1 || matcher.group(1).length() == 0) {
			return null;
		}
		return matcher.group(1);
	}
	
}
