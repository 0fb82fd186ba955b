/*
 * Holds the constants for the IPLAss API: integer result codes, with zero for success, -1 for an
 * API error and large negative values for service unavailability and local failures, plus the base
 * URL taken from the app definitions. The API enum lists each endpoint with a category code, a
 * number within that category and a relative path. getUrl joins the path to the base URL to form
 * the request URL, and getName joins the category code and path into a name. Static lookups find a
 * constant by category code, by path or by that name, scanning in declaration order and returning
 * null when nothing matches.
 */
package jp.co.prinera.fooop.connect.base.http;

import jp.co.prinera.fooop.connect.FocoAppDefs;

/**
 * IPLAss APIの定数類を定義
 */
public class IPLAss {

	/**
	 * 通信結果ステータス
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_API_ERROR = -1;
	public static final int CODE_SERVICE_UNAVAILABLE = -90000;
	public static final int CODE_LOCAL_ERR_HTTP = -99001;
	public static final int CODE_LOCAL_ERR_NULL = -99002;
	public static final int CODE_LOCAL_ERR_PARSE_BASE = -99003;
	public static final int CODE_LOCAL_ERR_PARSE_MODEL = -99005;
	public static final int CODE_LOCAL_ERR_DATA_STRUCTURE = -99006;
	public static final int CODE_LOCAL_ERR_DAO = -99007;

	/**
	 * APIベースURL
	 */
	public static final String BASE_URL = FocoAppDefs.iplassApiUrl;

	/**
	 * API情報
	 */
	public enum API {
		// 共通機能API (ID 000)
		GET_NEW_CONTENT("000", "002", "common/common/searchNewContent"),
		GET_UPDATE_DATE("000", "003", "common/common/searchUpdateDate"),
		LOG_UPLOAD("000", "004", "common/common/logUpload"),
		VERSION_UP("000", "006", "common/common/versionUp"),
		/**
		 * The category is 000, but the path lies under content/recommend rather than the
		 * common/common prefix used by most of this group.
		 */
		GET_FACILITIES_RECOMMEND("000", "007",
				"content/recommend/searchFacilityRecommend"),
		REGIST_VISIT_HISTORY("000", "008",
				"common/common/registVisitHistory"),

		// 店舗基本API (ID 010)
		CHECK_UPDATE_DATE_BASE_INFO("010", "001",
				"content/base/checkUpdateDateForBaseInfo"),
		SEARCH_RECOMMEND_SPOT("010", "002", "content/base/searchRecommendSpot"),
		SEARCH_TOTAL_COUNT("010", "003", "content/base/searchTotalCount"),
		SEARCH_PERIOD_COUNT("010", "004", "content/base/searchPeriodCount"),

		// インフォメーションAPI (ID 020)
		GET_INFORMATIONS("020", "002", "content/information/searchInfo"),
		UPDATE_INFORMATION_STATUS("020", "004", "content/information/updateReadFlg"),
		GET_UNREAD_COUNT("020", "005", "content/information/searchUnreadCount"),

		// クーポンAPI (ID 030)
		GET_COUPON_LIST("030", "002", "content/coupon/searchCoupon"),
		UPDATE_COUPON_STATUS("030", "004", "content/coupon/updateAcquisitionFlg"),
		GET_COUPON_HISTORY("030", "005", "content/coupon/searchCouponHistory"),

		// 街トーク連携API (ID 040)
		SEARCH_MACHI_TWEET("040", "001", "content/machiTweet/searchMachiTweet"),
		POST_MACHI_TWEET("040", "002", "content/machiTweet/postMachiTweet"),
		SEARCH_MT_COMMENT("040", "003", "content/machiTweet/searchMachiTweetComment"),
		POST_MT_COMMENT("040", "004", "content/machiTweet/postMachiTweetComment"),
		REPORT_UNSUITABLE_POST("040", "005", "content/machiTweet/reportUnsuitablePost"),
		SEARCH_MOOD("040", "006", "content/machiTweet/searchMood"),

		// 会員API (ID 060)
		CHECK_SESSION_KEY("060", "001", "member/checkSessionKey"),
		REGIST_MEMBER("060", "002", "member/registMember"),
		AUTH_MEMBER("060", "003", "member/authMember"),
		UPDATE_PASSWORD("060", "004", "member/updatePassword"),
		AUTH_NON_MEMBER("060", "005", "member/authNonMember"),
		SEARCH_MEMBER("060", "006", "member/searchMember"),
		UPDATE_MEMBER("060", "007", "member/updateMember"),
		UPDATE_MAIL("060", "008", "member/updateMail"),
		RE_ISSUE_PASSWORD("060", "009", "member/reIssuePassword"),
		CREATE_SESSION_KEY("060", "010", "member/createSessionKey"),
		CREATE_ONE_TIME_KEY("060", "011", "member/createOneTimeKey"),
		LOGOUT("060", "013", "member/logout"),
		WITHDRAWAL_MEMBER("060", "014", "member/withdrawalMember"),
		GET_DEFAULT_PROFILE_IMAGE("060", "015", "member/searchDefaultProfileImage"),
		UPDATE_PUSH_KEY("060", "016", "member/updatePushKey"),
		CIONFIRM_USER_PASSWORD("060", "017", "member/confirmUserInfo"),
		RESET_PASSWORD("060", "018", "member/resetPassword"),

