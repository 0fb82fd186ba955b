/*
 * Receives the result of one history page request and hands it to the list adapter and the list
 * view. The border method given at construction picks the path: NEWER passes the result to the
 * adapter's upper-task handler and ends the pull-down refresh, and OLDER passes it to the
 * lower-task handler and ends the footer refresh. Any other method leaves both the adapter and the
 * list view untouched.
 */
package jp.co.prinera.fooop.connect.history.view;

import java.util.List;

import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;

public class RequestListener<T> extends IPLAssClient.Listener<List<T>> {
    private StaticTables.BorderMethod            mMethod;
    private PullToRefreshEndlessAsyncListView<?> mListView;
    private HistoryListAdapter<T>                mListAdapter;
    private IPLAssClient.RequestTask             mRequestHistory;

    public RequestListener(StaticTables.BorderMethod               method
                         , PullToRefreshEndlessAsyncListView<?>    listView
                         , HistoryListAdapter<T> listAdapter
                         , IPLAssClient.RequestTask                requestHistory) {

        mMethod         = method;
        mListView       = listView;
        mListAdapter    = listAdapter;
        mRequestHistory = requestHistory;
    }

    @Override
    public void onSucceeded(final List<T> result) throws IPLAssException {
        // A null result returns here, before either branch, so neither the adapter nor the list
        // view is told that the request ended.
        if (result == null || 0 > result.size()) return;
        if (StaticTables.BorderMethod.NEWER.equals(mMethod)) {
            mListAdapter.onCompleteUpperTask(result);
            mListView.onRefreshComplete();
        } else if (StaticTables.BorderMethod.OLDER.equals(mMethod)) {
            mListAdapter.onCompleteLowerTask(result);
            mListView.onRefreshCompleteFT();
        }
        mRequestHistory = null;
    }

    /**
     * Failures take the same split as success: the exception goes to the matching failure handler
     * on the adapter, and then the same refresh indicator is ended.
     */
    @Override
    public void onFailed(final IPLAssException ex) {
        if (StaticTables.BorderMethod.NEWER.equals(mMethod)) {
            mListAdapter.onFailedUpperTask(ex);
            mListView.onRefreshComplete();
        } else if (StaticTables.BorderMethod.OLDER.equals(mMethod)) {
            mListAdapter.onFailedLowerTask(ex);
            mListView.onRefreshCompleteFT();
        }
        mRequestHistory = null;
    }
}
