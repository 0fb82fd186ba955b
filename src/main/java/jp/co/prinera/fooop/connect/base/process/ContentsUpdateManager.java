/*
 * Checks each enabled content type for a newer server-side update date and, where one is found,
 * downloads and stores that content before moving to the next type. start() builds a FIFO queue of
 * Process entries, each holding the locally saved date and the Updater for that type.
 * checkAndUpdate() takes one entry at a time and asks the server for its date. When the date
 * differs, the Updater fetches the list over the network, hands it to a DAO for saving, then
 * writes the new date to FocoAppPrefs and resumes checkAndUpdate(). The run ends with one
 * notifyCallback: null once the queue is empty, or the first network or save error, which stops
 * further processing.
 */
package jp.co.prinera.fooop.connect.base.process;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.SaveListener;
import jp.co.prinera.fooop.connect.base.dao.CommunityActivityDao;
import jp.co.prinera.fooop.connect.base.dao.CommunityDao;
import jp.co.prinera.fooop.connect.base.dao.CommunityInformationDao;
import jp.co.prinera.fooop.connect.base.dao.CouponDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.InformationDao;
import jp.co.prinera.fooop.connect.base.dao.QuestionnaireDao;
import jp.co.prinera.fooop.connect.base.dao.RecommendSpotDao;
import jp.co.prinera.fooop.connect.base.dao.StampCardDao;
import jp.co.prinera.fooop.connect.base.http.BaseInfoClient;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.CommunityActivityClient;
import jp.co.prinera.fooop.connect.base.http.CommunityClient;
import jp.co.prinera.fooop.connect.base.http.CommunityInformationClient;
import jp.co.prinera.fooop.connect.base.http.CouponClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.Listener;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.RequestTask;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.InformationClient;
import jp.co.prinera.fooop.connect.base.http.QuestionnaireClient;
import jp.co.prinera.fooop.connect.base.http.StampCardClient;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

/**
 * 最新情報確認プロセスマネージャ<br>
 * (サーバに保持する各種コンテンツの最新更新日の判定と更新)<br>
 * <ul>
 * <li>
 * サーバより、各種コンテンツの最新更新日を取得し、対応する各種コンテンツのサーバとのデータ通信して取得し、
 * アプリケーションにデータを保持するプロセスを担う。
 * </li>
 * <li>
 * アプリケーション側の更新日データを管理するprefクラスはKoozyt/Pochi/FocoAppPrefsを、通信操作に際しては
 * この通信結果に対するビジネスロジックを担う
 * {@link jp.co.prinera.fooop.connect.base.dao.CommunityDao}
 * {@link jp.co.prinera.fooop.connect.base.dao.InformationDao}
 * {@link jp.co.prinera.fooop.connect.base.dao.CouponDao}
 * {@link jp.co.prinera.fooop.connect.base.dao.StampCardDao}
 * {@link jp.co.prinera.fooop.connect.base.dao.QuestionnaireDao}
 * {@link jp.co.prinera.fooop.connect.base.dao.RecommendSpotDao}
 * を利用する。
 * </li>
 * <li>最終的に業務機能対応画面(呼び出し元)に更新処理完了通知をコールバックする。</li>
 * </ul>
 */
public class ContentsUpdateManager {
    private static final String TAG = ContentsUpdateManager.class.getSimpleName();

    /**
     * May be null, in which case completion is only logged.
     */
    private Callback mCallback = null;
    /**
     * Rebuilt on every start(), so entries left over from an earlier run that failed are dropped.
     * Entries are consumed strictly one at a time, and the next poll happens only from a success
     * path.
     */
    private Queue<Process> mProcessQueue = null;

    /**
     * Holds the network request currently in flight. Every listener sets it back to null on
     * success or failure, so cancel() only cancels a request that is still pending.
     */
    private RequestTask mRequestNet = null;
    /**
     * Holds the pending DAO save. Like mRequestNet, it is non-null only while that step is
     * outstanding.
     */
    private DaoRequest mRequestDao = null;

