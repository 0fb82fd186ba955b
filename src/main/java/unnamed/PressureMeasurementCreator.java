package unnamed;

/**
 * Created once when PressureMeasurement loads; it holds nothing.
 */
final class PressureMeasurementCreator {
}
