package unnamed;

import com.galtanor.slutilities.SLMapHandler;

/**
 * Runnable wrapper that calls notifyLatestMapFinished for its map handler.
 */
public final class MapHandlerTaskB implements Runnable{

	private SLMapHandler mapHandler;

	public MapHandlerTaskB(SLMapHandler mapHandler) {
		this.mapHandler = mapHandler;
	}

	@Override
	public final void run() {
	
		SLMapHandler.notifyLatestMapFinished(this.mapHandler);
	}
}
