/*
 * A list of entries forming one Wi-Fi scan. It is either built from Android ScanResult objects or
 * started empty, can be searched by BSSID, and can be deep-copied so the normalizing filter can
 * edit copies freely.
 */
package com.zalsavel.placeengine;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PeScanResult extends ArrayList<PeScanResultEntry>  implements Cloneable {
	private static final long serialVersionUID = -5698608503539092412L;

	public PeScanResult()
	{
		super();
	}
	
	/**
	 * Every entry gets the same passed-in timestamp, since one platform scan becomes one result;
	 * only BSSID, SSID and level are copied.
	 */
	public PeScanResult(long timestamp, List<ScanResult> rawResult)
	{
		super();
		
		Iterator<ScanResult> iterator = rawResult.iterator();
		while(iterator.hasNext()) {
			ScanResult result = iterator.next();
			PeScanResultEntry entry = new PeScanResultEntry();
			entry.timestamp = timestamp;
			entry.BSSID = result.BSSID;
			entry.SSID = result.SSID;
			entry.level = result.level;
			add(entry);
		}
	}

	/**
	 * Linear search that returns the first entry whose BSSID matches, or null when none does.
	 */
	public PeScanResultEntry get(String macAddress) {
		Iterator<PeScanResultEntry> iterator = this.iterator();
		while(iterator.hasNext()) {
			PeScanResultEntry entry = iterator.next();
			if (entry.BSSID.equals(macAddress)) {
				return entry;
			}
		}
		return null;
	}
	
	@Override
	public PeScanResult clone() {
		PeScanResult r = new PeScanResult();
		Iterator<PeScanResultEntry> iterator = this.iterator();
		while(iterator.hasNext()) {
			PeScanResultEntry  s = iterator.next();
			r.add(s.clone());
		}
		return r;
	}
}
