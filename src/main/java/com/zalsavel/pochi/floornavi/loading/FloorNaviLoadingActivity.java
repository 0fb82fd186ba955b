/*
 * Prepares floor navigation data for a site, then opens the floor navigation screen. onCreate
 * picks the needed steps (clear directory, download, unzip, build images, fetch site) from a
 * "loaded" marker, the download cache and the site table. The first step runs on a new thread, and
 * each later one runs from the previous step's completion callback. Each step fills a weighted
 * slice of one progress bar. A failure shows an error whose dismissal closes the activity. After
 * the last step the marker records the URL, so a later launch can skip the file work.
 */
package com.zalsavel.pochi.floornavi.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.FloorNaviIntent;
import com.zalsavel.pochi.loading.ProcessingLoadingView;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.util.ActivityController;
import com.zalsavel.util.DisplaySizeUtils;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.UrlUtils;
import com.zalsavel.widget.CacheDownloader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorNaviLoadingActivity extends Activity {
    private static final String TAG = "FloorNaviLoadingActivity";

    /**
     * Site IDs mapped to fixed archive URLs, built only in debug builds and null otherwise. A
     * listed site uses its entry instead of the intent's URL and turns on hasMapExtendData.
     */
    public static Map<String, String> kFloornaviMap;

    private static final String PARAM_FLOORNAVI_URL = "floornavi_param_floornavi_url";
    private static final String PARAM_SITE_ID = "floornavi_param_site_id";
    private static final String PARAM_AREA_ID = "floornavi_param_area_id";
    private static final String PARAM_SPOT_ID = "floornavi_param_spot_id";
    private static final String PARAM_SHOW_LIST = "floornavi_param_show_list";

    private String siteId = null;
    private String spotId = null;
    private Integer areaId = null;
    private boolean isShowList = false;
    private String floornaviUrl;

    private boolean hasMapExtendData;

    /**
     * Index into loadingClasses of the running step. It is advanced under this object's lock and
     * equals the list size once every step has finished.
     */
    private int progressPos;
    private List<Progress> loadingClasses;
    private File naviPath;
    private boolean startsWithRouteNavigation = false;

    private Handler handler = new Handler();
    private Thread loadingThread = null;
    private ProcessingLoadingView plv;
    private int displayWidth = 0;
    /**
     * Written by onPause on the main thread and read by whichever thread runs the steps, hence
     * volatile.
     */
    private volatile boolean isCanceled = false;
    private ActivityController ac;

    static {
        if (AppDefs.DEBUG) {
            kFloornaviMap = new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;
                {
                    put("4ecdc4365cb0ad5bcf000376", AppDefs.kCMSUrl + "download/staging/floornavi_umeda.zip");
                    put("4fc5a3f6161ccc385100002d", AppDefs.kCMSUrl + "download/staging/floornavi_shinmarubiru.zip");
                }
            };
        }
    }

    /**
     * Only non-null arguments become extras, so onCreate can tell a missing area ID from zero by
     * checking whether the extra exists.
     */
    public static Intent createIntent(final Context context, final String floornaviUrl, final String siteId, final String spotId, final Integer areaId, final Boolean isShowList) {
        Intent ret = new Intent(context, AppDefs.kActivityMap.get("floor_navi_loading"));
        if (floornaviUrl != null) {
            ret.putExtra(PARAM_FLOORNAVI_URL, floornaviUrl);
        }
        if (siteId != null) {
            ret.putExtra(PARAM_SITE_ID, siteId);
        }
        if (areaId != null) {
            ret.putExtra(PARAM_AREA_ID, areaId.intValue());
        }
        if (spotId != null) {
            ret.putExtra(PARAM_SPOT_ID, spotId);
        }
        if (isShowList != null) {
            ret.putExtra(PARAM_SHOW_LIST, isShowList);
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.ac = ActivityController.getInstance(this.getIntent());
        this.ac.setMylayer();

        // getIntExtra needs a default, so the presence check keeps areaId null instead of 0 when
        // none was passed.
        if (getIntent().hasExtra(PARAM_AREA_ID)) {
            areaId = getIntent().getIntExtra(PARAM_AREA_ID, 0);
        }
        siteId = getIntent().getStringExtra(PARAM_SITE_ID);
        spotId = getIntent().getStringExtra(PARAM_SPOT_ID);
        isShowList = getIntent().getBooleanExtra(PARAM_SHOW_LIST, false);
        startsWithRouteNavigation = getIntent().getBooleanExtra("RouteNavigation", false);

        if (kFloornaviMap != null && kFloornaviMap.containsKey(siteId)) {
            hasMapExtendData = true;
            floornaviUrl = kFloornaviMap.get(siteId);
        } else {
            hasMapExtendData = false;
            floornaviUrl = getIntent().getStringExtra(PARAM_FLOORNAVI_URL);
            floornaviUrl = UrlUtils.normalizeUrl(floornaviUrl, AppDefs.kCMSUrl);
        }

        // The cached archive path depends only on the URL and the cache directory, so a download
        // from an earlier run is reused by UnzipProcess and no DownloadProcess step is added.
        File downloadedFile = CacheDownloader.getCachedFile(floornaviUrl, AppDir.getDownloadCacheDir().getPath());
        naviPath = new File(AppDir.getFilesDir(), "floornavi");

        // 必要な処理クラスの設定
        loadingClasses = new ArrayList<Progress>();
        // Removing, downloading, unzipping and building are all skipped when the "loaded" marker
        // matches this URL.
        if (!alreadyLoaded(naviPath, floornaviUrl)) {
            loadingClasses.add(new Progress(0.1f, new RemoveNaviPathProcess(listener, naviPath)));
            if (!downloadedFile.exists()) {
                loadingClasses.add(new Progress(0.3f, new DownloadProcess(listener, floornaviUrl)));
            }
            loadingClasses.add(new Progress(0.3f, new UnzipProcess(listener, downloadedFile, naviPath)));
            loadingClasses.add(new Progress(0.3f, new MapImagesBuilderProcess(listener, naviPath, hasMapExtendData)));
        }
        // Fetching the site record depends only on the local table, not on the marker, so it can
        // be the only step.
        if (Site.newInstance().findBySiteId(siteId) == null) {
            loadingClasses.add(new Progress(0.1f, new FetchSiteProcess(listener, siteId)));
        }

        // 必要な処理がない場合は
        if (loadingClasses.size() == 0) {
            // アクティビティをスタート
            startFloorNavi(naviPath);
        } else {
            setContentView(R.layout.floornavi_loading);
            String label = getResources().getString(R.string.progress_label_loading);
            plv = new ProcessingLoadingView(this, label);
            View tmp = findViewById(R.id.baselayout);
            ((ViewGroup) tmp).addView(plv, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            displayWidth = DisplaySizeUtils.getWindowWidth(this);
            calcProgressPositionFromEachWeight();

            // 処理開始
            progressPos = 0;
            isCanceled = false;
            // Only the first step runs on this thread. Later steps run, through startNextProcess,
            // on whatever thread delivers the previous step's onProcessed.
            loadingThread = new Thread(new Runnable() {
                public void run() {
                    Progress prg = loadingClasses.get(progressPos);
                    prg.process.process();
                    // onPause may have cancelled this step just before it started.
                    if (isCanceled) {
                        prg.process.cancel();
                    }
                }
            });
            loadingThread.start();
        }
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();

        // The flag stops a second cancel. The activity finishes on every pause, including the
        // pause caused by startFloorNavi opening the next screen.
        if (!isCanceled) {
            isCanceled = true;
            synchronized (this) {
                // Once all steps are done, progressPos equals the size, so nothing is cancelled
                // then. Otherwise the running step is stopped and its thread interrupted.
                if (loadingClasses != null && progressPos < loadingClasses.size()) {
                    Progress prg = loadingClasses.get(progressPos);
                    prg.process.cancel();
                    loadingThread.interrupt();
                    loadingThread = null;
                }
            }
        }
        Log.v(TAG, "canceled to load!");
        FloorNaviLoadingActivity.this.finish();
    }

    /**
     * Moves to the next step, or after the last one writes the marker and opens floor navigation.
     * The index is bumped under the same lock onPause uses, and isCanceled is checked again
     * afterwards, so a pause in between stops the chain.
     */
    private void startNextProcess() {
        if (!isCanceled) {
            int pos;

            synchronized (this) {
                pos = ++progressPos;
            }

            if (!isCanceled) {
                if (pos >= loadingClasses.size()) {
                    writeLoadedFile(naviPath, floornaviUrl);
                    startFloorNavi(naviPath);
                } else {
                    Progress prg = loadingClasses.get(pos);
                    prg.process.process();
                    // onPause may have cancelled this step just before it started.
                    if (isCanceled) {
                        prg.process.cancel();
                    }
                }
            }
        }
    }

    private void startFloorNavi(File naviPath) {
        Log.v(TAG, "startFloorNavi : " + naviPath);
        Intent intent = FloorNaviIntent.create(this, naviPath.getPath(), siteId, spotId, areaId, isShowList);
        intent.putExtra("StartNavigation",startsWithRouteNavigation);
        // CLEAR_TOP with SINGLE_TOP brings back an existing floor navigation activity in the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.ac.setInstanceToIntent(intent);
        this.startActivity(intent);
    }

    private LoadingProcess.ProcessingListener listener = new LoadingProcess.ProcessingListener() {

        @Override
        public void onProcessing(LoadingProcess lp, final long progress, final long total) {
            final Progress prg = loadingClasses.get(progressPos);
            handler.post(new Runnable() {
                public void run() {
                    float s = prg.startPos;
                    float e = prg.endPos;
                    float w = e - s;
                    // Maps the step's own fraction into its slice. For a slice from 0.0909 to
                    // 0.3636 and 50 of 100 bytes, p = 0.0909 + 0.2727 * 0.5 ≈ 0.227, so the bar
                    // shows 22.
                    float p = (float) progress / (float) total;
                    p = s + w * p;
                    plv.setProgress((int)(p * 100f), displayWidth);
               }
            });
        }

        @Override
        public void onProcessed(LoadingProcess lp, final AppException ex) {
            // The step is read before posting because startNextProcess, called below, increments
            // progressPos before the posted code runs. Capturing it keeps the finished step's end
            // position.
            final Progress prg = loadingClasses.get(progressPos);
            handler.post(new Runnable() {
                public void run() {
                    if (ex != null) {
                        Message msg = new Message(FloorNaviLoadingActivity.this);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FloorNaviLoadingActivity.this.finish();
                            }
                        };
                        // No dialog is shown if the activity is already finishing, for example
                        // after onPause.
                        if (!isFinishing()) {
                            msg.show(ex, listener);
                        }
                    } else {
                        float e = prg.endPos;
                        plv.setProgress((int)(e * 100f), displayWidth);
                    }
                }
            });

            // On error the chain stops here; no later step starts, and the dialog's click closes
            // the activity.
            if (ex == null) {
                startNextProcess();
            }
        }

    };

    /**
     * True only when the marker file exists and holds this URL; a read error counts as not loaded.
     */
    private boolean alreadyLoaded(File naviPath, String url) {
        boolean ret = false;
        File file = getLoadedFile(naviPath);
        if (file.exists()) {
            try {
                String s = FileUtils.readFile(file);
                // The stored text, apart from surrounding whitespace, must equal the URL.
                ret = s.trim().equals(url);
            } catch (Exception e) {
                // No operation
            }
        }
        return ret;
    }

    private File getLoadedFile(File naviPath) {
        return new File(naviPath, "loaded");
    }

    /**
     * Stores the URL as the marker. Failures are ignored, so a missing marker only makes the next
     * launch repeat the file steps.
     */
    private void writeLoadedFile(File naviPath, String url) {
        BufferedWriter fout = null;
        try {
            File file = getLoadedFile(naviPath);
            fout = new BufferedWriter(new FileWriter(file));
            fout.write(url);
        } catch (Exception e) {
            // No operation
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                // No operation
            }
        }
    }

    /**
     * Turns the weights into consecutive slices of 0..1. With all five steps, the weights 0.1,
     * 0.3, 0.3, 0.3 and 0.1 sum to 1.1, giving bounds 0, 0.0909, 0.3636, 0.6364, 0.9091 and 1.0.
     * The list must not be empty, and it is called only when steps exist.
     */
    private void calcProgressPositionFromEachWeight() {

        // 各処理の重みの合計を算出
        float total = 0.0f;
        for (Progress p : loadingClasses) {
            total += p.weight;
        }

        // 各処理の開始位置／終了位置を重みに応じて設定
        float prog = 0.0f;
        for (Progress p : loadingClasses) {
            p.startPos = prog;
            prog += p.weight / total;
            p.endPos = prog;
        }

        // 終了値を1.0に設定
        loadingClasses.get(loadingClasses.size() - 1).endPos = 1.0f;
    }

    /**
     * One step with its relative weight and its start and end positions on the progress bar, given
     * as fractions set by calcProgressPositionFromEachWeight.
     */
    private static class Progress {
        public float weight;
        public LoadingProcess process;
        public float startPos;
        public float endPos;

        public Progress(float weight, LoadingProcess process) {
            this.weight = weight;
            this.process = process;
            this.startPos = 0.0f;
            this.endPos = 0.0f;
        }
    }

}
