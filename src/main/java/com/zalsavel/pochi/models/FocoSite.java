/*
 * Extends Site with image and file URLs, social account names, a hash tag, and a geofence made of
 * one radius plus five latitude/longitude pairs. initWithRecord and getValues run the Site
 * versions first and then read or write the extra columns under matching names, so one record
 * holds the parent's columns plus these. The remaining methods are plain accessors that store
 * values as given, with no range checks.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

/**
 * サイト
 */
public class FocoSite extends Site {
	/**
	 * Fixed stream ID, distinct from the parent's, so serialized instances stay readable while the
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = -2581405755817385009L;

	/** 画像のURL */
	private String imageUrl = null;
	/** ローカルDBのURL */
	private String peLocalDbUrl = null;
	/** パラメータファイルのURL */
	private String peParameterFileUrl = null;
	/** TwitterID/ユーザ名等 */
	private String snsTwitterId = null;
	/** FacebookID/ユーザ名等 */
	private String snsFacebookId = null;
	/** ハッシュ・タグ */
	private String snsHashTag = null;

	/**
	 * The -1 default holds only until initWithRecord or the setter replaces it; nothing in this
	 * class checks its sign.
	 */
	private double geoFenceRadius = -1;
	/**
	 * -999 falls outside both the latitude range of -90 to 90 and the longitude range of -180 to
	 * 180, so an untouched default cannot equal a real coordinate.
	 */
	private double geoFenceLatitude1 = -999, geoFenceLongitude1 = -999;
	private double geoFenceLatitude2 = -999, geoFenceLongitude2 = -999;
	private double geoFenceLatitude3 = -999, geoFenceLongitude3 = -999;
	private double geoFenceLatitude4 = -999, geoFenceLongitude4 = -999;
	private double geoFenceLatitude5 = -999, geoFenceLongitude5 = -999;

	/**
	 * インスタンスを生成する
	 */
	@Deprecated
	public FocoSite() {
	}
	
	//////////////////////////////////////////////////////////////////
	// for DatabaseModel
	@Override
	public void initWithRecord(Row record) {
		// Site's columns are read first so the parent fields are filled from the same record
		// before the extra ones.
		super.initWithRecord(record);
		
		this.imageUrl = record.getString("image_url");
		this.peLocalDbUrl = record.getString("pe_local_db_url");
		this.peParameterFileUrl = record.getString("pe_parameter_file_url");
		this.snsTwitterId = record.getString("sns_twitter_id");
		this.snsFacebookId = record.getString("sns_facebook_id");
		this.snsHashTag = record.getString("sns_hash_tag");
		// Each getDouble result replaces the -1 or -999 default; how an empty column becomes a
		// double is decided by Row.
		this.geoFenceRadius = record.getDouble("geo_fence_radius");
		this.geoFenceLatitude1 = record.getDouble("geo_fence_latitude1");
		this.geoFenceLongitude1 = record.getDouble("geo_fence_longitude1");
		this.geoFenceLatitude2 = record.getDouble("geo_fence_latitude2");
		this.geoFenceLongitude2 = record.getDouble("geo_fence_longitude2");
		this.geoFenceLatitude3 = record.getDouble("geo_fence_latitude3");
		this.geoFenceLongitude3 = record.getDouble("geo_fence_longitude3");
		this.geoFenceLatitude4 = record.getDouble("geo_fence_latitude4");
		this.geoFenceLongitude4 = record.getDouble("geo_fence_longitude4");
		this.geoFenceLatitude5 = record.getDouble("geo_fence_latitude5");
		this.geoFenceLongitude5 = record.getDouble("geo_fence_longitude5");
	}
	@Override
	public Values getValues() {
		// Starts from Site's Values so one save writes parent and child columns together; the keys
		// must stay equal to those read in initWithRecord.
		Values values = super.getValues();
		values.put("image_url", this.imageUrl);
		values.put("pe_local_db_url", this.peLocalDbUrl);
		values.put("pe_parameter_file_url", this.peParameterFileUrl);
		values.put("sns_twitter_id", this.snsTwitterId);
		values.put("sns_facebook_id", this.snsFacebookId);
		values.put("sns_hash_tag", this.snsHashTag);
		// Radius and coordinates are primitive doubles, so unlike the String fields they always
		// carry a number, the defaults included.
		values.put("geo_fence_radius", this.geoFenceRadius);
		values.put("geo_fence_latitude1", this.geoFenceLatitude1);
		values.put("geo_fence_longitude1", this.geoFenceLongitude1);
		values.put("geo_fence_latitude2", this.geoFenceLatitude2);
		values.put("geo_fence_longitude2", this.geoFenceLongitude2);
		values.put("geo_fence_latitude3", this.geoFenceLatitude3);
		values.put("geo_fence_longitude3", this.geoFenceLongitude3);
		values.put("geo_fence_latitude4", this.geoFenceLatitude4);
		values.put("geo_fence_longitude4", this.geoFenceLongitude4);
		values.put("geo_fence_latitude5", this.geoFenceLatitude5);
		values.put("geo_fence_longitude5", this.geoFenceLongitude5);
		return values;
	}
	
