/*
 * Holds the data shared by map places (three name forms, coordinates, thumbnail, icon and detail
 * URLs, grade and highlight icon) and moves it between a database row, a Values record and a
 * server JSON object. Subclasses supply the table name and server id. Joined together, these two
 * form the identity that compareTo, equals, hashCode and PlaceCache keys use, while equalsStrictly
 * compares every stored field. Favorite and notification states are computed lazily and cached in
 * nullable Booleans, which initWithRecord and updateFromJSON clear. URL getters pass stored values
 * through UrlUtils.normalizeUrl with the CMS base URL.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.JSONUtils;
import com.zalsavel.util.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Place extends DatabaseModel implements Comparable<Place> {
	private static final long serialVersionUID = 3621928528317549540L;
	protected String name = null;
	protected String nameEn = null;
	protected String nameRuby = null;
	
	/**
	 * Coordinates start as NaN until a row or JSON object sets them.
	 */
	protected double longitude = Double.NaN;
	protected double latitude = Double.NaN;
	
	protected String thumbnailUrlMenu = null;
	protected String thumbnailUrlList = null;
	protected String thumbnailUrlBalloon = null;
	
	protected String iconUrl = null;
	protected String detailUrl = null;
	
	// お気に入り状態のキャッシュ(nullは未確認)
	protected Boolean hasFavoriteCache = null;
	
	// 通知の有無のキャッシュ(nullは未確認)
	protected Boolean hasNotificationCache = null; 
	
	/**
	 * Defaults to Economy. initWithRecord maps it from an int column, and updateFromJSON parses it
	 * from the grade_type string.
	 */
	protected Grade grade = Grade.Economy; 
	
	/**
	 * Raw stored value: getHighlightIconPath returns it as is, and getHighlightIconUrl normalizes
	 * it.
	 */
	protected String highlightIconUrl = null; 
	
	@Override
	public String toString() { return name; }
	
	/**
	 * Each subclass looks up its own table by server id.
	 */
	public abstract Place findByServerId(String id);
	@Override
	public abstract String getTableName();
	
	/**
	 * Called by isFavorite(true) only when no favorite state is cached yet.
	 */
	protected abstract boolean checkFavorite();
	/**
	 * Joined with getTableName in getUniqId, so a server id only needs to be unique within its own
	 * table.
	 */
	protected abstract String getServerId();
	public abstract String getCategoriesString();
	
	// PlaceCache等で使う一意キー
	public String getUniqId() { return getTableName() + getServerId(); }
	
	// -------------------------------------------------------
	// DatabaseModelの子クラスとして必要最低限なメソッド
	// -------------------------------------------------------
	@Override
	public void initWithRecord(Row r) {
		// Copies each column into its field. The row has no favorite or notification columns, so
		// those caches are reset below and recomputed on demand.
		name = r.getString("name");
		nameEn = r.getString("name_en");
		nameRuby = r.getString("name_ruby");
		longitude = r.getDouble("longitude");
		latitude = r.getDouble("latitude");
		thumbnailUrlMenu = r.getString("thumbnail_url_menu");
		thumbnailUrlList = r.getString("thumbnail_url_list");
		thumbnailUrlBalloon = r.getString("thumbnail_url_balloon");	
		iconUrl = r.getString("icon_url");
		detailUrl = r.getString("detail_url");
		hasFavoriteCache = null;
		hasNotificationCache = null;	
		// Stored as an int column and converted back to the enum here. getValues writes it back
		// with grade.toInt().
		grade = Grade.fromInt(r.getInt("grade"));
		highlightIconUrl = r.getString("highlight_icon_url");
	}
	
	@Override
	public Values getValues() {
		// Writes the same columns that initWithRecord reads, so saving and reloading keeps every
		// persisted field. The two status caches are not written.
		Values values = new Values();
		values.put("name", name);
		values.put("name_en", nameEn);
		values.put("name_ruby", nameRuby);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("thumbnail_url_menu", thumbnailUrlMenu);
		values.put("thumbnail_url_list", thumbnailUrlList);
		values.put("thumbnail_url_balloon", thumbnailUrlBalloon);
		values.put("icon_url", iconUrl);
		values.put("detail_url", detailUrl);
		values.put("grade", grade.toInt());
		values.put("highlight_icon_url", highlightIconUrl);
		return values;
	}	
	
	/**
	 * uniqId順でソートする。
	 */
	@Override
	public int compareTo(Place op) {
		// A null argument returns -1. Otherwise order follows the uniq id string, e.g. table name
		// T with server id 7 gives the key "T7".
		return (op == null) ? -1 : getUniqId().compareTo(op.getUniqId());
	}
	
	/**
	 * uniqIdが両方に設定されている場合における
	 * uniqIdのみを用いた比較
	 */
	@Override
	public boolean equals(Object target) {
		// Only the uniq id is compared, so two instances with the same table and server id are
		// equal even when their names differ. hashCode uses the same key to stay consistent with
		// this.
		if (target == null) { return false; }
		Place op = (Place)target;
		return getUniqId().equals(op.getUniqId());
	}
	
	@Override
	public int hashCode() {
		return getUniqId().hashCode();
	}
	
	//  全フィールドを比較する厳密なequals
	//  サーバーにあるデータとキャッシュが同一かを確認するためにPlaceCacheで利用。
	public boolean equalsStrictly(Place op) {
		// Null-aware comparison of every persisted field. PlaceCache.isExistAndSame uses a true
		// result to skip a database write. Coordinates are compared with ==, so a NaN coordinate
		// on either side gives false.
		return
			equalsObject(name, op.name) &&
			equalsObject(nameRuby, op.nameRuby) &&
			equalsObject(nameEn, op.nameEn) &&
			longitude == op.longitude &&
			latitude == op.latitude &&
			equalsObject(thumbnailUrlMenu, op.thumbnailUrlMenu) &&
			equalsObject(thumbnailUrlList, op.thumbnailUrlList) &&
			equalsObject(thumbnailUrlBalloon, op.thumbnailUrlBalloon) &&
			equalsObject(iconUrl, op.iconUrl) &&
			equalsObject(detailUrl, op.detailUrl) &&
			equalsObject(grade, op.grade) &&
			equalsObject(highlightIconUrl, op.highlightIconUrl);
	}
	
	protected boolean equalsObject(Object t1, Object t2) {
		// XOR is true when exactly one side is null, which means not equal. Two nulls match, and
		// otherwise equals decides. Example: (null, null) gives true, (null, "a") gives false.
		if ((t1 == null) ^ (t2 == null)) { return false; }
		return 
			(t1 == null) ? 
				true :
				t1.equals(t2);
	}
		
	public void updateFromJSON(JSONObject obj) throws JSONException {
		// Both lat and lon are mandatory. If either is missing, JSONException is thrown before any
		// field changes.
		if (obj.isNull("location")) { throw new JSONException("invalid parameter"); }		
		JSONObject location = obj.getJSONObject("location");
		if (location.isNull("lat") || location.isNull("lon")) { throw new JSONException("invalid parameter"); }
		latitude = location.getDouble("lat");
		longitude = location.getDouble("lon");
		
		// Names are cleared first, so values from an earlier load never survive when
		// language_properties is absent.
		name = null;
		nameEn = null;
		nameRuby = null;
		if (!obj.isNull("language_properties")) {
			JSONParserUtils.LocaleStrings ret = JSONParserUtils.parseLocaleStrings(obj.getJSONArray("language_properties"), "name");
			name = ret.name;
			nameEn = ret.nameEn;
			nameRuby = ret.nameRuby;
		}
				
		// A name is required. By this point the coordinates have already been overwritten, so a
		// throw here leaves the object partly updated.
		if (name == null) { throw new JSONException("invalid parameter"); }
		
		// Each thumbnail is read on its own from thumbnail_small.effect.menu, .list or .balloon,
		// taking that object's url. It stays null when any level is missing.
		thumbnailUrlMenu = null;
		if (
			!obj.isNull("thumbnail_small") &&
			!obj.getJSONObject("thumbnail_small").isNull("effect")) {
			JSONObject effect = obj.getJSONObject("thumbnail_small").getJSONObject("effect");			
			if (!effect.isNull("menu")) {
				thumbnailUrlMenu = JSONUtils.readString(effect.getJSONObject("menu"), "url");
			}
		}
		thumbnailUrlList = null;
		if (
			!obj.isNull("thumbnail_small") &&
			!obj.getJSONObject("thumbnail_small").isNull("effect")) {
			JSONObject effect = obj.getJSONObject("thumbnail_small").getJSONObject("effect");
			if (!effect.isNull("list")) {
				thumbnailUrlList = JSONUtils.readString(effect.getJSONObject("list"), "url");
			}
		}
		thumbnailUrlBalloon = null;
		if (
			!obj.isNull("thumbnail_small") &&
			!obj.getJSONObject("thumbnail_small").isNull("effect")) {
			JSONObject effect = obj.getJSONObject("thumbnail_small").getJSONObject("effect");
			if (!effect.isNull("balloon")) {
				thumbnailUrlBalloon = JSONUtils.readString(effect.getJSONObject("balloon"), "url");
			}
		}
		
		iconUrl = null;
		if (!obj.isNull("icon")) {
			iconUrl = JSONUtils.readString(obj.getJSONObject("icon"), "url");
		}
		// Read straight from the top-level object. How a missing key is handled depends on
		// JSONUtils.readString.
		detailUrl = JSONUtils.readString(obj, "detail_url");
		// Cleared so that favorite and notification state are recomputed after a refresh from the
		// server.
		hasFavoriteCache = null;
		hasNotificationCache = null;
		grade = Grade.parse(JSONUtils.readString(obj, "grade_type"));
		
		highlightIconUrl = null;
		if (!obj.isNull("highlight_icon")) {
			highlightIconUrl = JSONUtils.readString(obj.getJSONObject("highlight_icon"), "url");
		}
	}
	
	
	// ---------------------------------------------------------
	// お気に入り関連メソッド
	// ---------------------------------------------------------
	
	// 引数なしはcheckFavoriteを呼ばず、キャッシュがなければfalseとする。
	public boolean isFavorite() { 
		// Never calls checkFavorite. With no cache it stores false, so a later isFavorite(true)
		// also returns false until setFavorite or a reload resets the cache.
		return isFavorite(false); 
	}
	
	// キャッシュがなく、loadFavotiteがtrueならcheckFavoriteで確認する版。
	public boolean isFavorite(boolean loadFavotite) {
		if (hasFavoriteCache != null) {
			return hasFavoriteCache;
		}
		// The result, whether checked or defaulted, is always cached, so checkFavorite runs at
		// most once per load.
		hasFavoriteCache = (loadFavotite) ? checkFavorite() : false; 
		return hasFavoriteCache;
	}
	
	/**
	 * 即座に外部からお気に入り状態を変更させる目的のsetter。
	 */
	public void setFavorite(boolean fav) {
		// Overwrites the cache directly, so isFavorite returns this value without calling
		// checkFavorite.
		hasFavoriteCache = Boolean.valueOf(fav);
	}	
		
	public String getName() { return name; } 
	public void setName(String name) { this.name = name; }
	
	public String getNameEn() { return nameEn; }
	public void setNameEn(String nameEn) { this.nameEn = nameEn; }
	
	public String getNameRuby() { return nameRuby; }
	public void setNameRuby(String nameRuby) { this.nameRuby = nameRuby; }
	
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	
	/**
	 * Stored URLs may be relative. Each getter passes the raw value and the CMS base URL to
	 * UrlUtils.normalizeUrl, while setters store values exactly as given.
	 */
	public String getThumbnailUrlMenu() { return UrlUtils.normalizeUrl(thumbnailUrlMenu, AppDefs.kCMSUrl); }
	public void setThumbnailUrlMenu(String thumbnailUrlMenu) { this.thumbnailUrlMenu = thumbnailUrlMenu; }
	
	public String getThumbnailUrlList() { return UrlUtils.normalizeUrl(thumbnailUrlList, AppDefs.kCMSUrl); }
	public void setThumbnailUrlList(String thumbnailUrlList) { this.thumbnailUrlList = thumbnailUrlList; }
	
	public String getThumbnailUrlBalloon() { return UrlUtils.normalizeUrl(thumbnailUrlBalloon, AppDefs.kCMSUrl); }
	public void setThumbnailUrlBalloon(String thumbnailImage) { this.thumbnailUrlBalloon = thumbnailImage; }
	
	public String getIconUrl() { return UrlUtils.normalizeUrl(iconUrl, AppDefs.kCMSUrl); }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	
	public String getDetailUrl() { return UrlUtils.normalizeUrl(detailUrl, AppDefs.kCMSUrl); }	
	/**
	 * Appends each entry as key=value through UrlUtils.addQuery, in HashMap iteration order, which
	 * is not fixed. A null map returns the plain detail URL.
	 */
	public String getDetailUrlWithParams(HashMap<String, String> params) { 		
		String url = getDetailUrl(); 
		if (params != null) {
			for (final Map.Entry<String, String> param : params.entrySet()) {
				url = UrlUtils.addQuery(url, param.getKey() + "=" + param.getValue());
			}
			return url;
		}
		return url;
	}
	public void setDetailUrl(String url) { detailUrl = url; }
		
	public Grade getGrade() { return grade; }
	public void setGrade(Grade gr) { grade = gr; }
	
	
	// ---------------------------------------------------------------	
	// 強調表示アイコン
	// ---------------------------------------------------------------
	public String getHighlightIconPath() { return highlightIconUrl; }	
	public String getHighlightIconUrl() { return UrlUtils.normalizeUrl(highlightIconUrl, AppDefs.kCMSUrl); }
	public void setHighlightIconUrl(String url) { this.highlightIconUrl = url; }
	
	// ---------------------------------------------------------------
	// 通知関連
	// ---------------------------------------------------------------	
	public boolean hasNotification(final String type, List<String> layerIds) {		
		// The cached answer is returned whatever type and layerIds are passed, so the filters of
		// the first call decide the result until the cache is reset.
		if (hasNotificationCache != null) { return hasNotificationCache; }
		
		List<Notification> notifications = null;
		// Only Site and Spot are queried, with the id passed in the site or spot argument slot.
		// Any other subclass leaves notifications null and caches false.
		if (this instanceof Site) {
			final String targetSiteId = ((Site)this).getSiteId();
			notifications = new Notification().findAllRelated(type, layerIds, targetSiteId, null);
		} else if (this instanceof Spot) {
			final String targetSpotId = ((Spot)this).getSpotId();
			notifications = new Notification().findAllRelated(type, layerIds, null,   targetSpotId);
		}
		
		if (notifications != null && notifications.size() > 0) {
			hasNotificationCache = true;
			return hasNotificationCache;
		}
		hasNotificationCache = false;
		return hasNotificationCache;
	}
	
	/**
	 * キャッシュされた通知の有無を返すgetter(未確認ならnull)。
	 * 通常はhasNotificationを使う。
	 */
	public Boolean getNotificationCache() {
		return hasNotificationCache;
	}
	
	/**
	 * 通知の有無のキャッシュを外部から設定するsetter。
	 */
	public void setNotificationCache(boolean hasNotify) {
		hasNotificationCache = Boolean.valueOf(hasNotify);
	}
	
	/**
	 * Same query as hasNotification, but uncached and returning the list. An empty result becomes
	 * null, so callers test for null rather than emptiness.
	 */
	public List<Notification> getNotification(final String type, List<String> layerIds) {
		List<Notification> notifications = null;
		if (this instanceof Site) {
			final String targetSiteId = ((Site)this).getSiteId();
			notifications = new Notification().findAllRelated(type, layerIds, targetSiteId, null);
		} else if (this instanceof Spot) {
			final String targetSpotId = ((Spot)this).getSpotId();
			notifications = new Notification().findAllRelated(type, layerIds, null,   targetSpotId);
		}
		
		if (notifications == null || notifications.size() <= 0) { return null; }
		return notifications;
	}
}
