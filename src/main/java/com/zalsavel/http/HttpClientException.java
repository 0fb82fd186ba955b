/*
 * Reports failures of the HTTP client as an unchecked exception carrying a Code category, a detail
 * text and an optional source Exception or Error. Every constructor passes through the
 * four-argument one, and detail defaults to an empty string. The source is kept in its own fields
 * rather than handed to RuntimeException, so callers read it through getSourceException or
 * getSourceError.
 */
package com.zalsavel.http;

public class HttpClientException extends RuntimeException {

	private static final long serialVersionUID = 4743816180200573311L;

	public enum Code {
		ErrorNetwork, ErrorCanceled, ErrorOpenFile, ErrorWriteFile, ErrorUnknown, ErrorFailedToExtract
	};

	protected Code code;
	protected String detail;
	protected Exception sourceEx;
	protected Error sourceErr;

	public HttpClientException(Code code) {
		this(code, "", null, null);
	}

	public HttpClientException(Code code, String detail) {
		this(code, detail, null, null);
	}

	public HttpClientException(Code code, Exception sourceEx) {
		this(code, "", sourceEx, null);
	}

	public HttpClientException(Code code, Error sourceErr) {
		this(code, "", null, sourceErr);
	}

	public HttpClientException(Code code, String detail, Exception sourceEx) {
		this(code, detail, sourceEx, null);
	}

	public HttpClientException(Code code, String detail, Exception sourceEx,
			Error sourceErr) {
		this.code = code;
		this.detail = detail;
		this.sourceEx = sourceEx;
		this.sourceErr = sourceErr;
	}

	public Code getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	public Exception getSourceException() {
		return sourceEx;
	}

	public Error getSourceError() {
		return sourceErr;
	}

}
