/*
 * Runnable that MapLoadTask posts for an IOException; running it reports the exception's message
 * through the manager's loading-error notification.
 */
package unnamed;

import com.galtanor.slutilities.SLIndoorLocationManager;

import java.io.IOException;

final class IoErrorTask implements Runnable {
	private MapLoadTask loadTask;
	private final IOException error;

	IoErrorTask(MapLoadTask loadTask, IOException error) {
		this.loadTask = loadTask;
		this.error = error;
	}

	public final void run() {
		SLIndoorLocationManager.notifyLoadingError(this.loadTask.manager, this.error.getMessage());
	}
}
