/*
 * Hosts an in-app browser screen: it loads a URL passed in the launching Intent, shows the page's
 * title, favicon and load progress, and routes some links out of the WebView. When an auth token
 * is stored in AppPrefs, it is added to the URL as a query parameter before loading. While the
 * activity is resumed, it keeps the latest location from the shared LocationManager. Public
 * methods expose the ids read from the Intent, the last location and the current URL, and start
 * map or floor-navigation screens through the shared ActivityController.
 */
package com.zalsavel.pochi.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.loading.FloorNaviLoadingActivity;
import com.zalsavel.pochi.globalmap.GlobalMapIntent;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.util.ActivityController;
import com.zalsavel.util.DebugUtils;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.UrlUtils;

public class WebActivity extends Activity {
	/**
	 * Length in milliseconds of both fade-out animations run when a page finishes loading.
	 */
	private static final int FADEOUT_INTERVAL = 700;

	private static final String TAG = "WebActivity";

	/** WebView */
	public static final String IK_URL = "web_acitivty_url";
	/**
	 * Intent extra keys that createIntent writes and onCreate reads back; any key left unset reads
	 * back as null.
	 */
	public static final String IK_SITE_ID = "web_acitivty_site_id";
	public static final String IK_SPOT_ID = "web_acitivty_spot_id";
	public static final String IK_LAYER_ID = "web_acitivty_layer_id";
	public static final String IK_INITIAL_IMAGE_PATH = "web_acitivty_initial_image_path";
	protected String mSiteId = null;
	protected String mSpotId = null;
	protected String mLayerId = null;

	/** レイヤー管理 */
	protected ActivityController mAc = null;

	/**
	 * Starts as the manager's current location in setupLocationManager, then is replaced by
	 * listener updates, which only arrive between onResume and onPause.
	 */
	protected Location mLastLocation;
	protected LocationManager mLocationManager;
	protected LocationManager.LocationMethod mFirstLocationMethod;
	/**
	 * Only position updates are recorded; heading and failure callbacks do nothing, so a failure
	 * leaves the previous location in mLastLocation.
	 */
	private LocationManager.LocationListener mLocationListener = new LocationManager.LocationListener() {
		@Override
		public void onUpdatedToLocation(LocationManager manager, Location newLocation, Location oldLocation) {
			mLastLocation = newLocation;
		}

		@Override
		public void onUpdatedHeading(LocationManager manager, float newHeading) {
			// Not support
		}

		@Override
		public void onFailedToLocation(LocationManager manager) {
			// Not support
		}
	};

    /**
     * The target class is looked up in AppDefs.kActivityMap under "web". The URL is always stored,
     * but null optional arguments are left out, and no layer id is set.
     */
    public static Intent createIntent(Context caller, String url, String siteId, String spotId, String initialImagePath) {
        Intent intent = new Intent(caller, AppDefs.kActivityMap.get("web"));
        intent.putExtra(IK_URL, url);
        if (siteId != null)
        	intent.putExtra(IK_SITE_ID, siteId);
        if (spotId != null)
        	intent.putExtra(IK_SPOT_ID, spotId);
        if (initialImagePath != null)
        	intent.putExtra(IK_INITIAL_IMAGE_PATH, initialImagePath);
        return intent;
    }

    /**
     * Same as the other createIntent, but it also stores a layer id when one is given.
     */
    public static Intent createIntent(Context caller, String url, String siteId, String spotId, String layerId, String initialImagePath) {
        Intent intent = new Intent(caller, AppDefs.kActivityMap.get("web"));
        intent.putExtra(IK_URL, url);
        if (siteId != null)
        	intent.putExtra(IK_SITE_ID, siteId);
        if (spotId != null)
        	intent.putExtra(IK_SPOT_ID, spotId);
        if (layerId != null)
        	intent.putExtra(IK_LAYER_ID, layerId);
        if (initialImagePath != null)
        	intent.putExtra(IK_INITIAL_IMAGE_PATH, initialImagePath);
        return intent;
    }

	protected WebView	mWebView;
	protected ImageView mFaviconView;
	protected TextView  mTitleView;
	protected ProgressBar mProgressBar;
	protected ImageView mProgressImageView;
	/** Progress, favicon and link handling of every page; a subclass's own client hands on to it. */
	protected WebViewClient mWebViewClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Strict mode is turned on before super.onCreate, so it also covers the rest of the setup.
		DebugUtils.enableStrictMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		// The controller comes from the launching Intent; setMylayer records this screen's layer,
		// which onActivityResult compares against later.
		mAc = ActivityController.getInstance(this.getIntent());
		mAc.setMylayer();
		mWebView = (WebView) findViewById(R.id.web);
		mFaviconView = (ImageView) findViewById(R.id.favicon);
		mTitleView = (TextView) findViewById(R.id.title);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressImageView = (ImageView) findViewById(R.id.progressImage);

