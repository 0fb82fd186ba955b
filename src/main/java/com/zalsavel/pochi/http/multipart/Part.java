/*
 * Contract for one multipart section: the length method must count exactly the bytes
 * writeWithBoundary writes.
 */
package com.zalsavel.pochi.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public interface Part {
	public boolean isRepeatable();
	public void writeWithBoundary(OutputStream os, byte[] boundary) throws IOException;
	public long getContentLengthWithBoundaryLength(long boundaryLength);
}
