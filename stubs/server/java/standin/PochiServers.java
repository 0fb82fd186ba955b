/*
 * Stand-in（代替サーバー）: 本物の CMS・ユーザー管理サーバーではない。pochi の CMS（/cms/）とユーザー管理（/usermgr/）にこの端末で答える。
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer.HttpError;
import standin.StandInServer.Req;

/**
 * pochi の CMS（/cms/… : api/search、api/annotations、api/layers、api/categories、フロアナビ zip、画像と詳細ページ）と
 * ユーザー管理（/usermgr/users/…、お気に入り）の代わり。サイト・カテゴリ・レイヤー・告知は stubs/data/cms.json、
 * スポットは基本情報のショップと設備から作る。フロアナビ zip は stubs/data/floornavi の SQLite と
 * 地図タイルを起動後に固める。
 */
final class PochiServers {

	private final StandInServer server;
	/** uuid → お気に入り（favorite_id と spot_id / site_id / layer_id のどれか一つ） */
	private final Map<String, List<JsonObject>> users = new LinkedHashMap<String, List<JsonObject>>();
	private int nextFavorite = 1;
	private byte[] floornaviZip;

	PochiServers(StandInServer server) {
		this.server = server;
	}

	synchronized void reset() {
		users.clear();
		nextFavorite = 1;
	}

	private JsonObject cms() throws IOException {
		return server.readJson("cms.json", StandInServer.now(), false);
	}

	// ------------------------------------------------------------------------------------------
	// CMS
	// ------------------------------------------------------------------------------------------

	void handleCms(Req req) throws IOException {
		String path = req.path.substring("/cms/".length());
		if (path.contains("..")) {
			throw new HttpError(400, "bad path");
		}
		switch (path) {
		case "api/search":
			req.sendJson(200, search(req));
			return;
		case "api/annotations":
			req.sendJson(200, annotations(req));
			return;
		case "api/layers":
			req.sendJson(200, cms().getAsJsonArray("layers"));
			return;
		case "api/categories":
			req.sendJson(200, cms().getAsJsonArray("categories"));
			return;
		default:
		}
		if (path.startsWith("floornavi/") && path.endsWith(".zip")) {
			req.send(200, "application/zip", floornaviZip());
		} else if (path.startsWith("detail/")) {
			req.sendText(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html lang=\"ja\"><head><meta charset=\"UTF-8\"><title>"
					+ path + "</title></head><body><p>詳細ページ " + path + "（代替サーバーのページ）</p></body></html>");
		} else {
			ContentFiles.sendFile(req, new File(server.dataDir, "cdn/" + path));
		}
	}

