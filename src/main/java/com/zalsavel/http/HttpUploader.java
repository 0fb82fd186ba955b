package com.zalsavel.http;

import android.os.Handler;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.Base64;
import com.zalsavel.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EncodingUtils;

/**
 * Http file uploader with multipart/form-data
 *
 */
public class HttpUploader extends HttpClient {
        /*
         * constants
         */
        public static final String  CHARSET = "UTF-8";
        public static final String  CONTENT_TEXT_PLAIN = "text/plain";
        public static final String  CONTENT_TEXT_JSON = "text/json";
        public static final String  DEFAULT_CONTENT_TYPE = "application/octet-stream";
        public static final String  DEFAULT_FILENAME = "tmp.bin";

        public static final String  ENCODING_BASE64 = "base64";
        public static final String  ENCODING_BINARY = "binary";

    protected static class UploadThread implements Runnable
    {
        private HttpUploader    me;

        public UploadThread(HttpUploader me)
        {
            this.me = me;
        }

        @Override
        public void run()
        {
            InputStream download = null;
            try {
                // start upload
                download = me.upload(me.url, me.getHeaders());
                // The status is checked before the body is read, so a rejected status never fills
                // the download buffer and the listener gets ErrorNetwork.
                me.checkStatus();
                me.download(download);
                download.close();
                // The field is cleared after closing so the finally block does not close the
                // stream a second time.
                download = null;
                // the upload has been completed successfully
                me.callListener(null);
            } catch (HttpClientException e) {
                me.lastError = e;
                me.callListener(e);
            } catch (Exception e) {
                me.lastError = e;
                // Non-client exceptions reach the listener wrapped as ErrorUnknown, while
                // lastError keeps the original exception.
                me.callListener(new HttpClientException(HttpClientException.Code.ErrorUnknown, e));
            } finally {
                safeClose(download);
                // This runs after callListener. With no handler, the listener runs on this thread,
                // so isEnd() still returns false inside the callback.
                me.thread = null;
            }
        }
    }


        /*
         * member variables
         */
    private static String           TAG = HttpUploader.class.getSimpleName();
    
    /**
     * Parts are written in HashMap order, not the order they were added. Adding the same name
     * again replaces the earlier part.
     */
    protected Map<String, Query>    queries = new HashMap<String, Query>();
    protected boolean               cancel = false;
    protected String                tmpDir = null;          // tmp file directory path

    protected String                url = null;

    protected Thread                thread = null;
    protected Exception             lastError = null;

    protected Integer[]             successCodes = null;

    protected ByteArrayOutputStream downloadBuffer = null;

    protected Listener              listener = null;
    protected Handler               handler = null;


    /*
     * Download buffer size
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;

    /**
     * Listener to detect that uploading has been done
     */
    static public interface Listener {
        /**
         * This will be called on the completion of uploading.
         *
         * @param uploader uploader instance
         * @param error error to occur. null if success
         */
        public void onUploaded(HttpUploader uploader, HttpClientException error);
    }


    /**
     * Http query to be sent
     */
    private static class Query {
        //text query
        public String           value = null;

        //file query
        public String           filename = null;        // (must have path info) filename for file
        /**
         * A part with a filename is a file part. Without one it is a text part that uses value.
         */
        public String           contentType = null;     // If content-type is null, PLAINTEXT will be used
        public String           contentEncoding = null; // Content-transfer-encoding (default: binary)
        /**
         * When null, the body is read from filename at upload time.
         */
        public InputStream      content = null;         // content
    }


    //****************************************************************/
    //constructor / destructor
    //****************************************************************/
        protected HttpUploader()
    {
    }

    public HttpUploader(String url)
    {
        this();
        this.url = url;
    }

    public HttpUploader(String url, String tmpDir)
    {
        this(url);
        this.tmpDir = tmpDir;
    }

    public HttpUploader(String url, String tmpDir, Listener listener)
    {
        this(url, tmpDir);
        this.listener = listener;
    }

    public HttpUploader(String url, String tmpDir, Listener listener, Handler handler)
    {
        this(url, tmpDir, listener);
        this.handler = handler;
    }

