/*
 * Converts the two seat grades to and from int codes and strings, falling back to Economy for any
 * unknown input.
 */
package com.zalsavel.pochi.models;

/**
 * グレード指定(エコノミー・ビジネス)
 *
 */
public enum Grade {
	Economy,
	Business;

	public static Grade fromInt(int value) {
        switch(value) {
        case 0:  return Economy;
        case 1:  return Business;
        }
        return Economy;
	}

	public int toInt() {
	    switch(this) {
	    case Business : return 1;
	    }
	    return 0;
	}
	
	public static Grade parse(String value){
	    if(value==null) return Economy;
	    // Matching is case-sensitive, so "Business" yields Economy.
	    if(value.equals("business")) return Business;
	    return Economy;
	}
}
