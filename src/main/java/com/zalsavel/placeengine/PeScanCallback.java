/*
 * Receives raw and filtered scan results from each scan.
 */
package com.zalsavel.placeengine;

public interface PeScanCallback {
// 1回のスキャン毎に、生のスキャン結果が通知される
    void onRawScanResultObtain(PeScanResult scanResult);
// スキャン結果取得
    void onFilteredScanResultObtain(PeScanResult scanResult);
}
