/*
 * Registers up to five circular geofences around the current site with the AMap location proxy,
 * and reacts to their broadcasts by starting or stopping indoor positioning. The constructor
 * stores the proxy and a PendingIntent in static fields, registers a static receiver on the
 * application context and starts periodic location requests. process, or the static
 * registerGeofence entry, then picks a site and adds one alert per configured point. The receiver,
 * PendingIntent and started flag are shared statically, and no fence is added before some
 * constructor has created the PendingIntent.
 */
package jp.co.prinera.fooop.connect.init.process;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zalsavel.pochi.floornavi.BuildingInfo;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.pochi.models.FocoSite;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

import jp.co.prinera.fooop.connect.base.ble.BLEIntentService;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * GeoFenceの設定を行うクラス<br>
 * <br>
 * サイト情報をもとにGeoFenceを設定する。<br>
 *
 */
public class RegisterGeofenceProcess extends LoadingProcess {

	private static final String						TAG									= RegisterGeofenceProcess.class.getSimpleName();
	public static final String						GEOFENCE_BROADCAST_ACTION			= "com.location.apis.geofencedemo.broadcast";
	public static String[]							geofenceIds;
	public static LocationManagerProxy				mLocationManagerProxy;
	/**
	 * 自動レイコン起動を行っているか
	 */
	public static boolean							started = false;
	private static PendingIntent					mPendingIntent;
	private Context									mContext;
	private static final String						EXTRA_GEOFENCE_TOKEN				= "geofence_token";
	/**
	 * 130 random bits as base-32 text, created once per class load; the PendingIntent carries it
	 * and the receiver checks it, so broadcasts lacking it are ignored.
	 */
	private static final String						GEOFENCE_TOKEN						= new BigInteger(130, new SecureRandom()).toString(32);

	/**
	 * GeoFenceの通知を受けるBroadcastReceiver
	 */
	private static BroadcastReceiver				mGeoFenceReceiver	= new BroadcastReceiver() {

																			@Override
																			public void onReceive(Context context, Intent intent) {

																				String action = intent.getAction();

																				// The filter also admits connectivity changes; those
																				// fail this action check and are ignored.
																				if (GEOFENCE_BROADCAST_ACTION.equals(action)
																						&& GEOFENCE_TOKEN.equals(intent.getStringExtra(EXTRA_GEOFENCE_TOKEN))) {

																					int status = intent.getExtras()
																							.getInt("status");
																					// A zero status is handled as leaving: the BLE
																					// service is stopped if it was started, the site
																					// flag is cleared, and indoor updates and their
																					// logging are stopped.
																					if (status == 0) {
																						if (started) {
																							BLEIntentService.exit(context.getApplicationContext(), geofenceIds);
																							started = false;
																						}
																						LogManager.getInstance().setNowUpdate(true);
																						LocationManager.getInstance().enterSiteGeoFence(false);
																						LocationManager.getInstance().stopUpdatingLocation();
																						LocationManager.getInstance().setWriteLogLocationListener(null);
																					} else if (!started) {
																						// 通知はフェンスごとに届く。測位の準備は入館ごとに一度だけ（地図の読み込みを重ねない）
																						if (!started) {
																							Intent i = BLEIntentService.createIntent(context.getApplicationContext(), geofenceIds);
																							context.getApplicationContext().startService(i);
																							started = true;
																						}
																						LocationManager.getInstance().enterSiteGeoFence(true);
																						// 在館ログの位置を地図のピクセル座標にする建物情報（フロアマップ画面と同じもの）
																						try {
																							FocoBuildingMap.getInstance().setBuildingInfo(new BuildingInfo(context.getAssets().open("ISID_20140225_bi.json")));
																						} catch (IOException e) {
																							Log.e(TAG, "failed to read the building info", e);
																						}
																						// Initialisation comes before the log listener is
																						// set and updates are started; each fix delivered
																						// afterwards is written as an indoor location log.
																						LocationManager.getInstance().init(context);
																						LocationManager.getInstance().setWriteLogLocationListener(new LocationManager.WriteLogLocationListener() {
																							@Override
																							public void onUpdatedToLocation(LocationManager manager, com.zalsavel.pochi.maputil.Location location) {
																								LogManager.getInstance().writeIndoorLocationLog(location);
																							}
																						});
																						LocationManager.getInstance().startUpdatingLocation();
																					}
																				}
																			}
																		};

