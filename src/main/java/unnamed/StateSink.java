package unnamed;

/**
 * A singleton that receives StepTracker states
 *
 */
public final class StateSink {
  /** 
   * The singleton instance
   */
  private static StateSink instance = null;

  /**
   * Private constructor to enforce singleton instance
   */
  private StateSink() {
  }
  
  /**
   * @return the singleton instance 
   */
  public static StateSink getInstance() {
    // Created on the first call; later calls return the same object.
    if (instance == null) {
      instance = new StateSink();
    }

    return instance;
  }

  /**
   * Called when a new state is ready; does nothing
   * @param info the new state 
   */
  public final void onState(StepTracker info) {
  }
}
