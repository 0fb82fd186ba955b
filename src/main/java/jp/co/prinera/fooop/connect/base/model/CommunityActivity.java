/*
 * Holds one community activity record and moves it between JSON input, a database row, and the
 * value map written back to the community_activities table. JSON values reach the fields through
 * the setters, whose JSONHint names give the incoming keys. initWithRecord fills the same fields
 * from a Row, and getValues copies them out under the same column names, so a loaded record saves
 * back unchanged. Both database methods call the superclass first, so base-model columns are
 * handled before this class adds its own. The nested comparator sorts activities by contentStart,
 * newest first, with missing starts at the end.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Comparator;
import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

/**
 * Every field is a wrapper or reference type, so a field whose JSON key or column is absent or
 * null stays null rather than taking a default such as 0 or false.
 */
public class CommunityActivity extends FocoDatabaseModel {
	
	/**
	 * Serialization version for this class; changing it makes instances serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = 7613666229084699653L;

	// コンテンツ開始日
	private Date contentStart;

	// コンテンツ終了日
	private Date contentEnd;

	// ID
	private String activityId;

	// アクティビティ名
	private String activityName;

	// コンテンツタイプ
	private ContentType contentType;

	// 開催期間開始
	private String periodFrom;

	// 開催期間終了
	private String periodTo;

	// 開催時間開始
	private String timeStart;

	// 開催時間終了
	private String timeEnd;

	// 申込ステータス
	private Integer applyStatus;

	// 開催場所
	private String location;

	// イベントURL
	private String eventUrl;

	// 投稿者
	private String promoter;

	// 投稿者電話番号
	private String promoterTel;

	// 投稿者メールアドレス
	private String promoterMail;

	// 店舗ID
	private String promoterShop;

	// 投稿者コミュニティID
	private String promoterCommunityId;

	// キーワード
	private String keyword;

	// イベントカテゴリ
	private String eventCategory;

	// テキストデータ1
	private String textData1;

	// テキストデータ2
	private String textData2;

	/**
	 * Each of the first three images has a base URL plus S and L variants, filled from JSON keys
	 * ending in S and L and stored in columns named exactly like the fields.
	 */
	private String s3UrlImage1;

	private String s3UrlImage1S;

	private String s3UrlImage1L;

	private String s3UrlImage2;

	private String s3UrlImage2S;

	private String s3UrlImage2L;

	private String s3UrlImage3;

	private String s3UrlImage3S;

	private String s3UrlImage3L;

	/**
	 * Images four to six have no size variants, and their JSON keys use the pubBinCommActivImage
	 * prefix rather than pubBinUrlCommActivImage, so input must use exactly these names.
	 */
	private String s3UrlImage4;

	private String s3UrlImage5;

	private String s3UrlImage6;

	public Date getContentStart() {
		return contentStart;
	}

	@JSONHint(name = "contentStart")
	public void setContentStart(Date contentStart) {
		this.contentStart = contentStart;
	}

	public Date getContentEnd() {
		return contentEnd;
	}

	@JSONHint(name = "contentEnd")
	public void setContentEnd(Date contentEnd) {
		this.contentEnd = contentEnd;
	}

	public String getActivityId() {
		return activityId;
	}

	/**
	 * The incoming key is contentId, not activityId, so the shared content identifier lands in
	 * this field.
	 */
	@JSONHint(name = "contentId")
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	@JSONHint(name = "activityName")
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public ContentType getContentType() {
		return contentType;
	}

	@JSONHint(name = "contentType")
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public String getTextData1() {
		return textData1;
	}

	@JSONHint(name = "textData1")
	public void setTextData1(String textData1) {
		this.textData1 = textData1;
	}

	public String getTextData2() {
		return textData2;
	}

	@JSONHint(name = "textData2")
	public void setTextData2(String textData2) {
		this.textData2 = textData2;
	}

	public String getLocation() {
		return location;
	}

	@JSONHint(name = "location")
	public void setLocation(String location) {
		this.location = location;
	}

	public Integer getApplyStatus() {
		return applyStatus;
	}

	@JSONHint(name = "applyStatus")
	public void setApplyStatus(Integer applyStatus) {
		this.applyStatus = applyStatus;
	}

	public String getPeriodFrom() {
		return periodFrom;
	}

	@JSONHint(name = "periodFrom")
	public void setPeriodFrom(String periodFrom) {
		this.periodFrom = periodFrom;
	}

	public String getPeriodTo() {
		return periodTo;
	}

	@JSONHint(name = "periodTo")
	public void setPeriodTo(String periodTo) {
		this.periodTo = periodTo;
	}

	public String getTimeStart() {
		return timeStart;
	}

	@JSONHint(name = "timeStart")
	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	@JSONHint(name = "timeEnd")
	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	@JSONHint(name = "eventUrl")
	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	public String getPromoter() {
		return promoter;
	}

	@JSONHint(name = "promoter")
	public void setPromoter(String promoter) {
		this.promoter = promoter;
	}

	public String getPromoterTel() {
		return promoterTel;
	}

