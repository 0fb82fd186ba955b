package unnamed;

import java.io.Serializable;

/**
 * Class for sample accelerometer data
 * 
 *
 * @see Serializable
 */
public final class AccelerometerSample implements Serializable {
  
  /**
   * Accelerometer value X 
   */
  public final double accelX;
  
  /**
   * Accelerometer value Y 
   */
  public final double accelY;
  
  /**
   * Accelerometer value Z 
   */
  public final double accelZ;
  
  /**
   * Sample timestamp 
   */
  public final long timestamp;
  
  static {
    // The created instance is not kept; any effect comes from its constructor.
    new AccelerometerSampleCreator();
  }
  
  /**
   * Creates a new accelerometer sample with the given fields
   */
  public AccelerometerSample(long timestamp, double accelX, double accelY, double accelZ) {
    // Values are in g and already turned to the display rotation by SensorEventHandler. The
    // timestamp is the SensorEvent time in nanoseconds.
    this.accelX = accelX;
    this.accelY = accelY;
    this.accelZ = accelZ;
    this.timestamp = timestamp;
  }
  
  @Override
  public final String toString() {
    return "AccelerometerMeasurement: time="+this.timestamp+
        ", x="+this.accelX+", y="+this.accelY+", z="+this.accelZ;
  }
}
