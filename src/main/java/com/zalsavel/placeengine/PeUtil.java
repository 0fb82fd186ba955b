/*
 * Static helpers that hex-encode a string, read a stream into text, and post a JSON location query
 * over HTTP, turning the reply into a PeLocation. The query builds its body through the supplied
 * builder and sends it with the caller's headers. It reads the whole response with
 * convertStreamToString and reports failures as error codes on a PeLocation instead of throwing.
 */
package com.zalsavel.placeengine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Dictionary;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

class PeUtil {
	// for debug dbg_log switch - disable to log.
	static final boolean DEBUG = false;
	static final String TAG = "PELib Util";
	static void dbgLog(String msg) {
	}
	// simple escape string to translation string
	static String stringToHexString(String s) {
		// Same encoding as PeScanResultEntry.hexEssid: default-charset bytes, two hex digits each.
		byte[] b_this = s.getBytes();
		String buf_esc = "";
		for (byte b:b_this) {
			buf_esc += String.format("%02x", b);
		}
		return buf_esc;
	}


	static String convertStreamToString(InputStream is) {
		// Reads with the default charset and appends a newline after every line, so CRLF input
		// comes back as LF and any non-empty result ends in a newline.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read failure is only printed, and whatever was read before it is returned.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here, so callers cannot reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 位置推定APIを呼び出し、 PeLocationのインスタンスを生成します。
	 *
	 * @param api_url 推定APIのURL
	 * @param timeout タイムアウト(ミリ秒)
	 * @param http_header HTTPヘッダ
	 * @param builder 位置推定リクエストのビルダー
	 * @param query_info 位置推定リクエストのソース情報
	 * @return 位置推定APIの結果
	 */
	static PeLocation queryPeGetLocationOnline(
			String api_url,
			int timeout,
			Dictionary<String, String> http_header,
			PeGetLocatoinJsonBuilder builder,
			PeQueryInfo query_info)
	{
		PeLocation query_result;

		// A missing builder or query info yields null rather than an error-coded PeLocation, and a
		// null JSON body below does the same.
		if (builder == null || query_info == null) {
			query_result = null;
			return query_result;
		}
		try {
			// JSONを作成
			String reqdata = builder.getJSON(query_info);
			if (reqdata == null)
			{
				query_result = null;
			}
			else
			{
				/**
				  send request to service and parsing result.
				 **/
				HttpClient	client			= new DefaultHttpClient();
				try {
				HttpParams	http_params		= client.getParams();

				// set timeout
				HttpConnectionParams.setConnectionTimeout(http_params, timeout);
				// The same millisecond value bounds both connecting and waiting for data.
				HttpConnectionParams.setSoTimeout(http_params,timeout);

				HttpPost method = new HttpPost(api_url);

				// ヘッダを作成
				if (http_header != null) {
					Enumeration<String> keys = http_header.keys();
					while (keys.hasMoreElements()) {
						String key = keys.nextElement();
						String value = http_header.get(key);
						// addHeader appends, so a caller's Content-Type or Connection header is
						// sent alongside the fixed ones added next.
						method.addHeader(key, value);
					}
				}
				// Content Type(固定)
				method.addHeader("Content-Type", "application/json");

				// 接続を切断 系 (固定)
				method.addHeader("Connection", "Close");

				StringEntity entity = new StringEntity(reqdata);
				method.setEntity(entity);
				HttpResponse res = client.execute(method);
				// The body is parsed whatever the HTTP status, so a non-JSON reply throws and ends
				// in the generic error code.
				String buff =convertStreamToString(res.getEntity().getContent());

				JSONObject jo	= new JSONObject(buff);
				query_result = PeLocation.fromJSON(jo);
				} finally {
					// Shutting down the connection manager releases the connection whether the
					// request succeeded or threw.
					client.getConnectionManager().shutdown();
				}
			}
		}
		catch(java.io.IOException e)
		{
			query_result = new PeLocation();
			// Network failures and timeouts, which surface as IOException, return a PeLocation
			// carrying -10001.
			query_result.setErr(-10001);
		}
		catch(Exception e)
		{
			query_result = new PeLocation();
			// Any other failure, including exceptions from the builder or from JSON parsing,
			// yields -11000.
			query_result.setErr(-11000);
		}
		return query_result;
	}
}
