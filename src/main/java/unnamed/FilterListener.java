/*
 * Callback interface through which navigation filters report a heading with its status, the
 * resolved motion type, and each position estimate with its standard deviation, status and source.
 */
package unnamed;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

public interface FilterListener
{
    public void onHeading(double heading, SLHeadingStatus status);
    public void onMotion(MotionType motion);
    public void onPosition(SLCoordinate3D newPosition, double stdDev,
            SLLocationStatus locStatus, PositionSource source);
}
