package unnamed;

import java.io.Serializable;

/**
 * The WifiMeasurement class represents measurements from a wifi access point.
 */
public class WifiMeasurement implements Serializable {
    /**
     * ScanResultMeasurement passes elapsed realtime here and wall-clock time into timeInMillis, so
     * the two fields come from different clocks.
     */
    public long time;
    public long timeInMillis;
    public String bssid;
    public String ssid;
    public String capabilities;
    public int frequency;
    /**
     * For scan results this comes from ScanResult.level, which is in dBm.
     */
    public int level;

    /**
     * Creates a wifi measurement instance.
     *
     * @param time The time instance of the measurement.
     * @param timeInMillis Time for measurement in milliseconds.
     * @param bssid The BSSID of the access point; colons are removed.
     * @param ssid The SSID of the access point.
     * @param capabilities The capabilities of the access point.
     * @param frequency The frequency of the measurement.
     * @param level The level of the measurement.
     */
    public WifiMeasurement(long time, long timeInMillis, String bssid,
                           String ssid,  String capabilities, int frequency, int level) {
        this.time = time;
        this.timeInMillis = timeInMillis;
        // Stored without colons, so "aa:bb:cc" becomes "aabbcc". A null bssid throws
        // NullPointerException.
        this.bssid = MathUtils.stripColons(bssid);
        this.ssid = ssid;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.level = level;
    }

    /**
     * Converts an instance to a string.
     *
     * @return A string representing the instance.
     */
    @Override
    public String toString() {
        String out = "";

        out = "WifiMeasurement: ";
        out = out + "time="+time+", ";
        out = out + "timeInMillis="+timeInMillis+", ";
        out = out + "level="+level+", ";
        out = out + "frequency="+frequency+", ";
        out = out + "BSSID="+bssid+", ";
        out = out + "SSID="+ssid+", ";
        out = out + "capabilities="+capabilities+", ";

        // The text ends with a trailing ", ".
        return out;
    }



}
