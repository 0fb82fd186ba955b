package unnamed;

import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLCoordinate3D;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class NetworkMap {
	private Settings settings = Settings.getInstance();
	private String dataDate, name;
	public String networkId, version;
	public SLCoordinate2D origin;	//reference point used for map projection
	public double orientation;	//orientation of the map
	public ArrayList nodes, links;
	private ArrayList linkOrder;
	public List floors;


	public NetworkMap(TrackMap track) {
		track.getBaseMapVersionId();
		this.dataDate = track.getDataDate();
		this.name = track.getName();

		this.networkId = track.getMapId();	
		this.version = track.getMapVersionId();
		track.getVenueId();
		this.origin = track.getNetworkLocation();
		this.orientation = track.getNetworkOrientation();
		this.nodes = track.getNodes();
		this.links = track.getLinks();
		this.linkOrder = track.getLinkSequence();

		// floors holds the getFloors list; shiftFloor and containsFloor search it.
		this.floors = track.getFloors();
	}


	/**
	 * Unknown codes fall back to STANDARD.
	 */
	public static LinkType linkTypeOf(int i) {
		for (LinkType type : LinkType.values()) {
			if (type.code == i) return type;
		}
		return LinkType.STANDARD;
	}

	public static NodeType nodeTypeOf(int i) {
		for (NodeType type : NodeType.values()) {
			if (type.code == i) return type;
		}
		return NodeType.STANDARD;
	}



	/**
	 * Returns -1 if the floor is absent. Otherwise steps moves the index, clamped to the ends.
	 * Example: index 1, steps -5 gives index 0.
	 */
	public final int shiftFloor(int queryFloor, int steps) {
		int nrFloors = this.floors.size(), newFloorIndex = -1;

		for (int i = 0; i < nrFloors; ++i) {
			if ((int) this.floors.get(i) == queryFloor) {
				newFloorIndex = i;
				break;
			}
		}

		if (newFloorIndex == -1) {
			return -1;
		} else {
			newFloorIndex = Math.max(0, newFloorIndex + steps);
			newFloorIndex = Math.min(this.floors.size() - 1, newFloorIndex);
			return (int) this.floors.get(newFloorIndex);
		}
	}



	/**
	 * returns the node through which the link is left at the current position,
	 * or -1 if the position is still on the link
	 */
	public final int exitNodeOf(NetPos position) {
		// links is indexed by linkId, so ids must equal list positions.
		Link link = (Link) this.links.get(position.linkId);

		if (position.distance < 0.0) {
			return link.startNode;	//left through the start node
		} else if (position.distance > link.distance) {
			return link.endNode;	//left through the end node
		} else {
			return -1;
		}
	}

	public final Link getLink(int queryId) {
		return (Link) this.links.get(queryId);
	}


	/**
	 * moves netPos onto the link queryId, converting the
	 * overshoot beyond the shared node into a distance on the new link
	 */
	public final NetPos moveToLink(NetPos netPos, int queryId) {
		Link oldLink = (Link) links.get(netPos.linkId),
				newLink = (Link) links.get(queryId);
		// Mutates and returns the same netPos. Example: overshoot -0.4 onto a length-5 link ending
		// at the shared node gives 4.6, onto one starting there 0.4. Without a shared node the
		// distance is kept.
		if (netPos.distance < 0.0) {	//left through the start node
			if (newLink.startNode == oldLink.startNode) {
				netPos.distance = - netPos.distance;
			} else {
				if (newLink.endNode == oldLink.startNode) {
					netPos.distance = newLink.distance + netPos.distance;
				}
			}
		} else if (netPos.distance > oldLink.distance) {
			if (newLink.startNode == oldLink.endNode) {
				netPos.distance = netPos.distance - oldLink.distance;
			} else if (newLink.endNode == oldLink.endNode) {
				netPos.distance = newLink.distance - (netPos.distance - oldLink.distance);
			}
		}
		netPos.linkId = queryId;
		return netPos;
	}



	public final FloorPoint toLocal(SLCoordinate3D geo) {
		SLCoordinate2D NWLoc = this.origin;
		// Degrees become metres with radius 6367444.6571225 m; 0.001° latitude ≈ 111.13 m. East is
		// scaled by cos(origin latitude). Negating dLon makes east grow toward smaller longitude.
		double dLat = geo.latitude - NWLoc.latitude,
		dLon = - (geo.longitude - NWLoc.longitude),
		north = dLat * Math.PI / 180.0 * 6367444.6571225,
		east = dLon * Math.PI / 180.0 * 6367444.6571225;
		east *= Math.cos(NWLoc.latitude * Math.PI / 180.0);
		// Rotate to align with the network orientation
		double a = Math.cos(this.orientation) * north - Math.sin(this.orientation) * east,
				b = north * Math.sin(this.orientation) + Math.cos(this.orientation) * east;

		return new FloorPoint(a, b, geo.floorNr);
	}



	public final SLCoordinate3D toGeo(FloorPoint pos) {
		//Rotate
		SLCoordinate2D NWLoc = origin;
		// RAD is 180/π.
		double RAD = 57.29577951308232,
		a = pos.x, b = pos.y,
		north = a * Math.cos(orientation) + b * Math.sin(orientation),
		east = a * - Math.sin(orientation) + b * Math.cos(orientation);

		//back to geographic coordinates
		double geoLat = NWLoc.latitude + RAD * north / 6367444.6571225,
		geoLon = NWLoc.longitude - east * RAD / (6367444.6571225 * Math.cos(NWLoc.latitude * Math.PI / 180.0));

		return new SLCoordinate3D(geoLat, geoLon, pos.floorNr);
	}



	public final ArrayList getNodeLinks(int queryId) {
		//floor change links are left out unless partial wifi is used
		if (!settings.isUsePartialWifi()) {
			// Drops floor change links unless partial wifi is used. That branch returns the node's
			// own list, not a copy.
			ArrayList<Link> toReturn = new ArrayList();
			for (Link adjacentLink : (ArrayList<Link>) ((Node) this.nodes.get(queryId)).links) {
				if (!this.isFloorChange(adjacentLink)) {
					toReturn.add(adjacentLink);
				}	
			}
			return toReturn;
		} else {
			return ((Node) this.nodes.get(queryId)).links;
		}
	}


	public final Set getNeighbourLinkIds(int queryId) {
		Link baseMapLink = (Link) this.links.get(queryId);
		// TreeSet gives sorted, unique ids from both end nodes, floor change links included. The
		// queried link itself is removed.
		Set neighbourIds = new TreeSet();
		Node firstNode = (Node) this.nodes.get(baseMapLink.startNode),
				secondNode = (Node) this.nodes.get(baseMapLink.endNode);

		for (int i = 0; i < firstNode.links.size(); i++) {
			neighbourIds.add(((Link) firstNode.links.get(i)).linkId);
		}
		for (int i = 0; i < secondNode.links.size(); i++) {
			neighbourIds.add(((Link) secondNode.links.get(i)).linkId);
		}

		neighbourIds.remove(queryId);
		return neighbourIds;
	}


	/** more than one entry in floors? */
	public final boolean hasMultipleFloors() {
		return this.floors.size() > 1;
	}

	public final boolean containsFloor(int queryId) {
		return this.floors.contains(queryId);
	}

	/** true if both nodes of the link lie on the given floor */
	public final boolean isOnFloor(int queryId, int floorId) {	
		int nodeId1 = ((Link) this.links.get(queryId)).startNode,
		nodeId2 = ((Link) this.links.get(queryId)).endNode;
		int floorId1 = ((Node) this.nodes.get(nodeId1)).position.floorNr,	//floor ids from link nodes
				floorId2 = ((Node) this.nodes.get(nodeId2)).position.floorNr;
		return (floorId1 == floorId) && (floorId2 == floorId);
	}

	/** true if the link connects nodes on different floors */
	public final boolean isFloorChange(Link link) {
		// Floors are compared with equals on floorNr.
		Node firstNode = (Node) this.nodes.get(link.startNode),
				secondNode = (Node) this.nodes.get(link.endNode);
		return !firstNode.position.floorNr.equals(secondNode.position.floorNr);
	}


	@Override
	public final String toString() {
		String result = "NetworkMap: #\n";
		result += "dataDate = " + this.dataDate + "\n";
		result += "name = " + this.name + "\n";

		result += "networkOrientation = " + this.orientation + "\n";

		result += "networkLocation.latitude = " + this.origin.latitude + "\n";
		result += "networkLocation.longitude = " + this.origin.longitude + "\n";

		for (int i = 0; i < this.nodes.size(); i++) {
			result += this.nodes.get(i).toString() + "\n";
		}
		for (int i = 0; i < this.links.size(); i++) {
			result += this.links.get(i).toString() + "\n";
		}

		result += "linkOrder = " + this.linkOrder + "\n";

		return result;
	}

}
