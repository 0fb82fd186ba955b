/*
 * Keeps a scan time and up to MAX_AP_NUM access points converted to PeQueryEntry, and renders them
 * as the wifi member of a query JSON.
 */
package com.zalsavel.placeengine;

import java.util.List;

public class PeQueryInfo {
	static final String TAG = "PELib";
	static final int MAX_AP_NUM = 32; // query は 32 AP まで

	long rp_time = 0; // 0は無効値
	double rp_lon = -5448.0;
	double rp_lat = -5448.0;
	long time;
	PeQueryEntry[] entries;

	PeQueryInfo(long time, List<PeScanResultEntry> ap_list) {
		this.time = time;

		// ap_list の受け取りについて,
		// 他は数の確認をして受け取る．

		int num = (ap_list.size() < MAX_AP_NUM) ? ap_list.size() : MAX_AP_NUM;
		// Only the first MAX_AP_NUM list items are kept: 40 scanned APs give 32 entries, and 5
		// give 5.
		entries = new PeQueryEntry[num];
		for (int i=0; i<num; i++)
		{
			entries[i] = new PeQueryEntry(ap_list.get(i));
		}
	}


	PeQueryInfo(long time, List<PeScanResultEntry> ap_list, int type) {
		this.time = time;

		// ap_list の受け取りについて,
		// 他は数の確認をして受け取る．

		int num = (ap_list.size() < MAX_AP_NUM) ? ap_list.size() : MAX_AP_NUM;
		entries = new PeQueryEntry[num];
		for (int i=0; i<num; i++)
		{
			entries[i] = new PeQueryEntry(ap_list.get(i));
		}
	}

	public String toString()
	{
		String str = "";


		// The count is followed directly by the ESSIDs, with no separators.
		str += String.valueOf(entries.length);

		for (int i=0; i<entries.length; i++){
			str += entries[i].essid;
		}

		return str;
	}
	String toJSON(String ver) {
		String aps = "\"aps\":[";

		if (entries != null) {
			for (int i = 0; i < entries.length; ++i) {
				aps += entries[i].toJSON(ver);

				if (i + 1 < entries.length)
					aps += ",";
			}
		}

		aps += "]";

		// This returns a member fragment, not a complete object, so the caller must wrap it inside
		// braces.
		return "\"wifi\":{" + "\"timestamp\":" + time + ", " + aps + "}";
	}
}
