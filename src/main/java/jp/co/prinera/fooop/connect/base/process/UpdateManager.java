/*
 * Runs a chain of update steps, each started from the previous step's listener: session key check,
 * version-up query, base models check, contents update, mood list fetch, then one-time key
 * creation. Timed steps are skipped when the last-run date in FocoAppPrefs is younger than their
 * interval, and that date is stored again after the step succeeds. The chain stops early on an
 * error, a newer app version or updated base models, and each path through it reports back through
 * one notifyCallback call. The task fields hold whichever step is in flight so cancel() can stop
 * it.
 */
package jp.co.prinera.fooop.connect.base.process;

import android.text.TextUtils;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.Date;
import java.util.Map;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.base.fetcher.CheckSessionKeyFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.MoodFetcher;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.response.CreateOneTimeKeyResponse;
import jp.co.prinera.fooop.connect.base.http.response.VersionUpResponse;
import jp.co.prinera.fooop.connect.base.model.AppVersion;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.init.process.BaseModelsChecker;

public class UpdateManager {
    
    private static final String TAG = UpdateManager.class.getSimpleName();
    
    /**
     * onCompleted carries the outcome flags of one pass; the two onStartTo hooks let the caller
     * skip the contents update or the one-time key request by returning false, and both default to
     * true.
     */
    public static abstract class Callback {
        public abstract void onCompleted(UpdateManager caller, boolean hasUpdateBaseModels, boolean mustUpdateBaseModels, boolean updatedContents, boolean updatedOneTimeKey, boolean hasVersionUp, boolean mustUpdatePushKey, IPLAssException ex);
        public boolean onStartToUpdateContents(UpdateManager caller){return true;}
        public boolean onStartToUpdateOneTimeKey(UpdateManager caller){return true;}
    }

    /**
     * Each task field is non-null only while its step runs, because every listener nulls it first;
     * cancel() therefore stops only the step in flight.
     */
    private BaseModelsChecker mBaseModelsChecker = null;
    private ContentsUpdateManager mContentsUpdateManager = null;
    private IPLAssClient.RequestTask mOneTimeKeyRequestTask = null;
    private CheckSessionKeyFetcher mCheckSessionKeyFetcher;
    /**
     * Reset by start(), set by the contents step and passed into the callbacks of the one-time key
     * step.
     */
    private boolean mUpdatedContents = false;
    private MoodFetcher mMoodFetcher = null;

    private IPLAssClient.RequestTask mVersionUpRequestTask = null;
    private AppVersion mLatestVersion = null;
    private String mVersionUpUrl = null;
    /**
     * Raised by startUpdateOneTimeKey when the push key interval has elapsed, and passed into the
     * callbacks from the version-up and one-time key steps.
     */
    private boolean mMustUpdatePushKey = false;

    private Callback mCallback;

    public UpdateManager(Callback callback){
        mCallback = callback;
    }

    /**
     * Clears the contents flag from any earlier pass before starting the chain at the session key
     * check.
     */
    public void start() {
        Log.v(TAG, "start");
        mUpdatedContents = false;
        startCheckSessionKey();
    }

    /**
     * Stops and drops every task that is running; no callback is sent, so the chain just ends.
     */
    public void cancel() {
        if (mCheckSessionKeyFetcher != null) {
            mCheckSessionKeyFetcher.cancel();
            mCheckSessionKeyFetcher = null;
        }
        if (mBaseModelsChecker != null) {
            mBaseModelsChecker.cancel();
            mBaseModelsChecker = null;
        }
        if (mContentsUpdateManager != null) {
            mContentsUpdateManager.cancel();
            mContentsUpdateManager = null;
        }
        if (mVersionUpRequestTask != null) {
            mVersionUpRequestTask.cancel();
            mVersionUpRequestTask = null;
        }
        if(mOneTimeKeyRequestTask != null) {
            mOneTimeKeyRequestTask.cancel();
            mOneTimeKeyRequestTask = null;
        }
        if (mMoodFetcher != null) {
            mMoodFetcher.cancel();
            mMoodFetcher = null;
        }
    }
    
    public AppVersion getLatestVersion() {
        return mLatestVersion;
    }
    
    public String getVersionUpUrl() {
        return mVersionUpUrl;
    }
    
