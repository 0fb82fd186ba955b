/*
 * Stand-in（代替サーバー）: 本物の IPLAss API サーバーではない。アプリの API（/iplass/）にこの端末で答える。
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.HttpError;
import standin.StandInServer.Part;
import standin.StandInServer.Req;

/**
 * IPLAss API の代わり（/iplass/…）。会員、セッションキー、コンテンツと会員ごとの状態をメモリに持ち、
 * 応答は {"results": {"responseCode": "SZ-001", "data": {…}}}。エラーは HTTP 400 で同じ形、
 * メンテナンス中は 503。一覧の要素はアプリの PeeledList / PeeledMap が剥がす {"properties": {…}} で包む。
 */
final class IplassApi {

	/** セッションキーの寿命。この半分を過ぎると checkSessionKey が AUTO_UPDATE を返す */
	static final long SESSION_LIFETIME = 24L * 3600 * 1000;
	static final long ONE_TIME_KEY_LIFETIME = 10L * 60 * 1000;
	static final long CONFIRM_LIFETIME = 30L * 60 * 1000;
	static final long NEW_PERIOD = 7L * 86400 * 1000;

	static final String[] BASE_TYPES = {"facility", "shop", "equipment", "areaGroup", "area", "spot", "category",
			"bleBeacon", "parkingSpace"};
	static final String[] CONTENT_TYPES = {"M00", "M01", "M02", "M03", "C01", "C02", "C03", "C04", "C06", "C07", "C08",
			"C09", "C11", "C12", "C13", "C14"};
	static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();
	static {
		String[] names = {"施設", "ショップ", "設備", "駐車場", "インフォメーション", "クーポン", "スタンプカード", "アンケート",
				"ポイント", "街つぶやき", "街つぶやきコメント", "おすすめ", "SNS投稿", "コミュニティ", "コミュニティ活動", "コミュニティ情報"};
		for (int i = 0; i < CONTENT_TYPES.length; i++) {
			TYPE_NAMES.put(CONTENT_TYPES[i], names[i]);
		}
	}

