/*
 * Stand-in（代替サーバー）: 本物の地図サーバーではない。測位 SDK の地図サーバー（/slmap/）にこの端末で答える。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 代替サーバー（stand-in）: 測位 SDK の地図サーバー（unnamed.MapDownloader, BaseUploader の相手）を
 * /slmap で務める。地図は stubs/data/slmap/&lt;mapid&gt;_&lt;version&gt;.json で、getmap は最新版を gzip して
 * &lt;mapid&gt;_&lt;version&gt;.slm として返す。アップロードには送られた sentTime を返し、受け取った内容は
 * /slmap/uploads で見られる。
 */
public final class MapServer {
	/** 受け取ったアップロード。1 件ずつ「エンドポイント名 JSON」（uploadnavstate, uploadwifi は展開済み） */
	private static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

	private static final File MAP_DIR = new File(StandInServer.dataDir(), "slmap");
	private static final Pattern SENT_TIME = Pattern.compile("\"sentTime\"\\s*:\\s*(\\d+)");

	private MapServer() {
	}

	public static void register(HttpServer server) {
		server.createContext("/slmap/getmapinfo", exchange -> {
			File map = newestMap(query(exchange).get("mapid"));
			if (map == null) {
				reply(exchange, 404, "text/plain", "no such map\n".getBytes(StandardCharsets.UTF_8), null);
			} else {
				reply(exchange, 200, "text/plain", ("maxVersion=" + version(map) + "\n").getBytes(StandardCharsets.UTF_8), null);
			}
		});
		server.createContext("/slmap/getmap", exchange -> {
			String mapId = query(exchange).get("mapid");
			File map = newestMap(mapId);
			if (map == null) {
				reply(exchange, 404, "text/plain", "no such map\n".getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(Files.readAllBytes(map.toPath()));
			}
			reply(exchange, 200, "application/octet-stream", zipped.toByteArray(),
					"attachment; filename=\"" + mapId + "_" + version(map) + ".slm\"");
		});
		server.createContext("/slmap/uploaddeviceinfo", exchange -> {
			String json = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			uploads.add("uploaddeviceinfo " + json);
			String settings = "{\"logLocation\":true,\"logWifi\":true,\"locUpdateInterval\":1000,"
					+ "\"wifiUpdateInterval\":1000,\"checksum\":" + sentTime(json) + "}";
			reply(exchange, 200, "application/json", settings.getBytes(StandardCharsets.UTF_8), null);
		});
		server.createContext("/slmap/uploadnavstate", exchange -> acknowledge(exchange, "uploadnavstate"));
		server.createContext("/slmap/uploadwifi", exchange -> acknowledge(exchange, "uploadwifi"));
		// テスト用: 受け取ったアップロードを 1 行 1 件で返す（別プロセスで動くサーバーにも問い合わせられるように）
		server.createContext("/slmap/uploads", exchange -> {
			StringBuilder lines = new StringBuilder();
			synchronized (uploads) {
				for (String upload : uploads) {
					lines.append(upload.replace('\n', ' ')).append('\n');
				}
			}
			reply(exchange, 200, "text/plain; charset=utf-8", lines.toString().getBytes(StandardCharsets.UTF_8), null);
		});
	}

	/** gzip の JSON を受け取り、その sentTime を 8 バイトの long で返す */
	private static void acknowledge(HttpExchange exchange, String endpoint) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
		uploads.add(endpoint + " " + json);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataOutputStream(out).writeLong(sentTime(json));
		reply(exchange, 200, "application/octet-stream", out.toByteArray(), null);
	}

	private static long sentTime(String json) {
		Matcher m = SENT_TIME.matcher(json);
		return m.find() ? Long.parseLong(m.group(1)) : -1;
	}

	/** mapId の地図のうち版がいちばん新しいファイル。なければ null */
	private static File newestMap(String mapId) {
		File[] files = MAP_DIR.listFiles();
		File newest = null;
		if (mapId == null || files == null) {
			return null;
		}
		for (File f : files) {
			String name = f.getName();
			if (name.startsWith(mapId + "_") && name.endsWith(".json")
					&& name.substring(mapId.length() + 1, name.length() - 5).matches("\\d+")
					&& (newest == null || version(f) > version(newest))) {
				newest = f;
			}
		}
		return newest;
	}

	private static int version(File map) {
		String name = map.getName();
		return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1, name.length() - 5));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String q = exchange.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body, String disposition) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (disposition != null) {
			exchange.getResponseHeaders().set("Content-Disposition", disposition);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
