/*
 * Shows MachiTweet entries in two tabs. The "all" tab is filtered by a search condition and the
 * "my" tab is limited to the stored member id, and each tab has its own list view, adapter,
 * completion flag and request task. refreshList starts a search for the shown tab only when that
 * tab's flag is clear. A ClientListener then builds a fresh adapter, sets the flag, stores the
 * adapter back into the activity and requests like counts. Intents, the search screen, tapped
 * member, mood and hashtag links and the clear button all replace mAllCondition and re-run the
 * all-tab search. Results from the detail screen patch likes, edits and deletions into both
 * adapters, and onPause cancels every outstanding request.
 */
package jp.co.prinera.fooop.connect.machitweet.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.ListListener;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.SaveListener;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MachiTweetSearchHistoryDao;
import jp.co.prinera.fooop.connect.base.dao.MoodDao;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.Listener;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.RequestTask;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.LikeModel.ControlFlag;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.MachiTweetSearchHistory;
import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.common.StaticTables.LikeType;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetCondition;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListAdapter;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListAdapter.LinkType;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListItem;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListTaskDecorator;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListTaskDecorator.CompleteListener;

public class MachiTweetListActivity extends TabBaseGlobalMenuActivity {

	/**
	 * Extra keys read from returned results: PARAM_MACHI_TWEET_CONDITION carries the
	 * MachiTweetCondition from the search screen, and the other three carry a MachiTweetListItem
	 * from the detail screen to be liked, updated or deleted in the lists.
	 */
	public static final String PARAM_MACHI_TWEET_CONDITION = "machiTweetCondition";
	public static final String PARAM_DELETE_MACHI_TWEET = "machiTweetDelete";
	public static final String PARAM_UPDATE_MACHI_TWEET = "updateMachiTweet";
	public static final String PARAM_LIKE_MACHI_TWEET = "machiTweetLike";

	private static final String TAG = MachiTweetListActivity.class.getSimpleName();

	/**
	 * Request codes matched in onActivityResult to tell a search-screen result from a
	 * detail-screen result.
	 */
	private static final int REQUEST_SEARCH_ACTIVITY = 100;
	private static final int REQUEST_DETAIL_ACTIVITY = 101;

	// タブ
	private static final String TAG_ALL = "all";
	private static final String TAG_MY = "my";

	private PullToRefreshEndlessAsyncListView<?> mAllListView;
	private PullToRefreshEndlessAsyncListView<?> mMyListView;
	/**
	 * Set once a fetch for that tab has finished, whether it succeeded or failed. While set,
	 * switching back to the tab keeps the shown list instead of fetching again. onNewIntent and a
	 * successful post clear both flags.
	 */
	private boolean mAllComplete = false;
	private boolean mMyComplete = false;
	/**
	 * Assigned only in the tab-change listener, so it stays null until the first tab change.
	 */
	private String mCurrentTabId; // 現在のタブID
	/**
	 * Handles of outstanding requests, kept so onPause can cancel them. The like, history and mood
	 * handles are also cleared in their own callbacks.
	 */
	private RequestTask mAllRequestTask;
	private RequestTask mMyRequestTask;
	private RequestTask mLikeRequestTask;
	private DaoRequest mHistoryRequest;
	private DaoRequest mSearchMoodListRequest;

	// Listview adapter
	private MachiTweetListAdapter mAllAdapter;
	private MachiTweetListAdapter mMyAdapter;

