/*
 * Shows coupons in three tabs (all, held, bookmarked), each with its own list, adapter and
 * progress/status panel. onCreate builds the lists and starts two requests: a CouponFetcher run
 * that may report local and then network results per tab, and a new-content flag request whose
 * result is passed to every adapter. Fetch callbacks refill the lists and, on completion, sort
 * them and set the flags that tab changes read to choose between progress, data, empty or error
 * display. onPause cancels pending requests and onResume restarts them, and returning from a
 * coupon detail screen triggers a refetch.
 */
package jp.co.prinera.fooop.connect.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.CouponFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.CouponFetcher.ErrorLevel;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.StaticTables.MemberStatus;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter.CouponListItem;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter.PeriodType;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * クーポン一覧画面
 *
 */
public class CouponListActivity extends TabBaseGlobalMenuActivity {
    /**
     * Which phase the current fetch is in, set from the fetcher callbacks; onTabChanged reads it
     * to let a renewing refetch keep showing data while only local results are being read.
     */
    private enum FetcherState {FetchingFromLocal, FetchingFromNet, Completed, Failed}

	private static final String TAG = CouponListActivity.class.getSimpleName();
	private static final int COUPON_DETAIL_REQUEST_CODE = 100;

	public static final String PARAM_ID_LIST = "idList";
	private static final String TAG_ALL = "all";
	private static final String TAG_BOOKMARK = "bookmark";
	private static final String TAG_HAVING = "having";

	/**
	 * Static, so the tab chosen here outlives this instance and is restored by onPostCreate the
	 * next time the screen is created in the same process.
	 */
	private static String sLastTabTag = null;
	/**
	 * Coupon IDs from the push that opened the screen, or null when not opened from a push;
	 * notified coupons are sorted to the top by mCouponComparator.
	 */
	private List<String> mIdList;

	private CouponListAdapter mAllAdapter;
	private CouponListAdapter mHavingAdapter;
	private CouponListAdapter mBookmarkAdapter;

	private List<CouponListItem> mAllCoupons;
	private List<CouponListItem> mHavingCoupons;
	private List<CouponListItem> mBookmarkCoupons;

	private CouponFetcher mFetcher;

	/**
	 * True once the current fetch has finished, whether it succeeded or failed; reset by
	 * getCouponData.
	 */
	private boolean mCompleteFetcher = false;
	/**
	 * Whether the last finished fetch counts as a success; a failure below ERROR level also counts
	 * as one.
	 */
	private boolean mSucceedFetcher = false;
	private boolean mLaunchFirst = true;
	private FetcherState mFetcherState = null;
	private boolean mFetcherPaused = false;
	private boolean mNewContentPaused = false;

	/**
	 * True while refetching after a return from the detail screen, so existing data stays visible
	 * instead of the progress panel until the network phase starts.
	 */
	private boolean isRenewing = false;

	private IPLAssClient.RequestTask mGetNewConentRequestTask;

