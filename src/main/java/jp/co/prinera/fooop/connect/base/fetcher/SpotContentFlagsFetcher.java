/*
 * Builds, for each spot id, a record of which content kinds (coupons, information, stamp cards,
 * questionnaires) exist for that spot, by loading the list of each kind whose feature is enabled
 * through its DAO. request starts one DAO list call per enabled kind. Each success listener marks
 * the matching flag on every item's spot, then checks whether all enabled kinds are done, and the
 * last one to finish fires Callback.onFetched. Any failure cancels the other pending calls and
 * reports Callback.onFailed. The isUsing* queries read the shared flag map, so they answer false
 * until the relevant list has been loaded.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.text.TextUtils;

import com.zalsavel.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.ListListener;
import jp.co.prinera.fooop.connect.base.dao.CouponDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.InformationDao;
import jp.co.prinera.fooop.connect.base.dao.QuestionnaireDao;
import jp.co.prinera.fooop.connect.base.dao.StampCardDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

public class SpotContentFlagsFetcher {

    private static final String TAG = SpotContentFlagsFetcher.class.getSimpleName();

    /**
     * Handles of the DAO calls in flight, one per content kind. Each is set when its call starts
     * and nulled when it succeeds, fails or is cancelled, so a non-null value means that call is
     * still pending.
     */
    private DaoRequest mRequestCoupon = null;
    private DaoRequest mRequestInformation = null;
    private DaoRequest mRequestStampCard = null;
    private DaoRequest mRequestQuestionnaire = null;
    /**
     * Set to false when a kind's call starts and to true only on success; isFinishedRequest
     * ignores the flag of a kind whose feature is disabled.
     */
    private boolean mFinishedCoupon = false;
    private boolean mFinishedInformation = false;
    private boolean mFinishedStampCard = false;
    private boolean mFinishedQuestionnaire = false;
    private Callback mCallback = null;
    /**
     * Spot id to flags, filled by the success listeners. Entries are only added or updated, never
     * removed or cleared, so flags set by an earlier fetch remain set across a refetch.
     */
    private Map<String, Flags> mFlags = new HashMap<String, Flags>();
    /**
     * Guards refetch so it does nothing before a first fetch has supplied a callback.
     */
    private boolean mRequestStarted = false;

    /**
     * Both methods are empty defaults, so a caller overrides only the events it needs.
     */
    public static abstract class Callback {

        public void onFetched(SpotContentFlagsFetcher caller) {
        }

        public void onFailed(SpotContentFlagsFetcher caller, IPLAssException exception) {
        }

    }

    /**
     * Per-spot record; a flag turns true once any loaded item of that kind carries the spot's id,
     * and nothing here sets it back to false.
     */
    private static class Flags {

        boolean mCoupon = false;
        boolean mInformation = false;
        boolean mStampCard = false;
        boolean mQuestionnaire = false;

    }

    public void fetch(Callback callback) {
        request(callback);
    }

    /**
     * Reruns the fetch with the stored callback only after a fetch has started, every enabled kind
     * has succeeded and no call is pending; otherwise it does nothing. That includes the state
     * after a failure, because the failed kind's finished flag stays false.
     */
    public void refetch() {
        if (mRequestStarted && isFinishedRequest()) {
            if (mRequestCoupon == null && mRequestInformation == null && mRequestStampCard == null && mRequestQuestionnaire == null) {
                request(mCallback);
            }
        }
    }

    /**
     * Cancels every pending DAO call and clears its handle; finished flags and collected spot
     * flags are left unchanged.
     */
    public void cancel() {
        if (mRequestCoupon != null) {
            mRequestCoupon.cancel();
            mRequestCoupon = null;
        }
        if (mRequestInformation != null) {
            mRequestInformation.cancel();
            mRequestInformation = null;
        }
        if (mRequestStampCard != null) {
            mRequestStampCard.cancel();
            mRequestStampCard = null;
        }
        if (mRequestQuestionnaire != null) {
            mRequestQuestionnaire.cancel();
            mRequestQuestionnaire = null;
        }
    }

    /**
     * A kind counts as done if its feature is disabled or its list succeeded. Example: with
     * coupons off and the other three on, this is true only once information, stamp card and
     * questionnaire have all succeeded. Feature switches are read on each call, not remembered
     * from request.
     */
    private boolean isFinishedRequest() {
        return (!FeaturesMap.isEnabledCouponFeature() || mFinishedCoupon)
            && (!FeaturesMap.isEnabledInformationFeature() || mFinishedInformation)
            && (!FeaturesMap.isEnabledStampCardFeature() || mFinishedStampCard)
            && (!FeaturesMap.isEnabledQuestionnaireFeature() || mFinishedQuestionnaire);
    }

    /**
     * Returns false both for a spot with no entry and for a spot whose entry has no coupon.
     */
    public boolean isUsingCoupon(String spotId) {
        Flags flags = mFlags.get(spotId);
        return (flags == null ? false : flags.mCoupon);
    }

    public boolean isUsingInformation(String spotId) {
        Flags flags = mFlags.get(spotId);
        return (flags == null ? false : flags.mInformation);
    }

    public boolean isUsingStampCard(String spotId) {
        Flags flags = mFlags.get(spotId);
        return (flags == null ? false : flags.mStampCard);
    }

    public boolean isUsingQuestionnaire(String spotId) {
        Flags flags = mFlags.get(spotId);
        return (flags == null ? false : flags.mQuestionnaire);
    }

    /**
     * Resets each enabled kind's finished flag before starting its call, so isFinishedRequest
     * waits for the new result. If no feature is enabled, nothing is requested and no callback
     * fires.
     */
    private void request(Callback callback) {
        mRequestStarted = true;
        mCallback = callback;
        if (FeaturesMap.isEnabledCouponFeature()) {
            mFinishedCoupon = false;
            mRequestCoupon = CouponDao.getCouponList(mDaoCouponListener);
        }
        if (FeaturesMap.isEnabledInformationFeature()) {
            mFinishedInformation = false;
            mRequestInformation = InformationDao.getInformationList(mDaoInformationListener);
        }
        if (FeaturesMap.isEnabledStampCardFeature()) {
            mFinishedStampCard = false;
            mRequestStampCard = StampCardDao.getStampCardList(mDaoStampCardListener);
        }
        if (FeaturesMap.isEnabledQuestionnaireFeature()) {
            mFinishedQuestionnaire = false;
            mRequestQuestionnaire = QuestionnaireDao.getQuestionnaireList(mDaoQuestionnaireListener);
        }
    }

    /**
     * Runs after each successful list; only the last enabled kind to finish passes the check, so
     * onFetched fires once per fetch.
     */
    private void onFetched() {
        if (isFinishedRequest()) {
            if (mCallback != null) {
                mCallback.onFetched(this);
            }
        }
    }

    private ListListener<Coupon> mDaoCouponListener = new ListListener<Coupon>() {

        @Override
        public void onSucceeded(DaoRequest request, List<Coupon> list) {
            Log.v(TAG, "successed dao coupon listener " + list.size());
            // Cleared before the callback runs, because a refetch triggered from that callback
            // requires every handle to be null.
            mRequestCoupon = null;
            mFinishedCoupon = true;
            for (Coupon coupon : list) {
                String spotId = coupon.getSpotId();
                // Items with a null or empty spot id are skipped and mark no spot.
                if (!TextUtils.isEmpty(spotId)) {
                    Flags flags = mFlags.get(spotId);
                    if (flags == null) {
                        flags = new Flags();
                    }
                    flags.mCoupon = true;
                    // Storing back matters only for a newly created Flags; an existing entry is
                    // reinserted as the same object.
                    mFlags.put(spotId, flags);
                }
            }
            onFetched();
        }

        @Override
        public void onFailed(DaoRequest request, DaoException exception) {
            Log.i(TAG, "failed dao list listener", exception);
            mRequestCoupon = null;
            // The DAO error is wrapped so the callback receives the IPLAssException type its
            // onFailed takes.
            IPLAssException iplEx = new IPLAssException(null, -99007, exception);
            // This handle is already null, so cancel stops only the other kinds' pending calls.
            cancel();
            if (mCallback != null) {
                mCallback.onFailed(SpotContentFlagsFetcher.this, iplEx);
            }
        }

    };

    private ListListener<Information> mDaoInformationListener = new ListListener<Information>() {

        @Override
        public void onSucceeded(DaoRequest request, List<Information> list) {
            Log.v(TAG, "successed dao information listener " + list.size());
            // Same steps as the coupon listener, marking the information flag instead.
            mRequestInformation = null;
            mFinishedInformation = true;
            for (Information info : list) {
                String spotId = info.getSpotId();
                if (!TextUtils.isEmpty(spotId)) {
                    Flags flags = mFlags.get(spotId);
                    if (flags == null) {
                        flags = new Flags();
                    }
                    flags.mInformation = true;
                    mFlags.put(spotId, flags);
                }
            }
            onFetched();
        }

        @Override
        public void onFailed(DaoRequest request, DaoException exception) {
            Log.i(TAG, "failed dao information listener", exception);
            // Same as the coupon failure path: clear this handle, cancel the others, report once.
            mRequestInformation = null;
            IPLAssException iplEx = new IPLAssException(null, -99007, exception);
            cancel();
            if (mCallback != null) {
                mCallback.onFailed(SpotContentFlagsFetcher.this, iplEx);
            }
        }

    };

    private ListListener<StampCard> mDaoStampCardListener = new ListListener<StampCard>() {

        @Override
        public void onSucceeded(DaoRequest request, List<StampCard> list) {
            Log.v(TAG, "successed dao stampCard listener " + list.size());
            // Same steps as the coupon listener, marking the stamp card flag instead.
            mRequestStampCard = null;
            mFinishedStampCard = true;
            for (StampCard stamp : list) {
                String spotId = stamp.getSpotId();
                if (!TextUtils.isEmpty(spotId)) {
                    Flags flags = mFlags.get(spotId);
                    if (flags == null) {
                        flags = new Flags();
                    }
                    flags.mStampCard = true;
                    mFlags.put(spotId, flags);
                }
            }
            onFetched();
        }

        @Override
        public void onFailed(DaoRequest request, DaoException exception) {
            Log.i(TAG, "failed dao stampCard listener", exception);
            mRequestStampCard = null;
            IPLAssException iplEx = new IPLAssException(null, -99007, exception);
            cancel();
            if (mCallback != null) {
                mCallback.onFailed(SpotContentFlagsFetcher.this, iplEx);
            }
        }

    };

    private ListListener<Questionnaire> mDaoQuestionnaireListener = new ListListener<Questionnaire>() {

        @Override
        public void onSucceeded(DaoRequest request, List<Questionnaire> list) {
            Log.v(TAG, "successed dao coupon listener " + list.size());
            // Same steps as the coupon listener, marking the questionnaire flag instead.
            mRequestQuestionnaire = null;
            mFinishedQuestionnaire = true;
            for (Questionnaire questionnaire : list) {
                String spotId = questionnaire.getSpotId();
                if (!TextUtils.isEmpty(spotId)) {
                    Flags flags = mFlags.get(spotId);
                    if (flags == null) {
                        flags = new Flags();
                    }
                    flags.mQuestionnaire = true;
                    mFlags.put(spotId, flags);
                }
            }
            onFetched();
        }

        @Override
        public void onFailed(DaoRequest request, DaoException exception) {
            Log.i(TAG, "failed dao list listener", exception);
            mRequestQuestionnaire = null;
            IPLAssException iplEx = new IPLAssException(null, -99007, exception);
            cancel();
            if (mCallback != null) {
                mCallback.onFailed(SpotContentFlagsFetcher.this, iplEx);
            }
        }

    };

}
