/*
 * Database model for a row of area_groups, giving each group a sort order, names in three forms
 * and an icon URL. initWithRecord and getValues map the same six columns, the find methods list
 * all groups by sort_order in either direction, and the static compares methods order groups, or
 * areas through the AreaGroup each carries, with a missing group first.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.UrlUtils;

import java.util.List;

/**
 * エリアグループを表すクラス。
 * 
 */
public class AreaGroup extends DatabaseModel {
	
	private static final long serialVersionUID = 85409126711188295L;
	
	/**
	 * Class that newInstance instantiates; assigning a subclass here changes what every
	 * newInstance call creates.
	 */
	public static Class<? extends AreaGroup> prototype = AreaGroup.class;

	@SuppressWarnings("unchecked")
	public static <T extends AreaGroup> T newInstance(String dbPath) {
		return (T)createInstance(prototype, dbPath);
	}
	
	public static int compares(Area a, Area b) {
		// Compares the AreaGroup objects attached with setAreaGroup, not the areaGroupId strings,
		// so an area with no group object attached sorts first.
		return compares(a.getAreaGroup(), b.getAreaGroup());
	}

	public static int compares(AreaGroup a, AreaGroup b) {
		int retval = 0;
		// 片方だけが null の場合は、null の方を「前」とする。
		if (a == null ^ b == null) {
			retval = a == null ? -1 : 1;
		} else {
			if(a != null && b != null) {
				// Both null gives 0; otherwise the sign of the sort-order difference decides, so 5
				// against 2 gives 1 and 2 against 5 gives -1.
				retval = Integer.signum(a.getSortOrder() - b.getSortOrder());
			}
		}
		return retval;
	}
	
	private String areaGroupId;
	private int sortOrder = 0;
	private String name = null;
	private String nameRuby = null;
	private String nameEn = null;
	private String iconUrl = null;
	
	@Override
	public String toString() {
		return sortOrder + ":" + name + "/" + areaGroupId;
	}
	
	@Deprecated
	public AreaGroup(String dbPath) {
		super(dbPath, "floornavi");
	}
	
	@Override
	public String getTableName() {
		return "area_groups";
	}
	
	@Override
	public void initWithRecord(Row r) {
		areaGroupId = r.getString("area_group_id");
		sortOrder = r.getInt("sort_order");
		name = r.getString("name");
		nameRuby = r.getString("name_ruby");
		nameEn = r.getString("name_en");
		iconUrl = r.getString("icon_url");
	}
	
	@Override
	public Values getValues() {
		Values r = new Values();
		
		r.put("area_group_id", areaGroupId);
		r.put("sort_order", sortOrder);
		r.put("name", name);
		r.put("name_ruby", nameRuby);
		r.put("name_en", nameEn);
		r.put("icon_url", iconUrl);
		
		return r;
	}
	
	public List<AreaGroup> findAllAscending() {
		// Groups with equal sort_order have no defined order among themselves in either query.
		String sql = "SELECT * FROM " + getTableName() + " ORDER BY sort_order ASC";
		return findAllWithSQL(sql);
	}

	public List<AreaGroup> findAllDescending() {
		String sql = "SELECT * FROM " + getTableName() + " ORDER BY sort_order DESC";
		return findAllWithSQL(sql);
	}

	//-----------------------------------------------------------------------
	// Encapsulated Properties
	//-----------------------------------------------------------------------
	
	public String getAreaGroupId() {
		return areaGroupId;
	}
	public void setAreaGroupId(String areaGroupId) {
		this.areaGroupId = areaGroupId;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * エリアグループ名を表す文字列を返す。
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNameRuby() {
		return nameRuby;
	}
	public void setNameRuby(String nameRuby) {
		this.nameRuby = nameRuby;
	}
	
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	
	public String getIconUrl() {
		// The field and getValues keep the raw value; only this getter normalizes it against
		// AppDefs.kCMSUrl.
		return UrlUtils.normalizeUrl(iconUrl, AppDefs.kCMSUrl);
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