    /**
     * Add text string to http query
     *
     * @param name query name
     * @param value query value
     */
    public void addString(String name, String value)
    {
        Query q = new Query();
        q.value = value;
        queries.put(name, q);
    }

    /**
     * Add the contents of the file to http query
     *
     * @param name query name
     * @param filename source file name (including path)
     * @param contentType content-type. If null, PLAINTEXT will be used
     */
    public void addContentsOfFile(String name, String filename, String contentType)
    {
        Query q = new Query();
        q.filename = filename;
        q.contentType = contentType;

        // No Content-Transfer-Encoding is set, so this part carries no such header and its file is
        // read raw.
        if (q.contentType == null) {
            q.contentType = CONTENT_TEXT_PLAIN;
        }

        queries.put(name, q);
    }

    /**
     * Add the contents of the stream to http query
     *
     * @param name query name
     * @param filename source file name (including path)
     * @param contentType content-type
     * @param contentEncoding content-transfer-encoding (if null, not uses)
     * @param content contents
     */
    public void addContentsOfStream(String name, String filename, String contentType, String contentEncoding, InputStream content) {
        Query q = new Query();
        q.filename = filename;
        q.contentType = contentType;
        q.contentEncoding = contentEncoding;
        q.content = content;

        // The defaults give a part named "tmp.bin" of type application/octet-stream.
        if (q.filename == null) {
            q.filename = DEFAULT_FILENAME;
        }
        if (q.contentType == null) {
            q.contentType = DEFAULT_CONTENT_TYPE;
        }

        queries.put(name, q);
    }

    /**
     * Set success codes list.
     *
     * When the status code can be found from the list after uploading is done,
     * uploader will recognize that the job is done well.
     *
     * By default, only 200 can be set to success code.
     * After calling this method, the configuration will be replaced.
     *
     * @param successCodes
     */
    public void setSuccessCodes(Integer... successCodes)
    {
        this.successCodes = successCodes;
    }

    /**
     * Return success code's list
     *
     * @return success code's list
     */
    public Integer[] getSuccessCodes()
    {
        return this.successCodes;
    }

    /**
     * Enable to save download data to memory. (Disabled by default)
     */
    public void enableToReadMemory()
    {
        enableToReadMemory(null);
    }

    /**
     * Enable to save download data to memory. (Disabled by default)
     *
     * @param initialSize initial size to be allocated for download data
     */
    public void enableToReadMemory(Integer initialSize)
    {
        if (initialSize != null) {
            this.downloadBuffer = new ByteArrayOutputStream(initialSize);
        } else {
            this.downloadBuffer = new ByteArrayOutputStream();
        }
    }

    /**
     * Get download data, and return it as byte array.
     * When the data doesn't exist, null will be returned.
     *
     * Typically this method will be used after upload has been done.
     *
     * @return byte[] download data. null if data doesn't exist
     */
    public byte[] getDownloadBuffer()
    {
        return (downloadBuffer != null) ? downloadBuffer.toByteArray() : null;
    }

    /**
     * Get download data, and return it as a string.
     * When the data doesn't exist, null will be returned.
     *
     * Typically this method will be used after upload has been done.
     *
     * @return download data as string. null if data doesn't exist
     */
    public String getDownloadString()
    {
        // ByteArrayOutputStream.toString() decodes with the platform default charset, not CHARSET.
        return (downloadBuffer != null) ? downloadBuffer.toString() : null;
    }


    /**
     * Start upload job.
     *
     * The job will be executed on independent thread.
     * Then, this method will return immediately.
     */
    public void start()
    {
        Log.v(TAG, "start uploading: " + url);

        // The previous error is cleared, but the cancel flag and download buffer are kept.
        lastError = null;
        thread = new Thread(new UploadThread(this));
        thread.start();
    }

