/*
 * Records one visit as a visit_history row: a device id and a visit timestamp. initWithRecord
 * reads them and getValues writes them alongside the superclass columns, and getVisitDateString
 * gives the timestamp as compact text.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VisitHistory extends FocoDatabaseModel {
	
	public static final String DATE_PATTERN = "yyyyMMddHHmmss";
	
	private static final long serialVersionUID = 1470968276539020237L;
	private String deviceId;
	private Date visitDate;

	public String getDeviceId() {return deviceId;}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public Date getVisitDate() {return visitDate;}
	/**
	 * Formats with DATE_PATTERN into 14 digits, from year down to seconds, in the JVM's default
	 * time zone. A fresh SimpleDateFormat is made per call because that class keeps mutable state.
	 * visitDate must be set first.
	 */
	public String getVisitDateString(){
		DateFormat df = new SimpleDateFormat(DATE_PATTERN);
		return df.format(visitDate);
	}
	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}
	
	@Override
	public String getTableName() {
		return "visit_history";
	}
	@Override
	public void initWithRecord(Row row) {
		super.initWithRecord(row);
		this.deviceId = row.getString("device_id");
		this.visitDate = row.getDate("visit_date");
	}
	@Override
	public Values getValues() {
		Values values = super.getValues();
		values.put("device_id", this.deviceId);
		values.put("visit_date", this.visitDate);
		return values;
	}
	
}
