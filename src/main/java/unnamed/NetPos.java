/*
 * Mutable position on the network: a link id plus a distance from that link's start node, which
 * may leave the range [0, link length] until the position is moved onto another link.
 */
package unnamed;

public final class NetPos {
	public int linkId;
	
	//distance along the link from its start node
	public double distance;
	
	public NetPos(int _linkId, double _distance) {
		this.linkId = _linkId;
		this.distance = _distance;
	} 

	public NetPos(NetPos other) {
		this.linkId = other.linkId;
		this.distance = other.distance;
	}

	@Override
	public final Object clone() {
		return new NetPos(this.linkId, this.distance);
	}

	@Override
	public final String toString() {
		return "NetPos: linkID = " + this.linkId + ", distance = " + this.distance;
	}
}
