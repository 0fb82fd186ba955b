package unnamed;

import com.galtanor.slutilities.SLMapHandler;

import java.io.IOException;

/**
 * Posted by MapUploadTask. Forwards the I/O failure's message to notifyLatestMapError.
 */
final class MapUploadIoErrorTask implements Runnable {

	private MapUploadTask parentTask;
	private final IOException error;

	MapUploadIoErrorTask(MapUploadTask parent, IOException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		MapUploadTask task = this.parentTask;
		SLMapHandler.notifyLatestMapError(task.mapHandler, this.error.getMessage());
	}

}
