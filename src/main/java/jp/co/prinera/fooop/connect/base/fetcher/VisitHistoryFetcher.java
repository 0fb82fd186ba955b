/*
 * Pushes visit histories to a remote API through CommonClient and keeps them in a local table
 * through VisitHistoryDao, chaining asynchronous listener callbacks. The DB flow loads the stored
 * rows, sends the head of the queue, deletes that row on success, then advances until the queue is
 * empty and calls onCompleted. The single flow builds a history stamped with the current time and
 * sends it. If that send fails over the network, the history is saved to the DB so a later DB flow
 * can resend it. Both flows share one Callback field and one network-task field, and each outcome
 * reaches the caller as onRegistered or onFailed.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.VisitHistoryDao;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAss;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.response.EmptyResponse;
import jp.co.prinera.fooop.connect.base.model.VisitHistory;

/**
 * Sends visit histories to ESP-API one at a time. mVisitHistories works as a queue for the DB
 * items, and its head (index 0) is always the item whose request is in flight. Single
 * registrations queue in mSingleHistories the same way, so they never touch the DB items.
 */
public class VisitHistoryFetcher {

    private static final String TAG = VisitHistoryFetcher.class.getSimpleName();

    /**
     * Pending DAO tasks, kept so cancel() can stop them. mDaoRequestList is cleared by its
     * listener; the save and delete fields keep their last task until cancel().
     */
    private AbstractDao.DaoRequest mDaoRequestList = null;
    private AbstractDao.DaoRequest mDaoRequestSave = null;
    private AbstractDao.DaoRequest mDaoRequestDelete = null;

    /**
     * Holds only the most recently started network task, so a single registration started during
     * the DB flow replaces the DB flow's task here.
     */
    private IPLAssClient.RequestTask mNetRequestRegister = null;

    /**
     * Replaced by each public call, so results from an earlier flow still in progress go to the
     * newest callback.
     */
    private Callback mCallback = null;
    private List<VisitHistory> mVisitHistories = null;
    private List<VisitHistory> mSingleHistories = null;
    /**
     * Collects DB-flow items whose send failed over the network; cancel() does not clear it.
     */
    private List<VisitHistory> mFaildList = null;

    /**
     * コールバック
     */
    public static abstract class Callback {
        /**
         * ESP-APIへのアクセスが成功した場合に呼び出されるメソッド
         * @param visitHistory ESP-APIに送信した来店情報
         */
        public void onRegistered(VisitHistory visitHistory) {}

        /**
         * ESP-APIへのアクセスが失敗した場合に呼び出されるメソッド
         * @param exception   発生した例外
         * @param visitHistory ESP-APIに送信した来店情報
         * @param from        エラーの発生場所
         */
        public void onFailed(IPLAssException exception, VisitHistory visitHistory, From from) {}

        /**
         * 全てのリクエストが終わった場合に呼び出されるメソッド
         */
        public void onCompleted() {}
    }

    /**
     * エラーの発生場所
     */
    public enum From {
        LOCAL, NET
    }

    /**
     * DBに保存された来店情報をESP-APIに送信し、送信に成功したものをDBから削除します。
     * @param callback 来店情報送信結果
     */
    public void registerVisitHistoriesInDB(Callback callback) {
        requestGet(callback);
    }

    /**
     * 引数で渡されたデバイスＩＤの来店情報をESP-APIに送信します。
     * 送信に失敗した場合は、DBに保存します。
     * @param deviceId  登録を行う来店情報のデバイスID
     * @param callback 来店情報送信結果
     */
    public void registerVisitHistory(String deviceId, Callback callback) {
        requestRegister(deviceId, callback);
    }

    /**
     * 現在のリクエストをすべてキャンセルします
     */
    public void cancel() {
        // Each pending task is cancelled and its field nulled. The queues are then emptied so a
        // later registerVisitHistoriesInDB starts from a fresh DB list.
        if (mDaoRequestList != null) {
            mDaoRequestList.cancel();
            mDaoRequestList = null;
        }
        if (mDaoRequestSave != null) {
            mDaoRequestSave.cancel();
            mDaoRequestSave = null;
        }
        if (mDaoRequestDelete != null) {
            mDaoRequestDelete.cancel();
            mDaoRequestDelete = null;
        }
        if (mNetRequestRegister != null) {
            mNetRequestRegister.cancel();
            mNetRequestRegister = null;
        }
        if (mVisitHistories != null) {
            mVisitHistories.clear();
        }
        if (mSingleHistories != null) {
            mSingleHistories.clear();
        }
    }

    private void requestGet(Callback callback) {
        mCallback = callback;
        // Only starts the DB read; sending begins in mDaoListListener once the rows arrive.
        mDaoRequestList = VisitHistoryDao.getVisitHistoryList(mDaoListListener);
    }

    private void registerNext(){
        // Drops the head first, because it is the item whose send or delete just finished, and
        // then sends the new head if there is one. Example: after A is deleted, queue [A, B]
        // becomes [B] and B is sent; after B finishes the queue is empty and onCompleted fires.
        mVisitHistories.remove(0);
        if (mVisitHistories != null && !mVisitHistories.isEmpty()) {
            mNetRequestRegister = CommonClient.registVisitHistory(mVisitHistories.get(0).getDeviceId(),
                                                        mVisitHistories.get(0).getVisitDateString(),
                                                        mNetRegisterListListener);
        } else {
            mCallback.onCompleted();
        }

    }

    private void requestRegister(String deviceId, Callback callback){
        mCallback = callback;
        // The history is built locally with the current time as its visit date. Only the device ID
        // goes to the API, and this object is what gets saved to the DB if sending fails.
        VisitHistory visitHistory = new VisitHistory();
        visitHistory.setDeviceId(deviceId);
        visitHistory.setVisitDate(new Date());
        if (mSingleHistories == null) {
            mSingleHistories = new ArrayList<VisitHistory>();
        }
        mSingleHistories.add(visitHistory);
        mNetRequestRegister = CommonClient.registVisitHistory(deviceId, mNetRegisterListener);
    }

