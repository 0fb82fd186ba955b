/*
 * Parses a JSON array of favorites from the server and saves each element into the local favorites
 * table between beginTransaction and commit. For each element parse looks up an existing row by
 * favorite_id, then by spot, site or layer ID, and otherwise starts a new Favorite; updateFromJSON
 * overwrites it before save. Any exception leads to rollback and a FailedToParseJson error for the
 * listener. On success the listener gets null and the static lastUpdatedAt takes the current time.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.pochi.AppException;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * お気に入り情報をWeb APIから取得するクラス
 * Site / Spot / Layerのどれかを含む
 */
public class FavoriteUpdater extends DatabaseModelUpdater {
	private static final String TAG = "FavoriteUpdater";

	/**
	 * Replaced by a new list at the start of each parse, so after a failure it can hold the
	 * favorites reached before the error.
	 */
	protected List<Favorite> results;

	/** お気に入りの最終更新日時 */
	private static Date lastUpdatedAt = null;

	/**
	 * Static, so resetting it affects every instance; getLastUpdatedAt then reports null until the
	 * next successful parse.
	 */
	public static void clearLastUpdatedAt() {
		lastUpdatedAt = null;
	}
	

	/*
	 * Methods of DatabaseModelUpdater
	 */
	
	/**
	 * 変数を初期化する
	 */
	@Override
	protected void reset() {
		super.reset();
	}
	
	@Override
	protected String addUrlParameter(String url) {
		return super.addUrlParameter(url);
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	
	@Override
	protected void parse(String content) {
		DatabaseModel dbAccessor = new DatabaseModel();
		
		try {
			// Begun before the JSON is read so every save in the loop falls between this call and
			// commit or rollback.
			dbAccessor.beginTransaction();
			
			JSONArray jsonArray = new JSONArray(content);
			Log.v(TAG, "favorite count = " + jsonArray.length());
			
			results = new ArrayList<Favorite>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);

				String favoriteId = null;
				if (!json.isNull("favorite_id")) {
					favoriteId = json.getString("favorite_id");
				}
				// A missing or null favorite_id in any element aborts the whole array through the
				// catch below.
				if (favoriteId == null) {
					throw new AppException(AppException.Code.FailedToParseJson);
				}

				// お気に入りデータを取得する
				Favorite favorite = (new Favorite()).findByFavoriteId(favoriteId);
				if (favorite == null) {
					// 1,favorite_idでデータが取得出来なければ、後はスポットID/サイトID/レイヤIDでデータが
					//   取得出来たならそのデータを利用する
					String layerId = null;
					if (!json.isNull("layer_id")) {
						layerId = json.getString("layer_id");
					}
					String siteId = null;
					if (!json.isNull("site_id")) {
						siteId = json.getString("site_id");
					}
					String spotId = null;
					if (!json.isNull("spot_id")) {
						spotId = json.getString("spot_id");				
					}
					
					// Fallback lookup prefers spot, then site, then layer, the same order
					// updateFromJSON uses to pick the ID it keeps.
					if (spotId != null) {
						favorite = (new Favorite()).findBySpotId(spotId);
					} else if (siteId != null) {
						favorite = (new Favorite()).findBySiteId(siteId);
					} else if (layerId != null) {
						favorite = (new Favorite()).findByLayerId(layerId);
					}
					if (favorite == null) {
						// 2,いずれのIDでも取得出来なければ、新規データを生成する
						favorite = new Favorite();
					}
				}
				// Overwrites the matched or new record with the server values and the current time
				// before it is saved.
				favorite.updateFromJSON(json);

				checkResult(favorite);
				favorite.save();
				results.add(favorite);
			}

			dbAccessor.commit();
		}
		catch(Exception e) {
			Log.w(TAG, "failed to parse JSON", e);
			dbAccessor.rollback();

			lastError = new AppException(AppException.Code.FailedToParseJson);
			if (listener != null) {
				listener.onCompleted(this, lastError);
			}
			return;
		}

		if (listener != null) {
			listener.onCompleted(this, null);
		}

		// Set after the listener call, so a listener reading getLastUpdatedAt inside onCompleted
		// still sees the previous time.
		lastUpdatedAt = new Date();
	}
	
	
	private void checkResult(Favorite favorite) {
	}
	
	/*
	 * Public methods
	 */
	
	public List<Favorite> getResults() {
		return this.results;
	}
	
	public static Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}
}
