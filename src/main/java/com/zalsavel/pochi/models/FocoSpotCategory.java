/*
 * Extends SpotCategory with category type, sort order and broad-category fields, loading them from
 * a database Row in initWithRecord and writing them back under the same column names in getValues,
 * so a record that is read and then saved keeps these columns. Both methods call the superclass
 * first, so the base columns are handled there and only the extra ones are handled here; the rest
 * is plain accessors.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

/**
 * MapKit カテゴリクラス
 *
 */
public class FocoSpotCategory extends SpotCategory {

	private static final long serialVersionUID = -4579287879006478133L;

	private StaticTables.CategoryType categoryType;
	private Integer sortOrder;
	
	private Boolean isBroadCategory;
	private String broadCategoryId;
	private String broadCategoryStr;

	@Deprecated
	public FocoSpotCategory() {
		super();
	}

	@Override
	public void initWithRecord(Row rec) {
		super.initWithRecord(rec);
		
		// The stored integer column becomes a CategoryType through EnumUtils.findValueById, and
		// getValues maps it back with EnumUtils.getId.
		this.categoryType = EnumUtils.findValueById(StaticTables.CategoryType.class, rec.getInteger("category_type"));
		
		this.sortOrder = rec.getInteger("sort_order");
		
		this.isBroadCategory = rec.getBoolean("broad_category_flg");
		this.broadCategoryId = rec.getString("broad_category_id");
		this.broadCategoryStr = rec.getString("broad_category_name");

	}

	@Override
	public Values getValues() {
		Values values = super.getValues();
		values.put("category_type", EnumUtils.getId(categoryType));
		values.put("sort_order", this.sortOrder);
		
		values.put("broad_category_flg", this.isBroadCategory);
		values.put("broad_category_id",this.broadCategoryId);
		values.put("broad_category_name",this.broadCategoryStr);
		return values;
	}
	
	/**
	 * ソートオーダーを取得します。nullの場合には1000を返します。
	 *
	 * @return ソートオーダー
	 */
	public Integer getSortOrderWithDefault() {
		// Lets callers sort without null checks: a category with sort order 5 comes before one
		// with no order, which counts as 1000.
		return sortOrder == null?1000:sortOrder;
	}

	public StaticTables.CategoryType getCategoryType() {
			return categoryType;
	}
	public void setCategoryType(StaticTables.CategoryType categoryType) {
			this.categoryType = categoryType;
	}
	public Integer getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Boolean getIsBroadCategory() {
		return isBroadCategory;
	}
	public void setIsBroadCategory(Boolean isBroadCategory) {
		this.isBroadCategory = isBroadCategory;
	}

	public String getBroadCategoryId() {
		return broadCategoryId;
	}
	public void setBroadCategoryId(String broadCategoryId) {
		this.broadCategoryId = broadCategoryId;
	}

	public String getBroadCategoryStr() {
		return broadCategoryStr;
	}
	public void setBroadCategoryStr(String broadCategoryStr) {
		this.broadCategoryStr = broadCategoryStr;
	}	
	
}
