/*
 * Builds URL strings. normalizeUrl joins a relative path onto a base URL, addQuery appends a query
 * with "?" or "&", and queryString encodes a map as a UTF-8 form-encoded query.
 */
package com.zalsavel.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtils {
	/**
	 * URLがhttp://などの文字ではじまっているかを確認し、なければbaseUrlと連結して
	 * http://から始まるURLを作り出す
	 * @param url 確認するURL
	 * @return
	 */
	public static String normalizeUrl(String url, String baseUrl) {
	    
	    if (url == null || url.length() == 0) {
	        // A null or empty url gives null whatever the base.
	        url = null;
	    } else if (url.indexOf("http://") == 0 ||
	            url.indexOf("https://") == 0 ||
	            url.indexOf("file://") == 0) {
		    // すでに正しいURLだった。
	    } else {
	        // With an empty base, the relative url is returned unchanged.
	        if (!TextUtils.isEmpty(baseUrl)) {
                String ret = baseUrl;
                if (ret.charAt(ret.length()-1) == '/') {
                    ret = ret.substring(0,ret.length()-1);
                }
                if (url.charAt(0) != '/') {
                    ret = ret + "/";
                }

                ret = ret + url;
                url = ret;
	        }
	    }
	    return url;
	}

    public static String addQuery(String url, String query) {
		String sep;
		// "x?a=1" plus "b=2" gives "x?a=1&b=2"; "x" plus "b=2" gives "x?b=2".
		if (url.indexOf("?") == -1) {
			sep = "?";
		} else {
			sep = "&";
		}
		return url + sep + query;
	}

    public static String queryString(Map<String, Object> map) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> ent : map.entrySet()) {
            String k = ent.getKey();
            Object v = ent.getValue();
            String s;
            if (v == null) {
                // A null value is encoded as an empty value, so key k gives "k=".
                s = "";
            } else {
                s = v.toString();
            }
            list.add(new BasicNameValuePair(k, s));
        }
        return URLEncodedUtils.format(list, "UTF-8");
    }
}
