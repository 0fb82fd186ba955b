/*
 * Plays one movie and, by default, closes itself when the movie ends. Callers build the launching
 * Intent with createIntent, and onCreate reads its four extras back: orientation and fullscreen
 * are applied to the window, while the location and the auto-close flag are stored. Playback is
 * requested in onResume rather than onCreate, so it is started again whenever the activity returns
 * to the foreground. The ProgressVideoView reports completion to onCompletion, and the back menu
 * item also finishes the activity.
 */
package com.zalsavel.pochi.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.R;
import com.zalsavel.util.Log;

public class MovieActivity extends Activity implements MediaPlayer.OnCompletionListener {
    public static final String INTENT_PARAM_MOVIE_LOCATION = "MovieActivity$MOVIE_LOCATION";
    public static final String INTENT_PARAM_ORIENTATION = "MovieActivity$ORIENTATION";
    public static final String INTENT_PARAM_FULLSCREEN = "MovieActivity$FULLSCREEN";
    public static final String INTENT_PARAM_AUTO_CLOSE = "MovieActivity$AUTO_CLOSE";
    public static final int INTENT_PARAM_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    public static final int INTENT_PARAM_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int INTENT_PARAM_ORIENTATION_SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    private static final String TAG = "MovieActivity";

	public static Intent createIntent(Context caller, String movieLocation, int orientation, boolean fullscreen, boolean autoClose) {
		// The target class is looked up under the key movie in AppDefs.kActivityMap, so that map
		// must contain this entry.
		Intent intent = new Intent(caller, AppDefs.kActivityMap.get("movie"));
		intent.putExtra(INTENT_PARAM_MOVIE_LOCATION, movieLocation);
		intent.putExtra(INTENT_PARAM_ORIENTATION, orientation);
		intent.putExtra(INTENT_PARAM_FULLSCREEN, fullscreen);
		intent.putExtra(INTENT_PARAM_AUTO_CLOSE, autoClose);
		return intent;
	}

	private ProgressVideoView videoView;
	private String movieLocation;
	private boolean autoClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_activity);
		videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);

		Intent intent = getIntent();
		// Any ActivityInfo orientation value is accepted; the three INTENT_PARAM_ORIENTATION
		// constants are named aliases for three of them.
		if(intent.hasExtra(INTENT_PARAM_ORIENTATION)) {
			int orientation = intent.getIntExtra(INTENT_PARAM_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setRequestedOrientation(orientation);
		}
		if(intent.getBooleanExtra(INTENT_PARAM_FULLSCREEN, false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Auto-close defaults to true when the extra is absent, while fullscreen defaults to
		// false.
		autoClose = intent.getBooleanExtra(INTENT_PARAM_AUTO_CLOSE, true);
		movieLocation = intent.getStringExtra(INTENT_PARAM_MOVIE_LOCATION);

        // ProgressVideoView passes this listener on to its inner VideoView, so completion events
        // reach onCompletion.
        videoView.setOnCompletionListener(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    videoView.play(movieLocation);
	}

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (autoClose == true) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.back, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
		
	    // Only menu_back is handled; any other item returns false.
	    switch (item.getItemId()) {
        case R.id.menu_back:
            finish();
            result = true;
            break;
        }
	    
		return result;
	}

}
