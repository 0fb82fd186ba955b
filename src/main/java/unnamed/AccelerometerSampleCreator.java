package unnamed;

/**
 * Created once when AccelerometerSample loads; it holds nothing.
 */
final class AccelerometerSampleCreator {
}
