/*
 * Maps one row of the layers table to fields, fills them from server JSON in updateFromJSON, and
 * finds layers by id with SQL built from quoted strings. Site and spot ids are each kept as one
 * comma-separated string, which the LIKE queries search and getSiteIdsString/getSpotIdsString
 * split. Image and page URL getters pass the stored value through UrlUtils.normalizeUrl with
 * AppDefs.kCMSUrl, while setters store input as given. Favorite state is looked up once and then
 * cached.
 */
package com.zalsavel.pochi.models;

import android.text.TextUtils;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.JSONUtils;
import com.zalsavel.util.StringUtils;
import com.zalsavel.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Layer extends DatabaseModel {
	private static final long serialVersionUID = -3374392959000545204L;
	
	private String layerId = null;
	private String action = null;
	private String title = null;
	/**
	 * NaN and -1 stay as the coordinates and zoom of a new object until a row or JSON sets them;
	 * updateFromJSON leaves zoom at -1 when the key is absent.
	 */
	private double longitude = Double.NaN;
	private double latitude = Double.NaN;
	private int zoom = -1;
	private String thumbnailUrlMenu = null;
	private String thumbnailUrlList = null;
	private String thumbnailUrlBalloon = null;
	private String iconUrl = null;
	private String detailUrl = null;
	/**
	 * Comma-separated id list such as "s1,s2"; updateFromJSON turns an empty string into null.
	 */
	private String siteIds = null;
	private String spotIds = null;
	private String highlightIconUrl = null;
	/**
	 * Null until isFavorite first runs, after which it caches the lookup.
	 */
	protected Boolean isFavorite;

	@Override
	public String getTableName() { return "layers"; }

	@Override
	public void initWithRecord(Row rec) {
		this.layerId = rec.getString("layer_id");
		this.action = rec.getString("action");
		this.title = rec.getString("title");
		this.longitude = rec.getDouble("longitude");
		this.latitude = rec.getDouble("latitude");
		this.zoom = rec.getInt("zoom");
		this.thumbnailUrlMenu = rec.getString("thumbnail_url_menu");
		this.thumbnailUrlList = rec.getString("thumbnail_url_list");
		this.thumbnailUrlBalloon = rec.getString("thumbnail_url_balloon");
		this.iconUrl = rec.getString("icon_url");
		this.detailUrl = rec.getString("detail_url");
		this.siteIds = rec.getString("site_ids");
		this.spotIds = rec.getString("spot_ids");
		this.highlightIconUrl = rec.getString("highlight_icon_url");
	}

	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("layer_id", this.layerId);
		values.put("action", this.action);
		values.put("title", this.title);
		values.put("longitude", this.longitude);
		values.put("latitude", this.latitude);
		values.put("zoom", this.zoom);
		values.put("thumbnail_url_menu", this.thumbnailUrlMenu);
		values.put("thumbnail_url_list", this.thumbnailUrlList);
		values.put("thumbnail_url_balloon", this.thumbnailUrlBalloon);
		values.put("icon_url", this.iconUrl);
		values.put("detail_url", this.detailUrl);
		values.put("site_ids", this.siteIds);
		values.put("spot_ids", this.spotIds);
		values.put("highlight_icon_url", this.highlightIconUrl);
		return values;
	}

	// SQLの文字列リテラル内に収まるようシングルクォートをエスケープする
	private static String escape(String value) {
		// Doubling quotes keeps a value inside its literal, so O'Hara becomes O''Hara;
		// String.valueOf turns null into the text "null", so a null id is searched as that text.
		return String.valueOf(value).replace("'", "''");
	}

	private static List<String> escapeAll(List<String> values) {
		List<String> escaped = new ArrayList<String>();
		for(String value : values) {
			escaped.add(escape(value));
		}
		return escaped;
	}
	
	public Layer findByLayerId(String layerId) {
		String sql = "SELECT * FROM " + getTableName() + " WHERE layer_id = '" + escape(layerId) + "'";
		return (Layer)findWithSQL(sql);
	}
	
	public List<Layer> findAllByLayerIds(List<String> layerIds) {
		// An empty id list returns null rather than an empty list, so callers must check for null;
		// this also avoids building an empty IN ().
		if(layerIds.size() == 0) return null;

		// The separator plus the outer quotes in the format give IN ('a','b') for ids a and b.
		String ids = TextUtils.join("','", escapeAll(layerIds));
		String sql = String.format("SELECT * FROM %s WHERE layer_id IN ('%s')", getTableName(), ids);
		return findAllWithSQL(sql);
	}

	/**
	 * Example: site_ids "s1,s12" is wrapped to ",s1,s12,", which the pattern '%,s1,%' matches,
	 * while siteId s2 gives no match, so only a whole entry counts; %% in the format yields a
	 * literal %.
	 */
	public List<Layer> findAllBySiteIdAndLayerIds(String siteId, List<String> layerIds) {
		if(layerIds.size() == 0) return null;

		String ids = TextUtils.join("','", escapeAll(layerIds));
		// Matches rows whose comma-separated site_ids list contains siteId as a whole entry,
		// since the whole list is stored as one string.
		String sql = String.format(
				"SELECT * FROM %s WHERE layer_id IN ('%s') AND (',' || site_ids || ',') LIKE '%%,%s,%%'",
				getTableName(), ids, escape(siteId));
		return findAllWithSQL(sql);
	}

	public List<Layer> findAllBySpotIdAndLayerIds(String spotId, List<String> layerIds) {
		if(layerIds.size() == 0) return null;

		String ids = TextUtils.join("','", escapeAll(layerIds));
		// Same whole-entry match as the site query, applied to spot_ids.
		String sql = String.format(
				"SELECT * FROM %s WHERE layer_id IN ('%s') AND (',' || spot_ids || ',') LIKE '%%,%s,%%'",
				getTableName(), ids, escape(spotId));
		return findAllWithSQL(sql);
	}

	public void updateFromJSON(JSONObject obj) throws JSONException {
		// 必須項目のチェック
		if( obj.isNull("layer_id")) {
			throw new JSONException("invalid parameter");
		}
		this.layerId = obj.getString("layer_id");
		
		// Absent action and zoom keep their previous values, while the URL fields below are reset
		// to null when absent.
		if( !obj.isNull("action")) {
			this.action = obj.getString("action");
		}
		
		// 必須項目のチェック
		this.title = null;
		// Title is cleared first so a missing or null key fails the check below instead of keeping
		// an older title.
		if( !obj.isNull("title")) {
			this.title = obj.getString("title");
		}
		if( this.title==null ) {
			throw new JSONException("invalid parameter");
		}
		
		// 座標（緯度・経度）の取得
		if(!obj.isNull("lat") && !obj.isNull("lon")) {
			this.latitude = obj.getDouble("lat");
			this.longitude = obj.getDouble("lon");
		}
		else {
			throw new JSONException("invalid parameter");
		}
		
		// zoom
		if( !obj.isNull("zoom")) {
			this.zoom = obj.getInt("zoom");
		}
		
		// nullを許容
		this.thumbnailUrlMenu = null;
		if( !obj.isNull("thumbnail_url_menu")) {
			this.thumbnailUrlMenu = obj.getString("thumbnail_url_menu");
		}
		this.thumbnailUrlList = null;
		if( !obj.isNull("thumbnail_url_list")) {
			this.thumbnailUrlList = obj.getString("thumbnail_url_list");
		}
		this.thumbnailUrlBalloon = null;
		if( !obj.isNull("thumbnail_url_balloon")) {
			this.thumbnailUrlBalloon = obj.getString("thumbnail_url_balloon");
		}
		this.iconUrl = null;
		if( !obj.isNull("icon_url")) {
			this.iconUrl = obj.getString("icon_url");
		}
		this.detailUrl = null;
		if( !obj.isNull("detail_url")) {
			this.detailUrl = JSONUtils.readString(obj, "detail_url");
		}

		
		// site_ids と spot_ids については文字列が空の場合、nullにする
		if( !obj.isNull("site_ids")) {
			this.siteIds = obj.getString("site_ids");
			if(this.siteIds.length() == 0) {
				this.siteIds = null;
			}
		}
		if( !obj.isNull("spot_ids")) {
			this.spotIds = obj.getString("spot_ids");
			if(this.spotIds.length() == 0) {
				this.spotIds = null;
			}
		}
		this.highlightIconUrl = null;
		if( !obj.isNull("highlight_icon_url")) {
			this.highlightIconUrl = obj.getString("highlight_icon_url");
		}
	}
	
	
	
	public String getLayerId() { return this.layerId; }
	public void setLayerId(String layerId) {this.layerId = layerId; }
	
	public String getAction() { return this.action; }
	public void setAction(String action) {this.action = action; }
	
	public String getTitle() { return this.title; }
	public void setTitle(String title) { this.title = title; }
	
	public double getLongitude() { return this.longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	
	public double getLatitude() { return this.latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }

	public int getZoom() { return this.zoom; }
	public void setZoom(int zoom) { this.zoom = zoom; }
	
	public String getThumbnailUrlMenu() { return UrlUtils.normalizeUrl(this.thumbnailUrlMenu, AppDefs.kCMSUrl); }
	public void setThumbnailUrlMenu(String thumbnailUrlMenu) { this.thumbnailUrlMenu = thumbnailUrlMenu; }
	
	public String getThumbnailUrlList() { return UrlUtils.normalizeUrl(this.thumbnailUrlList, AppDefs.kCMSUrl); }
	public void setThumbnailUrlList(String thumbnailUrlList) { this.thumbnailUrlList = thumbnailUrlList; }
	
	public String getThumbnailUrlBalloon() { return UrlUtils.normalizeUrl(this.thumbnailUrlBalloon, AppDefs.kCMSUrl); }
	public void setThumbnailUrlBalloon(String thumbnailUrlBalloon) { this.thumbnailUrlBalloon = thumbnailUrlBalloon; }
	
	public String getIconUrl() { return UrlUtils.normalizeUrl(this.iconUrl, AppDefs.kCMSUrl); }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

	/**
	 * Returns the stored highlight icon value without normalization, unlike getHighlightIconUrl.
	 */
	public String getHighlightIconPath() { return this.highlightIconUrl; }
	public String getHighlightIconUrl() { return UrlUtils.normalizeUrl(this.highlightIconUrl, AppDefs.kCMSUrl); }
	public void setHighlightIconUrl(String highlightIconUrl) { this.highlightIconUrl = highlightIconUrl; }
	
	public String getDetailUrl() { return UrlUtils.normalizeUrl(this.detailUrl, AppDefs.kCMSUrl); }

	public String getDetailUrlWithParams() { return getDetailUrl(); }
	public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
	
	/**
	 * Splits the stored list, so "s1,s2" yields [s1, s2]; null stays null.
	 */
	public String[] getSiteIds() { return this.siteIds==null? null : this.siteIds.split(","); }
	/**
	 * Resolves each site id to its name with one findBySiteId query per id and joins the names
	 * with commas. Ids with no Site row are dropped, or kept as raw ids when AppDefs.DEBUG is set:
	 * "s1,s9" with only s1 known gives s1's name alone.
	 */
	public String getSiteIdsString() {
		if(this.siteIds != null) {
			List<String> list = new ArrayList<String>();
			Site dbAccessor = Site.newInstance();
			for(String id : getSiteIds()) {
				Site s = dbAccessor.findBySiteId(id);
				if(s != null) {
					list.add(s.getName());
				}
				else if(AppDefs.DEBUG) {
					list.add(id);
				}
			}
			return StringUtils.join(list, ",");
		}
		else {
			return null;
		}
	}
	public void setSiteIds(String siteIds) { this.siteIds = siteIds; }
	
	public String[] getSpotIds() { return this.spotIds==null? null : this.spotIds.split(","); }
	/**
	 * Same as getSiteIdsString, resolving spot ids through Spot.findBySpotId.
	 */
	public String getSpotIdsString() {
		if(this.spotIds != null) {
			List<String> list = new ArrayList<String>();
			Spot dbAccessor = Spot.newInstance();
			for(String id : getSpotIds()) {
				Spot s = dbAccessor.findBySpotId(id);
				if(s != null) {
					list.add(s.getName());
				}
				else if(AppDefs.DEBUG) {
					list.add(id);
				}
			}
			return StringUtils.join(list, ",");
		}
		else {
			return null;
		}
	}
	public void setSpotIds(String spotIds) { this.spotIds = spotIds; }
	
	/**
	 * The first call queries favorites and caches the answer in isFavorite; later calls return the
	 * cached value without querying again, so a later change to favorites is not seen by this
	 * object.
	 */
	public boolean isFavorite() {
		if(isFavorite != null) {
			return this.isFavorite;
		}
		else {
			this.isFavorite = checkFavorite();
			return this.isFavorite;
		}
	}
	/**
	 * A layer counts as favorite when Favorite.findByLayerId returns a row for its id; being
	 * protected, a subclass can change the check.
	 */
	protected boolean checkFavorite() {
		Favorite f = new Favorite();
		return f.findByLayerId(this.layerId) != null;
	}
	
	
}
