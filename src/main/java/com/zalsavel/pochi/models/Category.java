/*
 * Database model for one row of the categories table. initWithRecord and getValues map the same
 * five columns in both directions, updateFromJSON fills the fields from a server object, and the
 * finders load rows through SQL. getCategoryNames uses one instance only to run lookups that turn
 * ids into display names.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カテゴリークラス.
 */
public class Category extends DatabaseModel {
    private static final long serialVersionUID = -8855640007218527872L;

    /** カテゴリID 飲食 */
    public static final String ID_EAT = "4ea7cdb35cb0ad883f00002e";
    /** カテゴリID ショッピング */
    public static final String ID_FASHION = "4ea7cdd85cb0ad883f00003e";
    /** カテゴリID 遊び */
    public static final String ID_LEISURE = "4ea7ce145cb0ad883f00004e";
    /** カテゴリID 宿泊 */
    public static final String ID_REST = "4ea7ce805cb0ad883f00005e";
    /** カテゴリID その他 */
    public static final String ID_ETC = "4ea7ced95cb0ad883f00007e";
    /** カテゴリID NULL */
    public static final String ID_NULL = "NO CATEGORY";

    /**
     * Server-side id, stored in category_id; this is a separate column from the id column that
     * findAll sorts by.
     */
    private String categoryId = null;  // カテゴリID
    private String name = null;        // 名前
    private String nameRuby = null;     // 名前のルビ
    private String nameEn = null;       // 英語名
    private String iconUrl = null;      // アイコンURL

    @Override
    public String getTableName() {
        return "categories";
    }

    @Override
    public void initWithRecord(final Row row) {
        categoryId = row.getString("category_id");
        name = row.getString("name");
        nameRuby = row.getString("name_ruby");
        nameEn = row.getString("name_en");
        iconUrl = row.getString("icon_url");
    }

    @Override
    public Values getValues() {
        Values values = new Values();
        values.put("category_id", categoryId);
        values.put("name", name);
        values.put("name_ruby", nameRuby);
        values.put("name_en", nameEn);
        values.put("icon_url", iconUrl);
        return values;
    }

    @Override
    public <T extends DatabaseModel> List<T> findAll() {
        // Rows come back ordered by the id column, not by category_id or name.
        String sql = "SELECT * FROM categories ORDER BY id";
        return findAllWithSQL(sql);
    }

    /**
     * CATEGORY_IDからカテゴリを探す.
     * @param categoryId カテゴリID
     * @return カテゴリ
     */
    public Category findByCategoryId(final String categoryId) {
        // SQL文字列リテラル用にシングルクォートをエスケープする
        String escapedId = categoryId != null ? categoryId.replace("'", "''") : null;
        // Doubled quotes keep an id inside the literal, so the id o'x appears as 'o''x' in the SQL
        // text.
        String sql = "SELECT * FROM categories WHERE category_id = '" + escapedId + "'";
        return findWithSQL(sql);
    }

    /**
     * JSONからカテゴリを生成する.
     * @param obj JSON
     * @throws JSONException 解析に失敗した場合
     */
    public void updateFromJSON(final JSONObject obj) throws JSONException {
        // A null or absent category_id rejects the object before any field changes, so a failed
        // call leaves the instance as it was.
        if (obj.isNull("category_id")) {
            throw new JSONException("invalid parameter");
        }
        categoryId = !obj.isNull("category_id") ? obj.getString("category_id") : "";
        // Optional fields become null when absent or JSON null, overwriting any earlier value.
        name = !obj.isNull("name") ? obj.getString("name") : null;
        nameRuby = !obj.isNull("name_ruby") ? obj.getString("name_ruby") : null;
        nameEn = !obj.isNull("name_en") ? obj.getString("name_en") : null;
        iconUrl = !obj.isNull("icon_url") ? obj.getString("icon_url") : null;
    }

    /**
     * IDからカテゴリの名前を取得する.
     * @param categoryIds カテゴリIDの配列
     * @return カテゴリ名の文字列配列
     */
    public static String[] getCategoryNames(final String[] categoryIds) {
        // Null input gives null; an empty array gives an empty array.
        if (categoryIds == null) return null;

        List<String> list = new ArrayList<String>();
        // This instance serves only to run the lookups.
        Category dbAccessor = new Category();
        for (String categoryId : categoryIds) {
            Category c = dbAccessor.findByCategoryId(categoryId);
            // Unknown ids are dropped, or kept as raw ids when AppDefs.DEBUG is set, so the output
            // can be shorter than the input. For ["a","b"] with only "a" stored, the result is
            // [name of a], or [name of a, "b"] in debug.
            if (c != null) {
                list.add(c.getName());
            } else if (AppDefs.DEBUG) {
                list.add(categoryId);
            }
        }
        return list.toArray(new String[0]);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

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
        // Stored as received and resolved against AppDefs.kCMSUrl only when read, so getValues
        // keeps the raw value.
        return UrlUtils.normalizeUrl(iconUrl, AppDefs.kCMSUrl);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
