/*
 * A subclass of RegionEvent that adds nothing beyond its deprecated constructor.
 */
package com.zalsavel.pochi.floornavi.models;

/**
 * Foco 拡張 RegionEvent クラス.
 */
public class FocoRegionEvent extends RegionEvent {
	
	private static final long serialVersionUID = 4041304830960136309L;
	
	//============================================================================================
	// コンストラクタ
	//============================================================================================
	@Deprecated
	public FocoRegionEvent(String attachPath) {
		super(attachPath);
	}
}
