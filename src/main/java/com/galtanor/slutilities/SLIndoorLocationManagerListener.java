/*
 * Callback interface through which SLIndoorLocationManager reports loading results, heading,
 * location with uncertainty, and motion type to each registered listener.
 */
package com.galtanor.slutilities;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

public interface SLIndoorLocationManagerListener {
	void didFinishLoadingManager();

	/**
	 * yaw is given in degrees, converted from the navigator's radians.
	 */
	void didUpdateHeading(double yaw, SLHeadingStatus status);

	/**
	 * uncertainty is the clamped accuracy multiplied by the settings factor, not the raw accuracy.
	 */
	void didUpdateLocation(SLCoordinate3D coordinate,
	                       double uncertainty,
	                       SLLocationStatus locationStatus);

	void didUpdateMotionType(MotionType motionType);

	void errorWhileLoadingManager(String reason);
}
