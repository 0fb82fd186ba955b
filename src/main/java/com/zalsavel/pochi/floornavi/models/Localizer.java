/*
 * Models rows of the strings table, where each row holds a translated value for one column of one
 * record in another table. updateDb loads the rows for a language prefix and writes each value
 * into its target record, all within one transaction. getValueColumn limits which table and column
 * pairs can be written, and getModelIdColumn names the key column for each table. Rows whose pair
 * is not listed, or whose lang ends with -kana, are skipped.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.List;
import java.util.Locale;

/**
 * テーブル strings のモデルクラス.
 * 
 */
public class Localizer extends DatabaseModel {

	private static final long serialVersionUID = 4874054893673643474L;

	private String modelId = null;
	private String table = null;
	private String column = null;
	private String lang = null;
	private String value = null;
	
	
	//============================================================================================
	// コンストラクタ
	//============================================================================================
	public Localizer(String attachPath) {
		super(attachPath, "floornavi");
	}
	
	
	//============================================================================================
	// DatabaseModel インターフェースの実装
	//============================================================================================
	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getTableName()
	 */
	@Override
	public String getTableName() {
		return "strings";
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#initWithRecord(com.zalsavel.db.Row)
	 */
	@Override
	public void initWithRecord(Row r) {
		modelId = r.getString("model_id");
		table = r.getString("table_name");
		column = r.getString("column_name");
		lang = r.getString("lang");
		value = r.getString("value");
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getValues()
	 */
	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("model_id", modelId);
		values.put("table_name", table);
		values.put("column_name", column);
		values.put("lang", lang);
		values.put("value", value);
		return values;
	}

	
	//============================================================================================
	// ゲッター／セッター
	//============================================================================================
	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}


	//============================================================================================
	// 追加API
	//============================================================================================
	public List<Localizer> findAllByLang(String lang) {
		// LIKE does prefix matching here, and _ in the argument matches any single character. So
		// the argument ja_ matches ja_JP, and also ja-kana, but not a bare ja.
		return findAllWithSQL("SELECT * FROM " + getTableName() + " WHERE lang LIKE '" + lang + "%'");
	}
	
	public String getValueColumn() {
		// Only the listed pairs return a column name. The result is spliced into the UPDATE in
		// updateDb, and null there makes updateDb skip the row.
		if ("spots".equals(table)) {
			if ("name".equals(column) || "spot_categories_str".equals(column) || "floor_name".equals(column)) {
				return column;
			} else {
				return null;
			}
		} else if ("spot_categories".equals(table)) {
			if ("name".equals(column)) {
				return column;
			} else {
				return null;
			}
		} else if ("areas".equals(table)) {
			if ("name".equals(column) || "description".equals(column) || "floor".equals(column)) {
				return column;
			} else {
				return null;
			}
		} else if ("area_groups".equals(table)) {
			if ("name".equals(column)) {
				return column;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Maps each target table to its key column; an unknown table gives null, which also makes
	 * updateDb skip the row.
	 */
	public String getModelIdColumn() {
		if ("spots".equals(table)) {
			return "spot_id";
		} else if ("spot_categories".equals(table)) {
			return "spot_category_id";
		} else if ("areas".equals(table)) {
			return "area_id";
		} else if ("area_groups".equals(table)) {
			return "area_group_id";
		} else {
			return null;
		}
	}

	public static void updateDbWithCurrentLocale(String mainDbPath) {
		Locale locale = Locale.getDefault();
		// Locale.getLanguage returns just the language code, so the default locale ja_JP yields
		// the prefix ja_.
		String lang = locale.getLanguage() + "_";
		updateDb(mainDbPath, lang);
	}
	
	public static void updateDb(String mainDbPath, String lang) {

		Localizer model = new Localizer(mainDbPath);
		
		List<Localizer> localizers = model.findAllByLang(lang);
		// Returns without opening a transaction when no row matches.
		if (localizers == null || localizers.size() <= 0) {
			return;
		}
		
		DatabaseModel dbm = new DatabaseModel(mainDbPath, "floornavi");
		try {
			dbm.beginTransaction();
			for (Localizer l : localizers) {
				// Rows ending in -kana also match the prefix pattern and are never applied.
				if (!l.getLang().endsWith("-kana")) {
					String value = l.getValueColumn();
					String modelId = l.getModelIdColumn();
					if (value != null && modelId != null) {
						// The value and id are bound as parameters, while the table and column
						// names are concatenated into the SQL text.
						dbm.exec("UPDATE " + l.getTable() + " SET " + value + "=? WHERE " + modelId + "=?",
								l.getValue(), l.getModelId());
					}
				}
			}
			dbm.commit();
		} catch (Exception e) {
			dbm.rollback();
		}
	}
}
