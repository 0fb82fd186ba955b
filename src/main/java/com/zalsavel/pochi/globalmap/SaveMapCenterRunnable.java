/*
 * Saves the global map's center and zoom to AppPrefs as one "latitude,longitude,zoom" string:
 * setMapCenter formats it and run writes it.
 */
package com.zalsavel.pochi.globalmap;

import java.util.Locale;

import com.zalsavel.pochi.AppPrefs;

public class SaveMapCenterRunnable implements Runnable {
	private String saveString;
	
	public void setMapCenter(double latitude, double longitude, int zoomlevel) {
		// Locale.US keeps a dot as the decimal separator; for example, 35.5, 139.25 at zoom 15
		// becomes "35.5000000,139.2500000,15".
		this.saveString = String.format(Locale.US, "%.7f,%.7f,%d", latitude, longitude, zoomlevel);
	}

	@Override
	public void run() {
		// Must follow setMapCenter; otherwise saveString is still null when it is written.
		AppPrefs.put("last_globalmap_location", this.saveString);
	}

}
