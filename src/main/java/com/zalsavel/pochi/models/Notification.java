/*
 * Maps one row of the notifications table to fields, fills those fields from server JSON, and
 * builds SQL queries that load stored notifications back as lists. initWithRecord and getValues
 * are the two halves of the row mapping. updateFromJSON fills a new record and resets the
 * client-side dates, while updateFromJSONKeepStates refreshes the server fields of a stored record
 * and leaves date, readedAt and popupedAt alone. The finders are instance methods, so callers
 * build a throwaway instance to query with. Every caller-supplied value embedded in their SQL is
 * first passed through escapeSql.
 */
package com.zalsavel.pochi.models;

import android.text.TextUtils;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.UrlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// データベース上の notifications テーブルと対応づくモデルクラス
//
// 重要なメソッド
// - save(), delete(): DB保存、DB削除（superから引き継ぎ
public class Notification extends DatabaseModel {

	private static final long serialVersionUID = 3559647185155923834L;
	
	// id
	private String notificationId = null;			// (サーバ取得) 通知ID
	
	// information
	private String action = null;					// (サーバ取得) アクション
	private String title = null;					// (サーバ取得) 通知タイトル
	private String thumbnailUrl = null;				// (サーバ取得) サムネイルURL
	private Date date = null;						// (クライアント入力) 通知取得日時
	private Date readedAt = null;					// (クライアント入力) 既読確認日時。未読の場合はnull
	
	private String companyName = null;				// (サーバ取得) 会社名
	
	private String type = null;						// (サーバ取得) 通知種別
	private String layerId = null;					// (サーバ取得) エリア特定用
	private String siteId = null;					// (サーバ取得) サイト特定用
	private String spotId = null;					// (サーバ取得) スポット特定用
	
	private Date popupedAt = null;					// (クライアント入力) ポップアップ済日時
	
	/**
	 * findByNotificationId writes this table name literally instead of calling this method, so a
	 * rename must change both places.
	 */
	@Override
	public String getTableName() {
		return "notifications";
	}

	/**
	 * The column names read here must match the keys written in getValues, so that a saved row
	 * reads back into the same fields.
	 */
	@Override
	public void initWithRecord(Row r) {
		notificationId = r.getString("notification_id");
		action = r.getString("action");
		title = r.getString("title");
		thumbnailUrl = r.getString("thumbnail_url");
		date = r.getDate("date");
		readedAt = r.getDate("readed_at");
		companyName = r.getString("company_name");
		type = r.getString("type");
		layerId = r.getString("layer_id");
		siteId = r.getString("site_id");
		spotId = r.getString("spot_id");
		popupedAt = r.getDate("popuped_at");
	}

