/*
 * Merges a rolling history of Wi-Fi scans into one averaged scan per access point.
 * addRawScanResult keeps the history newest first and capped at historyLen. getFilteredScanResult
 * first deep-copies the history and drops readings whose level stayed frozen longer than
 * staleTime. It then groups the remaining readings by BSSID, applying aliveTime and averageTime,
 * and averages each group's level. Only the stored history and the four settings persist between
 * calls.
 */
package com.zalsavel.placeengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PeScanFilterNormalize implements PeScanFilter {

	// 一度に処理するスキャン結果の件数
	private int historyLen = 20;
	// スキャン結果を記憶しておく
	private List<PeScanResult> scanResults = new ArrayList<PeScanResult>();
	// この秒数の間変化がなかったら浮遊していると判断
	private int staleTime = 20;
	// この秒数の間見つからなかったら無視
	private int aliveTime = 10;
	// 平均化に使う時間(0以下なら制限なし)
	private int averageTime = 0;

	public int getHistoryLength() {
		return historyLen;
	}
	public int setHistoryLength(int historyLenth) {
		final int prev = this.historyLen;
		this.historyLen = historyLenth;
		
		// A length of 0 or below empties the list, and the isEmpty test stops the loop there for
		// negative values; the previous length is returned.
		while(!this.scanResults.isEmpty() && this.scanResults.size()> this.historyLen) {
			this.scanResults.remove(this.scanResults.size() -1);
		}
		return prev;
	}
	public int setStaleTime(int staleTime) {
		final int prev =this.staleTime;
		this.staleTime = staleTime;
		return prev;
	}
	public int getStaleTime() {
		return this.staleTime;
	}
	public int setAliveTime(int aliveTime) {
		final int prev = this.aliveTime;
		this.aliveTime = aliveTime;
		return prev;
	}
	public int getAliveTime() {
		return this.aliveTime;
	}
	public int setAverageTime(int averageTime) {
		final int prev = this.averageTime;
		this.averageTime = averageTime;
		return prev;
	}
	public int getAverageTime() {
		return this.averageTime;
	}
	@Override
	public void addRawScanResult(PeScanResult result) {
		this.scanResults.add(0, result) ;
		while(!scanResults.isEmpty() && scanResults.size() > historyLen) {
			scanResults.remove(this.scanResults.size() -1);
		}
	}
	@Override
	public PeScanResult getFilteredScanResult() {
		PeScanResult j;
		// Only the newest result is checked, so if it is null or empty the output is empty even
		// when older results still hold entries.
		if (scanResults == null || scanResults.size() == 0 || scanResults.get(0) == null || scanResults.get(0).size() == 0) {
			j = new PeScanResult();
		} else {
			// Every age test below subtracts an entry timestamp from this value, so stale, alive
			// and average times are compared in seconds.
			final long notTimeStamp = System.currentTimeMillis() / 1000L; // in second
			j = this.getFilteredScanResult(notTimeStamp);
		}
		return j;
	}

	private PeScanResult getFilteredScanResult(long time) {
		// The filter works on deep copies, so removing entries here never changes the stored
		// history.
		final List<PeScanResult> rsrs = this.removeCahcedAp(scanResults);
		final HashMap<String, List<PeScanResultEntry>> map = this.getBSSIDMap(time, rsrs);
		return this.calcSimpleAverage(map);
	}

	// 後続のスキャン結果で同一のRSSIのまま staleTime より前から残っているAPを削除する。
	private List<PeScanResult> removeCahcedAp(List<PeScanResult> scanResults) {
		List<PeScanResult> lsr = new ArrayList<PeScanResult>();
		for (PeScanResult scanResult: scanResults) {
			lsr.add(scanResult.clone());
		}
		// 先頭のエントリから、後ろに同一のエントリがあるかチェック(最後のエントリは使わない)
		for (int i = 0; i < (lsr.size() -1); i++) {
			Iterator<PeScanResultEntry> accessPointsIterator = lsr.get(i).iterator();
			while (accessPointsIterator.hasNext()) {
				final PeScanResultEntry entry = accessPointsIterator.next();
				final String mac = entry.getBssid();
				final int rssi = entry.getLevel();
				final long time = entry.getTimestamp();
				// 次に現れるまでの時間がstaleTime以上であるかチェック
				boolean isRemoved = false;
				boolean existsBeforeStaleTime = false;
				// Walks toward older results. isRemoved becomes true only after a same-level match
				// inside staleTime, and the entry is dropped when a later same-level match is
				// older than staleTime. Example with staleTime 20: the entry is at 100 with level
				// -60, the next result has -60 at 95 and the one after has -60 at 70, so
				// 100-70=30>20 and the entry is removed. If the -60 at 70 came directly next,
				// isRemoved would stay false and the entry would be kept.
				for (int j = (i + 1);j < lsr.size(); j++) {
					PeScanResultEntry other = (lsr.get(j)).get(mac);
					if (other == null || other.getLevel().intValue() != rssi) { // total matchするのか、それとも一度でも別の値があったらダメなのか。最初のに実装。
						isRemoved = false;
						break;
					}
					if ((time - other.getTimestamp()) > this.staleTime) {
						existsBeforeStaleTime = true;
						break;
					}
					isRemoved = true;
				}
				// staleTIme未満で出現して、その後見つからない場合には、朽ちたAPなので残す。
				if (isRemoved && existsBeforeStaleTime) {
					accessPointsIterator.remove();
				}
			}
		}
		// empty チェック
		Iterator<PeScanResult> scanResultListIterator = lsr.iterator();
		// Results left empty by the removal are dropped, so grouping sees only non-empty scans.
		while(scanResultListIterator.hasNext() ) {
			PeScanResult peScanResult = scanResultListIterator.next();
			if (peScanResult.size() == 0) {
				scanResultListIterator.remove();
			}
		}
		
		return lsr;
	}

	// 主にテスト用。近いサンプルをもってこれるならそっち使って
	public List<PeScanResult> removeCahcedApForTest(List<PeScanResult> scanResults) {
		return removeCahcedAp(scanResults);
	}

	/**
	 * Walks the cleaned results newest first, so each BSSID's list starts with its most recent
	 * reading, which the averaging step then uses as the template.
	 */
	private HashMap<String, List<PeScanResultEntry>> getBSSIDMap(long time, List<PeScanResult> scanResults) {
		HashMap<String, List<PeScanResultEntry>> map = new HashMap<String, List<PeScanResultEntry>>();
		Iterator<PeScanResult> scanResultListIterator = scanResults.iterator();
		while(scanResultListIterator.hasNext()) {
			PeScanResult scanResult = scanResultListIterator.next();

			Iterator<PeScanResultEntry> accessPointsIterator = scanResult.iterator();
			while(accessPointsIterator.hasNext()) {
				boolean isAcceptNewkey = true;
				PeScanResultEntry  entry = accessPointsIterator.next();
				// エントリが長く出現していなくても、map に存在するなら更新する
				// TODO: 浮きAPとかを完全にはじく場合には aliveTime より、staleTIme をはるかに大きく設定すれば良い。
				// TODO: 現状の staleTime < aliveTIme の場合に、出現時通知する場合にはもうすこし工夫が必要そう。
				if ((time-entry.getTimestamp()) > this.aliveTime) {
					isAcceptNewkey = false; 
				}
				if (this.averageTime > 0) {
					// This cut applies even to keys that already exist, so with averageTime set,
					// only readings that recent count toward the average.
					if((time - entry.getTimestamp()) > this.averageTime) {
						continue; // ave.time外のデータは無視
					}
				}
				
				List<PeScanResultEntry> entries = null;
				
				if (map.containsKey(entry.getBssid())) {
					entries = map.get(entry.getBssid());
				}
				else if (isAcceptNewkey) {
					entries = new ArrayList<PeScanResultEntry>();
				}
				if (entries != null) {
					entries.add(entry);
					map.put(entry.getBssid(), entries);
				}
			}
			
			if (scanResult.size() == 0) {
				scanResultListIterator.remove();
			}
		}
		
		return map;
	}
	
	// 今はスキャンしていなくてもmapに入っているものは含んでいる。
	
	private PeScanResult calcSimpleAverage(HashMap<String, List<PeScanResultEntry>> map) {
		// Output order follows HashMap key order, not scan order.
		PeScanResult result = new PeScanResult();
		Iterator<String> mapIterator = map.keySet().iterator();
		while(mapIterator.hasNext()) {
			List<PeScanResultEntry> entries = map.get(mapIterator.next());
			PeScanResultEntry tmpScanResult = null;
			Integer sum = 0;
			Iterator<PeScanResultEntry> iterator = entries.iterator();
			while(iterator.hasNext()) {
				PeScanResultEntry entry = iterator.next();
				if (tmpScanResult == null) {
					tmpScanResult = entry.clone();// タイムスタンプなどは最初のアイテムを使う。
				}
				sum += entry.getLevel();
			}
			// Each list holds at least one entry because a key is only created together with an
			// entry, so the divisor is at least 1. Integer division truncates toward zero: -60 and
			// -63 sum to -123, giving -61.
			tmpScanResult.setLevel(sum/ entries.size());
			result.add(tmpScanResult);
		}
		
		return result;
	}
}
