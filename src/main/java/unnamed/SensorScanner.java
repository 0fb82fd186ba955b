/*
 * Holds the Android services, shared singletons and state for a sensor and Wi-Fi scan. The
 * constructor takes the sensor and Wi-Fi managers from the given Context, and a SensorEventHandler
 * is built around this scanner. notifyListeners fans results out to the observers in listeners,
 * and stop tears down the Wi-Fi receiver and the scan timer.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class SensorScanner {
    public Context context;
    public SensorManager sensorManager;
    public WifiManager wifiManager;
    public LogSessionRecorder sensorReader = LogSessionRecorder.getInstance();
    public Settings settings = Settings.getInstance();
    public BroadcastReceiver wifiScanReceiver;
    
    public Timer scanTimer;
    public List configuredNetworks;
    public WifiManager.WifiLock wifiLock;
    long lastEventTime = 0;
    int lastRotation = -1;
    public List listeners = new ArrayList();
    public boolean active = false;
    private boolean registered = false;
    private boolean wifiRegistered = false;
    public final SensorEventListener sensorListener = new SensorEventHandler(this);
    
    public SensorScanner(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.context = context;
    }

    // Passes the given results to every registered listener.
    static void notifyListeners(SensorScanner scanner, ArrayList results) {
        // The raw list is cast to ScanObserver here, so any other element type added to listeners
        // fails with ClassCastException during the loop.
        for (ScanObserver listener : (List<ScanObserver>) scanner.listeners) {
            listener.onScanResults(results);
        }
    }
    
    public void stop() {
        if (wifiScanReceiver != null) {
            // From SDK level ECLAIR_MR1 on, an IllegalArgumentException from unregistering is
            // caught and printed, which leaves wifiScanReceiver set; below that level the
            // exception reaches the caller.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR_MR1) {
                try {
                    context.unregisterReceiver(wifiScanReceiver);
                    wifiScanReceiver = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace(); 
                }
            } else {
                context.unregisterReceiver(wifiScanReceiver);
                wifiScanReceiver = null;
            }
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer.purge();
        }
    }
}
