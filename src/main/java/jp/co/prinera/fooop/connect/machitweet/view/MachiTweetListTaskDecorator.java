/*
 * Loads further pages of tweets for the pull-to-refresh list: an upper task asks for items newer
 * than the offset item, a lower task for older ones. getData builds a paged query from the current
 * condition and the offset's content ID. ClientListener wraps each result as a MachiTweetListItem,
 * passes the list to the adapter's matching completion method and the optional CompleteListener,
 * and then ends the refresh indicator for that direction. The latest request task is held until
 * its response or failure arrives.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.common.view.list.RefreshableAsyncArrayAdapter;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetListActivity;

/**
 * MachiTweet-list-Activity用のTaskDecorator。
 */

public class MachiTweetListTaskDecorator implements RefreshableAsyncArrayAdapter.TaskDecorator<MachiTweetListItem> {

	/** プルするListViewの参照 */
	private PullToRefreshEndlessAsyncListView<?> mListView;
	/** 表示するAdapterの参照 */
	private MachiTweetListAdapter mAdapter;
	/** 直前のRequestTask */
	private IPLAssClient.RequestTask mRequestTask;
	/** つぶやき一覧取得条件 */
	private MachiTweetCondition mCondition;
	/** TaskDecoratorの完了リスナー */
	private CompleteListener mCompleteListener;

	/**
	 * コンストラクタ
	 * @param listView プルするListViewの参照
	 * @param adapter 表示するAdapterの参照
	 * @param requestTask 直前のRequestTask
	 * @param listener 完了リスナー
	 * @param condition つぶやき一覧取得条件
	 */
	public MachiTweetListTaskDecorator(PullToRefreshEndlessAsyncListView<?> listView,
			MachiTweetListAdapter adapter, IPLAssClient.RequestTask requestTask,
			CompleteListener listener, MachiTweetCondition condition) {
		mListView = listView;
		mAdapter = adapter;
		mRequestTask = requestTask;
		mCompleteListener = listener;
		mCondition = condition;
	}

	@Override
	public void setUpperTask(MachiTweetListItem offsetItem) {
		// 上方向に取得
		getData(offsetItem, StaticTables.BorderMethod.NEWER);
	}

	@Override
	public void setLowerTask(MachiTweetListItem offsetItem) {
		// 下方向に取得
		getData(offsetItem, StaticTables.BorderMethod.OLDER);
	}

	@Override
	public int getPagingSize() {
		// 20固定
		return 20;
	}

	/**
	 * 取得条件を更新する
	 * @param condition 新しい条件
	 */
	public void setMachiTweetCondition(MachiTweetCondition condition) {
		// Only fetches started after this call use the new condition.
		mCondition = condition;
	}

	/**
	 * Offsetアイテムを基準点としたデータを取得する。
	 * @param offsetItem 基準点となるアイテム
	 */
	private void getData(MachiTweetListItem offsetItem, StaticTables.BorderMethod borderMethod) {
		// With no condition, no request is sent, so neither the adapter nor the list view hears
		// anything back.
		if (mCondition != null) {
			mRequestTask = MachiTweetListActivity.searchMachiTweet(mCondition.paging(offsetItem.getContentId(), borderMethod), new ClientListener(borderMethod));
		}
	}

	private class ClientListener extends IPLAssClient.Listener<List<MachiTweet>> {
		private StaticTables.BorderMethod mBorderMethod;

		/**
		 * The direction is kept so the response reaches the matching end of the list.
		 */
		public ClientListener(StaticTables.BorderMethod borderMethod) {
			mBorderMethod = borderMethod;
		}

		@Override
		public void onSucceeded(List<MachiTweet> result) throws IPLAssException {
			List<MachiTweetListItem> newList;
			// A null result skips the adapter and CompleteListener but still ends the refresh
			// indicator below.
			if (result != null) {
				newList = new ArrayList<MachiTweetListItem>();
				for (MachiTweet machiTweet : result) {
					newList.add(new MachiTweetListItem(machiTweet));
				}

				if (StaticTables.BorderMethod.NEWER.equals(mBorderMethod)) {
					mAdapter.onCompleteUpperTask(newList);
				} else if (StaticTables.BorderMethod.OLDER.equals(mBorderMethod)) {
					mAdapter.onCompleteLowerTask(newList);
				}

				if (mCompleteListener != null) {
					mCompleteListener.onComplete(newList);
				}
			}

			// The indicator matches the direction: NEWER uses onRefreshComplete and OLDER uses
			// onRefreshCompleteFT.
			if (StaticTables.BorderMethod.NEWER.equals(mBorderMethod)) {
				mListView.onRefreshComplete();
			} else if (StaticTables.BorderMethod.OLDER.equals(mBorderMethod)) {
				mListView.onRefreshCompleteFT();
			}

			mRequestTask = null;
		}

		@Override
		public void onFailed(IPLAssException ex) {
			// On failure the list stays unchanged and only this direction's refresh indicator is
			// ended.
			mRequestTask = null;
			if (StaticTables.BorderMethod.NEWER.equals(mBorderMethod)) {
				mListView.onRefreshComplete();
			} else if (StaticTables.BorderMethod.OLDER.equals(mBorderMethod)) {
				mListView.onRefreshCompleteFT();
			}
		}
	}

	public interface CompleteListener {
		public void onComplete(List<MachiTweetListItem> newList);
	}
}
