/*
 * Builds a request to the CMS search API from optional location, keyword and id filters, then
 * parses the JSON response into Site and Spot objects. parse reads the sites and spots arrays. For
 * each entry, parsePlace creates an instance and fills it with updateFromJSON. It saves the entry
 * with updateInsert unless PlaceCache already holds an identical copy, then collects it in
 * resultPlaces and refreshes the cache. Any exception calls rollback and reports FailedToParseJson
 * to the listener. reset clears the filters between runs.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.maputil.SearchParam;
import com.zalsavel.util.Log;
import com.zalsavel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceUpdater extends DatabaseModelUpdater {
	private static final String TAG = "PlaceUpdater";
	
	/**
	 * Static and read on every update, so changeUrl affects every instance.
	 */
	private static String url = AppDefs.kCMSUrl + "api/search";
	
	private Double latitude;
	private Double longitude;
	private String keywords;
	private String[] categoryIds;
	private String[] siteIds;
	private String[] spotIds;
	/**
	 * Sent as the count parameter. Null, set when the limiter is disabled, omits the parameter.
	 */
	private Integer count;
	private List<Place> resultPlaces;
	private PlaceCache placeCache = null; // キャッシュがnullでも実行OKの仕様
	
	private static final int DEFAULT_SEARCH_COUNT = 25;
	
	public PlaceUpdater() {
		this(null);
	}
	
	public PlaceUpdater(PlaceCache cache) {
		placeCache = cache;
		// reset also runs the superclass reset, so a new updater starts from its defaults.
		reset();
	}
	
	@Override
	public void reset() {
		latitude = null;
		longitude = null;
		keywords = null;
		categoryIds = null;
		resultPlaces = null;
		siteIds = null;
		spotIds = null;
		count = DEFAULT_SEARCH_COUNT;
		super.reset();
	}
	
	public void update() { updateByPostMethod(); }
	public void updateByPostMethod() { super.update(url, "POST"); }
	public void updateByGetMethod() { super.update(url, "GET"); } 
	
	@Override
	protected String addUrlParameter(String baseUrl) {
		String ret = super.addUrlParameter(baseUrl);
		// Both coordinates are needed. Locale.US keeps a dot as the decimal separator, and %.6f
		// gives six decimals, e.g. 35.68 becomes 35.680000.
		if (latitude != null && longitude != null) {
			addQuery("lat", String.format(Locale.US, "%.6f", latitude));
			addQuery("lon", String.format(Locale.US, "%.6f", longitude));
		}
		if (keywords != null) { addQuery("keywords", keywords); }
		// Empty arrays are skipped as well as null ones.
		if (categoryIds != null && categoryIds.length > 0) { addQuery("categories", categoryIds); }
		if (siteIds != null && siteIds.length > 0) { addQuery("site_ids", siteIds); }
		if (spotIds != null && spotIds.length > 0) { addQuery("spot_ids", spotIds); }
		
		if (count != null) {
			addQuery("count", String.format("%d", count));
		}
		return ret;
	}
	
	@Override
	public String toString() {
		String ret = super.toString();
		ret += String.format(" latitude:%.6f longitude:%.6f", latitude, longitude);
		ret += String.format(" keywords:%s", keywords);
		if (categoryIds != null) { ret += String.format(" categoryIds:%s", StringUtils.join(categoryIds, ",")); }
		if (siteIds != null) { ret += String.format(" siteIds:%s",	StringUtils.join(siteIds, ",")); }
		if (spotIds != null) {	ret += String.format(" spotIds:%s", StringUtils.join(spotIds, ",")); }
		return ret;
	}
	
	@Override
	protected void parse(String buf) {
		// Used only for the rollback call in the catch block.
		DatabaseModel dbAccessor = new DatabaseModel();
		try {
			final JSONObject json = new JSONObject(buf);
			final JSONArray sitesJson = json.getJSONArray("sites");
			final JSONArray spotsJson = json.getJSONArray("spots");
			
			Log.v(TAG, String.format("sietes count=%d, spots count=%d", sitesJson.length(), spotsJson.length()));
			
			resultPlaces = new ArrayList<Place>();
			// Sites are parsed before spots, so all sites come first in the results.
			parsePlace(sitesJson, Site.newInstance(), Site.prototype);
			parsePlace(spotsJson, Spot.newInstance(), Spot.prototype);
			
			// On cancellation this returns without notifying the listener.
			if (isCanceled()) { return; }

		} catch (Exception e) {
			// Any failure lands here, including a failed save in parsePlace. rollback is called
			// and the listener receives FailedToParseJson.
			Log.w(TAG, "failed to parse JSON", e);
			dbAccessor.rollback();
			lastError = new AppException(AppException.Code.FailedToParseJson);
			if (listener != null) {	listener.onCompleted(this, lastError); }
			return;
		}
		if (listener != null) { listener.onCompleted(this, null); }
	}	
	
	/**
	 * Creates one clazz instance per JSON entry. If reflection fails, it logs and stops this
	 * array, keeping the entries already added.
	 */
	private <T extends Place> void parsePlace(JSONArray json, Place dbAccessor, Class<T> clazz) throws JSONException {
		for (int i = 0; i < json.length(); i++) {
			final JSONObject sub = json.getJSONObject(i);
			if (isCanceled()) { return; }

			Place placeObj = null;
			try {
				placeObj = clazz.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "Error. failed to instantiate Place class", e);
				return;
			}
			
			placeObj.updateFromJSON(sub);
			// The checkResult hook runs before saving, so an override can inspect the object
			// first.
			checkResult(placeObj);
			// キャッシュと同一でなければDBに保存し、保存に失敗したらtrue
			final boolean updateInsertFailed = 
				(placeCache == null || !placeCache.isExistAndSame(placeObj)) &&
				(!placeObj.updateInsert());

			// Short-circuit: a place identical to its cached copy is not written. Otherwise, a
			// false from updateInsert throws and aborts the whole parse through the catch in
			// parse.
			if (updateInsertFailed) {
				throw new AppException(AppException.Code.FailedToParseJson);
			}

			resultPlaces.add(placeObj);
			// The cache is refreshed even when the write was skipped, which moves the entry to the
			// newest position.
			if (placeCache != null) { placeCache.putPlace(placeObj); } 
		}
	}
	
	/**
	 * Site/Spot特有のチェックを挟みたい場合はオーバーライドする
	 */
	protected void checkResult(Place placeObj) {} // nop
	
	public void setSearchParam(SearchParam param) {
		// Only non-null values replace the current filters. Coordinates and count are never taken
		// from SearchParam.
		if (param != null) {
			if (param.getKeywords() != null) { keywords = param.getKeywords(); }
			if (param.getCategoryIds() != null) { categoryIds = param.getCategoryIds(); }
			if (param.getSiteIds() != null) { siteIds = param.getSiteIds(); }
			if (param.getSpotIds() != null) { spotIds = param.getSpotIds(); }
		}
	}
	
	public Double getLatitude() { return latitude; }
	public void setLatitude(Double latitude) { this.latitude = latitude; }
	
	public Double getLongitude() { return longitude; }
	public void setLongitude(Double longitude) { this.longitude = longitude; }
	
	public String getKeywords() { return keywords; }
	public void setKeywords(String keywords) { this.keywords = keywords; }
	
	public String[] getCategoryIds() { return categoryIds; }
	public void setCategoryIds(String[] categoryIds) { this.categoryIds = categoryIds; }
	
	public String[] getSiteIds() { return siteIds; }
	public void setSiteIds(String[] siteIds) { this.siteIds = siteIds; }
	
	public String[] getSpotIds() { return spotIds; }
	public void setSpotIds(String[] spotIds) { this.spotIds = spotIds; }
	
	public List<Place> getResults() { return resultPlaces; }
	
	public static void changeUrl(String url) { PlaceUpdater.url = url; }
	public static void changeUrlForTest(String url) { PlaceUpdater.changeUrl(url); }

	public void setEnablePlaceLimiter(boolean enabled) {
		// When disabled, no count parameter is sent.
		count = (enabled) ? DEFAULT_SEARCH_COUNT : null;
	}
}