    private void notifyCallback(boolean hasUpdateBaseModels, boolean mustUpdateBaseModels, boolean updatedContents,
            boolean updatedOneTimeKey, boolean hasVersionUp, boolean mustUpdatePushKey, IPLAssException ex) {
        if (mCallback != null) {
            mCallback.onCompleted(this, hasUpdateBaseModels, mustUpdateBaseModels, updatedContents, updatedOneTimeKey, hasVersionUp, mustUpdatePushKey, ex);
        }
        Log.v(TAG, String.format("end %s %s %s %s %s %s", hasUpdateBaseModels, mustUpdateBaseModels, updatedContents,
                updatedOneTimeKey, hasVersionUp, mustUpdatePushKey), ex);
    }

    /**
     * Returns true when savedDate is null (never run) or older than interval milliseconds.
     * Example: saved 10 minutes ago with a one-hour interval gives diff 600000 < 3600000, so
     * false. A savedDate in the future gives a negative diff and also false.
     */
    private boolean isNeedToUpdate(Date savedDate, long interval) {
        boolean needToUpdate = true; // default 
        if (savedDate != null) {
            Date now = new Date();
            long diff = now.getTime() - savedDate.getTime();
            if (diff < interval) {
                needToUpdate = false;
            }
        }
        return needToUpdate;
    }
    
    /**
     * Both success and failure go on to the version-up step, so the session key result never stops
     * the chain.
     */
    private void startCheckSessionKey() {
        mCheckSessionKeyFetcher = new CheckSessionKeyFetcher(new CheckSessionKeyFetcher.Listener() {

            @Override
            public void onSucceeded() throws IPLAssException {
                mCheckSessionKeyFetcher = null;
                startVersionUpRequest();
            }

            @Override
            public void onFailed(IPLAssException ex) {
                mCheckSessionKeyFetcher = null;
                startVersionUpRequest();
            }
        });
        mCheckSessionKeyFetcher.checkSessionKey();
    }

    private void startVersionUpRequest() {
        // A recent version-up query skips straight to the base models step.
        if(!isNeedToUpdate(FocoAppPrefs.getLastRequestedVersionUp(), FocoAppDefs.requestVersionUpInterval)){
            startCheckUpdateBaseModels();
        } else {
            final AppVersion currentVersion = AppVersion.current();
            mVersionUpRequestTask = CommonClient.versionUp(currentVersion.toString(), new IPLAssClient.Listener<VersionUpResponse.Data>() {

                @Override
                public void onSucceeded(VersionUpResponse.Data res) throws IPLAssException {
                    mVersionUpRequestTask = null;
                    // The query date is saved on any successful reply, even one with no newer
                    // version, so the next query waits a full interval.
                    FocoAppPrefs.setLastRequestedVersionUp(new Date());
                    // A newer version needs both a version string and a URL, and only one that
                    // AppVersion.compareTo ranks above the current version ends the chain with
                    // hasVersionUp; any other reply continues.
                    if (res != null && !TextUtils.isEmpty(res.getLatestVersion()) && !TextUtils.isEmpty(res.getUrl())) {
                        AppVersion newVersion = new AppVersion(res.getLatestVersion());
                        if (newVersion.compareTo(currentVersion) > 0) {
                            mLatestVersion = newVersion;
                            mVersionUpUrl = res.getUrl();
                            notifyCallback(false, false, false, false, true, mMustUpdatePushKey, null);
                            return;
                        }
                    }
                    startCheckUpdateBaseModels();
                }

                @Override
                public void onFailed(IPLAssException e) {
                    mVersionUpRequestTask = null;
                    // A failed query ends the chain with the error, and no later step runs.
                    notifyCallback(false, false, false, false, false, mMustUpdatePushKey, e);
                }
            });
        }
    }
    
    private void startCheckUpdateBaseModels() {
        if (!isNeedToUpdate(FocoAppPrefs.getLastCheckedDateBaseInfo(), FocoAppDefs.baseModelsCheckInterval)) {
            startCheckUpdateContents();
        } else {
            mBaseModelsChecker = new BaseModelsChecker(new BaseModelsChecker.Listener() {
                @Override
                public void onCompleted(BaseModelsChecker caller, IPLAssException ex) {
                    mBaseModelsChecker = null;
                    if (ex != null) {
                        notifyCallback(false, false, false, false, false, false, ex);
                    } else {
                        // The check date is saved only when the check finished without an error.
                        FocoAppPrefs.setLastCheckedDateBaseInfo(new Date());
                        // Updated base models end the chain here, so contents, mood and key steps
                        // wait for a later pass; mustUpdate comes from
                        // BaseModelsChecker.isFirstDownload().
                        if (caller.hasUpdated()) {
                            boolean mustUpdate = BaseModelsChecker.isFirstDownload();
                            notifyCallback(true, mustUpdate, false, false, false, false, ex);
                        } else {
                            startCheckUpdateContents();
                        }
                    }
                }
            });
            mBaseModelsChecker.start();
        }
    }
    