	/**
	 * Filter for the all tab; the search bar text comes from its content name. The my tab builds
	 * its own condition on each fetch.
	 */
	private MachiTweetCondition mAllCondition;
	/**
	 * mGetMoodComplete gates the search bar, and mExistMood is passed to the search screen.
	 */
	private boolean mGetMoodComplete = false;
	private boolean mExistMood = false;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MachiTweetListActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above
		// it cleared and receives onNewIntent instead of a new instance being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Hash
	 * @param context
	 * @param hasgtag
	 * @return
	 */
	public static Intent createIntent(Context context, String hasgtag) {
		Intent intent = new Intent(context, MachiTweetListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A null tag adds no extra, so the intent then behaves like the plain variant.
		if (hasgtag != null) {
			intent.putExtra("hashTag", hasgtag);
		}
		return intent;
	}

	public static Intent createIntent(Context context, LinkType linkType,
			String id, String contentName) {
		Intent intent = new Intent(context, MachiTweetListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Extras are added only when both id and name are non-null, matching applyIntentParams,
		// which needs both halves of a pair. Link types other than MEMBER and MOOD add nothing.
		switch (linkType) {
		case MEMBER:
			if (id != null && contentName != null) {
				intent.putExtra("memberId", id);
				intent.putExtra("nickname", contentName);
			}
			break;
		case MOOD:
			if (id != null && contentName != null) {
				intent.putExtra("moodId", id);
				intent.putExtra("moodName", contentName);
			}
			break;
		default:
			break;
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreat()");
		// No list is fetched here; the first fetch comes from onResume, which finds no request
		// tasks and calls refreshList.
		super.onCreate(savedInstanceState);

		/**********************************
		 * 画面コンポーネントの生成
		 **********************************/
		inflateContentView(R.layout.machi_tweet_list);
		setTitleGlobalMenuButton();
		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		showTitleLogo();

		/**********************************
		 * タブの生成
		 **********************************/
		setTabHost(R.id.tab_host);
		// The tab listener is registered before applyIntentParams runs, so a switch to the all tab
		// made there goes through onTabChanged.
		initList();
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (TAG_ALL.equals(tabId)) {
					LogManager.getInstance().write("tweet_list", "touch_tab", Arrays.asList("all"));
				} else if (TAG_MY.equals(tabId)) {
					LogManager.getInstance().write("tweet_list", "touch_tab", Arrays.asList("my_tweets"));
				}
				// refreshList then fetches the newly shown tab only if its complete flag is clear.
				mCurrentTabId = tabId;
				refreshList();
			}

		});

		// Intentからパラメーター取得
		applyIntentParams(getIntent());

		// ムード取得
		requestMoodList();
	}

