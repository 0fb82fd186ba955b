/*
 * Downloads one URL on a background thread, streaming the body into a temporary file that is
 * renamed to the target path, or into an in-memory buffer when enableToReadMemory was called
 * before start. start resets the counters and launches DownloadThread, which sends the request by
 * methodType, checks the status, copies the body in 2048-byte chunks through download, and then
 * reports the result. Listener callbacks are posted to the handler when one is set, and otherwise
 * run on the download thread. cancel sets a flag that download checks between reads. The worker
 * clears thread when it finishes, which is what isEnd and the join methods observe.
 */
package com.zalsavel.http;

import android.os.Handler;
import android.os.SystemClock;

import com.zalsavel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HttpDownloader extends HttpClient {

    /**
     * Minimum milliseconds between progress callbacks while fewer than a buffer's worth of bytes
     * have built up since the last callback.
     */
    public static final long CALL_RECEIVING_INTERVAL = 100L;

    private static String TAG = HttpDownloader.class.getSimpleName();
    private static final int DOWNLOAD_BUFFER_SIZE = 2048;


    public interface Listener {
        public abstract void onReceiving(HttpDownloader client, long recivedSize, long sumReceivedSize, long contentLength);
        public abstract void onReceived(HttpDownloader client, HttpClientException error);
    }


    protected Object parameter = null;
    protected boolean cancel = false;
    protected Thread thread = null;
    protected Exception lastError = null;
    /**
     * Null means checkStatus treats only 200 as success.
     */
    protected Integer[] successCodes = null;
    protected long sumReceivedSize = 0;
    /**
     * Bytes read since the last onReceiving callback, reset to zero each time one fires.
     */
    protected long lastSumReceivedSize = 0;
    protected long lastCallRecigingTime = 0;

    protected String downloadFile = null;
    /**
     * When non-null, DownloadThread writes here instead of a temporary file, and downloadFile is
     * not opened.
     */
    protected ByteArrayOutputStream downloadBuffer = null;

    protected Listener listener = null;
    /**
     * When set, both listener callbacks are posted to this handler's thread instead of running on
     * the download thread.
     */
    protected Handler handler = null;


    protected HttpDownloader() {
    }

    public HttpDownloader(String url) {
        this();
        this.url = url;
    }

    public HttpDownloader(String url, String downloadFile) {
        this(url);
        this.downloadFile = downloadFile;
    }

    public HttpDownloader(String url, String downloadFile, Listener listener) {
        this(url, downloadFile);
        this.listener = listener;
    }

    public HttpDownloader(String url, String downloadFile, Listener listener, Handler handler) {
        this(url, downloadFile, listener);
        this.handler = handler;
    }


    public Object getParameter() {
        return this.parameter;
    }

    public void setParameter(Object obj) {
        this.parameter = obj;
    }

    public void setSuccessCodes(Integer... codes) {
        successCodes = codes;
    }

    public Integer[] getSuccessCodes() {
        return successCodes;
    }

    public void enableToReadMemory() {
        enableToReadMemory(null);
    }

    /**
     * Must be called before start to take effect. The capacity is only the initial size, and null
     * uses the ByteArrayOutputStream default.
     */
    public void enableToReadMemory(Integer capacity) {
        if(capacity != null) {
            downloadBuffer = new ByteArrayOutputStream(capacity);
        } else {
            downloadBuffer = new ByteArrayOutputStream();
        }
    }

    /**
     * Without enableToReadMemory the buffer is null and this throws NullPointerException.
     */
    public byte[] getDownloadBuffer() {
        return downloadBuffer.toByteArray();
    }

    /**
     * Decodes the bytes with the platform default charset.
     */
    public String getDownloadString() {
        return downloadBuffer.toString();
    }

    public String getDownloadFile() {
        return downloadFile;
    }

    public long getDownloadedSize() {
        return sumReceivedSize;
    }

    /**
     * Resets the running totals and the last error. A cancel made before start still fails this run.
     */
    public void start() {
        Log.v(TAG, "start downloading: " + super.url + " -> " + downloadFile);
        sumReceivedSize = 0;
        lastSumReceivedSize = 0;
        lastError = null;
        Runnable r = new DownloadThread(this);
        thread = new Thread(r);
        thread.start();
    }

    /**
     * The field is copied to a local because the worker sets it to null when it ends. An interrupt
     * ends the wait early without any report.
     */
    public void join(long millis) {
        Thread t = thread;
        if(t != null) {
            try {
                t.join(millis);
            } catch(InterruptedException e) {}
        }
    }

    /**
     * Unlike join(long), this keeps waiting through interrupts until the worker has ended.
     */
    public void join() {
        Thread t = thread;
        if(t != null) {
            boolean success = false;
            while(!success) {
                try {
                    Log.v("HttpDownloader.join", String.format("1 0x%08x", this.hashCode()));
                    t.join();
                    success = true;
                    Log.v("HttpDownloader.join", String.format("2 0x%08x", this.hashCode()));
                } catch(InterruptedException e) {}
            }
        }
    }

    /**
     * Aborting the request method, if there is one, lets a blocked read return. The flag makes the
     * next checkCancel throw ErrorCanceled.
     */
    public void cancel() {
        Log.v(TAG, "cancel! : " + super.method);
        if(super.method != null) super.method.abort();
        cancel = true;
    }

    public boolean isEnd() {
        return(thread == null);
    }

    public Exception getLastError() {
        return lastError;
    }



    /**
     * Example: after setSuccessCodes(200, 206), a 404 throws ErrorNetwork with "Status[404] is not
     * in success code[200, 206]".
     */
    private void checkStatus() throws HttpClientException {
        List<Integer> scList = new ArrayList<Integer>();
        if(this.successCodes != null) {
            for(Integer code : successCodes) {
                scList.add(code);
            }
        } else {
            scList.add(200);
        }
        int statusCode = getStatusCode();
        if(!scList.contains(statusCode)) {
            String message = String.format("Status[%d] is not in success code%s", statusCode, scList.toString());
            throw new HttpClientException(HttpClientException.Code.ErrorNetwork, message);
        }
    }


    private void checkCancel() throws HttpClientException {
        if(cancel) {
            throw new HttpClientException(HttpClientException.Code.ErrorCanceled);
        }
    }


    public void callReceiving(final long receivedSize, final long sumReceivedSize, final long contentLength) {
        if(listener != null) {
            Runnable r = new Runnable() {
                public void run() {
                    listener.onReceiving(HttpDownloader.this, receivedSize, sumReceivedSize, getContentLength());
                }
            };
            if(handler != null) {
                handler.post(r);
            } else {
                r.run();
            }
        }
    }

    public void callReceived(final HttpClientException error) {
        if(error != null) {
            Log.w(TAG, "Failed to download: " + error.code + " => " + error.detail, error);
        }
        if(listener != null) {
            Runnable r = new Runnable() {
                public void run() {
                    listener.onReceived(HttpDownloader.this, error);
                }
            };
            if(handler != null) {
                handler.post(r);
            } else {
                r.run();
            }
        }
    }

    /**
     * Cancel is checked before every read, and a read of zero or fewer bytes ends the loop. A null
     * outputStream only counts the bytes.
     */
    private void download(InputStream inputStream, OutputStream outputStream) throws HttpClientException {
        byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
        this.lastCallRecigingTime = 0;
        do {
            checkCancel();
            int len = 0;
            try {
                len = inputStream.read(buffer);
            } catch(IOException ioe) {
                throw new HttpClientException(HttpClientException.Code.ErrorNetwork, "Failed to read octets.", ioe);
            }
            if(len <= 0) break;
            if(outputStream != null) {
                try {
                    outputStream.write(buffer, 0, len);
                } catch(IOException ioe) {
                    throw new HttpClientException(HttpClientException.Code.ErrorWriteFile, "Failed to write download file.", ioe);
                }
            }
            sumReceivedSize += len;
            lastSumReceivedSize += len;
            long now = SystemClock.uptimeMillis();
            // Example: each full 2048-byte read fires a callback at once. With 500-byte reads
            // inside 100 ms, the fifth read reaches 2500 bytes and fires. The first read always
            // fires because the last-call time was reset to 0.
            if(lastSumReceivedSize >= buffer.length || now - lastCallRecigingTime > CALL_RECEIVING_INTERVAL) {
                callReceiving(lastSumReceivedSize, sumReceivedSize, getContentLength());
                lastCallRecigingTime = now;
                lastSumReceivedSize = 0;
            }
        } while(true); // インターバルの問題で直接callReceivingは呼ばない

        // Reports the leftover bytes that never reached either threshold, so the listener sees the
        // full total.
        if(lastSumReceivedSize > 0) {
            // 最後のcallReceivingを呼ぶ
            callReceiving(lastSumReceivedSize, sumReceivedSize, getContentLength());
        }
        // A cancel that arrives after the last read still fails the run.
        checkCancel();
    }



    protected static class DownloadThread implements Runnable {
        private HttpDownloader me = null;

        public DownloadThread(HttpDownloader hd) {
            me = hd;
        };

        public void run() {
            InputStream is = null;
            OutputStream os = null;
            File tmp = null;
            try {
                if(me.downloadBuffer == null) {
                    // The name is the target path plus eight hex digits of this runnable's hash
                    // plus ".tmp". The target path only appears through the rename after a
                    // complete download.
                    tmp = new File(me.downloadFile + String.format(".%08x", this.hashCode()) + ".tmp");
                    try {
                        os = new FileOutputStream(tmp);
                    } catch(FileNotFoundException fnfe) {
                        throw new HttpClientException(HttpClientException.Code.ErrorOpenFile, "Failed to open file: " + tmp.getPath(), fnfe);
                    }
                } else {
                    os = me.downloadBuffer;
                }
                // A null or unrecognised methodType falls back to GET.
                if("GET".equals(me.methodType)) {
                    is = me.get(me.url);
                } else if("POST".equals(me.methodType)) {
                    is = me.post(me.url);
                } else if("DELETE".equals(me.methodType)) {
                    is = me.delete(me.url, null);
                } else {
                    is = me.get(me.url);
                }
                // The status is checked before any body bytes are written, so a rejected response
                // never reaches the target file.
                me.checkStatus();
                me.download(is, os);
                // The streams are nulled after closing so the finally block does not handle them
                // again. Both are closed before the rename.
                is.close(); is = null;
                os.close(); os = null;
                if(tmp != null) {
                    File f = new File(me.downloadFile);
                    boolean success = tmp.renameTo(f);
                    if(!success) {
                        throw new HttpClientException(HttpClientException.Code.ErrorWriteFile, "Failed to rename temporary file.");
                    }
                }
                // Each path through the try reaches callReceived exactly once, with null only on
                // success.
                me.callReceived(null);
            } catch(HttpClientException hce) {
                me.lastError = hce;
                me.callReceived(hce);
            } catch(Exception e) {
                me.lastError = e;
                me.callReceived(new HttpClientException(HttpClientException.Code.ErrorUnknown, e));
            } finally {
                HttpDownloader.safeClose(is);
                HttpDownloader.safeClose(os);
                // After a successful rename the temporary file no longer exists. On failure this
                // removes the partial download.
                if(tmp != null) {
                    tmp.delete();
                }
                // The cancel flag is cleared with the run, so a later start runs again.
                me.cancel = false;
                me.thread = null;
            }
        }
    }
}