    /**
     * Server dates for the types judged out of date during the run. An entry is put in before the
     * fetch starts, so after a failure the map given to the callback can include the type that
     * failed. It is never cleared, so entries from earlier start() calls on the same instance
     * remain.
     */
    private Map<ContentType, Date> mUpdatedDate = null;

    /**
     * Receives the shared mUpdatedDate map itself, not a copy, together with a null error on full
     * success.
     */
    public static abstract class Callback {
        public abstract void onCompleted(ContentsUpdateManager manager, Map<ContentType,Date> updatedDates, IPLAssException error);
    }

    /** 最新確認対象情報タイプ/前回更新日/更新処理インターフェースを管理する */
    private static class Process {
        /**
         * savedDate is read from FocoAppPrefs when start() runs. A null value makes
         * isNeedToUpdate() force an update for that type.
         */
        public ContentType contentType;
        public Date savedDate;
        public Updater updater;

        public Process(ContentType contentType, Date savedDate, Updater updater){
            this.contentType = contentType;
            this.savedDate = savedDate;
            this.updater = updater;
        }
    }

    /** 各種情報の更新処理インターフェース */
    private static interface Updater {
        /**
         * Must start asynchronous work that ends in checkAndUpdate() on success or
         * notifyCallback() on failure. Otherwise the queue stalls and the caller is never
         * notified.
         */
        public void update();
    }

    /**
     * Only sets up the callback and the date map; no work begins until start() is called.
     */
    public ContentsUpdateManager(Callback callback) {
        mCallback = callback;
        mUpdatedDate = new HashMap<ContentType, Date>();
    }

    /**
     * Enqueues the enabled content types in a fixed order, so they are checked and updated in that
     * order.
     */
    public void start() {
        Log.v(TAG, "start");
        mProcessQueue = new LinkedList<Process>();

        // Information is checked first whenever its feature is enabled.
        if(FeaturesMap.isEnabledInformationFeature())
            mProcessQueue.offer(new Process(ContentType.INFORMATION, FocoAppPrefs.getUpdateDateForInformation(), mInformationUpdater));
        // One feature flag controls three content types, which are queued together in the order
        // community, community information, community activity.
        if(FeaturesMap.isEnabledCommunityFeature()){
            mProcessQueue.offer(new Process(ContentType.COMMUNITY, FocoAppPrefs.getUpdateDateForCommunity(), mCommunityUpdater));
            mProcessQueue.offer(new Process(ContentType.COMMUNITY_INFORMATION, FocoAppPrefs.getUpdatedDateForCommunityInformation(), mCommunityInfoUpdater));
            mProcessQueue.offer(new Process(ContentType.COMMUNITY_ACTIVITY, FocoAppPrefs.getUpdateDateForCommunityActivity(), mCommunityActivityUpdater));
        }
        if(FeaturesMap.isEnabledCouponFeature())
            mProcessQueue.offer(new Process(ContentType.COUPON, FocoAppPrefs.getUpdateDateForCoupon(), mCouponUpdater));
        if(FeaturesMap.isEnabledStampCardFeature())
            mProcessQueue.offer(new Process(ContentType.STAMP_CARD, FocoAppPrefs.getUpdateDateForStampCard(), mStampCardUpdater));
        if(FeaturesMap.isEnabledQuestionnaireFeature())
            mProcessQueue.offer(new Process(ContentType.QUESTIONNAIRE, FocoAppPrefs.getUpdateDateForQuestionnaire(), mQuestionnaireUpdater));
        if(FeaturesMap.isEnabledRecommendSpotFeature())
            mProcessQueue.offer(new Process(ContentType.RECOMMEND_SPOT, FocoAppPrefs.getUpdateDateForRecommendSpot(), mRecommendSpotUpdater));

        // With no features enabled the queue is empty, and this call reports completion at once
        // with a null error.
        checkAndUpdate();
    }

