package unnamed;

import com.galtanor.slutilities.type.SLCoordinate3D;

/**
 * Common contract for the position filters. Results go to the FilterListener given by setListener,
 * and start/stop bracket data collection, which isRunning reflects.
 */
public interface NavigationFilter
{
    /**
     * @return The map for which this filter was constructed.
     */
    public abstract NetworkMap getFloorPlan();
    
    /**
     * @return The estimated position.
     */
    public abstract SLCoordinate3D getPosition();
    
    /**
     * @brief Releases the listener.
     */
    public abstract void clearListener();

    /**
     * @brief Passes a listener reference.
     */
    public abstract void setListener(FilterListener listener);

    /**
     * @brief Resets the position estimate.
     */
    public abstract void resetPosition(SLCoordinate3D newPos, double stdDev);
    
    /**
     * @return True if the filter has been started.
     */
    public abstract boolean isRunning();

    /**
     * @return The standard deviation around the position estimate.
     */
    public abstract double getUncertainty();
    
    
    /**
     * @brief Activates data collection.
     */
    public abstract void start();
    
    /**
     * @brief Deactivates data collection.
     */
    public abstract void stop();
    
    /**
     * @brief Pauses data collection.
     */
    public abstract void pause();
}
