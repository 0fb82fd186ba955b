package unnamed;

/**
 * Link types; code is the map's link "type" value.
 */
public enum LinkType {
	STANDARD(0),
	ESCALATOR(1);

	public final int code;

	private LinkType(int code) {
		this.code = code;
	}
}
