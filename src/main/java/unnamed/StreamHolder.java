/*
 * Keeps an InputStream so it can be handed on and fetched later.
 */
package unnamed;

import java.io.InputStream;

public class StreamHolder {
	InputStream stream;
	public StreamHolder(InputStream stream){
		this.stream = stream;
	}
	
	public InputStream getStream() {
		return this.stream;
	}
}
