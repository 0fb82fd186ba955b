/*
 * Runnable that MapLoadTask posts to the manager's handler when a ClientProtocolException occurs;
 * running it passes the exception's message to the manager's loading-error notification.
 */
package unnamed;

import com.galtanor.slutilities.SLIndoorLocationManager;

import org.apache.http.client.ClientProtocolException;

final class ClientErrorTask implements Runnable {
	private MapLoadTask loadTask;
	private final ClientProtocolException error;

	ClientErrorTask(MapLoadTask loadTask, ClientProtocolException error) {
		this.loadTask = loadTask;
		this.error = error;
	}

	public final void run() {
		SLIndoorLocationManager.notifyLoadingError(this.loadTask.manager, this.error.getMessage());
	}
}
