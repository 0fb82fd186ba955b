/*
 * Downloads gzip-compressed map files from the configured server and opens a stored version again.
 * fetchMaxVersion asks the server for the newest version number. downloadMap saves one file as
 * custID plus the server-supplied name, checks its size and returns the version parsed from that
 * name. openLocalMap finds the file again by rebuilding the same name pattern, so the naming in
 * downloadMap and openLocalMap must stay in step.
 */
package unnamed;

import com.galtanor.slutilities.type.SLIndoorLocationException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MapDownloader {
	/**
	 * Read once when the class is initialized, so a server URL changed in Settings afterwards is
	 * not seen by this class.
	 */
	private static final String baseUrl = Settings.getInstance().getServerUrl();

	private MapIndex mapIndex = null;

	/**
	 * Splits on '_' and '.' and parses the second-to-last piece, so "C1map_7.slm" gives ["C1map",
	 * "7", "slm"] and returns 7; a non-numeric piece yields -1.
	 */
	protected static int parseMapVersion(String filename) {
		String[] components = filename.split("[_\\.]");
		int result = -1;
		try {
			String temp = components[components.length - 2];
			result = Integer.valueOf(temp);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	/**
	 * Header names are matched ignoring case, as HTTP defines them. -1 when absent, which
	 * downloadMap then treats as an interrupted download.
	 */
	private static long getContentLength(HttpResponse response) {
		Header[] headers = response.getAllHeaders();
		for (int i = 0; i < headers.length; ++i) {
			if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
				String value = headers[i].getValue();
				return Long.valueOf(value);
			}
		}
		return -1;
	}

	/**
	 * Opens only the file named as downloadMap stores it, custID + mapId + "_" + version + ".slm",
	 * not other maps whose names include mapId. The caller must close the returned stream.
	 */
	public static InputStream openLocalMap(String mapId, String custID, Integer mapVersion, File mapDirectory)
			throws SLIndoorLocationException, IOException {
		if (mapId == null || mapVersion == null) {
			throw new SLIndoorLocationException("Local map could not be opened!");
		}

		int version = mapVersion;

		File localFile = null;

		File[] localMapList = mapDirectory.listFiles();
		for (int i = 0; localMapList != null && i < localMapList.length; ++i) {
			String tempName = localMapList[i].getName();
			// Worked example for custID C1 and mapId m1: C1m12_3.slm parses to 3 and rebuilds as
			// C1m1_3.slm, so it fails the equality, while C1m1_3.slm passes.
			if (tempName.endsWith(".slm") && tempName.equals(custID + mapId + "_" + parseMapVersion(tempName) + ".slm")) {
				int tempVersion = parseMapVersion(tempName);
				if (tempVersion == version) {
					localFile = localMapList[i];
				}
			}
		}
		if (localFile == null) {
			throw new SLIndoorLocationException("Could not find local file!");
		}

		FileInputStream fileInput = new FileInputStream(localFile);
		// The GZIPInputStream constructor reads the gzip header at once, so a file that is not
		// gzip data fails here with an IOException.
		return new GZIPInputStream(fileInput);
	}

	/**
	 * Returns the filename parameter of the first Content-Disposition header whose first element
	 * is "attachment"; any other shape yields null, which downloadMap reports as wrong customer or
	 * user IDs.
	 */
	private static String getContentDispositionFilename(HttpResponse response) {
		String filename = null;
		Header[] headers = response.getAllHeaders();
		for (int i = 0; i < headers.length; ++i) {
			if (headers[i].getName().equalsIgnoreCase("Content-Disposition")) {
				HeaderElement[] elements = headers[i].getElements();

				if (elements.length > 0) {
					HeaderElement element = elements[0];
					if (element.getName().equalsIgnoreCase("attachment")) {
						NameValuePair param = element.getParameterByName("filename");

						if (param != null) {
							filename = param.getValue().toString();
							break;
						}
					}
				}
			}
		}
		return filename;
	}

	/**
	 * Reads only the first response line: "maxVersion=12" returns 12, while any other line, an
	 * empty body or any exception during the request returns -1.
	 */
	protected int fetchMaxVersion(String mapID, String custID, String uuid) {
		String veString = baseUrl + "/getmapinfo?&mapid=" + mapID + "&custid=" + custID + "&userid=" + uuid
				+ "&sdkversion=" + Settings.getInstance().getSdkVersion().toString();

		BufferedReader streamReader = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(veString);

			HttpResponse response = client.execute(request);
			InputStream responseStream = response.getEntity().getContent();
			streamReader = new BufferedReader(new InputStreamReader(responseStream));
			String input = streamReader.readLine();

			if (input.indexOf("maxVersion=") == 0)
				return Integer.valueOf(input.substring("maxVersion=".length()));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(streamReader);
		}

		return -1;
	}

	/**
	 * Returns the version parsed from the saved name. On any failure it deletes a partly written
	 * file and throws the original exception, checked ones included, through rethrowUnchecked even
	 * though none are declared.
	 */
	public final Integer downloadMap(String mapID, String custID, String uuid, File mapSavePath) {
		String urlString;
		InputStream responseStream = null;
		FileOutputStream outputStream = null;
		File outputFile = null;
		
		try {
			if (!mapSavePath.isDirectory()) {
				throw new SLIndoorLocationException("Error in write directory!");
			}
			urlString = baseUrl + "/getmap?&mapid=" + mapID + "&custid=" + custID + "&userid=" + uuid + "&sdkversion="
					+ Settings.getInstance().getSdkVersion();

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);

			HttpResponse response = client.execute(request);

			responseStream = response.getEntity().getContent();
			String filename = getContentDispositionFilename(response);
			long contentLength = getContentLength(response);
			if (filename == null) {
				throw new SLIndoorLocationException("Wrong CustomerID/UserID!");
			}

			filename = custID + filename;

			int len = 0;
			long downloadSize = 0;
			byte[] buffer = new byte[1024];
			outputFile = new File(mapSavePath.getAbsolutePath() + File.separator + filename);
			// Rejects a server-supplied name whose canonical path resolves outside mapSavePath,
			// for example one containing "../".
			if (!isInsideDirectory(outputFile, mapSavePath)) {
				throw new SLIndoorLocationException("Invalid map file name!");
			}
			outputStream = new FileOutputStream(outputFile);

			while ((len = responseStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);

				downloadSize += len;
			}
			outputStream.close();
			responseStream.close();

			// A missing Content-Length leaves contentLength at -1, which never equals the byte
			// count, so such a response counts as interrupted and its file is deleted.
			if (downloadSize != contentLength) {
				outputFile.delete();
				throw new SLIndoorLocationException("The download was interrupted!");
			}
			return parseMapVersion(filename);
		} catch (Throwable e) {
			closeQuietly(outputStream);
			closeQuietly(responseStream);
			// outputStream is non-null only after outputFile was created and opened, so only a
			// file this call began writing is deleted.
			if (outputStream != null) {
				outputFile.delete();
			}
			throw rethrowUnchecked(e);
		}
	}

	private static boolean isInsideDirectory(File file, File directory) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/maps2 from matching the prefix
		// /data/maps.
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	/**
	 * Skips null and ignores close failures, so cleanup never replaces the exception being
	 * handled.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	// Rethrows any exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased and unchecked, so the original throwable propagates as is; the
		// RuntimeException return type only lets callers write throw before the call.
		throw (T) thrown;
	}

}
