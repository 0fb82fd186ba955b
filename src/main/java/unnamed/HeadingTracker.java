package unnamed;

/**
 * Class that calculates the current heading
 * 
 * The magnetic field is levelled with the gravity vector estimated
 * from the accelerometer, and the resulting heading is blended with
 * the gyro-integrated heading.
 */
public final class HeadingTracker {
  // Our owner 
  StepTracker owner = null;
  
  /** Whether gyro samples are used */
  boolean useFilter = false;
  
  /** Whether we're paused or not */
  public boolean paused = false;
 
  /** Samples left until the pause ends */
  int sampleIndex = 0;
  
  /** The estimated heading */
  public double heading = -100.0;
  
  /** How uncertain we are about our heading */
  double uncertainty = 1000.0;
  
  /** The magnetometer heading of the last correction */
  double lastHeading = -100.0;
  
  /** Sum of gyro rotation rates since the last correction */
  double accumulatedMotion = 0.0;

  /** The number of gyro samples since the last correction */
  int sampleCount = 0;
  
  /** Our estimated gravity vector */
  double gravityX = -100.0;
  /**
   * -100 is the unset marker, but only gravityX is ever checked against it.
   */
  double gravityY = -100.0;
  double gravityZ = -100.0;
  
  /** The last gyro sample's time */
  double lastTimestamp = -1;
  
  /** Time between gyro samples in seconds */
  double dt = 0.01;
  
  /** Buffer of normalized residuals */
  SlidingWindow window = new SlidingWindow();
  
  GeodeticSolver geodeticSolver = new GeodeticSolver();

  /** Our own settings object */
  private Settings settings = Settings.getInstance();
  
  /** The sampling frequency of the system */
  public int sampleRate = -10;
  
  /** The first timestamp */
  double firstTimestamp = 0;
  
  /** Whether we're calibrating or not */
  boolean calibrating = true;
  
  /** Residual variance estimate from the sliding window */
  double residualVariance = 0.0;
  
  /** The current heading as calculated by the magnetometer only*/
  public double measuredHeading;
  
  /** Horizontal magnetic field of the last sample */
  private double magneticX;
  private double magneticY;
  private double magneticZ;
  
  /** Offset added to the magnetometer heading */
  double headingOffset = 0.0;
  
  /** Whether the gravity vector is available yet */
  boolean ready = false;
  
  /** Whether this is the first sample or not */
  private boolean firstSample = true;
  
  /**
   * Moves the angle by a full turn when it and the measured heading
   * lie on opposite sides of the +-180 degree boundary
   */
  private double wrapAngle(double angle) {
    // Example: an angle of 3.0 with a measured heading of -3.0 becomes -3.28, which is 0.28 from
    // the measurement.
    if (angle - measuredHeading > Math.PI) {
      angle -= 2*Math.PI;
    }
    return angle - measuredHeading < -Math.PI ? angle + 2*Math.PI : angle;
  }
  
  /**
   * Moves the heading towards the measured heading
   */
  private void predict() {
    heading = wrapAngle(heading);
    // Without the gyro, uncertainty grows by 10 before every correction.
    if(!useFilter || !settings.isUseGyro()){
      // add process noise to the estimated error covariance
      uncertainty += 10.0;
    }
    
    // The gain is uncertainty/(uncertainty+250), so an uncertainty of 1000 moves the heading 80%
    // of the way to the measurement.
    double gain = uncertainty/(uncertainty+250.0);
    heading += gain *(measuredHeading - heading);
  
    // final update of the prediction error
    uncertainty -= (uncertainty / (uncertainty+250.0)) * uncertainty;
  }
  
  /**
   * Resets the locator, setting it back to its initial state
   */
  public final void reset() {
    // Setting gravityX to -100 is enough to make the next accelerometer sample re-seed the whole
    // gravity vector. The heading, pause state and window are left as they are.
    uncertainty       = 1000.0;
    lastHeading       = -100.0;
    accumulatedMotion = 0.0;
    sampleCount       = 0;
    gravityX          = -100.0;
    residualVariance  = 0;
    ready             = false;
    firstSample       = true;
  }
  
