/*
 * Holds one pressure reading with a long timestamp; getTimeSeconds divides the timestamp by 1e9,
 * so 2500000000 becomes 2.5, and toString prints both raw fields.
 */
package unnamed;

import java.io.Serializable;

public final class PressureMeasurement implements Serializable {
    private long time;
    public final double pressure;
    
    static {
        new PressureMeasurementCreator();
    }
    
    public PressureMeasurement(long time, double pressure) {
        this.pressure = pressure;
        this.time = time;
    }

    public final double getTimeSeconds() {
        return this.time / 1e9;
    }

    @Override
    public final String toString() {
        return "PressureMeasurement: time=" + this.time + ", pressure=" + this.pressure;
    }
}
