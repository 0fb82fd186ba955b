/*
 * Maps a row of the recommend_spots table to a content type, a content id and a recommendation
 * order. initWithRecord reads the three columns after the base class has loaded its own, and
 * getValues adds the same three column names to the base class's Values, storing the content type
 * as its EnumUtils id.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

public class RecommendSpot extends FocoDatabaseModel {
	private static final long serialVersionUID = 5053375693428311449L;

	/** コンテンツ種別 */
	StaticTables.ContentType contentType;

	/** コンテンツID */
	String contentId;

	/** おすすめ順 */
	Integer recommendOrder;

	/**
	 * Assignable contentType.
	 * @return ContentType
	 */
	public StaticTables.ContentType getContentType() {
		return this.contentType;
	}

	/** Set contentType. */
	public void setContentType(StaticTables.ContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * Assignable contentId.
	 * @return contentId
	 */
	public String getContentId() {
		return this.contentId;
	}

	/** Set contentId. */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * Assignable recommendOrder.
	 * @return recommendOrder
	 */
	public Integer getRecommendOrder() {
		return this.recommendOrder;
	}

	/** Set recommendOrder. */
	public void setRecommendOrder(Integer recommendOrder) {
		this.recommendOrder = recommendOrder;
	}


	@Override
	public String getTableName() {
		return "recommend_spots";
	}

	@Override
	public void initWithRecord(Row record) {
		// Base fields load first, so this subclass only adds its own three columns.
		super.initWithRecord(record);
		// The content_type column holds the enum id as a string; EnumUtils.findValueById turns it
		// back into a ContentType, mirroring EnumUtils.getId in getValues.
		this.contentType = EnumUtils.findValueById(StaticTables.ContentType.class, record.getString("content_type"));
		this.contentId = record.getString("content_id");
		this.recommendOrder = record.getInteger("recommend_order");
	}

	@Override
	public Values getValues() {
		Values values = super.getValues();
		values.put("content_type", EnumUtils.getId(this.contentType));
		values.put("content_id", this.contentId);
		values.put("recommend_order", this.recommendOrder);
		return values;
	}
}
