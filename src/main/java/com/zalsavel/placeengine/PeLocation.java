/*
 * Holds one positioning result: coordinates, an estimated error in meters, floor, provider,
 * timestamp, an optional address, and an error code with its message. fromJSON builds an instance
 * from a server response. It reads the status block first and reads the position block only when
 * the status code is 0, so a failed result keeps NaN coordinates and the timestamp from when it
 * was created. The nested Address parses and formats the address part. clone copies both levels,
 * so the copy gets its own Address object instead of sharing the original's.
 */
package com.zalsavel.placeengine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置情報を管理するクラス
 *
 */
public class PeLocation implements Cloneable {
	/**
	 * 通信エラー
	 */
	public static final int ERR_JSON_COMMUNICATION = -11000;
	/**
	 * 内部エラー
	 */
	public static final int ERR_INTERNAL = -10005;
	/**
	 * 処理スタック中のため同じスレッドからは呼び出し不可
	 */
	public static final int ERR_OPERATION_NOT_ALLOWED = -10007;
	/**
	 * 引数エラー
	 */
	public static final int ERR_INVALID_PARAMETER = -10006;
	/**
	 * 処理が中断された
	 */
	public static final int ERR_STOPPED_BY_CANCEL = -10004;
	/**
	 * ローカルデータベースに、1件もAPが見つからなかった
	 */
	public static final int ERR_LDB_NOT_FOUND = -10003;
	/**
	 * wifiscanが実行中のため、処理が行えない
	 */
	public static final int ERR_WIFI_SCANNING = -10002;
	/**
	 * ローカルデータベースがサーバービジー状態（-8）だった
	 */
	public static final int ERR_SERVER_BUSY = -10001;
	/**
	 * サーバーには見えているが、ローカルデータベースでは見えていない（未登録）ため
	 * ローカルデータベースの更新待ちの状態
	 */
	public static final int ERR_SCANNED_BUT_NOT_FOUND = -11001;

	/**
	 * デバッグ用タグ
	 */
	static final String TAG = "PELib";
	/**
	 * 最近の測位時刻(時間)
	 */
	protected long timestamp;
	/**
	 * 経度
	 */
	protected double longitude;
	/**
	 * 緯度
	 */
	protected double latitude;
	/**
	 * 推定誤差(m)
	 */
	protected int range;
	/**
	 *  フロア
	 */
	protected String floor;
	/**
	 * プロバイダ
	 */
	protected String provider = "PlaceEngine";
	/**
	 * 住所情報クラス
	 */
	private Address addr;
	/**
	 * ローカライズ用言語コード
	 */
	private String lang;
	/**
	 *  エラーコード(0は成功)
	 */
	private int err;
	/**
	 * エラーメッセージ
	 */
	private String msg;
	
	/**
	 * 測位結果の住所情報を管理するクラス
	 * 各パラメータはnullになる場合があります。
	 *
	 */
	public static class Address implements Cloneable {
		/**
		 * 国
		 */
		String country = null;
		/**
		 * 郵便番号
		 */
		String zipcode = null;
		/**
		 * 都道府県
		 */
		String prefecture = null;
		/**
		 * 市区町村
		 */
		String municipality = null;
		/**
		 *  字丁目
		 */
		String section = null;
		
