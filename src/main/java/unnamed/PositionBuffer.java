/*
 * Synchronized queue of NavStatePoints that thins incoming positions before storing them. addPoint
 * keeps a point only if its status is CONFIRMED or unconfirmed locations are allowed, and enough
 * time has passed since the last kept point. Steps seen in between are summed into the kept point.
 * Readers take single points with waitForHead and then removeHead, or 25 at a time with getBatch
 * and then removeBatch.
 */
package unnamed;

import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.util.ArrayList;

final class PositionBuffer{
	ArrayList points;
	private volatile int minInterval = 2000;
	private long lastPointTime = MathUtils.currentTimeGmt();
	private int intervalMultiplier = 1;
	private int stepCount = 0;
	private Settings settings;



	public PositionBuffer(){
		settings = Settings.getInstance();
		points = new ArrayList();
	}

	// Drops every other point, adding the dropped step counts to the following point
	private synchronized void compactBuffer(){
		// Example with five points, 0 to 4: point 4 is removed and its steps go into stepCount for
		// the next added point, point 2 adds into 3, and point 0 adds into 1, leaving 1 and 3.
		// Walking down from the end keeps the lower indices valid while removing.
		final int currentHead = points.size()-1;
		this.stepCount += ((NavStatePoint)this.points.get(currentHead)).steps;
		for(int i = currentHead; i >= 0; i-=2){
			if(i<currentHead){
				((NavStatePoint)this.points.get(i+1)).steps += ((NavStatePoint)this.points.get(i)).steps;
			}
			this.points.remove(i);
		}
	}

	public final synchronized int getSize(){
		return points.size();
	}

	public final synchronized ArrayList getBatch(){
		if(points.size()>=25){
			final ArrayList buffer=new ArrayList();
			buffer.ensureCapacity(25);
			for (int i = 0; i < 25; i++) {
				buffer.add(this.points.get(i));
			}
			return buffer;
		}
		return null;
	}


	public final synchronized NavStatePoint waitForHead(){
		boolean interrupted = false;
		while(points.isEmpty()){
			try{
				// Waits for addPoint's notify until a point is available. An interrupt does not
				// end the wait; the interrupt status is restored once a point is there.
				wait();
			}catch(InterruptedException e){
				interrupted = true;
			}
		}
		if(interrupted) Thread.currentThread().interrupt();
		return (NavStatePoint)points.get(0);
	}
	
	public final synchronized void removeHead(){
		points.remove(0);
	}
	
	public final void setMinInterval( final int newMinInterval ){
		this.minInterval = newMinInterval;
	}


	public final synchronized void addPoint( final long dataTime, final SLCoordinate3D position, final double stdDev, final double heading, final SLLocationStatus locationStatus, final PositionSource positionSource ) {
		if(getSize() <= 25){
			intervalMultiplier=1;
		}
		if(positionSource.equals(PositionSource.STEP)){
			this.stepCount ++;
		}
		final long duration = dataTime-this.lastPointTime;
		if ( (locationStatus.equals(SLLocationStatus.CONFIRMED) || settings.isUseUnconfirmedLocations())
				&& duration >= this.minInterval*this.intervalMultiplier ){
			// At 4000 points the buffer halves and the required spacing doubles, for example from
			// 2000 to 4000 after one compaction. The spacing falls back to minInterval once the
			// size is 25 or fewer.
			if(getSize() >= 4000){
					this.compactBuffer();
					this.intervalMultiplier = (this.intervalMultiplier << 1);
			}
					
			final NavStatePoint point = new NavStatePoint( dataTime, position, stdDev, heading, this.stepCount );
			this.points.add( point );
			this.lastPointTime = dataTime;
			stepCount = 0;
			notify();
		}
	}

	public final synchronized void removeBatch(){
		if(points.size()>=25){
			for (int i = 0; i < 25; i++) {
				this.points.remove(0);
			}
		}
	}
}
