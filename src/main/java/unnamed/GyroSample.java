package unnamed;

import java.io.Serializable;

/**
 * Class for sample gyroscope data
 * 
 *
 * @see Serializable
 */
public final class GyroSample implements Serializable {
  
  /**
   * Sample timestamp
   */
  public final long timestamp;
  
  /**
   * Gyro X value
   */
  public final double gyroX;
  
  /**
   * Gyro Y value
   */
  public final double gyroY;
  
  /**
   * Gyro Z value
   */
  public final double gyroZ;
  
  /**
   * Creates a new gyroscope sample with the given fields
   */
  public GyroSample(long timestamp, double gyroX, double gyroY, double gyroZ) {
    // Rates are turned to the display rotation by SensorEventHandler. The timestamp is in
    // nanoseconds and gives GyroProcessor its dt.
    this.timestamp = timestamp;
    this.gyroX = gyroX;
    this.gyroY = gyroY;
    this.gyroZ = gyroZ;
  }
  
  @Override
  public final String toString() {
    return "GyroMeasurement: time="+this.timestamp+", x="+this.gyroX+", y="+this.gyroY+", z="+this.gyroZ;
  }
}
