/*
 * Updates the app's base data on a background AsyncTask in a fixed sequence of stages. It prepares
 * the floornavi database and a scratch work directory, downloads one JSON per outdated model type
 * and maps each JSON into the databases. It then downloads the files the mappers list, unzips map
 * archives, moves files from the work directory into the live navigation directory, prunes stale
 * files, records update dates and deletes the work directory. Every stage shares two NaviPath
 * values: downloads land under the work path and only restoreFiles moves them to the original
 * path, while the mappers write straight into the original database. A cancel found at a stage
 * check, or any IPLAssException, wipes the stored update dates and base tables, and each stage's
 * progress is scaled by the Step weights into one 0..1 fraction.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.http.HttpDownloader;
import com.zalsavel.pochi.App;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.FocoRegion;
import com.zalsavel.pochi.floornavi.models.FocoRegionEvent;
import com.zalsavel.pochi.models.FocoSite;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.FocoZipUtils;
import com.zalsavel.util.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAss;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.BaseModelInfo;
import jp.co.prinera.fooop.connect.common.StaticTables.BaseInfoType;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

public class BaseModelsFetcher {

    /**
     * Progress is delivered on the background thread, because notifyProgress calls onProgress
     * directly from doInBackground; onSucceeded and onFailed come from onPostExecute.
     */
    public static interface Listener {
        void onProgress(float f, Step step);
        /**
         * An exception thrown here is passed on to onFailed by notifyListener.
         */
        void onSucceeded() throws IPLAssException;
        void onFailed(IPLAssException ex);
    }

    private static final String TAG = BaseModelsFetcher.class.getSimpleName();

    /**
     * Null until start is called; isCancelled reports false while it is null.
     */
    private FetcherTask mTask;
    /**
     * Keys are the model types to refresh. Its size drives the JSON download count, its keys
     * select which mappers run, and its values supply the JSON URLs and the dates saved at the
     * end.
     */
    private Map<BaseInfoType, BaseModelInfo> mNeedsUpdatedModels;
    private Listener mListener;
    /**
     * Live navigation directory: the database the mappers write to and the final home of
     * downloaded files.
     */
    private NaviPath mOriginalNaviPath;
    /**
     * Scratch directory floornavi_work under the app files dir; wiped at the start of each run and
     * deleted again on success.
     */
    private NaviPath mWorkNaviPath;

    public BaseModelsFetcher(Map<BaseInfoType, BaseModelInfo> needsUpdatedModels, Listener listener) {
        mNeedsUpdatedModels = needsUpdatedModels;
        mListener = listener;
        mOriginalNaviPath = FocoAppDir.getNaviPath();
        mWorkNaviPath = new NaviPath(getWorkDir().getPath());
    }

    public void start() {
        Log.i(TAG, "start check to update for base models");
        mTask = new FetcherTask(this);
        // doInBackground then runs every stage in order on a worker thread.
        mTask.execute();
    }

    public void cancel() {
        if (mTask != null) {
            // The true flag allows the worker thread to be interrupted, but stages only stop at
            // their next isCancelled check.
            mTask.cancel(true);
        }
    }

    private void notifyProgress(float now, float total, Step step) {
        if (mListener != null) {
            // Converts a step-local fraction into overall progress; e.g. DOWNLOAD_JSON at 1 of 2
            // gives (10 + 0.5 × 30) / 420 ≈ 0.06.
            mListener.onProgress(step.calcProgress(now, total), step);
        }
    }

    private void notifyListener(IPLAssException ex) {
        if (mListener != null) {
            try {
                // Only a null exception means success; a failure thrown by onSucceeded is rerouted
                // so that onFailed still reports it.
                if (ex == null) {
                    mListener.onSucceeded();
                }
            }
            catch (IPLAssException e) {
                ex = e;
            }
            if (ex != null) {
                mListener.onFailed(ex);
            }
        }
    }

    private File getWorkDir() {
        return new File(FocoAppDir.getFilesDir(), "floornavi_work");
    }

    /**
     * Prepares a fresh work directory and makes sure a floornavi database and its route graph
     * (floornavi_extra) exist. Existing files are kept as is; the bundled ones are extracted only
     * when there are none.
     */
    private void generageFloornaviDB() throws IPLAssException {
        File workDir = new File(mWorkNaviPath.getPath());
        File originalDir = new File(mOriginalNaviPath.getPath());
        File dbPath = new File(mOriginalNaviPath.getDbPath());

        notifyProgress(0f, 1f, Step.PREPARING);

        // Removing leftovers first keeps stale files from an earlier aborted run out of
        // restoreFiles.
        if (workDir.exists()) {
            FileUtils.removeDirectory(workDir);
        }
        workDir.mkdirs();
        if (!originalDir.exists()) {
            originalDir.mkdirs();
        }

        notifyProgress(0.5f, 1f, Step.PREPARING);

        if (!dbPath.exists()) {
            try {
                ResourceUtils.extract(App.getContext(), R.raw.floornavi_db_template, dbPath.getPath());
            } catch (IOException e) {
                // -99007 is the code this class uses for each local file failure it reports:
                // extraction, unzip, copy and rename.
                throw new IPLAssException(null, Integer.valueOf(-99007), e);
            }
        }
        // 経路探索用のノード・エッジ（floornavi_extra）も同梱のものを置く
        File extraPath = new File(mOriginalNaviPath.getExtraPath());
        if (!extraPath.exists()) {
            try {
                ResourceUtils.extract(App.getContext(), R.raw.floornavi_extra, extraPath.getPath());
            } catch (IOException e) {
                throw new IPLAssException(null, Integer.valueOf(-99007), e);
            }
        }

        notifyProgress(1f, 1f, Step.PREPARING);
    }

    private void downloadJSON() throws IPLAssException {
        BaseInfoType info;
        String url;

        // Counts only the types needing update, so with an empty map total is 0 and calcProgress
        // treats the step as done.
        float total = mNeedsUpdatedModels.size();
        float now = 0f;

        for (Entry<BaseInfoType, BaseModelInfo> ent : mNeedsUpdatedModels.entrySet()) {
            if (isCancelled()) return;

            // Reported before the download, so the first report is 0/n and the last in the loop is
            // (n−1)/n; the call after the loop reaches n/n.
            notifyProgress(now++, total, Step.DOWNLOAD_JSON);

            info = ent.getKey();
            url = ent.getValue().getJsonUrl();
            // Saved under the work dir as key.json, which is where mapFromJSON reads it back
            // through jsonFile.
            downloadFile(url, jsonFile(info));
        }

        notifyProgress(total, total, Step.DOWNLOAD_JSON);
    }

    private File jsonFile(BaseInfoType info) {
        return new File(mWorkNaviPath.getPath(), info.getKey() + ".json");
    }

    /**
     * start followed by join makes the download synchronous on the worker thread. A 503 status
     * becomes the service-unavailable code; otherwise only getLastError decides failure, reported
     * as -99001.
     */
    private void downloadFile(String url, File savePath) throws IPLAssException {
        final HttpDownloader downloader = new HttpDownloader(url, savePath.getPath());
        downloader.addHeader("Accept", "*/*");
        downloader.setMethodType("GET");
        downloader.start();
        downloader.join();
        Integer httpStatus = downloader.getStatusCode();
        if (httpStatus == 503) {
            throw new IPLAssException(null,
                Integer.valueOf(IPLAss.CODE_SERVICE_UNAVAILABLE),
                downloader.getLastError());
        }
        else if (downloader.getLastError() != null) {
            Log.e(TAG, "Failed to download", downloader.getLastError());
            throw new IPLAssException(null,
                Integer.valueOf(-99001),
                downloader.getLastError());
        }
    }

    private List<DownloadFile> mapFromJSON() throws IPLAssException {
        List<DownloadFile> downloadFiles = new ArrayList<DownloadFile>();
        List<DownloadFile> ds;

        float total = mNeedsUpdatedModels.size();
        float now = 0f;

        // A fixed sequence, so each run maps types in the same order whatever order the map
        // iterates in.
        BaseInfoType processOrder[] = new BaseInfoType[] {
                BaseInfoType.FACILITY,
                BaseInfoType.AREA_GROUP,
                BaseInfoType.AREA,
                BaseInfoType.SHOP,
                BaseInfoType.EQUIPMENT,
                BaseInfoType.PARKING_SPACE,
                BaseInfoType.SPOT,
                BaseInfoType.CATEGORY,
                BaseInfoType.BLE_BEACON
        };

        // Mappers write into the live database, not a work copy, so rows change before any file is
        // restored.
        String dbPath = mOriginalNaviPath.getDbPath();
        File jsonFile;

        // All region events are deleted once, before the loop, when any of these four types is
        // being updated; an update of only areas or categories keeps them.
        if (mNeedsUpdatedModels.containsKey(BaseInfoType.SHOP)
                || mNeedsUpdatedModels.containsKey(BaseInfoType.EQUIPMENT)
                || mNeedsUpdatedModels.containsKey(BaseInfoType.PARKING_SPACE)
                || mNeedsUpdatedModels.containsKey(BaseInfoType.SPOT)) {
            FocoRegionEvent.newInstance(dbPath).deleteAll();
        }

        for (BaseInfoType info : processOrder) {
            // Returns null on cancel; doInBackground checks isCancelled before passing the list
            // on, and the flag stays set, so the null is never iterated.
            if (isCancelled()) return null;

            // Counts over all nine types, skipped ones included; e.g. the fourth type reports 3/9,
            // overall (40 + 3/9 × 300) / 420 ≈ 0.33.
            notifyProgress(now++, processOrder.length, Step.MAP_DB);

            if (mNeedsUpdatedModels.containsKey(info)) {
                Log.v(TAG, "map start. " + info.toString());
                jsonFile = jsonFile(info);
                ds = null;
                // SHOP, EQUIPMENT and PARKING_SPACE share SpotMapper and differ only in the
                // ContentType passed.
                switch (info) {
                case FACILITY:
                    ds = SiteMapper.mapFromJSON(this, dbPath, jsonFile);
                    break;
                case SHOP:
                    ds = SpotMapper.mapFromJSON(this, dbPath, jsonFile, ContentType.SHOP);
                    break;
                case EQUIPMENT:
                    ds = SpotMapper.mapFromJSON(this, dbPath, jsonFile, ContentType.EQUIPMENT);
                    break;
                case AREA_GROUP:
                    ds = AreaGroupMapper.mapFromJSON(this, dbPath, jsonFile);
                    break;
                case AREA:
                    ds = AreaMapper.mapFromJSON(this, dbPath, jsonFile);
                    break;
                case SPOT:
                    ds = RegionMapper.mapFromJSON(this, dbPath, jsonFile);
                    break;
                case CATEGORY:
                    ds = SpotCategoryMapper.mapFromJSON(this, dbPath, jsonFile);
                    break;
                case BLE_BEACON:
                    ds = BleBeaconMapper.mapFromJSON(this, dbPath, jsonFile);
                    break;
                case PARKING_SPACE:
                    ds = SpotMapper.mapFromJSON(this, dbPath, jsonFile, ContentType.PARKINGSPACE);
                    break;
                default:
                    break;
                }
                // A null result adds nothing to the list.
                if (ds != null) {
                    downloadFiles.addAll(ds);
                }
                Log.v(TAG, "map end. " + info.toString());
            }
        }

        // total is the map size, so this call passes equal values and reports the step fully done.
        notifyProgress(total, total, Step.MAP_DB);

        return downloadFiles;
    }

    private void downloadFiles(List<DownloadFile> downloadFiles) throws IPLAssException {
        float total = downloadFiles.size();
        float now = 0f;

        for (DownloadFile d : downloadFiles) {
            if (isCancelled()) return;

            notifyProgress(now++, total, Step.DOWNLOAD_FILES);

            // Map archives are skipped while the floor map feature is off, though their progress
            // is still counted.
            if (!FeaturesMap.isEnabledFloorMapFeature() && DownloadFile.Type.MAP == d.type) continue;

            // Relative to the work dir: map_zip/filename for MAP entries, filename itself for
            // NORMAL ones.
            File path = new File(mWorkNaviPath.getPath(), d.getFile().getPath());
            File dir = path.getParentFile();

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // A failed download throws and aborts the whole run, leaving later files unfetched.
            downloadFile(d.url, path);
        }
        notifyProgress(total, total, Step.DOWNLOAD_FILES);
    }

    private void unzipMapImages(List<DownloadFile> downloadFiles) throws IPLAssException {
        // FeaturesMap.initialize runs in stage0, before this flag is read here.
        if (FeaturesMap.isEnabledFloorMapFeature()) {

            // Only MAP entries count toward this step's progress.
            float total = 0f;
            for (DownloadFile d : downloadFiles) {
                if (DownloadFile.Type.MAP == d.type) {
                    total++;
                }
            }
            float now = 0f;

            for (DownloadFile d : downloadFiles) {
                if (isCancelled()) return;

                if (DownloadFile.Type.MAP == d.type) {
                    notifyProgress(now++, total, Step.UNZIP_MAP_IMAGE);

                    File zipPath = new File(mWorkNaviPath.getPath(), d.getFile().getPath());
                    File unzipPath = new File(mWorkNaviPath.getPath(), d.getMapUnzipFile().getPath());

                    if (!unzipPath.exists()) {
                        unzipPath.mkdirs();
                    }

                    FocoZipUtils unzipper =  new FocoZipUtils();
                    unzipper.setIgnoreDirectory(true);

                    try {
                        unzipper.unzip(zipPath.getPath(), unzipPath.getPath());
                    } catch (Exception ex) {
                        Log.w(TAG, "failed to unzip", ex);
                        // Any unzip exception becomes -99007, so a broken or missing archive
                        // aborts the run.
                        throw new IPLAssException(null,
                                Integer.valueOf(-99007), ex);
                    }
                }
            }

            notifyProgress(total, total, Step.UNZIP_MAP_IMAGE);
        }
        else {
            // With the feature off the step is reported as complete at once.
            notifyProgress(1f, 1f, Step.UNZIP_MAP_IMAGE);
        }
    }

    private void restoreFiles(List<DownloadFile> downloadFiles) throws IPLAssException {
        float total = downloadFiles.size();
        float now = 0f;

        for (DownloadFile d : downloadFiles) {
            if (isCancelled()) return;

            notifyProgress(now++, total, Step.COPY_FILES);

            // NORMAL files are copied, so the work copy remains until cleanup deletes the work
            // dir.
            if (DownloadFile.Type.NORMAL == d.type) {
                File workPath = new File(mWorkNaviPath.getPath(), d.getFile().getPath());
                File originalPath = new File(mOriginalNaviPath.getPath(), d.getFile().getPath());

                try {
                    FileUtils.copyFile(workPath, originalPath);
                } catch (IOException e) {
                    throw new IPLAssException(null, Integer.valueOf(-99007), e);
                }
            }
            else if (DownloadFile.Type.MAP == d.type) {
                if (!FeaturesMap.isEnabledFloorMapFeature()) {
                    continue;
                }
                File workPath = new File(mWorkNaviPath.getPath(), d.getMapUnzipFile().getPath());
                // The destination is filename directly under the live dir; an existing folder
                // there is removed first so the rename has no existing target to collide with.
                File originalPath = new File(mOriginalNaviPath.getPath(), d.filename);

                if (originalPath.exists()) {
                    FileUtils.removeDirectory(originalPath);
                }
                File originalDir = originalPath.getParentFile();
                if (!originalDir.exists()) {
                    originalDir.mkdirs();
                }

                // renameTo moves the unzipped folder instead of copying it and signals failure
                // only by returning false, turned into -99007 here.
                boolean res = workPath.renameTo(originalPath);
                if (!res) {
                    throw new IPLAssException(null, Integer.valueOf(-99007));
                }
            }
        }
        notifyProgress(total, total, Step.COPY_FILES);
    }

    private void removeUnusedFiles() {
        FocoSite site = null;
        // Only the first site row is consulted.
        List<Site> sites = Site.newInstance().findAll();
        if (sites != null && sites.size() > 0) {
            site = (FocoSite) sites.get(0);
        }
        if (site != null) {
            // An empty local DB URL on the site deletes the local database file; likewise an empty
            // parameter file URL deletes the getAmpConfigPath file.
            if (TextUtils.isEmpty(site.getPeLocalDbUrl())) {
                new File(mOriginalNaviPath.getLocalDbPath()).delete();
            }
            if (TextUtils.isEmpty(site.getPeParameterFileUrl())) {
                new File(mOriginalNaviPath.getAmpConfigPath()).delete();
            }
        }
        // Reads areas from the live floornavi database, already updated by the mappers in stage3.
        List<Area> areas = Area.newInstance(mOriginalNaviPath.getDbPath()).findAll();
        File mapBaseDir = new File(mOriginalNaviPath.getPath(), "maps");
        // listFiles returns null when maps is missing or not a directory, and then nothing is
        // pruned.
        if (mapBaseDir == null || mapBaseDir.listFiles() == null) return;
        // remove map directories that no longer belong to any area
        for (File path : mapBaseDir.listFiles()) {
            boolean removing = true;
            for (Area area : areas) {
                // A child survives only when its path equals maps/areaId for some area; e.g.
                // maps/A01 stays while area A01 exists, and any other entry, file or folder, is
                // removed.
                File p = new File(mapBaseDir, area.getAreaId());
                if (path.getPath().equals(p.getPath())) {
                    removing = false;
                    break;
                }
            }
            if (removing) {
                FileUtils.removeDirectory(path);
            }
        }
    }

    private void updateUpdatedDate() {
        Entry<BaseInfoType, BaseModelInfo> ent;
        BaseInfoType type;
        BaseModelInfo info;
        // Runs only after files are restored and pruned, so a failure in any earlier stage leaves
        // these dates unwritten.
        for (Iterator<Entry<BaseInfoType, BaseModelInfo>> it = mNeedsUpdatedModels.entrySet().iterator(); it.hasNext();) {
            ent = it.next();
            type = ent.getKey();
            info = ent.getValue();
            FocoAppPrefs.setUpdateDateForBaseInfo(type, info.getUpdateDate());
        }
    }

    private void cleanup() {
        // Reached only on the success path; a failed or cancelled run leaves the work dir until
        // the next run's preparation wipes it.
        notifyProgress(0f, 1f, Step.CLEANUP);

        File workDir = new File(mWorkNaviPath.getPath());
        if (workDir.exists()) {
            FileUtils.removeDirectory(workDir);
        }

        notifyProgress(1f, 1f, Step.CLEANUP);
    }

    public boolean isCancelled() {
        return (mTask != null) ? mTask.isCancelled() : false;
    }

    /**
     * Resets every model's stored update date to null and empties the base tables: sites, spots
     * and spot_categories through the default DatabaseModel, the area and region tables through
     * the floornavi database at the live path. Files in the work and live directories are left in
     * place.
     */
    public void cleanupAfterFailure() {
        Log.v(TAG, "cancelled. start");
        BaseInfoType[] types = BaseInfoType.class.getEnumConstants();
        for (BaseInfoType type : types) {
            FocoAppPrefs.setUpdateDateForBaseInfo(type, null);
        }
        Log.v(TAG, "cancelled. delete db");
        DatabaseModel dbm = new DatabaseModel();
        dbm.exec("DELETE FROM sites");
        dbm.exec("DELETE FROM spots");
        dbm.exec("DELETE FROM spot_categories");
        {
            dbm = new DatabaseModel(mOriginalNaviPath.getDbPath(), "floornavi");
            dbm.exec("DELETE FROM area_groups");
            dbm.exec("DELETE FROM areas");
            dbm.exec("DELETE FROM regions");
            dbm.exec("DELETE FROM region_events");
        }
        Log.v(TAG, "cancelled. end");
    }

    /**
     * Debug dump of region events, spots and regions from the live databases to the verbose log,
     * one comma-joined row per record under a header line.
     */
    public void printBaseInfo() {
        List<FocoRegionEvent> regionEventList = FocoRegionEvent.newInstance(mOriginalNaviPath.getDbPath()).findAll();
        Log.v(TAG, "---FocoRegionEvent------------------------------------------------------------");
        Log.v(TAG, "regionId,spotId,action,priority,visibility,navigable");
        for (FocoRegionEvent regionEvent : regionEventList) {
            Log.v(TAG, regionEvent.getId()
                    + "," + regionEvent.getRegionId()
                    + "," + regionEvent.getSpotId()
                    + "," + regionEvent.getAction()
                    + "," + regionEvent.getPriority()
                    + "," + regionEvent.getVisibility()
                    + "," + regionEvent.getNavigable());
        }
        Log.v(TAG, "------------------------------------------------------------------------------");

        List<FocoSpot> focoSpot = FocoSpot.newInstance().findAll();
        Log.v(TAG, "---FocoSpot-------------------------------------------------------------------");
        Log.v(TAG, "spotId,siteId,areaId,areaIds,peFloor,peFloors,floorName,spotCategories,spotCategoriesStr,representativeCategory,representativeCategoryStr," +
                "isBroadCategory,broadCategory,broadCategoryStr,contentType,description,imageUrl1,imageUrl2,imageUrl3,snsTwitterId,snsFacebookId,snsHashTag," +
                "telephoneNumber,url,mailAddress,openedAt1,closedAt1,businessHours1,openedAt2,closedAt2,businessHours2,openedAt3,closedAt3,businessHours3,sortOrder");
        for (FocoSpot spot : focoSpot) {
            Log.v(TAG, spot.getSpotId()
                    + "," + spot.getSiteId()
                    + "," + spot.getAreaId()
                    + "," + spot.getAreaIds()
                    + "," + spot.getPeFloor()
                    + "," + spot.getPeFloors()
                    + "," + spot.getFloorName()
                    + "," + spot.getSpotCategories()
                    + "," + spot.getSpotCategoriesStr()
                    + "," + spot.getRepresentativeCategory()
                    + "," + spot.getRepresentativeCategoryStr()
                    + "," + spot.isBroadCategory()
                    + "," + spot.getBroadCategory()
                    + "," + spot.getBroadCategoryStr()
                    + "," + spot.getContentType()
                    + "," + spot.getDescription()
                    + "," + spot.getImageUrl1()
                    + "," + spot.getImageUrl2()
                    + "," + spot.getImageUrl3()
                    + "," + spot.getSnsTwitterId()
                    + "," + spot.getSnsFacebookId()
                    + "," + spot.getSnsHashTag()
                    + "," + spot.getTelephoneNumber()
                    + "," + spot.getUrl()
                    + "," + spot.getMailAddress()
                    + "," + spot.getOpenedAt1()
                    + "," + spot.getClosedAt1()
                    + "," + spot.getBusinessHours1()
                    + "," + spot.getOpenedAt2()
                    + "," + spot.getClosedAt2()
                    + "," + spot.getBusinessHours2()
                    + "," + spot.getOpenedAt3()
                    + "," + spot.getClosedAt3()
                    + "," + spot.getBusinessHours3()
                    + "," + spot.getSortOrder());
        }
        Log.v(TAG, "------------------------------------------------------------------------------");


        List<FocoRegion> focoRegion = FocoRegion.newInstance(mOriginalNaviPath.getDbPath()).findAll();
        Log.v(TAG, "---FocoRegion-----------------------------------------------------------------");
        Log.v(TAG, "regionId,areaId,position,imageRect,imagePath,polygonRegion");
        for (FocoRegion region : focoRegion) {
            Log.v(TAG, region.getRegionId()
                    + "," + region.getAreaId()
                    + "," + region.getPosition()
                    + "," + region.getImageRect()
                    + "," + region.getImagePath()
                    + "," + region.getPolygonRegion());
        }
        Log.v(TAG, "------------------------------------------------------------------------------");

    }

    // Each step's weight is its share of the overall progress
    public static enum Step {
        /**
         * Declaration order matters: calcProgress adds the weights of every constant declared
         * before this one, so reordering moves where each step starts. The weights sum to 420, so
         * MAP_DB alone spans 300/420 ≈ 71% of the bar.
         */
        PREPARING(10f),
        DOWNLOAD_JSON(30f),
        MAP_DB(300f),
        DOWNLOAD_FILES(30f),
        UNZIP_MAP_IMAGE(30f),
        COPY_FILES(10f),
        CLEANUP(10f);

        private float mWeight;
        /**
         * Cached sum of all weights; 0 means not yet computed.
         */
        private static float sTotal = 0f;

        private Step(float weight) {
            mWeight = weight;
        }

        /**
         * Resetting sTotal forces getTotal to sum the weights again on the next calcProgress.
         */
        public void changeWeight(float weight) {
            mWeight = weight;
            sTotal = 0;
        }

        /**
         * Adds the weights of earlier steps plus this step's weight times now/total, divides by
         * the sum of all weights and caps at 1. A total of 0 counts as finished: e.g. COPY_FILES
         * with an empty list gives (400 + 10) / 420 ≈ 0.98.
         */
        public float calcProgress(float now, float total) {
            float sum = 0f;
            Step[] steps = Step.class.getEnumConstants();
            for (Step s : steps) {
                if (s == this) break;
                sum += s.mWeight;
            }
            return Math.min((sum + (total > 0f ? now / total : 1f) * mWeight) / getTotal(), 1f);
        }

        private static float getTotal() {
            if (sTotal == 0f) {
                float sum = 0f;
                Step[] steps = Step.class.getEnumConstants();
                for (Step s : steps) {
                    sum += s.mWeight;
                }
                sTotal = sum;
                return sTotal;
            }
            else {
                return sTotal;
            }
        }
    }

    /**
     * One file to fetch, collected from the mappers' results; type decides its paths under the
     * work and live directories.
     */
    static class DownloadFile {
        public Type type;
        public String url;
        public String filename;

        public DownloadFile(Type type, String url, String filename) {
            this.type = type;
            this.url = url;
            this.filename = filename;
        }

        public File getFile() {
            // e.g. a MAP entry named A01 resolves to map_zip/A01, a NORMAL entry a/b.png to
            // a/b.png.
            return (type == Type.MAP) ? getMapZipFile() : new File(filename);
        }

        public File getMapZipFile() {
            return new File("map_zip", filename);
        }

        public File getMapUnzipFile() {
            return new File("map_unzip", filename);
        }

        public static boolean needDownload(String newUrl, String oldUrl) {
            // True only when newUrl is non-empty and differs from oldUrl: ("u2", "u1") and ("u2",
            // null) are true, ("u1", "u1") and (null, "u1") are false.
            return !TextUtils.isEmpty(newUrl) && !TextUtils.equals(newUrl, oldUrl);
        }

        public static enum Type {
            NORMAL, MAP
        };
    }

    private static class FetcherTask extends AsyncTask<Void, Integer, IPLAssException> {

        private BaseModelsFetcher mFetcher;

        public FetcherTask(BaseModelsFetcher fetcher) {
            mFetcher = fetcher;
        }

        /**
         * Runs stages 0 to 9 in order with an isCancelled check before each. A cancel found at any
         * check runs cleanupAfterFailure and returns null, as success also does; an
         * IPLAssException also triggers that cleanup and is returned for onPostExecute.
         */
        @Override
        public IPLAssException doInBackground(Void... args) {
            try {
                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage0");
                // Initializes FeaturesMap before any stage reads isEnabledFloorMapFeature.
                FeaturesMap.initialize();

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage1");
                mFetcher.generageFloornaviDB();

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage2");
                mFetcher.downloadJSON();

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage3");
                List<DownloadFile> downloadFiles = mFetcher.mapFromJSON();

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage4");
                mFetcher.downloadFiles(downloadFiles);

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage5");
                mFetcher.unzipMapImages(downloadFiles);

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage6");
                mFetcher.restoreFiles(downloadFiles);

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage7");
                // removeUnusedFiles throws no IPLAssException; it only deletes what is stale.
                mFetcher.removeUnusedFiles();

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage8");
                mFetcher.updateUpdatedDate();

                if (isCancelled()) {
                    cancelled(); return null;
                }

                Log.v(TAG, "stage9");
                mFetcher.cleanup();
                Log.v(TAG, "completed");
            } catch (IPLAssException e) {
                mFetcher.cleanupAfterFailure();
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(IPLAssException ex) {
            // A null ex means success. For a cancelled task AsyncTask calls onCancelled instead of
            // this method, so the listener gets no callback on cancel.
            mFetcher.notifyListener(ex);
        }

        private void cancelled() {
            mFetcher.cleanupAfterFailure();
        }
    }

}
