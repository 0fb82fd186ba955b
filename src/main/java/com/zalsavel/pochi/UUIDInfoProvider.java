/*
 * Process-wide singleton that owns the user's UUID, which is cached in a field, stored under
 * "UUID" in AppPrefs and issued by the user-management server. init succeeds at once when a UUID
 * is cached or stored; otherwise it POSTs to users/ and saves the uuid from the JSON reply.
 * confirmUser GETs users/<uuid> and reads "exists", and deleteUser DELETEs it and clears both
 * copies on status 200. Each request starts an HttpWeb thread and joins it inside
 * synchronized(this), so callers block until it finishes, and PochiActivity calls them from worker
 * threads.
 */
package com.zalsavel.pochi;

import com.zalsavel.http.HttpWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class UUIDInfoProvider {
	
	// ////////////////////////////////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////////////////////////////////
    final static String TAG = "com.zalsavel.pochi.UUIDInfoProvider";
    
	// ////////////////////////////////////////////////////////////////////
	// Singleton
	// ////////////////////////////////////////////////////////////////////
	
	private static UUIDInfoProvider instance = new UUIDInfoProvider();
	
	private UUIDInfoProvider() {
		
	}
	
	public static UUIDInfoProvider getInstance() {
		return instance;
	}

  // ////////////////////////////////////////////////////////////////////
  // Fields
  // ////////////////////////////////////////////////////////////////////
	
	private HttpWeb downloader;
	/**
	 * Null means not loaded from prefs yet or cleared; each reader lazily loads it from AppPrefs.
	 */
	private String uuID;
	
	
	// ////////////////////////////////////////////////////////////////////
	// Methods
	// ////////////////////////////////////////////////////////////////////
	
	public String getUUID() {
		if (uuID == null) {
			this.uuID = AppPrefs.get("UUID");
		}
		return this.uuID;
	}

  public void setUUID(String UUID) {
    this.uuID = UUID;
    AppPrefs.put("UUID", UUID);
  }

  /**
   * Clears only the cached and stored copies; no request is sent to the server.
   */
  public void resetUserID() {
    this.uuID = null;
    AppPrefs.delete("UUID");
  }
	
	/**
	 * The delete result is ignored. If the DELETE fails, uuID stays set, so init returns true
	 * without sending a new request.
	 */
	public boolean reNewUserID() {
		// 古いUUIDは削除
		deleteUser();
		// 新しいUUIDを取得
		return init();
	}
	
	/**
	 * ユーザデータの存在確認を行う
	 * @return true: 存在する, false: 存在しない、マネージャーにエラー
	 */
	public boolean confirmUser() {
		
		// UUID が保存済みかどうか
		if (null == uuID) {
			uuID = AppPrefs.get("UUID");
			if (null == uuID) {
				return false;	
			}
		}
		
		boolean result = false;

		// The lock serialises requests that reuse the shared downloader field.
		synchronized (this) {
			// ユーザデータの確認をする
			String url = AppDefs.kUserMmgUrl + "users/" + uuID;
			downloader = new HttpWeb(url);
			downloader.addHeader("Accept", "*/*");
			downloader.enableToReadMemory(null);
			downloader.setMethod("GET");

			downloader.start();	
			downloader.join();
			
    		// Returns true only when the request had no error and the reply's "exists" reads
    		// "true"; a JSON error is printed and gives false.
    		if (downloader.getLastError() == null) {
				try {
					result = this.parseConfirm(downloader.getDownloadString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	/**
	 * ユーザデータの削除を行う
	 * @return true: 削除成功, false: 削除失敗
	 */
	public boolean deleteUser() {
		
		// UUID が保存済みかどうか
		if (null == uuID) {
			uuID = AppPrefs.get("UUID");
			if (null == uuID) {
				return false;
			}
		}
		
		boolean result = false;
		synchronized (this) {
			// ユーザデータの削除
			String url = AppDefs.kUserMmgUrl + "users/" + uuID;
			downloader = new HttpWeb(url);
			downloader.addHeader("Accept", "*/*");
			downloader.enableToReadMemory(null);
			downloader.setMethod("DELETE");

			downloader.start();	
			downloader.join();

    		// Only status 200 counts as deleted; that clears both the cache and the stored copy.
    		if (downloader.getLastError() == null && downloader.getStatusCode() == 200) {
    			uuID = null;
    			AppPrefs.delete("UUID");
				result = true;
    		}
    	}
		
		return result;
	}
	
	/**
	 * UUIDを取得
	 */
	public boolean init() {
		// UUID が保存済みならOK
		if (null == uuID) {
			uuID = AppPrefs.get("UUID");
			if (null == uuID) {
				boolean result = false;
				synchronized (this) {
					// Reached only when neither the cache nor the prefs hold a UUID; a JSON error
					// returns false and stores nothing.
					String url = AppDefs.kUserMmgUrl + "users/";
					downloader = new HttpWeb(url);
					downloader.addHeader("Accept", "*/*");
					downloader.enableToReadMemory(null);
					downloader.setMethod("POST");

					downloader.start();
					downloader.join();

					if (downloader.getLastError() == null) {
						try {
							result = this.parse(downloader.getDownloadString());
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						}
					}
				}
				return result;
			}
		}
		return true;
	}
	
	/**
	 * JSONパーサ
	 */
	private boolean parse(String downloadString) throws JSONException {
		String uuid = null;
		JSONObject obj = new JSONObject(downloadString);
		if (obj.isNull("uuid") == false) {
			uuid = obj.getString("uuid");
		}

		// 保存
		if (uuid != null) {
			// getInstance returns this same singleton, so the UUID is cached here and written to
			// prefs; a missing or null "uuid" returns false.
			UUIDInfoProvider uuIDInfo = UUIDInfoProvider.getInstance();
			uuIDInfo.setUUID(uuid);		}
		else {
			return false;
		}
		return true;
	}
	
	/**
	 * JSONパーサ(存在確認)
	 */
	private boolean parseConfirm(String downloadString) throws JSONException {
		// Only the exact string "true" returns true; "false", a missing key or any other value
		// gives false.
		String exists = null;
		JSONObject obj = new JSONObject(downloadString);
		if (obj.isNull("exists") == false) {
			exists = obj.getString("exists");
		}
	
		if (exists != null) {
			//ユーザーが存在する場合
			if (exists.equals("true")) {
				return true;
			}else if(exists.equals("false")) {
				//ユーザーが存在しない場合
			}
		}	
		return false;
		
	}	
	
}
