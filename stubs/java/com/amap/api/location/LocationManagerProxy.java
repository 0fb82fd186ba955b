// Stand-in for the AMap location SDK (com.amap.api.location): no vendor build is served.
// There is no AMap location service here: the device's location is handed in with
// feedLocation (by a test or at start-up). Each fed location goes to the listeners of
// requestLocationData, and each geofence it enters or leaves sends its PendingIntent with the
// extra "status" (1 = entered, 0 = left), as the SDK's geofence alerts do.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Location requests and geofence alerts.
 */
public class LocationManagerProxy {

    private static LocationManagerProxy instance;

    private final Context context;
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private final List<GeoFence> fences = new ArrayList<GeoFence>();

    /** One registered fence and whether the last location was inside it. */
    private static class GeoFence {
        double latitude;
        double longitude;
        float radius;
        /** Elapsed-realtime ms after which the fence is dropped; -1 for never. */
        long expiresAt;
        PendingIntent intent;
        boolean inside;
    }

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One per app process: a new Application (as each Robolectric test makes) starts without fences.
     */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    /**
     * Registers a listener for the locations of the provider. The stand-in delivers every fed
     * location, whatever the interval and distance.
     */
    public synchronized void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Adds a circular fence. expiration is in ms from now; -1 keeps it for good.
     */
    public synchronized void addGeoFenceAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        if (radius <= 0) {
            throw new IllegalArgumentException("radius must be positive: " + radius);
        }
        GeoFence fence = new GeoFence();
        fence.latitude = latitude;
        fence.longitude = longitude;
        fence.radius = radius;
        fence.expiresAt = (expiration == -1) ? -1 : SystemClock.elapsedRealtime() + expiration;
        fence.intent = intent;
        fences.add(fence);
    }

    /**
     * Removes every fence registered with the PendingIntent.
     */
    public synchronized void removeGeoFenceAlert(PendingIntent intent) {
        for (int i = fences.size() - 1; i >= 0; i--) {
            if (fences.get(i).intent.equals(intent)) {
                fences.remove(i);
            }
        }
    }

    /**
     * Hands the device's current location to the stand-in (provider "lbs").
     */
    public void feedLocation(double latitude, double longitude) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());

        List<AMapLocationListener> targets;
        List<GeoFence> changed = new ArrayList<GeoFence>();
        synchronized (this) {
            targets = new ArrayList<AMapLocationListener>(listeners);
            long now = SystemClock.elapsedRealtime();
            float[] distance = new float[1];
            for (int i = fences.size() - 1; i >= 0; i--) {
                GeoFence fence = fences.get(i);
                if (fence.expiresAt != -1 && fence.expiresAt < now) {
                    fences.remove(i);
                    continue;
                }
                Location.distanceBetween(latitude, longitude, fence.latitude, fence.longitude, distance);
                boolean inside = distance[0] <= fence.radius;
                if (inside != fence.inside) {
                    fence.inside = inside;
                    changed.add(0, fence);
                }
            }
        }

        for (AMapLocationListener l : targets) {
            l.onLocationChanged(location);
        }
        for (GeoFence fence : changed) {
            Intent fillIn = new Intent();
            fillIn.putExtra("status", fence.inside ? 1 : 0);
            try {
                fence.intent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                removeGeoFenceAlert(fence.intent);
            }
        }
    }
}
