/*
 * Extends Spot with a content type, a description, three image URLs, contact details, social
 * accounts, three opening periods and a display order. initWithRecord reads Spot's columns first
 * and then its own; getValues starts from Spot's Values and adds the same columns. The content
 * type is stored as an ID through EnumUtils and mapped back on load. getSortOrderWithDefault gives
 * callers a sortable number even when no order is stored; the other methods are accessors.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

/**
 * スポット
 */
public class FocoSpot extends Spot {
	/**
	 * Fixed stream ID so serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 7023245678118654839L;

	/** スポットの種別 */
	private StaticTables.ContentType contentType = null;

	/** 説明文章 */
	private String description = null;
	/** 画像1のURL */
	private String imageUrl1 = null;
	/** 画像2のURL */
	private String imageUrl2 = null;
	/** 画像3のURL */
	private String imageUrl3 = null;
	/** TwitterID/ユーザ名など */
	private String snsTwitterId = null;
	/** FacebookID/ユーザ名など */
	private String snsFacebookId = null;
	/** ハッシュタグ */
	private String snsHashTag = null;
	/** 電話番号 */
	private String telephoneNumber = null;
	/** URL */
	private String url = null;
	/** 問い合わせメールアドレス */
	private String mailAddress = null;
	/** 営業時間1 */
	private String businessHours1 = null;
	/** 開始年月日1 */
	private String openedAt1 = null;
	/** 終了年月日1 */
	private String closedAt1 = null;
	/** 営業時間2 */
	private String businessHours2 = null;
	/** 開始年月日2 */
	private String openedAt2 = null;
	/** 終了年月日2 */
	private String closedAt2 = null;
	/** 営業時間3 */
	private String businessHours3 = null;
	/** 開始年月日3 */
	private String openedAt3 = null;
	/** 終了年月日3 */
	private String closedAt3 = null;
	/** 表示順 */
	private Integer sortOrder = null;

	/**
	 * インスタンスを生成する
	 */
	@Deprecated
	public FocoSpot() {
	}
	
	//////////////////////////////////////////////////////////////////
	// for DatabaseModel
	@Override
	public void initWithRecord(Row record) {
		// Spot's columns are loaded first so the parent fields come from the same record.
		super.initWithRecord(record);
		
		// content_type holds an ID string that EnumUtils.findValueById maps back to a ContentType
		// constant, the reverse of EnumUtils.getId in getValues.
		this.contentType = EnumUtils.findValueById(StaticTables.ContentType.class, record.getString("content_type"));
		this.description = record.getString("description");
		// The imageUrl fields are stored in columns named picture_url, so searching by field name
		// will not find the column.
		this.imageUrl1 = record.getString("picture_url1");
		this.imageUrl2 = record.getString("picture_url2");
		this.imageUrl3 = record.getString("picture_url3");
		this.snsTwitterId = record.getString("sns_twitter_id");
		this.snsFacebookId = record.getString("sns_facebook_id");
		this.snsHashTag = record.getString("sns_hash_tag");
		this.telephoneNumber = record.getString("telephone_number");
		this.url = record.getString("url");
		this.mailAddress = record.getString("mail_address");
		// Opening periods are kept as raw strings; this class parses no date or time, so their
		// format is whatever the column holds.
		this.openedAt1 = record.getString("opened_at1");
		this.closedAt1 = record.getString("closed_at1");
		this.businessHours1 = record.getString("business_hours1");
		this.openedAt2 = record.getString("opened_at2");
		this.closedAt2 = record.getString("closed_at2");
		this.businessHours2 = record.getString("business_hours2");
		this.openedAt3 = record.getString("opened_at3");
		this.closedAt3 = record.getString("closed_at3");
		this.businessHours3 = record.getString("business_hours3");
		// sortOrder is an Integer, so it can hold null, which getSortOrderWithDefault turns into
		// 1000.
		this.sortOrder = record.getInteger("sort_order");
	}
	@Override
	public Values getValues() {
		// Parent values come first so one save writes both Spot's and these columns; keys must
		// match those read in initWithRecord.
		Values values = super.getValues();
		// The enum constant itself is not stored, only its EnumUtils ID, which is what
		// initWithRecord expects to read back.
		values.put("content_type", EnumUtils.getId(this.contentType));
		values.put("description", this.description);
		values.put("picture_url1", this.imageUrl1);
		values.put("picture_url2", this.imageUrl2);
		values.put("picture_url3", this.imageUrl3);
		values.put("sns_twitter_id", this.snsTwitterId);
		values.put("sns_facebook_id", this.snsFacebookId);
		values.put("sns_hash_tag", this.snsHashTag);
		values.put("telephone_number", this.telephoneNumber);
		values.put("url", this.url);
		values.put("mail_address", this.mailAddress);
		values.put("opened_at1", this.openedAt1);
		values.put("closed_at1", this.closedAt1);
		values.put("business_hours1", this.businessHours1);
		values.put("opened_at2", this.openedAt2);
		values.put("closed_at2", this.closedAt2);
		values.put("business_hours2", this.businessHours2);
		values.put("opened_at3", this.openedAt3);
		values.put("closed_at3", this.closedAt3);
		values.put("business_hours3", this.businessHours3);
		// Put as the boxed Integer, so a null sort order is handed to Values as null rather than
		// as 0.
		values.put("sort_order", this.sortOrder);
		return values;
	}
	
