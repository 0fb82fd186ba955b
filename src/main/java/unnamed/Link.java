/*
 * Immutable network edge between two nodes, with its planar length and direction computed once
 * from the end points.
 */
package unnamed;

public final class Link {
	public final int linkId;
	public final FloorPoint startPoint, endPoint;
	public final int startNode, endNode;
	public final double heading, distance, width;
	public final LinkType type;

	public Link(int _linkId, FloorPoint _startPoint, FloorPoint _endPoint, int _startNode, int _endNode, double _width, LinkType _type) {
		this.linkId = _linkId;
		this.startPoint = _startPoint;
		this.endPoint = _endPoint;
		this.startNode = _startNode;
		this.endNode = _endNode;
		
		// Without both end points, heading and length are both 0.
		if ((this.startPoint == null) || (this.endPoint == null)) {
			this.heading = 0.0;
			this.distance = 0.0;
		} else {
			// Heading is the angle in radians from the x axis, in (-π, π]. For example, start
			// (0,0) and end (3,4) give a heading of about 0.927 and a distance of 5.
			this.heading = Math.atan2(this.endPoint.y - this.startPoint.y, this.endPoint.x - this.startPoint.x);
			this.distance = Math.sqrt(Math.pow(endPoint.x - startPoint.x, 2.0) + Math.pow(endPoint.y - startPoint.y, 2.0));
		}
		
		this.width = _width;
		this.type = _type;
	}

	@Override
	public final String toString() {
		String result = "";
		result += ("Link: linkID = " + linkId);
		result += (", startNode = " + startNode);
		result += (", endNode = " + endNode);
		result += (", distance = " + distance);
		result += (", heading = " + heading);
		result += (", width = " + width);
		result += (", type = " + type);
		return result;
	}
}
