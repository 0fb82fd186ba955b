/*
 * Downloads a URL into a cache file named by the hex form of the URL's hashCode inside a cache
 * directory, and forwards HttpDownloader progress and completion to a listener with itself as the
 * target. The constructor creates the directory and fixes the file path; start creates and starts
 * the downloader, and cancel stops it. The static helpers compute the same file name, so callers
 * can check for or locate a cache without an instance.
 */
package com.zalsavel.widget;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.http.HttpDownloader;

import java.io.File;

public class CacheDownloader {
	
	public static interface Listener {
		public void onReceived(CacheDownloader target, HttpClientException e);
		public void onReceiving(CacheDownloader target, long receivedSize, long sumReceivedSize, long contentLength);
	}
	
	private String mURL;
	private File mFile;
	private HttpDownloader mDownloader;
	private Listener mCallback;
	
	public CacheDownloader(String url, String cacheDir, Listener callback) {
		mURL = url;
		
		File dir = new File(cacheDir);

		// if parameter(cacheDir) doesn't exist as directory, One will be created.
		if (!dir.exists() || !dir.isDirectory())
			dir.mkdirs();

		// Create cache file path
		String path = cacheDir;
		// An empty cacheDir throws StringIndexOutOfBoundsException here.
		char lastChar = path.charAt(path.length() - 1);
		if (lastChar != '/')
			path += '/';
		// %x prints the hash as unsigned hex, e.g. a hashCode of -1 gives the name ffffffff.
		path = String.format("%s%x", path, mURL.hashCode());
		mFile = new File(path);
		
		mCallback = callback;
	}
	
	public static File getCachedFile(String url, String cacheDir) {
		return new File(cacheDir, String.format("%x", url.hashCode()));
	}
	
	public static boolean isExistsCache(String url, String cacheDir) {
		return getCachedFile(url, cacheDir).exists();
	}
	
	public File getCachedFile() {
		return mFile;
	}
	public String getURL() {
		return mURL;
	}
	public HttpDownloader getDownloader() {
		return mDownloader;
	}
	
	public void start() {
		mDownloader = new HttpDownloader(mURL, mFile.getAbsolutePath(), new HttpDownloader.Listener() {
			
			@Override
			public void onReceiving(HttpDownloader downloader,
					long receivedSize, long sumReceivedSize, long contentLength) {
				if (mCallback != null)
					mCallback.onReceiving(CacheDownloader.this, receivedSize, sumReceivedSize, contentLength);
			}
			
			@Override
			public void onReceived(HttpDownloader downloader,
					HttpClientException httpError) {
				if (mCallback != null)
					mCallback.onReceived(CacheDownloader.this, httpError);
			}
		});
		mDownloader.start();
	}
	
	public void cancel() {
		if (mDownloader != null)
			mDownloader.cancel();
	}
	
	/**
	 * Returns the number of entries listed, even if some deletes fail, and 0 when the directory
	 * cannot be listed.
	 */
	public static int clearAll(String dir) {
		File d = new File(dir);
		File[] files = d.listFiles();
		if (files == null)
			return 0;
		for (File f : files) {
			f.delete();
		}
		return files.length;
	}
}
