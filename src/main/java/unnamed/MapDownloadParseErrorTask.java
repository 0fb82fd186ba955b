/*
 * Runnable that turns an SLIndoorLocationException from a map update task into an updated-map
 * error, passing the exception's message and the parent task's map handler to SLMapHandler.
 */
package unnamed;

import com.galtanor.slutilities.SLMapHandler;
import com.galtanor.slutilities.type.SLIndoorLocationException;

final class MapDownloadParseErrorTask implements Runnable {

	private MapDownloadTask parentTask;
	private final SLIndoorLocationException error;

	MapDownloadParseErrorTask(MapDownloadTask parent, SLIndoorLocationException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		MapDownloadTask task = this.parentTask;
		SLMapHandler.notifyUpdatedMapError(task.mapHandler, this.error.getMessage());
	}
}
