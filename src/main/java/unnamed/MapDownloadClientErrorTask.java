/*
 * Runnable that reports a ClientProtocolException from a map update check as an updated-map error,
 * passing only its message and the parent task's map handler to SLMapHandler.
 */
package unnamed;

import com.galtanor.slutilities.SLMapHandler;

import org.apache.http.client.ClientProtocolException;

final class MapDownloadClientErrorTask implements Runnable {

	private MapDownloadTask parentTask;
	private final ClientProtocolException error;

	MapDownloadClientErrorTask(MapDownloadTask parent, ClientProtocolException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		MapDownloadTask task = this.parentTask;
		SLMapHandler.notifyUpdatedMapError(task.mapHandler, this.error.getMessage());
	}
}
