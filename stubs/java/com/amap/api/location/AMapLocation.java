// Stand-in for the AMap location SDK (com.amap.api.location): no vendor build is served.
package com.amap.api.location;

import android.location.Location;

/**
 * A location delivered by LocationManagerProxy.
 */
public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
