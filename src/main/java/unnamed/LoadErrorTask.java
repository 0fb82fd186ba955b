/*
 * Runnable that MapLoadTask posts for an SLIndoorLocationException; running it passes that
 * exception's message to the manager's loading-error notification, on the thread that runs the
 * handler's tasks.
 */
package unnamed;

import com.galtanor.slutilities.SLIndoorLocationManager;
import com.galtanor.slutilities.type.SLIndoorLocationException;

final class LoadErrorTask implements Runnable {
	private MapLoadTask loadTask;
	private final SLIndoorLocationException error;

	LoadErrorTask(MapLoadTask loadTask, SLIndoorLocationException error) {
		this.loadTask = loadTask;
		this.error = error;
	}

	public final void run() {
		SLIndoorLocationManager.notifyLoadingError(this.loadTask.manager, this.error.getMessage());
	}
}
