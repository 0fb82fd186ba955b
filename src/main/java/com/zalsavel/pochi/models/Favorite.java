/*
 * Maps one row of the favorites table to an ID, a timestamp and the ID of the spot, site or layer
 * it points at, and builds SQL lookups over that table. initWithRecord and getValues convert
 * between row and fields under the same five column names. updateFromJSON fills the fields from a
 * server object and stamps the current time. The find methods quote their IDs through escape or
 * joinEscaped and pass the SQL to the inherited findWithSQL or findAllWithSQL. getTarget,
 * getPlace, getSite, getSpot and getLayer turn whichever ID is set into its kind or its linked
 * object.
 */
package com.zalsavel.pochi.models;

import android.text.TextUtils;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入り
 */
public class Favorite extends DatabaseModel {
	/**
	 * Kind of object a favorite points at, as chosen by getTarget; UNKNOWN when none of the three
	 * IDs is set.
	 */
	public enum Target {
		UNKNOWN,
		SITE,
		SPOT,
		LAYER
	}

	/**
	 * Fixed stream ID so serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 7260601759136515951L;

	/** 判定日時 */
	private Date date = null;
	/** 判定結果情報のID */
	private String favoriteId = null;

	/** スポットID */
	private String spotId = null;
	/** サイトID */
	private String siteId = null;
	/** レイヤID */
	private String layerId = null;

	//////////////////////////////////////////////////////////////////
	// for DatabaseModel
	
	@Override
	public String getTableName() {
		// Used by the list queries below through getTableName; the single-row finders write the
		// same name into their SQL directly.
		return "favorites";
	}

	@Override
	public void initWithRecord(Row record) {
		// Column names here must match the keys written in getValues, or a saved value would not
		// come back on reload.
		this.date = record.getDate("date");
		this.favoriteId = record.getString("favorite_id");
		this.spotId = record.getString("spot_id");
		this.siteId = record.getString("site_id");
		this.layerId = record.getString("layer_id");
	}
	
	@Override
	public Values getValues() {
		// Keys mirror the columns read in initWithRecord; the Date is handed to Values as an
		// object, and its stored form is up to Values.
		Values values = new Values();
		values.put("date", this.date);
		values.put("favorite_id", this.favoriteId);
		values.put("spot_id", this.spotId);
		values.put("site_id", this.siteId);
		values.put("layer_id", this.layerId);
		return values;
	}
	
	/**
	 * JSONから内部データ更新
	 * @param json JSONオブジェクト
	 * @throws JSONException 指定されたJSONオブジェクトからフィールドを取得中に発生
	 */
	public void updateFromJSON(JSONObject json) throws JSONException {
		// 判定結果情報のID
		if (json.isNull("favorite_id")) {
			// 必ず渡されるフィールドが渡されなかった場合はエラーにする
			throw new JSONException("invalid parameter");
		}
		// The isNull check above throws before any field is assigned, so a bad object leaves this
		// instance unchanged. If none of the three target keys below has a value, no branch runs
		// and the old target IDs are kept, though date is still refreshed.
		this.favoriteId = json.getString("favorite_id");

		// スポット
		if (! json.isNull("spot_id")) {
			// Only the first non-null ID in the order spot, site, layer is copied. The other two
			// are cleared, so a reused record holds only the ID of its current target.
			this.spotId = json.getString("spot_id");
			this.siteId = null;
			this.layerId = null;
		} else if (! json.isNull("site_id")) {
			// サイト
			this.siteId = json.getString("site_id");
			this.spotId = null;
			this.layerId = null;
		} else if (! json.isNull("layer_id")) {
			// レイヤー
			this.layerId = json.getString("layer_id");
			this.spotId = null;
			this.siteId = null;
		}

		// 判定日時を「現在時刻」で設定する
		this.date = new Date();
	}
	
	//////////////////////////////////////////////////////////////////
	// public methods
	
	/** 判定日時 */
	public Date getDate() {
		return date;
	}

	/** 判定日時 */
	public void setDate(Date date) {
		this.date = date;
	}
	
	/** 判定結果情報のID */
	public String getFavoriteId() {
		return favoriteId;
	}

	/** 判定結果情報のID */
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	/** スポットID */
	public String getSpotId() {
		return spotId;
	}

	/** スポットID */
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	/** サイトID */
	public String getSiteId() {
		return siteId;
	}

	/** サイトID */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/** レイヤID */
	public String getLayerId() {
		return layerId;
	}

	/** レイヤID */
	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	/**
	 * 紐づくSiteかSpotのオブジェクトを取得する
	 * @return Place
	 */
	public Place getPlace() {
		// Spot is preferred over site when both are set; layerId is not consulted, so a layer-only
		// favorite, or one with no IDs, yields null.
		return this.spotId != null ?
			Spot.newInstance().findBySpotId(this.spotId) :
			this.siteId != null ?
			Site.newInstance().findBySiteId(this.siteId) :
			null;
	}
	
	/** 紐づくSiteのオブジェクトを取得する */
	public Site getSite() {
		return this.siteId != null ?
			Site.newInstance().findBySiteId(this.siteId) : null;
	}

	/** 紐づくSpotのオブジェクトを取得する */
	public Spot getSpot() {
		return this.spotId != null ?
			Spot.newInstance().findBySpotId(this.spotId) : null;
	}

	/** 紐づくLayerのオブジェクトを取得する */
	public Layer getLayer() {
		// Returns null without any query when layerId is unset; Layer is built with its
		// constructor rather than a newInstance call as Spot and Site are.
		return this.layerId != null ?
				(new Layer()).findByLayerId(this.layerId) : null;
	}

