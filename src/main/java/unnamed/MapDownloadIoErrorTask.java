/*
 * Runnable that forwards an I/O failure's message from a map update task to SLMapHandler as an
 * updated-map error for that task's handler.
 */
package unnamed;

import com.galtanor.slutilities.SLMapHandler;

import java.io.IOException;

final class MapDownloadIoErrorTask implements Runnable {

	private MapDownloadTask parentTask;
	private final IOException error;

	MapDownloadIoErrorTask(MapDownloadTask parent, IOException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		MapDownloadTask task = this.parentTask;
		SLMapHandler.notifyUpdatedMapError(task.mapHandler, this.error.getMessage());
	}
}