		/**
		 * 国名を返す
		 * @return 国名
		 */
		String getCountry() {
			return country;
		}
		/**
		 * 郵便番号を返す
		 * @return 郵便番号
		 */
		String getZipcode() {
			return zipcode;
		}
		/**
		 * 都道府県を返す
		 * @return 都道府県
		 */
		String getPrefecture() {
			return prefecture;
		}
		/**
		 * 市区町村名を返す
		 * @return	市区町村名
		 */
		String getMunicipality() {
			return municipality;
		}
		/**
		 * 字丁目を返す
		 * @return 字丁目
		 */
		String getSection() {
			return section;
		}
		/**
		 * JSONから生成するファクタリ
		 * @param json 測位結果のJSON
		 * @return 指定されたJSONから生成したAddressインスタンス。
		 * @throws JSONException
		 */
		static Address fromJSON(JSONObject json) throws JSONException {
			Address addr = new PeLocation.Address();
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// leaves the field null rather than throwing.
			if(json.isNull("country") == false) {
				addr.country = json.getString("country"); 
			}
			if(json.isNull("zipcode") == false) {
				addr.zipcode = json.getString("zipcode");
			}
			if(json.isNull("prefecture") == false) {
				addr.prefecture = json.getString("prefecture");
			}
			if(json.isNull("municipality") == false) {
				addr.municipality = json.getString("municipality"); 
			}
			if(json.isNull("section") == false) {
				addr.section = json.getString("section");
			}
			return addr;
		}
		/**
		 * インスタンスを文字列化する
		 * @param lang ローカライズ用言語コード
		 * @return 指定されたlangに近い住所情報
		 */
		public String toString(String lang) {
			// The parts are joined with no separators except one space before the country, and the
			// lang argument does not affect the result. The municipality is used only under a
			// prefecture, and the section only under a municipality. For example, zipcode "Z",
			// country "C", prefecture "P", municipality null and section "S" give "Z CP", with the
			// section dropped. With no zipcode the result starts with a space.
			String s = "";
			if (zipcode != null) {
				s += zipcode;
			}
			if (country != null) {
				s += " "; s += country;
			}
			if (prefecture != null) {
				s += prefecture;
				if (municipality != null) {
					s += municipality;
					if (section != null)
						s += section;
				}
			}
			return s;
		}
		/**
		 * ディープコピータイプのclone
		 * @return 複製したAddressインスタンス。文字列は新しく作り直す。
		 * @throws CloneNotSupportedException
		 */
		@Override public Address clone() throws CloneNotSupportedException {
			// super.clone copies the string references. Each non-null one is then replaced with a
			// new String, and null fields stay null.
			Address newAdrs = (Address)super.clone();
			if (country != null)      newAdrs.country = new String(country);
			if (municipality != null) newAdrs.municipality = new String(municipality);
			if (prefecture != null)   newAdrs.prefecture = new String(prefecture);
			if (section != null)      newAdrs.section = new String(section);
			if (zipcode != null)      newAdrs.zipcode = new String(zipcode);
			return newAdrs;
		}
	}
	/**
	 * 経度を返す
	 * @return 経度
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * 緯度を返す
	 * @return 緯度
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * 推定誤差を返す
	 * @return 推定誤差
	 */
	public int getRange() {
		return range;
	}
	/**
	 * 住所情報を返す
	 * @return 住所情報
	 */
	public Address getAddr() {
		return addr;
	}
	/**
	 * フロア情報を返す
	 * @return フロア情報
	 */
	public String getFloor() {
		return floor;
	}
	/**
	 * プロバイダを返す
	 * @return プロバイダ
	 */
	public String getProvider() {
		return provider;
	}
	/**
	 * UTCの時間を返す
	 * @return タイムスタンプ
	 */
	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * インスタンスを文字列化する
	 * @return 現ステータスの文字列
	 */
	public String toString() {
		String s_addr;
		if ( addr != null ) {
			s_addr = addr.toString(lang);
		} else {
			s_addr = "null";
		}
		return "lng:" + String.valueOf(longitude) + 
				", lat:" + String.valueOf(latitude) + 
				", range:" + String.valueOf(range) + 
				", addr:" + s_addr + 
				", floor:" + floor + 
				", timestamp:" + timestamp;
	}
	/**
	 * コンストラクタ
	 */
	public PeLocation() {
		// The timestamp is in seconds, not milliseconds. NaN coordinates mark that no position has
		// been set, range stays 0, and provider keeps its field default.
		timestamp = System.currentTimeMillis() / 1000;
		longitude = Double.NaN;
		latitude  = Double.NaN;
	}
	/**
	 * コンストラクタ
	 * @param t タイムスタンプ
	 * @param x 経度
	 * @param y 緯度
	 * @param r 推定エラー(m)
	 * @param f フロア
	 * @param p プロバイダ
	 */
	public PeLocation(long t, double x, double y, int r, String f, String p) {
		// x is the longitude and y the latitude. Passing a null p replaces the default provider
		// with null. The address, language, error and message stay unset.
		timestamp = t;
		longitude = x;
		latitude  = y;
		range     = r;
		floor     = f;
		provider  = p;
	}
	/**
	 * エラーコードを返す
	 * @return 通信エラーコード
	 */
	public int getErr() {
		return err;
	}
	/**
	 * 通信エラーコードをセットする
	 * @param errcode 通信エラーコード
	 */
	void setErr(int errcode) {
		// Package-private, so only code in this package can overwrite the result code.
		err = errcode;
	}
	/**
	 * メッセージを返す
	 * @return メッセージ
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * JSONから生成するファクタリメソッド
	 * @param json 測位結果のJSON
	 * @return 指定されたJSONから生成したPeLocationインスタンス
	 * @throws JSONException
	 */
	static PeLocation fromJSON(JSONObject json) throws JSONException {
		// The instance is created before the checks. null is returned, rather than an error
		// result, when version, lang or status is absent or JSON null.
		PeLocation q =  new PeLocation();
		if ( json.isNull("version") || json.isNull("lang") || json.isNull("status")) {
			return null;
		}
		q.lang = json.getString("lang"); 
		JSONObject o   = json.getJSONObject("status");
		// This default survives only when status has neither code nor message.
		q.err          = PeLocation.ERR_JSON_COMMUNICATION;
		q.msg          = "";
		// If either key is present, both are read. getInt or getString throws JSONException when
		// the other key is missing.
		if  (!(o.isNull("code") && o.isNull("message"))) {
			q.err  = o.getInt("code");
			q.msg  = o.getString("message");
			// A server code of -8 is reported as ERR_JSON_COMMUNICATION, so -8 becomes -11000.
			// Every other code is kept as given.
			if(q.err == -8) {
				q.err = PeLocation.ERR_JSON_COMMUNICATION;
			}
		}
		// Any nonzero code skips the position block, leaving NaN coordinates, a null address and
		// the creation-time timestamp.
		if ( q.err == 0 ) {
			// When the code is 0, position must exist, and timestamp, longitude, latitude,
			// horizontal_accuracy and provider are required; a missing one throws JSONException.
			// Only floor and address may be absent.
			o = json.getJSONObject("position"); 
			if (o.isNull("floor") == false) {
				q.floor = o.getString("floor"); 
			}
			q.timestamp = o.getLong("timestamp");
			q.longitude = o.getDouble("longitude");
			q.latitude  = o.getDouble("latitude");
			q.range     = o.getInt("horizontal_accuracy");
			q.provider  = o.getString("provider");
			if (o.isNull("address") == false) {
				q.addr = Address.fromJSON(o.getJSONObject("address"));
			}
		}
		return q;
	}
	/**
	 * Cloneメソッド
	 */
	@Override public PeLocation clone() throws CloneNotSupportedException {
		// The object reference in addr is replaced with addr.clone(), which copies its strings
		// too. Each string field is rebuilt, and primitives are already copied by super.clone.
		PeLocation newLoc = (PeLocation)super.clone();
		if (addr != null)    newLoc.addr = addr.clone();
		if (floor != null)   newLoc.floor = new String(floor);
		if (lang != null)    newLoc.lang = new String(lang);
		if (msg != null)     newLoc.msg = new String(msg);
		if (provider != null)newLoc.provider = new String(provider);
		return newLoc;
	}
}
