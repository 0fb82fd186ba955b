/*
 * Holds one decoded API key item as a numeric tag, one of the three APIKEY_INFO constants, plus an
 * untyped value; the subclasses fix the tag and cast value back.
 */
package com.zalsavel.placeengine;

/**
 * APIキーの情報を格納するクラス <br>
 */
public class PeApikeyInfo {
    public final static int APIKEY_INFO_CONTRACT = 1;
    public final static int APIKEY_INFO_COMPANYNAME = 2;
    public final static int APIKEY_INFO_APPLICATIONNAME = 3;

    public int infoType;
    public Object value;
    
    public PeApikeyInfo(int type, Object val){
        infoType = type;
        value = val;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(new Integer(infoType).toString()).append(" ").append(value.toString()).toString();
    }
}
