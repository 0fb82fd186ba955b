/*
 * Serializes a named text field as a multipart/form-data part: boundary line, a
 * content-disposition header with the name, a blank line, the value bytes and CRLF. The length
 * method mirrors the write method piece for piece, so changing one needs the same change in the
 * other.
 */
package com.zalsavel.pochi.http.multipart;

import com.zalsavel.pochi.http.multipart.impl.Constants;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class StringPart implements Part {
	private String name;
	private String str;
	private byte[] nameBytes;
	private byte[] strBytes;
	
	public StringPart(String name, String str) {
    	this.name = name;
    	this.str  = str;
    	
    	this.nameBytes = EncodingUtils.getAsciiBytes(name);
    	// The value is sent as these UTF-8 bytes, and its length is counted from the same array.
    	this.strBytes  = EncodingUtils.getBytes(str, "UTF-8");
    }

	public String getName() {
        return name;
    }

    public String getString() {
        return str;
    }
	
	private byte[] getNameBytes() {
		return nameBytes;
	}

	private byte[] getStringBytes() {
		return strBytes;
	}

	@Override
	public boolean isRepeatable() {
    	return true;
	}
    
    @Override
	public void writeWithBoundary(OutputStream os, byte[] boundary)
			throws IOException {
		os.write(Constants.HYPHENS);
		os.write(boundary);
		os.write(Constants.CRLF);
		os.write(Constants.DISPOSITION_HEADER);
		os.write(Constants.QUOTE);
		os.write(getNameBytes());
		os.write(Constants.QUOTE);
		os.write(Constants.CRLF);
		os.write(Constants.CRLF);
		os.write(getStringBytes());
		os.write(Constants.CRLF);
	}
    
    /**
     * For name "a", value "b" and a 30-byte boundary: 32 for hyphens and boundary, 2 for CRLF, 37
     * for the header, 3 for the quoted name, 4 for two CRLFs, 1 value byte and 2 for the last
     * CRLF, giving 81.
     */
    @Override
	public long getContentLengthWithBoundaryLength(long boundaryLength) {
    	long length = 0;
    	length += Constants.HYPHENS.length + boundaryLength;
    	length += Constants.CRLF.length;
    	length += Constants.DISPOSITION_HEADER.length;
    	length += Constants.QUOTE.length;
    	length += getNameBytes().length;
    	length += Constants.QUOTE.length;
    	length += Constants.CRLF.length;
    	length += Constants.CRLF.length;
    	length += getStringBytes().length;
    	length += Constants.CRLF.length;
    	return length;
	}
}
