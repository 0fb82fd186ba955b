/*
 * Holds three integer scan settings, with defaults of 5 for wait time, 1 for count and 3 for
 * maximum scan time, each read and replaced through plain accessors.
 */
package com.zalsavel.placeengine;

public class PeScanOption {
	private int scanWaitTime = 5;
	private int scanCount = 1;
	private int maxScanTime = 3;

	public int getScanWaitTime() {
		return scanWaitTime;
	}
	public void setScanWaitTime(int scanWaitTime) {
		this.scanWaitTime = scanWaitTime;
	}
	public int getScanCount() {
		return scanCount;
	}
	public void setScanCount(int scanCount) {
		this.scanCount = scanCount;
	}
	public int getMaxScanTime() {
		return maxScanTime;
	}
	public void setMaxScanTime(int maxScanTime) {
		this.maxScanTime = maxScanTime;
	}
}
