/*
 * Downloads one questionnaire's JSON file into a fixed folder under the app files directory on a
 * background AsyncTask, then reports the outcome to a Listener on the UI thread. start() launches
 * FetcherTask, which wipes and recreates the folder and then downloads the file; onPostExecute
 * passes any IPLAssException to notifyListener. cleanup() deletes the same folder. The path does
 * not depend on the questionnaire, so every instance shares that folder and each run replaces its
 * contents.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.os.AsyncTask;
import android.util.Log;

import com.zalsavel.http.HttpDownloader;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.util.FileUtils;

import java.io.File;

import jp.co.prinera.fooop.connect.base.http.IPLAss;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;

public class QuestionnaireDetailFetcher {
    public interface Listener {
        /**
         * May throw; notifyListener catches that exception and passes it to onFailed on the same
         * listener.
         */
        public void onSucceeded() throws IPLAssException;
        public void onFailed(IPLAssException e);
    }
    private static final String TAG = QuestionnaireDetailFetcher.class.getSimpleName();

    // 引数
    private Questionnaire questionnaire;
    private Listener mListener;
    private FetcherTask mTask;
    private String path;

    public QuestionnaireDetailFetcher(Questionnaire questionnaire, Listener listener) {
        this.questionnaire = questionnaire;
        mListener = listener;
        // Resolved once here, so generageDir, jsonFile and cleanup all work on this same folder.
        this.path = getDir().getPath();
    }

    public void start() {
        Log.i(TAG, "start check to update");
        // An AsyncTask instance runs only once, so each start creates a new task; cancel() reaches
        // only the most recent one.
        mTask = new FetcherTask(this);
        mTask.execute();
    }

    public void cancel() {
        // Once cancelled, AsyncTask skips onPostExecute, so the listener is not notified;
        // doInBackground stops at its next isCancelled check.
        if(mTask != null) mTask.cancel(true);
    }

    public void cleanup() {
        File dir = new File(path);
        if(dir.exists()) FileUtils.removeDirectory(dir);
    }

    private void notifyListener(IPLAssException ex) {
        if (mListener != null) {
            try {
                if (ex != null) {
                    mListener.onFailed(ex);
                } else {
                    mListener.onSucceeded();
                }
            } catch (IPLAssException e) {
                mListener.onFailed(e);
            }
        }
    }




    private File getDir() {
        return new File(FocoAppDir.getFilesDir(), "questionnaire");
    }



    private void generageDir() throws IPLAssException {
        File dir = new File(path);
        // Removing the folder first means it holds only what this run downloads.
        if(dir.exists()) FileUtils.removeDirectory(dir);
        dir.mkdirs();
    }

    private void downloadJSON() throws IPLAssException {
        String url = questionnaire.getPubBinUrlQuestionnaire();
        downloadFile(url, jsonFile());
    }

    private File jsonFile() {
        return new File(path, "questionnaire.json");
    }


    private void downloadFile(String url, File savePath) throws IPLAssException {
        HttpDownloader downloader = new HttpDownloader(url, savePath.getPath());
        downloader.addHeader("Accept", "*/*");
        downloader.setMethodType("GET");
        // start followed by join blocks the worker thread until the download ends, so the status
        // code and error read below are final.
        downloader.start();	// 実際のダウンロード
        downloader.join();	// 待ち合わせ

        Integer httpStatus = downloader.getStatusCode();
        // Checked before the generic error so that a 503 carries the service-unavailable code
        // instead of -99001.
        if(httpStatus == 503){
            throw new IPLAssException(null, Integer.valueOf(IPLAss.CODE_SERVICE_UNAVAILABLE), downloader.getLastError());
        }else if (downloader.getLastError() != null) {
            Log.e(TAG, "Failed to download", downloader.getLastError());
            throw new IPLAssException(null, Integer.valueOf(-99001), downloader.getLastError());
        }
    }

    private static class FetcherTask extends AsyncTask<Void, Integer , IPLAssException>{

        private QuestionnaireDetailFetcher mFetcher;

        public FetcherTask(QuestionnaireDetailFetcher fetcher) {
            mFetcher = fetcher;
        }

        @Override
        protected IPLAssException doInBackground(Void... arg0) {
            try {
                if(!isCancelled()){
                    Log.v(TAG, "generageDir");
                    mFetcher.generageDir();
                }
                if(!isCancelled()){
                    Log.v(TAG, "downloadJSON");
                    mFetcher.downloadJSON();
                }
                if (!isCancelled()){
                    Log.v(TAG, "completed");
                }
            } catch (IPLAssException ex) {
                // The exception is returned rather than thrown so that onPostExecute can hand it
                // to the listener on the UI thread; a null result means success.
                return ex;
            }
            return null;	// successed
        }

        @Override
        protected void onPostExecute(IPLAssException ex) {
            mFetcher.notifyListener(ex);
        }
    }



}
