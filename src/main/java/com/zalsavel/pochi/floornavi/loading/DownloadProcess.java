/*
 * Fetches the floor map archive for one URL into the download cache as a loading step, and reports
 * progress and the outcome to the ProcessingListener. process() checks and normalizes the URL. It
 * then either reports success at once, when the cached file already exists, or starts a
 * CacheDownloader whose callbacks in downloadListener forward byte counts and completion. cancel()
 * stops a running download and does nothing if process() has not created one.
 */
package com.zalsavel.pochi.floornavi.loading;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.AppException;
import com.zalsavel.util.Log;
import com.zalsavel.util.UrlUtils;
import com.zalsavel.widget.CacheDownloader;

public class DownloadProcess extends LoadingProcess {

    private static final String TAG = "DownloadProcess";

    private String floornaviUrl;
    private CacheDownloader downloader = null;

    public DownloadProcess(ProcessingListener listener, String url) {
        super(listener);
        floornaviUrl = url;
    }

    @Override
    public void process() {
        // URLの存在チェック
        if (floornaviUrl == null || floornaviUrl.length() == 0) {
            listener.onProcessed(this, new AppException(AppException.Code.FailedToLoadFloorMap));
            return;
        }

        floornaviUrl = UrlUtils.normalizeUrl(floornaviUrl, AppDefs.kCMSUrl);
        Log.v(TAG, "floornaviUrl:"+floornaviUrl);

        // ダウンロード開始
        downloader = new CacheDownloader(floornaviUrl, AppDir.getDownloadCacheDir().getPath(), downloadListener);
        // A cached copy counts as finished, so the listener hears success without any progress
        // calls.
        if (downloader.getCachedFile().exists()) {
            listener.onProcessed(this, null);
        } else {
            downloader.start();
        }
    }

    @Override
    public void cancel() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    private CacheDownloader.Listener downloadListener = new CacheDownloader.Listener() {

        @Override
        public void onReceiving(CacheDownloader dl, long receivedSize,
                long sumReceivedSize, long contentLength) {
            // An unknown length (zero or negative) sends no progress, so the activity never
            // divides by it.
            if (contentLength > 0) {
                listener.onProcessing(DownloadProcess.this, sumReceivedSize, contentLength);
            }
        }

        @Override
        public void onReceived(CacheDownloader dl, HttpClientException ex) {
            if (ex != null) {
                // The HTTP failure is wrapped so the listener gets the same AppException type as
                // from the other steps.
                AppException e = new AppException(ex);
                listener.onProcessed(DownloadProcess.this, e);
            } else {
                listener.onProcessed(DownloadProcess.this, null);
            }
        }

    };

}
