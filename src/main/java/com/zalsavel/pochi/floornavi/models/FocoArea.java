/*
 * Extends Area with three more columns: sort order, map image URL and polygon region. It reads and
 * writes them alongside the base columns and can list every row ordered by sort_order.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.List;

/**
 * Foco 拡張 Area クラス.
 */
public class FocoArea extends Area {
	
	private static final long serialVersionUID = -7276757154494019155L;
	
	private Integer sortOrder;
	private String mapImageUrl;
	private String polygonRegion;

	//============================================================================================
	// コンストラクタ
	//============================================================================================
	@Deprecated
	public FocoArea(String attachPath) {
		super(attachPath);
	}
	
	//============================================================================================
	// 追加API
	//============================================================================================
	public List<Area> findAllSortedBySortOrder() {
		// Sorts ascending by sort_order and returns the rows as the List<Area> type that
		// findAllWithSQL yields.
		return findAllWithSQL("SELECT * FROM " + getTableName() + " ORDER BY sort_order ASC");
	}
	
	
	//============================================================================================
	// DatabaseModel インターフェースの実装
	//============================================================================================
	@Override
	public void initWithRecord(Row r) {
		// The base fields load first, and then the three extra columns are read from the same row.
		super.initWithRecord(r);
		// Read as a boxed Integer to match the field, rather than as int.
		sortOrder = r.getInteger("sort_order");
		mapImageUrl = r.getString("map_image_url");
		polygonRegion = r.getString("polygon_region");
	}

	@Override
	public Values getValues() {
		// Starts from the base column map and adds the extra columns, so one save writes the base
		// fields and the extras together.
		Values values = super.getValues();
		values.put("sort_order", sortOrder);
		values.put("map_image_url", mapImageUrl);
		values.put("polygon_region", polygonRegion);
		return values;
	}

	//============================================================================================
	// ゲッター／セッター
	//============================================================================================
	public Integer getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getMapImageUrl() {
		return mapImageUrl;
	}
	public void setMapImageUrl(String mapImageUrl) {
		this.mapImageUrl = mapImageUrl;
	}
	public String getPolygonRegion() {
		return polygonRegion;
	}
	public void setPolygonRegion(String polygonRegion) {
		this.polygonRegion = polygonRegion;
	}

}
