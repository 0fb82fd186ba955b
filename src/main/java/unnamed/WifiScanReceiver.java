/*
 * Handles the WiFi scan-finished broadcast. It marks the scan complete and logs the results and
 * connection info. Each result gets the level offset and becomes a ScanResultMeasurement sharing
 * one nanoTime and one GMT time, which is dispatched and sent to listeners. If more than 0.6 s
 * passed since the previous event, it starts a new scan.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.List;

public final class WifiScanReceiver extends BroadcastReceiver {
  private SensorScanner owner;
  
  public WifiScanReceiver(SensorScanner scanner) {
    owner = scanner;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    owner.settings.setScanComplete(true);
    
    List<ScanResult> scanResults = owner.wifiManager.getScanResults();
    long eventTime = System.nanoTime(); // create a timestamp for the event
    long time = MathUtils.currentTimeGmt();
    
    owner.sensorReader.onWifiScan(eventTime, scanResults);
    
    ArrayList<ScanResultMeasurement> measurements = new ArrayList<ScanResultMeasurement>();
    for (ScanResult result : scanResults) {
      // This changes the ScanResult itself, after onWifiScan has already been called with the
      // list.
      result.level += owner.settings.getWifiLevelOffset(); // apply the configured signal level offset
      measurements.add(new ScanResultMeasurement(eventTime, time, result));
    }
    
    WifiInfo currentInfo = owner.wifiManager.getConnectionInfo();
    owner.sensorReader.onMessage(currentInfo.toString());

    ResultDispatcher.dispatch(measurements);
    SensorScanner.notifyListeners(owner, measurements);
    // 0.6E9 ns is 0.6 s; ScanTimerTask reads the same lastEventTime and rescans after 2 s of
    // silence.
    if (eventTime - owner.lastEventTime > 0.6E9) {
      
      boolean answer =  owner.wifiManager.startScan();
      if (answer) {
        owner.sensorReader.onMessage("wifi.startScan(): true");
      } else {
        owner.sensorReader.onMessage("wifi.startScan(): false");
      }
    }
    // This is set only after the check above, so that check compares against the previous event's
    // time.
    owner.lastEventTime = eventTime;
  }
}