		// Page scripts can reach this object under the name "zalsavel". It is registered before
		// loadUrl, so the first page already has it.
		mWebView.addJavascriptInterface(new ZalsavelJsObject(this), "zalsavel");

		// create or get LocationManager
		setupLocationManager();

		// Opens the WebView icon database in a private "icons" directory so that page favicons can
		// be delivered to onReceivedIcon.
		WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());

		mWebViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				// The bar stays indeterminate until the first onProgressChanged call switches it
				// to a 0–100 value.
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setIndeterminate(true);
				mFaviconView.setImageBitmap(favicon);
			}
			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				// fade out progress bar.
				AlphaAnimation animation1 = new AlphaAnimation(1,0);
				animation1.setDuration(FADEOUT_INTERVAL);
				animation1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
				mProgressBar.setAnimation(animation1);

				// The progress image is GONE when no initial image path was passed, or after an
				// earlier fade, and then it is left untouched.
				if (mProgressImageView.getVisibility() == View.VISIBLE) {
					// fade out progress-image.
					AlphaAnimation animation2 = new AlphaAnimation(1,0);
					animation2.setDuration(FADEOUT_INTERVAL);
					animation2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							mProgressImageView.setVisibility(View.GONE);
						}
					});
					mProgressImageView.setAnimation(animation2);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				try {
					Uri uri = Uri.parse(url);
					// The checks run in this order. For example, a link ending in a movie
					// extension opens an external player with the MIME type from FileUtils,
					// whatever its scheme.
					if ( FileUtils.isMovieFileExtention(url) ) {
						// 新しいActivityで動画再生
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.setDataAndType(Uri.parse(url), FileUtils.getMimeType(url));
						view.getContext().startActivity(i);
					} else if( url.indexOf("mailto:") == 0 ) {
					    Intent i = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
						view.getContext().startActivity(i);
				    } else if ( isLaunchActivity(uri) ) {
				    	Intent i = new Intent(Intent.ACTION_VIEW, uri);
						view.getContext().startActivity(i);
				    } else {
				    	// Any other URL goes to the default WebViewClient handling, which returns
				    	// false and lets this WebView load it.
				    	return super.shouldOverrideUrlLoading(view, url);
				    }
				} catch(Exception ex) {
					Log.v(TAG, "exception!. shouldOverrideUrlLoading. url="+url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				// Returning true tells the WebView not to load the URL, since another activity
				// took it.
				return true;
			}
			private boolean isLaunchActivity(Uri uri) {
				// A URL with no scheme gives a null scheme; the equals call then throws, and the
				// catch above handles it.
				return(uri.getScheme().equals("tel"));
			}
		};
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int progress) {
				// Leaves indeterminate mode so that real progress shows; progress runs from 0 to
				// 100.
				mProgressBar.setIndeterminate(false);
				mProgressBar.setProgress(progress);
			}
			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				mTitleView.setText(title);
			}
			@Override
			public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
				mFaviconView.setImageBitmap(icon);
			}
		});

		//Intent
		Intent intent = this.getIntent();
		String url = null;
		Bundle extra = intent.getExtras();
		// With no extras, url and all three ids stay null, and the progress image keeps its layout
		// visibility.
		if (extra != null) {
			url = extra.getString(IK_URL);

			// The token is added through UrlUtils.addQuery, so it reaches the server on the first
			// request only.
			if (AppPrefs.get("auth_token") != null) {
				url = UrlUtils.addQuery(url,"auth_token="+AppPrefs.get("auth_token"));
			}
			mSiteId = extra.getString(IK_SITE_ID);
			mSpotId = extra.getString(IK_SPOT_ID);
			mLayerId = extra.getString(IK_LAYER_ID);
			String initialImagePath = extra.getString(IK_INITIAL_IMAGE_PATH);
			// The decoded image shows while the first page loads and is faded out by
			// onPageFinished.
			if (initialImagePath != null) {
				Bitmap bm = BitmapFactory.decodeFile(initialImagePath);
				mProgressImageView.setImageBitmap(bm);
			} else {
				mProgressImageView.setVisibility(View.GONE);
			}
		}
		// query is left out of the log, it may carry the auth token
		Log.v(TAG, "url => " + (url != null ? Uri.parse(url).buildUpon().clearQuery().build().toString() : null));

		//Load
		mWebView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set before updates start. onPause stops updates after clearing it, so no
		// update arrives while paused.
		mLocationManager.setLocationListener(mLocationListener);
		mLocationManager.startUpdatingLocation();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mLocationManager.setLocationListener(null);
		mLocationManager.stopUpdatingLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the WebView's resources; the view must not be used after this.
		mWebView.destroy();
	}

	/**
	 * modified key event
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up event of Back is consumed; the key-down goes to super. Back moves
		// through the page history first and closes the screen only at its start.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (mWebView.canGoBack())
					mWebView.goBack();
				else
					finish();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/** ブラウザのメニューを表示 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.web, menu);
        return true;
    }

    /**  メニューの表示/非表示を切り替え */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem itemStop = menu.findItem(R.id.menu_web_stop);
		MenuItem itemReload = menu.findItem(R.id.menu_web_reload);
		MenuItem itemBack = menu.findItem(R.id.menu_web_back);
        MenuItem itemForward = menu.findItem(R.id.menu_web_forward);

		// 「戻る」「進む」の有効/無効を制御
		itemBack.setEnabled(mWebView.canGoBack());
		itemForward.setEnabled(mWebView.canGoForward());

		// Reloadメニューか、停止メニュー、どちらを表示するかを決める
		boolean running = mWebView.getProgress() < 100 ? true : false;
		itemStop.setVisible(running);
		itemReload.setVisible(!running);

        return true;
    }

    /**  メニューの選択に応じて画面を変える */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // True is returned for every item, including ids that match no branch.
        if( itemId == R.id.menu_web_reload ) {
    		mWebView.reload();
        } else if( itemId == R.id.menu_web_stop ) {
            mWebView.stopLoading();
        } else if( itemId == R.id.menu_web_back ) {
            mWebView.goBack();
        } else if( itemId == R.id.menu_web_forward ) {
            mWebView.goForward();
        } else if( itemId == R.id.menu_web_open_browser ) {
            // getUrl is null before any page has loaded, and then nothing is opened.
            String url = mWebView.getUrl();
            if (url != null) {
	            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            startActivity(i);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	Log.d(TAG, "onActivityResult");
    	if (intent != null) {
	    	ActivityController rtnAc = ActivityController.hasActivityController(intent);
			// The returned controller decides whether this screen's layer can be removed; doDelete
			// then does the removal.
			if (rtnAc != null && rtnAc.isDelete(mAc.getMylayer())) {	// 戻った先で前レイヤーを削除できる時は消す
				rtnAc.doDelete(this, intent);
			}
    	}
    }

    /**  LocationManager を作成or取得 */
	private void setupLocationManager() {
		// Shared LocationManager instance; listener and updates are attached only in onResume.
		mLocationManager = LocationManager.getInstance();

		// init for last location
		mLastLocation = mLocationManager.getLocation();
	}

	public String getSiteId() {
		return mSiteId;
	}
	public String getSpotId() {
		return mSpotId;
	}
	public String getLayerId() {
		return mLayerId;
	}
	public Location getLastLocation() {
		return mLastLocation;
	}

	/**
	 * The layer is incremented and the controller stored in the Intent before start, so the new
	 * screen carries it. This screen then finishes; CLEAR_TOP|SINGLE_TOP reuses a map screen
	 * already in the task.
	 */
	public void startGlobalMapActivity(String[] siteIds, String[] spotIds, Double lat, Double lng, String title) {
		Intent intent = GlobalMapIntent.create(this, siteIds, spotIds, lat, lng, Boolean.valueOf(false), title);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		mAc.incrementLayer();
		mAc.setInstanceToIntent(intent);
		startActivityForResult(intent, 0);
		finish();
	}
	public void startFloorNaviActivity (String url, String siteId, String spotId, Integer areaId) {
		// A null areaId passes through as null; the "RouteNavigation" extra is false here and true
		// in the route variant.
		Intent intent = FloorNaviLoadingActivity.createIntent(this, url, siteId, spotId, areaId != null ? Integer.valueOf(areaId.intValue()) : null, false);
		intent.putExtra("RouteNavigation", false);

		mAc.incrementLayer();
		mAc.setInstanceToIntent(intent);
		startActivityForResult(intent, 0);
	}

	public void startFloorNaviActivityWithRoute (String url, String siteId, String spotId, Integer areaId) {
		Intent intent = FloorNaviLoadingActivity.createIntent(this, url, siteId, spotId, areaId != null ? Integer.valueOf(areaId.intValue()) : null, false);
		intent.putExtra("RouteNavigation", true);

		mAc.incrementLayer();
		mAc.setInstanceToIntent(intent);
		startActivityForResult(intent, 0);
		// Passing 0,0 turns off the transition animation for this start only; the plain variant
		// keeps the default animation.
		overridePendingTransition(0,0);
	}

	/**
	 * Override method for js response.
	 * @param message
	 */
	public void onRecieveJsResult(String message) {
	}

	@Override
	public void finish() {
		// Every close takes this path, including Back and startGlobalMapActivity, so each one
		// plays the push-right animation.
		super.finish();
		// 左側から画面が飛び込んで来る用ポップする時のアニメーション
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Null until a page has loaded.
	 */
	public String getCurrentUrl() {
		return mWebView.getUrl();
	}

}
