/*
 * Keeps recent locations in three time-ordered queues, one per source flag: OS, user or PE. Each
 * add and each lookup first drops entries older than TIMEOUT seconds. getLastLocation then returns
 * the newest surviving entry among the sources selected by a bitmask.
 */
package com.zalsavel.placeengine;

import java.util.LinkedList;

class PeRegisteredLocations {
	public final static int LOCATION_BY_OS = 1;
	public final static int LOCATION_BY_USER = 2;
	public final static int LOCATION_BY_PE = 4;

    public final static long TIMEOUT = 30; //sec
    public final static float THRESHOLD_SPEED = (float)2.0;
	private LinkedList<PeLocation> OSLocations;
	private LinkedList<PeLocation> userLocations;
	private LinkedList<PeLocation> PeLocations;
	
	public PeRegisteredLocations() {
		OSLocations = new LinkedList<PeLocation>();
		userLocations = new LinkedList<PeLocation>();
		PeLocations = new LinkedList<PeLocation>();
	}
	
	public void AddLocation(int method, PeLocation loc) throws Exception {
		// method must be exactly one flag. A combined value such as 3 falls to default and throws
		// before any timeout check runs.
		switch(method) {
		case LOCATION_BY_OS:
			OSLocations.add(loc.clone());
			break;
		case LOCATION_BY_USER:
			userLocations.add(loc.clone());
			break;
		case LOCATION_BY_PE:
			PeLocations.add(loc.clone());
			break;
		default:
			throw new Exception("unknown method");
		}
		
		checkTimeout();
	}
	
	private void forgetLocations(LinkedList<PeLocation> locations) {
		// Timestamps are compared in whole seconds. With now = 1000, the cutoff is 970.
		long now = System.currentTimeMillis() / 1000;
		long timeout = now - TIMEOUT;
		if (locations.size() != 0) {
			PeLocation loc = locations.getFirst();
			// Entries are removed from the front only, up to the first one newer than the cutoff.
			// With timestamps 965, 970 and 975 and a cutoff of 970, the first two are dropped and
			// 975 is kept. This relies on entries being added oldest first.
			while (loc != null && loc.getTimestamp() <= timeout) {
				locations.removeFirst();
				if (locations.size() != 0)
					loc = locations.getFirst();
				else
					loc = null;
			}
		}
	}

	public void checkTimeout() {
		forgetLocations(OSLocations);
		forgetLocations(userLocations);
		forgetLocations(PeLocations);
	}

	public PeLocation getLastLocation() {
		return getLastLocation(LOCATION_BY_OS | LOCATION_BY_USER | LOCATION_BY_PE);
	}

	public PeLocation getLastLocation(int methods) {
		PeLocation location = null;
		PeLocation compare;

		checkTimeout();

		// methods is a bitmask. For example, 5 (OS | PE) skips the user queue.
		if ((methods & LOCATION_BY_OS) != 0) {
			if (OSLocations.size() > 0)			
				location = OSLocations.getLast();
		}
		
		if ((methods & LOCATION_BY_USER) != 0) {
			if (userLocations.size() > 0) {
				compare = userLocations.getLast();
				if (location == null)
					location = compare;
				else if ((compare != null) && (location.getTimestamp() < compare.getTimestamp()))
					location = compare;
			}
		}
		
		if ((methods & LOCATION_BY_PE) != 0) {
			if (PeLocations.size() > 0) {
				compare = PeLocations.getLast();
				if (location == null)
					location = compare;
				else if ((compare != null) && (location.getTimestamp() < compare.getTimestamp()))
					location = compare;
			}
		}
		return location;
	}
}
