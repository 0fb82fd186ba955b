/*
 * Routes each Android sensor event into the app. For every event it first reads the display
 * rotation and builds a matching 3x3 matrix. When that rotation differs from owner.lastRotation,
 * it stores the new value, tells every ScanObserver in owner.listeners, and passes the rotation to
 * owner.sensorReader. It then branches on the sensor type. The raw event always goes to
 * owner.sensorReader first. Accelerometer, magnetometer and gyroscope values are then multiplied
 * by the matrix and handed as samples to the static processors, which share one StepTracker.
 * Pressure readings go to PressureDispatcher.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.WindowManager;

import java.util.List;

final class SensorEventHandler implements SensorEventListener {
  private SensorScanner owner;
  
  SensorEventHandler(SensorScanner scanner) {
    owner = scanner;
  }
  
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

  @Override
  public final void onSensorChanged(SensorEvent event) {
    // getRotation() yields the display's quarter-turn index, 0 to 3, which selects one of the
    // matrix cases below.
    int currentOrientation = ((WindowManager)owner.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    // Rotation matrix for the current display rotation; stays all zeros for unknown rotations
    double[] rotationMatrix = new double[9];
    switch(currentOrientation){
      case 0: rotationMatrix[0] = 1; rotationMatrix[1] = 0; rotationMatrix[2] = 0;
              rotationMatrix[3] = 0; rotationMatrix[4] = 1; rotationMatrix[5] = 0;
              rotationMatrix[6] = 0; rotationMatrix[7] = 0; rotationMatrix[8] = 1;
              break;
      case 1: rotationMatrix[0] = 0; rotationMatrix[1] =-1; rotationMatrix[2] = 0;
              rotationMatrix[3] = 1; rotationMatrix[4] = 0; rotationMatrix[5] = 0;
              rotationMatrix[6] = 0; rotationMatrix[7] = 0; rotationMatrix[8] = 1;
              break;
      case 2: rotationMatrix[0] =-1; rotationMatrix[1] = 0; rotationMatrix[2] = 0;
              rotationMatrix[3] = 0; rotationMatrix[4] =-1; rotationMatrix[5] = 0;
              rotationMatrix[6] = 0; rotationMatrix[7] = 0; rotationMatrix[8] = 1;
              break;
      case 3: rotationMatrix[0] = 0; rotationMatrix[1] = 1; rotationMatrix[2] = 0;
              rotationMatrix[3] =-1; rotationMatrix[4] = 0; rotationMatrix[5] = 0;
              rotationMatrix[6] = 0; rotationMatrix[7] = 0; rotationMatrix[8] = 1;
              break;
      default:
              break;
    }
    
    // Check for a change in device orientation
    if (currentOrientation != owner.lastRotation) {
      // This is updated before listeners run, so a listener reading lastRotation sees the new
      // rotation.
      owner.lastRotation = currentOrientation;
      
      // The listener list is cast to List<ScanObserver> unchecked, so every element must implement
      // ScanObserver or this loop throws ClassCastException.
      for (ScanObserver observer : (List<ScanObserver>) owner.listeners) {
        observer.onOrientationChanged();
      }
      
      owner.sensorReader.setRotation(currentOrientation);
    }
    
    switch(event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER: {
        // The reader receives the unrotated event before the transform, so it sees raw
        // device-frame values.
        owner.sensorReader.onAccelerometerEvent(event);
        // Convert the accelerations to g's
        double[] accelTransformed = MathUtils.multiplyMatrixVector(rotationMatrix,
            new double[]{event.values[0] / 9.82, event.values[1] / 9.82, event.values[2] / 9.82});
                
        // The boolean result is ignored; if no StepTracker has been set, the sample is dropped
        // without effect.
        AccelerometerProcessor.process(new AccelerometerSample(event.timestamp, accelTransformed[0], accelTransformed[1],
                            accelTransformed[2]));
        break;
      }
      case Sensor.TYPE_MAGNETIC_FIELD: {
        owner.sensorReader.onMagneticEvent(event);
        double[] magTransformed = MathUtils.multiplyMatrixVector(rotationMatrix, new double[]{event.values[0], event.values[1], event.values[2]});
        // Unlike the accelerometer values, magnetometer values keep their native units and are
        // only rotated.
        MagnetometerProcessor.process(new MagnetometerSample(event.timestamp, magTransformed[0], magTransformed[1],
                              magTransformed[2]));
        
        break;
      }
      case Sensor.TYPE_GYROSCOPE: {
        owner.sensorReader.onGyroscopeEvent(event);
        double[] gyroTransformed = MathUtils.multiplyMatrixVector(rotationMatrix, new double[]{event.values[0], event.values[1], event.values[2]});
    
        GyroProcessor.process(new GyroSample(event.timestamp, gyroTransformed[0], gyroTransformed[1],
                              gyroTransformed[2]));
        break;
      }
      // Light and proximity events only reach the sensor reader; no processor consumes them.
      case Sensor.TYPE_LIGHT:
        owner.sensorReader.onLightEvent(event);
        break;
      case Sensor.TYPE_PRESSURE:
        owner.sensorReader.onPressure(event);
        // Only values[0] is used and it is not rotated, since pressure is a single scalar.
        PressureDispatcher.dispatchPressure(new PressureMeasurement(event.timestamp, event.values[0]));
        break;
      case Sensor.TYPE_PROXIMITY:
        owner.sensorReader.onProximity(event);
        break;
      default:
        break;
    }
  }
}