    /**
     * Cancels whichever request is outstanding. It neither clears mProcessQueue nor calls the
     * callback itself.
     */
    public void cancel() {
        if (mRequestNet != null) {
            mRequestNet.cancel();
            mRequestNet = null;
        }
        if (mRequestDao != null) {
            mRequestDao.cancel();
            mRequestDao = null;
        }
    }

    /**
     * 呼び出し元への更新処理完了をコールバックする。<br>
     * @param error 更新処理中に発生したエラーオブジェクト
     */
    private void notifyCallback(IPLAssException error) {
        // The log line runs even without a callback; error is null on normal completion.
        if (mCallback != null)
            mCallback.onCompleted(this, mUpdatedDate, error);
        Log.v(TAG, "end", error);
    }

    /**
     * 最終更新日に差異があるコンテンツの更新を繰り返す<br>
     * ※最終的に更新処理を行わなかった際も最終的な更新の完了通知を呼び出し元にcallbackする
     */
    private void checkAndUpdate() {
        // poll() returns null on an empty queue, which is the only path that reports success.
        Process process = mProcessQueue.poll();
        if (process != null) {
            // サーバからの各種コンテンツの最新の更新日の取得
            mRequestNet = CommonClient.getUpdateDate(process.contentType, new Listener<Map<ContentType, Date>>() {
                @Override
                public void onSucceeded(Map<ContentType, Date> res) {
                    Log.v(TAG, "successed CommonClient listener " + process.contentType);
                    mRequestNet = null;
                    // Null when the response has no entry for this type, which isNeedToUpdate()
                    // treats as needing an update.
                    Date newDate = res.get(process.contentType);

                    // データに差異がある場合のみ更新処理を実行
                    if(isNeedToUpdate(newDate, process.savedDate)) {
                        // Stored before update() so that the type's DAO save listener can read the
                        // same date back and persist it.
                        mUpdatedDate.put(process.contentType, newDate);
                        // Returns after starting the fetch. The queue moves on later, from the DAO
                        // save listener, not from here.
                        process.updater.update();
                    } else {
                        // Unchanged types are skipped without any fetch, and the next queued type
                        // is checked.
                        checkAndUpdate();
                    }
                }

                @Override
                public void onFailed(IPLAssException e) {
                    Log.i(TAG, "failed CommonClient listener " + process.contentType, e);
                    mRequestNet = null;
                    // A failed date request ends the whole run, and the types still queued are not
                    // checked.
                    notifyCallback(e);
                }
            });
        } else {
            // 完了通知
            notifyCallback(null);
        }
    }

    /**
     * 更新日の差異を確認するメソッド<br>
     * 差異確認の各種更新判定処理を定義する。
     * @param newDate 比較元の更新日
     * @param savedDate newDateと比較する更新日
     * @return true:更新を要する/false:更新不要
     */
    private boolean isNeedToUpdate(Date newDate, Date savedDate) {
        // Only an exact millisecond match skips the update. For example, saved 1000 and new 1000
        // gives false, while new 2000, or an older new 500, gives true. A null on either side
        // gives true.
        boolean ret = true;
        if (newDate == null || savedDate == null) {
            ret = true;
        } else {
            // 各更新日が完全一致する場合のみ更新しない
            ret = !(newDate.getTime() == savedDate.getTime());
        }
        return ret;
    }

    /** コミュニティ情報の更新処理 */
    private Updater mCommunityUpdater = new Updater() {
        // サーバとの通信処理
        private Listener<List<Community>> mNetListener = new Listener<List<Community>>() {
            @Override
            public void onSucceeded(List<Community> communities) throws IPLAssException {
                // Success logs the received count, clears the finished network handle, and passes
                // the list on for saving.
                Log.v(TAG, "successed communities net listener " + communities.size());
                mRequestNet = null;
                // 通信により取得したリソースの保存処理の実行
                mRequestDao = CommunityDao.replaceCommunityList(communities, mDaoListener);
            }

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed communities net listener", e);
                mRequestNet = null;
                // The error is passed straight through, ending the run without touching prefs.
                notifyCallback(e);
            }
        };

