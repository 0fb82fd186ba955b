package unnamed;

import android.net.wifi.ScanResult;

/**
 * The ScanResultMeasurement class is a subclass of {@link WifiMeasurement} and represents a
 * measurement from an access point received from an {@link android.net.wifi.ScanResult}.
 */
public final class ScanResultMeasurement extends WifiMeasurement {

	/**
	 * Create a ScanResultMeasurement measurement from a {@link android.net.wifi.ScanResult} receive from a wifi scan.
	 * 
	 * @param elapsedRealtimeMillis The time instance of the measurement.
	 * @param currentTimeMillis Time for measurement in milliseconds.
	 * @param scanResult The corresponding {@link android.net.wifi.ScanResult}.
	 */
	public ScanResultMeasurement(long elapsedRealtimeMillis, long currentTimeMillis, 
			ScanResult scanResult) {
		// The BSSID is stripped here and again in the super constructor; the second pass finds no
		// colons and changes nothing. A null SSID or capabilities makes new String throw
		// NullPointerException.
		super(elapsedRealtimeMillis, currentTimeMillis, new String(MathUtils.stripColons(scanResult.BSSID)), 
				new String(scanResult.SSID), new String(scanResult.capabilities), scanResult.frequency, scanResult.level);
	}

}
