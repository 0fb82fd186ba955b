/*
 * Wraps a VideoView with a loading indicator and plays either a stream or a local file. play runs
 * the copy step on a background thread, which passes http, https and rtsp locations through and
 * copies a local file into a movie folder under the app cache, then posts back to the UI thread to
 * point the VideoView at the result and start it. onPrepared hides the loading view once the
 * player is ready. temporaryFile tracks the current copy so it is deleted when a newer copy
 * replaces it or when the view leaves the window.
 */
package com.zalsavel.pochi.movie;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalsavel.pochi.R;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.Log;

import java.io.File;

public class ProgressVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener {
	static final private String TAG = "VideoView";

	/**
	 * Static, so the first play in the process clears the movie folder in the cache, rather than
	 * once per view.
	 */
	private static boolean isFirst = true;
	private VideoView videoView;
	private MediaController mediaController;
	private File temporaryDir;
	private File temporaryFile;
	private Handler handler;
	/**
	 * Set by pause; once true, a finished copy is no longer handed to the player.
	 */
	private boolean canceled;

	public ProgressVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.progress_video_view, this, true);

		videoView = (VideoView) layout.findViewById(R.id.video_view);
		videoView.setOnPreparedListener(this);
		temporaryDir = context.getCacheDir();
		temporaryFile = null;
		handler = new Handler();
		canceled = false;
	}

	public boolean play(final String movieLocation) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isFirst) {
					isFirst = false;
					removeTemporaryMovieDir();
				}

				// Captured before copyMovieLocation can replace temporaryFile, so the old copy can
				// still be found and deleted after the swap.
				final File previous = temporaryFile;
				final String newLocation = copyMovieLocation(movieLocation);

				if (canceled == false) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							setMovieLocation(newLocation);
							// The earlier copy goes only once the view has left it.
							if (previous != null && previous != temporaryFile) {
								previous.delete();
							}
							startMovie();
	                        videoView.start();
						}
					});
				}
			}
		}).start();

		return true;
	}

	public void pause() {
		canceled = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Remove temporary file(s)
		removeTemporaryMovieFile();
	}

    @Override
    public void onPrepared(MediaPlayer mp) {
    	View loading = findViewById(R.id.loading);
    	loading.setVisibility(View.GONE);
    }

    public String copyMovieLocation(final String movieLocation) {
		Log.v(TAG, "Movie location = [" + movieLocation + "]");
		String newLocation;
		if(movieLocation.startsWith("http:") || movieLocation.startsWith("https:") || movieLocation.startsWith("rtsp:")) {
			newLocation = movieLocation;
		} else {
			String filePath = FileUtils.removeSchema(movieLocation);
			newLocation = copyMovieForLocalFilePlayer(new File(filePath));
			// When copying fails the helper returns the source path itself, so temporaryFile
			// becomes null and the source file is not deleted later.
			temporaryFile = newLocation.equals(new File(filePath).getAbsolutePath()) ? null : new File(newLocation);
		}
		return newLocation;
    }

    public void setMovieLocation(String newLocation) {
		if(newLocation.startsWith("http:") || newLocation.startsWith("https:") || newLocation.startsWith("rtsp:")) {
			Uri uri = Uri.parse(newLocation);
			videoView.setVideoURI(uri);
		} else {
			videoView.setVideoPath(newLocation);
		}    	
    }

    public void startMovie() {
		mediaController = new MediaController(getContext());
		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(this);
		videoView.start();    	
    }

	private String getMovieDirForLocalFilePlayer() {
		return new File(temporaryDir, "movie").getAbsolutePath();
	}

	private void removeTemporaryMovieDir() {
		FileUtils.removeDirectory(new File(temporaryDir, "movie"));
		Log.w("MovieContentActivity", "remove temporary directory...");
	}

	private void removeTemporaryMovieFile() {
		if (temporaryFile != null) {
			temporaryFile.delete();
		}
		Log.w("MovieContentActivity", "remove temporary movie...");
	}

	private String copyMovieForLocalFilePlayer(File src) {
		try {
			File directory = new File(getMovieDirForLocalFilePlayer());
			if (directory.exists() == false) {
				directory.mkdirs();
			}
			// The folder gets owner rwx and others execute only (701) and the copy gets owner
			// read-write and others read (604), so the file can be opened by its exact path
			// without the folder being listable.
			FileUtils.chmod(directory, "701");

			// createTempFile puts a unique part between the prefix and the source name, so
			// repeated plays of the same file each get a separate copy.
			File dst = File.createTempFile("movie", src.getName(), directory);
			FileUtils.copyFile(src, dst);
			FileUtils.chmod(dst, "604");

			return dst.getAbsolutePath();
		} catch (Exception e) {
			Log.w("MovieContentActivity", "Exception!", e);
			return src.getAbsolutePath();
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		videoView.setOnCompletionListener(listener);
	}
}
