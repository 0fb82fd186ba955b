package unnamed;

import com.galtanor.slutilities.SLMapHandler;
import com.galtanor.slutilities.type.SLIndoorLocationException;

/**
 * Posted by MapUploadTask. Forwards the map exception's message to notifyLatestMapError.
 */
final class MapUploadParseErrorTask implements Runnable {

	private MapUploadTask parentTask;
	private final SLIndoorLocationException error;

	MapUploadParseErrorTask(MapUploadTask parent, SLIndoorLocationException error) {
		this.parentTask = parent;
		this.error = error;
	}

	@Override
	public final void run() {
		MapUploadTask task = this.parentTask;
		SLMapHandler.notifyLatestMapError(task.mapHandler, this.error.getMessage());
	}
}
