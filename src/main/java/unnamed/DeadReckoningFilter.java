/*
 * Tracks position by dead reckoning. Each detected step passed to setSensorData moves a local
 * floor point along the step heading, measured against the map orientation. It also grows a 2x2
 * position covariance and reports the geographic position, with the covariance's largest standard
 * deviation, to the listener. The motion type is combined from the StepTracker walk state and the
 * ElevatorMotionFilter speed mode through ParticleFilter.resolveMotion. start registers the motion
 * detector with PressureDispatcher and stop removes it. Floor changes are applied only when
 * reduced WiFi reinit is enabled.
 */
package unnamed;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

public class DeadReckoningFilter implements NavigationFilter,
        FloorChangeListener, HeadingListener
{
    private FilterListener listener = null;
    /**
     * The square root of this variance gives a step-length standard deviation of 0.3 m.
     */
    private double stepVariance = 0.09;  // (m/step)^2
    private double headingVariance = 0.0039478417604357436;  // rad^2
    /**
     * These are the entries of the symmetric 2x2 position covariance in local map units. With the
     * two-argument constructor they stay zero until the first step or reset.
     */
    private double varX = 0.;
    private double covXY = 0.;
    private double varY = 0.;
    private boolean running = false;
    private final StepTracker state = new StepTracker();
    private NetworkMap floorPlan;
    private FloorPoint position;
    private ElevatorMotionFilter motionDetector;
    
    /**
     * Registers this filter as the StepTracker heading listener so heading updates reach
     * setHeadingWithStatus. It converts the start to local map coordinates and binds a new
     * ElevatorMotionFilter to this filter. The covariance is left at zero here.
     */
    public DeadReckoningFilter(final NetworkMap floorPlan,
            final SLCoordinate3D startPos)
    {
        state.headingListener = this;
        this.floorPlan = floorPlan;
        position = floorPlan.toLocal(startPos);
        Motion initialMotion = new Motion(0, 0);
        state.updateLocation(startPos.get2DPosition());
        motionDetector = new ElevatorMotionFilter(this);
    }
    
    public DeadReckoningFilter(final NetworkMap floorPlan,
            final SLCoordinate3D startPos, final double startStdDev)
    {
        // Starts with an isotropic uncertainty: a start standard deviation of 2 gives varX = varY
        // = 4 and no correlation.
        this(floorPlan, startPos);
        varX = startStdDev * startStdDev;
        varY = startStdDev * startStdDev;
        covXY = 0.;
    }

    private MotionType currentMotion()
    {
        return ParticleFilter.resolveMotion(state.walkState, 
                motionDetector.movement);
    }

    /**
     * @brief Notifies listener of position and motion.
     */
    private void notifyListener()
    {
        if (listener != null)
        {
            // Here the position is reported as CONFIRMED with source STEP, and getUncertainty is
            // passed as the standard deviation.
            listener.onPosition(floorPlan.toGeo(position), getUncertainty(),
                    SLLocationStatus.CONFIRMED, PositionSource.STEP);
            listener.onMotion(currentMotion());
        }
    }

    @Override
    public final double getHeading()
    {
        return 0.;
    }

    @Override
    public final NetworkMap getFloorPlan()
    {
        return floorPlan;
    }
    
    @Override
    public final SLCoordinate3D getPosition()
    {
        return new SLCoordinate3D(floorPlan.toGeo(position));
    }
    
    @Override
    public final void clearListener()
    {
        listener = null;
    }
    
    @Override
    public final void onWalkStateChanged(double speed)
    {
        FilterListener localListener = listener;
        if (listener != null)
        {
            localListener.onMotion(currentMotion());
        }
    }
    
    @Override
    public final void setHeadingWithStatus(double heading, SLHeadingStatus status)
    {
        FilterListener localListener = listener;
        if (localListener != null)
            localListener.onHeading(heading, status);
    }
    
    @Override
    public final void setListener(final FilterListener newListener)
    {
        listener = newListener;
    }
    
    
    /**
     * theta is the map orientation minus the step heading. For example, orientation π/2, heading 0
     * and length 0.7 give theta π/2, so x is unchanged and y grows by 0.7; the floor number is
     * kept.
     */
    @Override
    public final void setSensorData(final Motion step)
    {
            NetworkMap model = floorPlan;
            double a = step.heading;
            double b = model.orientation;
            
            double theta = b - a;
            double xNew = position.x + step.length * Math.cos(theta);
            double yNew = position.y + step.length * Math.sin(theta);
            position = new FloorPoint(xNew, yNew, position.floorNr);
            
            // Kalman calculus
            double d = model.orientation - step.heading;
            double cosD = Math.cos(d);
            double negStepSinD = -step.length * Math.sin(d);
            double sinD = Math.sin(d);
            double cosDStepLength = step.length * Math.cos(d);
            varX += cosD*cosD*stepVariance + negStepSinD*negStepSinD*headingVariance;
            covXY += cosD*stepVariance*sinD + negStepSinD*cosDStepLength*headingVariance;
            varY += sinD*sinD*stepVariance + cosDStepLength*cosDStepLength*headingVariance;
            
            notifyListener();
    }
    
    @Override
    public final void resetPosition(final SLCoordinate3D newPosition,
            final double stdDev)
    {
        // Replaces the estimate outright: correlation is dropped and both variances come from
        // stdDev.
        position = floorPlan.toLocal(newPosition);
        varX = stdDev * stdDev;
        covXY = 0.;
        varY = stdDev * stdDev;
        notifyListener();
    }
    
    @Override
    public final boolean isRunning()
    {
        return running;
    }
    
    /**
     * Returns the square root of the largest eigenvalue of [[varX, covXY], [covXY, varY]], which
     * is the spread along the worst axis. For varX = 4, varY = 1 and covXY = 0 the eigenvalue is
     * 2.5 + sqrt(6.25 - 4) = 4, giving 2.
     */
    @Override
    public final double getUncertainty()
    {
        // Solve 2x2 eigenvalue problem to get standard deviation.
        return Math.sqrt((varX + varY)/2 +
              Math.sqrt((varX + varY)*(varX + varY)/4 - varX * varY + covXY * covXY));
    }
    
    /**
     * @brief Moves the position the given number of floors if the shifted
     * floor exists in the map.
     */
    @Override
    public final void onFloorChange(final int nrFloors)
    {
        // Only applies with reduced WiFi reinit enabled. x and y are kept, and a shifted floor
        // absent from the map leaves the position unchanged.
        if (Settings.getInstance().isUseReducedWifiReinit())
        {
            int newFloor = floorPlan.shiftFloor(position.floorNr, nrFloors);
            if (floorPlan.containsFloor(newFloor))
                position = new FloorPoint(position.x, position.y, newFloor);
        }
    }
    
    @Override
    public final void start()
    {
        // The detector starts receiving pressure data before the step tracker is refreshed and the
        // running flag is set.
        PressureDispatcher.setListener(motionDetector);
        state.refresh();
        running = true;
    }
    
    @Override
    public final void stop()
    {
        running = false;
        // Reinitializes the step-tracker modules and detaches the detector, so a later start must
        // refresh the state again.
        state.initializeModules();
        PressureDispatcher.clearListener();
    }
    
    @Override
    public final void pause()
    {
        // Only the locator is reset; the running flag stays as it was.
        state.locator.reset();
    }
    

    @Override
    public final void onStateChanged()
    {
        FilterListener localListener = listener;
        if (localListener != null)
            localListener.onMotion(currentMotion());
    }


}
