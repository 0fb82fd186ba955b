package unnamed;

import com.galtanor.slutilities.SLMapHandler;

import org.apache.http.client.ClientProtocolException;

/**
 * Posted by MapUploadTask. Forwards the client protocol failure's message to notifyLatestMapError.
 */
final class MapUploadClientErrorTask implements Runnable {

	private MapUploadTask parentTask;
	private final ClientProtocolException error;

	MapUploadClientErrorTask(MapUploadTask parent, ClientProtocolException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		MapUploadTask task = this.parentTask;
		SLMapHandler.notifyLatestMapError(task.mapHandler, this.error.getMessage());
	}
}
