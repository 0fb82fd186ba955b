/*
 * ResultPlaces variant whose constructor sets the inherited capacity to null.
 */
package com.zalsavel.pochi.floornavi;

import com.zalsavel.pochi.maputil.ResultPlaces;

public class NaviResultPlaces extends ResultPlaces {
	private static final long serialVersionUID = 1L;
	
	public NaviResultPlaces(){
		this.capacity = null;
	}
	
}