	//////////////////////////////////////////////////////////////////
	// public methods

	public Integer getSortOrderWithDefault() {
		// 表示順: sort_orderの値の順で表示する。
		// ただしsort_orderが指定されない場合(null)は1000を返す
		
		return this.sortOrder == null ? 1000 : sortOrder; 
	}
	
	/** スポットの種別 */
	public StaticTables.ContentType getContentType() {
		return contentType;
	}

	/** スポットの種別 */
	public void setContentType(StaticTables.ContentType contentType) {
		this.contentType = contentType;
	}
	
	/** 説明文章 */
	public String getDescription() {
		return description;
	}

	/** 説明文章 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/** 画像1のURL */
	public String getImageUrl1() {
		// Backed by column picture_url1, the same pairing used in initWithRecord and getValues.
		return imageUrl1;
	}

	/** 画像1のURL */
	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	/** 画像2のURL */
	public String getImageUrl2() {
		return imageUrl2;
	}

	/** 画像2のURL */
	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	/** 画像3のURL */
	public String getImageUrl3() {
		return imageUrl3;
	}

	/** 画像3のURL */
	public void setImageUrl3(String imageUrl3) {
		this.imageUrl3 = imageUrl3;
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

	/** ハッシュタグ */
	public String getSnsHashTag() {
		return snsHashTag;
	}

	/** ハッシュタグ */
	public void setSnsHashTag(String snsHashTag) {
		this.snsHashTag = snsHashTag;
	}

	/** 電話番号 */
	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	/** 電話番号 */
	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	/** URL */
	public String getUrl() {
		return url;
	}

	/** URL */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 問い合わせメールアドレス */
	public String getMailAddress() {
		return mailAddress;
	}

	/** 問い合わせメールアドレス */
	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	/** 開始年月日1 */
	public String getOpenedAt1() {
		// Each numbered period has its own start, end and hours accessors, and nothing here checks
		// that start comes before end.
		return openedAt1;
	}

	/** 開始年月日1 */
	public void setOpenedAt1(String openedAt1) {
		this.openedAt1 = openedAt1;
	}

	/** 終了年月日1 */
	public String getClosedAt1() {
		return closedAt1;
	}

	/** 終了年月日1 */
	public void setClosedAt1(String closedAt1) {
		this.closedAt1 = closedAt1;
	}

	/** 営業時間1 */
	public String getBusinessHours1() {
		return businessHours1;
	}

	/** 営業時間1 */
	public void setBusinessHours1(String businessHours1) {
		this.businessHours1 = businessHours1;
	}

	/** 開始年月日2 */
	public String getOpenedAt2() {
		return openedAt2;
	}

	/** 開始年月日2 */
	public void setOpenedAt2(String openedAt2) {
		this.openedAt2 = openedAt2;
	}

	/** 終了年月日2 */
	public String getClosedAt2() {
		return closedAt2;
	}

	/** 終了年月日2 */
	public void setClosedAt2(String closedAt2) {
		this.closedAt2 = closedAt2;
	}

	/** 営業時間2 */
	public String getBusinessHours2() {
		return businessHours2;
	}

	/** 営業時間2 */
	public void setBusinessHours2(String businessHours2) {
		this.businessHours2 = businessHours2;
	}

	/** 開始年月日3 */
	public String getOpenedAt3() {
		return openedAt3;
	}

	/** 開始年月日3 */
	public void setOpenedAt3(String openedAt3) {
		this.openedAt3 = openedAt3;
	}

	/** 終了年月日3 */
	public String getClosedAt3() {
		return closedAt3;
	}

	/** 終了年月日3 */
	public void setClosedAt3(String closedAt3) {
		this.closedAt3 = closedAt3;
	}

	/** 営業時間3 */
	public String getBusinessHours3() {
		return businessHours3;
	}

	/** 営業時間3 */
	public void setBusinessHours3(String businessHours3) {
		this.businessHours3 = businessHours3;
	}

	/** 表示順 */
	public Integer getSortOrder() {
		// Returns the raw value, which may be null; getSortOrderWithDefault gives 1000 in that
		// case.
		return sortOrder;
	}

	/** 表示順 */
	public void setSortOrder(Integer sortOrder) {
		// Passing null makes getSortOrderWithDefault return 1000 and is saved through getValues as
		// null.
		this.sortOrder = sortOrder;
	}
}
