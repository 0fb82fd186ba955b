package unnamed;

import java.util.TimerTask;

/**
 * A periodic fallback that requests a new WiFi scan once scan results stop arriving.
 */
public final class ScanTimerTask extends TimerTask {
  private SensorScanner owner;
  
  public ScanTimerTask(SensorScanner scanner) {
    owner = scanner;
  }
  
  @Override
  public final void run() {
    // Start a WiFi scan if no scan result has arrived for more than 2 seconds
    if (System.nanoTime() - owner.lastEventTime > 2e9) {
      owner.wifiManager.startScan();
    }
  }
}