    private AbstractDao.ListListener<VisitHistory> mDaoListListener = new AbstractDao.ListListener<VisitHistory>() {
        @Override
        public void onSucceeded(AbstractDao.DaoRequest req, List<VisitHistory> visitHistories) {
          Log.v(TAG,"successed dao list listener" + visitHistories.size());
            mDaoRequestList = null;
            if (mVisitHistories == null) {
                mVisitHistories = new ArrayList<VisitHistory>();
            }
            // Rows are appended after any items already queued. If the DB returns nothing and the
            // queue is empty, onCompleted is reported at once without any network call.
            mVisitHistories.addAll(visitHistories);
            if (mVisitHistories != null && (!mVisitHistories.isEmpty())) {
                mNetRequestRegister = CommonClient.registVisitHistory(mVisitHistories.get(0).getDeviceId(),
                                                                mVisitHistories.get(0).getVisitDateString(),
                                                                mNetRegisterListListener);
            } else {
                mCallback.onCompleted();
            }
        }

        @Override
        public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
            Log.i(TAG, "failed dao list listener", ex);
            mDaoRequestList = null;
            // The DAO error is wrapped with code -99007 so the caller receives an IPLAssException.
            // The history argument is null because no row was read, and onCompleted is not called.
            IPLAssException e = new IPLAssException(null, -99007, ex);
            mCallback.onFailed(e, null, From.LOCAL);
        }
    };

    private IPLAssClient.Listener<EmptyResponse> mNetRegisterListListener = new IPLAssClient.Listener<EmptyResponse>() {
        @Override
        public void onSucceeded(EmptyResponse result) throws IPLAssException {
            Log.v(TAG, "successed register net listener");
            mNetRequestRegister = null;
            // The head is deleted from the DB only after the server accepts it, so a failed send
            // leaves the row stored for a later run.
            mDaoRequestDelete = VisitHistoryDao.deleteVisitHistory(mVisitHistories.get(0), mDaoDeleteListener);
        }

        @Override
        public void onFailed(IPLAssException ex) {
            Log.i(TAG, "failed register net listener", ex);
            mNetRequestRegister = null;
            // The caller is told before the head is removed, since registerNext drops index 0; the
            // row stays in the DB.
            mCallback.onFailed(ex, mVisitHistories.get(0), From.NET);
            if(mFaildList == null) {
                mFaildList = new ArrayList<VisitHistory>();
            }
            mFaildList.add(mVisitHistories.get(0));
            registerNext();
        }
    };

    private AbstractDao.SaveListener mDaoDeleteListener = new AbstractDao.SaveListener(){
        @Override
        public void onSucceeded(AbstractDao.DaoRequest request) {
            Log.v(TAG, "successed dao delete listener");
            // onRegistered must run before registerNext, which removes the head being reported.
            mCallback.onRegistered(mVisitHistories.get(0));
            registerNext();
        }

        @Override
        public void onFailed(AbstractDao.DaoRequest request, DaoException exception) {
            Log.v(TAG, "failed dao delete listener", exception);
            IPLAssException e = new IPLAssException(null, -99007, exception);
            // The server already accepted this item but its row remains in the DB, so the failure
            // is reported as LOCAL and the queue still advances.
            mCallback.onFailed(e, mVisitHistories.get(0), From.LOCAL);
            registerNext();
        }
    };

    private IPLAssClient.Listener<EmptyResponse> mNetRegisterListener = new IPLAssClient.Listener<EmptyResponse>() {
        @Override
        public void onSucceeded(EmptyResponse result) throws IPLAssException {
            Log.v(TAG, "successed register net listener");
            mNetRequestRegister = null;
            // Reports and removes the head, then ends the single flow with onCompleted.
            mCallback.onRegistered(mSingleHistories.get(0));
            mSingleHistories.remove(0);
            mCallback.onCompleted();
        }

        @Override
        public void onFailed(IPLAssException ex) {
            Log.i(TAG, "failed register net listener", ex);
            mNetRequestRegister = null;
            mCallback.onFailed(ex, mSingleHistories.get(0), From.NET);
            // A code of -1 skips the DB save. In that case the item leaves the queue and onCompleted
            // is not called.
            if (IPLAss.CODE_API_ERROR != ex.getCode().intValue()) {
                // Other error codes save the history with replaceVisitHistory so
                // registerVisitHistoriesInDB can send it later. The head is removed only when the
                // save listener fires.
                mDaoRequestSave = VisitHistoryDao.replaceVisitHistory(mSingleHistories.get(0), mDaoSaveListener);
            } else {
                mSingleHistories.remove(0);
            }
        }
    };

    private AbstractDao.SaveListener mDaoSaveListener = new AbstractDao.SaveListener() {
        @Override
        public void onSucceeded(AbstractDao.DaoRequest request) {
            Log.v(TAG, "successed dao save listener");
            // The item is now in the DB, so it leaves the single queue; onCompleted is not called
            // on this path.
            mSingleHistories.remove(0);
        }

        @Override
        public void onFailed(AbstractDao.DaoRequest request, DaoException exception) {
            Log.i(TAG, "failed dao save listener", exception);
            IPLAssException e = new IPLAssException(null, -99007, exception);
            // A failed save is reported as LOCAL and the item is removed from the queue, so it is
            // neither stored nor sent.
            mCallback.onFailed(e, mSingleHistories.get(0), From.LOCAL);
            mSingleHistories.remove(0);
        }
    };

}
