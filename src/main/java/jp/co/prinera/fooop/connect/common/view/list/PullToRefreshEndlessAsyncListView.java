/*
 * Pull-to-refresh list that requires its adapter to implement Refreshable and wraps it in an
 * EndlessAdapter sized by the listener's paging size. The adapter's RefreshListener receives the
 * pull at the top as processUpperTask and the pull at the bottom as processLowerTask. Results come
 * back through setResultUpper and setResultLower. DefaultRefreshListener implements this over an
 * ArrayAdapter: it hands the first or last item to a TaskDecorator for the next load and caps each
 * merged batch at the paging size.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.zalsavel.util.ScreenUtils;

import java.util.Collections;
import java.util.List;

import jp.co.prinera.fooop.connect.R;

public class PullToRefreshEndlessAsyncListView<T> extends PullToRefreshListView {
	public PullToRefreshEndlessAsyncListView(Context context) {
		super(context);
	}

	public PullToRefreshEndlessAsyncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the constructors given attributes read divider settings; the one-argument
		// constructor keeps the inherited defaults.
		settingDivider(attrs);
	}

	public PullToRefreshEndlessAsyncListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		settingDivider(attrs);
	}

	private void settingDivider(AttributeSet attrs) {
		// Reads the standard android:divider and android:dividerHeight attributes straight from
		// the XML set; a zero resource id or an empty height leaves that setting untouched.
		int dividerResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "divider", 0);
		String dividerHeight = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dividerHeight");
		if (dividerResource != 0)
			setDivider(getResources().getDrawable(dividerResource));
		if (!TextUtils.isEmpty(dividerHeight))
			setDividerHeight(ScreenUtils.parseDipAndToPixel(context, dividerHeight));
	}
	
	/* {{ RefreshListener classes */
	public interface Refreshable<T> {
		RefreshListener<T> getRefreshListener();
	}

	public interface RefreshListener<T> {
		void processUpperTask();
		void processLowerTask();
		void setResultUpper(T results);
		void setResultLower(T results);
		int getPagingSize();
	}

	private RefreshListener<T> mRefreshListener;
	public void setRefreshListener(RefreshListener<T> r) {
		mRefreshListener = r;
		// onRefresh maps to the upper task and onRefreshFT to the lower one; the field is read at
		// call time, so a later setRefreshListener takes effect for both.
		super.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				mRefreshListener.processUpperTask();
			}

			public void onRefreshFT() {
				mRefreshListener.processLowerTask();
			}
		});
	}
	/* }} */

	/* {{ ListAdapter methods */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is ignored, leaving any previously set adapter in place.
		if (adapter != null) {
			if (!(adapter instanceof Refreshable))
				throw new IllegalStateException("adapter should be implemented Refreshable");

			Refreshable<T> refreshable = (Refreshable) adapter;
			// The listener must be set before the wrapper is built, since the wrapper's page size
			// comes from it.
			setRefreshListener(refreshable.getRefreshListener());

			EndlessAdapter endlessAdapter = new EndlessAdapter(adapter, mRefreshListener.getPagingSize(), emptyText) {
				@Override
				protected View getPendingView(ViewGroup parent) {
					return mInflater.inflate(R.layout.common_view_list_endress_footer, null);
				}
				
				@Override
				protected View getDummyView(ViewGroup parent) {
					return mInflater.inflate(R.layout.common_view_list_endress_dummy, null);
				}
				
				@Override
				protected View getEmptyView(ViewGroup parent) {
					return mInflater.inflate(R.layout.common_view_list_empty, null);
				}

				@Override
				protected boolean cacheInBackground() throws Exception {
					return false;
				}

				@Override
				protected void appendCachedData() {

				}
			};
			super.setAdapter(endlessAdapter);
		}
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		// Unwraps the EndlessAdapter so callers get back the adapter they passed to setAdapter.
		EndlessAdapter adapter = (EndlessAdapter) super.getWrappedAdapter();
		return adapter == null ? null : adapter.getWrappedAdapter();
	}
	/* }} */

	public static abstract class DefaultRefreshListener<I> implements RefreshListener<List<I>> {

		private ArrayAdapter<I> mAdapter;

		private RefreshableAsyncArrayAdapter.TaskDecorator<I> mTaskDecorator;

		public int getPagingSize() {
			// Without a decorator the size is 0, which makes both setResult methods add nothing.
			return mTaskDecorator != null ?  mTaskDecorator.getPagingSize() : 0;
		}

		public DefaultRefreshListener(ArrayAdapter<I> adapter, RefreshableAsyncArrayAdapter.TaskDecorator<I> taskDecorator) {
			mAdapter = adapter;
			mTaskDecorator = taskDecorator;
		}


		@Override
		public void setResultUpper(List<I> results) {
			// ページングサイズを超える場合は末尾側の件数分のみ残す
			if (results.size() > getPagingSize()) {
				Collections.reverse(results);
				results = results.subList(0, getPagingSize());
				Collections.reverse(results);  // 昇順に直す
			}

			// Inserting at i rather than 0 puts the batch at the top in its own order.
			for (int i = 0; i < results.size(); i++) {
				mAdapter.insert(results.get(i), i);
			}
		}

		@Override
		public void setResultLower(List<I> results) {
			// Appends only the first paging-size items after the current last item.
			for (int i = 0; i < results.size() && getPagingSize() > i; i++) {
				mAdapter.add(results.get(i));
			}
		}

		@Override
		public void processUpperTask() {
			if (mTaskDecorator != null)
				mTaskDecorator.setUpperTask(getHeaderItem());
		}

		@Override
		public void processLowerTask() {
			if (mTaskDecorator != null)
				mTaskDecorator.setLowerTask(getFooterItem());
		}

		private I getHeaderItem() {
			// An empty or absent adapter yields null, which is passed on to the decorator.
			return mAdapter != null && !mAdapter.isEmpty() ? mAdapter.getItem(0) : null;
		}

		private I getFooterItem() {
			return mAdapter != null && !mAdapter.isEmpty() ? mAdapter.getItem(mAdapter.getCount() - 1) : null;
		}

	}
}
