package com.zalsavel.placeengine;

public class PeApLocationInfo {
    private String mBssid;
    private String mSsid;
    private PeLocation mLocation;

    public PeApLocationInfo(String bssid, String ssid, PeLocation location) {
        mBssid = bssid;
        mSsid = ssid;
        mLocation = location;
    }

    /**
     * Get BSSID of the AP.
     * @return BSSID of the AP
     */
    public String getBssid(){
        return mBssid;
    }

    /**
     * Get SSID of the AP.
     * @return SSID of the AP
     */
    public String getSsid(){
        return mSsid;
    }

    /**
     * Get the location of the AP.
     * @return the location of the AP
     */
    public PeLocation getLocation(){
        return mLocation;
    }
}
