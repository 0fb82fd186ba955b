package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;

/**
 * 引き下げで上方向の更新(onRefresh)、末尾までのスクロールで下方向の更新(onRefreshFT)を
 * 要求するListView。どちらもリストにデータがあるときだけ要求する。
 */
public class PullToRefreshListView extends ListView {

	private static final String EMPTY_TEXT_TAG = "emptyText"; // リストにデータがない場合のメッセージ タグ

	/**
	 * 更新要求のリスナー
	 */
	public interface OnRefreshListener {
		/** 引き下げによる更新(上方向) */
		void onRefresh();

		/** 末尾での更新(下方向) */
		void onRefreshFT();
	}

	private enum State {
		IDLE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	protected Context context;
	protected LayoutInflater mInflater;
	protected CharSequence emptyText;

	private OnRefreshListener mOnRefreshListener;

	private View mHeaderView;
	private TextView mHeaderText;
	private View mHeaderProgress;
	private int mHeaderHeight;

	private State mState = State.IDLE;
	private float mDownY = -1;

	private boolean mRefreshingEnabled = true;
	private boolean mPagingEnabled = true;
	private boolean mRefreshingFT = false;
	private int mLastFTCount = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		mInflater = LayoutInflater.from(context);

		// 属性は名前空間なしの emptyText で指定する(リソース参照または文字列)
		if (attrs != null) {
			int emptyTextId = attrs.getAttributeResourceValue(null, EMPTY_TEXT_TAG, 0);
			if (emptyTextId != 0) {
				emptyText = context.getText(emptyTextId);
			} else {
				emptyText = attrs.getAttributeValue(null, EMPTY_TEXT_TAG);
			}
		}

		mHeaderView = mInflater.inflate(R.layout.common_view_list_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.text);
		mHeaderProgress = mHeaderView.findViewById(R.id.progress);
		mHeaderText.setText(R.string.ptr_pull_to_refresh);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		addHeaderView(mHeaderView, null, false);
		updateHeader(State.IDLE, 0);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 末尾の行が見えたら下方向の更新を要求する。件数が変わるまで同じ要求は繰り返さない。
				int count = getDataCount();
				if (mPagingEnabled && !mRefreshingFT && mOnRefreshListener != null && count > 0
						&& count != mLastFTCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
					mRefreshingFT = true;
					mLastFTCount = count;
					mOnRefreshListener.onRefreshFT();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 行のタップは引き下げ用ヘッダーを除いた位置(呼び出し側のアダプタの位置)で通知する
	 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	/**
	 * 上方向の更新の完了を通知する
	 */
	public void onRefreshComplete() {
		updateHeader(State.IDLE, 0);
	}

	/**
	 * 下方向の更新の完了を通知する
	 */
	public void onRefreshCompleteFT() {
		mRefreshingFT = false;
	}

	/**
	 * 末尾での下方向の更新の可否を設定する
	 */
	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	/**
	 * 引き下げによる上方向の更新の可否を設定する
	 */
	public void setRefreshingEnabled(boolean enabled) {
		mRefreshingEnabled = enabled;
		if (!enabled && mState != State.REFRESHING) {
			updateHeader(State.IDLE, 0);
		}
	}

	/**
	 * setAdapterで渡されたアダプタを返す
	 */
	public ListAdapter getWrappedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mRefreshingEnabled && mState != State.REFRESHING && mDownY >= 0
					&& isAtTop() && getDataCount() > 0) {
				int pull = (int) ((ev.getY() - mDownY) / 2);
				if (pull > 0) {
					updateHeader(pull >= mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, pull);
				} else if (mState != State.IDLE) {
					updateHeader(State.IDLE, 0);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mState == State.RELEASE_TO_REFRESH) {
				updateHeader(State.REFRESHING, mHeaderHeight);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (mState == State.PULL_TO_REFRESH) {
				updateHeader(State.IDLE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 先頭まで見えているか(隠れている引き下げ用ヘッダーは高さ0で、並びから外れることがある)
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() <= getHeaderViewsCount()
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/**
	 * 呼び出し側のアダプタの件数(付加された行を除く)
	 */
	private int getDataCount() {
		ListAdapter adapter = getWrappedAdapter();
		return adapter != null ? ((adapter instanceof AdapterWrapper)
				? ((AdapterWrapper) adapter).getWrappedAdapter().getCount() : adapter.getCount()) : 0;
	}

	/**
	 * ヘッダーの表示を状態に合わせる
	 * @param state 状態
	 * @param visibleHeight ヘッダーの見えている高さ
	 */
	private void updateHeader(State state, int visibleHeight) {
		mState = state;
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), visibleHeight - mHeaderHeight,
				mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHeaderText.setText(R.string.ptr_release_to_refresh);
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case REFRESHING:
			mHeaderText.setText(R.string.ptr_refreshing);
			mHeaderProgress.setVisibility(View.VISIBLE);
			break;
		default:
			mHeaderText.setText(R.string.ptr_pull_to_refresh);
			mHeaderProgress.setVisibility(View.GONE);
			break;
		}
	}
}
