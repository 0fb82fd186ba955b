package com.zalsavel.placeengine;

/** PeScanFilter はフィルター機能を実装する
 *
 *  PeScanFilter を実装したフィルタークラスは、
 *  - スキャンして得た生のスキャン結果を addRawScanResult() に渡す。
 *  - 生のスキャン結果から目的に合わせたスキャン結果を生成し getFilteredScanResult() に渡す。
 *
 *  フィルタークラスの実装時にスレッドセーフを保証してもしなくてもお好きにどうぞ。
 */
public interface PeScanFilter {
	/**
	 * Every raw scan is fed in here before a filtered result is requested.
	 */
	public void addRawScanResult(PeScanResult scanResult);
	public PeScanResult getFilteredScanResult();
}