	/** 応答コード付きの失敗 */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		ApiError(String code) {
			super(code);
			this.code = code;
		}
	}

	static final class Member {
		String memberId, phone, password, mail, nickname, sex, birthday, status, memberType = "1";
		String defaultProfileImageId, profileImageUrl, pushNotificationConf = "1", mailNotificationConf = "1", pushKey;
		/** 次の authMember が返す certificationType（1 新規会員、2 パスワード再発行、9 通常） */
		String certification = "9";
		boolean twitterFlg, facebookFlg, testModeFlg;
		int totalPoint, availablePoint;
		final List<JsonObject> pointHistory = new ArrayList<JsonObject>();
		final List<JsonObject> couponHistory = new ArrayList<JsonObject>();
		final List<JsonObject> stampHistory = new ArrayList<JsonObject>();
		final List<JsonObject> likes = new ArrayList<JsonObject>();
		final List<JsonObject> bookmarks = new ArrayList<JsonObject>();
		final Set<String> readInformations = new LinkedHashSet<String>();
		final Set<String> communities = new LinkedHashSet<String>();
		final Set<String> activities = new LinkedHashSet<String>();
		final Set<String> readCommunityInformations = new LinkedHashSet<String>();
		final Set<String> usedQr = new LinkedHashSet<String>();
		final Map<String, String> answers = new LinkedHashMap<String, String>();
		final List<JsonObject> answerBodies = new ArrayList<JsonObject>();

		boolean isNonMember() {
			return "1".equals(status);
		}
	}

	static final class Session {
		final String key;
		final String memberId;
		final String uuid;
		long created;
		boolean revoked;

		Session(String key, String memberId, String uuid, long created) {
			this.key = key;
			this.memberId = memberId;
			this.uuid = uuid;
			this.created = created;
		}
	}

	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();

	private long loadedAt;
	private int nextId;
	private JsonObject contents;
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	/** 端末の applicationId（uuid）→ そこで認証した会員 */
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, String[]> oneTimeKeys = new HashMap<String, String[]>();
	private final Map<String, Long> confirmedPhones = new HashMap<String, Long>();
	/** 基本情報（プロパティ）: 種類 → id → 値 */
	private final Map<String, Map<String, JsonObject>> base = new HashMap<String, Map<String, JsonObject>>();
	private final Map<String, String> baseDates = new LinkedHashMap<String, String>();
	private final Map<String, String> updateDates = new LinkedHashMap<String, String>();
	private final List<JsonObject> tweets = new ArrayList<JsonObject>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final List<JsonObject> snsPosts = new ArrayList<JsonObject>();
	private final Map<String, String> reports = new HashMap<String, String>();
	private final List<String> visits = new ArrayList<String>();
	private final Set<String> deliveredPush = new LinkedHashSet<String>();
	private final List<Part> uploads = new ArrayList<Part>();
	/** アップロードされた画像: /cdn/ 以下のパス → 中身 */
	private final Map<String, Part> images = new HashMap<String, Part>();

	IplassApi(StandInServer server) {
		this.server = server;
	}

	// ------------------------------------------------------------------------------------------
	// 読み込み
	// ------------------------------------------------------------------------------------------

	synchronized void load() {
		try {
			loadedAt = StandInServer.now();
			// 会員 ID と同じ 10 桁の番号にする（データの会員は 1000010001 から）
			nextId = 1000020000;
			members.clear();
			sessions.clear();
			devices.clear();
			oneTimeKeys.clear();
			confirmedPhones.clear();
			base.clear();
			baseDates.clear();
			updateDates.clear();
			tweets.clear();
			comments.clear();
			snsPosts.clear();
			reports.clear();
			visits.clear();
			deliveredPush.clear();
			uploads.clear();
			images.clear();
			contents = server.readJson("contents.json", loadedAt, false);
			for (JsonElement e : server.readJson("members.json", loadedAt, false).getAsJsonArray("members")) {
				Member m = member(e.getAsJsonObject());
				members.put(m.memberId, m);
			}
			JsonObject t = server.readJson("tweets.json", loadedAt, false);
			tweets.addAll(objects(t.getAsJsonArray("machiTweets")));
			comments.addAll(objects(t.getAsJsonArray("comments")));
			snsPosts.addAll(objects(t.getAsJsonArray("snsPosts")));
			for (String type : BASE_TYPES) {
				Map<String, JsonObject> byId = new LinkedHashMap<String, JsonObject>();
				JsonElement list = server.readJson("base/" + type + ".json", loadedAt, false).get(type);
				for (JsonElement e : list.isJsonArray() ? list.getAsJsonArray() : single(list)) {
					JsonObject p = e.getAsJsonObject().getAsJsonObject("properties");
					byId.put(baseId(type, p), p);
				}
				base.put(type, byId);
			}
			for (Map.Entry<String, JsonElement> e : contents.getAsJsonObject("baseInfoUpdated").entrySet()) {
				baseDates.put(e.getKey(), e.getValue().getAsString());
			}
			for (String type : CONTENT_TYPES) {
				updateDates.put(type, StandInServer.date(loadedAt));
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data could not be read from " + server.dataDir, e);
		}
	}

	private static JsonArray single(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	private static String baseId(String type, JsonObject p) {
		for (String key : new String[] {"contentId", "facilityId", "areaId", "areaGroupId", "spotId", "categoryId", "deviceId"}) {
			if (p.has(key)) {
				return p.get(key).getAsString();
			}
		}
		return type;
	}

	private Member member(JsonObject o) {
		Member m = new Member();
		m.memberId = str(o, "memberId");
		m.phone = str(o, "phone");
		m.password = str(o, "password");
		m.mail = str(o, "mail");
		m.nickname = str(o, "nickname");
		m.sex = str(o, "sex");
		m.birthday = str(o, "birthday");
		m.status = str(o, "status");
		m.memberType = str(o, "memberType");
		m.defaultProfileImageId = o.has("defaultProfileImageId") ? str(o, "defaultProfileImageId") : null;
		m.profileImageUrl = o.has("profileImageUrl") ? str(o, "profileImageUrl") : null;
		m.pushNotificationConf = str(o, "pushNotificationConf");
		m.mailNotificationConf = str(o, "mailNotificationConf");
		m.twitterFlg = bool(o, "twitterFlg");
		m.facebookFlg = bool(o, "facebookFlg");
		m.testModeFlg = bool(o, "testModeFlg");
		m.totalPoint = o.get("totalPoint").getAsInt();
		m.availablePoint = o.get("availablePoint").getAsInt();
		m.pointHistory.addAll(objects(o.getAsJsonArray("pointHistory")));
		m.couponHistory.addAll(objects(o.getAsJsonArray("couponHistory")));
		m.stampHistory.addAll(objects(o.getAsJsonArray("stampHistory")));
		m.likes.addAll(objects(o.getAsJsonArray("likes")));
		m.bookmarks.addAll(objects(o.getAsJsonArray("bookmarks")));
		m.readInformations.addAll(strings(o.getAsJsonArray("readInformations")));
		m.communities.addAll(strings(o.getAsJsonArray("communities")));
		m.activities.addAll(strings(o.getAsJsonArray("activities")));
		m.readCommunityInformations.addAll(strings(o.getAsJsonArray("readCommunityInformations")));
		for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("answers").entrySet()) {
			m.answers.put(e.getKey(), e.getValue().getAsString());
		}
		return m;
	}

	// ------------------------------------------------------------------------------------------
	// 受け付け
	// ------------------------------------------------------------------------------------------

	/** 一件の呼び出しの文脈 */
	private final class Call {
		final Req req;
		String code = "SZ-001";
		Session session;

		Call(Req req) {
			this.req = req;
		}

		String get(String name) {
			return req.get(name);
		}

		String need(String name) {
			String v = req.get(name);
			if (v == null) {
				throw new ApiError("EZ-002-01");
			}
			return v;
		}

		int num(String name, int def) {
			String v = req.get(name);
			try {
				return v == null ? def : Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw new ApiError("EZ-002-03");
			}
		}

		boolean flag(String name) {
			String v = req.get(name);
			return "1".equals(v) || "true".equalsIgnoreCase(v);
		}

		/** 有効なセッションキーの持ち主。無い・知らない・期限切れは EZ-004 */
		Member member() {
			String key = req.get("sessionKey");
			Session s = key == null ? null : sessions.get(key);
			if (s == null || s.revoked || StandInServer.now() - s.created >= SESSION_LIFETIME) {
				throw new ApiError("EZ-004");
			}
			Member m = members.get(s.memberId);
			if (m == null || "9".equals(m.status)) {
				throw new ApiError("EZ-011");
			}
			session = s;
			return m;
		}

		void same() {
			code = "SZ-002";
		}
	}

	void handle(Req req) throws IOException {
		if (server.maintenance) {
			req.sendText(503, "application/json; charset=UTF-8", "{}");
			return;
		}
		String path = req.path.substring("/iplass/".length());
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		Call call = new Call(req);
		JsonObject results = new JsonObject();
		int status = 200;
		synchronized (this) {
			try {
				JsonObject data = dispatch(path, call);
				results.addProperty("responseCode", call.code);
				if (data != null) {
					results.add("data", data);
				}
			} catch (ApiError e) {
				status = 400;
				results.addProperty("responseCode", e.code);
			}
		}
		JsonObject body = new JsonObject();
		body.add("results", results);
		req.sendJson(status, body);
	}

	private JsonObject dispatch(String path, Call c) {
		switch (path) {
		case "common/common/searchNewContent": return searchNewContent(c);
		case "common/common/searchUpdateDate": return searchUpdateDate(c);
		case "common/common/logUpload": return upload(c, "logFile");
		case "common/common/getVisitData": return upload(c, "visitDataLogFile");
		case "common/common/versionUp": return versionUp(c);
		case "common/common/registVisitHistory": return registVisitHistory(c);
		case "content/recommend/searchFacilityRecommend": return searchFacilityRecommend(c);
		case "content/base/checkUpdateDateForBaseInfo": return checkUpdateDateForBaseInfo(c);
		case "content/base/searchRecommendSpot": return searchRecommendSpot(c);
		case "content/base/searchTotalCount": return searchTotalCount(c);
		case "content/base/searchPeriodCount": return searchPeriodCount(c);
		case "content/information/searchInfo": return searchInfo(c);
		case "content/information/updateReadFlg": return updateReadFlg(c);
		case "content/information/searchUnreadCount": return searchUnreadCount(c);
		case "content/coupon/searchCoupon": return searchCoupon(c);
		case "content/coupon/updateAcquisitionFlg": return updateAcquisitionFlg(c);
		case "content/coupon/searchCouponHistory": return searchCouponHistory(c);
		case "content/machiTweet/searchMachiTweet": return searchMachiTweet(c);
		case "content/machiTweet/postMachiTweet": return postMachiTweet(c);
		case "content/machiTweet/searchMachiTweetComment": return searchComment(c);
		case "content/machiTweet/postMachiTweetComment": return postComment(c);
		case "content/machiTweet/reportUnsuitablePost": return reportUnsuitablePost(c);
		case "content/machiTweet/searchMood": return list("mood", items("moods"));
		case "member/checkSessionKey": return checkSessionKey(c);
		case "member/registMember": return registMember(c);
		case "member/authMember": return authMember(c);
		case "member/authNonMember": return authNonMember(c);
		case "member/searchMember": return searchMember(c);
		case "member/updatePassword": return updatePassword(c);
		case "member/updateMember": return updateMember(c);
		case "member/updateMail": return updateMail(c);
		case "member/confirmUserInfo": return confirmUserInfo(c);
		case "member/resetPassword": return resetPassword(c, "9");
		case "member/reIssuePassword": return resetPassword(c, "2");
		case "member/createSessionKey": return createSessionKey(c);
		case "member/createOneTimeKey": return createOneTimeKey(c);
		case "member/logout": return logout(c);
		case "member/withdrawalMember": return withdrawalMember(c);
		case "member/searchDefaultProfileImage": return list("defaultProfileImageList", items("defaultProfileImages"));
		case "member/updatePushKey": return updatePushKey(c);
		case "content/stampCard/searchStampCard": return searchStampCard(c);
		case "content/stampCard/searchStampCardStatus": return searchStampCardStatus(c);
		case "content/stampCard/searchStampCardHistory": return searchStampCardHistory(c);
		case "content/stampCard/updateStampCountForSmartPhone": return updateStampCount(c);
		case "content/community/searchCommunity": return searchCommunity(c);
		case "content/community/searchCommunityActivity": return searchCommunityActivity(c);
		case "content/community/searchCommunityInfo": return searchCommunityInfo(c);
		case "content/community/updateInfoReadFlg": return updateCommunityInfoReadFlg(c);
		case "content/community/apply": return communityApply(c);
		case "content/community/activityApply": return activityApply(c);
		case "member/point/searchPoint": return searchPoint(c);
		case "member/point/searchPointHistory": return searchPointHistory(c);
		case "member/point/searchPointBonus": return searchPointBonus(c);
		case "member/point/qrcodeScan": return qrcodeScan(c);
		case "content/questionnaire/searchQuestionnaire": return searchQuestionnaire(c);
		case "content/questionnaire/registQuestionnaire": return registQuestionnaire(c);
		case "common/bookmark/searchBookmark": return searchBookmark(c);
		case "common/bookmark/updateBookmark": return updateBookmark(c);
		case "common/like/searchLikeDetail": return searchLikeDetail(c);
		case "common/like/pushLikeButton": return pushLikeButton(c);
		case "common/like/searchLikeHistory": return searchLikeHistory(c);
		case "content/sns/searchSnsPost": return searchSnsPost(c);
		case "common/notification/checkPushNotif": return checkPushNotif(c);
		default:
			throw new HttpError(404, "no such API: " + path);
		}
	}

	// ------------------------------------------------------------------------------------------
	// 共通
	// ------------------------------------------------------------------------------------------

	private JsonObject searchNewContent(Call c) {
		c.member();
		String type = c.need("contentType");
		String shop = c.get("shopContentId");
		List<JsonObject> list;
		switch (type) {
		case "M01": list = new ArrayList<JsonObject>(base.get("shop").values()); break;
		case "C01": list = items("informations"); break;
		case "C02": list = items("coupons"); break;
		case "C03": list = items("stampCards"); break;
		case "C04": list = items("questionnaires"); break;
		default: list = new ArrayList<JsonObject>();
		}
		JsonArray out = new JsonArray();
		long now = StandInServer.now();
		for (JsonObject o : list) {
			if (shop != null && !shop.equals(str(o, "shop"))) {
				continue;
			}
			long start = StandInServer.parseDate(o.has("contentStart") ? str(o, "contentStart") : str(o, "_contentStart"));
			String flag = start > now ? "2" : start > 0 && start >= now - NEW_PERIOD ? "1" : null;
			if (flag != null && (type.equals("M01") || visible(o))) {
				JsonObject n = new JsonObject();
				n.addProperty("contentId", str(o, "contentId"));
				n.addProperty("newContentFlg", flag);
				out.add(n);
			}
		}
		return obj("newContent", out);
	}

	private JsonObject searchUpdateDate(Call c) {
		c.member();
		String type = c.get("contentType");
		JsonArray out = new JsonArray();
		for (Map.Entry<String, String> e : updateDates.entrySet()) {
			if (type == null || type.equals(e.getKey())) {
				JsonObject u = new JsonObject();
				u.addProperty("contentType", e.getKey());
				u.addProperty("uDate", e.getValue());
				out.add(u);
			}
		}
		return obj("updateDate", out);
	}

	/** コンテンツが変わったら種類ごとの更新日を進める（同じ秒なら 1 秒先へ） */
	private void touch(String type) {
		long last = StandInServer.parseDate(updateDates.get(type));
		updateDates.put(type, StandInServer.date(Math.max(StandInServer.now(), last + 1000)));
	}

	private JsonObject upload(Call c, String name) {
		Part p = c.req.files.get(name);
		if (p == null) {
			throw new ApiError("EZ-002-01");
		}
		uploads.add(p);
		return null;
	}

	String uploadList() {
		JsonArray a = new JsonArray();
		synchronized (this) {
			for (Part p : uploads) {
				a.add(p.name + " " + p.filename + " " + p.data.length);
			}
		}
		return StandInServer.GSON.toJson(a);
	}

	private JsonObject versionUp(Call c) {
		JsonObject v = contents.getAsJsonObject("version");
		JsonObject out = new JsonObject();
		out.addProperty("latestVersion", str(v, "latestVersion"));
		out.addProperty("url", str(v, "url"));
		return out;
	}

	private JsonObject registVisitHistory(Call c) {
		String key = c.get("sessionKey");
		Session s = key == null ? null : sessions.get(key);
		String date = c.get("processingDate");
		visits.add((s == null ? "-" : s.memberId) + " " + c.get("deviceId") + " "
				+ (date == null ? StandInServer.date(StandInServer.now()) : date));
		return null;
	}

	private JsonObject searchFacilityRecommend(Call c) {
		c.member();
		JsonArray out = new JsonArray();
		for (JsonObject r : items("facilityRecommends")) {
			JsonObject content = findContent(str(r, "contentType"), str(r, "contentId"));
			if (content == null || !visible(content)) {
				continue;
			}
			JsonObject o = copyPublic(r);
			o.remove("shop");
			JsonObject shop = base.get("shop").get(str(r, "shop"));
			if (shop != null) {
				JsonObject s = new JsonObject();
				s.addProperty("contentId", str(shop, "contentId"));
				s.addProperty("shopName", str(shop, "shopName"));
				o.add("shop", s);
			}
			out.add(o);
		}
		return obj("facilityRecommend", out);
	}

	// ------------------------------------------------------------------------------------------
	// 基本情報
	// ------------------------------------------------------------------------------------------

	private JsonObject checkUpdateDateForBaseInfo(Call c) {
		JsonObject out = new JsonObject();
		for (String type : BASE_TYPES) {
			JsonObject info = new JsonObject();
			info.addProperty("jsonFileUrl", StandInServer.BASE + "/cdn/base/" + type + ".json");
			info.addProperty("uDate", baseDates.get(type));
			out.add(type, info);
		}
		return out;
	}

	private JsonObject searchRecommendSpot(Call c) {
		c.member();
		return list("recommendSpot", items("recommendSpots"));
	}

	private JsonObject searchTotalCount(Call c) {
		c.member();
		String shopId = c.need("contentId");
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(shopId);
		for (String kind : new String[] {"informations", "coupons", "stampCards", "questionnaires"}) {
			for (JsonObject o : items(kind)) {
				if (shopId.equals(str(o, "shop"))) {
					ids.add(str(o, "contentId"));
				}
			}
		}
		int machi = 0;
		for (JsonObject t : tweets) {
			if (shopId.equals(str(t, "shopContentId"))) {
				machi++;
				ids.add(str(t, "contentId"));
			}
		}
		int like = 0;
		for (Member m : members.values()) {
			for (JsonObject l : m.likes) {
				if (ids.contains(str(l, "contentId"))) {
					like++;
				}
			}
		}
		JsonObject count = new JsonObject();
		count.addProperty("totalMachiCount", machi);
		count.addProperty("totalLikeCount", like);
		JsonArray out = new JsonArray();
		out.add(props(count));
		return obj("shop", out);
	}

	/** エリアのショップごとに、この 7 日のつぶやき数といいね数から段階アイコンを返す */
	private JsonObject searchPeriodCount(Call c) {
		c.member();
		String areaId = c.need("areaId");
		long since = StandInServer.now() - NEW_PERIOD;
		JsonArray out = new JsonArray();
		for (JsonObject shop : base.get("shop").values()) {
			if (!areaId.equals(areaOf(shop))) {
				continue;
			}
			String id = str(shop, "contentId");
			int machi = 0;
			int like = 0;
			for (JsonObject t : tweets) {
				if (id.equals(str(t, "shopContentId")) && StandInServer.parseDate(str(t, "postedDateTime")) >= since) {
					machi++;
				}
			}
			for (Member m : members.values()) {
				for (JsonObject l : m.likes) {
					if (id.equals(shopOf(str(l, "contentType"), str(l, "contentId")))
							&& StandInServer.parseDate(str(l, "likeProcessDate")) >= since) {
						like++;
					}
				}
			}
			JsonObject p = new JsonObject();
			p.addProperty("contentId", id);
			if (machi > 0) {
				p.add("machiStage", props(stageIcon(machi)));
			}
			if (like > 0) {
				p.add("likeStage", props(stageIcon(like)));
			}
			out.add(props(p));
		}
		return obj("shop", out);
	}

	private static JsonObject stageIcon(int count) {
		JsonObject o = new JsonObject();
		o.addProperty("pubBinUrlStageIcon", StandInServer.BASE + "/cdn/img/stage" + (count >= 3 ? 2 : 1) + ".png");
		return o;
	}

	private String areaOf(JsonObject spot) {
		JsonElement rep = spot.get("representativeSpot");
		if (rep == null || !rep.isJsonObject()) {
			return null;
		}
		JsonObject region = base.get("spot").get(str(rep.getAsJsonObject(), "oid"));
		return region == null ? null : str(region.getAsJsonObject("area"), "oid");
	}

	// ------------------------------------------------------------------------------------------
	// インフォメーション
	// ------------------------------------------------------------------------------------------

	private JsonObject searchInfo(Call c) {
		Member m = c.member();
		JsonArray out = new JsonArray();
		for (JsonObject info : items("informations")) {
			if (!visible(info)) {
				continue;
			}
			JsonObject manage = new JsonObject();
			manage.add("information", props(copyPublic(info)));
			manage.addProperty("readFlg", m.readInformations.contains(str(info, "contentId")));
			manage.addProperty("recommendedFlg", info.has("_recommendOrder"));
			if (info.has("_recommendOrder")) {
				manage.addProperty("recommendOrder", str(info, "_recommendOrder"));
			}
			out.add(props(manage));
		}
		return obj("infoDisplayNotifManage", out);
	}

	private JsonObject updateReadFlg(Call c) {
		Member m = c.member();
		boolean read = c.flag("readFlg");
		for (String id : csv(c.need("contentId"))) {
			requireContent("informations", id);
			if (read) {
				m.readInformations.add(id);
			} else {
				m.readInformations.remove(id);
			}
		}
		return null;
	}

	private JsonObject searchUnreadCount(Call c) {
		Member m = c.member();
		int n = 0;
		for (JsonObject info : items("informations")) {
			if (visible(info) && !m.readInformations.contains(str(info, "contentId"))) {
				n++;
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("unreadCount", n);
		return out;
	}

	// ------------------------------------------------------------------------------------------
	// クーポン
	// ------------------------------------------------------------------------------------------

	private JsonObject searchCoupon(Call c) {
		Member m = c.member();
		JsonArray out = new JsonArray();
		for (JsonObject coupon : items("coupons")) {
			if (!visible(coupon)) {
				continue;
			}
			String id = str(coupon, "contentId");
			int used = couponUsage(m, id);
			int max = intOf(coupon, "maxUsageCount", 1);
			JsonObject manage = new JsonObject();
			manage.add("coupon", props(copyPublic(coupon)));
			manage.addProperty("usageCount", used);
			manage.addProperty("remainingUsageCount", Math.max(0, max - used));
			manage.addProperty("usageType", couponUsageType(m, coupon));
			manage.addProperty("recommendedFlg", coupon.has("_recommendOrder"));
			if (coupon.has("_recommendOrder")) {
				manage.addProperty("recommendOrder", str(coupon, "_recommendOrder"));
			}
			out.add(props(manage));
		}
		return obj("couponDisplayNotifManage", out);
	}

	private static boolean couponAcquired(Member m, String id) {
		for (JsonObject h : m.couponHistory) {
			if (id.equals(str(h, "contentId")) && "1".equals(str(h, "couponProcessType"))) {
				return true;
			}
		}
		return false;
	}

	private static int couponUsage(Member m, String id) {
		int n = 0;
		for (JsonObject h : m.couponHistory) {
			if (id.equals(str(h, "contentId")) && "2".equals(str(h, "couponProcessType"))) {
				n++;
			}
		}
		return n;
	}

	/** 1 未取得、2 取得済みで使える、3 使い切ったか利用期間外 */
	private static String couponUsageType(Member m, JsonObject coupon) {
		String id = str(coupon, "contentId");
		if (!couponAcquired(m, id)) {
			return "1";
		}
		long now = StandInServer.now();
		boolean inPeriod = StandInServer.parseDate(str(coupon, "availablePeriodStart")) <= now
				&& now <= StandInServer.parseDate(str(coupon, "availablePeriodEnd"));
		return inPeriod && couponUsage(m, id) < intOf(coupon, "maxUsageCount", 1) ? "2" : "3";
	}

	private JsonObject updateAcquisitionFlg(Call c) {
		Member m = c.member();
		boolean changed = false;
		for (String id : csv(c.need("contentId"))) {
			changed |= acquireCoupon(m, requireContent("coupons", id));
		}
		if (!changed) {
			c.same();
		}
		return null;
	}

	private boolean acquireCoupon(Member m, JsonObject coupon) {
		long now = StandInServer.now();
		if (!visible(coupon) || now < StandInServer.parseDate(str(coupon, "acquisitionPeriodStart"))
				|| now > StandInServer.parseDate(str(coupon, "acquisitionPeriodEnd"))) {
			throw new ApiError("EZ-018");
		}
		String id = str(coupon, "contentId");
		if (couponAcquired(m, id)) {
			return false;
		}
		m.couponHistory.add(history("couponHistoryId", id, "couponProcessType", "1", "couponProcessDate"));
		touch("C02");
		return true;
	}

	private JsonObject searchCouponHistory(Call c) {
		Member m = c.member();
		String id = c.get("contentId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject h : m.couponHistory) {
			if (id != null && !id.equals(str(h, "contentId"))) {
				continue;
			}
			JsonObject coupon = findContent("C02", str(h, "contentId"));
			JsonObject o = copyPublic(h);
			o.remove("contentId");
			o.addProperty("couponName", coupon == null ? "" : str(coupon, "couponName"));
			o.addProperty("shopName", shopName(coupon == null ? null : str(coupon, "shop")));
			list.add(o);
		}
		return list("couponProcessHistory", page(list, "couponHistoryId", "couponProcessDate", c.get("borderHistoryId"),
				c.get("borderMethod"), c.num("orderMax", 20)));
	}

	// ------------------------------------------------------------------------------------------
	// 街つぶやき
	// ------------------------------------------------------------------------------------------

	private JsonObject searchMachiTweet(Call c) {
		c.member();
		// 会員IDはアプリの暗号化した形（getEncryptPasswardString）で届く
		String memberId = c.get("memberId");
		String tag = c.get("machiTweetTag");
		String target = c.get("targetContentType");
		Set<String> shops = c.get("shopContentId") == null ? null : new LinkedHashSet<String>(csv(c.get("shopContentId")));
		String mood = c.get("moodId");
		if (tag != null) {
			tag = tag.replaceFirst("^[#＃]", "");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : tweets) {
			if ((memberId != null && !memberId.equals(appPassword(str(t, "memberId"))))
					|| (tag != null && !tags(str(t, "machiTweet")).contains(tag))
					|| (target != null && !"0".equals(target) && !target.equals(str(t, "targetContentType")))
					|| (shops != null && !shops.contains(str(t, "shopContentId")))
					|| (mood != null && !mood.equals(str(t, "moodId")))) {
				continue;
			}
			list.add(tweetJson(t));
		}
		return list("machiTweet", page(list, "contentId", "postedDateTime", c.get("borderMachiTweetId"),
				c.get("borderMethod"), c.num("orderMax", 20)));
	}

	private JsonObject tweetJson(JsonObject t) {
		String id = str(t, "contentId");
		Member author = members.get(str(t, "memberId"));
		JsonObject o = new JsonObject();
		o.addProperty("contentId", id);
		o.addProperty("machiTweet", str(t, "machiTweet"));
		o.addProperty("memberId", str(t, "memberId"));
		o.addProperty("nickname", author == null ? "" : displayName(author));
		o.addProperty("pubBinUrlProfileImage", author == null ? "" : profileImage(author));
		JsonArray imgs = t.getAsJsonArray("images");
		for (int i = 0; i < imgs.size() && i < 3; i++) {
			o.addProperty("pubBinUrlMachiTweetImage" + (i + 1), imgs.get(i).getAsString());
		}
		o.addProperty("postedDateTime", str(t, "postedDateTime"));
		int count = 0;
		for (JsonObject cm : comments) {
			if (id.equals(str(cm, "contentId"))) {
				count++;
			}
		}
		o.addProperty("commentCount", count);
		o.addProperty("shopContentId", str(t, "shopContentId"));
		o.addProperty("targetContentType", str(t, "targetContentType"));
		JsonArray tagList = new JsonArray();
		for (String tag : tags(str(t, "machiTweet"))) {
			tagList.add(tag);
		}
		o.add("machiTweetTags", tagList);
		JsonObject mood = byId("moods", "moodId", str(t, "moodId"));
		if (mood != null) {
			o.addProperty("moodId", str(mood, "moodId"));
			o.addProperty("moodName", str(mood, "moodName"));
			o.addProperty("pubBinUrlMoodIcon", str(mood, "pubBinUrlMoodIcon"));
		}
		return o;
	}

	private static final Pattern TAG = Pattern.compile("[#＃]([^\\s#＃、。,.!！?？]+)");

	private static List<String> tags(String text) {
		List<String> out = new ArrayList<String>();
		Matcher m = TAG.matcher(text == null ? "" : text);
		while (m.find()) {
			out.add(m.group(1));
		}
		return out;
	}

	private JsonObject postMachiTweet(Call c) {
		Member m = c.member();
		String order = c.need("orderType");
		if ("2".equals(order)) {
			JsonObject t = tweet(c.need("contentId"));
			if (!m.memberId.equals(str(t, "memberId"))) {
				throw new ApiError("EZ-006");
			}
			tweets.remove(t);
			comments.removeIf(cm -> str(t, "contentId").equals(str(cm, "contentId")));
			touch("C07");
			return new JsonObject();
		}
		String text = c.need("machiTweet");
		checkNgWords(text);
		String mood = c.get("moodId");
		if (mood != null && byId("moods", "moodId", mood) == null) {
			throw new ApiError("EZ-002-04");
		}
		String shop = c.get("shopContentId");
		if (shop != null && !base.get("shop").containsKey(shop)) {
			throw new ApiError("EZ-002-04");
		}
		String id = newId();
		JsonObject t = new JsonObject();
		t.addProperty("contentId", id);
		t.addProperty("memberId", m.memberId);
		t.addProperty("machiTweet", text);
		t.addProperty("shopContentId", shop == null ? "" : shop);
		t.addProperty("targetContentType", c.get("contentType") == null ? (shop == null ? "M00" : "M01") : c.get("contentType"));
		t.addProperty("moodId", mood == null ? "" : mood);
		t.addProperty("postedDateTime", StandInServer.date(StandInServer.now()));
		JsonArray imgs = new JsonArray();
		for (int i = 1; i <= 3; i++) {
			Part p = c.req.files.get("pubBinMachiTweetImage" + i);
			if (p != null) {
				imgs.add(storeImage("tweet-" + id + "-" + i + ".jpg", p));
			}
		}
		t.add("images", imgs);
		tweets.add(t);
		touch("C07");
		return new JsonObject();
	}

	private JsonObject tweet(String id) {
		for (JsonObject t : tweets) {
			if (id.equals(str(t, "contentId"))) {
				return t;
			}
		}
		throw new ApiError("EZ-002-04");
	}

	private void checkNgWords(String text) {
		for (JsonElement w : contents.getAsJsonArray("ngWords")) {
			if (text.contains(w.getAsString())) {
				throw new ApiError("EZ-013");
			}
		}
	}

	private JsonObject searchComment(Call c) {
		c.member();
		String id = c.get("contentId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject cm : comments) {
			if (id != null && !id.equals(str(cm, "contentId"))) {
				continue;
			}
			Member author = members.get(str(cm, "memberId"));
			JsonObject o = new JsonObject();
			o.addProperty("machiTweetCommentId", str(cm, "machiTweetCommentId"));
			o.addProperty("machiTweetComment", str(cm, "machiTweetComment"));
			JsonObject who = new JsonObject();
			who.addProperty("memberId", str(cm, "memberId"));
			who.addProperty("nickname", author == null ? "" : displayName(author));
			who.addProperty("pubBinUrlProfileImage", author == null ? "" : profileImage(author));
			o.add("member", who);
			o.addProperty("postedDateTime", str(cm, "postedDateTime"));
			list.add(o);
		}
		JsonArray out = new JsonArray();
		for (JsonObject o : page(list, "machiTweetCommentId", "postedDateTime", c.get("borderCommentId"),
				c.get("borderMethod"), c.num("orderMax", 20))) {
			out.add(o);
		}
		return obj("machiTweetComment", out);
	}

	private JsonObject postComment(Call c) {
		Member m = c.member();
		if ("2".equals(c.need("orderType"))) {
			String id = c.need("machiTweetCommentId");
			JsonObject target = null;
			for (JsonObject cm : comments) {
				if (id.equals(str(cm, "machiTweetCommentId"))) {
					target = cm;
				}
			}
			if (target == null) {
				throw new ApiError("EZ-002-04");
			}
			if (!m.memberId.equals(str(target, "memberId"))) {
				throw new ApiError("EZ-006");
			}
			comments.remove(target);
		} else {
			String tweetId = str(tweet(c.need("contentId")), "contentId");
			String text = c.need("machiTweetComment");
			checkNgWords(text);
			JsonObject cm = new JsonObject();
			cm.addProperty("machiTweetCommentId", newId());
			cm.addProperty("contentId", tweetId);
			cm.addProperty("memberId", m.memberId);
			cm.addProperty("machiTweetComment", text);
			cm.addProperty("postedDateTime", StandInServer.date(StandInServer.now()));
			comments.add(cm);
		}
		touch("C08");
		return new JsonObject();
	}

	private JsonObject reportUnsuitablePost(Call c) {
		Member m = c.member();
		String id = c.need("reportTargetId");
		String type = c.need("reportTargetType");
		String category = c.need("reportCategory");
		if (!category.matches("[1-5]")) {
			throw new ApiError("EZ-002-03");
		}
		boolean exists = false;
		if ("M".equals(type)) {
			exists = tweets.stream().anyMatch(t -> id.equals(str(t, "contentId")));
		} else if ("C".equals(type)) {
			exists = comments.stream().anyMatch(cm -> id.equals(str(cm, "machiTweetCommentId")));
		}
		if (!exists) {
			throw new ApiError("EZ-002-04");
		}
		String key = m.memberId + " " + type + " " + id;
		String reportId = reports.get(key);
		if (reportId == null) {
			reportId = newId();
			reports.put(key, reportId);
		} else {
			c.same();
		}
		JsonObject out = new JsonObject();
		out.addProperty("reportId", reportId);
		return out;
	}

	// ------------------------------------------------------------------------------------------
	// 会員
	// ------------------------------------------------------------------------------------------

	/** 1 有効、2 自動更新してよい（寿命の半分を過ぎた）、3 再ログインが要る、4 存在しない */
	private JsonObject checkSessionKey(Call c) {
		String key = c.get("sessionKey");
		Session s = key == null ? null : sessions.get(key);
		String status;
		if (s == null) {
			status = "4";
		} else {
			Member m = members.get(s.memberId);
			long age = StandInServer.now() - s.created;
			if (s.revoked || m == null || "9".equals(m.status) || age >= SESSION_LIFETIME) {
				status = "3";
			} else {
				status = age >= SESSION_LIFETIME / 2 ? "2" : "1";
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("statusType", status);
		return out;
	}

	private JsonObject registMember(Call c) {
		String phone = c.need("phone");
		// アプリの登録画面にメールアドレスのページはなく、mail は送られないことがある
		String mail = c.get("mail");
		String password = c.need("password");
		c.need("uuid");
		if (memberByPhone(phone) != null || (mail != null && memberByMail(mail) != null)) {
			throw new ApiError("EZ-010");
		}
		Member m = new Member();
		m.memberId = newId();
		m.phone = phone;
		m.mail = mail;
		// 登録は生のパスワードで届く。ログイン（authMember）はアプリが暗号化した形で送るので、その形で持つ
		m.password = appPassword(password);
		m.nickname = c.need("nickname");
		m.sex = c.need("sex");
		m.birthday = c.need("birthday");
		m.status = "2";
		m.certification = "1";
		m.defaultProfileImageId = c.get("defaultProfileImageId");
		Part image = c.req.files.get("profileImage");
		if (image != null) {
			m.profileImageUrl = storeImage("profile-" + m.memberId + "-" + newId() + ".jpg", image);
		}
		members.put(m.memberId, m);
		return null;
	}

	private JsonObject authMember(Call c) {
		String uuid = c.need("uuid");
		Member m = memberByPhone(c.need("phone"));
		if (m == null) {
			Member gone = withdrawnByPhone(c.get("phone"));
			throw new ApiError(gone != null ? "EZ-011" : "EZ-006");
		}
		if (!m.password.equals(c.need("password"))) {
			throw new ApiError("EZ-006");
		}
		Session s = newSession(m, uuid);
		JsonObject out = new JsonObject();
		out.addProperty("certificationType", m.certification);
		out.addProperty("sessionKey", s.key);
		out.addProperty("testModeFlg", m.testModeFlg);
		return out;
	}

	private JsonObject authNonMember(Call c) {
		String uuid = c.need("uuid");
		Member m = members.get(devices.get(uuid));
		if (m == null || !m.isNonMember()) {
			m = null;
			for (Member x : members.values()) {
				if (x.isNonMember() && uuid.equals(x.phone)) {
					m = x;
				}
			}
		}
		if (m == null) {
			m = new Member();
			m.memberId = newId();
			// 非会員は端末の uuid で見分ける
			m.phone = uuid;
			m.status = "1";
			m.password = "";
			members.put(m.memberId, m);
		}
		JsonObject out = new JsonObject();
		out.addProperty("sessionKey", newSession(m, uuid).key);
		return out;
	}

	private Session newSession(Member m, String uuid) {
		Session s = new Session(randomKey(32), m.memberId, uuid, StandInServer.now());
		sessions.put(s.key, s);
		if (uuid != null) {
			devices.put(uuid, m.memberId);
		}
		return s;
	}

	private JsonObject searchMember(Call c) {
		Member m = c.member();
		JsonObject p = new JsonObject();
		p.addProperty("memberId", m.memberId);
		p.addProperty("memberState", m.status);
		p.addProperty("memberType", m.memberType);
		if (m.isNonMember()) {
			p.addProperty("nonMemberNickname", m.nickname == null ? "ゲスト" : m.nickname);
			if (m.birthday != null) {
				p.addProperty("nonMemberBirthday", m.birthday);
			}
			if (m.sex != null) {
				p.addProperty("nonMemberSex", m.sex);
			}
			p.addProperty("pubBinUrlNonMemberProfileImage", profileImage(m));
		} else {
			p.addProperty("email", m.mail);
			p.addProperty("phone", m.phone);
			p.addProperty("nickname", m.nickname);
			p.addProperty("birthday", m.birthday);
			p.addProperty("sex", m.sex);
			p.addProperty("pubBinUrlProfileImage", profileImage(m));
		}
		p.addProperty("pushNotificationConf", m.pushNotificationConf);
		p.addProperty("mailNotificationConf", m.mailNotificationConf);
		p.addProperty("twitterFlg", m.twitterFlg);
		p.addProperty("facebookFlg", m.facebookFlg);
		// Member.setMemberRank(String) が受ける（MemberMapper の memberRank 用 setter と名前が重なる）
		p.addProperty("memberRank", str(rank(m.totalPoint, 0), "name"));
		p.addProperty("totalPoint", m.totalPoint);
		p.addProperty("availablePoint", m.availablePoint);
		JsonObject out = new JsonObject();
		out.add("member", props(p));
		out.addProperty("availablePeriodEnd", str(contents.getAsJsonObject("pointPeriod"), "availablePeriodEnd"));
		return out;
	}

	private JsonObject updatePassword(Call c) {
		Member m = c.member();
		String type = c.need("certificationType");
		String newPassword = c.need("newPassword");
		String old = c.get("oldPassword");
		if (!"2".equals(type) && !m.password.equals(old)) {
			throw new ApiError("EZ-006");
		}
		m.password = newPassword;
		m.certification = "9";
		if ("2".equals(m.status)) {
			m.status = "3";
		}
		return null;
	}

	private JsonObject updateMember(Call c) {
		Member m = c.member();
		if (c.get("nickname") != null) {
			m.nickname = c.get("nickname");
		}
		if (c.get("sex") != null) {
			m.sex = c.get("sex");
		}
		if (c.get("birthday") != null) {
			m.birthday = c.get("birthday");
		}
		if (c.get("pushNotificationConf") != null) {
			m.pushNotificationConf = c.get("pushNotificationConf");
		}
		if (c.get("mailNotificationConf") != null) {
			m.mailNotificationConf = c.get("mailNotificationConf");
		}
		if (c.get("twitterFlg") != null) {
			m.twitterFlg = c.flag("twitterFlg");
		}
		if (c.get("facebookFlg") != null) {
			m.facebookFlg = c.flag("facebookFlg");
		}
		if (c.get("defaultProfileImageId") != null) {
			if (byId("defaultProfileImages", "defaultProfileImageId", c.get("defaultProfileImageId")) == null) {
				throw new ApiError("EZ-002-04");
			}
			m.defaultProfileImageId = c.get("defaultProfileImageId");
			m.profileImageUrl = null;
		}
		Part image = c.req.files.get("profileImage");
		if (image != null) {
			m.profileImageUrl = storeImage("profile-" + m.memberId + "-" + newId() + ".jpg", image);
		}
		return null;
	}

	private JsonObject updateMail(Call c) {
		Member m = c.member();
		String mail = c.need("newMail");
		if (!m.password.equals(c.need("password"))) {
			throw new ApiError("EZ-006");
		}
		Member other = memberByMail(mail);
		if (other != null && other != m) {
			throw new ApiError("EZ-010");
		}
		m.mail = mail;
		return null;
	}

	/** 電話番号と生年月日が合えば、続くパスワード再設定を 30 分だけ受け付ける */
	private JsonObject confirmUserInfo(Call c) {
		String phone = c.need("phone");
		String birthday = c.need("birthday");
		Member m = memberByPhone(phone);
		if (m == null || m.birthday == null || !m.birthday.regionMatches(0, birthday, 0, 8)) {
			throw new ApiError("EZ-006");
		}
		confirmedPhones.put(phone, StandInServer.now() + CONFIRM_LIFETIME);
		return null;
	}

	private JsonObject resetPassword(Call c, String certification) {
		String phone = c.need("phone");
		String password = c.need("newPassword");
		Long until = confirmedPhones.get(phone);
		Member m = memberByPhone(phone);
		if (m == null || until == null || until < StandInServer.now()) {
			throw new ApiError("EZ-006");
		}
		confirmedPhones.remove(phone);
		// 再設定も生のパスワードで届く
		m.password = appPassword(password);
		m.certification = certification;
		for (Session s : sessions.values()) {
			if (s.memberId.equals(m.memberId)) {
				s.revoked = true;
			}
		}
		return null;
	}

	private JsonObject createSessionKey(Call c) {
		String key = c.get("sessionKey");
		Session old = key == null ? null : sessions.get(key);
		Member m = null;
		String uuid = null;
		if (old != null && !old.revoked) {
			m = members.get(old.memberId);
			uuid = old.uuid;
		} else if (c.get("applicationId") != null) {
			uuid = c.get("applicationId");
			m = members.get(devices.get(uuid));
		}
		if (m == null || "9".equals(m.status)) {
			throw new ApiError("EZ-019");
		}
		if (old != null) {
			sessions.remove(old.key);
		}
		JsonObject out = new JsonObject();
		out.addProperty("sessionKey", newSession(m, uuid).key);
		return out;
	}

	private JsonObject createOneTimeKey(Call c) {
		Member m = c.member();
		String key = randomDigits(12);
		oneTimeKeys.put(key, new String[] {m.memberId, Long.toString(StandInServer.now() + ONE_TIME_KEY_LIFETIME)});
		JsonObject out = new JsonObject();
		out.addProperty("memberId", m.memberId);
		out.addProperty("oneTimeKey", key);
		return out;
	}

	private JsonObject logout(Call c) {
		c.member();
		sessions.remove(c.session.key);
		if (c.session.uuid != null) {
			devices.remove(c.session.uuid);
		}
		return null;
	}

	private JsonObject withdrawalMember(Call c) {
		Member m = c.member();
		m.status = "9";
		sessions.values().removeIf(s -> s.memberId.equals(m.memberId));
		devices.values().removeIf(id -> id.equals(m.memberId));
		return null;
	}

	private JsonObject updatePushKey(Call c) {
		c.member().pushKey = c.need("pushKey");
		return null;
	}

	private Member memberByPhone(String phone) {
		for (Member m : members.values()) {
			if (!m.isNonMember() && !"9".equals(m.status) && phone != null && phone.equals(m.phone)) {
				return m;
			}
		}
		return null;
	}

	private Member withdrawnByPhone(String phone) {
		for (Member m : members.values()) {
			if ("9".equals(m.status) && phone != null && phone.equals(m.phone)) {
				return m;
			}
		}
		return null;
	}

	private Member memberByMail(String mail) {
		for (Member m : members.values()) {
			if (!"9".equals(m.status) && mail.equals(m.mail)) {
				return m;
			}
		}
		return null;
	}

	private String displayName(Member m) {
		return m.nickname == null ? "ゲスト" : m.nickname;
	}

	private String profileImage(Member m) {
		if (m.profileImageUrl != null) {
			return m.profileImageUrl;
		}
		JsonObject d = byId("defaultProfileImages", "defaultProfileImageId",
				m.defaultProfileImageId == null ? "1" : m.defaultProfileImageId);
		return d == null ? "" : str(d, "pubBinUrlDefaultProfileImage");
	}

	/** AccountClient.getEncryptPasswardString と同じ形（AES/CBC、鍵は同じ定数、IV はゼロ、Base64） */
	static String appPassword(String raw) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(new byte[16]));
			return Base64.getEncoder().encodeToString(cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// スタンプカード
	// ------------------------------------------------------------------------------------------

	private JsonObject searchStampCard(Call c) {
		c.member();
		String shop = c.get("shopContentId");
		String id = c.get("contentId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject card : items("stampCards")) {
			if (visible(card) && (shop == null || shop.equals(str(card, "shop"))) && (id == null || id.equals(str(card, "contentId")))) {
				JsonObject o = copyPublic(card);
				JsonArray bonuses = new JsonArray();
				for (JsonElement b : card.getAsJsonArray("stampCardBonus")) {
					bonuses.add(props(b.getAsJsonObject()));
				}
				o.add("stampCardBonus", bonuses);
				list.add(o);
			}
		}
		return list("stampCard", list);
	}

	private JsonObject searchStampCardStatus(Call c) {
		Member m = c.member();
		String id = c.get("contentId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		long now = StandInServer.now();
		for (JsonObject card : items("stampCards")) {
			String cardId = str(card, "contentId");
			if (!visible(card) || (id != null && !id.equals(cardId))) {
				continue;
			}
			long end = StandInServer.parseDate(str(card, "_availablePeriodEnd"));
			JsonObject o = new JsonObject();
			o.addProperty("contentId", cardId);
			o.addProperty("acquisitiveStampCount", stamps(m, card));
			o.addProperty("useStampCardCount", usedCards(m, cardId));
			o.addProperty("availablePeriodEnd", str(card, "_availablePeriodEnd"));
			o.addProperty("availableType", now > end ? "1"
					: now < StandInServer.parseDate(str(card, "availableGetPeriodStart")) ? "2" : "0");
			list.add(o);
		}
		return list("stampCardStatus", list);
	}

	/** カードに残っているスタンプ数（押した数から、特典に使ったカード分を引く） */
	private static int stamps(Member m, JsonObject card) {
		String id = str(card, "contentId");
		int n = 0;
		for (JsonObject h : m.stampHistory) {
			if (id.equals(str(h, "contentId"))) {
				String type = str(h, "stampProcessType");
				int number = intOf(h, "stampProcessNumber", 0);
				n += "1".equals(type) || "4".equals(type) ? number : "5".equals(type) || "6".equals(type) ? -number : 0;
			}
		}
		return n - usedCards(m, id) * intOf(card, "lineNumber", 1) * 5;
	}

	private static int usedCards(Member m, String id) {
		int n = 0;
		for (JsonObject h : m.stampHistory) {
			if (id.equals(str(h, "contentId")) && "2".equals(str(h, "stampProcessType"))) {
				n += intOf(h, "stampCardProcessNumber", 0);
			}
		}
		return n;
	}

	private JsonObject searchStampCardHistory(Call c) {
		Member m = c.member();
		String id = c.get("contentId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject h : m.stampHistory) {
			if (id == null || id.equals(str(h, "contentId"))) {
				JsonObject o = copyPublic(h);
				o.remove("shop");
				o.addProperty("shopName", shopName(str(h, "shop")));
				list.add(o);
			}
		}
		return list("stampCardHistory", page(list, "stampCardHistoryId", "stampProcessDate", c.get("borderHistoryId"),
				c.get("borderMethod"), c.num("orderMax", 20)));
	}

	/** BLE ビーコンへのタッチ: そのビーコンのスタンプカードにスタンプを押す */
	private JsonObject updateStampCount(Call c) {
		Member m = c.member();
		String device = c.need("deviceId");
		long now = StandInServer.now();
		for (JsonObject card : items("stampCards")) {
			if (device.equals(str(card, "_bleDeviceId")) && visible(card)
					&& StandInServer.parseDate(str(card, "availableGetPeriodStart")) <= now
					&& now <= StandInServer.parseDate(str(card, "availableGetPeriodEnd"))) {
				int grant = intOf(card, "bleGrantStamp", 1);
				addStamps(m, card, grant);
				JsonObject p = new JsonObject();
				p.addProperty("contentId", str(card, "contentId"));
				p.addProperty("acquisitiveStampCount", stamps(m, card));
				p.addProperty("bleGrantStamp", grant);
				return obj("stampCount", props(p));
			}
		}
		throw new ApiError("EZ-002-04");
	}

	private void addStamps(Member m, JsonObject card, int number) {
		JsonObject h = history("stampCardHistoryId", str(card, "contentId"), "stampProcessType", "1", "stampProcessDate");
		h.addProperty("stampProcessNumber", number);
		h.addProperty("shop", str(card, "shop"));
		m.stampHistory.add(h);
		touch("C03");
	}

	// ------------------------------------------------------------------------------------------
	// コミュニティ
	// ------------------------------------------------------------------------------------------

	private JsonObject searchCommunity(Call c) {
		Member m = c.member();
		JsonArray out = new JsonArray();
		for (JsonObject community : items("communities")) {
			if (!visible(community)) {
				continue;
			}
			String id = str(community, "contentId");
			int count = 0;
			for (Member x : members.values()) {
				if (!"9".equals(x.status) && x.communities.contains(id)) {
					count++;
				}
			}
			JsonObject manage = new JsonObject();
			manage.add("community", props(copyPublic(community)));
			manage.addProperty("memberStatus", m.communities.contains(id));
			manage.addProperty("memberCount", count);
			out.add(props(manage));
		}
		return obj("communityManage", out);
	}

	private JsonObject searchCommunityActivity(Call c) {
		Member m = c.member();
		JsonArray out = new JsonArray();
		for (JsonObject activity : items("communityActivities")) {
			if (visible(activity)) {
				JsonObject manage = new JsonObject();
				manage.add("communityActivity", props(copyPublic(activity)));
				manage.addProperty("applyStatus", m.activities.contains(str(activity, "contentId")));
				out.add(props(manage));
			}
		}
		return obj("communityActivityManage", out);
	}

	/** 参加しているコミュニティのお知らせ */
	private JsonObject searchCommunityInfo(Call c) {
		Member m = c.member();
		JsonArray out = new JsonArray();
		for (JsonObject info : items("communityInformations")) {
			if (visible(info) && m.communities.contains(str(info, "community"))) {
				JsonObject manage = new JsonObject();
				manage.add("communityInformation", props(copyPublic(info)));
				manage.addProperty("readFlg", m.readCommunityInformations.contains(str(info, "contentId")));
				out.add(props(manage));
			}
		}
		return obj("communityInfoManage", out);
	}

	private JsonObject updateCommunityInfoReadFlg(Call c) {
		Member m = c.member();
		boolean read = c.flag("readFlg");
		for (String id : csv(c.need("contentId"))) {
			requireContent("communityInformations", id);
			if (read) {
				m.readCommunityInformations.add(id);
			} else {
				m.readCommunityInformations.remove(id);
			}
		}
		return null;
	}

	/** applyFlg "0" で参加、"1" で退会 */
	private JsonObject communityApply(Call c) {
		Member m = c.member();
		String id = str(requireContent("communities", c.need("communityId")), "contentId");
		boolean join = "0".equals(c.need("applyFlg"));
		boolean changed = join ? m.communities.add(id) : m.communities.remove(id);
		if (changed) {
			touch("C12");
			touch("C14");
		} else {
			c.same();
		}
		return new JsonObject();
	}

	private JsonObject activityApply(Call c) {
		Member m = c.member();
		String id = str(requireContent("communityActivities", c.need("communityActivityId")), "contentId");
		if (m.activities.add(id)) {
			touch("C13");
		} else {
			c.same();
		}
		return new JsonObject();
	}

	// ------------------------------------------------------------------------------------------
	// ポイント
	// ------------------------------------------------------------------------------------------

	private JsonObject searchPoint(Call c) {
		Member m = c.member();
		JsonObject period = contents.getAsJsonObject("pointPeriod");
		JsonObject rank = rank(m.totalPoint, 0);
		JsonObject next = rank(m.totalPoint, 1);
		JsonObject p = new JsonObject();
		p.addProperty("totalPoint", m.totalPoint);
		p.addProperty("availablePoint", m.availablePoint);
		p.addProperty("availableGetPeriodStart", str(period, "availableGetPeriodStart"));
		p.addProperty("availableGetPeriodEnd", str(period, "availableGetPeriodEnd"));
		p.addProperty("diffPoint", next == null ? 0 : Math.max(0, intOf(next, "minPoint", 0) - m.totalPoint));
		JsonObject out = new JsonObject();
		out.add("memberPoint", props(p));
		out.add("memberRank", props(rankJson(rank)));
		if (next != null) {
			out.add("nextMemberRank", props(rankJson(next)));
		}
		out.addProperty("availablePeriodEnd", str(period, "availablePeriodEnd"));
		return out;
	}

	/** 累計ポイントの段階（offset 1 で次の段階、無ければ null） */
	private JsonObject rank(int totalPoint, int offset) {
		List<JsonObject> ranks = items("ranks");
		int at = 0;
		for (int i = 0; i < ranks.size(); i++) {
			if (totalPoint >= intOf(ranks.get(i), "minPoint", 0)) {
				at = i;
			}
		}
		return at + offset < ranks.size() ? ranks.get(at + offset) : null;
	}

	private static JsonObject rankJson(JsonObject rank) {
		JsonObject o = new JsonObject();
		o.addProperty("name", str(rank, "name"));
		o.addProperty("pubBinUrlRankIcon", str(rank, "pubBinUrlRankIcon"));
		return o;
	}

	private JsonObject searchPointHistory(Call c) {
		Member m = c.member();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject h : m.pointHistory) {
			list.add(copyPublic(h));
		}
		return list("pointHistory", page(list, "pointHistoryId", "pointProcessDate", c.get("borderHistoryId"),
				c.get("borderMethod"), c.num("orderMax", 20)));
	}

	private JsonObject searchPointBonus(Call c) {
		c.member();
		long now = StandInServer.now();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject b : items("pointBonuses")) {
			if (StandInServer.parseDate(str(b, "availablePeriodStart")) <= now && now <= StandInServer.parseDate(str(b, "availablePeriodEnd"))) {
				list.add(b);
			}
		}
		return list("pointBonus", list);
	}

	private void addPoints(Member m, int points, String detail) {
		JsonObject h = history("pointHistoryId", null, "pointProcessType", "1", "pointProcessDate");
		h.remove("contentId");
		h.addProperty("pointProcessNumber", points);
		h.addProperty("pointProcessDetail", detail);
		m.pointHistory.add(h);
		m.totalPoint += points;
		m.availablePoint += points;
	}

	/** ショップやモールの QR コードを読んでポイントをもらう（一つの QR は会員ごとに一度） */
	private JsonObject qrcodeScan(Call c) {
		Member m = c.member();
		if (m.isNonMember()) {
			throw new ApiError("EZ-012");
		}
		if (!m.memberId.equals(c.need("decryptMemberId"))) {
			throw new ApiError("EZ-002");
		}
		String url = c.need("qrcodeUrl");
		JsonObject qr = byId("qrCodes", "url", url);
		if (qr == null) {
			throw new ApiError("EZ-002");
		}
		if (StandInServer.parseDate(str(qr, "expiry")) < StandInServer.now()) {
			throw new ApiError("EZ-022");
		}
		if (!qr.get("active").getAsBoolean()) {
			throw new ApiError("mall".equals(str(qr, "activity")) ? "EZ-023" : "EZ-024");
		}
		if (m.usedQr.contains(url)) {
			throw new ApiError("EZ-021");
		}
		m.usedQr.add(url);
		String shopName = str(qr, "shop").isEmpty() ? str(base.get("facility").get("1"), "facilityName") : shopName(str(qr, "shop"));
		addPoints(m, intOf(qr, "point", 0), shopName);
		JsonObject out = new JsonObject();
		out.addProperty("point", str(qr, "point"));
		out.addProperty("money", str(qr, "money"));
		out.addProperty("shopName", shopName);
		out.addProperty("shopTime", StandInServer.date(StandInServer.now()));
		return out;
	}

	// ------------------------------------------------------------------------------------------
	// アンケート
	// ------------------------------------------------------------------------------------------

	private JsonObject searchQuestionnaire(Call c) {
		Member m = c.member();
		String shop = c.get("shopContentId");
		boolean history = c.flag("historyModeFlag");
		JsonArray out = new JsonArray();
		for (JsonObject q : items("questionnaires")) {
			String id = str(q, "contentId");
			String answered = m.answers.get(id);
			if ((history ? answered == null : !visible(q)) || (shop != null && !shop.equals(str(q, "shop")))) {
				continue;
			}
			JsonObject qj = copyPublic(q);
			qj.addProperty("answerableFlag", answered == null && answerable(q));
			JsonObject manage = new JsonObject();
			manage.add("questionnaire", props(qj));
			manage.addProperty("answerFlag", answered != null);
			if (answered != null) {
				manage.addProperty("answerDate", answered);
			}
			out.add(props(manage));
		}
		return obj("questionnaireManage", out);
	}

	private static boolean answerable(JsonObject q) {
		long now = StandInServer.now();
		return StandInServer.parseDate(str(q, "answerableStartDate")) <= now && now <= StandInServer.parseDate(str(q, "answerableEndDate"));
	}

	/** JSON 本文 {sessionKey, contentId, answer:[…]}。必須の設問に答えていなければ EZ-002-01 */
	private JsonObject registQuestionnaire(Call c) {
		Member m = c.member();
		JsonObject body = c.req.json;
		JsonObject q = requireContent("questionnaires", c.need("contentId"));
		String id = str(q, "contentId");
		if (!visible(q) || !answerable(q)) {
			throw new ApiError("EZ-018");
		}
		if (m.answers.containsKey(id)) {
			throw new ApiError("EZ-010");
		}
		Map<String, JsonObject> answers = new HashMap<String, JsonObject>();
		if (body.has("answer") && body.get("answer").isJsonArray()) {
			for (JsonElement e : body.getAsJsonArray("answer")) {
				answers.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
			}
		}
		for (JsonObject frame : questionFrames(q)) {
			JsonObject question = frame.getAsJsonObject("properties").getAsJsonObject("question");
			if ("1".equals(str(question, "requiredFlag")) && !answered(answers.get(str(question, "code")))) {
				throw new ApiError("EZ-002-01");
			}
		}
		m.answers.put(id, StandInServer.date(StandInServer.now()));
		m.answerBodies.add(body);
		giveIncentive(m, q);
		touch("C04");
		return null;
	}

	private static boolean answered(JsonObject a) {
		if (a == null) {
			return false;
		}
		JsonElement select = a.get("answerSelect");
		return (select != null && select.isJsonArray() && select.getAsJsonArray().size() > 0)
				|| !str(a, "answerText").isEmpty() || !str(a, "answerDate").isEmpty();
	}

	private List<JsonObject> questionFrames(JsonObject q) {
		String url = str(q, "pubBinUrlQuestionnaire");
		String prefix = StandInServer.BASE + "/cdn/";
		if (!url.startsWith(prefix)) {
			return new ArrayList<JsonObject>();
		}
		try {
			return objects(server.readJson("cdn/" + url.substring(prefix.length()), loadedAt, false).getAsJsonArray("questionFrame"));
		} catch (IOException e) {
			throw new ApiError("EZ-001");
		}
	}

	private void giveIncentive(Member m, JsonObject q) {
		if (!bool(q, "useIncFlg")) {
			return;
		}
		String type = str(q, "incentiveType");
		int value = intOf(q, "incentiveValue", 0);
		if ("C06".equals(type)) {
			addPoints(m, value, str(q, "questionnaireName"));
		} else if ("C02".equals(type)) {
			JsonObject coupon = findContent("C02", str(q, "incentiveContentId"));
			if (coupon != null && !couponAcquired(m, str(coupon, "contentId"))) {
				m.couponHistory.add(history("couponHistoryId", str(coupon, "contentId"), "couponProcessType", "4", "couponProcessDate"));
				m.couponHistory.add(history("couponHistoryId", str(coupon, "contentId"), "couponProcessType", "1", "couponProcessDate"));
				touch("C02");
			}
		} else if ("C03".equals(type)) {
			JsonObject card = findContent("C03", str(q, "incentiveContentId"));
			if (card != null) {
				addStamps(m, card, value);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// ブックマーク、いいね、SNS、プッシュ通知
	// ------------------------------------------------------------------------------------------

	private JsonObject searchBookmark(Call c) {
		return list("bookmark", c.member().bookmarks);
	}

	private JsonObject updateBookmark(Call c) {
		Member m = c.member();
		String type = c.need("contentType");
		String id = c.need("contentId");
		String process = c.need("processType");
		JsonObject found = null;
		for (JsonObject b : m.bookmarks) {
			if (id.equals(str(b, "contentId")) && type.equals(str(b, "contentType"))) {
				found = b;
			}
		}
		if ("1".equals(process)) {
			if (findContent(type, id) == null) {
				throw new ApiError("EZ-002-04");
			}
			if (found == null) {
				JsonObject b = new JsonObject();
				b.addProperty("contentType", type);
				b.addProperty("contentId", id);
				b.addProperty("registrationDate", StandInServer.date(StandInServer.now()));
				m.bookmarks.add(b);
			} else {
				c.same();
			}
		} else if ("2".equals(process)) {
			if (found == null) {
				c.same();
			}
			m.bookmarks.remove(found);
		} else {
			throw new ApiError("EZ-002-03");
		}
		JsonObject out = new JsonObject();
		out.addProperty("contentType", type);
		out.addProperty("contentId", id);
		out.addProperty("processType", process);
		return out;
	}

	/** acquisitionType 1 いいね数、2 押したか、3 両方 */
	private JsonObject searchLikeDetail(Call c) {
		Member m = c.member();
		String kind = c.need("acquisitionType");
		JsonArray out = new JsonArray();
		for (String id : csv(c.need("contentId"))) {
			JsonObject o = new JsonObject();
			o.addProperty("contentId", id);
			if (!"2".equals(kind)) {
				int count = 0;
				for (Member x : members.values()) {
					count += liked(x, id) ? 1 : 0;
				}
				o.addProperty("likeCount", count);
			}
			if (!"1".equals(kind)) {
				o.addProperty("controlFlg", liked(m, id) ? "true" : "false");
			}
			out.add(props(o));
		}
		return obj("like", out);
	}

	private static boolean liked(Member m, String id) {
		for (JsonObject l : m.likes) {
			if (id.equals(str(l, "contentId"))) {
				return true;
			}
		}
		return false;
	}

	private JsonObject pushLikeButton(Call c) {
		Member m = c.member();
		String type = c.need("contentType");
		String id = c.need("contentId");
		if (findContent(type, id) == null) {
			throw new ApiError("EZ-002-04");
		}
		if (liked(m, id)) {
			c.same();
		} else {
			JsonObject l = new JsonObject();
			l.addProperty("contentType", type);
			l.addProperty("contentId", id);
			l.addProperty("likeProcessDate", StandInServer.date(StandInServer.now()));
			m.likes.add(l);
		}
		return new JsonObject();
	}

	private JsonObject searchLikeHistory(Call c) {
		Member m = c.member();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject l : m.likes) {
			String type = str(l, "contentType");
			String id = str(l, "contentId");
			JsonObject o = copyPublic(l);
			o.addProperty("contentName", contentName(type, id));
			o.addProperty("contentTypeName", TYPE_NAMES.containsKey(type) ? TYPE_NAMES.get(type) : "");
			o.addProperty("shopName", shopName(shopOf(type, id)));
			list.add(o);
		}
		list.sort(Comparator.comparing((JsonObject o) -> str(o, "likeProcessDate")).reversed());
		return list("like", list);
	}

	private JsonObject searchSnsPost(Call c) {
		c.member();
		String target = c.get("targetContentType");
		Set<String> shops = c.get("shopContentId") == null ? null : new LinkedHashSet<String>(csv(c.get("shopContentId")));
		String id = c.get("contentId");
		String border = c.get("borderPagingKey");
		boolean older = !"0".equals(c.get("borderMethod"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : snsPosts) {
			String key = str(p, "postDateTime") + "-" + str(p, "contentId");
			if ((target != null && !target.equals(str(p, "targetContentType")))
					|| (shops != null && !shops.contains(str(p, "shopContentId")))
					|| (id != null && !id.equals(str(p, "contentId")))
					|| (border != null && (older ? key.compareTo(border) > 0 : key.compareTo(border) < 0))) {
				continue;
			}
			JsonObject o = copyPublic(p);
			o.addProperty("pagingKey", key);
			list.add(o);
		}
		list.sort(Comparator.comparing((JsonObject o) -> str(o, "pagingKey")).reversed());
		int max = c.num("orderMax", 20);
		if (border != null && !older && list.size() > max) {
			list = list.subList(list.size() - max, list.size());
		}
		return list("snsPost", list.subList(0, Math.min(max, list.size())));
	}

	/** ビーコンの近くで届けるお知らせ（端末ごとに一度） */
	private JsonObject checkPushNotif(Call c) {
		String device = c.get("deviceId");
		String who = c.get("uuid") != null ? c.get("uuid") : c.get("sessionKey");
		JsonArray out = new JsonArray();
		for (JsonObject n : items("pushNotifications")) {
			if (device != null && device.equals(str(n, "deviceId")) && deliveredPush.add(who + " " + device + " " + n.toString().hashCode())) {
				JsonObject o = copyPublic(n);
				o.remove("deviceId");
				out.add(o);
			}
		}
		return obj("pushNotifTarget", out);
	}

	// ------------------------------------------------------------------------------------------
	// テスト用の操作（店頭端末など）
	// ------------------------------------------------------------------------------------------

	synchronized String control(String op, Map<String, String> p) {
		switch (op) {
		case "expireSessions":
			for (Session s : sessions.values()) {
				s.created -= SESSION_LIFETIME;
			}
			break;
		case "useCoupon": {
			Member m = controlMember(p);
			JsonObject coupon = findContent("C02", p.get("contentId"));
			if (coupon == null || !"2".equals(couponUsageType(m, coupon))) {
				throw new IllegalArgumentException("coupon " + p.get("contentId") + " cannot be used by " + m.memberId);
			}
			m.couponHistory.add(history("couponHistoryId", str(coupon, "contentId"), "couponProcessType", "2", "couponProcessDate"));
			touch("C02");
			break;
		}
		case "exchangeStampCard": {
			Member m = controlMember(p);
			JsonObject card = findContent("C03", p.get("contentId"));
			JsonObject bonus = null;
			for (JsonElement b : card == null ? new JsonArray() : card.getAsJsonArray("stampCardBonus")) {
				if (str(b.getAsJsonObject(), "stampCardBonusId").equals(p.get("bonusId"))) {
					bonus = b.getAsJsonObject();
				}
			}
			int cards = bonus == null ? 0 : intOf(bonus, "stampCardNumber", 1);
			if (bonus == null || stamps(m, card) / (intOf(card, "lineNumber", 1) * 5) < cards) {
				throw new IllegalArgumentException("stamp card " + p.get("contentId") + " has too few stamps for " + p.get("bonusId"));
			}
			JsonObject h = history("stampCardHistoryId", str(card, "contentId"), "stampProcessType", "2", "stampProcessDate");
			h.addProperty("stampCardProcessNumber", cards);
			h.addProperty("stampCardBonusName", str(bonus, "stampCardBonusName"));
			h.addProperty("shop", str(card, "shop"));
			m.stampHistory.add(h);
			touch("C03");
			break;
		}
		case "addPoints":
			addPoints(controlMember(p), Integer.parseInt(p.get("point")), p.get("detail"));
			break;
		case "visits":
			return StandInServer.GSON.toJson(visits);
		case "pushKey":
			return StandInServer.GSON.toJson(controlMember(p).pushKey);
		case "answers":
			return StandInServer.GSON.toJson(controlMember(p).answerBodies);
		case "latestVersion":
			contents.getAsJsonObject("version").addProperty("latestVersion", p.get("version"));
			break;
		case "touchBaseInfo": {
			String type = p.get("type");
			long last = StandInServer.parseDate(baseDates.get(type));
			baseDates.put(type, StandInServer.date(Math.max(StandInServer.now(), last + 1000)));
			break;
		}
		default:
			throw new HttpError(404, "no such control: " + op);
		}
		return "{}";
	}

	/** memberId か、アプリが「マイコード」で見せるワンタイムキー（期限切れは EZ-005）で会員を選ぶ */
	private Member controlMember(Map<String, String> p) {
		String key = p.get("oneTimeKey");
		String id = p.get("memberId");
		if (key != null) {
			String[] k = oneTimeKeys.get(key);
			if (k == null || Long.parseLong(k[1]) < StandInServer.now()) {
				throw new IllegalArgumentException("EZ-005 one-time key " + key);
			}
			id = k[0];
		}
		Member m = id == null ? null : members.get(id);
		if (m == null) {
			throw new IllegalArgumentException("no such member " + id);
		}
		return m;
	}

	synchronized Part image(String path) {
		return images.get(path);
	}

	/** CMS（pochi）がスポットを作るためのショップ・設備の値 */
	synchronized Map<String, JsonObject> baseItems(String type) {
		return new LinkedHashMap<String, JsonObject>(base.get(type));
	}

	// ------------------------------------------------------------------------------------------
	// 下請け
	// ------------------------------------------------------------------------------------------

	private String storeImage(String name, Part p) {
		images.put("upload/" + name, p);
		return StandInServer.BASE + "/cdn/upload/" + name;
	}

	private String newId() {
		return Integer.toString(nextId++);
	}

	private String randomKey(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private String randomDigits(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** 履歴の一行（id と日付は今） */
	private JsonObject history(String idKey, String contentId, String typeKey, String type, String dateKey) {
		JsonObject h = new JsonObject();
		h.addProperty(idKey, newId());
		h.addProperty("contentId", contentId);
		h.addProperty(typeKey, type);
		h.addProperty(dateKey, StandInServer.date(StandInServer.now()));
		return h;
	}

	/**
	 * 新しい順に並べ、境界 id があればその行を含めて古い側（borderMethod 1）か新しい側（0）から orderMax 件。
	 * アプリは境界の行を自分で取り除く。
	 */
	private static List<JsonObject> page(List<JsonObject> list, String idKey, String dateKey, String border, String method, int max) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(list);
		sorted.sort(Comparator.comparing((JsonObject o) -> str(o, dateKey)).thenComparing(o -> str(o, idKey).length())
				.thenComparing(o -> str(o, idKey)).reversed());
		if (border == null) {
			return sorted.subList(0, Math.min(max, sorted.size()));
		}
		int at = -1;
		for (int i = 0; i < sorted.size(); i++) {
			if (border.equals(str(sorted.get(i), idKey))) {
				at = i;
			}
		}
		if (at < 0) {
			return new ArrayList<JsonObject>();
		}
		if ("0".equals(method)) {
			return sorted.subList(Math.max(0, at + 1 - max), at + 1);
		}
		return sorted.subList(at, Math.min(sorted.size(), at + max));
	}

	/** 表示期間内か（_displayStart があれば開始前から見せる） */
	private static boolean visible(JsonObject o) {
		long now = StandInServer.now();
		String start = o.has("_displayStart") ? str(o, "_displayStart") : str(o, "contentStart");
		String end = str(o, "contentEnd");
		return StandInServer.parseDate(start) <= now && (end.isEmpty() || now <= StandInServer.parseDate(end));
	}

	private List<JsonObject> items(String kind) {
		return objects(contents.getAsJsonArray(kind));
	}

	private JsonObject byId(String kind, String key, String id) {
		for (JsonObject o : items(kind)) {
			if (id != null && id.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	private JsonObject requireContent(String kind, String id) {
		JsonObject o = byId(kind, "contentId", id);
		if (o == null) {
			throw new ApiError("EZ-002-04");
		}
		return o;
	}

	/** コンテンツ種別と id から元の値（ショップ・設備などは基本情報） */
	private JsonObject findContent(String type, String id) {
		if (type == null || id == null) {
			return null;
		}
		switch (type) {
		case "M00": return base.get("facility").get(id);
		case "M01": return base.get("shop").get(id);
		case "M02": return base.get("equipment").get(id);
		case "M03": return base.get("parkingSpace").get(id);
		case "C01": return byId("informations", "contentId", id);
		case "C02": return byId("coupons", "contentId", id);
		case "C03": return byId("stampCards", "contentId", id);
		case "C04": return byId("questionnaires", "contentId", id);
		case "C07":
			for (JsonObject t : tweets) {
				if (id.equals(str(t, "contentId"))) {
					return t;
				}
			}
			return null;
		case "C08":
			for (JsonObject cm : comments) {
				if (id.equals(str(cm, "machiTweetCommentId"))) {
					return cm;
				}
			}
			return null;
		case "C11": return snsPosts.stream().filter(p -> id.equals(str(p, "contentId"))).findFirst().orElse(null);
		case "C12": return byId("communities", "contentId", id);
		case "C13": return byId("communityActivities", "contentId", id);
		case "C14": return byId("communityInformations", "contentId", id);
		default: return null;
		}
	}

	private String contentName(String type, String id) {
		JsonObject o = findContent(type, id);
		if (o == null) {
			return "";
		}
		for (String key : new String[] {"shopName", "equipmentName", "parkingSpaceName", "facilityName", "infoName", "couponName",
				"stampCardName", "questionnaireName", "machiTweet", "machiTweetComment", "message", "communityName", "activityName",
				"informationName"}) {
			if (o.has(key)) {
				return str(o, key);
			}
		}
		return "";
	}

	private String shopOf(String type, String id) {
		JsonObject o = findContent(type, id);
		if (o == null) {
			return null;
		}
		if ("M01".equals(type)) {
			return id;
		}
		return o.has("shop") ? str(o, "shop") : o.has("shopContentId") ? str(o, "shopContentId") : null;
	}

	private String shopName(String shopId) {
		JsonObject shop = shopId == null ? null : base.get("shop").get(shopId);
		return shop == null ? "" : str(shop, "shopName");
	}

	/** 名前が "_" で始まる（サーバー側だけの）項目と空の文字列を除いた写し */
	private static JsonObject copyPublic(JsonObject o) {
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			boolean empty = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().isEmpty();
			if (!e.getKey().startsWith("_") && !empty) {
				out.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		return out;
	}

	private static JsonObject props(JsonObject o) {
		JsonObject p = new JsonObject();
		p.add("properties", o);
		return p;
	}

	private static JsonObject obj(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	/** {"key": [{"properties": {…}}, …]}（PeeledList の形） */
	private static JsonObject list(String key, List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(props(copyPublic(o)));
		}
		return obj(key, a);
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (a != null) {
			for (JsonElement e : a) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static List<String> strings(JsonArray a) {
		List<String> out = new ArrayList<String>();
		if (a != null) {
			for (JsonElement e : a) {
				out.add(e.getAsString());
			}
		}
		return out;
	}

	private static List<String> csv(String s) {
		List<String> out = new ArrayList<String>();
		for (String x : Arrays.asList(s.split(","))) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim());
			}
		}
		return out;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static boolean bool(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()));
	}

	private static int intOf(JsonObject o, String key, int def) {
		try {
			return Integer.parseInt(str(o, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