	/** SQLの文字列リテラル用にシングルクォートをエスケープする */
	private static String escape(String value) {
		// Doubling each single quote keeps an ID inside the '...' literal it is pasted into; for
		// example O'x becomes O''x. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/** IDのリストをエスケープしてIN句用に連結する */
	private static String joinEscaped(List<String> ids) {
		List<String> escaped = new ArrayList<String>();
		for (String id : ids) {
			escaped.add(escape(id));
		}
		// Joining with ',' leaves only the outer quotes to the caller: ids a and b'c give
		// a','b''c, which becomes IN ('a','b''c').
		return TextUtils.join("','", escaped);
	}

	/**
	 * IDから判定結果情報を取得する
	 * @param favoriteId 判定結果情報のID
	 * @return 取得に成功した場合は判定結果情報オブジェクトを、失敗した場合はnullを返す
	 */
	public Favorite findByFavoriteId(String favoriteId) {
		// A null favoriteId is concatenated as the text null, so the query then compares against
		// the literal string 'null'.
		String sql = "SELECT * FROM favorites WHERE favorite_id = '" + escape(favoriteId) + "'";
		return (Favorite) findWithSQL(sql);
	}

	/**
	 * サイトIDから判定結果情報を取得する
	 * @param siteId サイトID
	 * @return 取得に成功した場合は判定結果情報オブジェクトを、失敗した場合はnullを返す
	 */
	public Favorite findBySiteId(String siteId) {
		String sql = "SELECT * FROM favorites WHERE site_id = '" + escape(siteId) + "'";
		return (Favorite) findWithSQL(sql);
	}

	/**
	 * スポットIDから判定結果情報を取得する
	 * @param spotId スポットID
	 * @return 取得に成功した場合は判定結果情報オブジェクトを、失敗した場合はnullを返す
	 */
	public Favorite findBySpotId(String spotId) {
		String sql = "SELECT * FROM favorites WHERE spot_id = '" + escape(spotId) + "'";
		return (Favorite) findWithSQL(sql);
	}

	/**
	 * レイヤIDから判定結果情報を取得する
	 * @param layerId レイヤID
	 * @return 取得に成功した場合は判定結果情報オブジェクトを、失敗した場合はnullを返す
	 */
	public Favorite findByLayerId(String layerId) {
		String sql = "SELECT * FROM favorites WHERE layer_id = '" + escape(layerId) + "'";
		return (Favorite) findWithSQL(sql);
	}

	/**
	 * 取得日時の新しい順に全てのお気に入り情報を取得して返す
	 * @return お気に入り情報のリスト
	 */
	public List<Favorite> findAllSortByDate() {
		// Sorts newest first by the created_at column, not by the date field that this class sets
		// in updateFromJSON.
		String sql = "SELECT * FROM " + getTableName() + " ORDER BY created_at DESC";
		return findAllWithSQL(sql);
	}
	
	/**
	 * レイヤIDの配列が渡されそれらのレイヤIDに関連付いた判定結果情報オブジェクトを配列で返す
	 * @param layerIds レイヤIDの配列
	 * @return 判定結果情報オブジェクトの配列
	 */
	public List<Favorite> findAllByLayerIds(List<String> layerIds){
		// An empty list returns null instead of an empty list, so callers must check for null; a
		// null list fails on size().
		if(layerIds.size() == 0){
			return null;
		}
		String layerString = joinEscaped(layerIds);
		// With ids [a, b] this yields SELECT * FROM favorites WHERE layer_id IN ('a','b').
		String sql = String.format("SELECT * FROM %s WHERE layer_id IN ('%s')", getTableName(), layerString);
		return findAllWithSQL(sql);
	}
	
	/**
	 * サイトIDの配列が渡されそれらのサイトIDに関連付いた判定結果情報オブジェクトを配列で返す
	 * @param siteIds サイトIDの配列
	 * @return 判定結果情報オブジェクトの配列
	 */
	public List<Favorite> findAllBySiteIds(List<String> siteIds){
		// Same empty-list rule and IN construction as findAllByLayerIds, applied to site_id.
		if(siteIds.size() == 0){
			return null;
		}
		String siteString = joinEscaped(siteIds);
		String sql = String.format("SELECT * FROM %s WHERE site_id IN ('%s')", getTableName(), siteString);
		return findAllWithSQL(sql);
	}
	
	/**
	 * スポットIDの配列が渡されそれらのスポットIDに関連付いた判定結果情報オブジェクトを配列で返す
	 * @param spotIds スポットIDの配列
	 * @return 判定結果情報オブジェクトの配列
	 */
	public List<Favorite> findAllBySpotIds(List<String> spotIds){
		// Same empty-list rule and IN construction as findAllByLayerIds, applied to spot_id.
		if(spotIds.size() == 0){
			return null;
		}
		String spotString = joinEscaped(spotIds);
		String sql = String.format("SELECT * FROM %s WHERE spot_id IN ('%s')", getTableName(), spotString);
		return findAllWithSQL(sql);
	}
	
	/**
	 * id種別を取得する
	 */
	public Target getTarget() {
		// Tests site before spot before layer. After updateFromJSON only one ID is set, so the
		// order matters only when several IDs were set through the setters or loaded from a row.
		return this.siteId != null ? Target.SITE :
			this.spotId != null ? Target.SPOT :
			this.layerId != null ? Target.LAYER :
			Target.UNKNOWN;
	}
}
