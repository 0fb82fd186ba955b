package unnamed;

import com.galtanor.slutilities.SLMapHandler;

/**
 * Runnable wrapper that calls notifyUpdatedMapFinished for its map handler.
 */
public final class MapHandlerTaskA implements Runnable {

	private SLMapHandler mapHandler;

	public MapHandlerTaskA(SLMapHandler mapHandler) {
		this.mapHandler = mapHandler;
	}

	@Override
	public final void run() {
	
		SLMapHandler.notifyUpdatedMapFinished(this.mapHandler);
	}
}
