/*
 * Extends the normalizing scan filter: getFilteredScanResult takes the parent's result and adds a
 * per-AP decibel offset to each entry's level. The offsets come from a JSON config file, loaded
 * lazily on the first filter call. The same-floor or different-floor amount is chosen by comparing
 * the floor of the last known location with the cached floor of the AP. The last location arrives
 * through setLastLocation and expires after a live interval. AP locations are cached by lowercased
 * BSSID through setApLocations. Until a config path, a fresh last location and the AP's location
 * are all present, entries pass through unchanged.
 */
package com.zalsavel.placeengine;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** PeScanFilterAmpNormalize は 信号増幅を行う AmpNomarlize フィルターの実装クラス
 */
public class PeScanFilterAmpNormalize extends PeScanFilterNormalize implements PeScanFilter,PeQueryLocalDB{
	/**
	 * tag and debug are static, so setLogcatTag and setEnableDebugLog affect every instance.
	 */
	private static String tag = "PELib";
	private static boolean debug = false;
	private static final String CLASS_NAME = PeScanFilterAmpNormalize.class.getSimpleName();

	// AP Location Cache Values
	private int mApLocationCacheSize = 50;
	/**
	 * The map is created in access order (the third argument is true), so get and put move a key
	 * to the newest end. After each put, removeEldestEntry drops the least recently used BSSID
	 * once the size passes the limit. With a limit of 50, the 51st distinct BSSID evicts the one
	 * untouched the longest.
	 */
	private LinkedHashMap<String, PeLocation> mApLocationCache = new LinkedHashMap<String, PeLocation>(mApLocationCacheSize, 0.75f, true) {
		private static final long serialVersionUID = 3152874175364710002L;
		@Override
		public boolean removeEldestEntry(Map.Entry<String, PeLocation> eldest) {
			// The field is read on every put, so setApLocationCacheSize applies from the next
			// insertion. At most one entry is removed per put.
			return size() > mApLocationCacheSize;
		}
	};

	// AP Location Live Interval Values
	private int mLastLocationLiveIntervalSec = 30;

	// AmpConfig
	private String mAmpConfigPath;
	/**
	 * null means the config is not loaded yet, or the load failed. Keys are lowercased group names
	 * or BSSIDs, and "default" is the fallback key.
	 */
	private ConcurrentHashMap<String, AmpConfigEntry> mAmpConfig;

	// Last Location
	private PeLocation mLastLocation;

	/**
	 * コンストラクタ
	 */
	public PeScanFilterAmpNormalize() {
		super();
	}

	/**
	 * コンストラクタ
	 */
	public PeScanFilterAmpNormalize(String ampConfigPath) {
		super();
		setAmpConfigPath(ampConfigPath);
	}

	/**
	 * 増幅設定ファイルパスの設定
	 *
	 * @param ampConfigPath	増幅設定ファイルパス
	 */
	public void setAmpConfigPath(String ampConfigPath) {
		mAmpConfigPath = ampConfigPath;
		// Clearing the loaded config makes the next filter call reread the file at the new path.
		mAmpConfig = null;
	}

	/**
	 * AP位置情報キャッシュサイズの設定
	 *
	 * @param apLocationCacheSize	AP位置情報キャッシュサイズ
	 */
	public void setApLocationCacheSize(int apLocationCacheSize) {
		// The value is used as given. At 0 or below, each put evicts at once, so the cache stays
		// empty.
		mApLocationCacheSize = apLocationCacheSize;
	}