    /**
     * Wait until uploading job has been done.
     *
     * If uploading job is done, or hasn't started yet,
     * this method will return immediately.
     *
     * @param millis max time (milli sec) to wait
     */
    public void join(long millis)
    {
        // This may return before the upload ends. An interrupt also ends the wait early.
        Thread th = thread;
        if (th != null) {
            try {
                th.join(millis);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    }

    /**
     * Wait until uploading job has been done.
     *
     * If uploading job is done, or hasn't started yet, this method
     * will return immediately.
     */
    public void join()
    {
        // The field is copied because run() sets it to null on the upload thread while this method
        // may be reading it.
        Thread th = thread;
        if (th != null) {
            // Interrupts are swallowed and the join is retried, so this returns only once the
            // upload thread has ended.
            while (true) {
                try {
                    Log.v(TAG, "join " + String.format("1 0x%08x", hashCode()));
                    th.join();
                    Log.v(TAG, "join " + String.format("2 0x%08x", hashCode()));
                    break;
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Cancel uploading job explicitly.
     *
     * In order to confirm uploading job has been done, wait with join().
     */
    public void cancel()
    {
        Log.v(TAG, "cancel! : " + method);

        // cancel connection if it has started yet
        if (method != null) {
            method.abort();
        }
        // The flag is never cleared in this class, so a later start() on this instance fails with
        // ErrorCanceled at its first check.
        cancel = true;
    }

    /**
     * Check if uploading job has been done or not.
     *
     * @return true if uploading has been done
     */
    public boolean isEnd()
    {
        // This is also true before start() has been called.
        return thread == null;
    }

    /**
     * If uploading has been failed, return the exception object,
     * instead, null is returned.
     *
     * @return exception object. null if uploading has been successful
     */
    public Exception getLastError()
    {
        return lastError;
    }

    private void callListener(HttpClientException e)
    {
        if (e != null) {
            Log.w(TAG, "Failed to upload. " + e.code + " => " + e.detail, e);
        }

        if (listener != null) {
            final HttpClientException error = e;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    listener.onUploaded(HttpUploader.this, error);
                }
            };

            // With a handler, the callback is posted to the handler's thread. Without one, it runs
            // on the upload thread. A null error means success.
            if (handler != null) {
                handler.post(r);
            } else {
                r.run();
            }
        }
    }

    private void checkStatus() throws HttpClientException
    {
        List<Integer> scList = new ArrayList<Integer>();

        // A null list means only 200 succeeds. An empty array gives an empty list, so every status
        // fails.
        if (successCodes != null) {
            for (Integer code : successCodes) {
                scList.add(code);
            }
        } else {
            scList.add(200);
        }

        int sc = getStatusCode();
        if (!scList.contains(sc)) {
            throw new HttpClientException(HttpClientException.Code.ErrorNetwork, String.format("Status[%d] is not in success code%s", sc, scList.toString()));
        }
    }

    /**
     * Called between steps and between chunks, so a cancel takes effect at the next chunk
     * boundary.
     */
    private void checkCancel() throws HttpClientException
    {
        if (cancel) {
            // stop processing when canceled
            throw new HttpClientException(HttpClientException.Code.ErrorCanceled);
        }
    }

    private InputStream upload(String url, Map<String, String> headers) throws HttpClientException
    {
        Log.v(TAG, "POST (multipart) URL: " + url);

        File file = createTempFile();
        try {
            // fill file entity by query data
            HttpEntity entity = createMultipart(file);

            // start http uploading
            checkCancel();
            // The request is kept in the field so that cancel() can abort it from another thread.
            method = new HttpPost(url);
            ((HttpPost)method).setEntity(entity);
            InputStream download = request(url, headers);
            // This check catches a cancel that arrives while the request is in flight, before the
            // response is used.
            checkCancel();
            return download;

        } catch (HttpClientException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpClientException(HttpClientException.Code.ErrorNetwork, "Failed to request via http", e);
        } finally {
            // The temp file is deleted on every path, success included, as soon as request() has
            // returned.
            file.delete();
        }
    }

    private File createTempFile() throws HttpClientException
    {
        File tmpDirFile = null;
        if (this.tmpDir != null) {
            tmpDirFile = new File(this.tmpDir);
        }

        try {
            // With a null directory, File.createTempFile uses the default temporary directory. The
            // suffix "tmp" has no dot.
            return File.createTempFile("upload", "tmp", tmpDirFile);
        } catch (Exception e) {
            throw new HttpClientException(HttpClientException.Code.ErrorOpenFile, "Failed to open temporary file", e);
        }
    }

    private HttpEntity createMultipart(File file) throws HttpClientException
    {
            // Boundary of multipart/form-data
        String boundary = String.format("BOUNDARY%d", System.currentTimeMillis());

        HttpOutputStream out = null;

        try {
            out = new HttpOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            throw new HttpClientException(HttpClientException.Code.ErrorOpenFile, "Failed to open temporary file", e);
        }

        try {
            // Each part is "--boundary", its headers, a blank line, the body and CRLF. All line
            // ends are CRLF.
            for (Map.Entry<String, Query> entry : queries.entrySet()) {
                // if canceled, stop processing
                checkCancel();

                // boundary
                out.write("--").write(boundary).newLine();

                // query name
                out.write("Content-Disposition: form-data");
                String name = entry.getKey();
                // The part name is written as ASCII bytes, while the value and filename below are
                // written as UTF-8.
                out.write("; name=\"").write(name).write("\"");
                Query q = entry.getValue();
                if (q.filename == null) {
                    // text query
                    out.newLine();
                    out.newLine();
                    out.write(q.value, CHARSET).newLine();

                } else {
                    // file query

                    // file name
                    if (q.filename != null) {
                        // Only the last path element is sent as the filename. The full path is
                        // kept for opening the file.
                        String filename = new File(q.filename).getName();
                        out.write("; filename=\"").write(filename, CHARSET).write("\"");
                    }
                    out.newLine();

                    // +content-type
                    out.write("Content-Type: ").write(q.contentType).newLine();

                    // +content-transfer-encoding
                    if (q.contentEncoding != null) {
                        out.write("Content-Transfer-Encoding: ").write(q.contentEncoding).newLine();
                    }

                    // blank line between part headers and body
                    out.newLine();

                    // contents body
                    if (q.content == null) {
                        // binary file
                        outputBinary(new FileInputStream(q.filename), out);

                    } else if (ENCODING_BASE64.equalsIgnoreCase(q.contentEncoding)) {
                        // b64 file
                        outputBase64(q.content, out);

                    } else {
                        // binary io stream
                        outputBinary(q.content, out);
                    }

                    // tail of query
                    out.newLine();
                }
            }

            // tail of multipart/form-data
            out.write("--").write(boundary).write("--").newLine();
            // Flushing pushes the buffered tail into the file before it is closed and wrapped in
            // an entity.
            out.flush();

            // if canceled, stop processing (this may not be necessary)
            checkCancel();

        } catch (HttpClientException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpClientException(HttpClientException.Code.ErrorWriteFile, "Failed to write multipart file", e);

        } finally {
            safeClose(out);
        }

        // In debug builds, the whole multipart body is printed to stdout.
        if (AppDefs.DEBUG) {
            dumpText(file.getAbsolutePath());
        }

        // setup file entity
        return new org.apache.http.entity.FileEntity(file, "multipart/form-data; boundary=" + boundary);
    }


    private void outputBinary(InputStream in, OutputStream out) throws HttpClientException
    {
        byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];
        int len;

        try {
            // The loop ends when read returns 0 or -1.
            while ((len = in.read(buf)) > 0) {
                // if canceled, stop processing
                checkCancel();
                out.write(buf, 0, len);
            }

            // if canceled, stop processing
            checkCancel();

        } catch (HttpClientException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpClientException(HttpClientException.Code.ErrorWriteFile, "Failed to output binary data", e);
        } finally {
            // The source is closed here, so a stream passed to addContentsOfStream is used up by a
            // single upload.
            safeClose(in);
        }
    }

    private void outputBase64(InputStream in, OutputStream out) throws HttpClientException
    {
        // 912 bytes is 304 groups of three, so a full chunk encodes with no '=' padding to 1216
        // characters, which is 16 lines of 76.
        byte[] buf = new byte[76 * 12];
        int len;

        try {
            while ((len = readChunk(in, buf)) > 0) {
                // if canceled, stop processing
                checkCancel();

                // encode three ASCII characters into four sextets
                String base64 = Base64.encode(buf, len, 76);
                // Base64 output is pure ASCII, so ASCII bytes are written.
                out.write(EncodingUtils.getAsciiBytes(base64));
            }

            // if canceled, stop processing
            checkCancel();

        } catch (HttpClientException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpClientException(HttpClientException.Code.ErrorWriteFile, "Failed to output base64 data", e);
        } finally {
            safeClose(in);
        }
    }

    private static int readChunk(InputStream in, byte[] buf) throws IOException
    {
        int total = 0;
        int n;
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    private void download(InputStream in) throws HttpClientException
    {
        // Without enableToReadMemory, the response body is never read here and is only closed by
        // run().
        if (downloadBuffer != null) {
            byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];
            int len;

            try {
                while ((len = in.read(buf)) > 0) {
                    // if canceled, stop processing
                    checkCancel();
                    downloadBuffer.write(buf, 0, len);
                }

                // if canceled, stop processing
                checkCancel();

            } catch (HttpClientException e) {
                throw e;
            } catch (Exception e) {
                throw new HttpClientException(HttpClientException.Code.ErrorWriteFile, "Failed to download http response", e);
            } finally {
                // Closing a ByteArrayOutputStream has no effect, so the data stays readable
                // afterwards. A second start() appends to what is already there.
                safeClose(downloadBuffer);
            }
        }
    }


    private void dumpText(String path)
    {
        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(path));

            String str;
            while ((str = in.readLine()) != null) {
                // Empty lines are printed as a single U+3000 character instead of an empty string.
                if (str.length() == 0) {
                    str = "\u3000";
                }
                System.out.println(str);
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            safeClose(in);
        }
    }

    private void dumpBinary(String path)
    {
        BufferedInputStream in = null;
        byte[] buf = new byte[32];
        int len;

        try {
            in = new BufferedInputStream(new FileInputStream(path));

            StringBuilder str = new StringBuilder();

            while ((len = in.read(buf)) > 0) {
                str.setLength(0);

                // Each row shows 32 bytes as hex, then the same bytes as printable characters.
                for (int i = 0; i < buf.length; i++) {
                    if (i < len) {
                        str.append(String.format("%02X ", buf[i]));
                    } else {
                        // A short final row is padded with three spaces per missing byte so the
                        // character column stays aligned.
                        str.append("   ");
                    }
                }
                for (int i = 0; i < buf.length; i++) {
                    // Bytes are signed, so values above 0x7f are negative and fail the first test.
                    // Only 0x20 to 0x7f are shown as characters.
                    if (i < len && buf[i] >= 0x20 && buf[i] <= 0x7f) {
                        str.append(String.format("%c", buf[i]));
                    } else {
                        str.append(" ");
                    }
                }

                System.out.println(str);
            }

        } catch (Exception e) {
            // do nothing
        } finally {
            safeClose(in);
        }
    }

    //****************************************************************/
    //private type
    //****************************************************************/
    /**
     * Output stream class for HTTP.
     *
     * If there is a need for line feed, newLine() offers "\r\n".
     */
    private static class HttpOutputStream extends BufferedOutputStream {
        public HttpOutputStream(OutputStream out) {
            super(out);
        }
        /** put "\r\n" to stream */
        public void newLine() throws IOException {
            // CR (13) then LF (10).
            write(13);
            write(10);
        }
        /** put string to stream. consider the string consists of ASCII CODE. */
        public HttpOutputStream write(String str) throws IOException {
            write(EncodingUtils.getAsciiBytes(str));
            return this;
        }
        /** put string to stream, encoded with the given charset. */
        public HttpOutputStream write(String str, String charset) throws IOException {
            write(str.getBytes(charset));
            return this;
        }
    }

}
