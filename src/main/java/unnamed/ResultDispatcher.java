package unnamed;

import java.util.ArrayList;

/**
 * The ResultDispatcher class is used to dispatch the new results to the ResultListener.
 */
public final class ResultDispatcher {
    /**
     * ResultListener - set the ResultListener by calling ResultDispatcher.setListener(new ResultListener());
     */

    private static ResultListener listener = null;

    /**
     * Only static members are used. The class is final, so no subclass can call this constructor.
     */
    protected ResultDispatcher() {
    }

    /**
     * Reset the listener by calling ResultDispatcher.clearListener().
     */
    public static void clearListener() {
        listener = null;
    }

    /**
     * Set the listener by calling ResultDispatcher.setListener(new ResultListener()).
     *
     * @param listener The listener to be notified.
     */
    public static void setListener(ResultListener listener) {
        // Only one listener at a time. A new one replaces the previous, and null has the same
        // effect as clearListener.
        ResultDispatcher.listener = listener;
    }

    /**
     * Dispatches result tree to implicitly assigned listener.
     *
     * @param trees The results provided by the positioning engine.
     * @return True if listeners got notified, false if there is currently no listener set.
     */
    public static boolean dispatch(ArrayList trees) {
        boolean asked = false;
        // Without a listener the trees are dropped and false is returned.
        if (listener != null) {
            listener.onResults(trees);
            asked = true;
        }
        return asked;
    }

}
