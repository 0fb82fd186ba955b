/*
 * Carries one member record between the "members" table and JSON, typing status, type, gender and
 * both notification policies as StaticTables enums. initWithRecord fills the fields from a Row,
 * and getValues builds a Values map for writing back. Each of these first calls the
 * FocoDatabaseModel version, so inherited columns are handled there and this class adds its own.
 * The database stores the enum fields as integer ids, which EnumUtils converts in both directions.
 * JSONHint setters bind JSON keys whose names differ from the property names. getDisplayMemberId
 * splits the id into three hyphen-separated groups.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

/**
 * ユーザ情報DTOクラス
 */
public class Member extends FocoDatabaseModel{
	private static final long serialVersionUID = 4583393332341579302L;

	public Member(){
	}

	/** メンバーID */
	private String memberId; // ユーザID

	/** ユーザステータス */
	private StaticTables.MemberStatus memberStatus;

	/** ユーザタイプ */
	private StaticTables.MemberType memberType;

	/** メールアドレス */
	private String email;

	/** パスワード */
	private String password;

	/** ログイン状態 */
	private Boolean isLoggedIn;

	/** ニックネーム */
	private String nickname;

	/** 誕生日 */
	private Date birthdate;

	/** 性別 */
	private StaticTables.Gender gender;

	/** プロフィール画像URL */
	private String profileImageUrl;

	/** マイコード有効期限 */
	private Date mycodeExpiredAt;


	/**
	 * Read from and written to the iplass_timestamp column like the other fields. It has no
	 * JSONHint, so its JSON key is the property name.
	 */
	private Date iplassTimestamp; // iplass更新日時

	/** プッシュ通知設定 */
	private StaticTables.NotificationType pushNotificationPolicy;
	/** Eメール通知設定 */
	private StaticTables.NotificationType emailNotificationPolicy;
	/** Twitter通知設定 */
	private Boolean twitterSetting;
	/** Facebook通知設定 */
	private Boolean facebookSetting;
	/** メンバーランク */
	private String memberRank;
	/** セッションキー */
	private String sessionKey;

	/** セッション有効期限 */
	private Date sessionExpiredAt;

	/** プッシュ通知用ID */
	private String pushId;

	/** ポイント累計 */
	private Integer totalPoint;

	/** 有効ポイント */
	private Integer availablePoint;

	/** ポイント有効期限 */
	private Date pointExpirationDate;

	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * ユーザステータス(enum版)
	 */
	public StaticTables.MemberStatus getMemberStatus() {
		return memberStatus;
	}
	/**
	 * JSONIC binds the JSON key memberState, not memberStatus, to this setter. The same pattern
	 * applies to the other JSONHint setters below.
	 */
	@JSONHint(name="memberState")
	public void setMemberStatus(StaticTables.MemberStatus value) {
		memberStatus = value;
	}

	/**
	 * ユーザタイプ(enum版)
	 */
	public StaticTables.MemberType getMemberType() {
		return memberType;
	}
	public void setMemberType(StaticTables.MemberType value) {
		memberType = value;
	}

	/**
	 * メールアドレス
	 */
	public String getEmail() {
		return email;
	}
	public void setEmail(String value) {
		email = value;
	}

	/**
	 * 電話番号
	 */
	private String phone;
	/**
	 * Unlike most fields, phone has no column in initWithRecord or getValues. It is carried only
	 * through these accessors and JSON.
	 */
	public String getPhone() {
		return phone;
	}
	public void setPhone(String value) {
		phone = value;
	}

	/**
	 * パスワード
	 */
	public String getPassword() {
		return password;
	}
	public void setPassword(String value) {
		password = value;
	}

	/**
	 * ログイン状態
	 */
	public Boolean getIsLoggedIn() {
		return isLoggedIn;
	}
	public void setIsLoggedIn(Boolean value) {
		isLoggedIn = value;
	}

