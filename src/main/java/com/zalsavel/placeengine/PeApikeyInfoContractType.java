/*
 * Contract item: the tag is fixed to APIKEY_INFO_CONTRACT and getVal returns the stored Integer,
 * the 16-bit value PeApikeyDecoder.decode reads from a 2-byte record.
 */
package com.zalsavel.placeengine;

/**
 * Helper class for PeApikeyDecoder<br>
 */
public class PeApikeyInfoContractType extends PeApikeyInfo {
    public PeApikeyInfoContractType(Integer val){
        super(PeApikeyInfo.APIKEY_INFO_CONTRACT, val);
    }

    public Integer getVal(){
        return (Integer)value;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(new Integer(infoType).toString()).append(" ").append(value.toString()).toString();
    }
}
