package unnamed;

import java.util.ArrayList;

/**
 * A node is a vertex point in the network graph 
 */

public final class Node {
	/**The node's unique id*/
	private int nodeId;
	
	/**List of links connected to this node. An {@link ArrayList} containing {@link Link}'s*/
	public final ArrayList links;
	
	/**The node's position in the network map
	 * @see FloorPoint
	 * */																
	public final FloorPoint position;
	
	public final NodeType nodeType;
	
	/**The constructor
	 * @param id
	 * @param links
	 * @param pos
	 * @param nodeType
	 */
	public Node(int id, ArrayList links, FloorPoint pos, NodeType nodeType) {
		this.nodeId = id;
		// Stores the caller's list itself, so later changes to that list show through this node.
		this.links = links;
		this.position = pos;
		this.nodeType = nodeType;
	}
	
	/**
	 * Returns a string representation of the node
	 * @return A string representation
	 */
	public final String toString() {
		String str = "";
		str += "Node: nodeID = " + this.nodeId;
		str += ", links = [";
		// Link IDs are separated by spaces and leave a trailing space, e.g. "[3 7 ]".
		for (int j=0; j<links.size(); j++) {
			str += ((Link)links.get(j)).linkId + " ";
		}
		str += "], pos = " + this.position.toString();
		str += ", type = " + this.nodeType;
		return str;
	}
}