	/**
	 * Both callbacks mark the mood fetch finished, so the search bar becomes usable even after a
	 * failure; only a non-empty list sets mExistMood. Clearing the handle lets onResume tell a
	 * request cancelled by onPause (handle null, flag false) from one still running.
	 */
	private void requestMoodList() {
		mSearchMoodListRequest = MoodDao.getMoodList(new ListListener<Mood>() {

			@Override
			public void onSucceeded(DaoRequest request, List<Mood> result) {
				mSearchMoodListRequest = null;
				mGetMoodComplete = true;
				mExistMood = (result != null && result.size() > 0);
			}

			@Override
			public void onFailed(DaoRequest request, DaoException ex) {
				mSearchMoodListRequest = null;
				mGetMoodComplete = true;
				mExistMood = false;
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyIntentParams(intent);
		// Both flags are cleared so each tab fetches again: the shown tab right away and the other
		// when it is next selected.
		mAllComplete = false;
		mMyComplete = false;
		refreshList();
	}

	private void applyIntentParams(Intent intent) {

		// All three extras feed one condition object, so they combine. With hashTag and a member
		// pair both present, the condition carries the tag and the member id, and contentName ends
		// as the nickname because later blocks overwrite it. mAllCondition is replaced only if
		// some extra is present; otherwise the previous filter stays.
		boolean hasNewCondition = false;
		MachiTweetCondition condition = MachiTweetCondition.create();

		// Hash
		String hashTag = intent.getStringExtra("hashTag");
		if (hashTag != null) {
			Log.d(TAG, "here!!! " + hashTag);
			hasNewCondition = true;
			condition.setMachiTweetTag(hashTag);
			condition.setContentName(hashTag);
			mAllCondition = condition;
		}

		// Member
		String memberId = intent.getStringExtra("memberId");
		String nickname = intent.getStringExtra("nickname");
		if (memberId != null && nickname != null) {
			Log.d(TAG, "here!!! " + memberId + " " + nickname);
			hasNewCondition = true;
			condition.setMemberId(memberId);
			condition.setContentName(nickname);
			mAllCondition = condition;
		}

		// Mood
		String moodId = intent.getStringExtra("moodId");
		String moodName = intent.getStringExtra("moodName");
		if (moodId != null && moodName != null) {
			Log.d(TAG, "here!!! " + moodId + " " + moodName);
			hasNewCondition = true;
			condition.setMoodId(moodId);
			condition.setContentName(moodName);
			mAllCondition = condition;
		}

		// Switching tabs fires onTabChanged, which records the tab and calls refreshList.
		if (hasNewCondition) {
			// 全てのタブへ移動
			if (!TAG_ALL.equals(mCurrentTabId)) {
				getTabHost().setCurrentTabByTag(TAG_ALL);
			}
		}
	}

	@Override
	protected List<TabSpec> prepareTabs() {
		// Supplies the two tabs in order, all first and then my. Their tags are the strings every
		// other method compares against getCurrentTabTag.
		List<TabSpec> tabs = new ArrayList<TabSpec>();
		TabHost tabhost = getTabHost();
		TabSpec spec;

		/**********************************
		 * 全てのストーリータブ生成
		 **********************************/
		spec = tabhost.newTabSpec(TAG_ALL);
		spec.setIndicator(CustomTabIndicator.create(this)
				.text(R.string.common_all)
				.icon(R.drawable.list_icon_all))
				.setContent(R.id.machi_tweet_list_tab_all);
		tabs.add(spec);

		/**********************************
		 * マイストーリータブ生成
		 **********************************/
		spec = tabhost.newTabSpec(TAG_MY);
		spec.setIndicator(CustomTabIndicator.create(this)
				.text(R.string.tweet_list_tab_mytweet)
				.icon(R.drawable.list_icon_mytweet))
				.setContent(R.id.machi_tweet_list_tab_my);
		tabs.add(spec);

		return tabs;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 結果が成功だった場合
		if (resultCode == RESULT_OK && requestCode == REQUEST_SEARCH_ACTIVITY) {
			// 検索バー位置にキーワードを表示する
			MachiTweetCondition scondition = (MachiTweetCondition) data
					.getSerializableExtra(PARAM_MACHI_TWEET_CONDITION);
			// A null condition leaves the current filter and list untouched. Otherwise the running
			// all-tab search is cancelled before a new one starts with the returned condition.
			if (scondition != null) {
				// 全タブの検索をし直す
				mAllCondition = scondition;
				updateSearchBar();
				setProgressVisibility(true);
				cancelAllRequest();
				mAllRequestTask = searchMachiTweet(mAllCondition,
						new ClientListener(TAG_ALL, mAllCondition));
			}
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_MACHI_TWEET_POST) {
			// Both flags are cleared and the shown tab refetches at once; the other tab refetches
			// when selected.
			mAllComplete = false;
			mMyComplete = false;
			refreshList();
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_DETAIL_ACTIVITY) {

			// いいね表示更新
			MachiTweetListItem selectItem = (MachiTweetListItem) data
					.getSerializableExtra(PARAM_LIKE_MACHI_TWEET);
			// Each of the three extras is applied on its own when present and to both adapters, so
			// a detail visit that both liked and edited an entry patches both.
			if (selectItem != null) {
				updateLikeCountView(selectItem);
			}

			// つぶやきの変更を反映
			MachiTweetListItem updateItem = (MachiTweetListItem) data
					.getSerializableExtra(PARAM_UPDATE_MACHI_TWEET);
			if (updateItem != null) {
				updateMachiTweetList(updateItem);
			}

			// つぶやきから消す
			MachiTweetListItem deleteItem = (MachiTweetListItem) data
					.getSerializableExtra(PARAM_DELETE_MACHI_TWEET);
			if (deleteItem != null) {
				deleteMachiTweetFromList(deleteItem);
			}
		}
	}

	private void initList() {
		mAllListView = (PullToRefreshEndlessAsyncListView<?>) findViewById(R.id.listview_all);
		mAllListView.setOnItemClickListener(mItemClickListener);

		// 検索バー
		findViewById(R.id.search_bar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps do nothing until the mood request has finished, since mExistMood is
						// passed to the search screen.
						if (mGetMoodComplete) {
							LogManager.getInstance().write("tweet_list", "touch_refine", null);
							startActivityForResult(
									MachiTweetSearchListActivity.createIntent(
											MachiTweetListActivity.this,
											mExistMood), REQUEST_SEARCH_ACTIVITY);
						}
					}
				});
		findViewById(R.id.search_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ProgressBar　表示
						LogManager.getInstance().write("tweet_list", "touch_clear_refinement", null);
						setProgressVisibility(true);


						// The filter becomes an empty condition, which updateSearchBar shows as
						// blank text with the mono04 icon colour.
						mAllCondition = MachiTweetCondition.create();

						// 検索バーのテキスト変更
						updateSearchBar();

						// 全ての検索を行う
						cancelAllRequest();
						mAllRequestTask = searchMachiTweet(mAllCondition,
								new ClientListener(TAG_ALL, mAllCondition));
					}
				});

