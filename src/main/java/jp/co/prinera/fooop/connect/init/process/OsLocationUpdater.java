/*
 * Requests position updates from the enabled Android location providers and reports completion to
 * a Listener, either when a suitable fix arrives or when a timer posted on a Handler fires.
 * start() registers this object for GPS (unless faster mode is set) and for network, then posts
 * two delayed checks. onLocationChanged and both checks all lead into notifyListener, which marks
 * the run notified and calls cancel to unregister updates and drop pending checks. A non-GPS fix
 * that arrives while GPS was requested is only held, so a GPS fix can still complete the run
 * first.
 */
package jp.co.prinera.fooop.connect.init.process;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.util.Log;

import java.util.List;

/**
 * OSのGPS情報取得に関する機能を提供するクラス<br>
 * <br>
 * GPSもしくはネットワーク経由で位置情報を取得し、結果が得られるか一定時間経過すると完了となる。<br>
 * 完了が確定すると、Listenerを使用して通知する。<br>
 * GPSが有効となっている場合は<br>
 * １、GPSから結果が得られる<br>
 * ２、GPSから結果が得られない<br>
 * ３、GPS以外から結果が得られる<br>
 * ４、GPS以外から結果が得られない<br>
 * <br>
 * GPS以外から先に結果が得られると、GPSの結果を待つために処理を継続する。<br>
 * GPSの結果を待っている状態でGPSの結果が得られない場合は一定時間経過後に結果を有効とする。<br>
 */
public class OsLocationUpdater implements LocationListener {
	private static final String		TAG						= OsLocationUpdater.class
																	.getSimpleName();
	/**
	 * After 10,000 ms a held non-GPS fix is accepted; with nothing held, the wait continues until
	 * REQUEST_TIMEOUT (30,000 ms), which completes the run regardless.
	 */
	private static final long		GPS_TIMEOUT				= 10 * 1000;
	private static final long		REQUEST_TIMEOUT			= 30 * 1000;

	/**
	 * Locationの変更を通知するListener
	 */
	public interface Listener {
		/** GPSもしくはネットワーク経由の位置情報の取得完了を通知する。 */
		void onCompleted(OsLocationUpdater locationUpdater);
	}

	/** Listener */
	private Listener				listener;

	/** ロケーションマネージャ */
	private final LocationManager	locationManager;

	/** 通知済みを示すフラグ */
	private boolean					notified;

	/** GPS以外で取得した位置情報 */
	private Location				locationExceptGps;

	/** GPSでのlocation取得がリクエストされたかどうかを示すフラグ */
	private boolean					requestedGPS;

	/** 高速モードかどうか */
	private boolean					fasterMode;

	/** イベント発行用Handler */
	private Handler					handler;

	/** 位置情報取得リクエストのタイムアウト待ちタイマー */
	private Runnable				requestTimeoutChecker	= new Runnable() {
																@Override
																public void run() {
																	notifyListener();
																}
															};
	/** GPSのタイムアウト待ちタイマー */
	private Runnable				gpsTimeoutChecker		= new Runnable() {
																@Override
																public void run() {
																	// Example: a network fix arrives at 3 s and no GPS
																	// fix comes, so at 10 s this check finds the held
																	// fix and completes. If no fix at all has arrived by
																	// 10 s, it does nothing and the 30 s check completes
																	// the run without a location.
																	if (locationExceptGps != null) {
																		notifyListener();
																	}
																}
															};

	/**
	 * コンストラクタ
	 * 
	 * @param listener
	 */
	public OsLocationUpdater(Listener listener) {
		this.listener = listener;
		this.locationManager = (LocationManager) FocoApp.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		notified = false;
		locationExceptGps = null;
		requestedGPS = false;
		fasterMode = false;
	}

	/**
	 * Listenerへの通知
	 */
	private void notifyListener() {
		// Set before the callback so that fixes delivered during or after it are ignored by
		// onLocationChanged; cancel afterwards unregisters this listener and drops both pending
		// checks.
		notified = true;

		if (listener != null) {
			listener.onCompleted(this);
		}

		cancel();
	}

	/**
	 * 位置情報取得のリクエストを行う。
	 */
	public void start() {
		Log.i(TAG, "start updating location info");

		// Only enabled providers are returned, so a disabled GPS is not requested and the run
		// falls back to network alone.
		List<String> providers = locationManager.getProviders(true);

		boolean requested = false;
		// Reset on every start so a restarted updater carries over neither a held fix nor an
		// earlier completion.
		requestedGPS = false;
		notified = false;
		locationExceptGps = null;
		// GPSでの位置情報取得リクエストを発行
		if (!fasterMode) {
			if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				requested = true;
				requestedGPS = true;
			}
		}

		// ネットワークでの位置情報取得リクエストを発行
		if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			requested = true;
		}

		// 何もリクエストしなければ完了通知して終了
		if (!requested) {
			// With neither GPS nor network enabled, completion is reported synchronously inside
			// start and no timers are posted.
			notifyListener();
		} else {
			// 位置情報リクエスト時のタイムアウト待ちタイマーを発行
			if (handler != null) {
				// Checks posted by a previous start are removed first so they cannot complete this
				// new run early.
				handler.removeCallbacks(requestTimeoutChecker);
				handler.removeCallbacks(gpsTimeoutChecker);
			}
			// A Handler created this way binds to the calling thread's Looper, so start must run
			// on a thread that has one, and both checks run on that thread.
			handler = new Handler();
			handler.postDelayed(requestTimeoutChecker, REQUEST_TIMEOUT);
			handler.postDelayed(gpsTimeoutChecker, GPS_TIMEOUT);
		}
	}

	/**
	 * このインスタンスで行っている処理をやめる
	 */
	public void cancel() {
		locationManager.removeUpdates(this);
		if (handler != null) {
			handler.removeCallbacks(requestTimeoutChecker);
			handler.removeCallbacks(gpsTimeoutChecker);
		}
	}

	/**
	 * 位置情報変更時のコールバック
	 */
	@Override
	public void onLocationChanged(Location location) {
		// GPS待ちでGPS以外から取得した場合は保持し、それ以外は通知済みでなければ完了通知
		if (!notified) {
			Log.i(TAG, String.format("Updated location: [provider=%s, lat=%.6f,lon=%.6f,time=%d]",
					location.getProvider(), location.getLatitude(), location.getLongitude(),
					location.getTime()));
			// When GPS was not requested (faster mode or GPS disabled), the first fix from any
			// provider completes the run.
			if (requestedGPS && !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				locationExceptGps = location;
			} else {
				notifyListener();
			}
		}
	}

	/**
	 * 位置情報プロバイダー状態変更時のコールバック
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i(TAG, String.format("onStatusChanged: [provider=%s, status=%d]", provider, status));
	}

	/**
	 * 位置情報プロバイダー有効時のコールバック
	 */
	@Override
	public void onProviderEnabled(String provider) {
		Log.i(TAG, String.format("onProviderEnabled: [provider=%s]", provider));
	}

	/**
	 * 位置情報プロバイダー無効時のコールバック
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Log.i(TAG, String.format("onProviderDisabled: [provider=%s]", provider));
	}

	/**
	 * 高速モードを設定する。<br>
	 * 高速モードではGPSでの取得をリクエストせず、最初の受信とともに終了する。<br>
	 */
	public void setFasterMode(boolean flag) {
		fasterMode = flag;
	}
}
