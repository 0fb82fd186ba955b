/*
 * Supplies empty bodies for the LocationListener callbacks, so a subclass overrides only the ones
 * it uses.
 */
package com.zalsavel.pochi.floornavi;

import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.LocationManager;

public abstract class LocationAdapter implements LocationManager.LocationListener {
    @Override
    public void onUpdatedToLocation(LocationManager manager, Location newLocation, Location oldLocation) {
    }

    @Override
    public void onFailedToLocation(LocationManager manager) {
    }

    @Override
    public void onUpdatedHeading(LocationManager manager, float newHeading) {
    }
}
