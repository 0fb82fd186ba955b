package unnamed;

/**
 * Class which processes gyroscope data
 * 
 *
 */
public final class GyroProcessor {  
  
  /**
   * The StepTracker that we are updating 
   */
  private static StepTracker state = null;
  
  /**
   * Default constructor 
   */
  protected GyroProcessor() {
  }
  
  /**
   * Clears the StepTracker 
   */
  public static void reset() {
    state = null;
  }
  
  /**
   * Sets the StepTracker whose locator we are 
   * operating on. If this is not set, process()
   * returns false.
   * 
   * @param newState the state to set 
   */
  public static void setState(StepTracker newState) {
    // One tracker is shared by every call, because it is held in a static field.
    state = newState;
  }
  
  /**
   * Process a gyroscope measurement 
   * 
   * @param gm The measurement to process
   * @return false if no StepTracker is set, true otherwise 
   */
  public static boolean process(GyroSample gm) {
    // Only proceed if we have a valid state instance
    if (state == null) {
      return false;
    }
    
    StepTracker parent = state;
    
    // Receiving a gyro sample means the device has a gyro
    if (!parent.settings.isGyroOnDevice()) {
      // This flag is only ever set here, never cleared.
      parent.settings.setGyroOnDevice(true);
    }
    
    if (parent.settings.isUseGyro()) {
      parent.sensorTime = gm.timestamp;            
      
      if (!parent.locator.useFilter) {
        // Once set, useFilter makes HeadingTracker gate magnetometer corrections with the residual
        // window.
        parent.locator.useFilter = true;
      }
      
      HeadingTracker locator = parent.locator;
      
      long currentMillis = gm.timestamp;
      // While paused, nothing is integrated, and the filter is primed so the next magnetometer
      // sample is accepted.
      if (!locator.paused) {
        
        // Rotation rate about the gravity axis
        double gyroRotationRate = -(gm.gyroX*locator.gravityX + 
            gm.gyroY*locator.gravityY + 
            gm.gyroZ*locator.gravityZ)/Math.sqrt(locator.gravityX * locator.gravityX + locator.gravityY * locator.gravityY +
                            locator.gravityZ * locator.gravityZ);
    
        // A lastTimestamp of -1 means there was no earlier sample; dt then keeps its previous
        // value, initially 0.01 s.
        if(locator.lastTimestamp != -1){
          // Seconds since the previous gyro sample
          locator.dt = (gm.timestamp-locator.lastTimestamp)*1e-9;
        }
        // After a gap of more than 2 s, the tracker is reset and this sample is not integrated.
        // lastTimestamp is still updated below.
        if(locator.dt > 2) {
          // Too long since the previous sample, reset the tracker
          locator.reset();  
        } else {
    
          // Time looks fine, integrate gyro output to get orientation estimate
          locator.heading += locator.dt*gyroRotationRate;
          
          // increase the uncertainty associated with our prediction
          locator.uncertainty += 0.02;
                    
          // The owner must have a heading listener set before unpaused gyro samples arrive.
          double currentHeading = locator.owner.headingListener.getHeading();
          double futureHeading;
          // futureHeading is the listener's heading brought into the -π..π range, or turned by a
          // half turn when it is more than 90° from the integrated heading. The range holds for
          // inputs above -π.
          if(Math.cos(locator.heading - currentHeading) > 0.0){
            futureHeading = (currentHeading + Math.PI)%(2*Math.PI) - Math.PI;
          } else {
            futureHeading = (currentHeading + Math.PI + Math.PI)%(2*Math.PI) - Math.PI;
          }
                    
          // Full-turn shifts keep the heading and futureHeading on the same side of ±180°.
          if(locator.heading>Math.PI/4 && futureHeading<-Math.PI/4){
            locator.heading -= 2*Math.PI;
          }
                    
          if(locator.heading<-Math.PI/4 && futureHeading>Math.PI/4){
            locator.heading += 2*Math.PI;
          }
          // Nudge the heading towards the listener's heading by 2.5 degrees per second
          double deltaTheta = (futureHeading - locator.heading + Math.PI)%(2*Math.PI) - Math.PI;
          // 0.04363 rad is 2.5°. Scaled by dt, it moves the heading by 0.00044 rad per sample at
          // 100 Hz.
          double applyTheta = (deltaTheta<0.0) ? -0.04363323129985824 : 0.04363323129985824;
                    
          locator.heading = applyTheta*locator.dt + locator.heading;
      
          // Together with the earlier step, the uncertainty grows by 0.04 per integrated sample.
          locator.uncertainty += 0.02;
          // This sums rates, not angles; HeadingTracker multiplies the sum by dt.
          locator.accumulatedMotion += gyroRotationRate;
          locator.sampleCount++;
        }
          
        // Save timestamp for gyroscope
        locator.lastTimestamp = gm.timestamp;        
      } else {
        // set the estimated variance very high so the next orientation sample that does come in is accepted
        locator.window.reset();
        locator.uncertainty = 1000.0;
        locator.lastHeading = -100.0;
        locator.accumulatedMotion = 0;
        locator.sampleCount = 0;
        locator.residualVariance = 0;
        locator.lastTimestamp = gm.timestamp;
      }
            
      // Update our current walking heading coming from locator 
      parent.updateHeading(locator.heading);
    }
    
    // This returns true whenever a tracker is set, even with gyro use turned off.
    return true;
  }
}
