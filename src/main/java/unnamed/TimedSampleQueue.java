/*
 * Thread-safe queue of WiFi scan payloads. addSample accepts a payload only if the location is
 * confirmed or unconfirmed locations are allowed, and only if at least minIntervalMs has passed
 * since the last accepted sample. When the queue holds 100 samples it drops the oldest. takeFirst
 * blocks until a sample exists and returns the head without removing it, so the consumer must call
 * removeFirst afterward.
 */
package unnamed;

import com.galtanor.slutilities.type.SLLocationStatus;

import java.util.ArrayList;

public final class TimedSampleQueue
{
    /**
     * Declared volatile because setMinInterval is not synchronized.
     */
    private volatile int minIntervalMs = 2000;
    /**
     * Set at construction, so the first sample must also arrive at least minIntervalMs after
     * creation.
     */
    private long lastAddTime = MathUtils.currentTimeGmt();
    private ArrayList samples = new ArrayList();
    private Settings settings = Settings.getInstance();
    
    public final synchronized int size()
    {
        return samples.size();
    }
    
    public final synchronized WifiScanPayload takeFirst()
    {
        // An interrupt during the wait is remembered and the thread's interrupt flag is set again
        // before returning, so the method keeps waiting instead of aborting.
        boolean interrupted = false;
        while (samples.isEmpty())
            try
            {
                wait();
            }
            catch (InterruptedException e) { interrupted = true; }
        if (interrupted) Thread.currentThread().interrupt();
        return (WifiScanPayload)samples.get(0);
    }
    
    public final synchronized void removeFirst()
    {
        // On an empty queue, ArrayList.remove(0) throws.
        samples.remove(0);
    }
    
    public final void setMinInterval(int newInterval)
    {
        minIntervalMs = newInterval;
    }

    public final synchronized void addSample(WifiScanPayload scanPayload, 
            SLLocationStatus locStatus)
    {
        long t = MathUtils.currentTimeGmt();
        long delta = t - lastAddTime;
        // Example: if the last sample was accepted at t = 1000 ms, a sample at 2500 ms gives delta
        // 1500 and is rejected under the default interval of 2000 ms.
        if ((locStatus.equals(SLLocationStatus.CONFIRMED) ||
                    settings.isUseUnconfirmedLocations()) &&
                (delta >= minIntervalMs))
        {
            // Don't let queue grow too large.
            if (size() >= 100) removeFirst();
            samples.add(scanPayload);
            lastAddTime = t;
            // Wakes one thread blocked in takeFirst.
            notify();
        }
    }

    public final synchronized void clear()
    {
        samples.clear();
    }
}
