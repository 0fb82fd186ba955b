/*
 * Maps rows of the spot_categories table to objects and back: initWithRecord reads six string
 * columns from a Row and getValues writes the same six out, so the two lists must stay in step.
 * Lookups pass each id through escapeSql, build SQL text from it and hand that to the inherited
 * findAllWithSQL and findWithSQL. Instances come from newInstance, which builds whatever class
 * prototype holds, and getCategoryNames uses such an instance to run its queries.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class SpotCategory extends DatabaseModel {
	private static final long serialVersionUID = 7887568945288974896L;

	/**
	 * Class that newInstance instantiates; assigning a subclass here changes what every
	 * newInstance call returns.
	 */
	public static Class<? extends SpotCategory> prototype = SpotCategory.class;
	public static <T extends SpotCategory> T newInstance() {
	    return (T) createInstance(prototype);
	}

	@Deprecated
	public SpotCategory() {}

	@Override
	public String getTableName() {
		return "spot_categories";
	}

	@Override
	public void initWithRecord(Row row) {
		this.spotCategoryId = row.getString("spot_category_id");
		this.name = row.getString("name");
		this.nameRuby = row.getString("name_ruby");
		this.nameEn = row.getString("name_en");
		this.siteId = row.getString("site_id");
		this.iconUrl = row.getString("icon_url");
	}

	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("spot_category_id", this.spotCategoryId);
		values.put("name", this.name);
		values.put("name_ruby", this.nameRuby);
		values.put("name_en", this.nameEn);
		values.put("site_id", this.siteId);
		values.put("icon_url", this.iconUrl);
		return values;
	}

	// Escapes single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		// Doubling each quote turns a'b into a''b, which SQL reads back as a single quote; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public List<SpotCategory> findAllBySiteId(String siteId) {
		// Rows come back ordered by the id column, not by spot_category_id.
		String sql = "SELECT * FROM spot_categories WHERE site_id = '" + escapeSql(siteId) + "' ORDER BY id";
	    return findAllWithSQL(sql);
	}

	public SpotCategory findByCategoryId(String categoryId) {
	    String sql = "SELECT * FROM spot_categories WHERE spot_category_id = '" + escapeSql(categoryId) + "'";
	    return (SpotCategory) findWithSQL(sql);
	}

	/**
	 * Runs one query per id and keeps the names in input order; an id with no row is dropped, or
	 * kept as the raw id when AppDefs.DEBUG is set, so the result can be shorter than the input.
	 * Null input gives null and an empty array gives an empty array.
	 */
	public static String[] getCategoryNames(String[] categoryIds) {
		if (categoryIds != null) {
			List<String> list = new ArrayList<String>();
			SpotCategory dbAccessor = SpotCategory.newInstance();
			for (String categoryId : categoryIds) {
				SpotCategory c = dbAccessor.findByCategoryId(categoryId);
				if (c != null) {
					list.add(c.getName());
				} else if (AppDefs.DEBUG) {
					list.add(categoryId);
				}
			}
			return list.toArray(new String[0]);
		} else {
			return null;
		}
	}

	private String spotCategoryId = null;
	public String getSpotCategoryId() {
		return spotCategoryId;
	}
	public void setSpotCategoryId(String spotCategoryId) {
		this.spotCategoryId = spotCategoryId;
	}

	private String name = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	private String nameRuby = null;
	public String getNameRuby() {
		return nameRuby;
	}
	public void setNameRuby(String nameRuby) {
		this.nameRuby = nameRuby;
	}

	private String nameEn = null;
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	private String siteId = null;
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	private String iconUrl = null;
	public String getIconUrl() {
		// The raw value read from the row stays stored; each get resolves it against
		// AppDefs.kCMSUrl.
		return UrlUtils.normalizeUrl(iconUrl, AppDefs.kCMSUrl);
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