        // Dao機能の実装クラスとの通信処理
        private SaveListener mDaoListener = new SaveListener() {
            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed communities dao save");
                // The finished save handle is cleared before anything else so that a later
                // cancel() ignores it.
                mRequestDao = null;
                // 保存が完了したデータに基づいて、内部の最終更新日を保持するpref情報を更新
                FocoAppPrefs.setUpdateDateForCommunity(mUpdatedDate.get(ContentType.COMMUNITY));
                // 次の最終更新日の確認処理へ
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed communities dao save", e);
                mRequestDao = null;
                // Save failures are wrapped with the code -99007, the code every DAO failure path
                // in this class uses, with the DaoException as the cause.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // サーバからのリソース取得処理を実行
            mRequestNet = CommunityClient.getCommunityList(mNetListener);
        }
    };

    /** コミュニティインフォメーション情報の更新処理 */
    private Updater mCommunityInfoUpdater = new Updater() {
        // Follows the community flow, but saves through CommunityInformationDao under the
        // COMMUNITY_INFORMATION date.
        private Listener<List<CommunityInformation>> mNetListener = new Listener<List<CommunityInformation>>() {
            @Override
            public void onSucceeded(List<CommunityInformation> communityInfos) throws IPLAssException {
                Log.v(TAG, "successed communities net listener " + communityInfos.size());
                mRequestNet = null;
                // The pending save is recorded in the shared mRequestDao that cancel() checks.
                mRequestDao = CommunityInformationDao.replaceCommunityInfoList(communityInfos, mDaoListener);
            }

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed communities net listener", e);
                mRequestNet = null;
                // Stops the run; community activity and the later types stay unchecked.
                notifyCallback(e);
            }
        };

        private SaveListener mDaoListener = new SaveListener() {
            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed communities dao save");
                mRequestDao = null;
                // Persists the date recorded for COMMUNITY_INFORMATION when its difference was
                // detected.
                FocoAppPrefs.setUpdatedDateForCommunityInformation(mUpdatedDate.get(ContentType.COMMUNITY_INFORMATION));
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed communities dao save", e);
                mRequestDao = null;
                // Same -99007 wrapping as the other save failures.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // The fetch starts here, and the chain continues through mNetListener.
            mRequestNet = CommunityInformationClient.getCommunityInfoList(mNetListener);
        }
    };

    /** コミュニティアクティビティ情報の更新処理 */
    private Updater mCommunityActivityUpdater = new Updater() {
        // Handles community activity; unlike some listeners, its onSucceeded declares no checked
        // exception.
        private Listener<List<CommunityActivity>> mNetListener = new Listener<List<CommunityActivity>>() {
            @Override
            public void onSucceeded(List<CommunityActivity> communityActivitys) {
                Log.v(TAG, "successed communityActivity net listener " + communityActivitys.size());
                mRequestNet = null;
                // Saving is delegated to CommunityActivityDao with this updater's own save
                // listener.
                mRequestDao = CommunityActivityDao.replaceCommunityActivityList(communityActivitys, mDaoListener);
            }

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed information net listener", e);
                mRequestNet = null;
                // A network error ends the run before anything is saved for this type.
                notifyCallback(e);
            }
        };

        private SaveListener mDaoListener = new SaveListener() {
            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed communityActivity dao save");
                mRequestDao = null;
                // Stores the COMMUNITY_ACTIVITY date once the save has completed, then moves to
                // the next queued type.
                FocoAppPrefs.setUpdateDateForCommunityActivity(mUpdatedDate.get(ContentType.COMMUNITY_ACTIVITY));
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed communityActivity dao save", e);
                mRequestDao = null;
                // The DaoException is kept as the cause inside the wrapped error.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // Runs only after a date difference was found for COMMUNITY_ACTIVITY.
            mRequestNet = CommunityActivityClient.getCommunityActivityList(mNetListener);
        }
    };

    /** インフォメーション情報の更新処理 */
    private Updater mInformationUpdater = new Updater() {
        // Information is queued first, so it is usually the first type to reach this
        // fetch-and-save flow.
        private Listener<List<Information>> mNetListener = new Listener<List<Information>>() {
            @Override
            public void onSucceeded(List<Information> informations) {
                Log.v(TAG, "successed information net listener " + informations.size());
                mRequestNet = null;
                // The network handle was cleared just above, so only the save is outstanding now.
                mRequestDao = InformationDao.replaceInformationList(informations, mDaoListener);
            }

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed information net listener", e);
                mRequestNet = null;
                // The failure is reported with mUpdatedDate already holding the INFORMATION date,
                // although nothing was saved.
                notifyCallback(e);
            }
        };

        private SaveListener mDaoListener = new SaveListener() {
            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed information dao save");
                mRequestDao = null;
                // The prefs date advances only when the save succeeds, which keeps the stored date
                // in step with the stored data.
                FocoAppPrefs.setUpdateDateForInformation(mUpdatedDate.get(ContentType.INFORMATION));
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed information dao save", e);
                mRequestDao = null;
                // Same -99007 wrapping as in every other DAO failure path here.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // Starts the information download; the handle lets cancel() stop it.
            mRequestNet = InformationClient.getInformationList(mNetListener);
        }
    };

    /** クーポン情報の更新処理 */
    private Updater mCouponUpdater = new Updater() {
        // Coupon flow: fetch the list, save it through CouponDao, then record the date.
        private Listener<List<Coupon>> mNetListener = new Listener<List<Coupon>>() {
            @Override
            public void onSucceeded(List<Coupon> coupons) {
                Log.v(TAG, "successed coupon net listener " + coupons.size());
                mRequestNet = null;
                // The save listener below is the only path that moves the queue on after a coupon
                // update.
                mRequestDao = CouponDao.replaceCouponList(coupons, mDaoListener);
            }

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed coupon net listener", e);
                mRequestNet = null;
                // Ends the run; no coupon date is written to prefs.
                notifyCallback(e);
            }
        };

        private SaveListener mDaoListener = new SaveListener() {
            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed coupon dao save");
                mRequestDao = null;
                // Persists the COUPON date that checkAndUpdate() stored before the fetch.
                FocoAppPrefs.setUpdateDateForCoupon(mUpdatedDate.get(ContentType.COUPON));
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed coupon dao save", e);
                mRequestDao = null;
                // The save error reaches the caller wrapped with -99007.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // Runs only when the coupon date differed or was missing.
            mRequestNet = CouponClient.getCouponList(mNetListener);
        }
    };

    /** スタンプカード情報の更新処理 */
    private Updater mStampCardUpdater = new Updater() {
        // Stamp card flow, with the same fetch, save and record sequence as the others.
        private Listener<List<StampCard>> mNetListener = new Listener<List<StampCard>>() {
            @Override
            public void onSucceeded(List<StampCard> stampCards) {
                Log.v(TAG, "successed stampCard net listener " + stampCards.size());
                mRequestNet = null;
                // Saved through StampCardDao, with the handle kept for cancel().
                mRequestDao = StampCardDao.replaceStampCardList(stampCards, mDaoListener);
            }

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed stampCard net listener", e);
                mRequestNet = null;
                // A network failure ends the run before any stamp card data is saved.
                notifyCallback(e);
            }
        };

        private SaveListener mDaoListener = new SaveListener() {
            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed stampCard dao save");
                mRequestDao = null;
                // Only a successful save moves the stored stamp card date forward.
                FocoAppPrefs.setUpdateDateForStampCard(mUpdatedDate.get(ContentType.STAMP_CARD));
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed stampCard dao save", e);
                mRequestDao = null;
                // Wrapped with the same -99007 code as the other save failures.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // Its two leading arguments are passed as null, so no extra values accompany this
            // fetch.
            mRequestNet = StampCardClient.getStampCardList(null, null, mNetListener);
        }
    };

    /** アンケート情報の更新処理 */
    private Updater mQuestionnaireUpdater = new Updater() {
        // Questionnaire flow; its onSucceeded declares IPLAssException, like the community
        // handlers.
        private Listener<List<Questionnaire>> mNetListener = new Listener<List<Questionnaire>>() {
            @Override
            public void onSucceeded(List<Questionnaire> result) throws IPLAssException {
                Log.v(TAG, "successed questionnaire net listener " + result.size());
                mRequestNet = null;
                // Hands the fetched questionnaires to QuestionnaireDao and keeps the handle so it
                // can be cancelled.
                mRequestDao = QuestionnaireDao.replaceQuestionnaireList(result, mDaoListener);
            }

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed questionnaire net listener", e);
                mRequestNet = null;
                // The network error is passed to the caller unchanged.
                notifyCallback(e);
            }
        };

        private SaveListener mDaoListener = new SaveListener() {
            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed questionnaire dao save");
                mRequestDao = null;
                // Stores the QUESTIONNAIRE date only after the save completed, then continues with
                // the queue.
                FocoAppPrefs.setUpdateDateForQuestionnaire(mUpdatedDate.get(ContentType.QUESTIONNAIRE));
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed questionnaire dao save", e);
                mRequestDao = null;
                // Wrapped with -99007, the same code as every other save failure.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // The listener is the first argument here, with null and false after it.
            mRequestNet = QuestionnaireClient.getQuestionnaireList(mNetListener, null, false);
        }
    };

    /** レコメンドスポット情報の更新処理 */
    private Updater mRecommendSpotUpdater = new Updater() {
        // Recommend spot flow; unlike the other updaters, it fetches through BaseInfoClient.
        Listener<List<RecommendSpot>> mNetListener = new Listener<List<RecommendSpot>>() {
            @Override
            public void onSucceeded(List<RecommendSpot> result) throws IPLAssException {
                Log.v(TAG, "successed recommendSpot net listener " + result.size());
                mRequestNet = null;
                // The save goes through RecommendSpotDao, and its handle is kept in mRequestDao.
                mRequestDao = RecommendSpotDao.replaceRecommendSpotList(result, mDaoListener);
            };

            @Override
            public void onFailed(IPLAssException e) {
                Log.i(TAG, "failed recommendSpot net listener", e);
                mRequestNet = null;
                // Ends the run; as the last queued type, nothing else is skipped.
                notifyCallback(e);
            }
        };

        private SaveListener mDaoListener = new SaveListener() {

            @Override
            public void onSucceeded(DaoRequest request) {
                Log.v(TAG, "successed recommendSpot dao save");
                mRequestDao = null;
                // Persists the RECOMMEND_SPOT date. Since this type is queued last, the following
                // checkAndUpdate() normally finds an empty queue and reports success.
                FocoAppPrefs.setUpdateDateForRecommendSpot(mUpdatedDate.get(ContentType.RECOMMEND_SPOT));
                checkAndUpdate();
            }

            @Override
            public void onFailed(DaoRequest request, DaoException e) {
                Log.i(TAG, "failed recommendSpot dao save", e);
                mRequestDao = null;
                // Wrapped with -99007 like every other save failure.
                IPLAssException error = new IPLAssException(null, Integer.valueOf(-99007), e);
                notifyCallback(error);
            }
        };

        @Override
        public void update() {
            // Starts the download, and the chain continues through mNetListener and mDaoListener.
            mRequestNet = BaseInfoClient.getRecommendSpotList(mNetListener);
        }
    };

}