	@JSONHint(name = "promoterTel")
	public void setPromoterTel(String promoterTel) {
		this.promoterTel = promoterTel;
	}

	public String getPromoterMail() {
		return promoterMail;
	}

	@JSONHint(name = "promoterMail")
	public void setPromoterMail(String promoterMail) {
		this.promoterMail = promoterMail;
	}

	public String getPromoterShop() {
		return promoterShop;
	}

	@JSONHint(name = "promoterShop")
	public void setPromoterShop(String promoterShop) {
		this.promoterShop = promoterShop;
	}

	public String getPromoterCommunityId() {
		return promoterCommunityId;
	}

	/**
	 * The JSON key promoterCommunity fills the promoterCommunityId field, which
	 * getPromoterCommunityId returns and getValues writes to promoter_community_id.
	 */
	@JSONHint(name = "promoterCommunity")
	public void setPromoterCommunity(String promoterCommunityId) {
		this.promoterCommunityId = promoterCommunityId;
	}

	public String getKeyword() {
		return keyword;
	}

	@JSONHint(name = "keyword")
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getS3UrlImage1() {
		return s3UrlImage1;
	}

	@JSONHint(name = "pubBinUrlCommActivImage1")
	public void setS3UrlImage1(String s3UrlImage1) {
		this.s3UrlImage1 = s3UrlImage1;
	}

	public String getS3UrlImage2() {
		return s3UrlImage2;
	}

	@JSONHint(name = "pubBinUrlCommActivImage2")
	public void setS3UrlImage2(String s3UrlImage2) {
		this.s3UrlImage2 = s3UrlImage2;
	}

	public String getS3UrlImage3() {
		return s3UrlImage3;
	}

	@JSONHint(name = "pubBinUrlCommActivImage3")
	public void setS3UrlImage3(String s3UrlImage3) {
		this.s3UrlImage3 = s3UrlImage3;
	}

	public String getS3UrlImage1S() {
		return s3UrlImage1S;
	}

	@JSONHint(name = "pubBinUrlCommActivImage1S")
	public void setS3UrlImage1S(String s3UrlImage1S) {
		this.s3UrlImage1S = s3UrlImage1S;
	}

	public String getS3UrlImage1L() {
		return s3UrlImage1L;
	}

	@JSONHint(name = "pubBinUrlCommActivImage1L")
	public void setS3UrlImage1L(String s3UrlImage1L) {
		this.s3UrlImage1L = s3UrlImage1L;
	}

	public String getS3UrlImage2S() {
		return s3UrlImage2S;
	}

	@JSONHint(name = "pubBinUrlCommActivImage2S")
	public void setS3UrlImage2S(String s3UrlImage2S) {
		this.s3UrlImage2S = s3UrlImage2S;
	}

	public String getS3UrlImage2L() {
		return s3UrlImage2L;
	}

	@JSONHint(name = "pubBinUrlCommActivImage2L")
	public void setS3UrlImage2L(String s3UrlImage2L) {
		this.s3UrlImage2L = s3UrlImage2L;
	}

	public String getS3UrlImage3S() {
		return s3UrlImage3S;
	}

	@JSONHint(name = "pubBinUrlCommActivImage3S")
	public void setS3UrlImage3S(String s3UrlImage3S) {
		this.s3UrlImage3S = s3UrlImage3S;
	}

	public String getS3UrlImage3L() {
		return s3UrlImage3L;
	}

	@JSONHint(name = "pubBinUrlCommActivImage3L")
	public void setS3UrlImage3L(String s3UrlImage3L) {
		this.s3UrlImage3L = s3UrlImage3L;
	}

	public String getS3UrlImage4() {
		return s3UrlImage4;
	}

	@JSONHint(name = "pubBinCommActivImage4")
	public void setS3UrlImage4(String s3UrlImage4) {
		this.s3UrlImage4 = s3UrlImage4;
	}

	public String getS3UrlImage5() {
		return s3UrlImage5;
	}

	@JSONHint(name = "pubBinCommActivImage5")
	public void setS3UrlImage5(String s3UrlImage5) {
		this.s3UrlImage5 = s3UrlImage5;
	}

	public String getS3UrlImage6() {
		return s3UrlImage6;
	}

	@JSONHint(name = "pubBinCommActivImage6")
	public void setS3UrlImage6(String s3UrlImage6) {
		this.s3UrlImage6 = s3UrlImage6;
	}

	public String getEventCategory() {
		return eventCategory;
	}