	/**
	 * spot_ids があればそのスポットだけ、site_ids だけならそのサイトだけ、どちらも無ければキーワードと
	 * カテゴリで絞った両方を、lat/lon に近い順に count 件まで。
	 */
	JsonObject search(Req req) throws IOException {
		Set<String> siteIds = ids(req.get("site_ids"));
		Set<String> spotIds = ids(req.get("spot_ids"));
		Set<String> categories = ids(req.get("categories"));
		String keywords = req.get("keywords");
		JsonObject site = cms().getAsJsonObject("site");
		JsonArray sites = new JsonArray();
		JsonArray spots = new JsonArray();
		if (spotIds == null && (siteIds == null || siteIds.contains(IplassApi.str(site, "_id"))) && matches(site, keywords, null, categories)) {
			sites.add(site);
		}
		if (siteIds == null || spotIds != null) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject spot : spots()) {
				if ((spotIds == null || spotIds.contains(IplassApi.str(spot, "_id")))
						&& matches(spot, keywords, spot.getAsJsonArray("_categoryIds"), categories)) {
					found.add(spot);
				}
			}
			if (req.get("lat") != null && req.get("lon") != null) {
				double lat = Double.parseDouble(req.get("lat"));
				double lon = Double.parseDouble(req.get("lon"));
				found.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
			}
			int count = req.get("count") == null ? found.size() : Integer.parseInt(req.get("count"));
			for (JsonObject spot : found.subList(0, Math.min(count, found.size()))) {
				JsonObject out = spot.deepCopy();
				out.remove("_categoryIds");
				spots.add(out);
			}
		}
		JsonObject out = new JsonObject();
		out.add("sites", sites);
		out.add("spots", spots);
		return out;
	}

	private static Set<String> ids(String value) {
		if (value == null || value.equals("null")) {
			return null;
		}
		Set<String> out = new LinkedHashSet<String>();
		for (String s : value.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out.isEmpty() ? null : out;
	}

	private static boolean matches(JsonObject place, String keywords, JsonArray categoryIds, Set<String> categories) {
		if (categories != null) {
			boolean hit = false;
			for (JsonElement c : categoryIds == null ? place.getAsJsonArray("category_ids") : categoryIds) {
				hit |= categories.contains(c.getAsString());
			}
			if (!hit) {
				return false;
			}
		}
		if (keywords != null) {
			String names = place.getAsJsonArray("language_properties").toString();
			for (String k : keywords.split("[\\s　]+")) {
				if (!k.isEmpty() && !names.contains(k)) {
					return false;
				}
			}
		}
		return true;
	}

	private static double distance(JsonObject place, double lat, double lon) {
		JsonObject loc = place.getAsJsonObject("location");
		double dlat = loc.get("lat").getAsDouble() - lat;
		double dlon = loc.get("lon").getAsDouble() - lon;
		return dlat * dlat + dlon * dlon;
	}

	/** 基本情報のショップと設備を pochi のスポットの形にする */
	private List<JsonObject> spots() {
		Map<String, JsonObject> regions = server.api.baseItems("spot");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (String type : new String[] {"shop", "equipment"}) {
			for (JsonObject p : server.api.baseItems(type).values()) {
				String name = IplassApi.str(p, type + "Name");
				JsonObject region = regions.get(IplassApi.str(p.getAsJsonObject("representativeSpot"), "oid"));
				JsonObject spot = new JsonObject();
				spot.addProperty("_id", IplassApi.str(p, "contentId"));
				spot.addProperty("site_id", "1");
				spot.addProperty("floor_name", region == null ? "" : IplassApi.str(region.getAsJsonObject("area"), "name"));
				JsonObject loc = new JsonObject();
				loc.addProperty("lat", region == null ? 35.6246 : region.get("latitude").getAsDouble());
				loc.addProperty("lon", region == null ? 139.7392 : region.get("longitude").getAsDouble());
				spot.add("location", loc);
				spot.add("language_properties", names("name", name, IplassApi.str(p, type + "NameKana")));
				JsonObject cat = p.getAsJsonObject("representativeCategory");
				JsonArray categoryNames = new JsonArray();
				categoryNames.add(names("name", IplassApi.str(cat, "name"), null));
				spot.add("category_names", categoryNames);
				JsonArray categoryIds = new JsonArray();
				categoryIds.add(IplassApi.str(cat, "oid"));
				if (cat.has("broadCategory")) {
					categoryIds.add(IplassApi.str(cat.getAsJsonObject("broadCategory"), "oid"));
				}
				spot.add("_categoryIds", categoryIds);
				spot.add("icon_image", url("img/icon.png"));
				spot.add("icon", url("img/icon.png"));
				JsonObject effect = new JsonObject();
				effect.add("menu", url("img/shop.png"));
				effect.add("list", url("img/shop.png"));
				effect.add("balloon", url("img/shop.png"));
				JsonObject thumb = new JsonObject();
				thumb.add("effect", effect);
				spot.add("thumbnail_small", thumb);
				spot.addProperty("detail_url", "detail/spot-" + IplassApi.str(p, "contentId") + ".html");
				spot.addProperty("grade_type", "1");
				out.add(spot);
			}
		}
		return out;
	}

	private static JsonArray names(String key, String name, String kana) {
		JsonArray a = new JsonArray();
		JsonObject ja = new JsonObject();
		ja.addProperty("language", "ja_JP");
		ja.addProperty(key, name);
		a.add(ja);
		if (kana != null && !kana.isEmpty()) {
			JsonObject k = new JsonObject();
			k.addProperty("language", "ja_JP-kana");
			k.addProperty(key, kana);
			a.add(k);
		}
		return a;
	}

	private static JsonObject url(String u) {
		JsonObject o = new JsonObject();
		o.addProperty("url", u);
		return o;
	}

	/** 告知（site_id / spot_id で絞る）と、その uuid のお気に入り */
	private JsonObject annotations(Req req) throws IOException {
		String site = req.get("site_id");
		String spot = req.get("spot_id");
		JsonArray notifications = new JsonArray();
		for (JsonElement e : cms().getAsJsonArray("notifications")) {
			JsonObject n = e.getAsJsonObject();
			if ((site == null || site.equals(IplassApi.str(n, "site_id"))) && (spot == null || spot.equals(IplassApi.str(n, "spot_id")))) {
				notifications.add(n);
			}
		}
		JsonObject out = new JsonObject();
		out.add("notifications", notifications);
		out.add("favorites", favorites(req.get("uuid")));
		return out;
	}

	/** floornavi.sqlite3、floornavi_extra.sqlite3 と maps/&lt;エリア&gt;/x_y.png */
	private synchronized byte[] floornaviZip() throws IOException {
		if (floornaviZip == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(out)) {
				for (String name : new String[] {"floornavi.sqlite3", "floornavi_extra.sqlite3"}) {
					z.putNextEntry(new ZipEntry(name));
					z.write(Files.readAllBytes(new File(server.dataDir, "floornavi/" + name).toPath()));
					z.closeEntry();
				}
				File[] areas = new File(server.dataDir, "cdn/maps").listFiles();
				Arrays.sort(areas);
				for (File area : areas) {
					File[] tiles = area.listFiles();
					Arrays.sort(tiles);
					for (File t : tiles) {
						z.putNextEntry(new ZipEntry("maps/" + area.getName() + "/" + t.getName()));
						z.write(Files.readAllBytes(t.toPath()));
						z.closeEntry();
					}
				}
			}
			floornaviZip = out.toByteArray();
		}
		return floornaviZip;
	}

	// ------------------------------------------------------------------------------------------
	// ユーザー管理
	// ------------------------------------------------------------------------------------------

	/**
	 * POST users/ → {"uuid"}、GET users/{uuid} → {"exists"}、DELETE users/{uuid}、
	 * users/{uuid}/favorites の GET（一覧）・POST（spot_ids / site_ids / layer_ids を登録、{"favorite_id"}）・DELETE。
	 */
	synchronized void handleUsers(Req req) throws IOException {
		String[] parts = req.path.substring("/usermgr/".length()).split("/");
		if (parts.length == 0 || !parts[0].equals("users")) {
			throw new HttpError(404, "no such path");
		}
		JsonObject out = new JsonObject();
		if (parts.length == 1) {
			if (!req.method.equals("POST")) {
				throw new HttpError(405, "POST only");
			}
			String uuid = UUID.randomUUID().toString();
			users.put(uuid, new ArrayList<JsonObject>());
			out.addProperty("uuid", uuid);
			req.sendJson(200, out);
			return;
		}
		String uuid = parts[1];
		if (parts.length == 2) {
			if (req.method.equals("DELETE")) {
				if (users.remove(uuid) == null) {
					throw new HttpError(404, "no such user");
				}
			} else {
				out.addProperty("exists", users.containsKey(uuid) ? "true" : "false");
			}
			req.sendJson(200, out);
			return;
		}
		if (!parts[2].equals("favorites")) {
			throw new HttpError(404, "no such path");
		}
		List<JsonObject> favs = users.get(uuid);
		if (favs == null) {
			throw new HttpError(404, "no such user");
		}
		String[] target = target(req);
		if (req.method.equals("GET")) {
			req.sendJson(200, favorites(uuid));
			return;
		}
		if (target == null) {
			throw new HttpError(400, "spot_ids, site_ids or layer_ids is needed");
		}
		JsonObject found = null;
		for (JsonObject f : favs) {
			if (target[1].equals(IplassApi.str(f, target[0]))) {
				found = f;
			}
		}
		if (req.method.equals("POST")) {
			if (found == null) {
				found = new JsonObject();
				found.addProperty("favorite_id", "F" + nextFavorite++);
				found.addProperty(target[0], target[1]);
				favs.add(found);
			}
			out.addProperty("favorite_id", IplassApi.str(found, "favorite_id"));
		} else if (req.method.equals("DELETE")) {
			if (found == null) {
				throw new HttpError(404, "no such favorite");
			}
			favs.remove(found);
		} else {
			throw new HttpError(405, "GET, POST or DELETE");
		}
		req.sendJson(200, out);
	}

	private static String[] target(Req req) {
		for (String kind : new String[] {"spot", "site", "layer"}) {
			String v = req.get(kind + "_ids");
			if (v != null) {
				return new String[] {kind + "_id", v};
			}
		}
		return null;
	}

	private synchronized JsonArray favorites(String uuid) {
		JsonArray a = new JsonArray();
		List<JsonObject> favs = uuid == null ? null : users.get(uuid);
		if (favs != null) {
			for (JsonObject f : favs) {
				a.add(f.deepCopy());
			}
		}
		return a;
	}
}
