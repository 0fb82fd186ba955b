/*
 * Wraps the singleton LocationManager for navigation: it passes position and heading fixes to one
 * listener on the UI thread and decides when repeated positioning failures mean the user is lost.
 * The last location and heading are static, so all instances share them. start() shows the Wi-Fi
 * prompt at most once per instance, and only if Wi-Fi settings were off at construction. It then
 * attaches the listener and starts updates on a background thread, and stop() detaches the
 * listener and halts updates.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.util.Log;
import com.zalsavel.util.WiFiSettingsUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NaviLocationManager{
	private static final String TAG = NaviLocationManager.class.getSimpleName();
	public interface OnLocationChangedListener{
		void onLocationChanged(Location location);
		void onHeadingChanged(float heading);
	}
	
	public static final int LOCATION_UPDATE_INTERVAL = 2000;
	/**
	 * The default lost-check window in seconds, and the failure count within it that must be
	 * exceeded; setLostCheckParams replaces both.
	 */
	public static final int LOST_CHECK_DURATION = 120;
	public static final int LOST_FAIL_THRESHOLD = 40;
	
	/**
	 * Sentinel compared by identity: lastLocation refers to this object while the user counts as
	 * lost, including before any fix arrives.
	 */
	private static final Location lostLocation = new Location(); // 消失 
	private static Location lastLocation = lostLocation;
	private static float lastHeading = 0;
	
	protected Activity activity;
	protected boolean needShowMessage;
	/**
	 * Failure times in seconds, pruned to the current window on each counted failure.
	 */
	private final List<Long> failTimes = new LinkedList<Long>();
	private int lostCheckDuration = LOST_CHECK_DURATION;
	private int lostFailThreshold = LOST_FAIL_THRESHOLD;
	private boolean isEnableToUpdateLocation;
	private OnLocationChangedListener onLocationChangedListener;
	protected LocationManager locationManager;
	protected int startCount;
	
	
	public NaviLocationManager(Activity activity) {
		this.activity = activity;

		// LocationManager
		this.locationManager = LocationManager.getInstance();
		prepareLocationManager(activity);

		// Wi-Fi
		WiFiSettingsUtils wiFiSettingsUtils = new WiFiSettingsUtils(activity);
		if (!wiFiSettingsUtils.isSettingsEnabled()) {
			this.needShowMessage = true;
		} else {
			this.needShowMessage = false;
		}
		this.isEnableToUpdateLocation = true;
	}
	public void start(){
		if (needShowMessage) {
			needShowMessage = false;
			Message msg = new Message(activity);
			View.OnClickListener positiveListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WiFiSettingsUtils wiFiSettingsUtils = new WiFiSettingsUtils(NaviLocationManager.this.activity);
					wiFiSettingsUtils.openSettings(NaviLocationManager.this.activity);
				}
			};
			msg.show(activity.getString( R.string.message_enable_wifi ), activity.getString( R.string.kCaption_Settings ), positiveListener, activity.getString( R.string.kCaption_Cancel ), null);
		}

		final int startId;
		// Each start() and stop() increments startCount under the lock, and the worker runs only
		// if no later call has done so. Example: start() and then stop() before the thread runs
		// leave startCount at 2 against startId 1, so the thread returns without attaching the
		// listener.
		synchronized (this) { startId = ++startCount; }
		new Thread( new Runnable() {
			@Override
			public void run() {
				synchronized (NaviLocationManager.this) {
					if (startId != startCount) { return; }
					locationManager.setLocationListener(locationListener);
					startUpdatingLocation();
				}
			}
		}).start();
	}
	public void stop(){
		synchronized (this) {
			// Invalidates any pending start() worker so it cannot reattach the listener after this
			// stop.
			startCount++;
			locationManager.setLocationListener(null);
			stopUpdatingLocation();
		}
	}
	
	public void setOnLocationChangedListener(OnLocationChangedListener listener){
		onLocationChangedListener = listener;
	}

	/**
	 * 直近の測位失敗回数が一定未満である(false)かどうかを取得する
	 */
	protected boolean isLostLocation(){
		long now = System.currentTimeMillis() / 1000; //ミリ秒を秒に変換
		// A failure is counted only while a fix from the last lostCheckDuration seconds exists;
		// with no fix or only a stale one, the user counts as lost at once.
		if (lastLocation != lostLocation && lastLocation.getTimestamp() >= now - lostCheckDuration) {
			// Example with the defaults: failures are kept for 120 s, and the 41st failure inside
			// that window makes the result true.
			failTimes.add(now);

			Iterator<Long> iter = failTimes.iterator();
			while (iter.hasNext()) {
				if (now - iter.next() > lostCheckDuration) {
					iter.remove();
				}
			}

			// 測位失敗回数が一定を超えていたら「見失った」状態とみなす
			return failTimes.size() > lostFailThreshold;
		}

		return true;
	}

	/**
	 * 測位失敗回数の一定の設定
	 * 
	 * @param second
	 *            N秒以内
	 * @param count
	 *            M回
	 */
	public void setLostCheckParams(int second, int count) {
		lostCheckDuration = second;
		lostFailThreshold = count;
	}

	private void notifyLocationChanged(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( onLocationChangedListener != null ){
					// Reads lastLocation when the UI thread runs, so it delivers the newest value
					// rather than the value at posting time.
					onLocationChangedListener.onLocationChanged(lastLocation);
				}
			}
		});
	}
	private void notifyHeadingChanged(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( onLocationChangedListener != null ){
					onLocationChangedListener.onHeadingChanged(lastHeading);
				}
			}
		});
	}

	/**
	 * Locationイベント取得
	 */
	protected LocationManager.LocationListener locationListener = new LocationAdapter() {
		@Override
		public void onUpdatedToLocation(LocationManager manager, Location newLocation, Location oldLocation ) {
			// While updates are disabled, fixes are dropped and lastLocation is left unchanged.
			if ( ! isEnableToUpdateLocation ){ return; }
			lastLocation = newLocation;
			notifyLocationChanged();
		}

		@Override
		public void onFailedToLocation(LocationManager manager) {
			// 位置消失チェック
			if (isLostLocation()) {
				// Not gated by isEnableToUpdateLocation, so loss of position is still reported
				// while updates are held.
				lastLocation = lostLocation;
				notifyLocationChanged();
			}
		}
		@Override
		public void onUpdatedHeading(LocationManager manager, float newHeading) {
			if ( ! isEnableToUpdateLocation ){ return; }
			lastHeading = newHeading;
			notifyHeadingChanged();
		}
	};

	private void prepareLocationManager(Context context) {
		locationManager.init(context);
	}

	public boolean startUpdatingLocation() {
		locationManager.startUpdatingLocation();
		Log.d(TAG, "startUpdaingLocation");

		return true;
	}

	public boolean stopUpdatingLocation() {
		locationManager.stopUpdatingLocation();
		Log.d(TAG, "stopUpdaingLocation");

		return true;
	}
	
	public LocationManager getLocationManager(){
		return locationManager;
	}
	
	public Location getLastLocation(){
		return lastLocation;
	}
	
	public void setEnableToUpdateLocation( boolean enable ){
		isEnableToUpdateLocation = enable;
	}
}
