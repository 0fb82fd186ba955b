package unnamed;

/**
 * Utility class to process magnetometer sensor data
 * 
 *
 */
public final class MagnetometerProcessor {
  
  /**
   * The StepTracker for which we're processing 
   */
  private static StepTracker state = null;
  
  /**
   * Default constructor 
   */
  protected MagnetometerProcessor() {
  }
  
  /**
   * Clears the StepTracker 
   */
  public static void reset() {
    state = null;
  }
  
  /**
   * Sets the StepTracker whose magnetometer data we are
   * working on. If this is not set, process() returns false.
   * 
   * @param newState the state to set 
   */
  public static void setState(StepTracker newState) {
    state = newState;
  }
  
  /**
   * Process a magnetometer measurement 
   * 
   * @param mm the measurement to process 
   * @return false if no StepTracker is set, true otherwise
   * 
   */
  public static boolean process(MagnetometerSample mm) {
    // Only proceed if we have a valid state instance
    if (state == null) {
      return false;
    }
    
    StepTracker parent = state;
    
    parent.sensorTime = mm.timestamp;
    
    // When not logging, every sample feeds the tracker. The setting chooses between the filtered
    // and the magnetometer-only heading.
    if (!parent.settings.isLogToFile()) {
      parent.locator.onMagnetometer(mm);
  
      // Use either the filtered or the magnetometer-only heading
      parent.updateHeading(parent.settings.isUseSLHeading() ? parent.locator.heading : parent.locator.measuredHeading);
    }
    
    // When logging, the magnetometer is used only if there is no gyro or gyro use is off, and the
    // filtered heading is always taken.
    if(parent.settings.isLogToFile() && (!parent.settings.isGyroOnDevice() || !parent.settings.isUseGyro())){
      parent.locator.onMagnetometer(mm);
      parent.updateHeading(parent.locator.heading);
    }
    
    // This returns true whenever a tracker is set, even if no sample was used.
    return true;
  }
}
