/*
 * Builds the JSON request body that pairs a list of scanned access points with one PeLocation.
 * Callers get an instance only through createBuilder, then must set appk and lang before getJSON
 * can return anything but null.
 */
package com.zalsavel.placeengine;

import android.content.Context;
import android.location.Location;

import java.util.List;

class PeRegisterLocationJsonBuilder

{
    static final boolean DEBUG = false;
    static final String TAG = "PELib RegisterLocationJsonBuilder";

    String version = "2.0";
    Context context = null;
    Location rpLoc = null;
    String appk ;
    String lang ;

    // private
    private PeRegisterLocationJsonBuilder(Context context,String query_ver)
    {
        if(query_ver != null) version = query_ver;

        this.context = context;
        appk = null;
        lang = null;
    }

    static PeRegisterLocationJsonBuilder createBuilder(Context context,String version)
    {
        PeRegisterLocationJsonBuilder ret = null;
        if(context != null){
            // A null version becomes "2.0". Any version not starting with "2.", such as "3.1", or
            // a null context, returns null instead of a builder.
            if(version == null) version = "2.0";
            if(version.startsWith("2.")){
                ret = new PeRegisterLocationJsonBuilder(context, version);
            }
        }
        return ret;
    }

    void setApplicationKey(String appk)
    {
        this.appk = appk;
    }

    String getApplicationKey()
    {
        return appk;
    }

    void setLanguage(String lang)
    {
        this.lang = lang;
    }

    String getLanguage()
    {
        return this.lang;
    }

    // JSONがつくれない時は null が返る
    String getJSON(List<PeScanResultEntry> apList,PeLocation location)
    {
        String ret_json = null;
        // Returns null unless version, appk, lang and apList are all set. An empty apList still
        // yields "aps":[].
        if((this.version != null) &&
                (this.appk != null) &&
                (this.lang != null) &&
                (apList != null)){
            // The version is written without quotes, so "2.0" appears in the output as the JSON
            // number 2.0.
            ret_json  = "{\"version\":" + this.version;
            ret_json += ",\"appk\":\"" + this.appk + "\"";
            ret_json += ",\"lang\":\"" + this.lang + "\"";
            ret_json += ",\"aps\":[";
            String delim = "";
            for(PeScanResultEntry e : apList){
                // delim is empty before the first entry, so commas fall only between entries. For
                // three APs this gives e1,e2,e3.
                ret_json += delim;
                ret_json += e.toJson();
                delim = ",";
            }
            ret_json += "]";
            ret_json += ", \"location\":";
            ret_json += "{\"lng\":"+location.longitude+",";
            ret_json += "\"lat\":"+location.latitude+",";
            ret_json += "\"range\":"+location.range+",";
            // Of the location fields, only floor is quoted as a string. lng, lat, range and
            // timestamp are written as bare numbers.
            ret_json += "\"floor\":\""+location.floor+"\",";
            ret_json += "\"timestamp\":"+location.timestamp;
            ret_json += "}";
            ret_json += "}";
        }
        return ret_json;
    }
}
