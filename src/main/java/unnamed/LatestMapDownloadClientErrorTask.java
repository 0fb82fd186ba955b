package unnamed;

import com.galtanor.slutilities.SLMapHandler;

import org.apache.http.client.ClientProtocolException;

/**
 * Posted by LatestMapDownloadTask. Forwards the client protocol failure's message to notifyLatestMapError.
 */
final class LatestMapDownloadClientErrorTask implements Runnable {

	private LatestMapDownloadTask parentTask;
	private final ClientProtocolException error;

	LatestMapDownloadClientErrorTask(LatestMapDownloadTask parent, ClientProtocolException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		LatestMapDownloadTask task = this.parentTask;
		SLMapHandler.notifyLatestMapError(task.mapHandler, this.error.getMessage());
	}
}
