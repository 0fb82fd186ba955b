/*
 * Checks whether the GPS or network location provider is enabled, using the Context passed to the
 * constructor. It can also open the system location source settings screen from a given Activity.
 */
package com.zalsavel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class LocationSettingsUtils {
	
	private Context context;
	
	public LocationSettingsUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * 位置情報設定が有効かを返します。
	 * @return 位置情報が有効
	 */
	public boolean isSettingsEnabled() {
		LocationManager lm = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being enabled is enough for true.
		return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
	
	/**
	 * 位置情報設定の画面へ遷移します。
	 */
	public void openSettings(Activity activity) {
		Intent i = new Intent();
		i.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(i);
	}

}
