package unnamed;

/**
 * Class which processes accelerometer data
 * 
 * Estimates the accelerometer sample rate, tracks the gravity
 * vector with a low-pass filter and detects steps from the
 * magnitude of the acceleration.
 */
public final class AccelerometerProcessor {
  
  /**
   * The StepTracker to work with 
   */
  private static StepTracker state = null;

  /**
   * Default constructor 
   */
  protected AccelerometerProcessor() {}

  /**
   * Clears the StepTracker 
   */
  public static void reset() {
    // After this, process() returns false until setState is called again.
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
   * Process an accelerometer measurement
   * 
   * @param am the measurement to process 
   * @return false if no StepTracker is set, true otherwise
   */
  public static boolean process(AccelerometerSample am) {
    // Only proceed if we have a valid state instance
    if (state == null) {
      return false;
    }
    
    StepTracker parent = state;
    
    // Gravity estimated here is read by GyroProcessor and by HeadingTracker.onMagnetometer.
    HeadingTracker locator           = parent.locator;
    AccelerometerSample accelSample  = am;
    long currentMillis               = accelSample.timestamp;
    
    // Estimate the sampling frequency from the first samples
    if (locator.calibrating) {
      double currentAccelTime = accelSample.timestamp;
      // sampleRate starts at -10, so ten samples pass here. firstTimestamp ends as the time of the
      // tenth sample.
      if (locator.sampleRate < 0) {
        // Skip the first samples, remembering the time of the last one
        locator.sampleRate++;
        locator.firstTimestamp = currentAccelTime;
      } else if (locator.sampleRate == 0) {
        // The frequency comes from a single sample gap: 20,000,000 ns gives 1/0.02 = 50 Hz. Equal
        // timestamps give infinity, which takes the retry branch.
        double avgFrequency = 1/((currentAccelTime - locator.firstTimestamp) * 1e-9);
        if (avgFrequency > 1000) {
          // Above 1000 Hz, two more samples are skipped and the estimate is taken again.
          locator.sampleRate = -2;
        } else {
          // The rate is truncated, so 49.9 Hz becomes 49.
          locator.sampleRate = (int) avgFrequency;
          locator.calibrating = false;
        }
      }
    }
      
    // Track gravity with a low-pass filter
    if(locator.gravityX == -100){
      locator.gravityX = accelSample.accelX;
      locator.gravityY = accelSample.accelY;
      locator.gravityZ = accelSample.accelZ;
      locator.ready = true;
    } else {
      // Find gravity vector projection
      double projectionAmplitude = (accelSample.accelX * locator.gravityX + 
          accelSample.accelY * locator.gravityY + 
          accelSample.accelZ * locator.gravityZ);
      projectionAmplitude        /= (locator.gravityX * locator.gravityX + 
                             locator.gravityY * locator.gravityY + 
                             locator.gravityZ * locator.gravityZ);
          
      // Compute acceleration removing the projection on gravity to remove gravity
      double accelAdjustedX = accelSample.accelX - locator.gravityX * projectionAmplitude;
      double accelAdjustedY = accelSample.accelY - locator.gravityY * projectionAmplitude;
      double accelAdjustedZ = accelSample.accelZ - locator.gravityZ * projectionAmplitude;
      // delta is the size of the acceleration at right angles to gravity, in g.
      double delta = Math.sqrt(accelAdjustedZ * accelAdjustedZ + (accelAdjustedX * accelAdjustedX +
                      accelAdjustedY * accelAdjustedY));
      
      // Large residual accelerations pause the heading filter for about a second of samples
      if(delta > 1){
        if (locator.calibrating) {
          // During calibration the pause lasts 25 samples. Afterwards it lasts sampleRate samples,
          // about one second.
          locator.sampleIndex = 25;
        } else {
          locator.sampleIndex = locator.sampleRate;
        }
        // While paused, gyro integration stops and magnetometer samples only reset the filter
        // state.
        locator.paused = true;
      } else {
        if(locator.sampleIndex > 0){
          locator.sampleIndex -= 1;
        } else {
          // The pause ends only after sampleIndex has counted down to 0 with no new large
          // residual.
          locator.paused = false;
        }
      }
      double alpha = 0.98;
      if (!locator.calibrating) {
        // At 50 Hz this gives 1 - 1.5/50 = 0.97, so each sample moves gravity 3% toward the
        // reading. The time constant is about 0.67 s at any rate.
        alpha = 1 - 1.5/locator.sampleRate;
      }
      
      locator.gravityX = alpha*locator.gravityX+(1-alpha)*accelSample.accelX;
      locator.gravityY = alpha*locator.gravityY+(1-alpha)*accelSample.accelY;
      locator.gravityZ = alpha*locator.gravityZ+(1-alpha)*accelSample.accelZ;
    }
        
    // Do step counting only once the buffer has been set up
    if (parent.initialized) {
      // timeToStep counts down once per sample and never goes below 0.
      if (--parent.timeToStep < 0) { parent.timeToStep = 0; }
      
      // Update the circular buffer of acceleration samples
      double accelRMS;
      // The index advances before the write, so it always points at the newest sample.
      parent.bufferIndex      = (parent.bufferIndex + 1) % parent.windowSize;
      // This magnitude includes gravity, so it is about 1.0 at rest.
      accelRMS                = Math.sqrt(Math.pow(accelSample.accelX, 2) + Math.pow(accelSample.accelY, 2) + Math.pow(accelSample.accelZ,2));
      // This holds the current sample's time, not the time of a step.
      parent.lastStepTime     = accelSample.timestamp;
      parent.stepBuffer[parent.bufferIndex] = accelRMS;
      if (parent.bufferIndex == parent.windowSize - 1) { parent.bufferFull = true; }
      
      // Check for steps once the wait since the last step is over
      if (parent.timeToStep == 0 && parent.bufferFull) {
        // Both indices start at slot 0, which seeds the max and min; ties keep the earlier slot.
        int    maxIndex = 0,       minIndex = 0;
          
        if (parent.settings.isUseStepDetect()) {
          // Find the maximum and minimum over the buffer
          parent.bufferMax = parent.stepBuffer[0];
          parent.bufferMin = parent.stepBuffer[0];          
          for (int i = 1; i < parent.windowSize; i++ ) {
            if (parent.bufferMax < parent.stepBuffer[i]) { 
              parent.bufferMax = parent.stepBuffer[i];
              maxIndex = i;
            }
            if (parent.bufferMin > parent.stepBuffer[i]) { 
              parent.bufferMin = parent.stepBuffer[i];
              minIndex = i;
            }
          }     
          // Positions of the maximum and minimum relative to the current buffer index
          int maxAgeTime; int minAgeTime;
          // Ages count forward from the newest slot. With windowSize 16 and bufferIndex 5, slot 6
          // (oldest) gives 1 and slot 5 (newest) gives 16. maxMinOrder is therefore true when the
          // minimum came before the maximum.
          if (maxIndex > parent.bufferIndex) { maxAgeTime = maxIndex - parent.bufferIndex; } else { maxAgeTime = parent.windowSize + (maxIndex - parent.bufferIndex); }
          if (minIndex > parent.bufferIndex) { minAgeTime = minIndex - parent.bufferIndex; } else { minAgeTime = parent.windowSize + (minIndex - parent.bufferIndex); }
          if (maxAgeTime > minAgeTime) { 
            parent.maxMinOrder = true; 
          } else { 
            parent.maxMinOrder = false; 
          }
            
          // A step is a large enough swing with the extremes in the expected order
          if (((parent.bufferMax - parent.bufferMin) > parent.settings.getStepThreshold()) && parent.maxMinOrder && (parent.timeToStep == 0)) {
            parent.stepLocked = !parent.stepDetected; // only the first detection after a gap counts as a step
            parent.stepDetected = true;
            // After a detection, stepCount samples pass before the buffer is checked again.
            parent.timeToStep = parent.stepCount;
                
            if (parent.stepLocked) {                  
              // Calculate smoothed step speed
              double stepInterval = 1e-9 * (parent.lastStepTime - parent.lastStepMillis);
              // Require a minimum time between steps of 0.25 s 
              if (0.25 < stepInterval) {
                parent.stepSpeed = parent.filterAlpha*parent.stepSpeed + (1 - parent.filterAlpha) * (1/stepInterval);
                parent.updateState();
                parent.lastStepMillis = parent.lastStepTime;   
              }
            }
          } else { // No step: let the step speed decay and reset the state
            // The speed decays on each checked sample that has no step.
            parent.stepSpeed *= parent.decayFactor;
            parent.updateState();
            parent.stepDetected = false;
            parent.stepLocked = false;
          }
          // Motion is reported only on the sample where a step was first detected, and never while
          // the heading filter is paused.
          if (parent.stepLocked && !parent.locator.paused) {
            if (parent.headingListener != null) { parent.headingListener.setSensorData(new Motion(parent.settings.getStepLength(), parent.heading)); }
          }
        } else { // Step detection disabled
          // The walk state stays unknown while step detection is off.
          parent.walkState = MotionState.UNKNOWN;
        }
      }
      
    } else { // The circular buffer isn't ready, set it up once the sample rate is known
      if (!locator.calibrating) {
        // The window covers about 0.32 s: 50 Hz gives 16 samples, with a minimum of 4.
        // bufferLength at 50 Hz is 50/1.5 = 33.3, rounded to 33.
        parent.windowSize = (int)(locator.sampleRate/3.125);
        if (parent.windowSize < 4) {
          parent.windowSize = 4;
        }
        parent.stepBuffer = new double[parent.windowSize];
        parent.bufferIndex = parent.windowSize - 1;
        // The buffer starts as zeros, and bufferFull is set only after the first full pass.
        parent.initialized = true;        
        parent.bufferLength = Math.round((float)(locator.sampleRate/1.5));
      }
    }
    
    // This returns true even while still calibrating.
    return true;
  }
}