	//////////////////////////////////////////////////////////////////
	// public methods

	/** 画像のURL */
	public String getImageUrl() {
		return imageUrl;
	}

	/** 画像のURL */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/** ローカルDBのURL */
	public String getPeLocalDbUrl() {
		return peLocalDbUrl;
	}

	/** ローカルDBのURL */
	public void setPeLocalDbUrl(String peLocalDbUrl) {
		this.peLocalDbUrl = peLocalDbUrl;
	}
	
	/** パラメータファイルのURL */
	public String getPeParameterFileUrl() {
		return peParameterFileUrl;
	}

	/** パラメータファイルのURL */
	public void setPeParameterFileUrl(String peParameterFileUrl) {
		this.peParameterFileUrl = peParameterFileUrl;
	}
	
	/** TwitterID/ユーザ名など */
	public String getSnsTwitterId() {
		return snsTwitterId;
	}

	/** TwitterID/ユーザ名など */
	public void setSnsTwitterId(String snsTwitterId) {
		this.snsTwitterId = snsTwitterId;
	}

	/** FacebookID/ユーザ名など */
	public String getSnsFacebookId() {
		return snsFacebookId;
	}

	/** FacebookID/ユーザ名など */
	public void setSnsFacebookId(String snsFacebookId) {
		this.snsFacebookId = snsFacebookId;
	}

	/** ハッシュ・タグ */
	public String getSnsHashTag() {
		return snsHashTag;
	}

	/** ハッシュ・タグ */
	public void setSnsHashTag(String snsHashTag) {
		this.snsHashTag = snsHashTag;
	}

	/**
	 * Returned as stored; unit and sign are not interpreted anywhere in this class.
	 */
	public double getGeoFenceRadius() {
		return geoFenceRadius;
	}

	public void setGeoFenceRadius(double geoFenceRadius) {
		this.geoFenceRadius = geoFenceRadius;
	}

	/**
	 * Numbers 1 to 5 index the geofence points; each latitude has a longitude accessor with the
	 * same number, and the two are set independently.
	 */
	public double getGeoFenceLatitude1() {
		return geoFenceLatitude1;
	}

	public void setGeoFenceLatitude1(double geoFenceLatitude1) {
		this.geoFenceLatitude1 = geoFenceLatitude1;
	}

	public double getGeoFenceLongitude1() {
		return geoFenceLongitude1;
	}

	public void setGeoFenceLongitude1(double geoFenceLongitude1) {
		this.geoFenceLongitude1 = geoFenceLongitude1;
	}

	public double getGeoFenceLatitude2() {
		return geoFenceLatitude2;
	}

	public void setGeoFenceLatitude2(double geoFenceLatitude2) {
		this.geoFenceLatitude2 = geoFenceLatitude2;
	}

	public double getGeoFenceLongitude2() {
		return geoFenceLongitude2;
	}

	public void setGeoFenceLongitude2(double geoFenceLongitude2) {
		this.geoFenceLongitude2 = geoFenceLongitude2;
	}

	public double getGeoFenceLatitude3() {
		return geoFenceLatitude3;
	}

	public void setGeoFenceLatitude3(double geoFenceLatitude3) {
		this.geoFenceLatitude3 = geoFenceLatitude3;
	}

	public double getGeoFenceLongitude3() {
		return geoFenceLongitude3;
	}

	public void setGeoFenceLongitude3(double geoFenceLongitude3) {
		this.geoFenceLongitude3 = geoFenceLongitude3;
	}

	public double getGeoFenceLatitude4() {
		return geoFenceLatitude4;
	}

	public void setGeoFenceLatitude4(double geoFenceLatitude4) {
		this.geoFenceLatitude4 = geoFenceLatitude4;
	}

	public double getGeoFenceLongitude4() {
		return geoFenceLongitude4;
	}

	public void setGeoFenceLongitude4(double geoFenceLongitude4) {
		this.geoFenceLongitude4 = geoFenceLongitude4;
	}

	public double getGeoFenceLatitude5() {
		return geoFenceLatitude5;
	}

	public void setGeoFenceLatitude5(double geoFenceLatitude5) {
		this.geoFenceLatitude5 = geoFenceLatitude5;
	}

	/**
	 * Fifth and last point; the geofence holds at most five points because there are no further
	 * coordinate fields or columns.
	 */
	public double getGeoFenceLongitude5() {
		return geoFenceLongitude5;
	}

	public void setGeoFenceLongitude5(double geoFenceLongitude5) {
		this.geoFenceLongitude5 = geoFenceLongitude5;
	}
}
