/*
 * Stand-in（代替サーバー）: 本物の配信サーバー（CDN）ではない。アプリが読む配信ファイル（/cdn/）をこの端末で返す。
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer.HttpError;
import standin.StandInServer.Part;
import standin.StandInServer.Req;

/**
 * 配信ファイルの代わり（/cdn/…）: 基本情報 JSON（"_" で始まる項目を除き URL を埋める）、エリアの地図 zip
 * （stubs/data/cdn/maps/&lt;エリア&gt;/ のタイルを起動後に固めたもの）、アップロードされた画像、
 * アンケート JSON、画像や利用規約などのファイル。
 */
final class ContentFiles {

	private final StandInServer server;
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();

	ContentFiles(StandInServer server) {
		this.server = server;
	}

	void handle(Req req) throws IOException {
		String path = req.path.substring("/cdn/".length());
		if (path.contains("..")) {
			throw new HttpError(400, "bad path");
		}
		if (server.maintenance && (path.startsWith("base/") || path.startsWith("maps/"))) {
			req.sendText(503, "text/plain", "maintenance\n");
			return;
		}
		if (path.startsWith("base/") && path.endsWith(".json")) {
			String name = path.substring(0, path.length() - 5);
			if (!new File(server.dataDir, name + ".json").isFile()) {
				throw new HttpError(404, "no such file: " + path);
			}
			req.sendJson(200, server.readJson(name + ".json", StandInServer.now(), true));
		} else if (path.startsWith("maps/") && path.endsWith(".zip")) {
			String area = path.substring(5, path.length() - 4);
			req.send(200, "application/zip", mapZip(area));
		} else if (path.startsWith("upload/")) {
			Part p = server.api.image(path);
			if (p == null) {
				throw new HttpError(404, "no such file: " + path);
			}
			req.send(200, p.contentType, p.data);
		} else if (path.startsWith("questionnaire/")) {
			if (!new File(server.dataDir, "cdn/" + path).isFile()) {
				throw new HttpError(404, "no such file: " + path);
			}
			req.sendJson(200, server.readJson("cdn/" + path, StandInServer.now(), false));
		} else if (path.equals("api/search")) {
			// FocoAppDefs.kCDNUrl + "api/search"（FloornaviChecker）は CMS の検索と同じ
			req.sendJson(200, server.pochi.search(req));
		} else if (path.startsWith("qr/") || path.startsWith("sns/") || path.startsWith("shop/")) {
			page(req, path);
		} else {
			sendFile(req, new File(server.dataDir, "cdn/" + path));
		}
	}

	/** エリアのタイル（x_y.png）を平らに並べた zip */
	synchronized byte[] mapZip(String area) throws IOException {
		byte[] zip = zips.get(area);
		if (zip == null) {
			File dir = new File(server.dataDir, "cdn/maps/" + area);
			File[] tiles = dir.listFiles();
			if (tiles == null) {
				throw new HttpError(404, "no such map: " + area);
			}
			Arrays.sort(tiles);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(out)) {
				for (File t : tiles) {
					z.putNextEntry(new ZipEntry(t.getName()));
					z.write(Files.readAllBytes(t.toPath()));
					z.closeEntry();
				}
			}
			zip = out.toByteArray();
			zips.put(area, zip);
		}
		return zip;
	}

	private static void page(Req req, String path) throws IOException {
		req.sendText(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html lang=\"ja\"><head><meta charset=\"UTF-8\">"
				+ "<title>" + path + "</title></head><body><p>" + path + "（代替サーバーのページ）</p></body></html>");
	}

	static void sendFile(Req req, File f) throws IOException {
		if (!f.isFile()) {
			throw new HttpError(404, "no such file: " + f.getName());
		}
		req.send(200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		} else if (n.endsWith(".json")) {
			return "application/json; charset=UTF-8";
		} else if (n.endsWith(".zip")) {
			return "application/zip";
		}
		return "application/octet-stream";
	}
}
