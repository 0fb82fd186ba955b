package unnamed;

import java.io.Serializable;

/**
 * Class for sample magnetometer data
 * 
 *
 * @see Serializable
 */
public final class MagnetometerSample implements Serializable {
  
  /**
   * Magnetometer value X 
   */
  public final double magX;
  
  /**
   * Magnetometer value Y
   */
  public final double magY;
  
  /**
   * Magnetometer value Z 
   */
  public final double magZ;
  
  /**
   * Sample timestamp 
   */
  public final long timestamp;
  
  /**
   * Creates a new magnetometer sample with the given fields
   */
  public MagnetometerSample(long timestamp, double magX, double magY, double magZ) {
    // Values are in the sensor's units, turned to the display rotation by SensorEventHandler. The
    // timestamp is in nanoseconds.
    this.magX = magX;
    this.magY = magY;
    this.magZ = magZ;
    this.timestamp = timestamp;
  }
  
  @Override
  public final String toString() {
    return "MagnetometerMeasurement: time="+this.timestamp+
        ", x="+this.magX+", y="+this.magY+", z="+this.magZ;
  }
}
