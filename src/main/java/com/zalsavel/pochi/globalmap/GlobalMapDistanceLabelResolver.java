/*
 * Builds the distance text shown for a place in a map list, measured from the location
 * LocationManager currently holds to the place's coordinates. It picks one of four string
 * resources: too far, a kilometre format, a metre format or too close.
 */
package com.zalsavel.pochi.globalmap;

import android.content.Context;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.pochi.maputil.MapListAdapter;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.util.GeoUtils;

public class GlobalMapDistanceLabelResolver implements MapListAdapter.LabelResolver
{
    private Context context;
    private LocationManager locationManager;

    public GlobalMapDistanceLabelResolver(Context context, LocationManager locationManager)
    {
        this.context = context;
        this.locationManager = locationManager;
    }

    @Override
    public String getLabel(Place place)
    {
        // Stays null when there is no location or either current coordinate is NaN, so the caller
        // gets no label in those cases.
        String label = null;
        Location location = locationManager.getLocation();
        if(location != null)
        {
            Location.Coordinate coordinate = location.getCoordinate();
            if(!Double.isNaN(coordinate.getLatitude()) && !Double.isNaN(coordinate.getLongitude()))
            {
                // The cast to long drops the fraction before a band is chosen, so 50.9 becomes 50
                // and falls in the too-close band.
                long distance = (long) GeoUtils.geoDist(place.getLatitude(), place.getLongitude(), coordinate.getLatitude(), coordinate.getLongitude());
                if(distance >= 1000000)
                {
                    label = context.getString(R.string.map_distance_too_far);
                }
                else if(distance > 1000)
                {
                    // Integer division truncates, so 2999 gives 2. The band starts above 1000, so
                    // exactly 1000 goes to the metre branch.
                    distance = distance / 1000;
                    label = String.format(context.getString(R.string.map_distance_format_km), distance);
                }
                else if(distance > 50)
                {
                    // Rounds to the nearest 10: 347 gives 34.7, which rounds to 35 and becomes
                    // 350; 1000 stays 1000.
                    distance = Math.round(((double) distance) / 10) * 10;
                    label = String.format(context.getString(R.string.map_distance_format_m), distance);
                }
                else
                {
                    // Covers 50 and below, including 0.
                    label = context.getString(R.string.map_distance_too_close);
                }
            }
        }
        return label;
    }
}
