/*
 * Adds an outlier array to a location; getPeLocation rebuilds a plain PeLocation from only its six
 * core fields.
 */
package com.zalsavel.placeengine;

/** 外れ値情報(outlier)も含めた位置情報を管理するクラス
  */
public class PeLocationWithOutlier extends PeLocation {
	public PeScanResultEntry[] outlier = null;
	/**
	 * コンストラクタ(no public modifier)
	 */
	PeLocationWithOutlier(){
	}
	/** 外れ値情報(outlier)のない位置情報を生成して返す
	 */
	public PeLocation getPeLocation(){
		return new PeLocation(timestamp, longitude, latitude, range, floor, provider);
	}
}
