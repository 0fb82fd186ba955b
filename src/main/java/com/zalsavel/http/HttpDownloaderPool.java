/*
 * Runs a list of downloads with at most capacity in flight, saving the URL at each index to the
 * path at the same index. start launches the first batch. Each onReceived callback from a
 * downloader removes it, recomputes overall progress and starts the next index through
 * addDownloader, so the lists are consumed in order. Progress is a fraction from 0 to 1 over all
 * URLs. downloaders becomes null once everything has finished or after cancelAll, which is what
 * isEnd reports. Callbacks arrive on the downloaders' own threads, because no handler is passed.
 */
package com.zalsavel.http;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HttpDownloaderPool implements HttpDownloader.Listener {

    public interface Listener {
        public abstract void onUpdateProgress(HttpDownloaderPool pool, float percent);
        public abstract void onDownloaded(HttpDownloaderPool pool, HttpDownloader downloader, HttpClientException error);
    }


    private HttpDownloaderPool.Listener  listener = null;
    private int         index      = 0;
    private List<String> urls      = null;
    private List<String> paths     = null;
    private float       progress   = 0F;
    private int         capacity   = 0;
    private List<HttpDownloader> downloaders = null;
    private Object parameter = null;

    private HttpDownloaderPool() {
    }

    public static HttpDownloaderPool downloaderPoolWithCapacity(
            int capacity, List<String> urls, List<String> paths,
            HttpDownloaderPool.Listener listener)
    {
        // The two lists are paired by index, so their lengths must match.
        if(urls.size() != paths.size()) {
            throw new RuntimeException("URLs count isn't equal to paths count!");
        }

        HttpDownloaderPool me = new HttpDownloaderPool();
        me.capacity = capacity;
        me.urls = urls;
        me.paths = paths;
        me.listener = listener;
        me.downloaders = new ArrayList<HttpDownloader>();
        return me;
    }


    /**
     * Example: with capacity 1 and 3 URLs, one downloader starts here, and each completion starts
     * the next one.
     */
    public boolean start() {
        progress = 0F;
        int count = 0;
        if (urls.size() > capacity) count = capacity;
        else count = urls.size();
        for (int i=0; i<count; i++) {
            addDownloader();
        }
        return true;
    }


    /**
     * Nulling the list makes later onReceived calls from the cancelled downloaders skip all
     * bookkeeping.
     */
    public void cancelAll() {
        synchronized(this) {
            if(downloaders != null) {
                Log.v("HttpDownloaderPool.cancellAll", "1 "  + downloaders.size());
                for (HttpDownloader dl : downloaders) {
                    dl.cancel();
                }
                Log.v("HttpDownloaderPool.cancellAll", "2 "  + downloaders.size());
                Log.v("HttpDownloaderPool.cancellAll", "3 "  + downloaders.size());
                downloaders = null;
            }
        }
    }

    public boolean isEnd() {
        return(downloaders == null);
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object obj) {
        this.parameter = obj;
    }


    /**
     * The lock keeps concurrent completions from starting the same index twice. Each downloader's
     * parameter is its list index.
     */
    protected boolean addDownloader() {
        boolean res = false;
        synchronized(this) {
            if (index<urls.size()) {
                HttpDownloader dl = new HttpDownloader(urls.get(index), paths.get(index), this);
                dl.setParameter(new Integer(index));
                dl.start();
                downloaders.add(dl);
                index++;
                res = true;
            }
        }

        return res;
    }



    public void onReceiving(HttpDownloader dl, long receivedSize, long sumReceivedSize, long contentLength) {
        Log.v("HttpDownloaderPool", "onReceiving " + sumReceivedSize+"/"+contentLength);
        // Example: with 2 URLs, a 512-byte chunk of a 2048-byte file adds 0.25/2 = 0.125. Unknown
        // lengths (0 or less) add nothing.
        if(listener != null && contentLength > 0 && sumReceivedSize < contentLength) {
            progress += ((float)receivedSize / contentLength) / urls.size();
            listener.onUpdateProgress(this, progress);
        }
    }


    public void onReceived(HttpDownloader dl, HttpClientException error) {
        // ダウンロードが終わったら空きができたので再度追加する
        Log.v("HttpDownloaderPool", "onReceived " + dl.getDownloadFile());
        if(downloaders != null) {
            listener.onDownloaded(this, dl, error);
            synchronized(this) {
                if(downloaders == null) return;
                downloaders.remove(dl);
                // Rebuilt from scratch: index minus active downloaders counts finished ones at
                // 1/size each, plus the partial fraction of each active one. Example: with 3 URLs,
                // index 2 and none active, the progress is 2/3.
                float bigProgress = (float)(index - downloaders.size()) / urls.size();
                for(HttpDownloader d : downloaders) {
                    if(d.getContentLength() > 0) {
                        bigProgress += ((float)d.getDownloadedSize() / d.getContentLength()) / urls.size();
                    }
                }
                progress = bigProgress;
            }
            listener.onUpdateProgress(this, progress);
            // キャンセルされてなくて、追加する規定もないのにdownloadersがゼロ（=ダウンロード終了）なら終了チェックを入れる
            if(downloaders != null && !addDownloader() && downloaders.size() == 0) {
                downloaders = null;
            }
        }
    }


}
