package unnamed;

/**
 * Node types; code is the map's node "type" value.
 */
public enum NodeType {
	STANDARD(0);

	public final int code;

	private NodeType(int code) {
		this.code = code;
	}
}
