/*
 * Maps one row of the "spots" table to fields, fills those fields from a server JSON object, and
 * builds the SQL that looks spots up by site, spot ID, area, category and keyword. initWithRecord
 * and getValues use the same column names, so a spot read from the database can be written back
 * unchanged. Every finder puts together a SQL string from makeSiteIdSelector or
 * makeSpotIdSelector, then adds filter and ordering fragments, and passes the result to the
 * inherited findAllWithSQL or findWithSQL. Multi-valued data (area IDs, floor levels, category
 * names) is stored as one comma-joined string and split back into lists by the list getters.
 */
package com.zalsavel.pochi.models;

import android.text.TextUtils;

import com.zalsavel.db.DBDate;
import com.zalsavel.db.DatabaseHelper;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.util.JapaneseUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スポットのDBアクセスクラス
 */
public class Spot extends Place {
	private static final String TAG = Spot.class.getSimpleName();
	private static final long serialVersionUID = -4685326872373613543L;
	// スポットIDリスト内のデリミタ
	private static final String LIST_DELIMITER = ",";
	
	/**
	 * newInstance passes this class to Place.createInstance, so assigning a subclass here changes
	 * the type that newInstance builds.
	 */
	public static Class<? extends Spot> prototype = Spot.class;

	// ID
	private String spotId = null;
	private String siteId = null;
	private String areaId = null;
	/**
	 * Comma-joined area IDs, read back by getAreaIdList and matched by substring in
	 * isLocatedOnAreaId and makeAreaFilter.
	 */
	private String areaIds = null;
	private Integer peFloor = null;
	/**
	 * Comma-joined floor levels; getPeFloorList parses each entry as an Integer.
	 */
	private String peFloors = null;
	private String floorName = null;
	/**
	 * Category ID string, matched by substring in makeCategoryFilter and matchesCategories and
	 * split on commas by getCategoryIdArray.
	 */
	private String spotCategories = null;
	/**
	 * Comma-joined category names, written by updateFromJSON and searched by the keyword query.
	 */
	private String spotCategoriesStr = null;
	private String representativeCategory = null;
	private String representativeCategoryStr = null;
	private Boolean isBroadCategory = null;
	private String broadCategory = null;
	private String broadCategoryStr = null;
	
