/*
 * Represents one row of the stamps table in the floornavi database, holding a region id and a
 * name. initWithRecord fills both fields from a row and getValues writes them back under the same
 * column names, so the two must be kept in step.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

public class Stamp extends DatabaseModel {
	private static final long serialVersionUID = -3045793395980237321L;

	/**
	 * Stays 0 until a record or setter supplies a region.
	 */
	private int regionId = 0;
	private String name = null;
	
	public Stamp(String dbPath) {
		super(dbPath, "floornavi");
	}
	
	@Override
	public String getTableName() {
		return "stamps";
	}
	
	@Override
	public void initWithRecord(Row record) {
		regionId = record.getInt("region_id");
		name = record.getString("name");
	}
	
	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("region_id", regionId);
		values.put("name", name);
		return values;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
