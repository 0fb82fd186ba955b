package unnamed;

import com.galtanor.slutilities.SLMapHandler;

import java.io.IOException;

/**
 * Posted by LatestMapDownloadTask. Forwards the I/O failure's message to notifyLatestMapError.
 */
final class LatestMapDownloadIoErrorTask implements Runnable {

	private LatestMapDownloadTask parentTask;
	private final IOException error;

	LatestMapDownloadIoErrorTask(LatestMapDownloadTask parent, IOException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		LatestMapDownloadTask task = this.parentTask;
		SLMapHandler.notifyLatestMapError(task.mapHandler, this.error.getMessage());
	}

}