	/**
	 * クーポン一覧画面用Intentを生成します。
	 * @param context コンテキスト
	 * @return Intent
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, CouponListActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an instance already at the top, which then receives the
		// intent in onNewIntent instead of onCreate.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * プッシュより起動された場合用のクーポン一覧画面用Intentを生成します。
	 *
	 * @param context
	 *            Context
	 * @param idList
	 *            coupon Id list of push notification
	 * @return Intent
	 */
	public static Intent createIntent(Context context, String[] idList) {
		Intent intent = new Intent(context, CouponListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(PARAM_ID_LIST, idList);
		return intent;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        inflateContentView(R.layout.coupon_list);

        setTitleGlobalMenuButton();
        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();

        setTabHost(R.id.tab_host);

        final String[] idList = getIntent().getStringArrayExtra(CouponListActivity.PARAM_ID_LIST);
        if (idList != null) {
        	// mIdList must be set before initList, which hands it to each adapter.
        	mIdList = Arrays.asList(idList);
        	LogManager.getInstance().write("push_notification", "launched", Arrays.asList(idList));
        }

        initList();
        getCouponData();

        // Runs alongside the coupon fetch; its callback only updates adapters, so the order in
        // which the two requests finish does not matter.
        mGetNewConentRequestTask = CommonClient.getNewContent(StaticTables.ContentType.COUPON, null, mGetNewContentCallback);

        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (TAG_ALL.equals(tabId)) {
					LogManager.getInstance().write("coupon_list", "touch_tab", Arrays.asList("all"));
				} else if (TAG_HAVING.equals(tabId)) {
					LogManager.getInstance().write("coupon_list", "touch_tab", Arrays.asList("my_coupons"));
				} else if (TAG_BOOKMARK.equals(tabId)) {
					LogManager.getInstance().write("coupon_list", "touch_tab", Arrays.asList("favorites"));
				}

				// Each tab has its own progress panel, so on every switch the newly shown tab's
				// panel is brought up to date: the result once the fetch has finished (or during a
				// renewal that is still reading local data), otherwise the spinner.
				if (mCompleteFetcher || (isRenewing && FetcherState.FetchingFromLocal.equals(mFetcherState))) {
					if(mSucceedFetcher){
						if (existStatus() == true){
							hideProgress();
						}else{
							setNoStatus();
						}
					}else{
						setErrorStatus();
					}
				}else{
					showProgress();
				}

				// The first tab change after creation is not stored, so only later user switches
				// overwrite the remembered tab.
				if (!mLaunchFirst) {
					sLastTabTag = tabId;
				}
				mLaunchFirst = false;
			}
		});
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		final String[] stringArrayExtra = intent.getStringArrayExtra(PARAM_ID_LIST);
		if (stringArrayExtra != null) {
			final List<String> idList = Arrays.asList(stringArrayExtra);
			// List.equals compares element by element in order, so the same IDs from a repeated
			// push change nothing; a new list reaches the adapters, and mCouponComparator uses it
			// at the next sort.
			if (!idList.equals(mIdList)) {
				mAllAdapter.setNotifyContents(idList);
				mHavingAdapter.setNotifyContents(idList);
				mBookmarkAdapter.setNotifyContents(idList);
				mIdList = idList;
			}
		}
	}

	/*
	 * Restores the last selected tab.
	 */
	@Override
	protected void onPostCreate(Bundle state) {
		super.onPostCreate(state);

		// Unknown or null tags leave the TabHost on its default tab.
		if (TAG_ALL.equals(sLastTabTag)) {
	    	getTabHost().setCurrentTabByTag(TAG_ALL);
	    } else if (TAG_HAVING.equals(sLastTabTag)) {
	    	getTabHost().setCurrentTabByTag(TAG_HAVING);
	    } else if (TAG_BOOKMARK.equals(sLastTabTag)) {
	    	getTabHost().setCurrentTabByTag(TAG_BOOKMARK);
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Any result from the detail screen, whatever its result code, causes a full refetch
			// in renewing mode.
			case COUPON_DETAIL_REQUEST_CODE:
				isRenewing = true;
				getCouponData();
				break;
			default:
				break;
		}
	}

	@Override
	protected List<TabHost.TabSpec> prepareTabs() {
		List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
		final TabHost tabhost = getTabHost();
		TabHost.TabSpec spec;

		spec = tabhost.newTabSpec(TAG_ALL)
			.setIndicator(CustomTabIndicator.create(this)
				.text(R.string.coupon_list_tab_all)
				.icon(R.drawable.list_icon_all))
			.setContent(R.id.coupon_tab_all);
		tabs.add(spec);

		spec = tabhost.newTabSpec(TAG_HAVING)
			.setIndicator(CustomTabIndicator.create(this)
				.text(R.string.coupon_list_tab_my_coupons)
				.icon(R.drawable.list_icon_use))
			.setContent(R.id.coupon_tab_having);
		tabs.add(spec);

		spec = tabhost.newTabSpec(TAG_BOOKMARK)
			.setIndicator(CustomTabIndicator.create(this)
				.text(R.string.coupon_list_tab_from_favorites)
				.icon(R.drawable.list_icon_favorite))
			.setContent(R.id.coupon_tab_bookmark);
		tabs.add(spec);

		return tabs;
	}

    private void initList() {
    	mAllCoupons = new ArrayList<CouponListItem>();
        ListView list = (ListView)findViewById(R.id.listview_coupon_all);
        // Each adapter receives its list object, which the fetch callbacks later clear and refill
        // in place before calling notifyDataSetChanged.
        mAllAdapter = new CouponListAdapter(this, mAllCoupons, mIdList, PeriodType.AVAILABLE_GET);
        list.setAdapter(mAllAdapter);
        list.setOnItemClickListener(mItemClickListener);

    	mHavingCoupons = new ArrayList<CouponListItem>();
        list = (ListView)findViewById(R.id.listview_coupon_having);
        // The held tab uses PeriodType.AVAILABLE, while the all and bookmark tabs use
        // AVAILABLE_GET.
        mHavingAdapter = new CouponListAdapter(this, mHavingCoupons, mIdList, PeriodType.AVAILABLE);
        list.setAdapter(mHavingAdapter);
        list.setOnItemClickListener(mItemClickListener);

    	mBookmarkCoupons = new ArrayList<CouponListItem>();
        list = (ListView)findViewById(R.id.listview_coupon_bookmark);
        mBookmarkAdapter = new CouponListAdapter(this, mBookmarkCoupons, mIdList, PeriodType.AVAILABLE_GET);
        list.setAdapter(mBookmarkAdapter);
        list.setOnItemClickListener(mItemClickListener);
    }

    private void getCouponData() {
    	mCompleteFetcher = false;
    	// On a first load the success flag is reset and the spinner shown at once; when renewing,
    	// both are left so the old lists stay on screen.
    	if(!isRenewing){
    		mSucceedFetcher = false;
    		showProgress();
    	}

        mFetcher = new CouponFetcher();
        // A new fetcher per call; mFetcher is set back to null on completion or failure, and
        // onPause uses a non-null value to detect a fetch still running.
        mFetcher.getCouponList(new CouponFetcher.Callback() {
			@Override
			public void onStarted(CouponFetcher.From from) {
				if(CouponFetcher.From.LOCAL.equals(from)){
					mFetcherState = FetcherState.FetchingFromLocal;
				}else if(CouponFetcher.From.NET.equals(from)){
					mFetcherState = FetcherState.FetchingFromNet;
					// During a renewal the spinner appears only when the network phase begins,
					// after any local results have been read.
					if(isRenewing){
						showProgress();
					}
				}
			}

			@Override
			public void onFetched(List<Coupon> couponList, CouponFetcher.From from, CouponFetcher.Kind kind) {
	    		// Each result replaces the whole list for its tab, so a later network delivery
	    		// overwrites an earlier local one rather than appending.
	    		switch (kind) {
				case ALL:
					addCouponListItem(mAllCoupons, couponList);
					break;
				case HAVING:
					addCouponListItem(mHavingCoupons, couponList);
					break;
				case BOOKMARK:
					addCouponListItem(mBookmarkCoupons, couponList);
					break;
				default:
					break;
				}

	    		// mIsUpdatedCoupon is set only for network results; local results leave it
	    		// unchanged.
	    		if(CouponFetcher.From.NET.equals(from)) {
	    			mIsUpdatedCoupon = true;
	    		}
			}

			@Override
			public void onCompleted() {
				mFetcherState = FetcherState.Completed;

				// Sorting and notifying happen only here, so results delivered earlier by
				// onFetched reach the screen in comparator order at completion.
				mAllAdapter.sort(mCouponComparator);
				mAllAdapter.notifyDataSetChanged();

				mHavingAdapter.sort(mCouponComparator);
				mHavingAdapter.notifyDataSetChanged();

				mBookmarkAdapter.sort(mCouponComparator);
				mBookmarkAdapter.notifyDataSetChanged();

				mCompleteFetcher = true;
				mSucceedFetcher = true;
				isRenewing = false;
				mFetcher = null;

				// hideProgress acts only on the current tab; if that tab's list is empty the panel
				// is shown again with the empty message.
				hideProgress();
				if(existStatus() == false){
					setNoStatus();
				}
			}

			@Override
			public void onFailed(IPLAssException e, CouponFetcher.From from, ErrorLevel level) {
				mFetcherState = FetcherState.Failed;

				// Only ERROR level shows a toast and the error panel; any lower level just hides
				// the spinner and counts as success, so tab switches afterwards show data or the
				// empty message.
				if (CouponFetcher.ErrorLevel.ERROR.equals((level))) {
					showErrorToast(e.getMessage());
					setErrorStatus();
					mSucceedFetcher = false;
				} else {
					hideProgress();
					mSucceedFetcher = true;
				}
				mCompleteFetcher = true;
				isRenewing = false;
				// Clearing the fetcher means a later onPause has nothing to cancel and onResume
				// will not refetch.
				mFetcher = null;
			}
		});
	}

	private void addCouponListItem(List<CouponListItem> items, List<Coupon> couponList) {
		// Cleared first so that a null coupon list leaves the tab empty instead of keeping old
		// entries.
		items.clear();

		if (couponList == null) {
			return;
		}

		for (Coupon coupon : couponList) {
			items.add(new CouponListItem(coupon));
		}
	}

	private void showProgress() {
    	// All panel helpers act only on the current tab; other tabs are updated when onTabChanged
    	// fires for them.
    	if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
			findViewById(R.id.progress_layout_all).setVisibility(View.VISIBLE);
		} else if (TAG_HAVING.equals(getTabHost().getCurrentTabTag())) {
			findViewById(R.id.progress_layout_having).setVisibility(View.VISIBLE);
		} else if (TAG_BOOKMARK.equals(getTabHost().getCurrentTabTag())) {
			findViewById(R.id.progress_layout_bookmark).setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
    	if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
			findViewById(R.id.progress_layout_all).setVisibility(View.GONE);
		} else if (TAG_HAVING.equals(getTabHost().getCurrentTabTag())) {
			findViewById(R.id.progress_layout_having).setVisibility(View.GONE);
		} else if (TAG_BOOKMARK.equals(getTabHost().getCurrentTabTag())) {
			findViewById(R.id.progress_layout_bookmark).setVisibility(View.GONE);
		}
	}

	private void setErrorStatus(){
		View layout = null;

		if (TAG_ALL.equals(getTabHost().getCurrentTabTag())){
			layout = findViewById(R.id.progress_layout_all);
		}else if (TAG_HAVING.equals(getTabHost().getCurrentTabTag())){
			layout = findViewById(R.id.progress_layout_having);
		}else if (TAG_BOOKMARK.equals(getTabHost().getCurrentTabTag())){
			layout = findViewById(R.id.progress_layout_bookmark);
		}

		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			TextView textView = (TextView) layout.findViewById(R.id.status_area);
			textView.setText(R.string.webapi_030_002_failed);
		}
	}

	private void setNoStatus(){
		View layout = null;
		// The failure text is only a fallback; with no matching tab the layout stays null and
		// nothing is shown.
		int iId = R.string.webapi_030_002_failed;

		if (TAG_ALL.equals(getTabHost().getCurrentTabTag())){
			layout = findViewById(R.id.progress_layout_all);
			iId = R.string.coupon_no_data_all;
		}else if (TAG_HAVING.equals(getTabHost().getCurrentTabTag())){
			layout = findViewById(R.id.progress_layout_having);
			iId = R.string.coupon_no_data_having;
		}else if (TAG_BOOKMARK.equals(getTabHost().getCurrentTabTag())){
			layout = findViewById(R.id.progress_layout_bookmark);
			iId = R.string.coupon_no_data_bookmark;
		}

		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			TextView textView = (TextView) layout.findViewById(R.id.status_area);
			textView.setText(iId);
		}
	}

	/**
	 * True only when the current tab's list has at least one item; an unrecognised tab gives
	 * false.
	 */
	private boolean existStatus(){
		boolean ret = false;

		if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
			if (mAllCoupons == null || mAllCoupons.size() == 0)
				ret = false;
			else
				ret = true;
		} else if (TAG_HAVING.equals(getTabHost().getCurrentTabTag())) {
			if (mHavingCoupons == null || mHavingCoupons.size() == 0)
				ret = false;
			else
				ret = true;
		} else if (TAG_BOOKMARK.equals(getTabHost().getCurrentTabTag())) {
			if (mBookmarkCoupons == null || mBookmarkCoupons.size() == 0)
				ret = false;
			else
				ret = true;
		}

		return ret;
	}

	@Override
    protected void onPause() {
    	// Pending requests are cancelled when the screen leaves the foreground. A cancelled coupon
    	// fetch or new-content request is started again in onResume.
    	if (mFetcher != null) {
    		mFetcher.cancel();
    		mFetcher = null;
    		mFetcherPaused = true;
    	}
    	if(mGetNewConentRequestTask != null){
			mGetNewConentRequestTask.cancel();
			mGetNewConentRequestTask = null;
			mNewContentPaused = true;
		}
    	super.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (mFetcherPaused) {
			mFetcherPaused = false;
			// Refetches only when no fetch has been started since the pause.
			if (mFetcher == null) {
				getCouponData();
			}
		}
		if (mNewContentPaused) {
			mNewContentPaused = false;
			// A paused new-content request is sent again in full, not resumed.
			mGetNewConentRequestTask = CommonClient.getNewContent(StaticTables.ContentType.COUPON, null, mGetNewContentCallback);
		}
	}

	private IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>> mGetNewContentCallback = new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {
		@Override
		public void onSucceeded(Map<String, StaticTables.NewContentFlagType> newContents) throws IPLAssException {
			mAllAdapter.setNewContents(newContents);
			mHavingAdapter.setNewContents(newContents);
			mBookmarkAdapter.setNewContents(newContents);
			// Clearing the task on success or failure keeps onPause from cancelling a finished
			// request and later resending it.
			mGetNewConentRequestTask = null;
		}

		@Override
		public void onFailed(IPLAssException e) {
			mGetNewConentRequestTask = null;
		}
	};

	private final Comparator<Coupon> mCouponComparator = new Comparator<Coupon>() {
		@Override
		public int compare(Coupon lhs, Coupon rhs) {
			// Null coupons sort after all non-null ones.
			if (lhs == null && rhs == null)
				return 0;
			else if (lhs == null)
				return 1;
			else if (rhs == null)
				return -1;

			// Coupons named in the push ID list come before all others; when both or neither are
			// notified, start time decides.
			if (mIdList != null) {
				final boolean isNotifiedLhs = mIdList.contains(lhs.getCouponId());
				final boolean isNotifiedRhs = mIdList.contains(rhs.getCouponId());
				if (isNotifiedLhs && !isNotifiedRhs) {
					return -1;
				}
				if (!isNotifiedLhs && isNotifiedRhs) {
					return 1;
				}
			}

			// Negating compareTo gives newest first: if lhs starts before rhs, compareTo is
			// negative, the product positive, and rhs is placed ahead.
			return lhs.getContentStartAt().compareTo(rhs.getContentStartAt()) * -1;
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Non-members get the registration dialog and never reach the detail screen, so no
			// click log is written for them.
			MemberStatus status = FocoAppPrefs.getMemberStatus();

			if (status == StaticTables.MemberStatus.NON_MEMBER){
				showPleaseRegisterDialog();
				return;
			}

			// One listener serves all three lists; parent.getAdapter returns the adapter of the
			// list actually tapped.
			CouponListAdapter.CouponListItem item = (CouponListAdapter.CouponListItem)((Adapter) parent.getAdapter()).getItem(position);
			Intent intent = CouponDetailActivity.createIntent(CouponListActivity.this, item);
			// Started for a result so that returning from the detail screen triggers the renewing
			// refetch in onActivityResult.
			startActivityForResult(intent, COUPON_DETAIL_REQUEST_CODE);

			LogManager.getInstance().write("coupon_list", "touch_cell", Arrays.asList(item.getCouponId()));
		}
	};
}