	/**
	 * Every field is written, including nulls, so the client-only dates stored here are exactly
	 * what initWithRecord reads back.
	 */
	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("notification_id", notificationId);
		values.put("action", action);
		values.put("title", title);
		values.put("thumbnail_url", thumbnailUrl);
		values.put("date", date);
		values.put("readed_at", readedAt);
		values.put("company_name", companyName);
		values.put("type", type);
		values.put("layer_id", layerId);
		values.put("site_id", siteId);
		values.put("spot_id", spotId);
		values.put("popuped_at", popupedAt);
		return values;
	}
	
	// サーバから通知一覧が渡されたときに呼ぶ
	public void updateFromJSON(JSONObject obj) throws JSONException {
		// Only these two keys are required; every other key may be missing or JSON null and then
		// becomes a Java null.
		if(obj.isNull("notification_id") || obj.isNull("type") )
		{ throw new JSONException("invalid parameter"); }
		
		notificationId = obj.getString("notification_id");
		action = obj.isNull("action") ? null : obj.getString("action");
		title = obj.isNull("title") ? null : obj.getString("title");
		thumbnailUrl = obj.isNull("thumbnail_url") ? null : obj.getString("thumbnail_url");
		companyName = obj.isNull("company_name") ? null : obj.getString("company_name");
		// The receipt time is taken from the device clock at parse time, not from the JSON, and it
		// is what the finders sort by.
		date = new Date();
		readedAt = null;
		// An empty string passes the guard above, yet it is stored as null here, like the three id
		// fields below, so later code only has to test for null.
		type = (obj.isNull("type") || 0 >= obj.getString("type").length()) ? null : obj.getString("type");
		layerId = (obj.isNull("layer_id") || 0 >= obj.getString("layer_id").length()) ? null : obj.getString("layer_id");
		siteId = (obj.isNull("site_id") || 0 >= obj.getString("site_id").length()) ? null : obj.getString("site_id");
		spotId = (obj.isNull("spot_id") || 0 >= obj.getString("spot_id").length()) ? null : obj.getString("spot_id");;
		popupedAt = null;
	}
	
	 // DBに存在するレコードの再取得時に呼ぶ。date、readedAt、popupedAtの値を上書きしないようにする
	public void updateFromJSONKeepStates(JSONObject obj) throws JSONException {
		if(obj.isNull("notification_id")) // 種別がnull値の場合もモデルとして生成
		{ throw new JSONException("invalid parameter"); }
		
		// No date, readedAt or popupedAt assignment appears in this method, so a re-fetched
		// notification keeps its receipt time and its read and popup state.
		notificationId = obj.getString("notification_id");
		action = obj.isNull("action") ? null : obj.getString("action");
		title = obj.isNull("title") ? null : obj.getString("title");
		thumbnailUrl = obj.isNull("thumbnail_url") ? null : obj.getString("thumbnail_url");
		companyName = obj.isNull("company_name") ? null : obj.getString("company_name");
		type = (obj.isNull("type") || 0 >= obj.getString("type").length()) ? null : obj.getString("type");
		layerId = (obj.isNull("layer_id") || 0 >= obj.getString("layer_id").length()) ? null : obj.getString("layer_id");
		siteId = (obj.isNull("site_id") || 0 >= obj.getString("site_id").length()) ? null : obj.getString("site_id");
		spotId = (obj.isNull("spot_id") || 0 >= obj.getString("spot_id").length()) ? null : obj.getString("spot_id");;
		
		// readedAtやpopupedAtは上書きしないので触らない
	}
	
	//////////////////////// 個々の通知に対するメソッド
	
	/**
	 * 通知単位のユニークIDを元に、該当のDBレコードを一件取得する
	 */
	public Notification findByNotificationId(String notificationId) {
		// The updater treats a null result here as meaning that no stored row has this id.
		String sql = "SELECT * FROM notifications WHERE notification_id = '" + escapeSql(notificationId) + "'";
		return (Notification)findWithSQL(sql);
	}
	
	/**
	 * テーブルに記録された全通知を、日付の降順で返す
	 */
	public List<Notification> findAllNormalSortByDate() {
		List<Notification> ret = findAllWithSQL("SELECT * FROM " + getTableName() + " ORDER BY date DESC");
		return ret != null ? ret : null;
	}
	
	/**
	 * まだ開封されていない（=既読がついていない）すべてを取得する
	 */
	public List<Notification> findUnreadNormalSortByDate() {
		List<Notification> ret = findAllWithSQL("SELECT * FROM " + getTableName() + " WHERE readed_at IS NULL ORDER BY date DESC");
		return ret != null ? ret : null;
	}
	
	//////////////////////// スポットエリアに関するもの
	
	public List<Notification> findAllLocationSortedByDate() {
		// LIKE with wildcards on both sides matches any type that contains the word, so both
		// "location" and "x_location_y" are included.
		List<Notification> ret = findAllWithSQL("SELECT * FROM " + getTableName() + " WHERE type LIKE '%location%' ORDER BY date DESC");
		return ret != null ? ret : null;
	}
	
	/**
	 * 指定のエリアで発火した情報をすべて取得する
	 */
	public List<Notification> findAllByLayerIds(List<String> layerIds) {
		List<Notification> ret = null;
		// A null or empty list returns null rather than an empty list, so callers must check for
		// null.
		if(layerIds == null || layerIds.size() == 0 ) { return ret; }
		
		// Joining with "','" and wrapping the result in quotes gives one quoted literal per id;
		// for example, ["L1","L2"] becomes L1','L2 and then IN ('L1','L2').
		final String arrayList = TextUtils.join("','", escapeSql(layerIds));
		final String sql = String.format("SELECT * FROM %s WHERE layer_id IN ('%s')", getTableName(), arrayList);
		
		ret = findAllWithSQL(sql);
		return ret;
	}
	
	/**
	 * 指定のサイトで発火した情報をすべて取得する
	 */
	public List<Notification> findAllBySiteIds(List<String> siteIds) {
		List<Notification> ret = null;
		// As with layers, no ids means a null result and no query.
		if(siteIds == null || siteIds.size() == 0 ) { return ret; }
		
		final String arrayList = TextUtils.join("','", escapeSql(siteIds));
		final String sql = String.format("SELECT * FROM %s WHERE site_id IN ('%s')", getTableName(), arrayList);
		
		ret = findAllWithSQL(sql);
		return ret;
	}
	
	/**
	 * 指定のスポットで発火した情報をすべて取得する
	 */
	public List<Notification> findAllBySpotIds(List<String> spotIds) {
		List<Notification> ret = null;
		if(spotIds == null || spotIds.size() == 0 ) { return ret; }
		
		final String arrayList = TextUtils.join("','", escapeSql(spotIds));
		final String sql = String.format("SELECT * FROM %s WHERE spot_id IN ('%s')", getTableName(), arrayList);
		
		ret = findAllWithSQL(sql);
		return ret;
	}
	
	/**
	 * エリアIDもしくはサイトIDもしくはスポットID一覧を指定して範囲に含まれる通知を取得する。
	 * @param type 通知種別(部分一致。nullの場合は種別で絞り込まない)
	 * @param areaIds エリアIDリスト(nullか空リスト可)
	 * @param siteIds サイトIDリスト(nullか空リスト可)
	 * @param spotIds スポットIDリスト(nullか空リスト可)
	 * 注：エリアID/サイトID/スポットIDすべてが空の場合はnullを返すので呼び出し元でもハンドリングが必要
	 */
	public List<Notification> findAllByTargetIds(String type, List<String> areaIds, List<String> siteIds, List<String> spotIds)
	{
		// Traced example: type "loc", areaIds ["a1","a2"], siteIds null, spotIds ["p'1"] gives
		// WHERE type LIKE '%loc%' AND (layer_id IN ('a1','a2') OR spot_id IN ('p''1') ).
		List<Notification> ret = null;
		// 3つすべてが空のときはnullを返す
		if((areaIds == null || areaIds.size() == 0 )
				&& (siteIds == null || siteIds.size() == 0 )
				&& (spotIds == null || spotIds.size() == 0 )
		) { return ret; }
		
		final String areaIdArrayList = (areaIds == null || areaIds.size() == 0) ? null : TextUtils.join("','", escapeSql(areaIds));
		final String siteIdArrayList = (siteIds == null || siteIds.size() == 0) ? null : TextUtils.join("','", escapeSql(siteIds));
		final String spotIdArrayList = (spotIds == null || spotIds.size() == 0) ? null : TextUtils.join("','", escapeSql(spotIds));
		
		// Each later clause is prefixed with " OR " only once the buffer already holds a clause,
		// so the first non-empty list starts the expression without a leading operator.
		final StringBuffer join = new StringBuffer();
		// layer_id IN ('areaId1','areaId2','areaId3')
		if(areaIdArrayList != null) { join.append("layer_id IN ('").append(areaIdArrayList).append("')"); }
		// [layer_id IN (...) OR] site_id IN ('siteId1', 'siteId2')
		if(siteIdArrayList != null) { join.append((join.length() > 0) ? " OR " : "").append("site_id IN ('").append(siteIdArrayList).append("') "); }
		// [layer_id IN (...) OR] [site_id IN(...) OR] spot_id IN ('spotId1', 'spotId2')
		if(spotIdArrayList != null) { join.append((join.length() > 0) ? " OR " : "").append("spot_id IN ('").append(spotIdArrayList).append("') "); }
		
		final String typeSQL = (type == null) ? "" : "type LIKE '%" + escapeSql(type) + "%' AND ";
		// The parentheses around the OR chain are needed because AND binds tighter than OR;
		// without them, the type filter would apply only to the first IN clause.
		final String sql = String.format("SELECT * FROM %s WHERE %s (%s)", getTableName(), typeSQL, join.toString());
		ret = findAllWithSQL(sql);
		return ret;
	}
	
	/**
	 * 種別、エリアIDリスト、サイトID、スポットIDに関連する通知群を取得する。
	 * エリアIDリストとサイトID/スポットIDが共に指定された場合、エリア条件はそのサイト/スポットを含むエリアに限定される
	 */
	public List<Notification> findAllRelated(String type, List<String> areaIds, String siteId, String spotId)
	{
		// Result rows match the type (when given) and then any of three alternatives: the exact
		// site, the exact spot, or the area list narrowed by site and spot.
		List<Notification> ret = null;
		// 3つすべてが空のときはnullを返す
		if((areaIds == null || areaIds.size() == 0 ) && siteId == null && spotId == null ) { return ret; }
		
		final String areaIdArrayList = (areaIds == null || areaIds.size() == 0) ? null : TextUtils.join("','", escapeSql(areaIds));
		
		final StringBuffer join = new StringBuffer();
		// layer_id IN ('areaId1','areaId2','areaId3')
		if(areaIdArrayList != null) {
			// When siteId or spotId is also given, the subqueries below are ANDed onto this
			// clause, so an area row must satisfy every one of them.
			join.append("layer_id IN ('").append(areaIdArrayList).append("')");
			// AND layer_id IN ( SELECT layer_id FROM layers WHERE (',' || site_ids || ',') LIKE '%,siteId,%')
			if(siteId != null) {
				// This narrows the areas to layers whose comma-separated site_ids list contains
				// siteId as a whole entry.
				join.append(" AND ").append("layer_id IN (").append("SELECT layer_id FROM layers WHERE (',' || site_ids || ',') LIKE '%,").append(escapeSql(siteId)).append(",%')");
			}
			// AND layer_id IN ( SELECT layer_id FROM layers WHERE (',' || spot_ids || ',') LIKE '%,spotId,%')
			if(spotId != null) {
				// Wrapping spot_ids in commas makes only whole entries match; ",p10,p1," matches
				// '%,p1,%', while ",p10," does not.
				join.append(" AND ").append("layer_id IN (").append("SELECT layer_id FROM layers WHERE (',' || spot_ids || ',') LIKE '%,").append(escapeSql(spotId)).append(",%')");
			}
		}
		// Because of the early return, at least one of siteId, spotId or the area clause is
		// present, so a non-null type always gets an AND after it.
		final String typeSQL = (type == null) ? "" : "type LIKE '%" + escapeSql(type) + "%'";
		// Each separator is emitted only when there is both a term before it and a term after it.
		// Example: type="t", siteId="s", no spot and no areas gives "WHERE type LIKE '%t%' AND
		// (site_id='s')".
		final String firstCondition = (type == null || (siteId == null && spotId == null && join.length() == 0 )) ? "" : "AND"; // type以降がなければAND区切りは必要ない
		final String siteSQL = (siteId == null) ? "" : "site_id='" + escapeSql(siteId) + "'";
		// Traced example: areaIds ["a1"], siteId "s", spotId null, type null gives firstCondition
		// "", siteSQL "site_id='s'" and secondCondition "OR" (the area clause follows), so the
		// query becomes WHERE (site_id='s' OR (layer_id IN ('a1') AND layer_id IN (SELECT ... LIKE
		// '%,s,%'))).
		final String secondCondition = (siteId == null || (spotId == null && join.length() == 0 )) ? "" : "OR"; // site以降がなければOR区切りは必要ない
		final String spotSQL = (spotId == null) ? "" : "spot_id='" + escapeSql(spotId) + "'";
		final String thirdCondition = (spotId == null || join.length() == 0) ? "" : "OR"; // spot以降がなければOR区切りは必要ない
		// The area clause gets its own parentheses so that its internal ANDs stay grouped against
		// the OR that comes before it.
		final String joinStr = (join == null || join.length() == 0) ? "" : "(" + join.toString() + ")";
		final String sql = String.format("SELECT * FROM %s WHERE %s %s (%s %s %s %s %s)", getTableName(), typeSQL, firstCondition, siteSQL, secondCondition, spotSQL, thirdCondition, joinStr);
		ret = findAllWithSQL(sql);
		return ret;
	}

	// SQLの文字列リテラルに埋め込むためにシングルクォートをエスケープする
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL string literal; for example, O'Neil
		// becomes O''Neil, and a null value stays null.
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Returns a new list and leaves the caller's list unchanged; every caller checks for a null or
	 * empty list before calling this.
	 */
	private static List<String> escapeSql(List<String> values) {
		List<String> escaped = new ArrayList<String>();
		for (String value : values) { escaped.add(escapeSql(value)); }
		return escaped;
	}

	///////////// 集計系
	
	public int countUnReadedNormalRecord() {
		// Counts by loading every unread row and taking the list size; the ORDER BY in that query
		// has no effect on the count.
		List<Notification> ns = findUnreadNormalSortByDate();
		return (ns == null) ? 0 : ns.size();
	}
	
	///////////// 関連クラス群
	
	// 通知の対象種別
	public enum Target {
		/**
		 * getTarget in this class yields only SITE, LAYER or UNKNOWN.
		 */
		UNKNOWN,
		SITE,
		SPOT,
		LAYER,
	}
	
	//////////////////////////////////////////
	////////////// アクセサ
	////////////////////////////////////////////
	
	public String getNotificationId() { return notificationId; }
	public void setNotificationId(String notificationId) { this.notificationId = notificationId; }
	
	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	
	// CMSのURLを考慮して返す
	public String getThumbnailUrl() { return UrlUtils.normalizeUrl(thumbnailUrl, AppDefs.kCMSUrl); }
	public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
	
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	
	public Date getReadedAt() { return readedAt; }
	public void setReadedAt(Date readedAt) { this.readedAt = readedAt; }
	
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	
	public String getLayerId() { return layerId; }
	public void setLayerId(String layerId) { this.layerId = layerId; }
	
	public String getSiteId() { return siteId; }
	public void setSiteId(String siteId) { this.siteId = siteId; }

	public String getSpotId() { return spotId; }
	public void setSpotId(String spotId) { this.spotId = spotId; }

	public Date getPopupedAt() { return popupedAt; }
	public void setPopupedAt(Date popupedAt) { this.popupedAt = popupedAt; }
	
	/**
	 * The checks run in the order site, spot, layer, and empty strings count as absent; for
	 * example, siteId "" with layerId "L1" gives LAYER.
	 */
	public Target getTarget() {
		return (siteId != null && siteId.length() > 0)
				? Target.SITE
				: (spotId != null && spotId.length() > 0) // スポットIDのみの場合もSITEとして扱う
					? Target.SITE
					: (layerId != null && layerId.length() > 0)
						? Target.LAYER
						: Target.UNKNOWN;
	}
}