	/**
	 * ニックネーム
	 */
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String value) {
		nickname = value;
	}

	/**
	 * 誕生日
	 */
	public Date getBirthdate() {
		return birthdate;
	}
	@JSONHint(name="birthday")
	public void setBirthdate(Date value) {
		birthdate = value;
	}

	/**
	 * 性別
	 */
	public StaticTables.Gender getGender() {
		return gender;
	}
	@JSONHint(name="sex")
	public void setGender(StaticTables.Gender value) {
		gender = value;
	}

	/**
	 * プロファイル画像URL
	 */
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	@JSONHint(name="pubBinUrlProfileImage")
	public void setProfileImageUrl(String value) {
		profileImageUrl = value;
	}

	/**
	 * マイコード有効期限
	 */
	public Date getMycodeExpiredAt() {
		return mycodeExpiredAt;
	}
	public void setMycodeExpiredAt(Date value) {
		mycodeExpiredAt = value;
	}


	public Date getIplassTimestamp() {
		return iplassTimestamp;
	}
	public void setIplassTimestamp(Date value) {
		this.iplassTimestamp = value;
	}

	public StaticTables.NotificationType getPushNotificationPolicy() {
		return pushNotificationPolicy;
	}
	@JSONHint(name="pushNotificationConf")
	public void setPushNotificationPolicy(StaticTables.NotificationType value) {
		pushNotificationPolicy = value;
	}

	public StaticTables.NotificationType getEmailNotificationPolicy() {
		return emailNotificationPolicy;
	}
	@JSONHint(name="mailNotificationConf")
	public void setEmailNotificationPolicy(StaticTables.NotificationType value) {
		emailNotificationPolicy = value;
	}

	public Boolean getTwitterSetting() {
		return twitterSetting;
	}
	@JSONHint(name="twitterFlg")
	public void setTwitterSetting(Boolean value) {
		twitterSetting = value;
	}

	public Boolean getFacebookSetting() {
		return facebookSetting;
	}
	@JSONHint(name="facebookFlg")
	public void setFacebookSetting(Boolean value) {
		facebookSetting = value;
	}

	public String getMemberRank() {
		return memberRank;
	}
	public void setMemberRank(String value) {
		memberRank = value;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String value) {
		sessionKey = value;
	}

	public Date getSessionExpiredAt() {
		return sessionExpiredAt;
	}
	public void setSessionExpiredAt(Date value) {
		sessionExpiredAt = value;
	}



	public String getPushId() {
		return pushId;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}




	public Integer getTotalPoint() {
		return totalPoint;
	}
	public void setTotalPoint(Integer value) {
		totalPoint = value;
	}

	public Integer getAvailablePoint() {
		return availablePoint;
	}
	public void setAvailablePoint(Integer value) {
		availablePoint = value;
	}

	public Date getPointExpirationDate() {
		return pointExpirationDate;
	}
	public void setPointExpirationDate(Date value) {
		pointExpirationDate = value;
	}

	/**
	 * Nested enum with three constants. The two notification policy fields are typed with
	 * StaticTables.NotificationType, not with this enum.
	 */
	public enum NotificationPolicy{
		Receive,
		NotReceive,
		ReceiveFavorite;
	}

	@Override
	public String getTableName() {
		// Names the table whose columns initWithRecord and getValues map. Those column names must
		// exist in this table.
		return "members";
	}

	// override

	@Override
	public void initWithRecord(Row row) {
		// The superclass fills its own fields from the same row first. The member-specific columns
		// are read after that.
		super.initWithRecord(row);

		memberId = row.getString("member_id");
		// The column holds an integer id, which EnumUtils.findValueById maps to the matching
		// MemberStatus constant. getValues reverses this with EnumUtils.getId, so the id scheme
		// must stay the same in both directions.
		memberStatus = EnumUtils.findValueById(StaticTables.MemberStatus.class, row.getInteger("member_status"));
		memberType = EnumUtils.findValueById(StaticTables.MemberType.class, row.getInteger("member_type"));
		email = row.getString("email");
		password = row.getString("password");
		isLoggedIn = row.getBoolean("is_logged_in");
		nickname = row.getString("nickname");
		birthdate = row.getDate("birthdate");
		gender = EnumUtils.findValueById(StaticTables.Gender.class, row.getInteger("gender"));
		profileImageUrl = row.getString("profile_image_url");
		mycodeExpiredAt = row.getDate("mycode_expired_at");
		iplassTimestamp = row.getDate("iplass_timestamp");
		pushNotificationPolicy = EnumUtils.findValueById(StaticTables.NotificationType.class, row.getInteger("push_notification_policy"));
		emailNotificationPolicy = EnumUtils.findValueById(StaticTables.NotificationType.class, row.getInteger("email_notification_policy"));
		twitterSetting = row.getBoolean("twitter_setting");
		facebookSetting = row.getBoolean("facebook_setting");
		memberRank = row.getString("member_rank");
		sessionKey = row.getString("session_key");
		sessionExpiredAt = row.getDate("session_expired_at");
		pushId = row.getString("push_id");

		// Both point columns are read as Integer. A column without a value can therefore leave a
		// field null, so callers should not unbox these without a check.
		totalPoint = row.getInteger("total_point");
		availablePoint = row.getInteger("available_point");
		pointExpirationDate = row.getDate("point_expiration_date");
	}

	@Override
	public Values getValues() {
		// Starts from the superclass's values and adds member columns to them. Each key must match
		// the column read in initWithRecord, or a load-then-save round trip would lose that field.
		Values values = super.getValues();

		values.put("member_id", memberId);
		// Converts each enum back to its integer id, mirroring the findValueById calls in
		// initWithRecord.
		values.put("member_status", EnumUtils.getId(memberStatus));
		values.put("member_type", EnumUtils.getId(memberType));
		values.put("email", email);
		values.put("password", password);
		values.put("is_logged_in", isLoggedIn);
		values.put("nickname", nickname);
		values.put("birthdate", birthdate);
		values.put("gender", EnumUtils.getId(gender));
		values.put("profile_image_url", profileImageUrl);
		values.put("mycode_expired_at", mycodeExpiredAt);
		values.put("iplass_timestamp", iplassTimestamp);
		values.put("push_notification_policy", EnumUtils.getId(pushNotificationPolicy));
		values.put("email_notification_policy", EnumUtils.getId(emailNotificationPolicy));
		values.put("twitter_setting", twitterSetting);
		values.put("facebook_setting", facebookSetting);
		values.put("member_rank", memberRank);
		values.put("session_key", sessionKey);
		values.put("session_expired_at", sessionExpiredAt);
		values.put("push_id", pushId);
		values.put("total_point", totalPoint);
		values.put("available_point", availablePoint);
		values.put("point_expiration_date", pointExpirationDate);

		return values;
	}


	/**
	 * Formats this instance's memberId with the static method below, so a null memberId gives
	 * null.
	 */
	public String getDisplayMemberId(){
		return getDisplayMemberId(memberId);
	}

	/**
	 * Returns null for a null id; otherwise it returns three groups joined by hyphens. For
	 * example, "0123456789" becomes "012-3456-789". Any non-null id needs at least 7 characters,
	 * or substring throws StringIndexOutOfBoundsException.
	 */
	public static String getDisplayMemberId(String memberId){


		String result = null;

		if(memberId == null){
			  result = null;
		  }else{
			  // p1 is characters 0 to 2, p2 is characters 3 to 6, and p3 is the rest. For a
			  // 7-character id, p3 is empty, so "1234567" gives "123-4567-".
			  String p1 = memberId.substring(0, 3);
			  String p2 = memberId.substring(3, 7);
			  String p3 = memberId.substring(7);
			  String format = "%s-%s-%s";
			  result = String.format(format, p1, p2, p3);
		  }

		return result;
	}

}
