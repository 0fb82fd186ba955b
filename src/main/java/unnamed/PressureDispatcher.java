/*
 * Forwards each pressure measurement to a single static listener slot: setListener replaces any
 * earlier listener, clearListener empties it, and dispatchPressure reports whether a listener
 * received the value.
 */
package unnamed;

public final class PressureDispatcher {
    private static PressureListener listener = null;
    
    private PressureDispatcher() {
    }

    public static void clearListener() {
        listener = null;
    }

    public static void setListener(PressureListener newListener) {
        listener = newListener;
    }
    
    public static boolean dispatchPressure(PressureMeasurement m) {
        if (listener != null) {
            listener.update(m);
            return true;
        }
        return false;
    }
}