		// デジタルスタンプAPI (ID 080)
		GET_STAMP_CARD_LIST("080", "001", "content/stampCard/searchStampCard"),
		GET_STAMP_CARD_STATUS("080", "003", "content/stampCard/searchStampCardStatus"),
		GET_STAMP_CARD_HISTORY("080", "007", "content/stampCard/searchStampCardHistory"),
		UPDATE_STAMP_COUNT_FOR_SMART_PHONE("080", "008", "content/stampCard/updateStampCountForSmartPhone"),

		// コミュニティAPI (ID 090)
		GET_COMMUNITY("090", "001", "content/community/searchCommunity"),
		GET_COMMUNITY_ACTIVITY("090", "002", "content/community/searchCommunityActivity"),
		PUSH_COMMUNITY_APPLY("090", "004", "content/community/apply"),
		PUSH_COMMUNITY_ACTIVITY_APPLY("090", "005", "content/community/activityApply"),
		GET_COMMUNITY_INFORMATION("090", "006", "content/community/searchCommunityInfo"),
		UPDATE_COMMUNITY_INFORMATION_STATUS("090", "007", "content/community/updateInfoReadFlg"),
		GET_VISIT_DATA("090", "008", "common/common/getVisitData"),

		// ポイントAPI (ID 100)
		GET_POINT_DETAIL("100", "001", "member/point/searchPoint"),
		GET_POINT_HISTORY("100", "002", "member/point/searchPointHistory"),
		GET_POINT_BONUS("100", "003", "member/point/searchPointBonus"),
		GET_QR_POINT("100", "009", "member/point/qrcodeScan"),

		// アンケートAPI (ID 120)
		GET_QUESTIONNAIRE_LIST("120", "001", "content/questionnaire/searchQuestionnaire"),
		ANSWER_QUESTIONNAIRE("120", "002", "content/questionnaire/registQuestionnaire"),

		// ブックマークAPI (ID 150)
		GET_BOOKMARK_LIST("150", "001", "common/bookmark/searchBookmark"),
		UPDATE_BOOKMARK("150", "002", "common/bookmark/updateBookmark"),

		// いいね！API (ID 160)
		GET_LIKE_DETAIL("160", "001", "common/like/searchLikeDetail"),
		PUSH_LIKE_BUTTON("160", "002", "common/like/pushLikeButton"),
		GET_LIKE_HISTORY("160", "003", "common/like/searchLikeHistory"),

		// SNS投稿API (ID 170)
		SEARCH_SNS_POST("170", "001", "/content/sns/searchSnsPost"),

		// プッシュ通知確認API (ID 210)
		CHECK_PUSH_NOTIFICATION("210", "001", "common/notification/checkPushNotif");

		/**
		 * Holds the first constructor argument, the three-digit category code shared by every
		 * constant in a group, such as "060" for the member entries; getName and fromIndex read
		 * it.
		 */
		private String index;
		/**
		 * Holds the second constructor argument, the number within the category; in this enum only
		 * its getter reads it.
		 */
		private String group;
		/**
		 * Holds the relative path, which getUrl appends to BASE_URL and fromId matches exactly,
		 * including any leading slash.
		 */
		private String id;

		API(String index, String group, String id) {
			this.index = index;
			this.group = group;
			this.id = id;
		}

		public String getIndex() {
			return index;
		}

		public String getGroup() {
			return group;
		}

		public String getId() {
			return id;
		}

		/**
		 * Joins the category code and path with an underscore; for example, LOGOUT gives
		 * "060_member/logout".
		 */
		public String getName() {
			return String.format("%s_%s", index, id);
		}

		/**
		 * SEARCH_SNS_POST has the id "/content/sns/searchSnsPost", and its leading slash is
		 * dropped to give "content/sns/searchSnsPost". A slash is then inserted only when BASE_URL
		 * lacks a trailing one, so the result has exactly one separator either way.
		 */
		public String getUrl() {
			String path = id.startsWith("/") ? id.substring(1) : id;
			return BASE_URL.endsWith("/") ?
					String.format("%s%s", BASE_URL, path) :
						String.format("%s/%s", BASE_URL, path);
		}

		/**
		 * Returns the first constant in declaration order whose category code matches, or null.
		 * Because many constants share a category, "060" always yields CHECK_SESSION_KEY and never
		 * a later member entry.
		 */
		public static API fromIndex(String index) {
			for (API api : values()) {
				if (api.index.equals(index)) {
					return api;
				}
			}
			return null;
		}

		/**
		 * The match is on the exact string, so "content/sns/searchSnsPost" without its leading
		 * slash finds no constant and null is returned.
		 */
		public static API fromId(String id) {
			for (API api : values()) {
				if (api.id.equals(id)) {
					return api;
				}
			}
			return null;
		}

		/**
		 * Compares against getName, which is rebuilt for each constant on every call; returns the
		 * first match, or null when no name matches.
		 */
		public static API fromName(String name) {
			for (API api : values()) {
				if (api.getName().equals(name)) {
					return api;
				}
			}
			return null;
		}

	}

}
