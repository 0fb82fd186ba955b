/*
 * Serializes one file as a multipart/form-data part: boundary line, a content-disposition header
 * with field name and file name, a Content-Type header, a blank line, the file's raw bytes and a
 * closing CRLF. writeWithBoundary emits these pieces and getContentLengthWithBoundaryLength adds
 * up the same pieces in the same order, so the two must be edited together or the declared length
 * will disagree with the bytes sent.
 */
package com.zalsavel.pochi.http.multipart;

import com.zalsavel.pochi.http.multipart.impl.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FilePart implements Part {
	private String name;
	private String fileName;
	private File file;
	private String contentType;
	private byte[] nameBytes;
	private byte[] fileNameBytes;
	private byte[] contentTypeBytes;
	
	/**
	 * The three header strings are converted to ASCII bytes once here, so every write and every
	 * length count uses the same arrays.
	 */
	public FilePart(String name, String fileName, File file, String contentType) {
		this.name        = name;
		this.fileName    = fileName;
		this.file        = file;
		this.contentType = contentType;
		
		this.nameBytes        = EncodingUtils.getAsciiBytes(name);
		this.fileNameBytes    = EncodingUtils.getAsciiBytes(fileName);
		this.contentTypeBytes = EncodingUtils.getAsciiBytes(contentType);
	}
	
	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getContentType() {
		return contentType;
	}

	private byte[] getNameBytes() {
		return nameBytes;
	}

	private byte[] getFileNameBytes() {
		return fileNameBytes;
	}

	private byte[] getContentTypeBytes() {
		return contentTypeBytes;
	}


	/**
	 * Each write opens the file afresh, so the body can be produced again as long as the file is
	 * still there.
	 */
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
	    os.write(Constants.FILENAME_PARAMETER);
	    os.write(Constants.QUOTE);
	    os.write(getFileNameBytes());
	    os.write(Constants.QUOTE);
	    os.write(Constants.CRLF);
	    os.write(Constants.CONTENT_TYPE_HEADER);
	    os.write(getContentTypeBytes());
	    os.write(Constants.CRLF);
	    os.write(Constants.CRLF);

	    // A new stream is opened on each call and closed in the finally block even if a read or
	    // write fails; a missing file makes FileInputStream throw after the headers above have
	    // already been written.
	    InputStream is = new BufferedInputStream(new FileInputStream(getFile()), 8192);
	    try {
		    int bytes;
		    byte[] buf = new byte[1024];
		    while ((bytes = is.read(buf)) >= 0) {
		        os.write(buf, 0, bytes);
		    }
	    } finally {
	    	is.close();
	    }

	    os.write(Constants.CRLF);
	}
	
	@Override
	public long getContentLengthWithBoundaryLength(long boundaryLength) {
    	long length = 0;
    	length += Constants.HYPHENS.length + boundaryLength;
    	length += Constants.CRLF.length;
    	length += Constants.DISPOSITION_HEADER.length;
    	length += Constants.QUOTE.length;
    	length += getNameBytes().length;
    	length += Constants.QUOTE.length;
    	length += Constants.FILENAME_PARAMETER.length;
    	length += Constants.QUOTE.length;
    	length += getFileNameBytes().length;
    	length += Constants.QUOTE.length;
    	length += Constants.CRLF.length;
    	length += Constants.CONTENT_TYPE_HEADER.length;
    	length += getContentTypeBytes().length;
    	length += Constants.CRLF.length;
    	length += Constants.CRLF.length;
    	// The size is read here, while the copy in writeWithBoundary takes whatever the file holds
    	// at write time, so the file must not change between asking for the length and writing.
    	length += file.length();
    	length += Constants.CRLF.length;
    	return length;
	}
}
