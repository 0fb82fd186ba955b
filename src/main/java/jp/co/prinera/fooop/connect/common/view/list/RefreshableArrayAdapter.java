/*
 * Ties an ArrayAdapter to the synchronous PullToRefreshEndlessListView refresh contract. A
 * subclass supplies a page size and a per-page item fetch, and this class wraps them in a
 * DefaultRefreshListener that the list view can call.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.util.List;

import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessListView.DefaultRefreshListener;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessListView.RefreshListener;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessListView.Refreshable;

/**
 * 非同期リスナーを結合するアダプタ.
 */
public abstract class RefreshableArrayAdapter<T> extends ArrayAdapter<T> implements Refreshable<List<T>> {

	public RefreshableArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public RefreshListener<List<T>> getRefreshListener() {
		// A new listener is built on each call, and getPagingSize() is read at that moment, so a
		// later change to the page size reaches only listeners made afterwards.
		return new DefaultRefreshListener<T>(this, getPagingSize()) {
			@Override
			public List<T> getItems(int pageCount) throws IOException {
				return RefreshableArrayAdapter.this.getItemsOnRefresh(pageCount);
			}
		};
	}

	/**
	 * ページング情報を返す
	 */
	public abstract int getPagingSize();

	/**
	 * リストアイテムを取得する.
	 * {@link #getItemsOnRefresh(int)}の実体としてLoader等を作ると良い。
	 * @return {@link List}
	 */
	public abstract List<T> getItemsOnRefresh(int pageCount) throws IOException;
}
