package unnamed;

import com.galtanor.slutilities.SLIndoorLocationManager;
import com.galtanor.slutilities.SLMapHandler;
import com.galtanor.slutilities.type.SLIndoorLocationException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * A task that checks for map update and downloads it if necessary.
 */
public final class MapDownloadTask implements Runnable {
	/**
	 * Package-visible so the error tasks can reach the handler.
	 */
	final SLMapHandler mapHandler;
	private final String mapId;
	private final String userId;

	/**
	 * Initializes map update task.
	 * 
	 * @param mapId  ID of map to download.
	 * @param userId ID of application user.
	 */
	public MapDownloadTask(SLMapHandler mapHandler, final String mapId, final String userId) {
		this.mapHandler = mapHandler;
		this.mapId = mapId;
		this.userId = userId;
	}

	@Override
	public final void run() {
		try {
			SLMapHandler.getMapDownloader(this.mapHandler).checkUpdate(this.mapId, this.userId,
					SLIndoorLocationManager.getClientId(SLMapHandler.getContext(this.mapHandler)));
		} catch (ClientProtocolException e) {
			// post the error to the map handler's event handler
			this.mapHandler.handler.post(new MapDownloadClientErrorTask(this, e));
			e.printStackTrace();
		} catch (IOException e) {
			// Each failure is reported through the map handler's handler as an updated-map error.
			this.mapHandler.handler.post(new MapDownloadIoErrorTask(this, e));
			e.printStackTrace();
		} catch (SLIndoorLocationException e) {
			this.mapHandler.handler.post(new MapDownloadParseErrorTask(this, e));
			e.printStackTrace();
		}
		// Posted after any error task, so the error arrives before the finished notice. It is
		// posted on success and failure alike.
		this.mapHandler.handler.post(this.mapHandler.updatedMapFinishedRunnable);
	}
}