	@JSONHint(name = "eventCategory")
	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}

	/**
	 * データーベースに保存する際のテーブル名を取得
	 */
	@Override
	public String getTableName() {
		// The returned name has to be the table whose columns initWithRecord reads and getValues
		// writes.
		return "community_activities";
	}

	@Override
	public void initWithRecord(Row row) {
		// Base-model columns are loaded first; the lines below only add this class's columns.
		super.initWithRecord(row);
		activityId = row.getString("activity_id");
		activityName = row.getString("activity_name");
		// content_type is read as a string id and turned into a ContentType through
		// EnumUtils.findValueById; getValues reverses this with EnumUtils.getId, so the column
		// holds the id.
		contentType = EnumUtils.findValueById(ContentType.class, row.getString("content_type"));
		textData1 = row.getString("text_data1");
		textData2 = row.getString("text_data2");
		location = row.getString("location");
		periodFrom = row.getString("period_from");
		periodTo = row.getString("period_to");
		timeStart = row.getString("time_start");
		timeEnd = row.getString("time_end");
		// contentStart and contentEnd are the only Date columns here; the period and time columns
		// stay raw strings and are not parsed in this class.
		contentStart = row.getDate("content_start");
		contentEnd = row.getDate("content_end");
		applyStatus = row.getInteger("apply_status");
		eventUrl = row.getString("event_url");
		promoter = row.getString("promoter");
		promoterTel = row.getString("promoter_tel");
		promoterMail = row.getString("promoter_mail");
		promoterShop = row.getString("promoter_shop");
		promoterCommunityId = row.getString("promoter_community_id");
		keyword = row.getString("keyword");
		eventCategory = row.getString("event_category");
		// Image columns use the field names themselves rather than snake_case, so renaming a field
		// must leave these strings as they are.
		s3UrlImage1 = row.getString("s3UrlImage1");
		s3UrlImage2 = row.getString("s3UrlImage2");
		s3UrlImage3 = row.getString("s3UrlImage3");
		s3UrlImage1S = row.getString("s3UrlImage1S");
		s3UrlImage1L = row.getString("s3UrlImage1L");
		s3UrlImage2S = row.getString("s3UrlImage2S");
		s3UrlImage2L = row.getString("s3UrlImage2L");
		s3UrlImage3S = row.getString("s3UrlImage3S");
		s3UrlImage3L = row.getString("s3UrlImage3L");
		s3UrlImage4 = row.getString("s3UrlImage4");
		s3UrlImage5 = row.getString("s3UrlImage5");
		s3UrlImage6 = row.getString("s3UrlImage6");

	}

	@Override
	public Values getValues() {
		// Starts from the superclass map so base columns are kept, then each put adds one column
		// of this table.
		Values values = super.getValues();

		values.put("activity_id", activityId);
		values.put("activity_name", activityName);
		// The enum is stored by its id, mirroring the lookup in initWithRecord.
		values.put("content_type", EnumUtils.getId(contentType));
		values.put("text_data1", textData1);
		values.put("text_data2", textData2);
		values.put("location", location);
		values.put("period_from", periodFrom);
		values.put("period_to", periodTo);
		values.put("time_start", timeStart);
		values.put("time_end", timeEnd);
		values.put("content_start", contentStart);
		values.put("content_end", contentEnd);
		values.put("apply_status", applyStatus);
		values.put("event_url", eventUrl);
		values.put("promoter", promoter);
		values.put("promoter_tel", promoterTel);
		values.put("promoter_mail", promoterMail);
		values.put("promoter_shop", promoterShop);
		values.put("promoter_community_id", promoterCommunityId);
		values.put("keyword", keyword);
		values.put("event_category", eventCategory);
		values.put("s3UrlImage1", s3UrlImage1);
		values.put("s3UrlImage2", s3UrlImage2);
		values.put("s3UrlImage3", s3UrlImage3);
		// These are the same image column names read in initWithRecord, so a record round-trips
		// through load and save.
		values.put("s3UrlImage1L", s3UrlImage1L);
		values.put("s3UrlImage1S", s3UrlImage1S);
		values.put("s3UrlImage2S", s3UrlImage2S);
		values.put("s3UrlImage2L", s3UrlImage2L);
		values.put("s3UrlImage3S", s3UrlImage3S);
		values.put("s3UrlImage3L", s3UrlImage3L);
		values.put("s3UrlImage4", s3UrlImage4);
		values.put("s3UrlImage5", s3UrlImage5);
		values.put("s3UrlImage6", s3UrlImage6);

		return values;
	}

	/**
	 * Orders activities by contentStart descending, with null starts placed after all dated ones;
	 * hand it to a sort over a list of activities.
	 */
	public static class CommunityActivitiesContentStartAtComparator implements Comparator<CommunityActivity> {

		@Override
		public int compare(CommunityActivity lhs, CommunityActivity rhs) {
			Date leftAt = lhs.getContentStart();
			Date rightAt = rhs.getContentStart();

			// Stays 0 when both starts are null, so two undated activities count as equal and keep
			// their relative order under a stable sort.
			int result = 0;

			if (leftAt == null && rightAt == null) {

			} else if (leftAt == null) {
				// A null left start returns 1, placing lhs after rhs, so undated activities go
				// last.
				result = 1;
			} else if (rightAt == null) {
				// In the mirror case, a null right start returns -1, keeping the dated lhs ahead.
				result = -1;
			} else {
				// The operands are swapped to reverse the natural order: with lhs at 2000 ms and
				// rhs at 1000 ms, rhs.compareTo(lhs) is negative, so the later lhs sorts first.
				result = rightAt.compareTo(leftAt);
			}

			return result;
		}
	}
}
