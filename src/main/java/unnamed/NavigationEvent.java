package unnamed;

/**
 * Positioning modes: dead reckoning only, Wi-Fi only, both, or along a loaded sub-path.
 */
public enum NavigationEvent {
	DR_ONLY,
	WIFI_ONLY,
	DR_WIFI,
	SUBPATH
}
