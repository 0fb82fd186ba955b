package unnamed;

import com.galtanor.slutilities.SLIndoorLocationManager;
import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLIndoorLocationException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * Loads a map in the background: checks for updates, opens the map for the returned floor, parses
 * it and starts the session, then posts finishLoadingRunnable. Failures are posted to the manager's
 * handler as error tasks, so notification runs on the handler's thread.
 */
public final class MapLoadTask implements Runnable {
	final SLIndoorLocationManager manager;
	private final String mapId;
	private final String customerId;
	private final SLCoordinate2D location;
	
	public MapLoadTask(SLIndoorLocationManager manager, String mapId, String customerId, SLCoordinate2D location) {
		this.manager = manager;
		this.mapId = mapId;
		this.customerId = customerId;
		this.location = location;
	}
	
	public final void run() {
		InputStream trackMapStream = null;
		try {
			MapFileManager mapFileManager = new MapFileManager(SLIndoorLocationManager.getContext(manager));
			
			manager.initialFloor = mapFileManager.checkUpdate(mapId, customerId, SLIndoorLocationManager.getClientId(SLIndoorLocationManager.getContext(manager)));
			
			trackMapStream = mapFileManager.openMapStream(mapId, customerId, manager.initialFloor);
			
			TrackMap trackMap = SLIndoorLocationManager.parseMapData(new StreamHolder(trackMapStream));
			
			manager.initializeSession(trackMap, location);
			
			manager.handler.post(manager.finishLoadingRunnable);
		} catch (SLIndoorLocationException e) {
			manager.handler.post(new LoadErrorTask(this, e));
			
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			manager.handler.post(new ClientErrorTask(this, e));
			
			e.printStackTrace();
		} catch (IOException e) {
			manager.handler.post(new IoErrorTask(this, e));
			
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, after parsing has consumed it.
			if (trackMapStream != null)
				try {
					trackMapStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
