/*
 * Callbacks that SLMapHandler's notify methods call, one success and one error method per download
 * kind.
 */
package com.galtanor.slutilities;

public interface SLMapHandlerListener {
	void downloadLatestMapError(String reason);

	void downloadLatestMapFinished();

	void downloadUpdatedMapIfAvailableError(String reason);

	void downloadUpdatedMapIfAvailableFinished();
}
