/*
 * Creates a RequestListener typed to the caller's element type, from an adapter that the caller
 * holds only as a wildcard type.
 */
package jp.co.prinera.fooop.connect.history.view;

import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;

public class RequestListenerFactory<T> {
    @SuppressWarnings("unchecked")
    public RequestListener<T> create(StaticTables.BorderMethod               method
                                   , PullToRefreshEndlessAsyncListView<?>    listView
                                   , HistoryListAdapter<?> listAdapter
                                   , IPLAssClient.RequestTask                requestHistory) {
        // This cast is not checked at run time. The caller must pass an adapter whose element type
        // is T, or a ClassCastException surfaces later when its items are read.
        return new RequestListener<T>(method
                                    , listView
                                    , (HistoryListAdapter<T>)listAdapter
                                    , requestHistory);
    }
}
