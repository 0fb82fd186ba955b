/*
 * Stand-in（代替サーバー）: 本物のサーバーではない。アプリが話すすべてのホストの代わりを 127.0.0.1:18080 で務める。
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代替サーバー（stand-in）: アプリが話すすべてのホストの代わりを、この端末の 127.0.0.1:18080 で務める。
 * 本物のサーバーではない。データは stubs/data の JSON と画像から読み、状態はメモリに持つ。
 * <ul>
 * <li>/iplass/ … IPLAss API（{@link IplassApi}）</li>
 * <li>/cdn/ … 基本情報 JSON、画像、地図 zip、アンケート JSON、利用規約（{@link ContentFiles}）</li>
 * <li>/cms/, /usermgr/ … pochi の CMS とユーザー管理（{@link PochiServers}）</li>
 * <li>/twitter/ … Twitter OAuth の代わり（{@link TwitterStandIn}）</li>
 * <li>/slmap/ … 測位 SDK の地図サーバー（{@link MapServer}）</li>
 * <li>/standin/ … テスト用の操作（初期化、メンテナンス切替、時計を進める、店頭端末の操作）</li>
 * </ul>
 * テストは {@link #start()} で起動し、{@link #reset()} でデータファイルの状態に戻す。
 */
public final class StandInServer {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	static final TimeZone TZ = TimeZone.getTimeZone("Asia/Tokyo");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** このクラスローダーで起動したサーバー（別のインスタンスが動いていた場合は null のまま） */
	private static StandInServer running;
	/** 他のインスタンスがポートを使っていて、起動済みとみなしたか */
	private static boolean external;
	/** 時計のずれ（ミリ秒）。テストが {@link #advanceClock} で進める */
	private static volatile long clockOffset;

	final File dataDir;
	final IplassApi api;
	final ContentFiles files;
	final PochiServers pochi;
	final TwitterStandIn twitter;
	volatile boolean maintenance;
	private final HttpServer http;

