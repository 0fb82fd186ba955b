/*
 * Keeps string key/value pairs in the floornavi table and copies spot and category data from a
 * schema named floornavi into the main tables. get, put and delete each build one SQL statement,
 * and every argument they splice into the text goes through quote first. put calls get to choose
 * between UPDATE and INSERT, and it also stores the pair in the instance so that getValues
 * reflects the last put. exportToMainDb is static and runs its own DatabaseModel inside one
 * transaction: it deletes the site's rows, copies the categories, then tries the spot statements
 * in order.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.util.Log;

/**
 * テーブル floornavi のモデルクラス.
 *
 */
public class FloorNavi extends DatabaseModel {
	
	private static final String TAG = "FloorNavi";

	private static final long serialVersionUID = -2700483830365767412L;

    /**
     * Hold the row read by initWithRecord, or the pair passed to the latest put.
     */
    private String key = null;
    private String value = null;

	//============================================================================================
	// コンストラクタ
	//============================================================================================
	public FloorNavi(String attachPath) {
		super(attachPath, "floornavi");
		// The inherited useId flag is cleared; every query in this class addresses rows by key
		// instead.
		useId = false;
	}

	//============================================================================================
	// DatabaseModel インターフェースの実装
	//============================================================================================
	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getTableName()
	 */
	@Override
	public String getTableName() {
		return "floornavi";
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#initWithRecord(com.zalsavel.db.Row)
	 */
	@Override
	public void initWithRecord(Row r) {
		key = r.getString("key");
		value = r.getString("value");
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getValues()
	 */
	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("key", key);
		values.put("value", value);
		return values;
	}
	
	
	//============================================================================================
	// データアクセスAPI
	//============================================================================================
	/**
	 * 指定したキーの value 値を取得する
	 * @param k キー
	 * @return 取得した value 値
	 */
	public String get(String k) {
	    // Returns null both when no row has key k and when that row's value is null.
	    FloorNavi m = (FloorNavi)findWithSQL("SELECT * FROM floornavi WHERE key='" + quote(k) + "'");
	    return m == null ? null : m.value;
	}
	
	/**
	 * 指定したキーに対し value 値を追加する
	 * @param k キー
	 * @param value 追加 value 値
	 */
	public void put(String k, String value) {
	    // Set before the SQL runs, so the instance keeps the pair even though the statements below
	    // write it directly.
	    key = k;
	    this.value = value;
	    // The UPDATE branch also stamps updated_at; the INSERT branch leaves that column to the
	    // table's default.
	    if (get(k) != null) {
	        exec("UPDATE floornavi SET value='" + quote(value) + "', updated_at=CURRENT_TIMESTAMP WHERE key='" + quote(k) + "'");
	    } else {
	        exec("INSERT INTO floornavi (key,value) values ('" + quote(k) + "','" + quote(value) + "')");
	    }
	}
	
	/**
	 * 指定したキーの value 値を削除する
	 * @param k キー
	 */
	public void delete(String k) {
		exec("DELETE FROM floornavi WHERE key='" + quote(k) + "'");
	}
	
	/**
	 * SQL 文字列リテラル用にシングルクォートをエスケープする
	 * @param s 対象文字列
	 * @return エスケープ済み文字列 (null の場合は null)
	 */
	private static String quote(String s) {
		// Doubles each single quote so the text stays inside one SQL literal, for example it's
		// becomes it''s; null passes through as null.
		return s == null ? null : s.replace("'", "''");
	}
	
	
    /**
     * INSERT OR REPLACE copies every row of the source table, not just one site's rows; clashing
     * rows in the target are replaced.
     */
    private static final String SPOT_CATEGORIES_EXPORT_SQL =
            "INSERT OR REPLACE INTO spot_categories " +
                "(spot_category_id,name,name_ruby,name_en,site_id,icon_url) " +
            "SELECT spot_category_id,name,name_ruby,name_en,site_id,icon_url " +
            "FROM floornavi.spot_categories";
    /**
     * Three variants for source tables with different columns, tried in this order. The second
     * variant fills pe_floors and area_ids from pe_floor and area_id. The third variant writes
     * NULL,1,0,NULL,NULL,NULL into highlight_icon_url, grade, pe_floor, area_id, pe_floors and
     * area_ids.
     */
    private static final String[] SPOTS_EXPORT_SQL = {
            "INSERT OR REPLACE INTO spots " +
                "(spot_id,site_id,floor_name,name,name_ruby,name_en," +
                "spot_categories,spot_categories_str,longitude,latitude," +
                "thumbnail_url_menu,thumbnail_url_list,thumbnail_url_balloon,icon_url,detail_url," +
                "highlight_icon_url,grade,pe_floor,area_id,pe_floors,area_ids) " +
            "SELECT spot_id,site_id,floor_name,name,name_ruby,name_en," +
                "spot_categories,spot_categories_str,longitude,latitude," +
                "thumbnail_url_menu,thumbnail_url_list,thumbnail_url_balloon,icon_url,detail_url," +
                "highlight_icon_url,grade,pe_floor,area_id,pe_floors,area_ids " +
            "FROM floornavi.spots",
            
            // pe_floors,area_ids が存在しない場合
            "INSERT OR REPLACE INTO spots " +
                "(spot_id,site_id,floor_name,name,name_ruby,name_en," +
                "spot_categories,spot_categories_str,longitude,latitude," +
                "thumbnail_url_menu,thumbnail_url_list,thumbnail_url_balloon,icon_url,detail_url," +
                "highlight_icon_url,grade,pe_floor,area_id,pe_floors,area_ids) " +
            "SELECT spot_id,site_id,floor_name,name,name_ruby,name_en," +
                "spot_categories,spot_categories_str,longitude,latitude," +
                "thumbnail_url_menu,thumbnail_url_list,thumbnail_url_balloon,icon_url,detail_url," +
                "highlight_icon_url,grade,pe_floor,area_id,pe_floor,area_id " +
            "FROM floornavi.spots",
            
            // highlight_icon_url, grade, pe_floor, pe_floors, area_ids が存在しない場合
            "INSERT OR REPLACE INTO spots " +
                "(spot_id,site_id,floor_name,name,name_ruby,name_en," +
                "spot_categories,spot_categories_str,longitude,latitude," +
                "thumbnail_url_menu,thumbnail_url_list,thumbnail_url_balloon,icon_url,detail_url," +
                "highlight_icon_url,grade,pe_floor,area_id,pe_floors,area_ids) " +
            "SELECT spot_id,site_id,floor_name,name,name_ruby,name_en," +
                "spot_categories,spot_categories_str,longitude,latitude," +
                "thumbnail_url_menu,thumbnail_url_list,thumbnail_url_balloon,icon_url,detail_url," +
                "NULL,1,0,NULL,NULL,NULL " +
            "FROM floornavi.spots",

            };
    
	/**
	 * 実データベースへスポット・カテゴリのデータをエクスポートする. カテゴリデータは site_id で全データを置換する.
	 * @param mainDbPath 実データベースパス
	 */
	public static void exportToMainDb(String mainDbPath, String siteId) {
	    DatabaseModel dbm = new DatabaseModel(mainDbPath, "floornavi");
	    try {
	        dbm.beginTransaction();
	        // The site's old rows are deleted first, inside the transaction, so a rollback
	        // restores them.
	        dbm.exec("DELETE FROM spots WHERE site_id='" + quote(siteId) + "'");
	        dbm.exec("DELETE FROM spot_categories WHERE site_id='" + quote(siteId) + "'");
	        if (! dbm.exec(SPOT_CATEGORIES_EXPORT_SQL)) {
	            throw new RuntimeException("error db");
	        }

	        // 成功するまでスキーマの異なる SQL を順に試す
	        boolean res = false;
	        // Stops at the first statement for which exec returns true. For example, if variant 0
	        // fails because pe_floors is absent, variant 1 runs next; if all three fail, res stays
	        // false.
	        for (int i = 0; !res && i < SPOTS_EXPORT_SQL.length; i++) {
	            res = dbm.exec(SPOTS_EXPORT_SQL[i]);
	        }
	        if (! res) {
	            throw new RuntimeException("error db");
	        }
	        dbm.commit();
	    } catch (Exception e) {
	        Log.e(TAG, "Error exportToMainDb", e);
	        dbm.rollback();
	    }
	}
}