  /**
   * Called when a new magnetometer sample is received 
   * @param ms the new magnetometer sample
   */
  public final void onMagnetometer(MagnetometerSample ms) {
    long currentMillis = ms.timestamp;
    
    // While paused, the heading and measuredHeading keep their last values.
    if (paused) {
      window.reset();
      uncertainty = 1000.0;
      accumulatedMotion = 0;
      sampleCount = 0;
      residualVariance = 0;
      return;
    }
    
    // Project the magnetic field onto the horizontal plane
    if (ready) {
      // Find gravity vector projection
      double projectionAmplitude = (ms.magX * gravityX + 
          ms.magY * gravityY + ms.magZ * gravityZ) 
          / (gravityX * gravityX + gravityY * gravityY + gravityZ * gravityZ);
      
      // This removes the field component along gravity, leaving the horizontal part.
      magneticX    =  ms.magX - gravityX * projectionAmplitude;
      magneticY    =  ms.magY - gravityY * projectionAmplitude;
      magneticZ    =  ms.magZ - gravityZ * projectionAmplitude;
      
      double rotatedY     =  magneticY * gravityZ - magneticZ * gravityY;
      double rotatedZ     =  magneticY * gravityY + magneticZ * gravityZ;
    
      magneticY = rotatedY;
      magneticZ = rotatedZ;
    } else {
      // Without a gravity estimate, the raw x and y are used as if the device lay flat.
      magneticX = ms.magX;
      magneticY = ms.magY;
    }

    // A field along +y gives 0, and a field along +x gives -π/2 before the offset.
    measuredHeading = -Math.atan2(magneticX, magneticY) + headingOffset;
    
    if (firstSample) {
      // The first sample is accepted as the heading with no filtering.
      heading = measuredHeading;
      uncertainty = 1000;
      lastHeading = measuredHeading;
      firstSample = false;
    } else if (useFilter && settings.isUseGyro()) {
      double sampleTime = ms.timestamp;
      lastHeading = wrapAngle(lastHeading);
      
      // Residual between the magnetometer change and the integrated gyro rotation,
      // normalized by its expected variance
      double MagResidual = Math.pow(measuredHeading - lastHeading - accumulatedMotion * dt, 2.0)
          / (sampleCount * Math.pow(0.0025, 2.0) * Math.pow(dt, 2.0) + 2.0 * Math.pow(0.1, 2.0));
      
      // The compaction below keeps lastIndex under windowSize-1 after each call, so this write
      // stays in bounds.
      window.lastIndex++;
      window.residuals[window.lastIndex] = MagResidual;
      window.timestamps[window.lastIndex] = sampleTime * 1e-9;
      
      // Drop residuals older than the buffer time
      double timeDelta = window.timestamps[window.lastIndex] - window.timestamps[window.oldestIndex];
      // Entries older than the buffer time are dropped, and their residuals are collected in
      // residualSum.
      while( timeDelta > window.settings.getMaxBufferTime()) {
        window.residualSum += window.residuals[window.oldestIndex];
        window.oldestIndex++;
        timeDelta = window.timestamps[window.lastIndex] - window.timestamps[window.oldestIndex];
      }
      
      // When the last slot is used, at least one entry is dropped and the live entries move to the
      // front.
      if(window.lastIndex == window.windowSize-1){
        if(window.oldestIndex==0){
          window.residualSum += window.residuals[window.oldestIndex];
          window.oldestIndex = 1;
        }

        // Move the remaining elements to the front of the buffer
        for(int i = window.oldestIndex; i < window.windowSize; i++){
          window.residuals[i-window.oldestIndex] = window.residuals[i];
          window.timestamps[i-window.oldestIndex] = window.timestamps[i];
        }
        window.lastIndex -= window.oldestIndex;
        window.oldestIndex=0;
      }
      
      // sum the residuals currently stored in the buffer
      window.varianceEstimate = window.varianceEstimate + MagResidual - window.residualSum;
      window.residualSum = 0;
      
      // varianceEstimate is a running sum: the new residual is added and the entries dropped in
      // this call are subtracted.
      residualVariance = window.varianceEstimate;
      
      // Gyro accumulation starts again from this correction.
      sampleCount = 0;
      accumulatedMotion = 0;
      lastHeading = measuredHeading;
      
      double threshold = settings.getThresholdFactor()*settings.getMaxBufferTime();
      // A correction is applied only if the residual sum is under the threshold factor times the
      // buffer time, or while the uncertainty is still above 100, as it is after a reset.
      if(residualVariance < threshold || uncertainty > 100.0){
        predict();
      }
    } else {
      // Without the gyro filter, every sample corrects the heading.
      predict();
    }
  }
}
