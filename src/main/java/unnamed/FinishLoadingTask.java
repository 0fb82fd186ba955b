/*
 * Runnable that holds a manager; running it calls SLIndoorLocationManager.finishLoading on that
 * manager.
 */
package unnamed;

import com.galtanor.slutilities.SLIndoorLocationManager;

public final class FinishLoadingTask implements Runnable {
	private SLIndoorLocationManager manager;
	
	public FinishLoadingTask(SLIndoorLocationManager manager) {
		this.manager = manager;
	}
	
	public final void run() {
		SLIndoorLocationManager.finishLoading(manager);
	}
}
