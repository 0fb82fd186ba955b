/*
 * Loads questionnaires from the local database first, then asks the server whether its data has
 * changed; if it has, downloads the list, replaces the stored copy and reports it again. Each step
 * starts inside the previous step's listener, so the chain runs DAO list, update date, network
 * list, DAO save. Each pending request is held in a field that is cleared when it finishes, and
 * cancel() acts on those fields. Results go to the Callback as an ALL list plus a filtered
 * ALREADY_ANSWERED list, tagged LOCAL or NET. The server date is written to preferences only after
 * a successful save.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.QuestionnaireDao;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.QuestionnaireClient;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class QuestionnaireFetcher {
    public static enum From {
        LOCAL,
        NET,
    }

    public static enum Kind {
        ALL,
        ALREADY_ANSWERED,
    }

    public static enum ErrorLevel {
        ERROR,
        WARN,
    }
    /**
     * Every method is an empty default, so callers override only what they need. onCompleted fires
     * only when the flow ends without error, while onFailed ends the flow instead.
     */
    public static abstract class Callback {
        public void onStarted(From from) {}
        public void onFetched(List<Questionnaire> questionnaire, From from, Kind kind) {}
        public void onFailed(IPLAssException e, From from, ErrorLevel level) {}
        public void onCompleted() {}
    }
    private static final String TAG = QuestionnaireFetcher.class.getSimpleName();
    /**
     * Handles of the requests in flight. Each listener nulls its own handle on completion, so
     * cancel() touches only requests that are still pending.
     */
    private AbstractDao.DaoRequest mDaoRequestList = null;
    private AbstractDao.DaoRequest mDaoRequestSave = null;
    private IPLAssClient.RequestTask mNetRequestUpdatedDate = null;
    private IPLAssClient.RequestTask mNetRequestList = null;

    private Callback mCallback = null;
    /**
     * Holds the last list reported to the callback, local or net. The failure listeners use it to
     * choose between WARN and ERROR.
     */
    private List<Questionnaire> mAllQuestionnaires = null;
    private List<Questionnaire> mAlreadyAnsweredQuestionnaires = null;

    /**
     * The server date from the update check, kept until the save succeeds and then stored in
     * preferences.
     */
    private Date mUpdatedDate = null;

    public QuestionnaireFetcher(){

    }
    public void getQuestionnaireList(Callback callback) {
        request(callback);
    }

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
    }

    private void request(Callback callback) {
        mCallback = callback;
        // onStarted(LOCAL) precedes the database read; onStarted(NET) is sent later only if a
        // download is needed.
        mCallback.onStarted(From.LOCAL);
        mDaoRequestList = QuestionnaireDao.getQuestionnaireList(mDaoListListener);
    }

    private AbstractDao.ListListener<Questionnaire> mDaoListListener = new AbstractDao.ListListener<Questionnaire>() {
        @Override
        public void onSucceeded(AbstractDao.DaoRequest req, List<Questionnaire> dataList) {
            Log.v(TAG, "successed dao list listener" + dataList.size() );
            mDaoRequestList = null;
            // An empty local list is set to null and nothing is reported, but the update check
            // below still runs, so an empty store gets its data from the server.
            mAllQuestionnaires = dataList;
            //フィルター
            if(mAllQuestionnaires != null && mAllQuestionnaires.size() > 0){
                Log.v(TAG, "filter started" );
                mAlreadyAnsweredQuestionnaires = filterList(Kind.ALREADY_ANSWERED, mAllQuestionnaires);
                Log.v(TAG, "filter endeded" );
                mCallback.onFetched(mAllQuestionnaires, From.LOCAL, Kind.ALL);
                mCallback.onFetched(mAlreadyAnsweredQuestionnaires, From.LOCAL, Kind.ALREADY_ANSWERED);
            } else {
                mAllQuestionnaires = null;
                mAlreadyAnsweredQuestionnaires = null;
            }
            mNetRequestUpdatedDate = CommonClient.getUpdateDate(StaticTables.ContentType.QUESTIONNAIRE, mCommonClientListener);
        }

        @Override
        public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
            Log.i(TAG, "failed dao list listener", ex);
            mDaoRequestList = null;
            // A failed local read ends the flow here with ERROR, and no server request is made.
            IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), ex);
            mCallback.onFailed(e, From.LOCAL, ErrorLevel.ERROR);
        }
    };

    private IPLAssClient.Listener<Map<StaticTables.ContentType, Date> > mCommonClientListener = new IPLAssClient.Listener<Map<StaticTables.ContentType, Date> >() {
        @Override
        public void onSucceeded(Map<StaticTables.ContentType, Date> updateDate) {
            Log.v(TAG, "successed CommonClient listener");
            mNetRequestUpdatedDate = null;
            // 前回取得分の最終更新日時と比較する
            mUpdatedDate = updateDate.get(StaticTables.ContentType.QUESTIONNAIRE);
            // For example, a stored time of 1000 ms and a server time of 1000 ms skip the download
            // and complete; a server time of 2000 ms starts it.
            if(isNeedToUpdate(mUpdatedDate)){
                mCallback.onStarted(From.NET);
                mNetRequestList = QuestionnaireClient.getQuestionnaireList(mNetListListener);
            }else{
                mCallback.onCompleted();
            }
        }

        @Override
        public void onFailed(IPLAssException ex) {
            Log.i(TAG, "failed CommonClient listener", ex);
            mNetRequestUpdatedDate = null;
            // WARN when local data was already delivered to the callback, ERROR when there is
            // nothing to show.
            ErrorLevel level = ((mAllQuestionnaires != null) && (mAllQuestionnaires.size() != 0)) ? ErrorLevel.WARN : ErrorLevel.ERROR;
            mCallback.onFailed(ex, From.NET, level);
        }
    };

    private IPLAssClient.Listener<List<Questionnaire> > mNetListListener = new IPLAssClient.Listener<List<Questionnaire> >() {
        @Override
        public void onSucceeded(List<Questionnaire> dataList) {
            Log.v(TAG, "successed list net listener " + dataList.size());
            mNetRequestList = null;
            mAllQuestionnaires= dataList;
            // The new list is kept before saving, so onFinished reports it whether or not the save
            // succeeds.
            mDaoRequestSave = QuestionnaireDao.replaceQuestionnaireList(dataList, mDaoSaveListener);
        }

        @Override
        public void onFailed(IPLAssException ex) {
            Log.i(TAG, "failed list net listener", ex);
            mNetRequestList = null;
            ErrorLevel level = ((mAllQuestionnaires != null) && (mAllQuestionnaires.size() != 0)) ? ErrorLevel.WARN : ErrorLevel.ERROR;
            mCallback.onFailed(ex, From.NET, level);
        }
    };

    private AbstractDao.SaveListener mDaoSaveListener = new AbstractDao.SaveListener() {
        @Override
        public void onSucceeded(AbstractDao.DaoRequest request) {
            Log.v(TAG, "successed dao save listener");
            onFinished();
            // The date is stored after the callback and only on a successful save. After a failed
            // save the stored date still differs from the server's, so the next run downloads
            // again.
            mCallback.onCompleted();
            //マスターデータ更新
            FocoAppPrefs.setUpdateDateForQuestionnaire(mUpdatedDate);
        }

        @Override
        public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
            Log.i(TAG, "failed dao save listener", ex);
            onFinished();
            IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), ex);
            mCallback.onFailed(e, From.NET, ErrorLevel.WARN);
        }

        private void onFinished() {
            mDaoRequestSave = null;
            //フィルター
            Log.v(TAG, "filter started" );
            mAlreadyAnsweredQuestionnaires = filterList(Kind.ALREADY_ANSWERED, mAllQuestionnaires);
            Log.v(TAG, "filter endeded" );
            //返す
            mCallback.onFetched(mAllQuestionnaires, From.NET, Kind.ALL);
            mCallback.onFetched(mAlreadyAnsweredQuestionnaires, From.NET, Kind.ALREADY_ANSWERED);
        }
    };
    /**
     * Only ALREADY_ANSWERED is handled; any other kind returns null. Matching items keep their
     * order from the input list.
     */
    private List<Questionnaire> filterList(Kind kind, List<Questionnaire> originalList ){
        List<Questionnaire> ret = new ArrayList<Questionnaire>();
        //回答済みアンケートフィルター
        if(kind == Kind.ALREADY_ANSWERED){
            for(Questionnaire q : originalList){
                if(q.getAnswerFlag() == true){
                    ret.add(q);
                }
            }
            return ret;
        }
        else{
            return null;
        }
    }

    private boolean isNeedToUpdate(Date serverUpdatedDate) {
        Date d = FocoAppPrefs.getUpdateDateForQuestionnaire();
        // A difference in either direction, or a missing date on either side, triggers a download;
        // only an exact millisecond match skips it.
        return d == null || serverUpdatedDate == null || d.getTime() != serverUpdatedDate.getTime();
    }
}
