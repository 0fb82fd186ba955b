/*
 * Builds the JSON request body for a location query. createBuilder accepts only query versions
 * starting with "2." and needs a non-null Context. Callers then set the application key, language
 * and an optional reference point before calling getJSON, which returns null until key and
 * language are set. The body is assembled by string concatenation, with the query's own members
 * supplied by PeQueryInfo.toJSON.
 */
package com.zalsavel.placeengine;

import android.content.Context;
import android.location.Location;

class PeGetLocatoinJsonBuilder {

    static final boolean DEBUG = PeConfig.DEBUG;
    static final String TAG = PeConfig.TAG + " JsonBuilder";

    String version = "2.0";
    Context context = null;

    String appk;
    String lang;
    Location rpLoc = null;

    static PeGetLocatoinJsonBuilder createBuilder(Context context, String query_ver){
        PeGetLocatoinJsonBuilder builder = null;
        if(context == null){
            return builder;
        }
        // A null version defaults to 2.0; any other prefix, such as 1.0 or 3.0, yields a null
        // builder.
        if(query_ver == null) query_ver = "2.0";
        if (query_ver.startsWith("2.")){
            builder = new PeGetLocatoinJsonBuilder(context, query_ver);
        }
        return builder;
    }

    private PeGetLocatoinJsonBuilder(Context context, String query_ver){
        if(query_ver != null){
            version = query_ver;
        }
        this.context = context;
        appk = null;
        lang = null;
    }

    /** @method setApplicationKey */
    void setApplicationKey(String value){
        appk = value;
    }

    /** @method getApplicationKey */
    String getApplicationKey(){
        return appk;
    }

    /** @method setLanguage */
    void setLanguage(String value){
        lang = value;
    }

    /** @method getLanguage */
    String getLanguage(){
        return lang;
    }

    /** @method setReferencePoint */
    void setReferencePoint(Location loc){
        rpLoc = loc;
    }

    String getJSON(PeQueryInfo query_info){
        String json = null;
        String rp = null;
        // Returns null instead of partial JSON when a required member or the query is missing.
        if(version == null || appk == null || lang == null || query_info == null){
            return json;
        }

        // The rp member is added only if setReferencePoint was given a Location; getTime is in
        // milliseconds, so dividing by 1000 sends whole seconds, e.g. 1500 ms becomes 1.
        if(rpLoc != null){
            rp =  "\"rp\" : { "
                + "\"timestamp\":" + rpLoc.getTime()/1000 + ","
                + "\"provider\":\"" + rpLoc.getProvider() + "\","
                + "\"longitude\":" + rpLoc.getLongitude() + ","
                + "\"latitude\":" + rpLoc.getLatitude() + ","
                + "\"horizontal_accuracy\":" + rpLoc.getAccuracy()
                + "}";
        }

        // The version is written without quotes, so 2.0 appears as a JSON number; the query
        // fragment is appended directly after the lang member.
        json = "{"
            + "\"version\":" + version + ","
            + "\"appk\":\"" + appk + "\","
            + "\"lang\":\"" + lang + "\","
            + query_info.toJSON(version);  

        if(rp != null)
            json += "," + rp;

        json += "}";

        return json;
    }
    
}
