/*
 * Lazily created, process-wide recorder that takes sensor, heading, floor, Wi-Fi, status and
 * message callbacks. In this class those handlers have empty bodies, and isRecording returns
 * false. It also holds two fixed tables that pair quality answers with scores, plus rating and
 * comment state that starts out empty.
 */
package unnamed;

import android.hardware.SensorEvent;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.util.List;

public final class LogSessionRecorder {
  /**
   * Answer labels pair by index with logQualityScores, so the two arrays must keep the same length
   * and order: the second answer, Yes, but positioning was bad, scores 3.
   */
  private static final CharSequence logQualityOptions[] = new CharSequence[] { "Yes, and positioning worked well",
		  "Yes, but positioning was bad", "No, ignore this dataset" };
  private static final int[] logQualityScores = new int[] { 5, 3, 0 };

  /**
   * Pairs by index with dataQualityScores, five entries each, so Not that good maps to 3 and
   * Ignore this dataset maps to 0.
   */
  private static final CharSequence dataQualityOptions[] = new CharSequence[] { "Very good",
		  "Good most of the time.", "Not that good", "Very bad", "Ignore this dataset" };
  private static final int[] dataQualityScores = new int[] { 5, 4, 3, 1, 0 };

  // ////////////// Singleton implementation ///////////////////////
  private static LogSessionRecorder instance = null;
  private LogFileInfo logFileInfo;

  private boolean ratingSubmitted = false;
  private String comment = "";
  private int rating = 0;

  /**
   * The constructor is protected rather than private, so subclasses and same-package code can
   * create instances besides the one getInstance returns.
   */
  protected LogSessionRecorder() {
	  Settings.getInstance();
	  logFileInfo = null;
  }

  /**
   * Synchronized so that two threads calling for the first time cannot each create an instance;
   * every later call returns the same object.
   */
  public static synchronized LogSessionRecorder getInstance() {
	  
	  if (instance == null) {
		  instance = new LogSessionRecorder();
	  }
	  return instance;
	  
  }
  
  /**
   * Returns wall-clock milliseconds; the position and accuracy arguments do not affect the value.
   */
  public final long getTimestamp(final SLCoordinate3D position, final double accuracy) {
	  
     return System.currentTimeMillis();
     
  }

  public final void onOrientationEvent(final SensorEvent event) {
  }

  public final void onMagneticEvent(final SensorEvent event) {
  }

  public final void onAccelerometerEvent(final SensorEvent event) {
  }

  public final void onStepEvent(final SensorEvent event) {
  }

  public final void onHeadingChanged(final double headingDegrees, final SLHeadingStatus headingAccuracy) {
	  
  }

  public final void onFloorChanged(final int floorNumber) {
  }

  public final void onLocationStatusChanged(final long timeStamp, final SLLocationStatus newLocationStatus, final PositionSource positionSource) {
  }

  public final void onMotionTypeChanged(MotionType newMotionType) {
  }

  public final void onWifiScan(final long timeStamp, final List wifiAps) {
  }

  public final void onLightEvent(final SensorEvent event) {
  }
  
  public final void onGyroscopeEvent(final SensorEvent event) {
  }

  public final void onPressure(final SensorEvent event) {
  }

  public final void onProximity(final SensorEvent event) {
  }

  public final void setRotation(final int rotation) {
  }
  
  public final void onMessage(final String message) {
  }

  public final void setRecordingEnabled(boolean enabled) {
  }
  
  public final boolean isRecording() {
	  return false;
  }
}
