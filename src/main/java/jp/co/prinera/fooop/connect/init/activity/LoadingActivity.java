/*
 * Runs the startup loading screen. It first checks the session key, whose outcome is ignored, then
 * optionally checks for new or updated map data, with a confirmation dialog. Next it builds an
 * ordered list of loading processes and runs them one at a time, each on its own thread. Every
 * process reports through the shared loaderListener: progress is mapped into that process's
 * weighted share of a 0–100 display, and completion advances to the next process. After the last
 * process the news feed is opened; failures show a retry/cancel or login dialog, and pausing
 * cancels the run and finishes the activity.
 */
package jp.co.prinera.fooop.connect.init.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;
import com.zalsavel.pochi.floornavi.loading.MapImagesBuilderProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.ble.BLEIntentService;
import jp.co.prinera.fooop.connect.base.fetcher.CheckSessionKeyFetcher;
import jp.co.prinera.fooop.connect.base.http.IPLAss;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.BaseModelInfo;
import jp.co.prinera.fooop.connect.base.util.ExceptionUtils;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.init.process.BaseModelsChecker;
import jp.co.prinera.fooop.connect.init.process.ConstructBuildingMapProcess;
import jp.co.prinera.fooop.connect.init.process.ContentsUpdateProcess;
import jp.co.prinera.fooop.connect.init.process.LoadBookmarkProcess;
import jp.co.prinera.fooop.connect.init.process.RegisterGeofenceProcess;
import jp.co.prinera.fooop.connect.init.process.UpdateBaseModelsProcess;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

public class LoadingActivity extends Activity {
    private static final String TAG = LoadingActivity.class.getSimpleName();
    /**
     * Intent extra keys written by createIntent and read in readIntentParameters and
     * startNextActivity.
     */
    private static final String PARAM_CHECK_TO_UPDATE = "check update";
    private static final String PARAM_SKIP_CONFIRMATION = "skip confirmation";
    private static final String PARAM_CONTENT_TYPE = "content type";
    private static final String PARAM_CONTENT_ID = "content id";

    private CheckSessionKeyFetcher mCheckSessionKeyFetcher;
    private BaseModelsChecker mBaseModelsChecker;
    private Thread mLoadingThread;
    /**
     * Result of the latest map data check, reset to null before each check and handed to
     * UpdateBaseModelsProcess when downloads are scheduled.
     */
    private Map<StaticTables.BaseInfoType, BaseModelInfo> mNeedUpdatedModels = null;
    private TextView mProgressText;
    private View mProgressBar;
    /**
     * Set only by cancelLoading and never cleared, so once set, executeProcess starts no further
     * process for the life of this activity.
     */
    private boolean mIsCanceled;
    /**
     * mCheckToUpdate also serves as the updateBookmark flag of startLoading; it and
     * mHasBaseModelsUpdated are kept so the retry button can rebuild the same loader list.
     */
    private boolean mCheckToUpdate, mHasBaseModelsUpdated, mSkipConfirmation;
    /**
     * Index into mLoaders of the running process; nextProcess increments it and cancelLoading
     * reads it, both under the lock on this activity.
     */
    private int mLoaderPosition;
    private final List<Loader> mLoaders = new ArrayList<>();

    /**
     * Shared by every loader's process. setProgress and showError post their work to the UI
     * thread, so these callbacks need not arrive on it.
     */
    private final LoadingProcess.ProcessingListener loaderListener = new LoadingProcess.ProcessingListener() {
        @Override
        public void onProcessing(LoadingProcess lp, long progress, long total) {
            Loader loader = findProcess(lp);
            if (loader != null) {
                // Maps the process's own fraction into its slice of the bar: with start 0.5, end
                // 0.8 and 25 of 100 done, progress is 0.5 + 0.3 × 0.25 = 0.575, shown as about
                // "57/100".
                float ratio = (float) progress / total;
                setProgress(loader.message, loader.start +
                        (loader.end - loader.start) * ratio);
            }
        }

        @Override
        public void onProcessed(LoadingProcess lp, AppException ex) {
            // An ignorable failure (needErrorProcess false) is handled like success: the bar jumps
            // to the loader's end and the next process starts. A Canceled failure closes the
            // screen quietly; any other failure shows the error dialog.
            if (ex == null || !needErrorProcess(ex)) {
                Loader loader = findProcess(lp);
                if (loader != null) {
                    setProgress(loader.message, loader.end);
                }
                nextProcess();
            } else if (ex.getCode() != AppException.Code.Canceled){
                showError(ex);
            } else {
                finish();
            }
        }
    };

