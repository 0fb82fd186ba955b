/*
 * Maps one row of the "moods" table: an id, a name, an icon URL and a display order.
 * initWithRecord reads the columns after the superclass, and getValues writes them into the
 * superclass's Values. Column names differ from field names, for example name for moodName and
 * sort_order for displayOrder, so the two methods must use identical keys.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

/**
 * 気分DTOクラス
 */
public class Mood extends FocoDatabaseModel {

	private static final long serialVersionUID = 8725039584050111476L;

	/** 気分ID */
	private String moodId;

	/** 気分名 */
	private String moodName;

	/** 気分アイコンURL */
	private String pubBinUrlMoodIcon;

	/** 表示順 */
	private Integer displayOrder;

	/**
	 * 気分IDを取得します。
	 */
	public String getMoodId() {
		return moodId;
	}

	public void setMoodId(String moodId) {
		this.moodId = moodId;
	}

	/**
	 * 気分名を取得します。
	 */
	public String getMoodName() {
		return moodName;
	}

	public void setMoodName(String moodName) {
		this.moodName = moodName;
	}

	/**
	 * 気分アイコンURLを取得します。
	 */
	public String getPubBinUrlMoodIcon() {
		return pubBinUrlMoodIcon;
	}

	public void setPubBinUrlMoodIcon(String pubBinUrlMoodIcon) {
		this.pubBinUrlMoodIcon = pubBinUrlMoodIcon;
	}

	/**
	 * 表示順を取得します。
	 */
	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}
	@Override
	public String getTableName() {
		return "moods";
	}

	@Override
	public void initWithRecord(Row row) {
		super.initWithRecord(row);

		moodId = row.getString("mood_id");
		// The column is name, while the field is moodName. Likewise, icon_url feeds
		// pubBinUrlMoodIcon and sort_order feeds displayOrder.
		moodName = row.getString("name");
		pubBinUrlMoodIcon = row.getString("icon_url");
		displayOrder = row.getInteger("sort_order");
	}

	@Override
	public Values getValues() {
		// Adds the mood columns to the superclass's values, using the same four keys that
		// initWithRecord reads.
		Values values = super.getValues();

		values.put("mood_id" , moodId);
		values.put("name" , moodName);
		values.put("icon_url" , pubBinUrlMoodIcon);
		values.put("sort_order" , displayOrder);

		return values;
	}
}
