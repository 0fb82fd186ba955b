/*
 * Requests notifications through the DatabaseModelUpdater flow, then stores the response locally.
 * Callers set the filter fields, which addUrlParameter appends to the request URL, and reset
 * clears them back to their defaults. parse reads the JSON array response and, inside one
 * transaction, either creates each notification or refreshes its stored copy. It then collects the
 * saved models in results and reports success or failure to the listener.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.pochi.AppException;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationUpdater extends DatabaseModelUpdater {
	
	private static final String TAG = "NotificationUpdater";
	
	private int count;
	private String notificationId;
	private String siteId;
	private String type;
	/**
	 * This is only sent when true, as ignore_favorite=true; false adds nothing to the URL.
	 */
	private boolean ignoreFavorite = false;
	
	/**
	 * This stays null until parse runs, and reset does not clear it.
	 */
	protected List<Notification> results;
	
	public void reset() {
		count = 0;
		notificationId = null;
		setSiteId(null);
		setType(null);
		ignoreFavorite = false;
		super.reset();
	}
	
	/**
	 * Each set filter is appended with a leading '&' to the superclass's URL; for example, count
	 * 20 and siteId "s1" add "&count=20&site_id=s1". A count of zero or less is left out.
	 */
	protected String addUrlParameter(String baseUrl) {
		String ret = super.addUrlParameter(baseUrl);
		if( count > 0 ) {
			ret += "&count=" + count;
		}
		if( notificationId != null ) {
			ret += "&notification_id=" + notificationId;
		}
		if( getSiteId() != null ) {
			ret += "&site_id=" + getSiteId();
		}
		if( getType() != null ) {
			ret += "&type=" + getType();
		}
		if( getIgnoreFavorite() ) {
			ret += "&ignore_favorite=true";
		}
		return ret;
	}
	
	public String toString() {
		String ret = super.toString();
		ret += String.format("  count:%d notificationId:%s siteId:%s ignoreFavorite:%s", count, notificationId, getSiteId(), String.valueOf(ignoreFavorite));
		return ret;
	}
	
	protected void parse(String buffer) {
		// This instance is used only to open, commit or roll back the transaction around the loop.
		DatabaseModel dbAccessor = new DatabaseModel();
		try {
			dbAccessor.beginTransaction();
			JSONArray json = new JSONArray(buffer);
			Log.v(TAG, "notifications " + buffer );
			Log.v(TAG, "notifications count = " + json.length() );
			// On failure, this list keeps any models added before the error, even though their
			// rows are rolled back.
			results = new ArrayList<Notification>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				String notificationId = null;
				if( ! obj.isNull("notification_id") ) { notificationId = obj.getString("notification_id"); }
				// A missing id throws inside the try, so one bad entry rolls back the whole batch
				// and reports FailedToParseJson.
				if( notificationId == null ) { throw new AppException(AppException.Code.FailedToParseJson); }
				// 既存レコードを検索
				Notification notificationObj = new Notification().findByNotificationId(notificationId);
				// DBに無ければ新規作成、あれば状態を保持したまま更新する
				if( notificationObj == null ) {
					notificationObj = new Notification();
					notificationObj.updateFromJSON(obj);
				} else {
					notificationObj.updateFromJSONKeepStates(obj);
				}
				checkResult(notificationObj);
				notificationObj.save();
				results.add(notificationObj);
			}
			
			// The success callback runs after the commit and outside the try, so an exception
			// thrown by the listener cannot roll back saved rows.
			dbAccessor.commit();
		} catch (Exception e) {
			Log.w(TAG, "failed to parse JSON", e);
			dbAccessor.rollback();
			lastError = new AppException(AppException.Code.FailedToParseJson);
			if( listener != null ) { listener.onCompleted(this, lastError); }
			return;
		}
		if( listener != null ) { listener.onCompleted(this, null); }
	}
	
	private void checkResult( Notification notificationObj ) {
	}
	
	public List<Notification> getResults() { return results; }
	
	// 以下はアクセサ
	public String getNotificationId() { return notificationId; }
	/**
	 * 取得条件のnotification_idを指定する
	 * @param notificationId nullでクリア
	 */
	public void setNotificationId(String notificationId) { this.notificationId = notificationId; }

	public int getCount() { return count; }
	/**
	 * 取得する通知の数を指定する
	 */
	public void setCount(int count) { this.count = count; }

	private String getSiteId() { return siteId; }
	/**
	 * 取得する通知のサイトIDを指定する
	 */
	public void setSiteId(String siteId) { this.siteId = siteId; }

	private String getType() { return type; }
	/**
	 * 取得する通知の種別を指定する
	 */
	public void setType(String type) { this.type = type; }

	private boolean getIgnoreFavorite() { return ignoreFavorite; }
	/**
	 * お気に入り以外のサイトの通知も受け取る
	 */
	public void setIgnoreFavorite(boolean ignoreFavorite) { this.ignoreFavorite = ignoreFavorite; }
}
