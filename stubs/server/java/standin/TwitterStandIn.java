/*
 * Stand-in（代替サーバー）: 本物の Twitter ではない。Twitter のサインイン（/twitter/oauth/）にこの端末で答える。
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.HttpError;
import standin.StandInServer.Req;

/**
 * Twitter のサインイン（OAuth 1.0a）の代わり（/twitter/oauth/…）: リクエストトークン、許可ページ、
 * アクセストークン。署名は確かめず、トークンとベリファイアの対応だけを確かめる。
 */
final class TwitterStandIn {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"");

	private final SecureRandom random = new SecureRandom();
	/** リクエストトークン → {secret, callback, verifier} */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();

	synchronized void reset() {
		requestTokens.clear();
	}

	synchronized void handle(Req req) throws IOException {
		String path = req.path.substring("/twitter/".length());
		Map<String, String> oauth = oauthParams(req);
		switch (path) {
		case "oauth/request_token": {
			if (oauth.get("oauth_consumer_key") == null) {
				throw new HttpError(401, "oauth_consumer_key is needed");
			}
			String token = token();
			String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob";
			requestTokens.put(token, new String[] {token(), callback, null});
			req.sendText(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token)[0]
					+ "&oauth_callback_confirmed=true");
			return;
		}
		case "oauth/authorize":
		case "oauth/authenticate": {
			String token = oauth.get("oauth_token");
			String[] t = token == null ? null : requestTokens.get(token);
			if (t == null) {
				throw new HttpError(401, "unknown oauth_token");
			}
			if (t[2] == null) {
				t[2] = token();
			}
			String back = t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[2];
			if ("1".equals(req.get("approve"))) {
				req.ex.getResponseHeaders().set("Location", back);
				req.send(302, "text/plain", new byte[0]);
				return;
			}
			req.sendText(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html lang=\"ja\"><head><meta charset=\"UTF-8\">"
					+ "<title>連携の許可</title></head><body><p>アプリに Twitter アカウント（代替）の利用を許可しますか？</p>"
					+ "<p><a id=\"allow\" href=\"" + back + "\">許可する</a></p></body></html>");
			return;
		}
		case "oauth/access_token": {
			String token = oauth.get("oauth_token");
			String[] t = token == null ? null : requestTokens.get(token);
			if (t == null || t[2] == null || !t[2].equals(oauth.get("oauth_verifier"))) {
				throw new HttpError(401, "invalid request token or verifier");
			}
			requestTokens.remove(token);
			req.sendText(200, "text/plain", "oauth_token=100001-" + token() + "&oauth_token_secret=" + token()
					+ "&user_id=100001&screen_name=standin_user");
			return;
		}
		default:
			throw new HttpError(404, "no such path");
		}
	}

	/** Authorization ヘッダーの oauth_* と、クエリ・本文の oauth_* */
	private static Map<String, String> oauthParams(Req req) {
		Map<String, String> out = new HashMap<String, String>();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (e.getKey().startsWith("oauth_")) {
				out.put(e.getKey(), e.getValue());
			}
		}
		String auth = req.ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = OAUTH_PARAM.matcher(auth);
			while (m.find()) {
				out.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	private String token() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}
}
