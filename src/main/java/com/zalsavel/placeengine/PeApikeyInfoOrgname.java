/*
 * Company-name item: the constructor fixes the tag to APIKEY_INFO_COMPANYNAME and getVal casts the
 * stored value back to String.
 */
package com.zalsavel.placeengine;

/**
 * Helper class for PeApikeyDecoder<br>
 */
public class PeApikeyInfoOrgname extends PeApikeyInfo {
    public PeApikeyInfoOrgname(String val){
        super(PeApikeyInfo.APIKEY_INFO_COMPANYNAME, val);
    }

    public String getVal(){
        return (String)value;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(new Integer(infoType).toString()).append(" ").append(value).toString();
    }
}