	private StandInServer(HttpServer http, File dataDir) throws IOException {
		this.http = http;
		this.dataDir = dataDir;
		this.api = new IplassApi(this);
		this.files = new ContentFiles(this);
		this.pochi = new PochiServers(this);
		this.twitter = new TwitterStandIn();
		api.load();
		http.createContext("/iplass/", ex -> serve(ex, api::handle));
		http.createContext("/cdn/", ex -> serve(ex, files::handle));
		http.createContext("/cms/", ex -> serve(ex, pochi::handleCms));
		http.createContext("/usermgr/", ex -> serve(ex, pochi::handleUsers));
		http.createContext("/twitter/", ex -> serve(ex, twitter::handle));
		http.createContext("/standin/", ex -> serve(ex, this::handleControl));
		MapServer.register(http);
		http.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/**
	 * JVM ごとに一度だけ 127.0.0.1:18080 で起動する。ポートが別の起動中のインスタンスに使われて
	 * いれば、それを起動済みとみなす（null を返す）。
	 */
	public static synchronized StandInServer start() {
		if (running != null || external) {
			return running;
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			running = new StandInServer(http, dataDir());
		} catch (BindException e) {
			if (!isAnswering()) {
				throw new IllegalStateException("port " + PORT + " is used by something else", e);
			}
			external = true;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return running;
	}

	/** README の起動コマンド: 起動して止められるまで待つ */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on " + BASE + " (data: " + dataDir().getAbsolutePath() + ")");
		Thread.currentThread().join();
	}

	/** データの置き場所: システムプロパティ standin.data、なければ作業ディレクトリから上へ stubs/data を探す */
	static File dataDir() {
		String prop = System.getProperty("standin.data");
		if (prop != null) {
			return new File(prop);
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File d = new File(dir, "stubs/data");
			if (d.isDirectory()) {
				return d;
			}
		}
		return new File("stubs/data");
	}

	private static boolean isAnswering() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/standin/ping").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	// ------------------------------------------------------------------------------------------
	// テスト用の操作（起動したのが別のクラスローダーなら HTTP で頼む）
	// ------------------------------------------------------------------------------------------

	/** 状態をデータファイルの内容に戻し、メンテナンスと時計のずれも解除する */
	public static void reset() {
		control("reset");
	}

	/** メンテナンス中にする（API 呼び出しと基本情報・地図のダウンロードが 503 になる） */
	public static void setMaintenance(boolean on) {
		control("maintenance", "on", on ? "1" : "0");
	}

	/** サーバーの時計を進める（セッションキーやワンタイムキーの期限切れを起こす） */
	public static void advanceClock(long millis) {
		control("clock", "advance", Long.toString(millis));
	}

	/** 発行済みのセッションキーをすべて期限切れにする（次の API 呼び出しが EZ-004 になる） */
	public static void expireSessionKeys() {
		control("expireSessions");
	}

	/** 店頭端末がクーポンを使う（会員の利用回数が増え、履歴に残る） */
	public static void useCoupon(String memberId, String couponId) {
		control("useCoupon", "memberId", memberId, "contentId", couponId);
	}

	/** 店頭端末がスタンプカードを特典と交換する */
	public static void exchangeStampCard(String memberId, String stampCardId, String bonusId) {
		control("exchangeStampCard", "memberId", memberId, "contentId", stampCardId, "bonusId", bonusId);
	}

	/** 店頭端末がポイントを付ける */
	public static void addPoints(String memberId, int points, String detail) {
		control("addPoints", "memberId", memberId, "point", Integer.toString(points), "detail", detail);
	}

	/** 店頭端末が会員のマイコード（ワンタイムキー）を読んでポイントを付ける（無効なキーなら例外） */
	public static void addPointsByOneTimeKey(String oneTimeKey, int points, String detail) {
		control("addPoints", "oneTimeKey", oneTimeKey, "point", Integer.toString(points), "detail", detail);
	}

	/** 基本情報の種類（shop、area など）の更新日を今にする（アプリが再ダウンロードする） */
	public static void touchBaseInfo(String type) {
		control("touchBaseInfo", "type", type);
	}

	/** 登録された来館履歴の「会員 ID（なければ -） デバイス ID 日時」の一覧 */
	public static List<String> visits() {
		List<String> list = new ArrayList<String>();
		for (JsonElement e : JsonParser.parseString(control("visits")).getAsJsonArray()) {
			list.add(e.getAsString());
		}
		return list;
	}

	/** 会員のプッシュキー（updatePushKey で届いたもの。なければ null） */
	public static String pushKey(String memberId) {
		JsonElement e = JsonParser.parseString(control("pushKey", "memberId", memberId));
		return e.isJsonNull() ? null : e.getAsString();
	}

	/** 会員が registQuestionnaire で送ったアンケート回答の本文（JSON 配列、送られた順） */
	public static String questionnaireAnswers(String memberId) {
		return control("answers", "memberId", memberId);
	}

	/** versionUp が答える最新バージョン（"010100" など）を変える */
	public static void setLatestVersion(String version) {
		control("latestVersion", "version", version);
	}

	/** アップロードされたファイル（ログなど）の「パラメータ名 ファイル名 バイト数」の一覧 */
	public static List<String> uploads() {
		String body = control("uploads");
		List<String> list = new ArrayList<String>();
		for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
			list.add(e.getAsString());
		}
		return list;
	}

