package unnamed;

/**
 * The PositionSource contains possible available sources for position events.
 *
 */
public enum PositionSource {
    /**
     * The position was updated by pedestrian dead reckoning (PDR).
     */
    STEP,

    /**
     * The position was updated by Wifi positioning.
     */
    WIFI,

    /**
     * The position was set manually.
     */
    MANUAL;
}
