package unnamed;

import java.util.ArrayList;

/**
 * Implemented by the entries of SensorScanner.listeners. They are told about scan results and
 * display rotation changes.
 */
public interface ScanObserver {
  /**
   * Called with the measurements of a WiFi scan
   * @param measurements the measurements of the scan
   */
  public void onScanResults(ArrayList<ScanResultMeasurement> measurements);
  
  /**
   * Called when the display rotation changes
   */
  public void onOrientationChanged();
}
