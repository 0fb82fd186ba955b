/*
 * Extends Region with a region_id string column, which is read and written alongside the base
 * columns.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

/**
 * Foco 拡張 Region クラス.
 */
public class FocoRegion extends Region {
	
	private static final long serialVersionUID = -8111009199645222472L;
	
	private String regionId;

	//============================================================================================
	// コンストラクタ
	//============================================================================================
	@Deprecated
	public FocoRegion(String attachPath) {
		super(attachPath);
	}

	
	//============================================================================================
	// DatabaseModel インターフェースの実装
	//============================================================================================
	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#initWithRecord(com.zalsavel.db.Row)
	 */
	@Override
	public void initWithRecord(Row r) {
		// The base region fields, including the rect and polygon setup, are filled before
		// region_id is read.
		super.initWithRecord(r);
		regionId = r.getString("region_id");
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getValues()
	 */
	@Override
	public Values getValues() {
		// region_id is added to the base column map, so a save writes it along with the base
		// values.
		Values values = super.getValues();
		values.put("region_id", regionId);
		return values;
	}

	//============================================================================================
	// ゲッター／セッター
	//============================================================================================
	public String getRegionId() {
		return regionId;
	}
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
}
