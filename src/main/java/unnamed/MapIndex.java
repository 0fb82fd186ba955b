package unnamed;

/**
 * Held by MapDownloader as an unused field.
 */
final class MapIndex {
}
