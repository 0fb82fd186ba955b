/*
 * Carries a map exception from a download task so that its message can be reported later, through
 * the parent task's map handler, when this runnable runs.
 */
package unnamed;

import com.galtanor.slutilities.SLMapHandler;
import com.galtanor.slutilities.type.SLIndoorLocationException;

/**
 * Posted by LatestMapDownloadTask. Forwards the map exception's message to notifyLatestMapError.
 */
final class LatestMapDownloadParseErrorTask implements Runnable {

	private LatestMapDownloadTask parentTask;
	private final SLIndoorLocationException error;

	LatestMapDownloadParseErrorTask(LatestMapDownloadTask parent, SLIndoorLocationException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		LatestMapDownloadTask task = this.parentTask;
		// Only the message text is passed on; the exception's type and stack trace are not.
		SLMapHandler.notifyLatestMapError(task.mapHandler, this.error.getMessage());
	}
}
