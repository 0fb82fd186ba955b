/*
 * Records an access point that was excluded from position estimation, counting how often it
 * appeared between its first and last timestamps. toJson renders it as one entry of an outlier
 * report.
 */
package com.zalsavel.placeengine;

/**
 * 位置推定の対象外となるスキャン結果（外れ値 : Outlier）と、
 * 出現回数、最初と最後に出現したタイムスタンプを保持するPeOutlier 
 * 
 *
 */
public class PeOutlier extends PeScanResultEntry {
	private int count;
	private long startTimestamp;
	private long lastTimestamp;
	
	/**
	 * デフォルトコンストラクタ
	 */
	PeOutlier() {
		count = 0;
	}
	/**
	 * 指定されたエントリから、カウントが1、タイムスタンプがエントリと同じインスタンスを生成します。
	 * @param entry 元となるエントリー
	 */
	PeOutlier(PeScanResultEntry entry) {
		// Starts at 1 because the source entry is the first sighting, with both timestamps set to
		// that entry's timestamp.
		count = 1;
		startTimestamp = entry.timestamp;
		lastTimestamp = entry.timestamp;
		BSSID = entry.BSSID;
		SSID  = entry.SSID;
		level = entry.level;
	}
	/**
	 * 該当APが出現した回数を取得する
	 * @return 出現回数
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * 指定されたPeScanResultEntryインスタンスが保持するAPと一致するかを判定
	 * @param otherEntry　判定対象のPeScanResultEntry
	 * @return 一致する場合true、それ以外の場合false
	 */
	public boolean equals(PeScanResultEntry otherEntry) {
		
		// Matching uses only BSSID and SSID, so differing level or timestamp still count as the
		// same AP.
		return BSSID.equals(otherEntry.BSSID) && (SSID.equals(otherEntry.SSID));
	}
	
	/**
	 * 出現回数を1インクリメントし、最終出現タイムスタンプを更新する。
	 * @param timestamp 最終出現時のスキャン結果のタイムスタンプ。
	 */
	public void incrementCount(long timestamp) {
		count++;
		lastTimestamp = timestamp;
	}
	@Override
	public String toJson() {
		// The timestamp array is ordered first-seen, count, last-seen, and all three are written
		// as quoted strings.
		return "{\"bssid\": \"" + BSSID + "\", " +
				       "\"hexessid\": \"" + hexEssid() + "\", " +
				       "\"timestamp\": [\"" + startTimestamp + "\", \"" + count + "\", \"" + lastTimestamp + "\"]}";
	}
	private String hexEssid() {

		byte[] byteEssid = SSID.getBytes();
		String result = "";
		for (byte b : byteEssid) {
			// Each byte becomes two lowercase hex digits; a negative byte such as -1 formats as
			// ff. The bytes come from the platform default charset.
			result += String.format("%02x", b);
		}
		return result;
		
	}
}
