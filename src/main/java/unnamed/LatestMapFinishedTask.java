/*
 * Runnable that, when run, tells SLMapHandler that the latest map download finished for the
 * handler it was built with.
 */
package unnamed;

import com.galtanor.slutilities.SLMapHandler;

public final class LatestMapFinishedTask implements Runnable{

	private SLMapHandler mapHandler;

	public LatestMapFinishedTask(SLMapHandler mapHandler) {
		this.mapHandler = mapHandler;
	}

	@Override
	public final void run() {
	
		SLMapHandler.notifyLatestMapFinished(this.mapHandler);
	}
}
