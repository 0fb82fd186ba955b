package unnamed;

import com.galtanor.slutilities.type.SLHeadingStatus;

/**
 * Classes that implement this interface represent exchangeable heading (compass) sources for the
 * indoor positioning engine.
 */
public interface HeadingListener {
    /**
     * Get the current heading.
     *
     * @return The current heading.
     */
    public double getHeading();

    /**
     * Called when the walk state changes.
     *
     * @param speed The step speed times the step length.
     */
    public void onWalkStateChanged(double speed);

    /**
     * Sets the heading together with the heading status.
     *
     * @param leftHeading The heading.
     * @param headingStatus The heading status, e.g. to report that the heading is not available.
     */
    public void setHeadingWithStatus(double leftHeading, SLHeadingStatus headingStatus);

    /**
     * Set the last sensor data.
     *
     * @param data Motion data.
     */
    public void setSensorData(Motion data);
}
