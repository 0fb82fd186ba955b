package unnamed;

import java.util.ArrayList;

/**
 * The ResultListener interface receives results dispatched by the ResultDispatcher.
 *
 * <p>An implementation of the ResultListener interface has to be set to the ResultDispatcher using
 * ResultDispatcher.setListener(new ResultListener()).
 */
public interface ResultListener {

    /**
     * Callback for results.
     *
     * @param trees The results.
     */
    public void onResults(ArrayList trees);
}
