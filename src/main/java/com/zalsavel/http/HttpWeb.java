/*
 * Extends the downloader with a checked setter that lets callers choose POST, GET or DELETE as the
 * request method.
 */
package com.zalsavel.http;

/**
 * general http accessible
 * 
 */
public class HttpWeb extends HttpDownloader {
	
	/**
	 * Setter
	 */
	public boolean setMethod(String method) {
		
		boolean ret = false;
		// Matching is case-sensitive, so "post" is refused and methodType stays unchanged; a null
		// argument throws NullPointerException.
		if (method.equals("POST") || method.equals("GET") 
		|| method.equals("DELETE")) {
			this.methodType = method;
			ret = true;
		}
	
		return ret;
	}
	
    /**
     * Constructor
     *
     * @param url target URL
     */
    public HttpWeb(String url) {
        super(url, null, null);
    }
    
    
}
