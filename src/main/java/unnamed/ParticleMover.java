package unnamed;

import java.util.ArrayList;

/**
 * Moves particles along network links by steps or by elapsed time, carrying them across nodes onto
 * adjacent links.
 */
public final class ParticleMover
{
    private static Settings settings = Settings.getInstance();
    private NetworkMap floorPlan;

    public ParticleMover(final NetworkMap map)
    {
        floorPlan = map;
    }
    
    /**
     * Returns the sign of the cosine of the angle between the particle heading
     * (the heading of its link) and some other supplied heading, theta
     */
    private int headingSign(final NetPos p, final double theta)
    {
        double headingDiff = theta - floorPlan.getLink(p.linkId).heading;
        // Returns +1 when theta is within 90 degrees of the link heading, else -1. A 100 degree
        // difference moves the particle backwards along its link.
        return Math.cos(headingDiff) >= 0 ? 1 : -1;
    }
    
    /**
     * @brief Snaps particle to the graph, moving it onto adjacent links while
     * it lies past a node.
     */
    private NetPos snapToGraph(NetPos particle, double theta, int headingSign)
    {
        // Repeats until exitNodeOf reports the particle inside a link with a negative value.
        while (true)
        {
            int node = floorPlan.exitNodeOf(particle);
            if (node < 0)
                return particle;
            ArrayList links = floorPlan.getNodeLinks(node);
            int l = links.size();
            // A node with no links stops the walk, and the particle keeps its link at distance 0.
            if(l==0)
                break;
            int id;
            if(l==1){
                id = ((Link)links.get(0)).linkId;
            }
            else {
                // Candidates are the links within 60 degrees of theta, picked uniformly.
                int[] pathCandidates = new int[l];
                int nCandidates = 0;
                for(int j=0; j<l; ++j){
                    if( MathUtils.absAngle( theta-((Link)links.get(j)).heading, Math.PI ) > Math.PI/3. /* 60 deg */ )
                        continue;
                    pathCandidates[nCandidates++] = j;
                }
                if(nCandidates>0)	// theta in range
                    id = ((Link)links.get(pathCandidates[RandomUtil.nextInt(nCandidates)])).linkId;
                else	// assume theta along current link. i.e. we are walking into a curve.
                    id = ((Link)links.get(RandomUtil.nextInt(l))).linkId;
            }
            particle = floorPlan.moveToLink(particle, id);
        }
        particle.distance = 0;
        return particle;
    }

    /**
     * @brief Moves the particles randomly over the elapsed time.
     * @param secLatency The elapsed time in seconds.
     */
    public final void propagate(ParticleSet particles, final double secLatency) 
    {
        // No elapsed time means no movement, as on the first WiFi scan.
        if (secLatency <= 0.)
            return;
        for (int i = 0; i < particles.particles.size(); ++i)
        {
            NetPos oldP = particles.particleAt(i);
            // Noise grows with the square root of time: a std of 0.2 over 4 s gives 0.4. The mean
            // advance stays one step length.
            final double a = settings.getStepLengthStdDev() * Math.sqrt(secLatency);
            double dL = settings.getStepLength() + RandomUtil.nextGaussian(0, a);
            final double theta = 2 * Math.PI * RandomUtil.nextDouble();
            final int headingSign = headingSign(oldP, theta);
            NetPos p = oldP;
            double adv = dL * headingSign;
            p.distance += adv;
            // Escalator links add 0.75 per second along the link, so 3.0 after 4 s.
            double adv2 = floorPlan.getLink(p.linkId).type==LinkType.ESCALATOR ? 0.75*secLatency : 0.0;
            p.distance += adv2;
            p = snapToGraph(p, theta, headingSign);
            particles.setParticle(i, p);
        }
    }

    /**
     * @brief Propagates particles one step.
     * @param step The detected step.
     */
    protected final void moveParticles(ParticleSet particles, final Motion step)
    {
        int nrParticles = particles.particles.size();
        nrParticles = Math.min(particles.particles.size(), nrParticles);
        for (int i = 0; i < nrParticles; ++i)
        {
            NetPos oldParticle = particles.particleAt(i);
            double newLength = step.length + RandomUtil.nextGaussian(
                    0., settings.getStepLengthStdDev());
            double heading;
            if (settings.isUseHeading())
                heading = floorPlan.orientation - step.heading +
                        RandomUtil.nextGaussian(0.,
                        settings.getHeadingStdDev());
            else
            {
                // Without heading, the length is doubled and the direction is drawn uniformly.
                newLength *= 2;
                heading = 2*Math.PI*RandomUtil.nextDouble();
            }
            
            int headingSign = headingSign(oldParticle, heading);
            oldParticle.distance += newLength * headingSign;
            		
            //Moves particles if needed
            NetPos newParticle = snapToGraph(oldParticle, heading, headingSign);
           
            particles.setParticle(i, new NetPos(newParticle));       
        }
       
    }
}
