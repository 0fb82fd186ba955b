/*
 * Maps a site onto the "sites" table on top of Place's columns, adding a site id, a comma-joined
 * list of category ids, two floor-navigation URLs and a floor-navigation property object that is
 * stored as its raw JSON text. updateFromJSON fills these fields from a server object, and
 * initWithRecord and getValues convert them to and from rows. The finders build SQL IN queries
 * that can be limited to rows updated within a given interval. existedSiteIds and
 * notExistedSiteIds split an id list by whether a row is found. The nested FloornaviProperties
 * parses per-file entries, each with an update time and a URL that is normalized against the CMS
 * base when read.
 */
package com.zalsavel.pochi.models;

import android.text.TextUtils;

import com.zalsavel.db.DBDate;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.Log;
import com.zalsavel.util.StringUtils;
import com.zalsavel.util.UrlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site extends Place {
	// -------------------------------------------------------------------------
	//   インスタンス生成ロジック
	// -------------------------------------------------------------------------

	private static final long serialVersionUID = 7116466184553652996L;

	/**
	 * newInstance passes this class to createInstance, so assigning a subclass here changes the
	 * type that newInstance produces.
	 */
	public static Class<? extends Site> prototype = Site.class;

	@SuppressWarnings("unchecked")
	public static <T extends Site> T newInstance () {
		return (T) createInstance(prototype);
	}

	private String siteId = null;
	private String categories = null;
	private String floornaviUrl = null;
	private String floornaviUrlV2 = null;

	private FloornaviProperties floornaviProperties = null;

	@Override
	public String getTableName() {
		return("sites");
	}

	@Override
	public String getServerId() {
		return(siteId);
	}

	@Override
	public boolean equalsStrictly(Place place) {
		// The site fields are compared, each through equalsObject, only after the Place-level
		// comparison has passed.
		if (super.equalsStrictly(place)) {
			Site site = (Site)place;
			if (equalsObject(siteId, (site.siteId)) &&
				equalsObject(categories, (site.categories)) &&
				equalsObject(floornaviUrl, (site.floornaviUrl)) &&
				equalsObject(floornaviUrlV2, (site.floornaviUrlV2)) &&
				equalsObject(floornaviProperties, (site.floornaviProperties))
			) {
				return(true);
			}
		}
		return(false);
	}

	@Override
	public void initWithRecord(Row record) {
		super.initWithRecord(record);
		siteId = record.getString("site_id");
		categories = record.getString("categories");
		floornaviUrl = record.getString("floornavi_url");
		floornaviUrlV2 = record.getString("floornavi_url_v2");
		// The column holds the raw JSON text written by getValues. Malformed text is ignored, and
		// a null column leaves the field untouched.
		String properties = record.getString("floornavi_properties");
		if (properties != null) {
			try {
				floornaviProperties = new FloornaviProperties(new JSONObject(properties));
			} catch(JSONException ex) {
			}
		}
	}

	@Override
	public Values getValues() {
		Values values = super.getValues();
		values.put("site_id", siteId);
		values.put("categories", categories);
		values.put("floornavi_url", floornaviUrl);
		values.put("floornavi_url_v2", floornaviUrlV2);
		// Stored as JSON text, or as null when there are no properties.
		String properties = null;
		if (floornaviProperties != null) {
			properties = floornaviProperties.getRawString();
		}
		values.put("floornavi_properties", properties);
		return(values);
	}

	@Override
	public Place findByServerId(String serverId) {
		return(findBySiteId(serverId));
	}

	@Deprecated
	public Site() {
		super();
	}

	// SQL 文字列リテラル用にシングルクォートをエスケープする
	private static String escapeSql(String s) {
		if (s == null) {
			return(null);
		}
		return(s.replace("'", "''"));
	}

	public Site findBySiteId(String siteId) {
		String sql = "SELECT * FROM sites WHERE site_id = '" + escapeSql(siteId) + "'";
		return((Site) findWithSQL(sql));
	}

	public List<Site> findAllBySiteIds(List<String> siteIds) {
		return(findAllBySiteIds(siteIds, 0));
	}

	@SuppressWarnings("unchecked")
	public List<Site> findAllBySiteIds(List<String> siteIds, long expiredInterval) {
		List<Site> sites = null;
		// An empty list yields null rather than an empty list, and the list itself must not be
		// null.
		if (siteIds.size() != 0) {
			List<String> escapedIds = new ArrayList<String>();
			for (String id : siteIds) {
				escapedIds.add(escapeSql(id));
			}
			// ["a","b"] becomes a','b, and the format wraps it to give IN ('a','b').
			String conditions = TextUtils.join("','", escapedIds);
			String sql;
			// The interval is in milliseconds. For example, 3600000 keeps only rows whose
			// updated_at is later than one hour ago, compared as SQLite julianday values.
			if (expiredInterval != 0) {
				Date expiredAt = new Date(System.currentTimeMillis() - expiredInterval);
				Log.v("Site", "date:" + new Date() + " expiredAt:" + expiredAt);
				sql = String.format("SELECT * FROM %s WHERE site_id IN ('%s') AND julianday(updated_at) > julianday('%s')", getTableName(), conditions, DBDate.toString(expiredAt));
			} else {
				sql = String.format("SELECT * FROM %s WHERE site_id IN ('%s')", getTableName(), conditions);
			}
			sites = findAllWithSQL(sql);
		}
	    return(sites);
	}

	public List<String> existedSiteIds(List<String> siteIds) {
		return(existedSiteIds(siteIds, 0));
	}

	public List<String> existedSiteIds(List<String> siteIds, long expiredInterval) {
		List<Site> sites = findAllBySiteIds(siteIds, expiredInterval);
		List<String> existedIds = null;
		// Returns null when nothing matches. Otherwise the ids follow the query's result order,
		// not the input order.
		if (sites != null && sites.size() != 0) {
			existedIds = new ArrayList<String>();
			for (int i = 0; i < sites.size(); ++i) {
				existedIds.add(sites.get(i).getSiteId());
			}
		}
		return(existedIds);
	}

	public List<String> notExistedSiteIds(List<String> siteIds) {
		return(notExistedSiteIds(siteIds, 0));
	}

	public List<String> notExistedSiteIds(List<String> siteIds, long expiredInterval) {
		List<String> existedIds = existedSiteIds(siteIds, expiredInterval);
		List<String> notIds = new ArrayList<String>();
		// With no rows found, every input id is copied. An empty input reaches this branch because
		// findAllBySiteIds returns null for it.
		if (existedIds == null || existedIds.size() == 0) {
			notIds.addAll(siteIds);
		} else {
			for (int i = 0; i < siteIds.size(); ++i) {
				String siteId = siteIds.get(i);
				if (!existedIds.contains(siteId)) {
					notIds.add(siteId);
				}
			}
		}
		// A null result means every requested id already has a row. A non-null result keeps input
		// order and duplicates.
		if (notIds.size() == 0) {
			notIds = null;
		}
		return(notIds);
	}

	@Override
	public void updateFromJSON(JSONObject json) throws JSONException {
		// A missing or null _id is rejected before any field changes, including the fields Place
		// sets.
		if (json.isNull("_id")) {
			throw (new JSONException("invalid parameter"));
		}
		super.updateFromJSON(json);
		siteId = json.getString("_id");

		// Reset first so that an update without category_ids clears the old list. ["c1","c2"] is
		// stored as "c1,c2".
		this.categories = null;
		if (!json.isNull("category_ids")) {
			JSONArray ary       = json.getJSONArray("category_ids");
			List<String> sl = new ArrayList<String>();
			for (int i = 0; i < ary.length(); ++i) {
				sl.add(ary.getString(i));
			}
			this.categories = StringUtils.join(sl, ",");
		}

		// All floor-navigation fields are cleared on each update, so absent keys leave nulls
		// behind.
		this.floornaviUrl = null;
		this.floornaviUrlV2 = null;
		this.floornaviProperties = null;
		if (!json.isNull("floornavi")) {
			JSONObject floornavi = json.getJSONObject("floornavi");
			this.floornaviUrl    = (!floornavi.isNull("url"))    ? floornavi.getString("url") : null;
			this.floornaviUrlV2    = (!floornavi.isNull("url_v2"))    ? floornavi.getString("url_v2") : null;
			this.floornaviProperties = (!floornavi.isNull("properties")) ? new FloornaviProperties(floornavi.getJSONObject("properties")) : null;
		}
	}

	public String[] getCategoryIds() {
		// split needs a non-null string. The callers in this class check categories before
		// calling.
		return(this.categories.split(","));
	}

	@Override
	public String getCategoriesString() {
		if (this.categories != null) {
			List<String> ret    = new ArrayList<String>();
			Category category = new Category();
			// Unknown ids are dropped except in debug builds. With "c1,c2" and only c1 found, the
			// result is c1's name alone, or that name followed by ",c2" in debug.
			for (String categoryId : this.getCategoryIds()) {
				Category c = category.findByCategoryId(categoryId);
				if (c != null) {
					ret.add(c.getName());
				} else if (AppDefs.DEBUG) {
					ret.add(categoryId);
				}
			}
			return(StringUtils.join(ret, ","));
		}
		return(null);
	}

	public String getFirstCategoryId() {
		if (categories != null) {
			String ary[] = getCategoryIds();
			// The check matters for text made only of commas: "," splits to an empty array.
			if (ary.length != 0) {
				return(ary[0]);
			}
		}
		return(null);
	}

	@Override
	protected boolean checkFavorite() {
		Favorite favorite = new Favorite();
		// The favorite state depends only on whether a Favorite row exists for this siteId.
		return(favorite.findBySiteId(siteId) != null);
	}

	public String getSiteId() {
		return(this.siteId);
	}
	
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	public String getCategories() {
		return(this.categories);
	}
	
	public void setCategories(String categories) {
		this.categories = categories;
	}
	
	public String getFloornaviUrl() {
		// Normalized on each read. The field keeps the raw form, and getValues persists that raw
		// form.
		return(UrlUtils.normalizeUrl(this.floornaviUrl, AppDefs.kCMSUrl));
	}
	
	public void setFloornaviUrl(String url) {
		this.floornaviUrl = url;
	}

	public String getFloornaviUrlV2() {
		return(UrlUtils.normalizeUrl(this.floornaviUrlV2, AppDefs.kCMSUrl));
	}
	
	public void setFloornaviUrlV2(String url) {
		this.floornaviUrlV2 = url;
	}

	public FloornaviProperties getFloornaviProperties() {
		return(floornaviProperties);
	}

	public class FloornaviProperties {
		private FloornaviProperty ampJson;
		private FloornaviProperty areaIcons;
		private FloornaviProperty floornaviSqlite3;
		private FloornaviProperty images;
		private FloornaviProperty localdbDat;
		private FloornaviProperty maps;

		private String rawString;
		
		public FloornaviProperties(JSONObject json) {
			// A JSONException stops parsing at the failing key, for example a key whose value is
			// not an object. Later fields stay null, and rawString stays null because it is set
			// last.
			try {
				ampJson = (!json.isNull("amp.json")) ? new FloornaviProperty(json.getJSONObject("amp.json")) : null;
				areaIcons = (!json.isNull("area_icons")) ? new FloornaviProperty(json.getJSONObject("area_icons")) : null;
				floornaviSqlite3 = (!json.isNull("floornavi.sqlite3")) ? new FloornaviProperty(json.getJSONObject("floornavi.sqlite3")) : null;
				images = (!json.isNull("images")) ? new FloornaviProperty(json.getJSONObject("images")) : null;
				localdbDat = (!json.isNull("localdb.dat")) ? new FloornaviProperty(json.getJSONObject("localdb.dat")) : null;
				maps = (!json.isNull("maps")) ? new FloornaviProperty(json.getJSONObject("maps")) : null;
				// This text is what getValues stores, what initWithRecord parses back, and what
				// equals compares.
				rawString = json.toString();
			} catch (JSONException ex) {
			}
		}

		public FloornaviProperty getAmpJson() {
			return(ampJson);
		}

		public FloornaviProperty getAreaIcons() {
			return(areaIcons);
		}

		public FloornaviProperty getFloornaviSqlite3() {
			return(floornaviSqlite3);
		}

		public FloornaviProperty getImages() {
			return(images);
		}

		public FloornaviProperty getLocaldbDat() {
			return(localdbDat);
		}

		public FloornaviProperty getMaps() {
			return(maps);
		}

		public String getRawString() {
			return(rawString);
		}
		
		/**
		 * Two instances match only when their raw JSON text is identical character for character.
		 */
		public boolean equals(FloornaviProperties that) {
			return(this.rawString.equals(that.getRawString()));
		}

		public class FloornaviProperty {
			private Long updatedAt;
			private String url;

			public FloornaviProperty(JSONObject json) {
				try {
					// A missing or null updated_at or url gives null. The url is normalized only
					// when getUrl reads it.
					updatedAt = (!json.isNull("updated_at")) ? Long.valueOf(json.getLong("updated_at")) : null;
					url = (!json.isNull("url")) ? json.getString("url") : null;
				} catch (JSONException ex) {
				}
			}

			public Long getUpdatedAt() {
				return(updatedAt);
			}

			public String getUrl() {
				return(UrlUtils.normalizeUrl(url, AppDefs.kCMSUrl));
			}

		}
	}

}