    private void startCheckUpdateContents() {
        if (!isNeedToUpdate(FocoAppPrefs.getLastCheckedDateContents(), FocoAppDefs.contentsCheckInterval)) {
            startUpdateMood();
        } else {
            // A caller veto skips the download but continues with the mood step; the check date is
            // not saved, so the next pass asks again.
            if (mCallback != null && !mCallback.onStartToUpdateContents(this)) {
                startUpdateMood();
                return;
            }
            mContentsUpdateManager = new ContentsUpdateManager(new ContentsUpdateManager.Callback() {
                @Override
                public void onCompleted(ContentsUpdateManager caller, Map<StaticTables.ContentType, Date> updatedContents,
                        IPLAssException ex) {
                    mContentsUpdateManager = null;
                    if (ex != null) {
                        notifyCallback(false, false, false, false, false, false, ex);
                    } else {
                        // A null or empty map of updated content types counts as nothing updated.
                        if (updatedContents != null && updatedContents.size() > 0) {
                            mUpdatedContents = true;
                        } else {
                            mUpdatedContents = false;
                        }
                        FocoAppPrefs.setLastCheckedDateContents(new Date());
                        startUpdateMood();
                    }
                }
            });
            mContentsUpdateManager.start();
        }
    }
    
    /**
     * The mood step has no interval check and runs on every pass that reaches it.
     */
    private void startUpdateMood(){
        mMoodFetcher = new MoodFetcher();
        mMoodFetcher.getMoodList(new MoodFetcher.Callback() {
            
            @Override
            public void onFailed(IPLAssException e, MoodFetcher.From from, MoodFetcher.ErrorLevel level) {
                mMoodFetcher = null;
                // Only an ERROR-level failure with an exception ends the chain; any other failure
                // continues as if the fetch had completed.
                if (MoodFetcher.ErrorLevel.ERROR.equals(level) && e != null) {
                    notifyCallback(false, false, false, false, false, false, e);
                } else {
                    startUpdateOneTimeKey();
                }
            }
            
            @Override
            public void onCompleted() {
                mMoodFetcher = null;
                startUpdateOneTimeKey();
            }
        });
    }
    
    private void startUpdateOneTimeKey(){
        // The push key date is saved as soon as the flag is raised, so the flag comes up once per
        // interval, whatever the caller does with it.
        if (isNeedToUpdate(FocoAppPrefs.getLastUpdatedDatePushKey(), FocoAppDefs.pushKeyUpdateInterval)) {
            mMustUpdatePushKey = true;
            FocoAppPrefs.setLastUpdatedDatePushKey(new Date());
        } 
        
        // A recent one-time key ends the chain without a request, still reporting the contents and
        // push key flags.
        if (!isNeedToUpdate(FocoAppPrefs.getLastUpdatedDateOneTimeKey(), FocoAppDefs.oneTimeKeyUpdateInterval)) {
            notifyCallback(false, false, mUpdatedContents, false, false, mMustUpdatePushKey, null);
        } else {
            // A caller veto ends the chain the same way as a recent key, without saving the key
            // date.
            if (mCallback != null && !mCallback.onStartToUpdateOneTimeKey(this)) {
                notifyCallback(false, false, mUpdatedContents, false, false, mMustUpdatePushKey, null);
                return;
            }
            mOneTimeKeyRequestTask = AccountClient.createOneTimeKey(new IPLAssClient.Listener<CreateOneTimeKeyResponse.Data>(){
                @Override
                public void onSucceeded(CreateOneTimeKeyResponse.Data result) throws IPLAssException {
                    mOneTimeKeyRequestTask = null;
                    // The key date is saved only after a successful request.
                    FocoAppPrefs.setLastUpdatedDateOneTimeKey(new Date());
                    notifyCallback(false, false, mUpdatedContents, true, false, mMustUpdatePushKey, null);
                }

                @Override
                public void onFailed(IPLAssException e) {
                    mOneTimeKeyRequestTask = null;
                    // A failed request still reports the contents flag gathered earlier in this
                    // pass.
                    notifyCallback(false, false, mUpdatedContents, false, false, mMustUpdatePushKey, e);
                }
            });
        }
    }
    
}