	@Override
	public String toString() {
		return super.toString() + "/" + spotId;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends Spot> T newInstance() {
		// The cast is unchecked, so the caller's T must match the class held in prototype, or a
		// ClassCastException occurs where the result is assigned.
		return (T)Place.createInstance(Spot.prototype);
	}

	// 削除
	@Deprecated
	public Spot() {}

	@Override
	public String getTableName() {
		return "spots";
	}
	
	@Override
	public void initWithRecord(Row record) {
		// The base class fields are filled first; this method adds only the spot columns.
		super.initWithRecord(record);
		
		spotId = record.getString("spot_id");
		siteId = record.getString("site_id");
		areaId = record.getString("area_id");
		areaIds = record.getString("area_ids");
		peFloor = record.getInteger("pe_floor");
		peFloors = record.getString("pe_floors");
		floorName = record.getString("floor_name");
		spotCategories = record.getString("spot_categories");
		spotCategoriesStr = record.getString("spot_categories_str");
		representativeCategory = record.getString("representative_category_id");
		representativeCategoryStr = record.getString("representative_category_name");
		isBroadCategory = record.getBoolean("broad_category_flg");
		broadCategory = record.getString("broad_category_id");
		broadCategoryStr = record.getString("broad_category_name");
        
        // Rows that hold only the single area_id still work with the list methods. For example,
        // area_id "A1" with area_ids null gives areaIds "A1", so getAreaIdList returns ["A1"].
        if (areaIds == null && areaId != null) {
            // areaIds が保存されていないが areaId のデータが存在するとき
            // areaIds に areaId の情報をコピーする
            areaIds = areaId;
        }
        // The same fallback for floors: pe_floor 3 with pe_floors null gives peFloors "3", so
        // getPeFloorList returns [3].
        if (peFloors == null && peFloor != null) {
            // peFloors が保存されていないが peFloor のデータが存在するとき
            // peFloors に peFloor の情報をコピーする
            peFloors = String.valueOf(peFloor);
        }
	}

	@Override
	public Values getValues() {
		// The keys must match those read in initWithRecord, or a saved spot would reload with
		// missing fields.
		Values values = super.getValues();
		
		values.put("spot_id", spotId);
		values.put("site_id", siteId);
		values.put("area_id", areaId);
		values.put("area_ids", areaIds);
		values.put("pe_floor", peFloor);
		values.put("pe_floors", peFloors);
		values.put("floor_name", floorName);
		values.put("spot_categories", spotCategories);
		values.put("spot_categories_str", spotCategoriesStr);
		values.put("representative_category_id", representativeCategory);
		values.put("representative_category_name", representativeCategoryStr);
		values.put("broad_category_flg", isBroadCategory);
		values.put("broad_category_id", broadCategory);
		values.put("broad_category_name", broadCategoryStr);
	
		return values;
	}

	@Override
	public String getServerId() {
		return spotId;
	}

	@Override
	public Place findByServerId(String serverId) {
		return findBySpotId(serverId);
	}

	@Override
	public String getCategoriesString() {
		return getSpotCategoriesStr();
	}
	
	@Override
	protected boolean checkFavorite() {
		// The spot counts as a favorite when a Favorite record exists for its spotId.
		return new Favorite().findBySpotId(spotId) != null;
	}

	@Override
	public boolean equalsStrictly(Place o) {
		// The base comparison runs first. The result stays true only if o is also a Spot and every
		// spot field matches under equalsObject.
		boolean ret = super.equalsStrictly(o);

		ret = ret && (o instanceof Spot);
		if (ret) {
			Spot _o = (Spot)o;
			ret = ret && equalsObject(spotId, _o.spotId)
					&& equalsObject(siteId, _o.siteId)
					&& equalsObject(areaId, _o.areaId)
					&& equalsObject(areaIds, _o.areaIds)
					&& equalsObject(peFloor, _o.peFloor)
					&& equalsObject(peFloors, _o.peFloors)
					&& equalsObject(floorName, _o.floorName)
					&& equalsObject(spotCategories, _o.spotCategories)
					&& equalsObject(spotCategoriesStr, _o.spotCategoriesStr)
					&& equalsObject(representativeCategory, _o.representativeCategory)
					&& equalsObject(representativeCategoryStr, _o.representativeCategoryStr)
					&& equalsObject(isBroadCategory, _o.isBroadCategory)
					&& equalsObject(broadCategory, _o.broadCategory)
					&& equalsObject(broadCategoryStr, _o.broadCategoryStr)
					;
		}
		return ret;
	}

	@Override
	public void updateFromJSON(JSONObject json) throws JSONException {
		// The check runs before super.updateFromJSON, so JSON without an _id throws and leaves the
		// object unchanged.
		if (json.isNull("_id")) {
			throw new JSONException("invalid parameter");
		}
		
		super.updateFromJSON(json);
		
		// When icon_image is absent, iconUrl keeps whatever value it had after
		// super.updateFromJSON.
		if (!json.isNull("icon_image")) {
			JSONObject icon = json.getJSONObject("icon_image");
			iconUrl = icon.isNull("url") ? null : icon.getString("url");
		}
		
		// Only the ID, site, floor name, icon and category names are taken from the JSON. Area,
		// floor-level and category-ID fields keep their current values.
		spotId = json.getString("_id");
		siteId = json.isNull("site_id") ? null : json.getString("site_id");
		floorName = json.isNull("floor_name") ? null : json.getString("floor_name");
		
		// The field is cleared first, so names from an earlier update do not remain when
		// category_names is absent.
		spotCategoriesStr = null;
		if (!json.isNull("category_names")) {
			JSONArray categoryNames = json.getJSONArray("category_names");

			List<String> sl = new ArrayList<String>();
			for (int i=0; i < categoryNames.length(); i++) {
				// Each element of category_names is itself a JSON array of locale strings. The
				// "name" value that parseLocaleStrings picks from it becomes the category name.
				JSONParserUtils.LocaleStrings ret = JSONParserUtils.parseLocaleStrings(categoryNames.getJSONArray(i), "name");
				sl.add(ret.name);
			}
			// For example, the names ["Cafe", "Shop"] are stored as "Cafe,Shop".
			spotCategoriesStr = StringUtils.join(sl, LIST_DELIMITER);
		}

	}
	
	/**
	 * 指定した{@link Spot#siteId}で登録されているスポットの数を返す
	 * 
	 * @param siteId
	 * @return 登録済みのスポット数
	 */
	public int countBySiteId(String siteId) {
		// The site ID is placed inside a quoted SQL literal after its quotes are doubled. A null
		// siteId becomes the text "null".
		return getNumWithSQL("SELECT COUNT(id) FROM " + getTableName() + " WHERE site_id = '" + escapeQuote(siteId) + "'");
	}
	
	/**
	 * 指定した{@link Spot#siteId}のスポットを{@link List<Spot>}で取得する
	 * 
	 * @return スポットのリスト
	 */
	public List<Spot> findAllBySiteId(String siteId) {
		return findAllWithSQL(makeSiteIdSelector(siteId));
	}
	
	/**
	 * スポットIDからスポットを1件取得する
	 * 
	 * @param spotId
	 * @return スポット
	 */
	public Spot findBySpotId(String spotId) {
		// findWithSQL returns one Place, which is cast to Spot.
		return (Spot)findWithSQL(makeSpotIdSelector(spotId));
	}
	
	/**
	 * スポットIDリストから{@link List<Spot>}を取得する
	 * 
	 * @param spotIdList スポットIDリスト
	 * @return スポットのリスト
	 */
	public List<Spot> findAllBySpotIds(List<String> spotIdList) {
		return findAllBySpotIds(spotIdList, 0);
	}
	
	/**
	 * スポットIDリストから{@link List<Spot>}を取得する
	 * 
	 * @param spotIdList スポットIDリスト
     * @param expiredInterval 更新日時の保存期間(ミリ秒)。ただし0は期限なし。
	 * @return スポットのリスト
	 */
	public List<Spot> findAllBySpotIds(List<String> spotIdList, long expiredInterval) {
		// A null or empty list returns null rather than an empty list, so callers must check for
		// null.
		if (spotIdList == null || spotIdList.size() == 0) {
			return null;
		}
		List<String> escapedIdList = new ArrayList<String>(spotIdList.size());
		for (String id : spotIdList) {
			escapedIdList.add(escapeQuote(id));
		}
		// Joining with "','" inside the surrounding ('...') builds a quoted list. For example, IDs
		// a and b become ('a','b').
		String inStatement = TextUtils.join("','", escapedIdList);

        String sql;
        // When an interval is given, the cutoff is now minus the interval, and only rows with
        // updated_at after it are returned. For example, 86400000 keeps rows updated in the last
        // 24 hours.
        if (expiredInterval != 0) {
            // 更新日時が期限内のものに絞り込み
            Date borderDate = new Date(System.currentTimeMillis() - expiredInterval);
            sql = String.format("SELECT * FROM %s WHERE spot_id IN ('%s') AND julianday(updated_at) > julianday('%s')", getTableName(), inStatement, DBDate.toString(borderDate));
        } else {
            // 期限なし
            sql = String.format("SELECT * FROM %s WHERE spot_id IN ('%s')", getTableName(), inStatement);
        }
		
		return findAllWithSQL(sql);
	}
	
	/**
	 * 特定のスポットIDのスポットを除いて{@link List<Spot>}を取得する
	 * 
	 * @param exceptSpotIdList 除外対象スポットIDリスト
	 * @return スポットのリスト
	 */
	public List<Spot> findAllBySiteIdExceptSpecifiedSpots(String siteId, List<String> exceptSpotIdList) {
		// With nothing to exclude, this is the same as findAllBySiteId.
		if (exceptSpotIdList == null || exceptSpotIdList.size() == 0) {
			return findAllWithSQL(makeSiteIdSelector(siteId));
		}
		
		// For example, IDs a and b add " AND (spot_id != 'a' AND spot_id != 'b')" after the site
		// condition.
		StringBuilder sql = new StringBuilder(makeSiteIdSelector(siteId));
		sql.append(" AND (");
		for (int i = 0; i < exceptSpotIdList.size(); i++) {
			sql.append("spot_id != '").append(escapeQuote(exceptSpotIdList.get(i))).append("'");
			if (i != exceptSpotIdList.size() - 1) {
				sql.append(" AND ");
			}
		}
		sql.append(")");
		
		return findAllWithSQL(sql.toString());
	}
	
	/**
	 * スポットIDリストから存在するスポットIDのリストを取得する
	 * 
	 * @param spotIdList 対象スポットIDリスト
	 * @return 存在スポットIDリスト
	 */
	public List<String> existedSpotIds(List<String> spotIdList) {
		return existedSpotIds(spotIdList, 0);
	}

	/**
	 * スポットIDリストから存在するスポットIDのリストを取得する
	 * 
	 * @param spotIdList 対象スポットIDリスト
     * @param expiredInterval 更新日時の保存期間(ミリ秒)。ただし、期間内のデータを存在とする。0は期限なし。
	 * @return 存在スポットIDリスト
	 */
	public List<String> existedSpotIds(List<String> spotIdList, long expiredInterval) {
		// Stays null when no spot is found, so an empty result is never returned as an empty list.
		List<String> ret = null;

		List<Spot> allSpot = findAllBySpotIds(spotIdList, expiredInterval);
		if(allSpot != null && allSpot.size() != 0){
			ret = new ArrayList<String>(allSpot.size());
			for(int i = 0; i < allSpot.size(); i++){
				ret.add(allSpot.get(i).getSpotId());
			}
		}
		return ret;
	}
	
	/**
	 * スポットIDリストから存在しないスポットIDのリストを取得する
	 * 
	 * @param spotIdList 対象スポットIDリスト
	 * @return 未存在スポットIDリスト
	 */
	public List<String> notExistedSpotIds(List<String> spotIdList) {
		return notExistedSpotIds(spotIdList, 0);
	}
	
	/**
	 * スポットIDリストから存在しないスポットIDのリストを取得する
	 * 
	 * @param spotIdList 対象スポットIDリスト
     * @param expiredInterval 更新日時の保存期間(ミリ秒)。ただし、期間内のデータを存在とする。0は期限なし。
	 * @return 未存在スポットIDリスト
	 */
	public List<String> notExistedSpotIds(List<String> spotIdList, long expiredInterval) {
		List<String> existedSpotIdList = existedSpotIds(spotIdList, expiredInterval);
		
		ArrayList<String> ret = new ArrayList<String>();
		// When none of the IDs exist, every input ID is returned, in input order.
		if (existedSpotIdList == null || existedSpotIdList.size() == 0) {
			// 1件も存在しない場合
			ret.addAll(spotIdList);
		} else {
			// 存在しないものだけマッチさせる
			for (int i = 0; i < spotIdList.size(); i++) {
				String spotId = spotIdList.get(i);
				// The check is a linear search of the found IDs. A duplicate in the input is kept
				// each time it appears.
				if (!existedSpotIdList.contains(spotId)) {
					ret.add(spotId);
				}
			}
		}
		
		// An empty result becomes null, matching existedSpotIds, so callers test for null rather
		// than for emptiness.
		if (ret.size() == 0) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * キーワードとカテゴリーIDの配列でスポットのリストを取得する
	 * 
	 * @param keywords 半角スペース区切りのキーワード文字列
	 * @param categoryIds カテゴリーIDの配列
	 * @return スポットのリスト
	 */
	public List<Spot> findAllByKeywords(String siteId, String keywords, String[] categoryIds) {
		Log.v(TAG, "findAllByKeywords: siteId/" + siteId + ", keywords/" + "'" + keywords + "'" + ", categoryIds/" + Arrays.toString(categoryIds));
		
		// Results are always limited to the given site; the keyword and category conditions are
		// added with AND.
		StringBuilder sql = new StringBuilder(makeSiteIdSelector(siteId));
		
		
		ArrayList<String> args = new ArrayList<String>();
		if (!TextUtils.isEmpty(keywords)) {
			// TODO:キーワードの分割に対応する
			String _keywords = DatabaseHelper.escapeWildcardString(keywords, "$");
			String escapeSql = _keywords.equals(keywords) ? "" : " ESCAPE '$'";
			// The % on each side turns the condition into a substring match.
			_keywords = "%" + _keywords + "%";
			
			// One bound argument is added for each ? in the same order, so the placeholders in sql
			// and the entries in args must stay aligned.
			sql.append(" AND (name LIKE ?" +     escapeSql);
			sql.append(          " OR name_ruby LIKE ?" +  escapeSql);
			sql.append(          " OR name_en LIKE ?" +    escapeSql);
			sql.append(          " OR spot_categories_str LIKE ?" + escapeSql);
			args.add(_keywords);
			args.add(_keywords);
			args.add(_keywords);
			args.add(_keywords);
			
			// ひらがなの場合
			String kana = JapaneseUtils.hiraganaToKatakana(keywords);
			if (kana != null && !keywords.equals(kana)) {
				String _kana = DatabaseHelper.escapeWildcardString(kana, "$");
				escapeSql = _kana.equals(kana) ? "" : " ESCAPE '$'";
				_kana = "%" + _kana + "%";
				
				sql.append(          " OR name LIKE ?" +      escapeSql);
				sql.append(          " OR name_ruby LIKE ?" + escapeSql);
				sql.append(          " OR spot_categories_str LIKE ?" + escapeSql);
				args.add(_kana);
				args.add(_kana);
				args.add(_kana);
			}
			// Half-width kana is also searched as full-width, in the same name, ruby and category
			// columns.
			String zenkakuKana = JapaneseUtils.hankakuKanaToZenkakuKana(keywords);
			if (zenkakuKana != null && !keywords.equals(zenkakuKana)) {
				String _zenkakuKana = DatabaseHelper.escapeWildcardString(zenkakuKana, "$");
				escapeSql = _zenkakuKana.equals(zenkakuKana) ? "" : " ESCAPE '$'";
				_zenkakuKana = "%" + _zenkakuKana + "%";
				
				sql.append(          " OR name LIKE ?" +      escapeSql);
				sql.append(          " OR name_ruby LIKE ?" + escapeSql);
				sql.append(          " OR spot_categories_str LIKE ?" + escapeSql);
				args.add(_zenkakuKana);
				args.add(_zenkakuKana);
				args.add(_zenkakuKana);
			}
			// Full-width kana is also searched as half-width.
			String hankakuKana = JapaneseUtils.zenkakuKanaToHankakuKana(keywords);
			if (hankakuKana != null && !keywords.equals(hankakuKana)) {
				String _hankakuKana = DatabaseHelper.escapeWildcardString(hankakuKana, "$");
				escapeSql = _hankakuKana.equals(hankakuKana) ? "" : " ESCAPE '$'";
				_hankakuKana = "%" + _hankakuKana + "%";
				
				sql.append(          " OR name LIKE ?" +      escapeSql);
				sql.append(          " OR name_ruby LIKE ?" + escapeSql);
				sql.append(          " OR spot_categories_str LIKE ?" + escapeSql);
				args.add(_hankakuKana);
				args.add(_hankakuKana);
				args.add(_hankakuKana);
			}
			// The English width variants search name_en instead of name_ruby.
			String zenkakuEnglish = JapaneseUtils.hankakuEnglishToZenkakuEnglish(keywords);
			if (zenkakuEnglish != null && !keywords.equals(zenkakuEnglish)) {
				String _zenkakuEnglish = DatabaseHelper.escapeWildcardString(zenkakuEnglish, "$");
				escapeSql = _zenkakuEnglish.equals(zenkakuEnglish) ? "" : " ESCAPE '$'";
				_zenkakuEnglish = "%" + _zenkakuEnglish + "%";
				
				sql.append(          " OR name LIKE ?" +      escapeSql);
				sql.append(          " OR name_en LIKE ?" +    escapeSql);
				sql.append(          " OR spot_categories_str LIKE ?" + escapeSql);
				args.add(_zenkakuEnglish);
				args.add(_zenkakuEnglish);
				args.add(_zenkakuEnglish);
			}
			String hankakuEnglish = JapaneseUtils.zenkakuEnglishToHankakuEnglish(keywords);
			if (hankakuEnglish != null && !keywords.equals(hankakuEnglish)) {
				String _hankakuEnglish = DatabaseHelper.escapeWildcardString(hankakuEnglish, "$");
				escapeSql = _hankakuEnglish.equals(hankakuEnglish) ? "" : " ESCAPE '$'";
				_hankakuEnglish = "%" + _hankakuEnglish + "%";
				
				sql.append(          " OR name LIKE ?" +      escapeSql);
				sql.append(          " OR name_en LIKE ?" +    escapeSql);
				sql.append(          " OR spot_categories_str LIKE ?" + escapeSql);
				args.add(_hankakuEnglish);
				args.add(_hankakuEnglish);
				args.add(_hankakuEnglish);
			}
			// Closes the parenthesis opened before the first LIKE, so the OR conditions stay
			// grouped under the site condition.
			sql.append(")");
		}
		
		sql.append(makeCategoryFilter(categoryIds));
		sql.append(makeNameOrder());
		
		// 条件にかかるスポットのリストを取得
		Log.v(TAG, sql.toString());
		// The bound arguments fill the ? placeholders; the site and category values are already
		// part of the SQL text.
		List<Spot> searchResult = findAllWithSQL(sql.toString(), args);
		// The result is copied into an ArrayList so that the in-memory matches below can be added
		// to it.
		ArrayList<Spot> result = new ArrayList<Spot>(searchResult);
		// Without keywords the SQL result is already complete, and the second pass is skipped.
		if (TextUtils.isEmpty(keywords)) {
			return result;
		}
		
		// 検索結果からspotIdのリストを作成
		ArrayList<String> spotIds = new ArrayList<String>(result.size());
		for (Spot s : result) {
			spotIds.add(s.spotId);
		}
		
		// 検索結果以外のスポットのリストを取得
		List<Spot> unmatchSpots = findAllBySiteIdExceptSpecifiedSpots(siteId, spotIds);
		// The keyword and each name are normalized the same way: full-width English to half-width,
		// full-width kana to half-width, then lower case. For example, the keyword "ＣＡＦＥ" becomes
		// "cafe" and matches a spot named "Cafe Shop". These extra matches are appended after the
		// name-ordered SQL results.
		String convertedKeyword = JapaneseUtils.zenkakuKanaToHankakuKana(
										JapaneseUtils.zenkakuEnglishToHankakuEnglish(keywords)).toLowerCase();
		String convertedName, convertedNameRuby, convertedNameEn;
		for (Spot spot : unmatchSpots) {
			// The exclusion query has no category filter, so the category condition is checked
			// here in memory.
			if (!matchesCategories(spot, categoryIds)) {
				continue;
			}
			// 比較用文字列を作成
			convertedName = spot.getName() == null ? null : JapaneseUtils.zenkakuKanaToHankakuKana(
					JapaneseUtils.zenkakuEnglishToHankakuEnglish(spot.getName())).toLowerCase();
			convertedNameRuby = spot.getNameRuby() == null ? null : JapaneseUtils.zenkakuKanaToHankakuKana(
										JapaneseUtils.zenkakuEnglishToHankakuEnglish(spot.getNameRuby())).toLowerCase();
			convertedNameEn = spot.getNameEn() == null ? null : JapaneseUtils.zenkakuKanaToHankakuKana(
			JapaneseUtils.zenkakuEnglishToHankakuEnglish(spot.getNameEn())).toLowerCase();
			
			// いずれかの名称に存在したらspotを結果に追加
			if ((convertedName != null && convertedName.indexOf(convertedKeyword) != -1) || 
					(convertedNameRuby != null && convertedNameRuby.indexOf(convertedKeyword) != -1) ||
					(convertedNameEn != null && convertedNameEn.indexOf(convertedKeyword) != -1)) {
				result.add(spot);
			}
		}
		return result;
	}
	
	/**
	 * カテゴリーIDの配列でスポットのリストを取得する
	 * 
	 * @param categoryIds カテゴリーIDの配列
	 * @return スポットのリスト
	 */
	public List<Spot> findAllByCategoryIds(String siteId, String[] categoryIds) {
		Log.v(TAG, "findAllByCategoryIds: siteId/" + siteId + ", categoryIds/" + Arrays.toString(categoryIds));
		
		StringBuilder sql = new StringBuilder(makeSiteIdSelector(siteId));
		
		sql.append(makeCategoryFilter(categoryIds));
		sql.append(makeNameOrder());
		
		return findAllWithSQL(sql.toString());
	}
	
	/**
	 * エリアIDでスポットのリストを取得する
	 * 
	 * @param areaId エリアID
	 * @return スポットのリスト
	 */
	public List<Spot> findAllByAreaId(String siteId, String areaId) {
		// A null areaId passes a null array, so no area filter is added and every spot of the site
		// is returned.
		String[] areaIds = null;
		if (areaId != null) {
			areaIds = new String[] { areaId };
		}
		return findAllByAreaIds(siteId, areaIds);
	}
	
	/**
	 * エリアID配列でスポットのリストを取得する
	 * 
	 * @param areaIds エリアID配列
	 * @return スポットのリスト
	 */
	public List<Spot> findAllByAreaIds(String siteId, String[] areaIds) {
		Log.v(TAG, "findAllByAreaIds: siteId/" + siteId + ", areaId/" + Arrays.toString(areaIds));
		
		StringBuilder sql = new StringBuilder(makeSiteIdSelector(siteId));
		
		sql.append(makeAreaFilter(areaIds));
		sql.append(makeNameOrder());
		
		return findAllWithSQL(sql.toString());
	}
	
	// SQL文字列リテラル内のシングルクォートをエスケープする
	private static String escapeQuote(String value) {
		// Quotes are doubled so the value stays inside an SQL string literal; for example, O'Neil
		// becomes O''Neil. A null value becomes "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	private String makeSpotIdSelector(String spotId) {
		return "SELECT * FROM " + getTableName() + " WHERE spot_id = '" + escapeQuote(spotId) + "'";
	}
	
	private String makeSiteIdSelector(String siteId) {
		return "SELECT * FROM " + getTableName() + " WHERE site_id = '" + escapeQuote(siteId) + "'";
	}
	
	private String makeCategoryFilter(String[] categoryIds) {
		StringBuilder sql = new StringBuilder();
		
		if (categoryIds != null && categoryIds.length > 0) {
			sql.append(" AND (");
			for (int i = 0; i < categoryIds.length; i++) {
				if (i > 0) {
					sql.append(" OR ");
				}
				// Each ID is matched as a substring of spot_categories. For example, IDs 1 and 2
				// add " AND (spot_categories LIKE '%1%' OR spot_categories LIKE '%2%')".
				sql.append("spot_categories LIKE '%").append(escapeQuote(categoryIds[i])).append("%'");
			}
			sql.append(")");
		}
		
		return sql.toString();
	}
	
	// makeCategoryFilter と同じ条件をメモリ上で判定する
	private static boolean matchesCategories(Spot spot, String[] categoryIds) {
		// No category IDs means no filter, the same as makeCategoryFilter returning an empty
		// string.
		if (categoryIds == null || categoryIds.length == 0) {
			return true;
		}
		// A spot without categories cannot match any ID.
		if (spot.spotCategories == null) {
			return false;
		}
		for (String categoryId : categoryIds) {
			if (spot.spotCategories.contains(String.valueOf(categoryId))) {
				return true;
			}
		}
		return false;
	}
	
	private String makeAreaFilter(String[] areaIds) {
		StringBuilder sql = new StringBuilder();
		
		if (areaIds != null && areaIds.length > 0) {
			sql.append(" AND (");
			for (int i = 0; i < areaIds.length; i++) {
				if (i > 0) {
					sql.append(" OR ");
				}
				// Each area ID is matched as a substring of the comma-joined area_ids column;
				// several IDs are joined with OR.
				sql.append("area_ids LIKE '%").append(escapeQuote(areaIds[i])).append("%'");
			}
			sql.append(")");
		}
		
		return sql.toString();
	}
	
	private String makeNameOrder() {
		StringBuilder sql = new StringBuilder(" ORDER BY ");
		// A Japanese locale sorts by the reading (name_ruby), and any other locale by name.
		sql.append(JapaneseUtils.isJapanese() ? "name_ruby" : "name");
		
		return sql.toString();
	}
	
	private String makeFloorNameOrder() {
		// Sorts by the pe_floors text in descending order, then by name or reading depending on
		// the locale.
		StringBuilder sql = new StringBuilder(" ORDER BY pe_floors DESC,");
		sql.append(JapaneseUtils.isJapanese() ? "name_ruby" : "name");
		
		return sql.toString();
	}
	
	private String makeFloorCategoryNameOrder() {
		// Like makeFloorNameOrder, with category names between the floor and the name.
		StringBuilder sql = new StringBuilder(" ORDER BY pe_floors DESC,spot_categories_str,");
		sql.append(JapaneseUtils.isJapanese() ? "name_ruby" : "name");
		
		return sql.toString();
	}
    
    /**
     * 紐づいたエリアIDのリストを取得する
     * 
     * @return エリアIDリスト
     */
    public List<String> getAreaIdList() {
        List<String> ret = new ArrayList<String>();
        if (areaIds != null) {
            // An empty areaIds string splits into one empty entry, so the list then holds "".
            String[] areaIdArray = areaIds.split(LIST_DELIMITER);
            for (String areaId : areaIdArray) {
                ret.add(areaId);
            }
        }
        return ret;
    }
    
    /**
     * エリアIDに紐づいたスポットかチェックする
     * @param areaId 対象のエリアID
     * @return エリアIDに紐づいている場合はtrue
     */
    public boolean isLocatedOnAreaId(String areaId) {
        // This is a substring test on the joined string, not on the split entries.
        return (areaIds != null) ? areaIds.contains(areaId) : false;
    }
    
    /**
     * エリアに紐づいたスポットかチェックする
     * @param area 対象のエリア
     * @return エリアに紐づいている場合はtrue
     */
    public boolean isLocatedOnArea(Area area) {
        // A null area counts as not located.
        return (area != null) ? isLocatedOnAreaId(area.getAreaId()) : false;
    }
    
    /**
     * フロアレベルのリストを取得する
     * 
     * @return フロアレベルのリスト
     */
    public List<Integer> getPeFloorList() {
        List<Integer> ret = new ArrayList<Integer>();
        if (peFloors != null) {
            String[] floorArray = peFloors.split(LIST_DELIMITER);
            for (String floor : floorArray) {
                try {
                    // Entries that are not numbers are logged and skipped. For example, "1,B,3"
                    // gives [1, 3].
                    ret.add(Integer.valueOf(floor));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Failed to parse pe_floor of " + floor, e);
                }
            }
        }
        return ret;
    }
    
    /**
     * フロアレベルに紐づいたスポットかチェックする
     * @param peFloor フロアレベル
     * @return フロアレベルに紐づいていた場合はtrue、そうでない場合はfalse
     */
    public boolean isLocatedOnPeFloor(int peFloor) {
        List<Integer> peFloorList = getPeFloorList();
        // The int is autoboxed, so contains compares Integer values.
        return peFloorList.contains(peFloor);
    }
    
    /**
     * 引数のフロアレベルとの差分を返す
     * @param peFloor
     * @return フロアレベル差分
     */
    public int getPeFloorDiff(int peFloor) {
        // Returns 0 when the spot is on the given floor. Otherwise it returns the signed distance
        // (spot floor minus peFloor) to the nearest listed floor.
        int ret = 0;
        List<Integer> peFloorList = getPeFloorList();
        
        if (peFloorList.contains(peFloor)) {
            return 0;
        } else {
            // Integer.MAX_VALUE is the starting value, and it is also what is returned when no
            // floor is listed.
            ret = Integer.MAX_VALUE;
            for (int floor : peFloorList) {
                int diff = floor - peFloor;
                // The strict > keeps the first floor on a tie. For example, floors [1, 5] and
                // peFloor 3 give -2 and 2, so -2 is returned.
                if (Math.abs(ret) > Math.abs(diff)) {
                    ret = diff;
                }
            }
        }
        return ret;
    }
    

	// Getter, Setter群
	
	public String getSpotId() {
		return spotId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getAreaId() {
		return areaId;
	}

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
    
    public String getAreaIds() {
        return areaIds;
    }
    
    public void setAreaIds(String areaIds) {
        this.areaIds = areaIds;
    }
    
    public void setAreaIds(List<String> areaIds) {
        // Stores the list as the comma-joined form used by getAreaIdList. For example, ["A","B"]
        // becomes "A,B".
        this.areaIds = TextUtils.join(LIST_DELIMITER, areaIds);
    }

    public Integer getPeFloor() {
        return peFloor;
    }

    public void setPeFloor(Integer peFloor) {
        this.peFloor = peFloor;
    }

    public String getPeFloors() {
        return peFloors;
    }

    public void setPeFloors(String peFloors) {
        this.peFloors = peFloors;
    }
    
    public void setPeFloors(List<Integer> peFloors) {
        // For example, [1, 2] becomes "1,2", which getPeFloorList parses back into [1, 2].
        this.peFloors = TextUtils.join(LIST_DELIMITER, peFloors);
    }

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public String getSpotCategories() {
		return spotCategories;
	}

	public void setSpotCategories(String spotCategories) {
		this.spotCategories = spotCategories;
	}

	public String getSpotCategoriesStr() {
		return spotCategoriesStr;
	}

	public void setSpotCategoriesStr(String spotCategoriesStr) {
		this.spotCategoriesStr = spotCategoriesStr;
	}

	public String getRepresentativeCategory() {
		return representativeCategory;
	}

	public void setRepresentativeCategory(String representativeCategory) {
		this.representativeCategory = representativeCategory;
	}

	public String getRepresentativeCategoryStr() {
		return representativeCategoryStr;
	}

	public void setRepresentativeCategoryStr(String representativeCategoryStr) {
		this.representativeCategoryStr = representativeCategoryStr;
	}

	public Boolean isBroadCategory() {
		return isBroadCategory;
	}

	public void setBroadCategoryFlg(Boolean isBroadCategory) {
		this.isBroadCategory = isBroadCategory;
	}

	public String getBroadCategory() {
		return broadCategory;
	}

	public void setBroadCategory(String broadCategory) {
		this.broadCategory = broadCategory;
	}

	public String getBroadCategoryStr() {
		return broadCategoryStr;
	}

	public void setBroadCategoryStr(String broadCategoryStr) {
		this.broadCategoryStr = broadCategoryStr;
	}
	
	public String getCategoryName() {
		// The broad category name is used when set; otherwise the representative category name.
		return getBroadCategoryStr() != null ? getBroadCategoryStr() : getRepresentativeCategoryStr();
	}

	public String[] getCategoryNameArray(){
        // Splits the comma-joined names that getCategoriesString returns.
        return getCategoriesString().split(LIST_DELIMITER);
	}
	public String[] getCategoryIdArray(){
		// Splits the category ID string on commas.
		return getSpotCategories().split(LIST_DELIMITER);
	}
}
