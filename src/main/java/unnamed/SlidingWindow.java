/*
 * Fixed-size buffer of residuals and their times in seconds, filled and compacted by
 * HeadingTracker.onMagnetometer; lastIndex of -1 marks it empty.
 */
package unnamed;

/**
 * Buffer of timestamped residuals
 * 
 * Holds up to getMaxBufferTime() * 100 entries.
 */
public final class SlidingWindow {
  Settings settings = Settings.getInstance();
  
  /**
   * Truncated to int, so a maximum buffer time of 5 gives 500 slots.
   */
  int windowSize = (int)(settings.getMaxBufferTime()*100);
  double[] residuals = new double[windowSize];
  double[] timestamps = new double[windowSize];
  double residualSum = 0;
  double varianceEstimate = 0;
  int lastIndex = -1;
  int oldestIndex = 0;  
    
  public final void reset() {
    // Only slots 0 through lastIndex are cleared, because later slots were never written.
    for(int i = 0; i<lastIndex+1; i++){
      residuals[i] = 0;
      timestamps[i] = 0;
    }
    
    lastIndex = -1;
    oldestIndex = 0;
    varianceEstimate = 0;
  }
}
