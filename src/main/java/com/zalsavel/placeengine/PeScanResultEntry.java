/*
 * One access-point reading with BSSID, SSID, signal level and timestamp. PeScanResult fills its
 * package-private fields directly, and it can render itself as text or JSON.
 */
package com.zalsavel.placeengine;

public class PeScanResultEntry implements Cloneable  {
	long timestamp;
	String BSSID;
	String SSID;
	Integer level;
	
	public long getTimestamp() {
		return timestamp;
	}
	public String getBssid() {
		return BSSID;
	}
	public String getSsid() {
		return SSID;
	}
	
	public Integer getLevel() {
		return level;
	}
	/**
	 * Returns the previous level; the averaging step ignores this value.
	 */
	public Integer setLevel(Integer level) {
		Integer prev = this.level;
		this.level = level;
		return prev;
	}
	
	@Override
	public String toString() {
		return "BSSID:" + this.BSSID  + " SSID:" + this.SSID + " level:" + this.level;
	}
	public String toJson() {
		// The SSID goes out hex-encoded and the timestamp as a quoted string, while level is an
		// unquoted number.
		return "{\"bssid\":\"" + this.BSSID + "\", \"hexessid\":\"" + this.hexEssid() + "\", \"level\":" + this.level +", \"timestamp\":\"" + this.timestamp + "\"}";
	}
	
	private String hexEssid() {
		// Uses the platform default charset, and each byte becomes two lowercase hex digits,
		// negative bytes included, so A gives 41.
		byte[] byteEssid = this.SSID.getBytes();
		String result = "";
	
		for (byte b : byteEssid) {
			result = result + String.format("%02x", b);
		}

		return result; 
	}
	
	@Override
	public PeScanResultEntry clone() {
	    try {
            // Field-by-field copy. String and Integer are immutable, so setLevel on the copy does
            // not affect the source.
            return (PeScanResultEntry) super.clone();
	    } catch (CloneNotSupportedException e) {
	        throw new InternalError(e.toString());  
	    }  
	}
}
