/*
 * Loading step that makes the bookmark list available, either by fetching it through the web API
 * or by loading it from the local database. process reports starting progress and hands the work
 * to the Activity's UI thread; the database path completes right there, while the web path
 * completes in netListener. A failed fetch is wrapped as an unknown-error AppException.
 */
package jp.co.prinera.fooop.connect.init.process;

import android.app.Activity;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;

import java.util.List;

import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Bookmark;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;

public class LoadBookmarkProcess extends LoadingProcess {
    ////////////////////////////////////////////////////////////////////////////////
    // fields
    ////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = LoadBookmarkProcess.class.getSimpleName();

    /**
     * コンストラクタ
     * @param listener プログレスリスナーです。
     */
    public LoadBookmarkProcess(Activity activity, ProcessingListener listener, boolean usingWebAPI) {
        super(listener);
        this.mUsingWebAPI = usingWebAPI;
        this.mActivity = activity;
    }

    @Override
    public void process() {
        listener.onProcessing(this, 0, 10);

        // Bookmarker calls are posted to the UI thread, so process returns before either kind of
        // load completes.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUsingWebAPI) {
                    Bookmarker.getInstance().fetch(netListener);
                } else {
                    Bookmarker.getInstance().loadFromDB();
                    listener.onProcessed( LoadBookmarkProcess.this, null);
                }
            }
        });


    }

    @Override
    public void cancel() {
        // Called in both modes, including the database mode that started no fetch.
        Bookmarker.getInstance().cancelFetch();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // fields
    ////////////////////////////////////////////////////////////////////////////////
    private boolean mUsingWebAPI;
    private Activity mActivity;

    private Bookmarker.FetchCallback netListener = new Bookmarker.FetchCallback() {
        /**
         * 取得に成功した際のコールバックです。
         * @param result ブックマーク一覧です。
         */
        @Override
        public void onSucceeded(List<Bookmark> result) throws IPLAssException {
            // The fetched list is not read here; reaching this callback alone marks the step done.
            listener.onProcessed( LoadBookmarkProcess.this, null);
        }

        /**
         * 取得に失敗した際のコールバックです。
         * @param ex 失敗原因 例外です。
         */
        @Override
        public void onFailed(IPLAssException ex) {
            AppException e = new AppException(AppException.Code.ErrorUnknown, ex);
            listener.onProcessed( LoadBookmarkProcess.this, e);
        }
    };
}
