/*
 * Holds one saved post search from a member: the tag, target content type, shop, mood and request
 * time. It is loaded from a row of the machitweet_search_histories table by initWithRecord and
 * written back as Values by getValues. Both methods use the same column names, and the target
 * content type is converted between its string id and the enum through EnumUtils. Unlike
 * Information, no setter carries a JSON key mapping.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

/**
 * ふぉこっちゃー検索履歴用dao
 *
 * ふぉこっちゃー検索履歴のデータ保持用のJavabeansクラス。
 */

public class MachiTweetSearchHistory extends FocoDatabaseModel  {

	private static final long serialVersionUID = -158443015159032624L;

	/**
	 * The member id is stored together with the nickname, so a history row can be shown without
	 * looking up the member.
	 */
	private String memberId;
	private String nickname;
	private String machiTweetTag;
	private StaticTables.ContentType targetContentType;
	private String shopContentId;
	private String shopName;
	/**
	 * The time the search was requested, read and written as a Date in the requested_date_time
	 * column.
	 */
	private Date requestedDateTime;
	private String moodId;
	private String moodName;

	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getMachiTweetTag() {
		return machiTweetTag;
	}
	public void setMachiTweetTag(String machiTweetTag) {
		this.machiTweetTag = machiTweetTag;
	}
	public StaticTables.ContentType getTargetContentType() {
		return targetContentType;
	}
	public void setTargetContentType(StaticTables.ContentType targetContentType) {
		this.targetContentType = targetContentType;
	}
	public String getShopContentId() {
		return shopContentId;
	}
	public void setShopContentId(String shopContentId) {
		this.shopContentId = shopContentId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public Date getRequestedDateTime() {
		return requestedDateTime;
	}
	public void setRequestedDateTime(Date requestedDateTime) {
		this.requestedDateTime = requestedDateTime;
	}
	public String getMoodId() {
		return moodId;
	}
	public void setMoodId(String moodId) {
		this.moodId = moodId;
	}
	public String getMoodName() {
		return moodName;
	}
	public void setMoodName(String moodName) {
		this.moodName = moodName;
	}

	@Override
	public String getTableName() {
		// Replaces the null table name from FocoDatabaseModel with this model's table.
		return "machitweet_search_histories";
	}

	@Override
	public void initWithRecord(Row r) {
		// The base call does nothing today, but keeps any base loading ahead of the field reads.
		super.initWithRecord(r);
		this.memberId = r.getString("member_id");
		this.nickname = r.getString("nickname");
		this.machiTweetTag = r.getString("machi_tweet_tag");
		// The target_content_type column holds a string id that findValueById maps back to the
		// ContentType constant.
		this.targetContentType = EnumUtils.findValueById(StaticTables.ContentType.class ,r.getString("target_content_type"));
		this.shopContentId = r.getString("shop_content_id");
		this.shopName = r.getString("shop_name");
		this.requestedDateTime = r.getDate("requested_date_time");
		this.moodId = r.getString("mood_id");
		this.moodName = r.getString("mood_name");
	}

	@Override
	public Values getValues() {
		// Builds on the base's empty Values; every column listed here must match the names read in
		// initWithRecord for a row to round-trip.
		Values v = super.getValues();
		v.put("member_id", memberId);
		v.put("nickname" ,nickname);
		v.put("machi_tweet_tag", machiTweetTag);
		// Writes the enum's id, the reverse of the lookup in initWithRecord.
		v.put("target_content_type", EnumUtils.getId(targetContentType));
		v.put("shop_content_id", shopContentId);
		v.put("shop_name", shopName);
		v.put("requested_date_time", requestedDateTime);
		v.put("mood_id", moodId);
		v.put("mood_name", moodName);
		return v;
	}

}
