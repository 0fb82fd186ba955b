/*
 * Specializes PlaceUpdater for one spot: it appends the spot id to the URL the parent builds,
 * clears that id on reset, and throws AppException with FailedToParseJson when the parsed result
 * is not a Spot.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.pochi.AppException;

public class SpotUpdater extends PlaceUpdater {

    public SpotUpdater() {
        super();
    }

    public SpotUpdater(PlaceCache placeCache) {
        super(placeCache);
    }

    private String spotId;
    public String getSpotId() {
        return spotId;
    }
    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    @Override
    public void reset() {
        super.reset();
        spotId = null;
    }

    @Override
    protected String addUrlParameter(String url) {
        String ret = super.addUrlParameter(url);
        ret += "&site_ids";
        ret += "&spot_ids=" + spotId;
        return ret;
    }

    @Override
    protected void checkResult(Place placeObj) {
        if(!(placeObj instanceof Spot)) {
            throw new AppException(AppException.Code.FailedToParseJson);
        }
    }
}