	public RegisterGeofenceProcess(Context context, ProcessingListener listener) {
		super(listener);

		mContext = context;

		// Stored statically so the static fence methods and removeGeoFenceAlert can reach it after
		// construction.
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		IntentFilter fliter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		fliter.addAction(GEOFENCE_BROADCAST_ACTION);
		// Registered on the application context, so the receiver outlives the context that was
		// passed in.
		context.getApplicationContext().registerReceiver(mGeoFenceReceiver, fliter);
		Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
		intent.setPackage(context.getApplicationContext().getPackageName());
		intent.putExtra(EXTRA_GEOFENCE_TOKEN, GEOFENCE_TOKEN);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent and
		// refreshes its extras, so every fence and removeGeoFenceAlert refer to the same target.
		mPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Requests "lbs" positions every 1 * 60 * 1000 = 60,000 ms with a distance argument of 30;
		// every callback of this listener has an empty body.
		mLocationManagerProxy.requestLocationData("lbs", 1 * 60 * 1000, 30, new AMapLocationListener(){

			@Override
			public void onLocationChanged(AMapLocation arg0) {
			}

			@Override
			public void onProviderDisabled(String arg0) {
			}

			@Override
			public void onProviderEnabled(String arg0) {
			}

			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			}

			@Override
			public void onLocationChanged(Location arg0) {
			}});
	}

	/**
	 * 処理開始
	 */
	@Override
	public void process() {
		// Reports progress 0 of 10; registration then runs synchronously, and onProcessed follows
		// within the same call.
		listener.onProcessing(this, 0, 10);

		registerGeofence(mContext, this, listener);
	}

	/**
	 * LoadingProcessクラスの実装を満たすだけのダミー
	 */
	@Override
	public void cancel() {
		// No-Operator
	}

	/**
	 * GeoFenceを設定する
	 */
	public static void registerGeofence(Context context) {
		// Entry without a process or listener; it relies on a constructor having already set the
		// static proxy and PendingIntent, otherwise every fence is skipped.
		registerGeofence(context, null, null);
	}

	/**
	 * GeoFenceを設定する
	 */
	private static void registerGeofence(Context context, RegisterGeofenceProcess process,
			ProcessingListener listener) {

		FocoSite site = null;
		// Prefers the site of an initialised building map, otherwise the first stored site. When
		// no site is stored, site stays null, no fence is added, and the listener is still told of
		// success.
		if (FocoBuildingMap.isInitialized()) {
			site = (FocoSite) FocoBuildingMap.getInstance().getSite();
		} else {
			List<Site> sites = Site.newInstance().findAll();
			if (sites != null && sites.size() > 0) {
				site = (FocoSite) sites.get(0);
			}
		}

		createGeofence(site);

		if (listener != null) {
			listener.onProcessed(process, null);
		}
	}

	/**
	 * サイト情報をもとにGeoFenceを設定する
	 */
	private static void createGeofence(FocoSite site) {

		// 各ジオフェンス情報を生成する
		if (site != null) {
			float radius = (float) site.getGeoFenceRadius();
			// The radius has a floor of 100: a site value of 40 becomes 100, while 250 is kept.
			if (radius < 100) {
				radius = 100;
			}
			createGeofence("geofence1", site.getGeoFenceLatitude1(), site.getGeoFenceLongitude1(),
					radius);
			createGeofence("geofence2", site.getGeoFenceLatitude2(), site.getGeoFenceLongitude2(),
					radius);
			createGeofence("geofence3", site.getGeoFenceLatitude3(), site.getGeoFenceLongitude3(),
					radius);
			createGeofence("geofence4", site.getGeoFenceLatitude4(), site.getGeoFenceLongitude4(),
					radius);
			createGeofence("geofence5", site.getGeoFenceLatitude5(), site.getGeoFenceLongitude5(),
					radius);
			
			// The five ids are published only when a site exists, and they are handed to the BLE
			// service on entry and exit. With a null site the previous array, possibly null,
			// remains.
			geofenceIds = new String[5];
			geofenceIds[0] =  "geofence1";
			geofenceIds[1] = "geofence2";
			geofenceIds[2] = "geofence3";
			geofenceIds[3] = "geofence4";
			geofenceIds[4] = "geofence5";
		}
	}

	/**
	 * ジオフェンス情報の登録を行う
	 */
	private static void createGeofence(String id, double lat, double lon, float radius) {

		// ジオフェンスのパラメータが正常かチェックする
		if (radius < 0) {
			return;
		}
		if (mPendingIntent == null) {
			return;
		}

		// -999 は緯度未設定を示す
		if (lat != -999) {
			try {
				// Expiry is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, three days, which still fits
				// in an int.
				mLocationManagerProxy.addGeoFenceAlert(lat, lon, radius, 3 * 24 * 60 * 60
						* 1000, mPendingIntent);
				Log.i(TAG, String.format("add geofence : %s %.6f %.6f %.2f", id, lat, lon, radius));
			} catch (IllegalArgumentException e) {
				Log.e(TAG, String.format("failed to create geofence : %s %.6f %.6f %.2f : %s", id,
						lat, lon, radius, e.getMessage()));
			}
		}
	}

	/**
	 * 登録したGeoFenceを削除する
	 */
	public static void removeGeoFenceAlert() {
		// Removes the alerts registered with the shared PendingIntent; does nothing if no
		// constructor has run yet.
		if (mPendingIntent != null) {
			mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
		}
	}
}
