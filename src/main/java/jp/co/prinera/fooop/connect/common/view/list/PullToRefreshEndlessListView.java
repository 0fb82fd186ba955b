package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.zalsavel.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * ページ番号で項目を読み込むリスナー(DefaultRefreshListener)で上下の更新を行うリスト。
 * 読み込みはバックグラウンドで行い、終わるとリストの更新表示を完了させる。
 */
public class PullToRefreshEndlessListView<T> extends PullToRefreshEndlessAsyncListView<T> {
	private static final String TAG = PullToRefreshEndlessListView.class.getSimpleName();

	public PullToRefreshEndlessListView(Context context) {
		super(context);
	}

	public PullToRefreshEndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshEndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface Refreshable<T> extends PullToRefreshEndlessAsyncListView.Refreshable<T> {
		@Override
		RefreshListener<T> getRefreshListener();
	}

	public interface RefreshListener<T> extends PullToRefreshEndlessAsyncListView.RefreshListener<T> {
	}

	@Override
	public void setRefreshListener(PullToRefreshEndlessAsyncListView.RefreshListener<T> r) {
		// 読み込み完了時にこのリストの更新表示を終わらせるため、リスナーにリストを渡す
		if (r instanceof DefaultRefreshListener) {
			((DefaultRefreshListener<?>) r).mListView = this;
		}
		super.setRefreshListener(r);
	}

	public static abstract class DefaultRefreshListener<I> implements RefreshListener<List<I>> {

		private ArrayAdapter<I> mAdapter;

		private int mPagingSize;

		private PullToRefreshListView mListView;

		public DefaultRefreshListener(ArrayAdapter<I> adapter, int pagingSize) {
			mAdapter = adapter;
			mPagingSize = pagingSize;
		}

		/**
		 * 指定ページの項目を読み込む(バックグラウンドで呼ばれる)
		 * @param pageCount ページ番号(0から)
		 */
		public abstract List<I> getItems(int pageCount) throws IOException;

		@Override
		public int getPagingSize() {
			return mPagingSize;
		}

		@Override
		public void processUpperTask() {
			// 先頭ページから読み直す
			load(0, true);
		}

		@Override
		public void processLowerTask() {
			// 読み込み済みの件数から次のページを求める
			load(mPagingSize > 0 ? mAdapter.getCount() / mPagingSize : 0, false);
		}

		@Override
		public void setResultUpper(List<I> results) {
			mAdapter.clear();
			for (I item : results) {
				mAdapter.add(item);
			}
		}

		@Override
		public void setResultLower(List<I> results) {
			for (I item : results) {
				mAdapter.add(item);
			}
		}

		private void load(final int pageCount, final boolean upper) {
			new AsyncTask<Void, Void, List<I>>() {
				@Override
				protected List<I> doInBackground(Void... params) {
					try {
						return getItems(pageCount);
					} catch (IOException e) {
						Log.w(TAG, "failed to get items of page " + pageCount, e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(List<I> items) {
					if (items != null) {
						if (upper) {
							setResultUpper(items);
						} else {
							setResultLower(items);
						}
					}
					if (mListView != null) {
						if (upper) {
							mListView.onRefreshComplete();
						} else {
							mListView.onRefreshCompleteFT();
						}
					}
				}
			}.execute();
		}
	}
}
