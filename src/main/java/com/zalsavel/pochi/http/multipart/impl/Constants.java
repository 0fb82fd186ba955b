/*
 * Byte forms of the fixed pieces of multipart/form-data syntax, shared by the parts and the entity
 * so the writers and the length counters use identical arrays.
 */
package com.zalsavel.pochi.http.multipart.impl;

import org.apache.http.util.EncodingUtils;

public class Constants {
	/**
	 * Alphabet of 64 characters from which MultipartEntity picks each boundary byte.
	 */
	public static byte[] BOUNDARIES = EncodingUtils.getAsciiBytes("-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
	public static byte[] HYPHENS = EncodingUtils.getAsciiBytes("--");
	public static byte[] CRLF = EncodingUtils.getAsciiBytes("\r\n");
	public static byte[] QUOTE = EncodingUtils.getAsciiBytes("\"");
	public static byte[] DISPOSITION_HEADER = EncodingUtils.getAsciiBytes("content-disposition: form-data; name=");
	public static byte[] FILENAME_PARAMETER = EncodingUtils.getAsciiBytes("; filename=");
	public static byte[] CONTENT_TYPE_HEADER = EncodingUtils.getAsciiBytes("Content-Type: ");
}
