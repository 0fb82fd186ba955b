/*
 * Builds the JSON body of an outlier report from a list of PeOutlier entries. createBuilder
 * returns a builder only for 2.x versions. The application key and language must be set before
 * getJSON, which otherwise returns null.
 */
package com.zalsavel.placeengine;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

class PeOutlierReportJsonBuilder {
	final static String TAG = "PELib OutlierReportJsonBuilder";
	final static boolean DEBUG = false;

	Context context = null;
	String version = "2.0";
	String appk;
	String lang;

	Location rpLoc = null;

	private PeOutlierReportJsonBuilder(Context ctx, String query_ver) {

		if (query_ver != null)
			version = query_ver;
		context = ctx;
		appk = null;
		lang = null;

	}

	/**
	 * PeOutlierReportJsonBuilder 工場
	 * 
	 * @param ctx
	 * @param query_ver
	 * @return 2.x 版の場合はビルダー、それ以外はnull
	 */

	static PeOutlierReportJsonBuilder createBuilder(Context ctx, String query_ver) {
		PeOutlierReportJsonBuilder qjb = null;
		if (ctx != null) {
			// A null version defaults to "2.0". Any version not starting with "2.", such as "3.0",
			// yields null, as does a null context.
			query_ver = (query_ver != null) ? query_ver : "2.0"; // デフォルトのバージョン
			if (query_ver.startsWith("2.")) {
				qjb = new PeOutlierReportJsonBuilder(ctx, query_ver);
			}
		}
		return qjb;
	}

	void setApplicationKey(String appkey) {
		appk = appkey;
	}

	String getApplicationKey() {
		return appk;
	}

	void setLanguage(String language) {
		lang = language;
	}

	String getLanguage() {
		return lang;
	}

	// エラーの場合はnull
	String getJSON(ArrayList<PeOutlier> outliers) {
		//版がない等のエラーはNULLを返す
		if (version == null || appk == null || lang == null 
				|| outliers == null || outliers.isEmpty() ) {
			// null covers a missing key, a missing language, or a null or empty list, so the
			// caller must check the result before sending.
			return null;
		}

		// The version is inserted without quotes, so it appears as a JSON number. One outlier
		// gives {"version":2.0,"appk":"...","lang":"...","aps":[{...}]}.
		String json_str = "{\"version\":" + version + ",\"appk\":\"" + appk
				+ "\",\"lang\":\"" + lang + "\"," + "\"aps\":[";

		// sep starts empty so that commas appear only between entries.
		String sep = "";

		for(PeOutlier ol: outliers){
			json_str += sep;
			json_str += ol.toJson();
			sep = ",";
		}

		json_str += "]}";

		return json_str;
	}

}
