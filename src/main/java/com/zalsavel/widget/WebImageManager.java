/*
 * Loads images for WebImageView on two background worker threads that share one static queue of
 * tasks. A caller builds a task with createTask and queues it with addTask. A worker then takes it
 * and downloads the URL into a cache directory through CacheDownloader, or uses the task's file as
 * is. It decodes a Bitmap sized to the view and reports the start and end of loading through the
 * task's listener. The listener calls are posted to the Handler created in the constructor, so
 * they run on that handler's thread rather than on the worker. removeTask only drops tasks that no
 * worker has taken yet.
 */
package com.zalsavel.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.util.BitmapUtils;
import com.zalsavel.util.Log;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class WebImageManager {
	
	private static final String TAG = WebImageManager.class.getSimpleName();
	
	/**
	 * Number of worker threads the constructor starts, so at most two tasks load at the same time.
	 */
	private static final int MAX_CONCURRENT = 2;
	/**
	 * Number of decode attempts in doDecode; an OutOfMemoryError or a null bitmap each uses up one
	 * attempt.
	 */
	private static final int MAX_RETRY_COUNT = 3;

    /**
     * Created when the class is initialized, so the Handler made in the constructor binds to the
     * Looper of the thread that first touches this class, and every listener callback is delivered
     * there.
     */
    private static WebImageManager instance = new WebImageManager();

    public static WebImageManager getInstance() { return instance; }

    /**
     * Shared by every worker; take() blocks an idle worker until addTask offers a task.
     */
    private static LinkedBlockingQueue<WebImageTask> queue;
    private Handler mHandler;

    private WebImageManager() {
        mHandler = new Handler();
        queue = new LinkedBlockingQueue<WebImageTask>();
        // Each worker loops forever, so these threads live as long as the process.
        for (int i=0; i<MAX_CONCURRENT; i++) {
            new Thread(new WebImageWorker()).start();
        }
    }

    public WebImageTask createTask(WebImageView imageView, String url, String cacheDir, WebImageManagerListener listener) {
        return new WebImageTask(imageView, url, cacheDir, listener);
    }

    public WebImageTask createTask(WebImageView imageView, File file, WebImageManagerListener listener) {
        return new WebImageTask(imageView, file, listener);
    }

    /**
     * Null tasks are ignored; the queue is created without a capacity bound.
     */
    public void addTask(WebImageTask task) {
        if (task != null) {
            queue.offer(task);
        }
    }

    /**
     * Only a task still waiting in the queue is removed; a task a worker already holds runs to the
     * end and still gets its finish callback.
     */
    public void removeTask(WebImageTask task) {
        if (task != null && queue.contains(task)) {
            queue.remove(task);
        }
    }

    public interface WebImageManagerListener {
        void onStartLoading(WebImageTask task);
        void onFinishLoading(WebImageTask task, File cachedFile, Bitmap bmp, HttpClientException error);
    }

    /**
     * Holds either a URL with a cache directory (download) or a local file, plus the listener and
     * the view whose size guides decoding.
     */
    public class WebImageTask {

        private String url;
        private String cacheDir;
        private File file;
        private WebImageManagerListener listener;
        private WebImageView imageView;

        public WebImageTask(WebImageView imageView, String url, String cacheDir, WebImageManagerListener listener) {
            this.imageView = imageView;
            this.url = url;
            this.cacheDir = cacheDir;
            this.listener = listener;
        }

        public WebImageTask(WebImageView imageView, File file, WebImageManagerListener listener) {
            this.imageView = imageView;
            this.file = file;
            this.listener = listener;
        }

        public WebImageView getImageView() { return imageView; }
        public String getUrl() { return url; }
        public String getCacheDir() { return cacheDir; }
        public File getFile() { return file; }

        /**
         * A url task with a null cacheDir counts as a file task whose file is null, so the worker
         * finishes it with no file, no bitmap and no error.
         */
        public boolean isDownloadTask() { return (url != null && cacheDir != null); }

        /**
         * Posting keeps listener code off the worker thread.
         */
        public void startLoading() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStartLoading(WebImageTask.this);
                    }
                }
            });
        }

        public void finishLoading(final File file, final Bitmap bmp, final HttpClientException error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinishLoading(WebImageTask.this, file, bmp, error);
                    }
                }
            });
        }

    }
    
    /**
     * Runs one task at a time: download if needed, decode, report. Because mDownloader and mError
     * are per worker, the two workers never share them.
     */
    private class WebImageWorker implements Runnable {

    	/**
    	 * Volatile because the download listener clears it while the wait loop in doDownload polls
    	 * it.
    	 */
    	private volatile CacheDownloader mDownloader;
    	/**
    	 * Error from the current download, passed along with the result in finishLoading.
    	 */
    	HttpClientException mError;
    	
        @Override
        public void run() {
            while (true) {
                WebImageTask task = null;
                try {
                	// Any failure of take(), such as an interrupt, makes the worker sleep 100 ms
                	// and wait for the next task.
                	task = queue.take();
                }
                catch (Exception e) {
                	try { Thread.sleep(100L); } catch (Exception e2) {}
                	continue;
                }
                // Reset for each task so an error from the previous download is not reported
                // again.
                mDownloader = null;
                mError = null;
            	task.startLoading();
            	File cachedFile = null;
            	if (task.isDownloadTask()) {
                	String url = task.getUrl();
                	String cacheDir = task.getCacheDir();
                	cachedFile = doDownload(url, cacheDir);
            	}
            	else {
            		cachedFile = task.getFile();
            	}
                Bitmap bmp = null;
            	// Decoding is skipped when there is no file, so the listener gets a null bitmap.
            	if (cachedFile != null) {
            		bmp = doDecode(task.getImageView(), cachedFile);
            	}
                task.finishLoading(cachedFile, bmp, mError);
            }
        }
        
        /*package*/ File doDownload(String url, String cacheDir) throws HttpClientException {
        	// The listener records a failure and clears mDownloader; clearing it is what ends the
        	// wait loop below.
        	mDownloader = new CacheDownloader(url, cacheDir, new CacheDownloader.Listener() {
				@Override
				public void onReceiving(CacheDownloader dl, long receivedSize, long sumReceivedSize, long contentLength) {
					Log.d(TAG, String.format("caching %s / %d / %d / %d", dl.getURL(), receivedSize, sumReceivedSize, contentLength));
				}
				@Override
				public void onReceived(CacheDownloader dl, HttpClientException error) {
					if (error != null) {
						Log.e(TAG, "failed to get image!", error);
						mError = error;
					}
					mDownloader = null;
				}
			});
        	
        	// A cache hit skips the network entirely.
        	if (CacheDownloader.isExistsCache(url, cacheDir)) {
        		mDownloader = null;
        	}
        	else {
        		// The loop polls every 100 ms and ignores interrupts, so the worker stays here
        		// until the listener has run.
        		mDownloader.start();
        		// wait until the download listener clears mDownloader
        		do {
        			try { 
        				Thread.sleep(100L);
        			} catch (InterruptedException e) {
        			}
        		} while (mDownloader != null);
        	}
        	File f = CacheDownloader.getCachedFile(url, cacheDir);
        	// Returns null when the file is still missing, for example after a failed download.
        	if (!f.exists()) f = null;
        	return f;
        }
        
        /**
         * Tries up to three times; an OutOfMemoryError triggers System.gc() before the next
         * attempt. After three failures it returns null.
         */
        protected Bitmap doDecode(WebImageView imageView, File file) {
        	File f = file;
        	Bitmap bmp = null;
        	int retryCount = 0;
        	while (retryCount < MAX_RETRY_COUNT) {
                try {
                	// The Scalling and Fitting types decode to the view's size; Normal decodes at
                	// full size.
                	if (imageView.getDecodeType() != WebImageView.DecodeType.Normal) {
                		bmp = scallingDecode(imageView, f);
                	}
                	else {
                		bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                	}
                	if (bmp != null) return bmp;
                } catch (OutOfMemoryError e) {
                	Log.e(TAG, "out of memory exception! retry count=" + retryCount);
                    System.gc();
                }
                retryCount++;
        	}
        	return bmp;
        }

        /**
         * Chooses a target size from the view and decodes to it. A WRAP_CONTENT dimension takes
         * the screen size; any other dimension waits for the view to report one.
         */
        private Bitmap scallingDecode(WebImageView imageView, File file) {
            Bitmap bmp = null;
            final int retryInterval = 10; // msec
            // 30 * 1000 / 10 = 3000 polls of 10 ms each, about 30 seconds at most.
            int retryMaxCount = (int)(((float)30 * 1000) / (float)retryInterval);
            
            int layoutWidth = 0;
            int layoutHeight = 0;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) layoutWidth = imageView.getScreenWidth();
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) layoutHeight = imageView.getScreenHeight();

            // wait until the view has a size
            for (int i=0; i<retryMaxCount; i++) {
                // Laid-out size is tried first, then measured size, on every poll.
                if (layoutWidth <= 0) layoutWidth = imageView.getWidth();
                if (layoutHeight <= 0) layoutHeight = imageView.getHeight();
                if (layoutWidth <= 0) layoutWidth = imageView.getMeasuredWidth();
                if (layoutHeight <= 0) layoutHeight = imageView.getMeasuredHeight();
                if (layoutWidth <= 0 || layoutHeight <= 0) {
                    // A detached view will not get a size, so waiting stops early.
                    if (imageView.isDetached()) {
                        break;
                    }
                    try { 
                    	Thread.sleep(retryInterval);
                    }
                    catch (InterruptedException e) {
                    	break;
                    }
                }
                else {
                    break;
                }
            }

            // If either side is still zero, nothing is decoded and null comes back, which doDecode
            // counts as a failed attempt.
            if (!(layoutWidth == 0 || layoutHeight == 0)) {
            	if (imageView.getDecodeType() == WebImageView.DecodeType.Scalling) {
            		bmp = BitmapUtils.scalingDecode(file.getAbsolutePath(), layoutWidth, layoutHeight);
            	}
            	else {
            		bmp = BitmapUtils.fittingDecode(file.getAbsolutePath(), layoutWidth, layoutHeight);
            	}
            }
            
            return bmp;
        }

    }

}
