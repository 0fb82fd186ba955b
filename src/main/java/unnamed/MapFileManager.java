package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtanor.slutilities.type.SLIndoorLocationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The MapFileManager class is a subclass of MapDownloader and provides additional functionalities
 * like automatically deleting older maps and checking for available map updates.
 */
public final class MapFileManager extends MapDownloader {
	/**
	 * Supplies the files directory that holds the .slm maps and the connectivity service. Every
	 * file lookup and deletion in this class goes through it.
	 */
	private Context context;



	/**
	 * Creates a {@link MapFileManager} instance. If the version of the SDK is different from the version
	 * of the SDK that has been used the last time this SDK was used, all available maps are deleted.
	 * @param ctx The context whose files directory holds the maps.
	 */
	public MapFileManager(Context ctx) {
		this.context = ctx;

		// Null on first use, when no version has been stored yet. That case also deletes the maps.
		Version lastSDKVersion = PreferenceStore.getInstance(context).getSdkVersion();
		Version currentSDKVersion = Settings.getInstance().getSdkVersion();
		// compareVersion pads missing parts with zeros, so a change from "1.1" to "1.1.0" keeps
		// the maps, while "1.1.2" to "1.1.3" deletes them.
		if (lastSDKVersion == null || currentSDKVersion.compareVersion(lastSDKVersion) != 0){
			// Delete ALL maps if the SDK version differs from the last one
			String[] fList = ctx.fileList();
			for (int i=0; i<fList.length; i++) {
				// Only files ending in .slm are removed. Anything else in the files directory
				// survives the version change.
				if (fList[i].endsWith(".slm")){
					ctx.deleteFile(fList[i]);
				}
			}
			// Store the current SDK version to check if maps need to be deleted at the next time
			PreferenceStore.getInstance(context).setSdkVersion(currentSDKVersion);
		}
	}






	/**
	 * Checks if this device is connected to the internet.
	 *
	 * @return True if connection is available, false otherwise.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) 	context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, so the null check must come before isConnected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni!=null && ni.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the latest available version for a map stored locally or -1 if no file exist.
	 *
	 * @param mapName The name of the the map that is relevant.
	 * @param customerId The customer ID the map was downloaded with.
	 * @return The latest available version of the map locally or -1 if no file exist.
	 */
	private int latestVersion(String mapName, String customerId) {
		// Stays -1 when no matching file exists, so any server version of 0 or more counts as
		// newer in checkUpdate.
		int latestVersion = -1;
		String[] fList = context.fileList();
		for (int i=0; i<fList.length; i++) {
			// Only files named as downloadMap stores them, customerId + mapName + "_" + version + ".slm",
			// count for mapName; other maps whose names include mapName do not.
			if (fList[i].endsWith(".slm") && fList[i].equals(customerId + mapName + "_" + parseMapVersion(fList[i]) + ".slm")) {
				int version = parseMapVersion(fList[i]);
				if (version>latestVersion) {
					latestVersion = version;
				}
			}
		}
		return latestVersion;
	}


	/**
	 * Returns the latest map version that is online, or -1 if this device is not connected.
	 *
	 * @param mapName The name of the the map that is relevant.
	 * @param customerId The customer ID.
	 * @param userId The user ID.
	 * @return The latest map version that is online, or -1 if this device is not connected.
	 */
	@Override
	protected final int fetchMaxVersion(String mapName, String customerId, String userId) {
		// When offline, this returns -1 without a server request, and checkUpdate reads -1 as
		// nothing to download.
		if (!isOnline()) {
			return -1;
		} else {
			return super.fetchMaxVersion(mapName, customerId, userId);
		}
	}


	/**
	 * Returns an InputStream to a locally available map, identified by map name and map version.
	 *
	 * @param mapName The name of the the map that is relevant.
	 * @param customerId The customer ID the map was downloaded with.
	 * @param mapVersion The requested version of the map.
	 * @return The InputStream to the requested map data.
	 * @throws SLIndoorLocationException
	 * @throws IOException
	 */
	public final InputStream openMapStream(String mapName, String customerId, Integer mapVersion) throws SLIndoorLocationException, IOException {
		return openLocalMap(mapName, customerId, mapVersion, context.getFilesDir());
	}

	/**
	 * Checks for an available map update and downloads it if the server has a newer version than
	 * the local one. Stored maps of the same map name older than the newest local one are deleted.
	 *
	 * @param mapName The name of the the map that is relevant.
	 * @param customerId The customer ID.
	 * @param userId The user ID.
	 * @return The latest available map version, or -1 if no map is available online or in local storage.
	 * @throws SLIndoorLocationException
	 */
	public final Integer checkUpdate(String mapName, String customerId, String userId) throws SLIndoorLocationException, IOException {
		Integer latestVersionExisting = null;

		// get max version form server - if no connection -> -1
		int maxVersion = fetchMaxVersion(mapName, customerId, userId);

		boolean newMapExists;
		// The maxVersion>=0 test keeps an offline result from counting. The strict > skips the
		// download when the versions are equal. Example: with local 3, server 3 downloads nothing
		// and server 4 downloads.
		newMapExists = maxVersion>=0 && maxVersion>latestVersion(mapName, customerId);
		if (newMapExists) {
			latestVersionExisting = downloadMap(mapName, customerId, userId);
		}

		// Still null only when no download ran. Then the newest local version is returned, or -1
		// when none is stored.
		if (latestVersionExisting == null) {
			// no new map -> latest local map
			latestVersionExisting = latestVersion(mapName, customerId);
		}


		// delete older local maps
		int latestMapVersion = latestVersion(mapName, customerId);
		// The newest version is read after the download, so the new file is the one kept. Example:
		// with local 2 and 3 and a download of 4, files 2 and 3 are deleted.
		String[] fList = context.fileList();
		for (int i=0; i<fList.length; i++) {
			// The strict < keeps every file at the newest version. Only this map's own files, named
			// as in latestVersion, are compared and deleted.
			if (fList[i].endsWith(".slm") && fList[i].equals(customerId + mapName + "_" + parseMapVersion(fList[i]) + ".slm") && parseMapVersion(fList[i]) < latestMapVersion) {
				context.deleteFile(fList[i]);
			}
		}

		return latestVersionExisting;
	}


	/**
	 * Downloads the newest map version into the files directory of the context.
	 *
	 * @param mapName The name of the the map that is relevant.
	 * @param customerId The customer ID.
	 * @param userId The user ID.
	 * @return The version of the downloaded map.
	 * @throws SLIndoorLocationException If this device is not connected to the internet.
	 */
	public final Integer downloadMap(String mapName, String customerId, String userId) throws SLIndoorLocationException, IOException {
		// Checked again here because downloadMap is public and can be called without checkUpdate.
		if (!isOnline()) {
			throw new SLIndoorLocationException("Not Connected to internet!");
		}
		// Storing into the files directory is what lets latestVersion and openMapStream find the
		// download.
		return super.downloadMap(mapName, customerId, userId, context.getFilesDir()).intValue();
	}
}
