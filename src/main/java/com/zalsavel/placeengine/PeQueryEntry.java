package com.zalsavel.placeengine;

public class PeQueryEntry {
	static final String TAG = "PELib";

	short[] bssid;
	String essid;
	int level;

	
	/**
	 * db_entry に格納されている bssid(hex:hex:hex) から，
	 * 6つのshort型の数値で表されたbssid に戻していき，
	 * その他，level, essid もインスタンス変数へコピーする．
	 * @param db_entry
	 */
	public PeQueryEntry(PeScanResultEntry db_entry) {
		bssid = new short[6];
		// bssid のコピー
		String[] tmp = db_entry.BSSID.split(":");
		for (int i=0; i<tmp.length; i++)
		{
			bssid[i] = Short.parseShort(tmp[i], 16);
		}
		essid = db_entry.SSID;
		level = db_entry.level;
	}
	public String toJSON(String ver) {
		// bssid の 数値から16進数形式の文字列への変換
		String mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", bssid[0], bssid[1], bssid[2], bssid[3], bssid[4], bssid[5]);
		
		// essid エンコーディング
		String hexssid = PeUtil.stringToHexString(essid);

		return "{ \"bssid\" : \"" + mac + "\", " +
				     "\"hexessid\" : \"" + hexssid + "\", " +
				      "\"rssi\" : " + level + "}";
	}
}
