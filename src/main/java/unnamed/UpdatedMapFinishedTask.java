package unnamed;

import com.galtanor.slutilities.SLMapHandler;

/**
 * Runnable wrapper that calls notifyUpdatedMapFinished for its map handler.
 */
public final class UpdatedMapFinishedTask implements Runnable {

	private SLMapHandler mapHandler;

	public UpdatedMapFinishedTask(SLMapHandler mapHandler) {
		this.mapHandler = mapHandler;
	}

	@Override
	public final void run() {
	
		SLMapHandler.notifyUpdatedMapFinished(this.mapHandler);
	}
}
