/*
 * Downloads one or more zip archives one at a time and extracts each into its own directory on a
 * single ExtractThread. The factory clears and recreates each directory and names its archive
 * there. Each downloaded path is queued, and the first successful download starts the extract
 * thread, which drains the queue while the pool exists or files remain. Reported progress weights
 * downloading at 90% and extraction at 10%. complete delivers onProcessing(1.0) and onCompleted at
 * most once, keeping the first error seen, and cancel stops both phases and suppresses completion.
 */
package com.zalsavel.http;

import com.zalsavel.util.FileUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpExtractor {

	public interface Listener {
        public abstract void onProcessing(HttpExtractor extractor, float percent);
        public abstract void onCompletedToExtract(HttpExtractor exctractor, String completedDir);
        public abstract void onCompleted(HttpExtractor extractor, HttpClientException error);
    }

	private static final int kNeneDownloaderPoolCapacity = 1;

    private HttpDownloaderPool.Listener httpListener =
    		new HttpDownloaderPool.Listener() {

		public void onDownloaded(HttpDownloaderPool pool, HttpDownloader downloader,
				HttpClientException error) {
			Log.d("HttpExtractor", "onDownloaded " + downloader.getDownloadFile());


			// A failed download only records the first error. Nothing is queued, so that archive
			// is never extracted.
			if (error != null) {
				if (HttpExtractor.this.error == null) HttpExtractor.this.error = error;
				return;
			}

			Queue<String> queue = HttpExtractor.this.queue;

			queue.offer(downloader.getDownloadFile());

			// The extract thread is created lazily and only once. Later files join the queue it is
			// already draining.
			synchronized(this) {
				if (HttpExtractor.this.extractThread == null) {
					HttpExtractor.this.extractThread = new ExtractThread(HttpExtractor.this);
					HttpExtractor.this.extractThread.start();				
				}
			}
		}

		public void onUpdateProgress(HttpDownloaderPool pool, float percent) {
			netProgress = percent;
			float a = 0.9f;
			float b = 0.1f;

			// Example: with 0.5 of the download done and 0.25 extracted, this gives 0.9*0.5 +
			// 0.1*0.25 = 0.475.
			float p = a * netProgress + b * zipProgress;
			listener.onProcessing(HttpExtractor.this, p);
			Log.d("HttpExtractor.onUpdateProgress", "onProcessing: " + p);
			// Nulling pool lets the extract thread's outer loop end once the queue is empty. If no
			// thread was ever started, for example when every download failed, completion happens
			// here instead.
			if (percent >= 1.0) {
				HttpExtractor.this.pool = null;
				if (extractThread == null) {
					complete();
				}
			}
		}
	};


	Listener listener = null;
    private HttpDownloaderPool pool = null;
    private Queue<String> queue = null;
	private ExtractThread extractThread = null;
	private Object parameter = null;
	private HttpClientException error;
	int numOfFiles = 0;
	float zipProgress = 0.0f;
	float netProgress = 0.0f;



	static class ExtractThread extends Thread {

		private ZipUtils zip;
		private boolean isCancelled;
		HttpExtractor me;
		int processedFileNum;
		
		public ExtractThread(HttpExtractor extractor)
		{
			me = extractor;
			isCancelled = false;			
			processedFileNum = 0;
			
			zip = new ZipUtils();
			zip.setOnDecodingListener(zipListener);
		}
		
		private ZipUtils.OnDecodingListener zipListener = new ZipUtils.OnDecodingListener() {
			@Override
			public void onDecoding(
					ZipUtils util, long current, long total) {
				// Example: with 2 files, one already extracted and half of the second decoded,
				// this gives 1/2 + 0.5/2 = 0.75.
				me.zipProgress = (float)processedFileNum/me.numOfFiles + ((float)current / total)/me.numOfFiles;
				
				float a = 0.9f;
				float b = 0.1f;
				
				float p = a * me.netProgress + b * me.zipProgress;
				
				me.listener.onProcessing(me, p);
				
				Log.d("HttpExtractor.onDecoding", "onProcessing: " + p);
			}
		};
		
		public void cancel() {
			this.isCancelled = true;			
			zip.cancel();
		}

		public void run() {

			HttpExtractor extractor = me;

			// Polls every 10 ms while the pool can still add files.
			while (extractor.pool != null || extractor.queue.size() > 0) {

				while (extractor.queue.size() > 0) {


					if (this.isCancelled) {
						Log.d("ExtractThread", "thread is cancelled!");
						return;
					}

					Log.d("ExtractThread", "begin peek " + extractor.queue.size());
					// The path stays in the queue until extraction finishes, so the size checks
					// still see it as pending.
					String zipFilePath = extractor.queue.peek();
					Log.d("ExtractThread", "end peek " + extractor.queue.size());

					Log.d("ExtractThread", "begin extract: " + zipFilePath);

					File fileobj = new File(zipFilePath);
					try {
						
						// Extracts into the directory holding the archive, which is the extract
						// directory the factory prepared.
						this.zip.unzip(zipFilePath, fileobj.getParent());
						extractor.listener.onCompletedToExtract(extractor, fileobj.getParent());
						this.processedFileNum++;
						
					} catch (Exception e) {
						Log.w("ExtractThread", "unzip Exception", e);
						// Extraction failures do not stop the loop. They only record
						// ErrorFailedToExtract when no earlier error exists.
						if (extractor.error == null)
							extractor.error = new HttpClientException(HttpClientException.Code.ErrorFailedToExtract);
					} finally {
						fileobj.delete();
					}
					try {
						Thread.sleep(10L);
					} catch (Exception e) {}

					Log.d("ExtractThread", "begin remove queue " + extractor.queue.size());

					extractor.queue.remove();

					Log.d("ExtractThread", "end remove queue " + extractor.queue.size());
				}
				try {
					Thread.sleep(10L);
				} catch (Exception e) {}
			}


			// A cancelled thread leaves cleanup to cancel and delivers no completion.
			if(!this.isCancelled) { extractor.complete(); }
		}
	}


	private HttpExtractor() {

	}

    public static HttpExtractor downloadAndExtractWithURL(String zipURL, String extractDir, Listener listener) {

    	List<String> zipURLs = new ArrayList<String>();
    	List<String> extractDirs = new ArrayList<String>();

    	zipURLs.add(zipURL);
    	extractDirs.add(extractDir);

    	return downloadAndExtractWithURLs(zipURLs, extractDirs, listener);
    }


    public static HttpExtractor downloadAndExtractWithURLs(List<String> zipURLs, List<String> extractDirs, Listener listener) {

        HttpExtractor extractor = new HttpExtractor();

        if (zipURLs.size() != extractDirs.size()) {
            throw new RuntimeException("not equal to count of urls and dirs");
        }

        List<String> filePaths = new ArrayList<String>();

        int i = 0;
        // Example: dirs [a, b] give a/0000.zip and b/0001.zip, and numOfFiles is 2.
        for (String dir : extractDirs) {

            File file = new File(dir);

            if (file.exists() && file.isDirectory()) {
                FileUtils.removeDirectory(file);
            }

            file.mkdirs();
            String filePath = file.getPath() + System.getProperty("file.separator") + String.format("%04d.zip", i++);
            filePaths.add(filePath);
        }

        extractor.numOfFiles = i;
        extractor.zipProgress = 0.0f;
        extractor.netProgress = 0.0f;
        extractor.listener = listener;
        // A capacity of 1 makes the archives download one after another.
        extractor.pool = HttpDownloaderPool.downloaderPoolWithCapacity(kNeneDownloaderPoolCapacity, zipURLs, filePaths, extractor.httpListener);
        extractor.queue = new ConcurrentLinkedQueue<String>();
        return extractor;
    }

    public boolean start() {

    	return this.pool.start();
    }

    /**
     * Stops downloads, then cancels the extract thread and waits for it, then nulls the queue
     * under the lock. A later complete call therefore returns without notifying.
     */
    public void cancel() {

    	if (this.pool != null) {
    		this.pool.cancelAll();
    		this.pool = null;
    	}

    	if (this.extractThread != null)	{
    		this.extractThread.cancel();	

    		try {
    			this.extractThread.join();
    		} catch(Exception e) {}
    		this.extractThread = null;  		
    	}

    	synchronized (this) {
    		if (this.queue != null) {
    			this.queue.clear();
    			this.queue = null;
    		}
    		this.error = null;
    	}
    }


    /**
     * Both the extract thread and onUpdateProgress can call this. The lock and the queue check
     * make the body run at most once, since it nulls the queue.
     */
    public synchronized void complete() {
    	if (this.queue == null) return;
    	listener.onProcessing(this, 1.0f);
    	listener.onCompleted(this, this.error);
    	if (this.extractThread != null)	{
    		this.extractThread = null;  		
    	}
    	Log.d("HttpExtractor", "begin queue.clear "+this.queue.size());
    	this.queue.clear();
    	Log.d("HttpExtractor", "end queue.clear "+this.queue.size());
        this.queue = null;
    	this.error = null;
    }

    public boolean isEnd() {
        return (this.queue == null);
    }

    public Object getParameter() {
        return this.parameter;
    }

    public void setParameter(Object obj) {
        this.parameter = obj;
    }

}
