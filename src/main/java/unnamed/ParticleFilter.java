/*
 * Estimates position with a particle set held on map links. Steps move the particles along links
 * and reweight them by heading. WiFi scans from ResultDispatcher propagate the particles by
 * elapsed time and then update or reseed them through PositionUpdater. resetPosition scatters the
 * particles around the nearest link. After an update, publish reduces the particles to a weighted
 * mean, a spread and a majority floor, converts these to geographic coordinates and notifies the
 * listener. A pressure-based floor change arrives through onFloorChange as a pending floorDelta
 * that later WiFi scans consume. The status becomes CONFIRMED on a standard WiFi update and drops
 * back to UNCONFIRMED after getStepsToUnconfirmed steps.
 */
package unnamed;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.util.ArrayList;
import java.util.List;

public class ParticleFilter implements NavigationFilter,
        FloorChangeListener, HeadingListener, ResultListener
{
    private static final Settings config = Settings.getInstance();
    private FilterListener listener;
    /**
     * Holds the floor of the last published estimate; onResults shifts it by floorDelta to choose
     * the floor to reseed on.
     */
    private int floor;
    /**
     * Time of the previous WiFi scan in seconds, or -1 before the first scan.
     */
    private double lastTimestamp = -1;
    /**
     * Starts at the threshold, so steps taken before the first confirming WiFi update publish
     * UNCONFIRMED.
     */
    private int stepCount = config.getStepsToUnconfirmed();
    private SLLocationStatus locationStatus = SLLocationStatus.UNCONFIRMED;
    private boolean running = false;
    
    private final NetworkMap floorPlan;
    private final WifiMap wifiScans;
    private ParticleSet particles;
    private PositionUpdater wifiUpdater;
    private LinkWeightUpdater motionUpdater;
    private ParticleMover particleMover;
    private Motion lastStep;
    private final StepTracker state;
    private ElevatorMotionFilter detector;
    /**
     * Floors reported by onFloorChange that no WiFi scan has handled yet; zero means nothing is
     * pending.
     */
    private int floorDelta;

    public ParticleFilter(final NetworkMap map,
            final WifiMap wifiScans)
    {
        this(map, wifiScans, 200);
    }

    private ParticleFilter(final NetworkMap map, final WifiMap scans,
            final int nrParticles)
    {
        // The particle set is built with 200 particles, and the StepTracker receives the map
        // origin as its rough location.
        floorPlan = map;
        wifiScans = scans;
        SLCoordinate2D roughPosition = map.origin;
        particles = new ParticleSet(200);
        wifiUpdater = new PositionUpdater(scans);
        motionUpdater = new LinkWeightUpdater(map);
        particleMover = new ParticleMover(map);
        lastStep = new Motion(0, 0);
        state = new StepTracker();
        state.headingListener = this;
        state.updateLocation(roughPosition);
        detector = new ElevatorMotionFilter(this);
        floorDelta = 0;
    }
    
    /*
     * @return The current estimate of the position.
     */
    private MapPosEstimate estimate()
    {
        // Converts each particle from a link id and a distance to a floor point by linear
        // interpolation between the link's end points. From these it forms the weighted mean, the
        // weighted RMS distance to that mean, and per-floor weight sums.
        NetworkMap map = floorPlan;
        ArrayList pos = particles.particles;
        double[] weights = particles.weights;
        int n = weights.length;
        
        double meanX;
        double meanY = meanX = 0.0;
        ArrayList floorNrs = new ArrayList();
        ArrayList floorWeights = new ArrayList();
        
        double[] xPoints = new double[n];
        double[] yPoints = new double[n];
        double meanSquaredDist;
        int i;
        meanSquaredDist = 0.0;
        
        // If the weights sum to zero or less, the code divides by 0.000001 instead, which avoids
        // division by zero. Otherwise the normalized weights sum to 1.
        double sumWeights = MathUtils.sum(weights);
        double sumWeights2 = 0.0;
        if (!(sumWeights <= 0))
            sumWeights2 = sumWeights;
        else
            sumWeights2 += 0.000001;
        
        
        for (i = 0; i < n; ++i)
        {
            final NetPos aPos = (NetPos)pos.get(i);
            final Link aLink = (Link)map.links.get(aPos.linkId);
            final FloorPoint start = aLink.startPoint;
            final FloorPoint end = aLink.endPoint;
            // This is the fraction of the link covered. The floor is taken from the nearer end, so
            // a particle at 0.4 of a link running from floor 1 to floor 2 counts for floor 1.
            final double dist = aPos.distance / aLink.distance;
            Integer floor;
            
            if (dist < 0.5 ) { floor = start.floorNr; }
            else { floor = end.floorNr; }
            
            double x = start.x + (end.x - start.x)*dist;
            double y = start.y + (end.y - start.y)*dist;
            
            FloorPoint floorPos= new FloorPoint(x,y,floor);
            double phi = ((Link)map.links.get(aPos.linkId)).heading;
            MapPos p = new MapPos(floorPos, phi);
            
            // Example: weights 1 and 3 at x = 0 and x = 4 sum to 4, giving meanX = 0*0.25 + 4*0.75
            // = 3.
            meanX += p.x * (weights[i] / sumWeights2);
            meanY += p.y * (weights[i] / sumWeights2);
            
            // floorNrs and floorWeights are parallel lists, so the same index holds a floor number
            // and its summed normalized weight.
            if (floorNrs.contains(p.floorNr))
            {
                int index = floorNrs.indexOf(p.floorNr);
                floorWeights.set(index, (Double)floorWeights.get(index) + weights[i] / sumWeights2);
            }
            else
            {
                floorNrs.add(p.floorNr);
                floorWeights.add(new Double(weights[i])/sumWeights2);
            }
            
            xPoints[i] = p.x;
            yPoints[i] = p.y;
            
        }

        
        // This second pass needs the final mean. Continuing the example, differences of -3 and 1
        // give 9*0.25 + 1*0.75 = 3, so the spread is about 1.73.
        for(i = 0; i < n; ++i) {
            double xDiff = xPoints[i] - meanX;
            double yDiff = yPoints[i] - meanY;
            meanSquaredDist += ((xDiff*xDiff) + (yDiff*yDiff))*(weights[i] /sumWeights2);
        }
        
        double posSpread = Math.sqrt(meanSquaredDist);
        
        //Find the floor with the most particles and assume the user is there
        Double maxFloorWeight = 0.;
        Integer floorWinner = 0;
        Integer weightIndex = 0;
        
        // Picks the floor with strictly the largest weight, skipping floor -100, and ties keep the
        // first floor listed. If no floor qualifies, weightIndex stays 0 and the first floor
        // listed is used.
        for (i = 0, weightIndex = 0; i < floorNrs.size(); i ++)
        {
            Double floorWeight = (Double)floorWeights.get(i);
            Integer floorNr = (Integer)floorNrs.get(i);
            if (floorWeight > maxFloorWeight && floorNr!=-100){
                maxFloorWeight = floorWeight;
                floorWinner = floorNr;
                weightIndex = i;
            }
        }
        
        floorWinner = (Integer)floorNrs.get(weightIndex);
        
        FloorPoint xyl = new FloorPoint (meanX, meanY, floorWinner);
        MapPos thePos = new MapPos(xyl, 0. );
        MapPosEstimate thePosEstimate = new MapPosEstimate(thePos, posSpread);
        // The heading is given in degrees, taken from the map orientation minus the last step
        // heading rather than from the particle links.
        return new MapPosEstimate(
                thePosEstimate.x,
                thePosEstimate.y,
                thePosEstimate.floorNr,
                (floorPlan.orientation - lastStep.heading)*180.0 / Math.PI,
                thePosEstimate.posStdDev);
    }

    /**
     * @return The current best estimate of the user's movement.
     */
    private MotionType currentMotion()
    {
        return resolveMotion(state.walkState, detector.movement);
    }
    
    /**
     * @return The user's movement combined from step state and vertical speed.
     */
    public static MotionType resolveMotion(MotionState stepState,
            SpeedMode elevatorState)
    {
        // Standing or unknown with escalator speed gives ESCALATOR, and walking or running with
        // escalator speed gives STAIR. Elevator speed gives ELEVATOR except when running, which
        // gives STAIR. A step state matching none of the four branches leaves UNKNOWN.
        MotionType motion = MotionType.UNKNOWN;
        if (stepState.equals(MotionState.STANDING))
            switch (elevatorState)
            {
            case NONE:
                motion = MotionType.STANDING;
                break;
            case ESCALATOR_SPEED:
                motion = MotionType.ESCALATOR;
                break;
            case ELEVATOR_SPEED:
                motion = MotionType.ELEVATOR;
                break;
            default:
                motion = MotionType.STANDING;
            }
        else if (stepState.equals(MotionState.WALKING))
            switch (elevatorState)
            {
            case NONE:
                motion = MotionType.WALKING;
                break;
            case ESCALATOR_SPEED:
                motion = MotionType.STAIR;
                break;
            case ELEVATOR_SPEED:
                motion = MotionType.ELEVATOR;
                break;
            default:
                motion = MotionType.WALKING;
            }
        else if (stepState.equals(MotionState.RUNNING))
            switch (elevatorState)
            {
            case NONE:
                motion = MotionType.RUNNING;
                break;
            case ESCALATOR_SPEED:
                motion = MotionType.STAIR;
                break;
            case ELEVATOR_SPEED:
                motion = MotionType.STAIR;
                break;
            default:
                motion = MotionType.WALKING;
            }
        else if (stepState.equals(MotionState.UNKNOWN))
            switch (elevatorState)
            {
            case NONE:
                motion = MotionType.UNKNOWN;
                break;
            case ESCALATOR_SPEED:
                motion = MotionType.ESCALATOR;
                break;
            case ELEVATOR_SPEED:
                motion = MotionType.ELEVATOR;
                break;
            default:
                motion = MotionType.UNKNOWN;
            }
       return motion;
    }

    /**
     * @brief Notifies listener of position and motion.
     */
    private void publish(final SLLocationStatus status, final PositionSource source)
    {
        MapPosEstimate statistics = estimate();
        SLCoordinate3D estimate = floorPlan.toGeo(statistics);
        // floor is stored before the listener check, so the reseed floor stays current even when
        // no listener is set.
        floor = estimate.floorNr;
        if (listener != null)
        {
            listener.onPosition(estimate, statistics.posStdDev, status, source);
            listener.onMotion(currentMotion());
        }
    }

    
    /**
     * @return The map orientation minus the heading of the link holding the
     * most particles.
     */
    @Override
    public final double getHeading()
    {
        // Counts particles per link in parallel keys and counts lists, kept in the order each link
        // is first seen.
        ParticleSet estimate = particles;
        // Count the particles on each link.
        ArrayList keys = new ArrayList();
        ArrayList counts = new ArrayList();
        
        int nrP = estimate.particles.size();
        for (int i = 0; i < nrP; i++) 
        {
            NetPos atNetPos = (NetPos)estimate.particles.get(i);
            Integer key = atNetPos.linkId;
            int index = keys.indexOf(key);
            if (index != -1)
                counts.set(index, (Integer)counts.get(index) + 1);
            else
            {
                keys.add(key);
                counts.add(1);
            }
        }
        // mostCommonKey holds an index into keys, not a link id. The strict comparison keeps the
        // first link on a tie. With no particles it stays -1, and the keys.get call below throws.
        Integer mostCommonKey = -1;
        Integer mostCommonValue = -1;
        for (int i = 0, l = counts.size(); i < l; i++) 
        {
            Integer value = (Integer)counts.get(i);
            if (value.compareTo(mostCommonValue) > 0)
            {
                mostCommonKey = i;
                mostCommonValue = value;
            }
        }
        
        
        int bestLinkId = (Integer)keys.get(mostCommonKey);
              
        return floorPlan.orientation - ((Link)floorPlan.links.get(bestLinkId)).heading;
    }
    
    @Override
    public final NetworkMap getFloorPlan()
    {
        return floorPlan;
    }
    
    @Override
    public final SLCoordinate3D getPosition()
    {
        return floorPlan.toGeo(estimate());
    }
    
    @Override
    public final void clearListener()
    {
        listener = null;
    }
    
    @Override
    public final void onWalkStateChanged(double speed)
    {
        FilterListener localListener = listener;
        if (localListener != null)
        {
            localListener.onMotion(currentMotion());
        }
    }
    
    @Override
    public final void setHeadingWithStatus(double heading, SLHeadingStatus status)
    {
        FilterListener localListener = listener;
        if (localListener != null)
            localListener.onHeading(heading, status);
    }
    
    @Override
    public final void onFloorChange(final int nrFloors)
    {
        // Overwrites the pending value, so an earlier unhandled delta is replaced rather than
        // added to.
        floorDelta = nrFloors;
    }
    
    @Override
    public final void setListener(final FilterListener newListener)
    {
        listener = newListener;
    }
    
    
    @Override
    public final void setSensorData(final Motion step)
    {
        // The count rises on every call, even with step detection off, and a standard WiFi update
        // resets it to 0.
        ++stepCount;
        if (config.isUseStepDetect())
        {
            // The order matters: resample, then move, then reweight, then publish. CONFIRMED is
            // kept only while the status is CONFIRMED and fewer than getStepsToUnconfirmed steps
            // have passed since the last standard update. With a threshold of 10, steps 1 to 9
            // publish CONFIRMED and step 10 publishes UNCONFIRMED.
            lastStep = step;
            
            //Resample particles if sample impoverished
            particles.resampleIfDegenerate();
            
            //Move Particles
            particleMover.moveParticles(this.particles, step);

            //Set weights based on heading
            if (config.isUseHeading())
                motionUpdater.updateWeights(particles, step);
            
            //Shorten location unconfirmed interval
            if (stepCount < config.getStepsToUnconfirmed() &&
                    locationStatus.equals(SLLocationStatus.CONFIRMED))
                publish(SLLocationStatus.CONFIRMED, PositionSource.STEP);
            else
                publish(SLLocationStatus.UNCONFIRMED, PositionSource.STEP);
        }
    }
    
    @Override
    public final void resetPosition(final SLCoordinate3D newPosition,
            final double stdDev)
    {
        // Convert to map reference before scattering particles.
        FloorPoint newPos = floorPlan.toLocal(newPosition);
        // The search starts at link index 1, so link 0 is never tested. Only links whose two end
        // nodes lie on the new floor are considered. If none do, all particles start on link 0 at
        // distance 0.
        NetworkMap networkMap = floorPlan;        
        double shortestDistance = -1.;
        double shortestX = 0.;
        int shortestLinkId = 0;

        // Find the closest link on the same floor.
        for (int i = 1, m = networkMap.links.size(); i < m; ++i)
        {
            Link aLink = ((Link)networkMap.links.get(i));
            Node aNodeStart = ((Node)networkMap.nodes.get(aLink.startNode));
            Node aNodeEnd = ((Node)networkMap.nodes.get(aLink.endNode));
            if (aNodeStart.position.floorNr.equals(newPos.floorNr) &&
                    aNodeEnd.position.floorNr.equals(newPos.floorNr))
            {
                FloorPoint p1 = aLink.startPoint;
                FloorPoint p2 = aLink.endPoint;
                
                // Project newPos onto the line through the start and end
                // points of the link.
                double u1 = (p2.x - p1.x);
                double u2 = (p2.y - p1.y);
                double v1 = (newPos.x - p1.x);
                double v2 = (newPos.y - p1.y);
                // x is the projection expressed as a fraction of the link. Example: for a link
                // from (0,0) to (10,0) and the point (4,3), x = 40/100 = 0.4, shortest = 3 and
                // along = 4. Values of x outside 0 to 1 are clamped to the nearer end point.
                double x = (u1*v1 + u2*v2)/(Math.pow(u1, 2) + Math.pow(u2, 2));

                double shortest;
                double along;
                if (x < 0.)  // Before the start point.
                {
                    shortest = Math.sqrt(Math.pow(v1, 2) + Math.pow(v2, 2));
                    along = 0.;
                }
                else if (x > 1.)  // Beyond the end point.
                {
                    shortest = Math.sqrt(Math.pow(newPos.x - p2.x, 2) +
                            Math.pow(newPos.y - p2.y, 2));
                    along = aLink.distance;
                }
                else // Between
                {
                    shortest = Math.sqrt(Math.pow(v1 - x*u1, 2) + Math.pow(v2 - x*u2, 2));
                    along = Math.sqrt(Math.pow(x*u1, 2) + Math.pow(x*u2, 2));
                }

                // The first matching link is always accepted; after that only strictly closer
                // links replace it.
                if (i == 1 || shortestDistance == -1. || shortest < shortestDistance)
                {
                    shortestDistance = shortest;
                    shortestX = along;
                    shortestLinkId = i;
                }
            }
        }
        
        // Snap particles to new link ID.
        NetPos newPositionEstimate = new NetPos(shortestLinkId, shortestX);
        for (int i = 0; i < particles.particles.size(); ++i)
        {
            // Each particle gets its own Gaussian offset along the link with standard deviation
            // stdDev. Offsets that go below zero or past the link length spill over a node.
            final double length = newPositionEstimate.distance + RandomUtil.nextGaussian(0, stdDev);
            NetPos temp = new NetPos(newPositionEstimate.linkId, length);
            // Continue on a random adjacent link while past a node.
            for(int node = floorPlan.exitNodeOf(temp) ; node >=0;node = floorPlan.exitNodeOf(temp))
            {
                // While exitNodeOf gives a non-negative node, the particle moves onto a randomly
                // chosen link at that node, until it lies within a link.
                final ArrayList links = floorPlan.getNodeLinks(node);
                Link nextLink = (Link)links.get(RandomUtil.nextInt(links.size()));
                temp = floorPlan.moveToLink(temp,nextLink.linkId);
            }
            particles.setParticle(i, temp);
        }
        // A manual reset stays UNCONFIRMED until the next standard WiFi update.
        locationStatus = SLLocationStatus.UNCONFIRMED;
        publish(SLLocationStatus.UNCONFIRMED, PositionSource.MANUAL);
    }

    /**
     * @brief Updates the particles with a WiFi scan.
     */
    @Override
    public final void onResults(final ArrayList results)
    {
        // The scan time comes from the first measurement, converted from nanoseconds to seconds.
        // On the first scan dt is 0, so propagate does nothing. Two scans 2e9 ns apart give dt =
        // 2, which propagates the particles over 6 s.
        if (config.isUseWifi() && !results.isEmpty())
        {
            double dt = 0.;
            if (lastTimestamp <= 0.)
                lastTimestamp = ((WifiMeasurement)results.get(0)).time / 1e9;
            double timestamp = ((WifiMeasurement)results.get(0)).time / 1e9;
            dt = timestamp - lastTimestamp;
            
            final UpdateType wifiUpdateModality;
            
            //Propagate particles as soon as a WiFi scan comes in to
            //avoid weight only Update
            particleMover.propagate(particles, dt * 3);
            lastTimestamp = timestamp;
            
            // A floor change from the pressure detector is pending. The outcome is a global update
            // for an implausible jump, a reseed on the shifted floor, or a global update when the
            // shifted floor is missing.
            if (config.isUseReducedWifiReinit() && detector.started &&
                    floorDelta!=0 && floorPlan.hasMultipleFloors())
            {
                //shift the floor by floor delta and if plausible reseed it
                int reinitFloor = floorPlan.shiftFloor(floor, floorDelta);
                
                //If WiFi floor detection is not plausible, do global init
                if (Math.abs(floorDelta) > 3)
                {
                    // For a jump of more than three floors, floorDelta is cleared only when the
                    // update reports GLOBAL_REINIT; otherwise the next scan retries.
                    wifiUpdateModality = wifiUpdater.updatePosition(particles,
                            results, true, false, dt);
                    if (wifiUpdateModality.equals(UpdateType.GLOBAL_REINIT))
                        floorDelta = 0;
                }
                
                //If WiFi floor detection is plausible, reseed on the new floor
                else if(floorPlan.containsFloor(reinitFloor))
                {
                    PositionUpdater updater = wifiUpdater;
                    ParticleSet filter = particles;
                    // Only readings the WiFi source reports as usable count toward getMinNrWifi.
                    List usedResults = updater.source.usableReadings(results);
                    usedResults.size();
                    updater.settings.getMinNrWifi();
                    // Fewer than getMinNrWifi usable measurements gives NO_USED_WIFI and keeps
                    // floorDelta for the next scan.
                    if (usedResults.size() >= updater.settings.getMinNrWifi() &&
                            !usedResults.isEmpty())
                    {
                        // Tries to reseed on the positions of the shifted floor using
                        // getWifiReinitFloorThresh, and resets the health state on success. If
                        // that fails, it falls back to a regular update with both flags true.
                        if (updater.tryReinitialize(filter, usedResults,
                                updater.source.positionsOnFloor(reinitFloor),
                                updater.settings.getWifiReinitFloorThresh()))
                        {
                            updater.healthState.reset();
                            wifiUpdateModality = UpdateType.FLOOR_CHANGE_DETECTION_REINIT;
                        }
                        else
                            wifiUpdateModality = updater.updatePosition(filter,
                                    results, true, true, dt);
                    }
                    else
                        wifiUpdateModality = UpdateType.NO_USED_WIFI;
                    
                    // The pending change is cleared on a reinit or a standard update. NO_USED_WIFI
                    // and other results keep it for the next scan.
                    if (wifiUpdateModality.equals(UpdateType.FLOOR_CHANGE_DETECTION_REINIT))
                        floorDelta = 0;
                    else if (wifiUpdateModality.equals(UpdateType.STANDARD_UPDATE))
                        floorDelta = 0;
                }
                
                //The shifted floor does not exist, do a global update
                else
                {
                    wifiUpdateModality = wifiUpdater.updatePosition(particles,
                            results, true, false, dt);
                    // The shifted floor is absent, so the pending change is dropped.
                    floorDelta = 0;
                }

            }
            
            else if (config.isUseReducedWifiReinit() && detector.started &&
                    floorPlan.hasMultipleFloors())
            {
                //Assume no floor change during elevator movement
                boolean isNotInElevator = (detector.state.equals(PhaseState.DOWN_CHANGE_IN_PROGRESS) ||
                        (detector.state.equals(PhaseState.UP_CHANGE_IN_PROGRESS)) ) ? false : true;

                // The third argument is false while the detector reports an upward or downward
                // change in progress.
                wifiUpdateModality = wifiUpdater.updatePosition(particles,
                       results, isNotInElevator, true, dt);
            }
            
            else
                wifiUpdateModality = wifiUpdater.updatePosition(particles,
                       results, true, detector.started, dt);
            
            //Heal the system
            if (wifiUpdateModality == UpdateType.STANDARD_UPDATE)    
            {
                // Resetting the count opens the window during which setSensorData keeps publishing
                // CONFIRMED.
                stepCount = 0;
                locationStatus = SLLocationStatus.CONFIRMED;
                publish(SLLocationStatus.CONFIRMED, PositionSource.WIFI);
            }
            else
            { 
                // Any other result, including a reinit, publishes UNCONFIRMED.
                locationStatus = SLLocationStatus.UNCONFIRMED;
                publish(SLLocationStatus.UNCONFIRMED, PositionSource.WIFI);
            }
        }
    }

    
    @Override
    public final boolean isRunning()
    {
        return running;
    }

    @Override
    public final double getUncertainty()
    {
        return estimate().posStdDev;
    }

    @Override
    public final void start()
    {
        state.refresh();
        PressureDispatcher.setListener(detector);
        // Registers for scan results only when WiFi is available; otherwise onResults is never
        // called through the dispatcher.
        if (wifiScans.isWifiAvailable())
            ResultDispatcher.setListener(this);
        running = true;
    }

    @Override
    public final void stop()
    {
        running = false;
        // Clears the listeners of both dispatchers, whether or not WiFi was registered by start.
        state.initializeModules();
        PressureDispatcher.clearListener();
        ResultDispatcher.clearListener();
    }

    @Override
    public final void pause()
    {
        // Only the locator is reset; the running flag and the particles are unchanged.
        state.locator.reset();
    }
    

    @Override
    public final void onStateChanged()
    {
        if (listener != null)
            listener.onMotion(currentMotion());
    }
    
    @Override
    public String toString()
    {
        // Concatenates the text forms of the particles, the map and the WiFi map under a header.
        String statistics = "NavFilter information:\n";
        statistics += particles.toString();
        statistics += floorPlan.toString();
        statistics += wifiScans.toString();
        return statistics;
    }
}
