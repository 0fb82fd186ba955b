/*
 * Parses a JSON array of layers from the server and upserts each one into the layers table inside
 * one transaction, keeping the saved objects in results. The outcome goes to the inherited
 * listener, and a static timestamp shared by all instances records the last successful parse.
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

public class LayerUpdater extends DatabaseModelUpdater {

	private static final String TAG = "LayerUpdater";
	
	protected List<Layer> results;

	// 最後に更新を行った日時を保持する
	private static Date lastUpdatedAt = null;

	public static void clearLastUpdatedAt() {
		lastUpdatedAt = null;
	}
	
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
	protected void parse(String buffer) {
		// This bare model is used only to begin, commit or roll back the transaction around every
		// save.
		DatabaseModel dbAccessor = new DatabaseModel();
		try {
			dbAccessor.beginTransaction();
			
	        JSONArray json = new JSONArray(buffer);
	        Log.v(TAG, "layer count = " + json.length());
	        results = new ArrayList<Layer>();
			for(int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);

				String layerId = null;
				if( !obj.isNull("layer_id")) {
					layerId = obj.getString("layer_id");
				}
				// レイヤＩＤが必須
				if( layerId==null ) {
					throw new AppException(AppException.Code.FailedToParseJson);
				}

				// 同じレイヤＩＤのレコードが存在する場合には上書き、新規の場合には新規に 
				Layer layerObj = new Layer().findByLayerId(layerId);
				if(layerObj == null) {
					layerObj = new Layer();
				}
				layerObj.updateFromJSON(obj);
				checkResult(layerObj);
				
				layerObj.save();
				
				results.add(layerObj);
			}
			dbAccessor.commit();
		}
		catch(Exception e) {
			// Any failure, including a missing layer_id or a check in updateFromJSON, rolls back
			// every save in this batch and skips the timestamp; results still holds the layers
			// processed before the failure.
			Log.w(TAG, "failed to parse JSON", e);
			dbAccessor.rollback();

			lastError = new AppException(AppException.Code.FailedToParseJson);
			if(listener != null) {
				listener.onCompleted(this, lastError);
			}
			return;
		}

		// The listener runs before lastUpdatedAt is set, so reading it inside the callback gives
		// the previous time.
		if(listener != null) {
			listener.onCompleted(this, null);
		}

		// 更新完了日時を記録
		lastUpdatedAt = new Date();

	}
	
	private void checkResult(Layer layerObj) {
		// 特に問題は無いので特に何も処理は行わない
		return;
	}

	public List<Layer> getResults() {
		return results;
	}

	public static Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}

}