	/**
	 * 最終位置情報の設定
	 *
	 * @param location	位置情報
	 */
	@Override
	public void setLastLocation(PeLocation location) {
		// A null location, a nonzero err, or a NaN coordinate leaves any earlier stored location
		// in place until it expires.
		if (location == null) {
			if (debug) Log.w(tag, "Last location assigned NULL. Not setted last location info to " + CLASS_NAME + ".");
			return;
		}
		if (location.getErr()!=0) {
			if (debug) Log.w(tag, "Last location(" + location.toString() + ") has error(err=" + location.getErr() + "). Not setted last location info to " + CLASS_NAME + ".");
			return;
		}
		if (Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude())) {
			if (debug) Log.d(tag, "Last location info(" + location.toString() + ") has no location. Not setted last location info to " + CLASS_NAME + ".");
			return;
		}
		if (debug) Log.v(tag, "Set last location info(" + location.toString() + ") to " + CLASS_NAME);
		mLastLocation = location;
	}

	/**
	 * 最終位置情報の取得
	 *
	 * @return 最終位置情報
	 */
	private PeLocation getLastLocation() {
		PeLocation location = null;
		if (mLastLocation!=null) {
			long nowTimestamp = System.currentTimeMillis()/1000;
			// Example with an interval of 30 and a stored timestamp of 1000: at 1030 the location
			// is kept, and at 1031 it is cleared. Clearing the field makes every later call return
			// null until a new location is set.
			if (nowTimestamp-mLastLocation.getTimestamp()>mLastLocationLiveIntervalSec) {
				if (debug) Log.v(tag, "Remove last location info.");
				mLastLocation = null;
			}
			location = mLastLocation;
		}
		return location;
	}

	/**
	 * 最終位置情報の生存時間の設定
	 *
	 * @param lastLocationLiveIntervalSec	最終位置情報の生存時間（秒）
	 */
	public void setLastLocationLiveInterval(int lastLocationLiveIntervalSec) {
		// Values of 0 or below are ignored and the previous interval stays.
		if (lastLocationLiveIntervalSec>0) mLastLocationLiveIntervalSec = lastLocationLiveIntervalSec;
	}

	/**
	 * AP位置情報の設定
	 *
	 * @param apLocationInfoArray	AP位置情報（配列）
	 */
	@Override
	public void setApLocations(PeApLocationInfo[] apLocationInfoArray) {
		if (apLocationInfoArray==null) {
			if (debug) Log.w(tag, "AP locations assigned NULL. Not setted AP locations info to " + CLASS_NAME + ".");
			return;
		}
		// Elements are skipped if they are null, have a null BSSID, have no location, or have a
		// nonzero err. Locations with NaN coordinates are still cached. That marks the AP as
		// known, so it is not requested again, while getApLocation treats it as having no
		// position.
		for (PeApLocationInfo apLocationInfo :apLocationInfoArray) {
			if (apLocationInfo==null) {
				if (debug) Log.w(tag, "AP location assigned NULL. Not setted AP location info to " + CLASS_NAME + ".");
			} else if (apLocationInfo.getBssid()==null) {
				if (debug) Log.w(tag, "AP location BSSID assigned NULL. Not setted AP location info to " + CLASS_NAME + ".");
			} else if (apLocationInfo.getLocation()==null) {
				if (debug) Log.w(tag, "AP(" + apLocationInfo.getBssid() + (apLocationInfo.getSsid()!=null ? "/" + apLocationInfo.getSsid() : "") + ") has no location. Not setted AP location info to " + CLASS_NAME + ".");
			} else if (apLocationInfo.getLocation().getErr() != 0) {
				if (debug) Log.w(tag, "AP(" + apLocationInfo.getBssid() + (apLocationInfo.getSsid()!=null ? "/" + apLocationInfo.getSsid() : "") + ") location(" + apLocationInfo.getLocation().toString() + ") has error(err=" + apLocationInfo.getLocation().getErr() + "). Not setted AP location info to " + CLASS_NAME + ".");
			} else {
				if (debug) {
					if (!Double.isNaN(apLocationInfo.getLocation().getLatitude()) && !Double.isNaN(apLocationInfo.getLocation().getLongitude())) {
						Log.v(tag, "Add AP(" + apLocationInfo.getBssid() + (apLocationInfo.getSsid()!=null ? "/" + apLocationInfo.getSsid() : "") + ") location(" + apLocationInfo.getLocation().toString() + ") info to " + CLASS_NAME + ".");
					} else {
						Log.v(tag, "Add AP(" + apLocationInfo.getBssid() + (apLocationInfo.getSsid()!=null ? "/" + apLocationInfo.getSsid() : "") + ") location(" + apLocationInfo.getLocation().toString() + ") info to " + CLASS_NAME + ". But this AP is not registed in PlaceEngine database.");
					}
				}
				// The BSSID is lowercased to match the lookups. Putting the same BSSID again
				// replaces its location and marks it as most recently used.
				mApLocationCache.put(apLocationInfo.getBssid().toLowerCase(), apLocationInfo.getLocation());
			}
		}
	}

	/**
	 * プレイスエンジンサーバーへ 問い合わせが必要なAPを返す
	 *
	 * @param bssidArray	スキャンしたAPのBSSIDの配列
	 * @return 	位置情報の取得が必要なAPのBSSIDが格納された配列
	 */
	@Override
	public String[] getBssidsForObtainApLocations(String[] bssidArray) {
		// bssidArray must be non-null. The result keeps the input order and holds only the BSSIDs
		// not yet in the cache.
		ArrayList<String> bssidToObtainList = new ArrayList<String>(bssidArray.length);
		for (String bssid : bssidArray) {
			if (!isExistApLocation(bssid)) {
				bssidToObtainList.add(bssid);
			}
		}
		return bssidToObtainList.toArray(new String[bssidToObtainList.size()]);
	}

	/**
	 * AP位置情報の存在確認
	 *
	 * @param bssid	APのBSSID
	 * @return	true:存在 / false:未存在
	 */
	private boolean isExistApLocation(String bssid) {
		// containsKey does not change the access order, so this check does not protect an entry
		// from eviction.
		return mApLocationCache.containsKey(bssid.toLowerCase());
	}

	/**
	 * 引数で指定されたBSSIDの位置を取得する
	 *
	 * @param bssid	AP(BSSID)の位置を取得する
	 * @return	引数から特定されるAP(BSSID)の位置
	 */
	private PeLocation getApLocation(String bssid) {
		// get does mark the entry as recently used. A cached location with NaN coordinates is
		// returned as null.
		PeLocation result = mApLocationCache.get(bssid.toLowerCase());
		if (result==null) {
			result = null;
		} else if (Double.isNaN(result.getLatitude()) || Double.isNaN(result.getLongitude())) {
			result = null;
		}
		return result;
	}

	/**
	 * RSSI平滑化処理されたスキャン結果の取得
	 *
	 * @return 	このタイミングでの最新のフィルター済スキャン結果
	 */
	@Override
	public PeScanResult getFilteredScanResult() {
		// The parent's result is changed in place and the same object is returned.
		PeScanResult result = super.getFilteredScanResult();
		applyAmpConfig(result);
		return result;
	}

	/**
	 * 増幅設定の適用
	 *
	 * @param scanResult	スキャン結果
	 */
	private void applyAmpConfig(PeScanResult scanResult) {
		// Path Null Check
		if (mAmpConfigPath==null) {
			if (debug) Log.w(tag, CLASS_NAME + "has no AmpConfigPath. Specified AmpConfigPath to " + CLASS_NAME + "?");
			return;
		}

		// AmpConfig Null Check
		if (mAmpConfig==null) {
			// createAmpConfig nulls mAmpConfigPath on failure, so the path is copied first for the
			// warning. Afterwards, later calls stop at the path check and do not retry until a new
			// path is set.
			String ampConfigPath = mAmpConfigPath;
			createAmpConfig();
			if (mAmpConfig==null) {
				Log.w(tag, "AmpConfig(\"" + ampConfigPath + "\") is invalid format.");
				return;
			}
		}

		// Check Last Location
		if (getLastLocation()==null) {
			if (debug) Log.i(tag, CLASS_NAME + " has no last location information. Not applied AmpConfig.");
			return;
		}

		// Apply AmpConfig Values
		for (PeScanResultEntry scanResultEntry : scanResult) {
			// The entry's own lowercased BSSID is tried first. If that is not applied, "default"
			// is tried. An AP with no location or no floor fails both attempts and keeps its
			// level.
			boolean isApplied = applyAmpConfigEntry(scanResultEntry, mAmpConfig.get(scanResultEntry.getBssid().toLowerCase()));
			if (!isApplied) applyAmpConfigEntry(scanResultEntry, mAmpConfig.get("default"));
		}
	}

	/**
	 * APごとの増幅設定の適用
	 *
	 * @param scanResultEntry	フィルター済みのAPエントリ
	 * @param ampConfigEntry	AP毎の信号増幅設定エントリ
	 */
	private boolean applyAmpConfigEntry(PeScanResultEntry scanResultEntry, AmpConfigEntry ampConfigEntry) {
		// Check Null
		if (scanResultEntry==null || ampConfigEntry==null) return false;

		// Get BSSID and SSID
		String bssid = scanResultEntry.getBssid();
		String ssid = scanResultEntry.getSsid();

		// Set default value hat needs to added
		Integer decibel = 0;

		// AP位置情報の取得
		PeLocation apLocation = getApLocation(scanResultEntry.getBssid());
		if (apLocation==null) {
			if (debug) Log.v(tag, CLASS_NAME + " has no AP(" + bssid + (ssid!=null ? "/" + ssid : "") + ") location information. Not applied AmpConfig.");
			return false;
		}

		// Check Last Location Floor
		PeLocation lastLocation = getLastLocation();
		// The last location is fetched again for each entry, so it can expire partway through the
		// loop. The remaining entries then stay unchanged.
		if (lastLocation==null || lastLocation.getFloor()==null) {
			if (debug) Log.v(tag, CLASS_NAME + " has no last location floor info.");
			return false;
		}

		// 同じ階のフラグ
		boolean sameFloorFlag = lastLocation.getFloor().equals(apLocation.getFloor());

		// 増幅設定
		decibel = sameFloorFlag ? ampConfigEntry.getSameFloorAddDecibel() : ampConfigEntry.getDifferentFloorAddDecibel();
		String log;
		if (sameFloorFlag) {
			log = "Amped \"" + bssid + "\"" + (ssid!=null ? "(" + ssid + ")" : "") + " AP level " + decibel.toString() + " follow \"same_floor_add_level\" in \"" + ampConfigEntry.getName() + "\".";
		} else {
			log = "Amped \"" + bssid + "\"" + (ssid!=null ? "(" + ssid + ")" : "") + " AP level " + decibel.toString() + " follow \"diffrent_floor_add_level\" in \"" + ampConfigEntry.getName() + "\".";
		}
		if (debug) Log.v(tag, log);
		// This is written to PeLogger whether or not debug logging is on.
		PeLogger.logging("SCAN_FILTER_AMP_NORMALIZE", log + "\n");

		// 取得したRSSI値にAmp値を足し込む
		scanResultEntry.setLevel(scanResultEntry.getLevel() + decibel);

		return true;
	}

	/**
	 * 信号増幅設定ファイル(JSON)の読込
	 */
	private void createAmpConfig() {
		// 設定ファイルからJsonObjectを作成
		try {
			FileReader fr = new FileReader(mAmpConfigPath);
			BufferedReader br = new BufferedReader(fr);
			StringBuffer sb = new StringBuffer();
			try {
				String line;
				while((line = br.readLine()) != null) {
					// Lines are joined with no separator before parsing.
					sb.append(line);
				}
			} finally {
				// Closing in finally releases the reader even when reading fails.
				br.close();
				fr.close();
			}
			JSONObject rootJo = new JSONObject(sb.toString());

			// JsonObjectを元にリストを生成
			mAmpConfig = new ConcurrentHashMap<String, AmpConfigEntry>(rootJo.length());
			for (Iterator<?> rootJoIt=rootJo.keys(); rootJoIt.hasNext();) {
				String name = (String)rootJoIt.next();
				int sameFloorAddLevel = 0;
				int differentFloorAddLevel = 0;
				// Each top-level value must be an object. Otherwise getJSONObject throws, and the
				// whole load fails.
				JSONObject jo = rootJo.getJSONObject(name);
				// A missing or null field stays 0. A non-integer value logs a warning and also
				// stays 0 without failing the load.
				if (!jo.isNull("same_floor_add_level")) {
					try {
						sameFloorAddLevel = jo.getInt("same_floor_add_level");
					} catch (JSONException e) {
						Log.w(tag, "JSON parsing error \"same_floor_add_level\" of \"" + name + "\".", e);
					}
				}
				if (!jo.isNull("different_floor_add_level")) {
					try {
						differentFloorAddLevel = jo.getInt("different_floor_add_level");
					} catch (JSONException e) {
						Log.w(tag, "JSON parsing error \"different_floor_add_level\" of \"" + name + "\".", e);
					}
				}
				// The key is lowercased to match BSSID lookups, while the original name is kept
				// for logs. Names that differ only in case overwrite one another.
				mAmpConfig.put(name.toLowerCase(), new AmpConfigEntry(name, sameFloorAddLevel, differentFloorAddLevel));
			}

			// AmpConfigEntryを表示
			if (debug) {
				Log.v(tag, CLASS_NAME + " created AmpConfig object.");
				for (Map.Entry<String, AmpConfigEntry> entry : mAmpConfig.entrySet()) {
					Log.v(tag, "  " + entry.getValue().toString());
				}
			}
		} catch (FileNotFoundException e) {
			// Any failure clears both the path and the config, so amplification is skipped until
			// setAmpConfigPath is called again.
			Log.w(tag, "File not found \"" + mAmpConfigPath + "\".", e);
			mAmpConfigPath = null;
			mAmpConfig = null;
		} catch (IOException e) {
			Log.w(tag, "File error \"" + mAmpConfigPath + "\".", e);
			mAmpConfigPath = null;
			mAmpConfig = null;
		} catch (JSONException e) {
			Log.w(tag, "Json parsing error \"" + mAmpConfigPath + "\".", e);
			mAmpConfigPath = null;
			mAmpConfig = null;
		}
	}

	public static void setEnableDebugLog(boolean enable) {
		debug = enable;
	}

	public static void setLogcatTag(String tagstring) {
		tag = tagstring;
	}

	/**
	 * 信号増幅設定エントリ
	 *
	 */
	private class AmpConfigEntry {
		/**
		 * Holds a group name and its two offsets, fixed at construction. The offsets are added to
		 * entry levels in applyAmpConfigEntry.
		 */
		private String mmName;
		private int mmSameFloorAddLevel;
		private int mmDifferentFloorLevel;

		/**
		 * コンストラクタ
		 *
		 * @param name						制御グループ名
		 * @param sameFloorAddDecibel 		同じフロアでの増幅デシベル量
		 * @param differentFloorAddDecibel 	違うフロアでの増幅デシベル量
		 */
		public AmpConfigEntry(String name, int sameFloorAddDecibel, int differentFloorAddDecibel) {
			mmName = name;
			mmSameFloorAddLevel = sameFloorAddDecibel;
			mmDifferentFloorLevel = differentFloorAddDecibel;
		}
		/*
		 * (非 Javadoc)
		 *
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "AmpConfigEntry [name=" + mmName + ", sameFloorAddLevel=" + mmSameFloorAddLevel + ", differentFloorAddLevel=" + mmDifferentFloorLevel + "]";
		}

		/**
		 * 制御グループ名を取得する
		 *
		 * @return 制御グループ名を返す。
		 */
		public String getName() {
			return mmName;
		}

		/**
		 * 同じフロアでの増幅デシベル量を取得する
		 *
		 * @return 同じフロアでの増幅デシベル量を返す。
		 */
		public int getSameFloorAddDecibel() {
			return mmSameFloorAddLevel;
		}

		/**
		 * 違うフロアでの増幅デシベル量を取得する
		 *
		 * @return 違うフロアでの増幅デシベル量を返す。
		 */
		public int getDifferentFloorAddDecibel() {
			return mmDifferentFloorLevel;
		}
	}
}
