/*
 * Assembles a multipart/form-data request body from a list of parts that share one boundary chosen
 * at construction. getContentType advertises that boundary, writeTo lets each part write itself
 * and then appends the closing delimiter, and getContentLength sums each part's own count plus
 * that delimiter.
 */
package com.zalsavel.pochi.http.multipart;

import com.zalsavel.pochi.http.multipart.impl.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EncodingUtils;

public class MultipartEntity extends AbstractHttpEntity
{
    private static String CONTENT_TYPE = "multipart/form-data";

    private List<Part> parts;
    private byte[] boundary;

    private static byte[] generateBoundary() {
    	Random rand = new Random();
    	// The boundary is 30 to 40 bytes long, each byte drawn from the 64 characters in
    	// Constants.BOUNDARIES.
    	byte[] bytes = new byte[rand.nextInt(11) + 30];
    	for (int i = 0; i < bytes.length; i++) {
    		bytes[i] = Constants.BOUNDARIES[rand.nextInt(Constants.BOUNDARIES.length)];
    	}
    	return bytes;
    }

    public MultipartEntity(List<Part> parts) {
    	this.parts = parts;
    	this.boundary = generateBoundary();
    }
    
	private List<Part> getParts() {
		return parts;
	}

    private byte[] getBoundary() {
    	return boundary;
    }
    
    @Override
	public Header getContentType() {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(CONTENT_TYPE);
    	buffer.append("; boundary=");
    	buffer.append(EncodingUtils.getAsciiString(getBoundary()));
		return new BasicHeader("Content-Type", buffer.toString());
	}

	@Override
	public boolean isRepeatable() {
    	for (Part part : getParts()) {
    		if (!part.isRepeatable()) {
    			return false;
    		}
    	}
    	return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
	
	@Override
	public void writeTo(OutputStream os) throws IOException {
    	byte[] boundary = getBoundary();
    	for (Part part : getParts()) {
    		part.writeWithBoundary(os, boundary);
    	}
    	// The closing delimiter is two hyphens, the boundary, two more hyphens and CRLF; for a
    	// 30-byte boundary that is 36 bytes, the amount getContentLength adds after the parts.
    	os.write(Constants.HYPHENS);
    	os.write(boundary);
    	os.write(Constants.HYPHENS);
    	os.write(Constants.CRLF);
    	}
	
	@Override
	public long getContentLength() {
    	long boundaryLength = getBoundary().length;
    	long length = 0;
    	for (Part part : getParts()) {
    		long tmp = part.getContentLengthWithBoundaryLength(boundaryLength);
    		// A negative count from any part means its size is unknown, so the whole length is
    		// reported as -1 rather than a partial sum.
    		if (tmp < 0) {
				return -1;
    		}
    		length += tmp;
    	}
    	length += Constants.HYPHENS.length + boundaryLength;
    	length += Constants.HYPHENS.length;
    	length += Constants.CRLF.length;
    	return length;
	}

	/**
	 * The body is produced only through writeTo; there is no InputStream form of it.
	 */
	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
        throw new UnsupportedOperationException();
	}
}
