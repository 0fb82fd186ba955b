/*
 * Loads stamp cards for one of three views (all, available, bookmarked). It shows the locally
 * stored list first, then refreshes from the server when the server's update date differs from the
 * one saved in preferences. Each step starts the next from its success listener: local DAO list,
 * network status map, network update date, network list if needed, then DAO replace. Results and
 * errors go to the single stored Callback, tagged LOCAL or NET. The list, statuses and date are
 * kept in fields so later steps can filter and persist them; a failure stops the chain at that
 * step.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.ListListener;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.SaveListener;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.StampCardDao;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.Listener;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.RequestTask;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.StampCardClient;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.common.StaticTables.AvailableType;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;

public class StampCardFetcher {

    private static final String TAG = StampCardFetcher.class.getSimpleName();

    /**
     * Selects the subset a request returns; it decides both when the local list is delivered and
     * how filterList filters.
     */
    private enum RequestType {
        ALL,
        AVAILABLE,
        BOOKMARK
    }

    public enum From {
        LOCAL,
        NET
    }

    /**
     * Network-side failures use WARN when a non-empty list is already held and ERROR otherwise; a
     * failed local save is always WARN and a failed local load is always ERROR.
     */
    public enum ErrorLevel {
        ERROR,
        WARN
    }

    private RequestType mRequestType = null;
    private DaoRequest mDaoRequestList = null;
    private DaoRequest mDaoRequestSave = null;
    private RequestTask mNetRequestUpdatedDate = null;
    private RequestTask mNetRequestList = null;
    private RequestTask mNetRequestStatus = null;
    private Callback mCallback = null;
    /**
     * Last list obtained, first from the DAO and then replaced by the network list; filterList and
     * the error-level choice read it.
     */
    private List<StampCard> mAllStampCards = null;
    /**
     * Status per stamp card id from the network, used for AVAILABLE filtering; set before any step
     * that filters with it.
     */
    private Map<String, StampCardStatus> mStatuses = null;
    /**
     * Server update date for stamp cards, written to preferences only after the new list has been
     * saved locally.
     */
    private Date mUpdatedDate = null;

    /**
     * All methods are no-op defaults, so a caller overrides only the events it needs.
     */
    public static abstract class Callback {

        public void onStarted(From from) {
        }

        public void onFetched(List<StampCard> stampCards, From from) {
        }

        public void onFetchedStatus(Map<String, StampCardStatus> statuses) {
        }

        public void onFailed(IPLAssException exception, From from, ErrorLevel level) {
        }

        public void onCompleted() {
        }

    }

    public void getAllStampCardList(Callback callback) {
        request(RequestType.ALL, callback);
    }

    public void getAvailableStampCardList(Callback callback) {
        request(RequestType.AVAILABLE, callback);
    }

    public void getBookmarkedStampCardList(Callback callback) {
        request(RequestType.BOOKMARK, callback);
    }

    /**
     * Cancels and clears whichever DAO or network step is pending; within one chain only one step
     * is pending at a time, because each step starts the next from its listener.
     */
    public void cancel() {
        if (mDaoRequestList != null) {
            mDaoRequestList.cancel();
            mDaoRequestList = null;
        }
        if (mDaoRequestSave != null) {
            mDaoRequestSave.cancel();
            mDaoRequestSave = null;
        }
        if (mNetRequestUpdatedDate != null) {
            mNetRequestUpdatedDate.cancel();
            mNetRequestUpdatedDate = null;
        }
        if (mNetRequestList != null) {
            mNetRequestList.cancel();
            mNetRequestList = null;
        }
        if (mNetRequestStatus != null) {
            mNetRequestStatus.cancel();
            mNetRequestStatus = null;
        }
    }

    /**
     * The callback must be non-null: it is called right away and in later steps without null
     * checks. Only the local DAO load starts here; the listeners drive the rest.
     */
    private void request(RequestType requestType, Callback callback) {
        mRequestType = requestType;
        mCallback = callback;
        mCallback.onStarted(From.LOCAL);
        mDaoRequestList = StampCardDao.getStampCardList(mDaoListListener);
    }

    /**
     * A refresh is needed when either date is missing or their millisecond values differ. Example:
     * saved 1000 and server 2000 give true; equal values give false, so the network list is
     * skipped.
     */
    private boolean isNeedToUpdate(Date serverUpdatedDate) {
        Date localUpdatedDate = FocoAppPrefs.getUpdateDateForStampCard();
        return localUpdatedDate == null || serverUpdatedDate == null
            || localUpdatedDate.getTime() != serverUpdatedDate.getTime();
    }

    /**
     * AVAILABLE keeps cards whose status exists and is AVAILABLE, so cards with no status entry
     * are dropped. BOOKMARK keeps cards whose spot is bookmarked. ALL returns the input list
     * itself, not a copy.
     */
    private List<StampCard> filterList(RequestType type, List<StampCard> list, Map<String, StampCardStatus> statuses) {
        List<StampCard> filtered = null;
        if (type == RequestType.AVAILABLE) {
            filtered = new ArrayList<StampCard>();
            for (StampCard stampCard: list) {
                StampCardStatus status = statuses.get(stampCard.getStampCardId());
                if (status != null && status.getAvailableType() == AvailableType.AVAILABLE) {
                    filtered.add(stampCard);
                }
            }
        } else if (type == RequestType.BOOKMARK) {
            filtered = new ArrayList<StampCard>();
            Bookmarker bookmarker = Bookmarker.getInstance();
            for (StampCard stampCard: list) {
                if (bookmarker.isBookmarked(stampCard.getSpotId())) {
                    filtered.add(stampCard);
                }
            }
        } else {
            filtered = list;
        }
        return filtered;
    }

    private ListListener<StampCard> mDaoListListener = new ListListener<StampCard>() {

        @Override
        public void onSucceeded(DaoRequest request, List<StampCard> list) {
            Log.v(TAG, "successed dao list listener" + list.size());
            mDaoRequestList = null;
            mAllStampCards = list;
            // ALL needs no statuses, so its local list is delivered at once; the other types wait
            // for the status map.
            if (mRequestType == RequestType.ALL) {
                mCallback.onFetched(list, From.LOCAL);
            }
            // Statuses are fetched for every request type, since they are also reported through
            // onFetchedStatus.
            mNetRequestStatus = StampCardClient.getStampCardStatus(null, mSCStatusListener);
        }

        @Override
        public void onFailed(DaoRequest request, DaoException exception) {
            Log.i(TAG, "failed dao list listener", exception);
            mDaoRequestList = null;
            IPLAssException iplEx = new IPLAssException(null, -99007, exception);
            mCallback.onFailed(iplEx, From.LOCAL, ErrorLevel.ERROR);
        }

    };

    private Listener<Map<String, StampCardStatus>> mSCStatusListener = new Listener<Map<String, StampCardStatus>>() {

        @Override
        public void onSucceeded(Map<String, StampCardStatus> statuses) {
            Log.v(TAG, "successed status net listener " + statuses.size());
            mNetRequestStatus = null;
            mStatuses = statuses;
            // Non-ALL views get their local list here, filtered with the fresh statuses.
            if (mRequestType != RequestType.ALL) {
                mCallback.onFetched(filterList(mRequestType, mAllStampCards, statuses), From.LOCAL);
            }
            mCallback.onFetchedStatus(statuses);
            // The update date is checked only after statuses succeed, which ensures mStatuses is
            // set before the NET delivery filters with it.
            mNetRequestUpdatedDate = CommonClient.getUpdateDate(ContentType.STAMP_CARD, mCommonClientListener);
        }

        @Override
        public void onFailed(IPLAssException exception) {
            Log.i(TAG, "failed status net listener", exception);
            mNetRequestStatus = null;
            mCallback.onFailed(exception, From.NET, ErrorLevel.ERROR);
        }

    };

    private Listener<Map<ContentType, Date>> mCommonClientListener = new Listener<Map<ContentType, Date>>() {

        @Override
        public void onSucceeded(Map<ContentType, Date> updateDate) {
            Log.v(TAG, "successed CommonClient listener");
            mNetRequestUpdatedDate = null;
            mUpdatedDate = updateDate.get(ContentType.STAMP_CARD);
            if (isNeedToUpdate(mUpdatedDate)) {
                // 更新必要
                mCallback.onStarted(From.NET);
                mNetRequestList = StampCardClient.getStampCardList(null, null, mSCListListener);
            } else {
                // 更新不要
                mCallback.onCompleted();
            }
        }

        @Override
        public void onFailed(IPLAssException exception) {
            Log.i(TAG, "failed CommonClient listener", exception);
            mNetRequestUpdatedDate = null;
            // Example: a held list of 5 cards gives WARN; a null or empty list gives ERROR.
            ErrorLevel level = (mAllStampCards == null || mAllStampCards.size() == 0 ? ErrorLevel.ERROR : ErrorLevel.WARN);
            mCallback.onFailed(exception, From.NET, level);
        }

    };

    private Listener<List<StampCard>> mSCListListener = new Listener<List<StampCard>>() {

        @Override
        public void onSucceeded(List<StampCard> result) {
            Log.v(TAG, "successed list net listener " + result.size());
            mNetRequestList = null;
            // The network list replaces the held one before saving, so the delivery after the save
            // filters the new list.
            mAllStampCards = result;
            mDaoRequestSave = StampCardDao.replaceStampCardList(result, mDaoSaveListener);
        }

        @Override
        public void onFailed(IPLAssException exception) {
            Log.i(TAG, "failed list net listener", exception);
            mNetRequestList = null;
            ErrorLevel level = (mAllStampCards == null || mAllStampCards.size() == 0 ? ErrorLevel.ERROR : ErrorLevel.WARN);
            mCallback.onFailed(exception, From.NET, level);
        }

    };

    private SaveListener mDaoSaveListener = new SaveListener() {

        @Override
        public void onSucceeded(DaoRequest request) {
            Log.v(TAG, "successed dao save listener");
            mDaoRequestSave = null;
            // The date is stored only after the callbacks. If the save fails instead, the old date
            // remains, and the next request downloads the list again.
            mCallback.onFetched(filterList(mRequestType, mAllStampCards, mStatuses), From.NET);
            mCallback.onCompleted();
            FocoAppPrefs.setUpdateDateForStampCard(mUpdatedDate);
        }

        @Override
        public void onFailed(DaoRequest request, DaoException exception) {
            Log.i(TAG, "failed dao save listener", exception);
            mDaoRequestSave = null;
            IPLAssException iplEx = new IPLAssException(null, -99007, exception);
            // The network list was already received, so this is reported as WARN, and onCompleted
            // is not called.
            mCallback.onFailed(iplEx, From.NET, ErrorLevel.WARN);
        }

    };

}
