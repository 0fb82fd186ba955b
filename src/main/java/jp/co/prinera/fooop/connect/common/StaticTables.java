/*
 * Holds the app's fixed code tables. Each nested enum pairs its constants with an id, either a
 * String or an Integer, that stands for the constant, and exposes it through
 * EnumUtils.Identifiable.getId. Going from an id back to a constant is done by
 * EnumUtils.findValueById, which scans the constants and compares with equals. The id must
 * therefore be given in the enum's own id type: the String "1" never matches an Integer 1. Ids are
 * unique only within one enum, so the same digits mean different things in different tables.
 * Gender and NotificationType also implement EnumUtils.ResourceAccessor, which maps each constant
 * to a string resource name for display text.
 */
package jp.co.prinera.fooop.connect.common;

import java.util.Locale;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

public class StaticTables {
	public static enum AvailableType implements EnumUtils.Identifiable<String> {
		AVAILABLE("0"), EXPIRED("1"), NOT_AVAILABLE("2");
		
		/**
		 * Code that stands for the constant; lookups match it with equals, so "0" finds AVAILABLE
		 * but "00" finds nothing.
		 */
		private String mId;
		AvailableType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum AvailablePointType implements EnumUtils.Identifiable<String> {
		PERIOD("1"), START("2");
		
		private String mId;
		AvailablePointType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum AvailablePointStartType implements EnumUtils.Identifiable<String> {
		START_DATE("1"), STAMP_DATE("2");
		
		private String mId;
		AvailablePointStartType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	/**
	 * Each constant carries two values: a numeric id and a camelCase key from getKey. The ids run
	 * 0 to 8 in declaration order, so here they equal ordinal(). Lookups should still go through
	 * getId, because ordinal() shifts if a constant is inserted or reordered while the id stays
	 * the same.
	 */
	public static enum BaseInfoType implements EnumUtils.Identifiable<Integer> {
		FACILITY(0, "facility"), 
		SHOP(1, "shop"), 
		EQUIPMENT(2, "equipment"), 
		AREA_GROUP(3, "areaGroup"), 
		AREA(4, "area"), 
		SPOT(5, "spot"), 
		CATEGORY(6, "category"), 
		BLE_BEACON(7, "bleBeacon"), 
		PARKING_SPACE(8, "parkingSpace");
		
		private Integer mId;
		private String mKey;
		BaseInfoType(Integer id, String key) {
			this.mId = id;
			this.mKey = key;
		}
		@Override public Integer getId() {
			return this.mId;
		}
		/**
		 * Key text for the constant, independent of the id; for example, PARKING_SPACE gives
		 * "parkingSpace".
		 */
		public String getKey() {
			return this.mKey;
		}
	}
	
	public static enum BleServiceType implements EnumUtils.Identifiable<String> {
		TOUCH("1"), VISIT("2");
		
		private String mId;
		BleServiceType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum BoardType implements EnumUtils.Identifiable<String> {
		HEADER("1"), FOOTER("2"), BODY("3");
		
		private String mId;
		BoardType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum BookmarkProcessType implements EnumUtils.Identifiable<String> {
		REGISTER("1"), UNREGISTER("2");
		
		private String mId;
		BookmarkProcessType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	/**
	 * Ids do not follow declaration order: OLDER is "1" and NEWER is "0", so ordinal() cannot
	 * stand in for getId().
	 */
	public static enum BorderMethod implements EnumUtils.Identifiable<String> {
		OLDER("1"), NEWER("0");
		
		private String mId;
		BorderMethod(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	/**
	 * Numbered apart from BaseInfoType: here SHOP is 1 and FACILITY is 2, while BaseInfoType has
	 * FACILITY 0 and SHOP 1. An id must be read with the enum it came from.
	 */
	public static enum CategoryType implements EnumUtils.Identifiable<Integer> {
		SHOP(1), FACILITY(2);
		
		private Integer mId;
		CategoryType(Integer id) {
			this.mId = id;
		}
		@Override public Integer getId() {
			return this.mId;
		}
	}
	
	public static enum CertificationType implements EnumUtils.Identifiable<String> {
		NEW_MEMBER("1"), REISSUE_PASSWORD("2"), MAIL_ADDRESS("3"), NORMAL("9");
		
		private String mId;
		CertificationType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	/**
	 * Ids rise with declaration order in steps of 5 or 10 (10, 15, 20 … 60) and are not
	 * contiguous. A number between them, such as "35", matches no constant, and findValueById
	 * returns null for it.
	 */
	public static enum ContentStatus implements EnumUtils.Identifiable<String> {
		PREPARING("10"), DROP("15"), REVIEW("20"), RE_REVIEW("25"), REJECT("30"), READY_FOR_RELEASE("40"), APPLY("45"), RELEASE("50"), STOP("60");
		
		private String mId;
		ContentStatus(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	/**
	 * Codes are a letter plus two digits: M-codes for FACILITY through PARKINGSPACE, C-codes for
	 * the rest. No constant uses C05 or C10, so those ids look up to null.
	 */
	public static enum ContentType implements EnumUtils.Identifiable<String> {
		FACILITY("M00"), SHOP("M01"), EQUIPMENT("M02"), PARKINGSPACE("M03"), INFORMATION("C01"), COUPON("C02"), STAMP_CARD("C03"), QUESTIONNAIRE("C04"), 
		POINT_SERVICE("C06"), MACHI_TWEET("C07"), MACHI_TWEET_COMMENT("C08"), RECOMMEND_SPOT("C09"), SNS_POST("C11"), COMMUNITY("C12"), 
		COMMUNITY_ACTIVITY("C13"), COMMUNITY_INFORMATION("C14");
		
		private String mId;
		ContentType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum DataType implements EnumUtils.Identifiable<String> {
		RELEASE("1"), EDIT("2");
		
		private String mId;
		DataType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum Gender implements EnumUtils.Identifiable<Integer>, EnumUtils.ResourceAccessor {
		MALE(1), FEMALE(2);
		
		private Integer mId;
		Gender(Integer id) {
			this.mId = id;
		}
		@Override public Integer getId() {
			return this.mId;
		}
		/**
		 * Builds the resource name from the constant name, lowercased with
		 * FocoAppDefs.defaultLocale rather than the device locale; for example, FEMALE gives
		 * "common_female". Renaming a constant changes which resource is looked up.
		 */
		@Override public String getResourceName() {
			return "common_" + this.name().toLowerCase(FocoAppDefs.defaultLocale);
		}
		/**
		 * Returns the resource text, or "" when no string resource has that name, following
		 * EnumUtils.getResourceString.
		 */
		public String toDisplayString() {
			return EnumUtils.getResourceString(this);
		}
	}
	
	/**
	 * Ids reuse ContentType codes: STAMP matches STAMP_CARD "C03", POINT matches POINT_SERVICE
	 * "C06" and COUPON matches COUPON "C02". An IncentiveType id can therefore also be looked up
	 * in ContentType.
	 */
	public static enum IncentiveType implements EnumUtils.Identifiable<String> {
		STAMP("C03"), POINT("C06"), COUPON("C02");
		
		private String mId;
		IncentiveType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum Language implements EnumUtils.Identifiable<String> {
		Japanese("0"), English("1");
		
		private final String id;
		Language(String id) {
			this.id = id;
		}
		@Override public String getId() {
			return this.id;
		}
		/**
		 * Returns null for any id other than "0" or "1", including null.
		 */
		public static Language from(String id) {
			return EnumUtils.findValueById(Language.class, id);
		}
		/**
		 * Reads the default locale at each call, so a locale change takes effect on the next call.
		 */
		public static Language fromLocale() {
			return fromLocale(Locale.getDefault());
		}
		/**
		 * Only the language part is compared: "ja" and "ja_JP" both give Japanese, and every other
		 * language, such as "fr", falls back to English.
		 */
		public static Language fromLocale(Locale locale) {
			String lang = locale.getLanguage();
			return lang.equals(Locale.JAPANESE.getLanguage()) ? Language.Japanese : Language.English;
		}
	}
	
	public static enum LikeType implements EnumUtils.Identifiable<Integer> {
		COUNT(1), FLAG(2), BOTH(3);
		
		private Integer mId;
		LikeType(Integer id) {
			this.mId = id;
		}
		@Override public Integer getId() {
			return this.mId;
		}
	}
	
	public static enum MachiTweetProcessType implements EnumUtils.Identifiable<String> {
		POST("1"), DELETE("2");
		
		private String mId;
		MachiTweetProcessType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum MachiTweetReportType implements EnumUtils.Identifiable<String> {
		TWEET("M"), COMMENT("C");
		
		private String mId;
		MachiTweetReportType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}

	public static enum MemberStatus implements EnumUtils.Identifiable<Integer> {
		/**
		 * WITHDRAWAL is 9, so the ids 4 to 8 match no constant.
		 */
		NON_MEMBER(1), TEMPORARY_MEMBER(2), MEMBER(3), WITHDRAWAL(9);
		
		private Integer mId;
		MemberStatus(Integer id) {
			this.mId = id;
		}
		@Override public Integer getId() {
			return this.mId;
		}
	}
	
	public static enum MemberType implements EnumUtils.Identifiable<Integer> {
		MEMBER(1), SHOP(2);
		
		private Integer mId;
		MemberType(Integer id) {
			this.mId = id;
		}
		@Override public Integer getId() {
			return this.mId;
		}
	}
		
	public static enum NewContentFlagType implements EnumUtils.Identifiable<String> {
		NEW("1"), COMMING_SOON("2");
		
		private String mId;
		NewContentFlagType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}

	public static enum NotificationType implements EnumUtils.Identifiable<Integer>, EnumUtils.ResourceAccessor {
		RECEIVE_ALL(1), RECEIVE_FROM_FAVORITES(2), NO_RECEIVE(3);
		
		private Integer mId;
		NotificationType(Integer id) {
			this.mId = id;
		}
		@Override public Integer getId() {
			return this.mId;
		}
		/**
		 * Produces names such as "common_notification_receive_from_favorites" for
		 * RECEIVE_FROM_FAVORITES, using the same lowercasing as Gender.
		 */
		@Override public String getResourceName() {
			return "common_notification_" + this.name().toLowerCase(FocoAppDefs.defaultLocale);
		}
		public String toDisplayString() {
			return EnumUtils.getResourceString(this);
		}
	}

	public static enum Platform implements EnumUtils.Identifiable<String> {
		IOS("1"), ANDROID("2");
		
		private String mId;
		Platform(String id) {
			mId = id;
		}
		@Override public String getId() {
			return mId;
		}
	}
	
	public static enum ProcessType implements EnumUtils.Identifiable<String> {
		HAVING("1"), AVAILABLE("2"), EXPIRED("3"), ADD_BY_ADMIN("4"), DECREASE_BY_ADMIN("5"), CANCEL("6");
		
		private String mId;
		ProcessType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum ReportReason implements EnumUtils.Identifiable<String> {
		MORAL("1"), PRIVACY("2"), MANNER("3"), DISCOMFORT("4"), VIOLATION_OF_LAWS("5");
		
		private String mId;
		ReportReason(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum SnsType implements EnumUtils.Identifiable<String> {
		TWITTER("1"), FACE_BOOK("2");
		
		private String mId;
		SnsType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum StatusType implements EnumUtils.Identifiable<String> {
		VALID("1"), AUTO_UPDATE("2"), RE_LOGIN("3"), NOT_EXISTED("4");
		
		private String mId;
		StatusType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum SupportType implements EnumUtils.Identifiable<String> {
		/**
		 * Mixes digit ids with letter ids. MACHI_TWEET "M" and COMMENT "C" use the same letters as
		 * MachiTweetReportType's TWEET and COMMENT.
		 */
		UNIDENTIFIED("0"), TESTED("1"), SUPPORTED("2"), MACHI_TWEET("M"), COMMENT("C");
		
		private String mId;
		SupportType(String id) {
			this.mId = id;
		}
		@Override public String getId() {
			return this.mId;
		}
	}
	
	public static enum UsageType implements EnumUtils.Identifiable<Integer> {
		NOT_HAVING(1), HAVING(2), NOT_AVAILABLE(3);
		
		private Integer mId;
		UsageType(Integer id) {
			this.mId = id;
		}
		@Override public Integer getId() {
			return this.mId;
		}
	}
}
