// Stand-in for the AMap location SDK (com.amap.api.location): no vendor build is served.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the locations requested with LocationManagerProxy.requestLocationData.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