		mMyListView = (PullToRefreshEndlessAsyncListView<?>) findViewById(R.id.listview_my);
		mMyListView.setOnItemClickListener(mItemClickListener);
	}

	private void refreshList() {
		// Nothing is fetched for a tab whose complete flag is set, so switching tabs back and
		// forth keeps the shown lists. The my tab builds its condition from the stored member id
		// on every fetch, while the all tab reuses mAllCondition and creates an empty one the
		// first time.
		String tabId = getTabHost().getCurrentTabTag();
		if (TAG_ALL.equals(tabId)) {
			if (!mAllComplete) {
				setProgressVisibility(true);
				if (mAllCondition == null) {
					mAllCondition = MachiTweetCondition.create();
				}

				updateSearchBar();
				mAllRequestTask = searchMachiTweet(mAllCondition,
						new ClientListener(tabId, mAllCondition));
			}
		} else if (TAG_MY.equals(tabId)) {
			if (!mMyComplete) {
				setProgressVisibility(true);
				MachiTweetCondition condition = MachiTweetCondition.create().memberId(
						FocoAppPrefs.getMemberId());
				mMyRequestTask = searchMachiTweet(condition,
						new ClientListener(tabId, condition));
			}
		}
	}

	/**
	 * いいね件数を更新
	 *
	 * @param machiTweetList
	 */
	private void updateLikeCount(final MachiTweetListAdapter adapter,
			List<MachiTweetListItem> machiTweetList) {
		// Items are keyed by content id, so duplicates collapse and each id is sent once. For
		// items [a, b, a'] where a and a' share id x, the request carries x and b's id, and the
		// count returned for x lands on a' only.
		final Map<String, MachiTweetListItem> map = new HashMap<String, MachiTweetListItem>();
		for (MachiTweetListItem item : machiTweetList) {
			map.put(item.getContentId(), item);
		}

		// サーバーへ取得
		mLikeRequestTask = LikeClient.getLikeDetail(LikeType.BOTH, new ArrayList<String>(
				map.keySet()), new Listener<List<LikeModel>>() {

			@Override
			public void onSucceeded(final List<LikeModel> list) throws IPLAssException {
				// A null list leaves the items as they were; the handle is cleared either way.
				if (list != null) {
					updateLikeCountView(list, map, adapter);
				}
				mLikeRequestTask = null;
			}

			@Override
			public void onFailed(IPLAssException ex) {
				mLikeRequestTask = null;
			}
		});
	}

	private void updateLikeCountView(final List<LikeModel> list,
			Map<String, MachiTweetListItem> map, MachiTweetListAdapter adapter) {
		// Likes whose content id is not in the map are skipped, and the adapter is notified once
		// after all items are patched.
		for (LikeModel like : list) {
			MachiTweetListItem item = map.get(like.getContentId());
			if (item != null) {
				item.setLikeCount(like.getLikeCount());
				item.setControlFlag(like.getControlFlag());
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Matches with List.indexOf, so it relies on MachiTweetListItem.equals. The first equal item
	 * in each adapter gets the returned count and is marked ALREADY_PUSHED; this runs for the item
	 * returned under PARAM_LIKE_MACHI_TWEET.
	 */
	private void updateLikeCountView(MachiTweetListItem item) {
		if (mAllAdapter != null && mAllAdapter.getList() != null) {
			List<MachiTweetListItem> list = mAllAdapter.getList();

			int index = list.indexOf(item);
			if (index != -1) {
				list.get(index).setLikeCount(item.getLikeCount());
				list.get(index).setControlFlag(ControlFlag.ALREADY_PUSHED);
				mAllAdapter.notifyDataSetChanged();
			}
		}

		if (mMyAdapter != null && mMyAdapter.getList() != null) {
			List<MachiTweetListItem> list = mMyAdapter.getList();

			int index = list.indexOf(item);
			if (index != -1) {
				list.get(index).setLikeCount(item.getLikeCount());
				list.get(index).setControlFlag(ControlFlag.ALREADY_PUSHED);
				mMyAdapter.notifyDataSetChanged();
			}
		}
	}

	private void updateMachiTweetList(MachiTweetListItem item) {
		// Each adapter is redrawn only when its updateItem returns true.
		if (mAllAdapter != null && mAllAdapter.getList() != null) {
			boolean result = mAllAdapter.updateItem(item);
			if (result) {
				mAllAdapter.notifyDataSetChanged();
			}
		}

		if (mMyAdapter != null && mMyAdapter.getList() != null) {
			boolean result = mMyAdapter.updateItem(item);
			if (result) {
				mMyAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The first equal item is removed from both lists. When a list becomes empty and its tab is
	 * shown, the no-data message appears in that tab's overlay; a hidden tab that empties shows no
	 * message.
	 */
	private void deleteMachiTweetFromList(MachiTweetListItem item) {
		if (mAllAdapter != null && mAllAdapter.getList() != null) {
			List<MachiTweetListItem> list = mAllAdapter.getList();
			list.remove(item);
			mAllAdapter.notifyDataSetChanged();
			if (list.size() == 0) {
				if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
					showProgressError(getString(R.string.webapi_040_001_nodata));
				}
			}
		}

		if (mMyAdapter != null && mMyAdapter.getList() != null) {
			List<MachiTweetListItem> list = mMyAdapter.getList();
			list.remove(item);
			mMyAdapter.notifyDataSetChanged();
			if (list.size() == 0) {
				if (TAG_MY.equals(getTabHost().getCurrentTabTag())) {
					showProgressError(getString(R.string.webapi_040_001_nodata));
				}
			}
		}
	}

	private void setProgressVisibility(boolean isVisible) {
		// Showing restores the spinner and loading text, while hiding removes the whole overlay.
		// Only the shown tab's overlay is touched, and nothing happens when no tab tag matches.
		View layout = currentProgresslayout();
		if (layout == null) {
			return;
		}
		if (isVisible) {
			layout.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
			setProgressStatus(layout, getString(R.string.webapi_common_loading));
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	private void showProgressError(String message) {
		// Leaves the overlay visible, with the spinner hidden and the message in its status text.
		View layout = currentProgresslayout();
		if (layout == null) {
			return;
		}
		layout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		setProgressStatus(layout, message);
	}

	/**
	 * Chooses by the tab shown now, unlike ClientListener.progressLayout.
	 */
	private View currentProgresslayout() {
		View layout = null;
		if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
			layout = findViewById(R.id.progress_layout_all);
		} else if (TAG_MY.equals(getTabHost().getCurrentTabTag())) {
			layout = findViewById(R.id.progress_layout_my);
		}
		return layout;
	}

	private void setProgressStatus(View layout, String message) {
		layout.setVisibility(View.VISIBLE);
		TextView textView = (TextView) layout.findViewById(R.id.status_area);
		textView.setText(message);
	}

	/**
	 * 検索文字列を反映する
	 */
	private void updateSearchBar() {
		// A non-empty content name is shown with the cancel icon set to color01. An empty or null
		// name clears the text and sets mono04. Nothing changes while mAllCondition is null.
		TextView view = (TextView) findViewById(R.id.search_text);
		ImageView icon = (ImageView) findViewById(R.id.search_cancel);
		if (view != null && mAllCondition != null) {
			if (mAllCondition != null && !TextUtils.isEmpty(mAllCondition.getContentName())) {
				view.setText(mAllCondition.getContentName());
				icon.setBackgroundColor(getResources().getColor(R.color.color01));
			} else {
				view.setText(null);
				icon.setBackgroundColor(getResources().getColor(R.color.mono04));
			}
		}
	}

	private void cancelAllRequest() {
		// Only the all-tab search is cancelled, and its field is not cleared; the my-tab, like,
		// history and mood requests keep running.
		if (mAllRequestTask != null) {
			mAllRequestTask.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the mood fetch only if none has finished and none is running, which is the
		// state onPause leaves behind.
		if (!mGetMoodComplete && mSearchMoodListRequest == null) {
			requestMoodList();
		}
		// A list search cancelled by onPause is issued again for the current tab.
		if (mAllRequestTask == null && mMyRequestTask == null) {
			refreshList();
		}
	}

	@Override
	protected void onPause() {
		// Each outstanding request is cancelled and forgotten before the superclass runs. Nulling
		// the handles is what lets onResume decide what to restart.
		if (mAllRequestTask != null) {
			mAllRequestTask.cancel();
			mAllRequestTask = null;
		}
		if (mMyRequestTask != null) {
			mMyRequestTask.cancel();
			mMyRequestTask = null;
		}
		if (mLikeRequestTask != null) {
			mLikeRequestTask.cancel();
			mLikeRequestTask = null;
		}
		if (mHistoryRequest != null) {
			mHistoryRequest.cancel();
			mHistoryRequest = null;
		}
		if (mSearchMoodListRequest != null) {
			mSearchMoodListRequest.cancel();
			mSearchMoodListRequest = null;
		}
		super.onPause();
	}

	/**
	 * Binds one search response to the tab named at construction. The tab's list view, current
	 * adapter and task reference are copied at that moment, so a later tab switch does not
	 * redirect the result.
	 */
	private class ClientListener extends IPLAssClient.Listener<List<MachiTweet>> {
		private String mTabTag;
		private PullToRefreshEndlessAsyncListView<?> mListView;
		private MachiTweetListAdapter mAdapter;
		private RequestTask mRequestTask;
		private MachiTweetCondition mCondition;

		public ClientListener(String tag, MachiTweetCondition condition) {
			mTabTag = tag;
			if (TAG_ALL.equals(mTabTag)) {
				mListView = mAllListView;
				mAdapter = mAllAdapter;
				mRequestTask = mAllRequestTask;
			} else if (TAG_MY.equals(mTabTag)) {
				mListView = mMyListView;
				mAdapter = mMyAdapter;
				mRequestTask = mMyRequestTask;
			}
			mCondition = condition;
		}

		@Override
		public void onSucceeded(List<MachiTweet> result)
				throws IPLAssException {

			List<MachiTweetListItem> machiTweetList = new ArrayList<MachiTweetListItem>();

			// A null result is treated as an empty list and leads to the no-data message.
			if (result != null) {
				// モデルからアイテムへのコンバート
				for (MachiTweet model : result) {
					machiTweetList.add(new MachiTweetListItem(model));
				}
			}

			// Both branches build the same adapter with the link callback. complete() then
			// publishes it to the activity field that item clicks and result handlers read.
			if (TAG_ALL.equals(mTabTag)) {
				mAdapter = new MachiTweetListAdapter(MachiTweetListActivity.this, machiTweetList, mLinkCallback);
			} else {
				mAdapter = new MachiTweetListAdapter(MachiTweetListActivity.this, machiTweetList, mLinkCallback);
			}

			complete();

			// バインド処理
			mAdapter.setTaskDecorator(new MachiTweetListTaskDecorator(mListView, mAdapter, mRequestTask,
					new CompleteListener(){
						@Override
						public void onComplete(List<MachiTweetListItem> machiTweetList) {
							updateLikeCount(mAdapter, machiTweetList);
						}
					}, mCondition));

			// リストビューに設定
			mListView.setAdapter(mAdapter);

			View layout = progressLayout();
			// An empty list keeps the overlay visible with the no-data text. Otherwise like counts
			// are requested for the loaded items and the overlay is hidden.
			if (machiTweetList.size() == 0) {
				layout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				setProgressStatus(layout, getString(R.string.webapi_040_001_nodata));
			} else {
				updateLikeCount(mAdapter,
						machiTweetList);
				layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailed(IPLAssException ex) {
			// The tab shows an empty adapter, built without the link callback, and the exception
			// message in its overlay. complete() still sets the tab's flag, so switching tabs does
			// not retry until a new intent or a post clears it.
			mAdapter = new MachiTweetListAdapter(MachiTweetListActivity.this, new ArrayList<MachiTweetListItem>());
			mListView.setAdapter(mAdapter);
			View layout = progressLayout();
			layout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			setProgressStatus(layout, ex.getMessage());
			complete();
		}

		/** The overlay of the tab that made this request, whichever tab is shown now. */
		private View progressLayout() {
			return findViewById(TAG_ALL.equals(mTabTag)
					? R.id.progress_layout_all : R.id.progress_layout_my);
		}

		private void complete() {
			// Publishes the adapter to the activity and marks the tab fetched. It nulls only this
			// listener's own task reference, not mAllRequestTask or mMyRequestTask.
			if (TAG_ALL.equals(mTabTag)) {
				mAllComplete = true;
				mAllAdapter = mAdapter;
			} else if (TAG_MY.equals(mTabTag)) {
				mMyComplete = true;
				mMyAdapter = mAdapter;
			}
			mRequestTask = null;
		}
	}

	/**
	 * Picks the adapter by the id of the clicked list view and opens the detail screen for a
	 * result, which onActivityResult applies back to both lists.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			MachiTweetListItem item = null;

			switch(parent.getId()) {
			case R.id.listview_all:
				item = mAllAdapter.getItem(position);
				break;
			case R.id.listview_my:
				item = mMyAdapter.getItem(position);
				break;
			}

			if (item != null) {
				LogManager.getInstance().write("tweet_list", "touch_cell", Arrays.asList(item.getContentId()));
				startActivityForResult(MachiTweetDetailActivity
					.createIntent(
							MachiTweetListActivity.this,
							item),REQUEST_DETAIL_ACTIVITY);
			}
		}
	};


	/**
	 * アダプターからのコールバック
	 */
	private MachiTweetListAdapter.LinkClickCallback mLinkCallback = new MachiTweetListAdapter.LinkClickCallback() {

		@Override
		public boolean shouldEnableLinkClick(LinkType linkType,
				MachiTweetListItem item) {
			// Member and mood links work only while mCurrentTabId is the all tab. Every other link
			// type is reported disabled, including on the all tab.
			switch (linkType) {
			case MEMBER:
			case MOOD:
				// 全タブ以外はリンクを動作させない
				if (TAG_ALL.equals(mCurrentTabId)) {
					return true;
				}
				break;
			}

			// 全タブ以外はリンクを動作させない
			return false;
		}

		@Override
		public void onLinkClick(LinkType linkType,
				MachiTweetListItem item) {

			// Builds a new all-tab filter and a matching history record from the tapped item's
			// member or mood. Any other link type returns before anything changes.
			MachiTweetSearchHistory history = new MachiTweetSearchHistory();
			boolean needToMoveToAllTab = false;
			switch (linkType) {
			case MEMBER:
				mAllCondition = MachiTweetCondition.create()
						.memberId(item.getMember().getMemberId());
				mAllCondition.contentName(item.getMember().getNickname());
				history.setMemberId(item.getMember().getMemberId());
				history.setNickname(item.getMember().getNickname());

				LogManager.getInstance().write("tweet_list", "touch_link",
						Arrays.asList("member", item.getMember().getMemberId()));
				break;
			case MOOD:
				mAllCondition = MachiTweetCondition.create().moodId(item.getMoodId());
				mAllCondition.contentName(item.getMoodName());
				history.setMoodId(item.getMoodId());
				history.setMoodName(item.getMoodName());

				LogManager.getInstance().write("tweet_list", "touch_link",
						Arrays.asList("mood", item.getMoodId()));
				break;
			default:
				return;
			}

			// 全タブではない場合に切り替えを行う
			if (!TAG_ALL.equals(mCurrentTabId)) {
				if (needToMoveToAllTab) {
					getTabHost().setCurrentTabByTag(TAG_ALL);
				}
			}

			// The running all-tab search is cancelled and the history is saved in the background.
			// A new all-tab search then starts with the fresh filter and replaces mAllRequestTask.
			cancelAllRequest();
			registHistory(history);
			setProgressVisibility(true);
			updateSearchBar();

			// 全タブの検索を行う
			mAllRequestTask = searchMachiTweet(mAllCondition, new ClientListener(TAG_ALL,
					mAllCondition));
		}

		@Override
		public void onLinkTagClick(MachiTweetListItem machiTweet, String tag) {
			// ハッシュタグの検索をする
			mAllCondition = MachiTweetCondition.create().machiTweetTag(tag);
			// Unlike member and mood links, a tag link switches to the all tab when another tab is
			// shown. That switch runs onTabChanged and refreshList before the explicit search
			// below, which always starts.
			mAllCondition.contentName(tag);
			MachiTweetSearchHistory history = new MachiTweetSearchHistory();
			history.setMachiTweetTag(tag);

			LogManager.getInstance().write("tweet_list", "touch_link",
					Arrays.asList("tag", tag));
			cancelAllRequest();
			// 全タブではない場合に切り替えを行う
			if (!TAG_ALL.equals(mCurrentTabId)) {
				getTabHost().setCurrentTabByTag(TAG_ALL);
			}

			registHistory(history);
			setProgressVisibility(true);
			updateSearchBar();

			// 全タブの検索を行う
			mAllRequestTask = searchMachiTweet(mAllCondition, new ClientListener(TAG_ALL,
					mAllCondition));
		}

		@Override
		public void onLinkURLClick(MachiTweetListItem item, final Uri uri) {

			FocoMessage dialog = new FocoMessage(MachiTweetListActivity.this);
			// The browser opens only after the user confirms in the OK/Cancel dialog; Cancel
			// passes no listener.
			dialog.showOkCancel(getString(R.string.notification_detail_open_default_browser),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}, null);

		}
	};

	/**
	 * 検索履歴登録
	 *
	 * @param history
	 */
	private void registHistory(MachiTweetSearchHistory history) {
		// 履歴登録
		mHistoryRequest = MachiTweetSearchHistoryDao.addMachiTweetSearchHistory(history,
				new SaveListener() {
					// The handle is cleared in both callbacks so onPause cancels only a save still
					// running. A failed save shows a toast and does not affect the search.
					@Override
					public void onSucceeded(DaoRequest request) {
						mHistoryRequest = null;
					}

					@Override
					public void onFailed(DaoRequest request, DaoException ex) {
						mHistoryRequest = null;

						// エラーの場合
						showErrorToast(ex.getMessage());
					}
				});
	}

	/**
	 * つぶやき一覧を取得します
	 *
	 * @param condition
	 * @param listener
	 * @return
	 */
	public static RequestTask searchMachiTweet(MachiTweetCondition condition,
			Listener<List<MachiTweet>> listener) {

		// Returns null and sends nothing when listener is null; a null condition is replaced by an
		// empty one.
		RequestTask result = null;
		if (listener != null) {

			MachiTweetCondition innerCondition = condition;
			if (innerCondition == null) {
				// 空のコンディションを生成
				innerCondition = MachiTweetCondition.create();
			}

			String memberId = innerCondition.getMemberId();

			// メンバーIDの暗号化
			if (!TextUtils.isEmpty(memberId)) {
				// A non-empty member id is passed through AccountClient.getEncryptPasswardString
				// before sending, and an empty one is sent unchanged.
				memberId = AccountClient.getEncryptPasswardString(memberId);
			}

			// The page size is 20, and the limit becomes 21 only when both border fields are set.
			// With a border id but no border method, the limit stays 20.
			Integer limitCount = 20;

			// 開始点が存在する場合、最小個数に+1個をリクエストする
			if (innerCondition.getBorderMachiTweetId() != null &&
					innerCondition.getBorderMethod() != null) {
				limitCount++;
			}

			// The filter fields are forwarded as they are, nulls included, together with the limit
			// and listener. Callers store the returned task so it can be cancelled.
			result = MachiTweetClient
					.searchMachiTweet(
							memberId,
							innerCondition.getMachiTweetTag(),
							innerCondition.getTargetContentType(),
							innerCondition.getShopId(),
							innerCondition.getMoodId(),
							innerCondition.getBorderMachiTweetId(),
							innerCondition.getBorderMethod(),
							limitCount,
							listener);
		}

		return result;
	}

}