	private static String control(String op, String... kv) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		StandInServer s;
		synchronized (StandInServer.class) {
			s = running;
		}
		if (s == null && !external) {
			s = start();
		}
		if (s != null) {
			return s.doControl(op, params);
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/standin/" + op).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(formEncode(params).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server control " + op + " failed", e);
		}
	}

	private void handleControl(Req req) throws IOException {
		String op = req.path.substring("/standin/".length());
		if (op.equals("ping")) {
			req.sendText(200, "text/plain", "ok");
			return;
		}
		req.sendText(200, "application/json", doControl(op, req.params));
	}

	String doControl(String op, Map<String, String> p) {
		switch (op) {
		case "reset":
			maintenance = false;
			clockOffset = 0;
			api.load();
			twitter.reset();
			pochi.reset();
			break;
		case "maintenance":
			maintenance = "1".equals(p.get("on"));
			break;
		case "clock":
			clockOffset += Long.parseLong(p.get("advance"));
			break;
		case "uploads":
			return api.uploadList();
		default:
			return api.control(op, p);
		}
		return "{}";
	}

	// ------------------------------------------------------------------------------------------
	// 時計と日付
	// ------------------------------------------------------------------------------------------

	static long now() {
		return Instant.now().toEpochMilli() + clockOffset;
	}

	/** yyyyMMddHHmmss（東京時間）。アプリの FocoJSON が読む形 */
	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TZ);
		return f.format(new Date(millis));
	}

	static long parseDate(String s) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			f.setTimeZone(TZ);
			return f.parse(s.length() >= 14 ? s.substring(0, 14) : (s + "00000000000000").substring(0, 14)).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static final Pattern NOW_TOKEN = Pattern.compile("\\{now([+-]\\d+)?([dhm])?\\}");

	/** データの "{base}" をこのサーバーの URL に、"{now-3d}" などを読み込み時点からの日時に置き換える */
	static String substitute(String s, long loadedAt) {
		if (s.indexOf('{') < 0) {
			return s;
		}
		s = s.replace("{base}", BASE);
		Matcher m = NOW_TOKEN.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			long n = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
			String unit = m.group(2) == null ? "d" : m.group(2);
			long ms = unit.equals("d") ? 86400000L : unit.equals("h") ? 3600000L : 60000L;
			m.appendReplacement(sb, date(loadedAt + n * ms));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** JSON の木の文字列を置き換え、名前が "_" で始まる項目（サーバー側だけの値）を除く */
	static JsonElement prepare(JsonElement e, long loadedAt, boolean stripPrivate) {
		if (e.isJsonObject()) {
			JsonObject out = new JsonObject();
			for (Map.Entry<String, JsonElement> ent : e.getAsJsonObject().entrySet()) {
				if (!stripPrivate || !ent.getKey().startsWith("_")) {
					out.add(ent.getKey(), prepare(ent.getValue(), loadedAt, stripPrivate));
				}
			}
			return out;
		} else if (e.isJsonArray()) {
			JsonArray out = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				out.add(prepare(x, loadedAt, stripPrivate));
			}
			return out;
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			return new JsonPrimitive(substitute(e.getAsString(), loadedAt));
		}
		return e;
	}

	JsonObject readJson(String name, long loadedAt, boolean stripPrivate) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
		return prepare(JsonParser.parseString(text), loadedAt, stripPrivate).getAsJsonObject();
	}

	// ------------------------------------------------------------------------------------------
	// HTTP
	// ------------------------------------------------------------------------------------------

	interface Handler {
		void handle(Req req) throws Exception;
	}

	/** 応答をすでに送った、あるいは送るべき HTTP エラー */
	static final class HttpError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void serve(HttpExchange ex, Handler h) {
		try {
			Req req = new Req(ex);
			try {
				h.handle(req);
			} catch (HttpError e) {
				req.sendText(e.status, "text/plain; charset=UTF-8", e.getMessage() + "\n");
			} catch (Exception e) {
				e.printStackTrace();
				req.sendText(500, "text/plain; charset=UTF-8", "stand-in error: " + e + "\n");
			}
		} catch (IOException e) {
			// 接続が切れた
		} finally {
			ex.close();
		}
	}

	/** 受け取ったリクエスト: クエリ、フォーム、マルチパート、JSON 本文のパラメータをまとめて持つ */
	static final class Req {
		final HttpExchange ex;
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();
		JsonObject json;
		byte[] body;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			this.method = ex.getRequestMethod();
			this.path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			type = type == null ? "" : type;
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(type);
			} else if (type.startsWith("application/json")) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{")) {
					json = JsonParser.parseString(text).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : json.entrySet()) {
						if (e.getValue().isJsonPrimitive()) {
							params.put(e.getKey(), e.getValue().getAsString());
						}
					}
				}
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String raw) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				// 同じ名前が空の値で重ねて来ても（site_ids=1&site_ids）、先の値を残す
				if (!k.isEmpty() && (!params.containsKey(k) || params.get(k).isEmpty())) {
					params.put(k, v);
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		private void parseMultipart(String type) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (!m.find()) {
				return;
			}
			byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delim, start);
				if (headerEnd < 0 || next < 0) {
					break;
				}
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				int contentEnd = next - 2; // CRLF before the delimiter
				byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
				String name = headerValue(headers, "name");
				String filename = headerValue(headers, "filename");
				if (name != null) {
					if (filename != null) {
						Matcher ct = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n;]+)").matcher(headers);
						files.put(name, new Part(name, filename, ct.find() ? ct.group(1).trim() : "application/octet-stream", content));
					} else {
						params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static String headerValue(String headers, String key) {
			Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pat, int from) {
			outer:
			for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
				for (int j = 0; j < pat.length; j++) {
					if (data[i + j] != pat[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		String get(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		void send(int status, String type, byte[] data) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(data);
				}
			}
		}

		void sendText(int status, String type, String text) throws IOException {
			send(status, type, text.getBytes(StandardCharsets.UTF_8));
		}

		void sendJson(int status, JsonElement json) throws IOException {
			sendText(status, "application/json; charset=UTF-8", GSON.toJson(json));
		}
	}

	/** マルチパートで届いたファイル */
	static final class Part {
		final String name;
		final String filename;
		final String contentType;
		final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	static String formEncode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
