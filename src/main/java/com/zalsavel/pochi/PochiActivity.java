/*
 * Splash activity that fades in a splash layout, shows an agreement on first launch, then runs app
 * init and the UUID fetch on a worker thread. Once a UUID is ready, a runnable polls on the UI
 * handler until the minimum display time has passed since fade-in ended. It then starts the
 * fade-out, and the end of the fade-out opens the main map activity. If the UUID fetch fails, a
 * yes/no dialog retries or closes the splash. The launched flag, set when state is saved, makes
 * both a restore and onResume finish the activity, so the splash is not shown again.
 */
package com.zalsavel.pochi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;

import com.zalsavel.util.Log;
import com.zalsavel.widget.AgreementView;
import com.zalsavel.widget.FadeLayout;

public class PochiActivity extends Activity {
	
	// ////////////////////////////////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////////////////////////////////
    private final static String TAG = "PochiActivity";
    
	/** 終了チェック間隔 */
	private static final long WATCH_INTERVAL = 100;
	
    /** 最低限のスプラッシュ表示時間(ミリ秒) */
    private static final long SPLASH_SHOWING_WAIT = 1000;
    
    /** 初回起動時の最低限のスプラッシュ表示時間(ミリ秒) */
    private static final long SPLASH_SHOWING_WAIT_FIRSTTIME = 2000;
    
    /** フェードアウトの時間(ミリ秒) */
    private static final int FADEOUT_DURATION = 1000;
	
	// ////////////////////////////////////////////////////////////////////
	// Fields
	// ////////////////////////////////////////////////////////////////////
	
	private long waitTime;
	/**
	 * fadeInFinishTime of 0 means fade-in has not ended, so polling continues. For example, on a
	 * non-first launch with fade-in ending at 5000 ms uptime, fade-out starts at the first poll at
	 * 6000 or later. Re-posting stops once fadeout is called.
	 */
	private Runnable watchFinishRunner = new Runnable() {
		@Override
		public void run() {
			if (fadeInFinishTime != 0) {
				long current = SystemClock.uptimeMillis();
				if (current - fadeInFinishTime >= waitTime) {
					FadeLayout splash = (FadeLayout)findViewById(R.id.splash_layout);
					splash.fadeout();
					return;
				}
			}
			handler.postDelayed(watchFinishRunner, WATCH_INTERVAL);
		}
	};
	
	private Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Both fade directions end here. Fade-in records the start of the wait that the watcher
		// measures and sets a 1000 ms duration for the coming fade-out; fade-out opens the main
		// screen unless the activity is finishing.
		@Override
		public void onAnimationEnd(Animation animation) {
			FadeLayout splash = (FadeLayout)findViewById(R.id.splash_layout);
			switch (splash.getFadeDirection()) {
			case FADEIN:
				fadeInFinishTime = SystemClock.uptimeMillis();
				splash.setDuration(FADEOUT_DURATION);
				break;
			case FADEOUT:
				if (!isFinishing()) {
					startMainActivity();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** メインループ用。UIスレッドと同じもの */
	private Handler handler = null;
	
	private long fadeInFinishTime = 0;
	
    private boolean launched = false;

    private Activity me = this;
	
	// ////////////////////////////////////////////////////////////////////
	// OverRide Methods
	// ////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A saved "launched" flag means this splash already ran once, so a recreated instance
        // closes at once.
        if (savedInstanceState != null) {
            Boolean onceOnCreate = savedInstanceState.getBoolean("launched");
            if (onceOnCreate) {
              finish();
              return;
            }
        }
		
		setContentView(R.layout.pochi);

        ((App)getApplication()).setIsFirstStartUp(true);

		Log.v(TAG, "start");
		fadeInFinishTime = 0;

		// The worker thread below tells first launch apart by comparing waitTime with the
		// first-time constant, so the two wait constants must stay different.
		if (((App)getApplication()).isFirstLaunch()) {
			waitTime = SPLASH_SHOWING_WAIT_FIRSTTIME;
		} else {
			waitTime = SPLASH_SHOWING_WAIT;
		}
		((FadeLayout)findViewById(R.id.splash_layout))
				.setAnimationListener(fadeListener);
		
		// Created on the UI thread, so runnables posted from worker threads run on the UI thread.
		handler = new Handler();
		// On first launch, work hops back to the UI thread to show the agreement view. Otherwise
		// init runs on this worker thread, because the UUID fetch blocks until its HTTP request
		// finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitTime == SPLASH_SHOWING_WAIT_FIRSTTIME) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showAgreement();
						}
					});
				} else {
					init();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on a worker thread. A failed UUID fetch posts the retry dialog to the UI thread;
	 * success starts the watcher unless the activity is finishing.
	 */
	private void init() {
		
		App app = (App)getApplication();
		app.init();
		
		UUIDInfoProvider uuIDInfo = UUIDInfoProvider.getInstance();
    	if (!uuIDInfo.init()) {
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    				showRetryMessage();
    			}
    		});
    	} else {
    		if (!isFinishing()) {
				handler.postDelayed(watchFinishRunner, WATCH_INTERVAL);
    		}
    	}
		
		
	}
	
	/**
	 * Agree hides the view and runs init on a new thread; any other state closes the splash.
	 */
	private void showAgreement() {
		AgreementView agreement = new AgreementView(this);
		agreement.showAgreement(getString(R.string.agreement_file), false, new AgreementView.OnTapButtonListener() {
			@Override
			public void onTap(AgreementView view, AgreementView.State state) {
				if (state == AgreementView.State.Agree) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							init();
						}
					}).start();
					view.hide();
				} else {
					finish();
				}
			}
		});
	}
	
    /**
     * launched is set only in onSaveInstanceState, so coming back after the state was saved closes
     * the splash.
     */
    @Override
    protected void onResume() {
      super.onResume();
      if (launched) {
        finish();
      }
    }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("launched", true);
	launched = true;
  }

  @Override
  protected void onDestroy() {
	  Log.v(TAG, "onDestroy()");
	  
		super.onDestroy();
	}

  /**
   * UUID取得失敗時に出すメッセージ
   */
  private void showRetryMessage() {
  	// Yes repeats only the UUID fetch, not app.init, with the same failure and success handling as
  	// init; No closes the splash.
  	Message msg = new Message(this);
  	msg.showYesNo(getString(R.string.message_uuid_failure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						UUIDInfoProvider uuIDInfo = UUIDInfoProvider.getInstance();
						if (!uuIDInfo.init()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showRetryMessage();
								}
							});
						} else if (!isFinishing()) {
							handler.postDelayed(watchFinishRunner, WATCH_INTERVAL);
						}
					}
				}).start();
  		}
  	}, new View.OnClickListener() {
  		@Override
    	public void onClick(View v) {
    		me.finish();
  		}
  	});
  }

  /**
   * The target class is looked up in AppDefs.kActivityMap by the key "global_map"; the splash is
   * not finished here and relies on the launched flag.
   */
  protected void startMainActivity() {
  	Intent intent = new Intent(this, AppDefs.kActivityMap.get("global_map"));
		startActivity(intent);
	}
}
