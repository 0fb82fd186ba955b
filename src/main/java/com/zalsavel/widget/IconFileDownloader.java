package com.zalsavel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.util.BitmapUtils;
import com.zalsavel.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Downloads an IconAnimation object from an URL asynchronously.
 */
public class IconFileDownloader {
    private static final String TAG = IconFileDownloader.class.getName();

    protected CacheDownloader mDownloader;
    protected Object parameter;

    private Point loadingMaxSize;
    private Context context;

    /**
     * Constructs an IconFileDownloader with the application context.
     * @param context Application context
     */
    public IconFileDownloader(Context context) {
        this.context = context;
        parameter = null;
        loadingMaxSize = null;
    }

    /**
     * Starts downloading an IconAnimation object from an URL.
     * @param url The URL to download an IconAnimation from.
     * @param downloadCacheDir Directory to put cached file to.
     * @param extractCacheDir Directory to put extracted files to. (for zip file only)
     * @param iaListener Listener notified with the result.
     */
    public void startDownload(final String url, final String downloadCacheDir, final String extractCacheDir,
            final Listener iaListener) {
        
        // A null URL is reported through the listener on the calling thread, not thrown.
        if( url == null ) {
            iaListener.onReceived(this, null, new IllegalArgumentException());
            return;
        }
        
        mDownloader = new CacheDownloader(url, downloadCacheDir, new IconFileDownLoadListener(extractCacheDir, iaListener));
        final File f = mDownloader.getCachedFile();
        
        // A cached file is decoded on a new thread with no download, and the listener is called on
        // that thread.
        if( f.exists() ){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    decodeIcon(context, url, f, extractCacheDir, iaListener);
                }
            }).start();
            
            // Cleared so cancel() has nothing to stop. The decode thread keeps running.
            mDownloader = null;
        } else{
            mDownloader.start();
        }
    }

    /**
     * Cancels downloading.
     */
    public void cancel() {
        if(mDownloader != null) {
            mDownloader.cancel();
            mDownloader = null;
        }
    }

    /**
     * Check whether cached file(s) exists
     * @return the file exists
     */
    public static boolean isExistsCache(String url, String cacheDir){
        return CacheDownloader.isExistsCache(url, cacheDir);
    }

    /**
     * Gets the Cached File
     * @return cached file. (may not exist)
     */
    public static File getCachedFile(String url, String cacheDir){
        return CacheDownloader.getCachedFile(url, cacheDir);
    }

    /**
     * Create IconAnimation instance from cached file(s).
     * @param context Application context
     * @param url The URL to download an IconAnimation from.
     * @param downloadCacheDir Directory to put cached file to.
     * @param extractCacheDir Directory to put extracted files to. (for zip file only)
     * @param loadingMaxSize The maximum size to load the icon with, or null.
     * @return IconAnimation object. null for failed.
     */
    public static IconAnimation createFromLocal(Context context, String url, String downloadCacheDir, String extractCacheDir, Point loadingMaxSize){
        IconAnimation ret = null;
        File f;
        if( url.indexOf("file://") == 0 ){
            f = new File(url.substring(7));
        }
        else{
            f = getCachedFile(url, downloadCacheDir);
        }
        
        if(f.exists()) {
            try{
                // Any exception, including running out of memory, yields null.
                ret = isIconZipUrl(url)
                        ? unzipfile4getIconAnimation(context, f, extractCacheDir, loadingMaxSize)
                        : createIconAnimation(context, f, loadingMaxSize);
            } catch (Exception e) {}
        }
        
        return ret;
    }

    private static boolean isIconZipUrl(String url) {
        boolean isIconZipUrl = false;
        // Treated as a zip when the URL ends in ".zip" or has a query after it, e.g. "x.zip?v=2".
        if( url.endsWith(".zip") ||  url.indexOf(".zip?") != -1){
            isIconZipUrl = true;
        }
        return isIconZipUrl;
    }

    private static IconAnimation unzipfile4getIconAnimation(Context context, File file, String cacheDir, Point loadingMaxSize) throws IOException {
        IconAnimationParser iap = new IconAnimationParser(context, file, new File(cacheDir));
        iap.setLoadingMaxSize(loadingMaxSize);
        IconAnimation ic = new IconAnimation();
        ic.setDrawable(iap.getAnimationDrawble());
        ic.setReferencePoint(iap.getReferencePoint());
        return ic;
    }

    private static IconAnimation createIconAnimation(Context context, File file, Point loadingMaxSize) throws IOException {
        Drawable bd;
        IconAnimation ic;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        // Up to three tries on OutOfMemoryError, with a gc between them. After the third failure
        // it throws a RuntimeException wrapping OutOfMemoryError.
        for (int loop = 0; loop < 3; loop++) {
            try {
                Bitmap bm;
                if(loadingMaxSize!=null){
                    bm = BitmapUtils.scalingDecode(file.getPath(), loadingMaxSize.x, loadingMaxSize.y);
                }else{
                    bm = BitmapFactory.decodeFile(file.getPath(), opt);
                }
                if (bm == null) {
                    throw new IOException("cannot decode image: " + file.getPath());
                }
                bd = new BitmapDrawable(context.getResources(), bm);
                ic = new IconAnimation();
                ic.setDrawable(bd);
                ic.setReferencePoint(null);
                return ic;
            }catch(OutOfMemoryError e){
                Log.e(TAG, "out of memory exception! retry count="+loop);
                System.gc();
            }
        }
        throw new RuntimeException(new OutOfMemoryError());
    }
    
    /**
     * Runs on the caller's thread and calls the listener exactly once, with either an icon or the
     * exception.
     */
    private void decodeIcon(Context context, String url, File file, String extractDir, Listener dl){
        IconAnimation ic = null;
        Exception err = null;
        try{
            ic = isIconZipUrl(url)
                    ? unzipfile4getIconAnimation(context, file, extractDir, loadingMaxSize)
                    : createIconAnimation(context, file, loadingMaxSize);
        } catch (Exception e) {
            err = e;
        } catch (OutOfMemoryError e) {
            err = new RuntimeException(e);
        }
        dl.onReceived(this, ic, err);
    }

    /**
     * Get the parameter object set by setParameter().
     * @return The parameter object.
     */
    public Object getParameter() {
        return parameter;
    }
    
    /**
     * Set the parameter object which is used later.
     * @param parameter The parameter object.
     */
    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }
    
    /**
     * Set the amount of the maximum size you wish to load icon.
     * @param size The maximum size.
     */
    public void setLoadingMaxSize(Point size) {
        loadingMaxSize = size;
    }

    /**
     * Listener interface for IconFileDownloader
     */
    public interface Listener {
        public void onReceived(IconFileDownloader downloader, IconAnimation icon, Exception error);
    }
    
    /**
     * Adapts CacheDownloader callbacks to this class's Listener. The extraction directory is
     * carried along for zip icons.
     */
    private class IconFileDownLoadListener implements CacheDownloader.Listener {
        private String extractCacheDir;
        private Listener iaListener;
        
        public IconFileDownLoadListener(String extractCacheDir, Listener iaListener) {
            this.extractCacheDir = extractCacheDir;
            this.iaListener = iaListener;
        }

        public void onReceiving(CacheDownloader dl, long recSize, long allRecSize, long contentLength) {
            Log.d(TAG, String.format("caching %s / %d / %d / %d", dl.getURL(), recSize, allRecSize, contentLength));
        }

        /**
         * On success the file is decoded on the thread delivering this callback. mDownloader is
         * cleared only after the listener returns.
         */
        public void onReceived(CacheDownloader dl, HttpClientException error) {
            boolean b = error == null;
            File file = b ? dl.getCachedFile() : null;
            String url = dl.getURL();
            if(b){
                decodeIcon(IconFileDownloader.this.context, url, file, extractCacheDir, iaListener);
                IconFileDownloader.this.mDownloader = null;
            }
            else{
                iaListener.onReceived(IconFileDownloader.this, null, error);
                Log.e(TAG, "failed to get image!");
            }
        }
    }
}
