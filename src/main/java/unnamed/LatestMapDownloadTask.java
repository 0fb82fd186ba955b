package unnamed;

import com.galtanor.slutilities.SLIndoorLocationManager;
import com.galtanor.slutilities.SLMapHandler;
import com.galtanor.slutilities.type.SLIndoorLocationException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * A task that downloads a map configuration.
 */
public final class LatestMapDownloadTask implements Runnable {
	/**
	 * Package-visible so the error tasks can reach the handler.
	 */
	final SLMapHandler mapHandler;
	private final String mapId;
	private final String configName;

	/**
	 * Initializes map download task.
	 * 
	 * @param projectId ID of map to download.
	 * @param configName Name of map configuration to download.
	 */
	public LatestMapDownloadTask(SLMapHandler mapHandler, final String projectId, final String configName) {
		this.mapHandler = mapHandler;
		// The project id is kept in mapId.
		this.mapId = projectId;
		this.configName = configName;
	}

	@Override
	public final void run() {
		try {
			// Fetches the named configuration using the device's unique client id.
			SLMapHandler.getMapDownloader(this.mapHandler).downloadMap(this.mapId, 
				this.configName, 
					SLIndoorLocationManager.getClientId(SLMapHandler.getContext(this.mapHandler)));
			// The finished notice is posted only on success; a failure posts only its error task.
			this.mapHandler.handler.post(this.mapHandler.latestMapFinishedRunnable);
		} catch (ClientProtocolException e) {
			// post the error to the map handler's event handler
			this.mapHandler.handler.post(new LatestMapDownloadClientErrorTask(this, e));
			e.printStackTrace();
		} catch (IOException e) {
			this.mapHandler.handler.post(new LatestMapDownloadIoErrorTask(this, e));
			e.printStackTrace();
		} catch (SLIndoorLocationException e) {
			this.mapHandler.handler.post(new LatestMapDownloadParseErrorTask(this, e));
			e.printStackTrace();
		}
	}
}