    /**
     * Retry rebuilds the loader list from the first step with the stored flags and the earlier
     * check result. It shows the progress bar again because showError hid it.
     */
    private View.OnClickListener retryListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("check_update", "touch_retry", null);
            if (!isFinishing()) {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                startLoading(mHasBaseModelsUpdated, mCheckToUpdate);
            }
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("check_update", "touch_retry_cancel", null);
            if (!isFinishing()) {
                finish();
            }
        }
    };

    private View.OnClickListener goToLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFinishing()) {
                goToLogin();
            }
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP lets an existing instance of this activity be reused rather than
     * stacking a second one on top of it.
     */
    public static Intent createIntent(Context context, boolean checkToUpdate, boolean skipConfirmation) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARAM_CHECK_TO_UPDATE, checkToUpdate);
        intent.putExtra(PARAM_SKIP_CONFIRMATION, skipConfirmation);
        return intent;
    }

    /**
     * The content type and ids are not used while loading; startNextActivity only forwards them to
     * NewsFeedActivity.
     */
    public static Intent createIntent(Context context, boolean checkToUpdate, boolean skipConfirmation, StaticTables.ContentType contentType, String[] contentIds) {
        Intent intent = createIntent(context, checkToUpdate, skipConfirmation);
        intent.putExtra(PARAM_CONTENT_TYPE, contentType);
        intent.putExtra(PARAM_CONTENT_ID, contentIds);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        readIntentParameters(getIntent());

        setContentView(R.layout.loading);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressBar = findViewById(R.id.progress_bar);
        // The progress text reads "0/100" until the first loader reports.
        setProgress(R.string.webapi_common_downloading, 0);

        // BLEIntentServiceを終了
        BLEIntentService.stop(this);

        // セッションキーの確認後、成否に関わらずアップデートの確認へ進む
        mCheckSessionKeyFetcher = new CheckSessionKeyFetcher(new CheckSessionKeyFetcher.Listener() {
            @Override
            public void onSucceeded() throws IPLAssException {
                // The fetcher reference is dropped on both outcomes before the update check runs,
                // so a failed session check still lets loading proceed.
                mCheckSessionKeyFetcher = null;
                checkToUpdate();
            }

            @Override
            public void onFailed(IPLAssException e) {
                mCheckSessionKeyFetcher = null;
                checkToUpdate();
            }
        });
        mCheckSessionKeyFetcher.checkSessionKey();
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();

        // 回転アニメーションを開始
        mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_rotate));
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();

        // Stops a pending update check and any running loader, then finishes. Once paused, this
        // screen never resumes a partly done load; the next launch starts over from onCreate.
        if (mBaseModelsChecker != null) {
            mBaseModelsChecker.cancel();
            mBaseModelsChecker = null;
        }
        cancelLoading();
        if (!this.isFinishing()) {
            finish();
            Log.v(TAG, "finishing LoadingActivity");
        }
    }

    private void readIntentParameters(Intent intent) {
        // A missing extra counts as false: no forced update check and confirmation is shown.
        mCheckToUpdate = intent.getBooleanExtra(PARAM_CHECK_TO_UPDATE, false);
        mSkipConfirmation = intent.getBooleanExtra(PARAM_SKIP_CONFIRMATION, false);
    }

    // アップデートの確認が必要か判定する
    private void checkToUpdate() {
        if (!mCheckToUpdate && BaseModelsChecker.isFirstDownload()) {
            // インストール後、マップデータが一つもないときは、自動的にアップデートをかける
            mCheckToUpdate = true;
        }
        // On the checking path, startLoading is reached only later, from the checker's listener or
        // from the start dialog's buttons.
        if (mCheckToUpdate) {
            checkBaseModels(); // アップデートの確認のダイアログなどを出す
        } else {
            // アップデートがない場合はそのままロード処理を開始する
            startLoading(false, mCheckToUpdate);
        }
    }

    // マップデータの新規/アップデートを確認する
    private void checkBaseModels() {
        Log.v(TAG, "start checking base models");
        if (!isFinishing()) {
            mNeedUpdatedModels = null;
            mBaseModelsChecker = new BaseModelsChecker(new BaseModelsChecker.Listener() {
                @Override
                public void onCompleted(BaseModelsChecker caller, IPLAssException e) {
                    mBaseModelsChecker = null;
                    // An error from an ignorable API falls through to the else branch and uses
                    // whatever results the checker holds.
                    if (e != null && needErrorProcess(e)) {
                        showError(e);
                    } else {
                        // データのアップデート確認が完了した
                        mNeedUpdatedModels = caller.needUpdatedModels();
                        mHasBaseModelsUpdated = caller.hasUpdated();
                        // The dialog appears only when something changed and the caller did not
                        // ask to skip confirmation; otherwise any found update is downloaded
                        // straight away.
                        if (mHasBaseModelsUpdated && !mSkipConfirmation) {
                            showStartDialog();
                        } else {
                            // ダイアログ表示なしでそのまま処理を開始する
                            startLoading(mHasBaseModelsUpdated, mCheckToUpdate);
                        }
                    }
                }
            });
            mBaseModelsChecker.start();
        }
    }

    private void goToLogin() {
        Intent intent = LoginActivity.createIntent(this);
        startActivity(intent);
        // Finishing here keeps Back from returning to the loading screen.
        finish();
    }

    // マップデータのダウンロード/アップデート開始の確認ダイアログを表示する
    private void showStartDialog() {
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading(true,  mCheckToUpdate);
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining also clears the stored flag, so a later retry runs without the
                // download steps too.
                mHasBaseModelsUpdated = false;
                startLoading(false, mCheckToUpdate);
            }
        };

        FocoMessage dialog = new FocoMessage(this);
        // A first download offers only the OK button, so the user cannot continue without
        // downloading.
        if (BaseModelsChecker.isFirstDownload()) {
            dialog.show(R.string.map_date_needed_to_download, okListener);
        } else {
            dialog.showOkCancel(R.string.map_date_needed_to_update, okListener, cancelListener);
        }
    }

    /**
     * hasUpdated prepends the two download steps; updateBookmark is passed through to
     * LoadBookmarkProcess. Weights are relative: without updates they are 1, 2, 1 and 20, so the
     * contents update fills 20/24 ≈ 83% of the bar.
     */
    private void startLoading(boolean hasUpdated, boolean updateBookmark) {
        Log.v(TAG, String.format("startloading(%s, %s)", hasUpdated, updateBookmark));
        if (!isFinishing()) {
            // Clearing first keeps a retry from appending a second copy of every step.
            mLoaders.clear();
            if (hasUpdated) {
                mLoaders.add(new Loader(R.string.webapi_common_downloading, 60.0f,
                        new UpdateBaseModelsProcess(loaderListener, mNeedUpdatedModels)));
                mLoaders.add(new Loader(R.string.webapi_common_downloading, 30.0f,
                        new MapImagesBuilderProcess(loaderListener, FocoAppDir.getFloorNaviDir())));
            }
            mLoaders.add(new Loader(R.string.webapi_common_loading, 1.0f,
                    // ブックマークの読み込み処理
                    new LoadBookmarkProcess(this, loaderListener, updateBookmark)));
            mLoaders.add(new Loader(R.string.webapi_common_loading, 2.0f,
                    new ConstructBuildingMapProcess(loaderListener)));
            // ジオフェンシング処理
            mLoaders.add(new Loader(R.string.webapi_common_loading, 1.0f,
                    new RegisterGeofenceProcess(this, loaderListener)));

            // コンテンツの更新
            mLoaders.add(new Loader(R.string.webapi_common_loading, 20.0f, new ContentsUpdateProcess(loaderListener)));

            if (mLoaders.size() == 0) {
                finishLoading();
            } else {
                BLEIntentService.setNotStarted(false);

                // Must run before the first process starts, because the listener reads each
                // loader's start and end.
                normalizeProgressPosition();
                // Reset so a retry starts again from the first step.
                mLoaderPosition = 0;
                executeProcess(mLoaderPosition);
            }
        }
    }

    // 各ローダーの重みから、全体の進捗(0〜1)における範囲を割り当てる
    private void normalizeProgressPosition() {
        // Example with weights 1, 2, 1 and 20 (total 24): the ranges become 0–0.042, 0.042–0.125,
        // 0.125–0.167 and 0.167–1.0.
        float total = 0;
        for (Loader p : mLoaders) {
            total += p.weight;
        }
        float prog = 0;
        for (Loader p : mLoaders) {
            p.start = prog;
            prog += p.weight / total;
            p.end = prog;
        }
        if (mLoaders.size() > 0) {
            // Pins the last end to exactly 1.0 so float rounding in the sums cannot stop the bar
            // short of "100/100".
            mLoaders.get(mLoaders.size() - 1).end = 1.0f;
        }
    }

    private void setProgress(final int message, final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    String s = getString(message);
                    // Progress is a 0–1 fraction and the percentage is truncated, so 0.999 reads
                    // "99/100".
                    mProgressText.setText(String.format("%d/100 %s", (int) (100 * progress), s));
                }
            }
        });
    }

    /**
     * Matches by reference; an unknown process yields null, and the listener then skips the
     * progress update.
     */
    private Loader findProcess(LoadingProcess lp) {
        for (Loader loader : mLoaders) {
            if (loader.process == lp) {
                return loader;
            }
        }
        return null;
    }

    private void nextProcess() {
        int position;
        // Called from the listener on a worker thread; the lock keeps the increment consistent
        // with cancelLoading, which reads the index under the same lock.
        synchronized (this) {
            ++mLoaderPosition;
            position = mLoaderPosition;
        }
        if (position < mLoaders.size()) {
            executeProcess(position);
        } else {
            finishLoading();
        }
    }

    // 別スレッドで処理を実行する
    private void executeProcess(int position) {
        // Only the loader lookup and the thread start run inside this try; anything process()
        // throws on the new thread is not caught here.
        try {
            // After cancellation no process starts and no listener call follows, so the chain of
            // steps simply stops.
            if (mIsCanceled) {
                Log.v(TAG, "cancel to next process");
            } else {
                final Loader loader = mLoaders.get(position);
                mLoadingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loader.process.process();
                        mLoadingThread = null;
                    }
                });
                mLoadingThread.start();
            }
        } catch (AppException ex) {
            if (needErrorProcess(ex)) {
                showError(ex);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed in process.", e);
            showError(new AppException(AppException.Code.ErrorUnknown));
        }
    }

    // onPause()から呼び出される
    private void cancelLoading() {
        Log.v(TAG, "cancel loading");

        // 実行中の処理をキャンセルし、処理スレッドを中断する
        mIsCanceled = true;
        synchronized (this) {
            // The bound check covers an index equal to the list size after the last step, and an
            // empty list when loading never began.
            if (mLoaderPosition < mLoaders.size()) {
                mLoaders.get(mLoaderPosition).process.cancel();

                if (mLoadingThread != null) {
                    mLoadingThread.interrupt();
                    mLoadingThread = null;
                }
            }
        }
    }

    /**
     * Posted to the UI thread because it is also reached from listener callbacks on worker
     * threads.
     */
    private void showError(final Exception ex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Log.i(TAG, "showError : " + ExceptionUtils.getMessage(ex));
                    findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                    FocoMessage dialog = new FocoMessage(LoadingActivity.this); //arg is activity
                    // Errors that require a new login get a single button leading to
                    // LoginActivity, with the exception's own message. All other errors get a
                    // retry or close choice.
                    if (IPLAssClient.needToGoLogin(ex)) {
                        String msg = ExceptionUtils.getMessage(ex);
                        dialog.show(msg, goToLoginListener);
                    } else {
                        // 処理を失敗した時のダイアログ
                        dialog.showOkCancel(R.string.sync_data_failed, retryListener, finishListener);
                    }
                }
            }
        });
    }

    /**
     * Reached from nextProcess on a worker thread, so the activity switch is posted to the UI
     * thread.
     */
    private void finishLoading() {
        if (!isFinishing()) {
            Log.v(TAG, "finishLoading");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startNextActivity();
                }
            });
        }
    }

    private void startNextActivity() {
        Log.v(TAG, "startNextActivity()");
        // When the extras are absent, null type and ids are passed on to NewsFeedActivity.
        StaticTables.ContentType type = (StaticTables.ContentType) getIntent().getSerializableExtra(PARAM_CONTENT_TYPE);
        String[] ids = getIntent().getStringArrayExtra(PARAM_CONTENT_ID);
        startActivity(NewsFeedActivity.createIntent(this, true, type, ids));
        finish();
    }

    /**
     * Returns true for every exception except an IPLAssException, found through ExceptionUtils,
     * whose API is one of those listed; the APIs are compared by enum name.
     */
    private boolean needErrorProcess(Exception ex) {
        boolean result = true;
        IPLAssException ie = ExceptionUtils.getIPLAssException(ex);
        if (ie != null && ie.getApi() != null) {
            String apiName = ie.getApi().name();
            // エラーを表示しないAPIを以下に列挙する
            if (IPLAss.API.GET_UPDATE_DATE.name().equals(apiName)
                    || IPLAss.API.SEARCH_RECOMMEND_SPOT.name().equals(apiName)
                    || IPLAss.API.GET_INFORMATIONS.name().equals(apiName)
                    || IPLAss.API.GET_COUPON_LIST.name().equals(apiName)
                    || IPLAss.API.GET_STAMP_CARD_LIST.name().equals(apiName)
                    || IPLAss.API.GET_QUESTIONNAIRE_LIST.name().equals(apiName)) {
                result = false;  // 以上のIPLAssExceptionは表示しない
            }
        }
        return result;
    }

    // メッセージと、そのローダーでの進捗の範囲を合わせて保持しておく
    private static class Loader {
        public int message;
        public float weight;
        public float start;
        public float end;
        public LoadingProcess process;
        public Loader(int message, float weight, LoadingProcess process) {
            this.message = message;
            this.weight = weight;
            this.process = process;
        }
    }
}
