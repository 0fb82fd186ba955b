/*
 * Hosts a two-tab coupon screen: a detail tab and a usage-history tab. The coupon arrives either
 * as a whole list item or as a bare ID from one of the two createIntent methods. With only an ID,
 * onCreate fetches the coupon list through CouponFetcher, searches it for the ID, and passes the
 * match to the detail tab, or shows a not-found dialog that ends the activity. History is
 * requested from CouponClient the first time its tab is shown and fills the HistoryTab adapter.
 * onPause cancels a pending history request and onResume restarts it when that tab is still
 * showing; the coupon fetch is cancelled only in onDestroy.
 */
package jp.co.prinera.fooop.connect.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import com.zalsavel.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.CouponFetcher;
import jp.co.prinera.fooop.connect.base.http.CouponClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.CouponHistory;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseActivity;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * クーポン詳細TAB表示Activity
 */
public class CouponDetailActivity extends TabBaseActivity {
    private static final String TAG = CouponDetailActivity.class.getSimpleName();

    /**
     * Intent key for the ID-only entry point; onCreate reads it only when no coupon object was
     * passed.
     */
    public static final String PARAM_CONTENT_ID = "content_id";
	private static final String PARAM_COUPON = "coupon";
	private static final String TAG_COUPON = "tag_coupon";
	private static final String TAG_HISTORY = "tag_history";
	
	/**
	 * A new empty list is created for the history tab each time prepareTabs runs; results from the
	 * server are added through the tab's adapter.
	 */
	private ArrayList<CouponHistory> mCouponHistoryList;
	/**
	 * Non-null only while a history request is in flight; both callbacks and onPause reset it to
	 * null.
	 */
	private IPLAssClient.RequestTask mRequestHistory;
	/**
	 * Kept in a field so onResume can call the same tab-change logic directly.
	 */
	private TabHost.OnTabChangeListener mTabChangeListener;

	/**
	 * Null when only an ID was passed, until the coupon fetch finds a match.
	 */
	private CouponListAdapter.CouponListItem mCoupon;

	/**
	 * Used as the key for the history request and as the first value of every touch_tab log entry.
	 */
	private String mCouponId = null;

    /**
     * インスタンス生成.
     * 
     * @param context {@link Context} コンテキスト
     * @param coupon {@link CouponListAdapter.CouponListItem} クーポン情報
     * @return {@link Intent} インテント
     */
	public static Intent createIntent(Context context, CouponListAdapter.CouponListItem coupon) {
		Intent intent = new Intent(context, CouponDetailActivity.class);
		// The item is read back with getSerializableExtra, so it travels as a Serializable extra.
		intent.putExtra(PARAM_COUPON, coupon);
		return intent;
	}

    /**
     * インスタンス生成.
     * 
     * @param context {@link Context} コンテキスト
     * @param content_id {@link String} クーポンID
     * @return {@link Intent} インテント
     */
	public static Intent createIntent(Context context, String content_id) {
		Intent intent = new Intent(context, CouponDetailActivity.class);
		intent.putExtra(PARAM_CONTENT_ID, content_id);
		return intent;
	}
	
	private CouponFetcher mFetcher;
	/**
	 * Set after the first history response, whether it succeeded or failed.
	 */
	private boolean mCompleteHistory = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreat()");
		super.onCreate(savedInstanceState);

		// クーポン情報の取得
		Serializable couponObj = getIntent().getSerializableExtra(PARAM_COUPON);
		if (couponObj != null) {
			mCoupon = (CouponListAdapter.CouponListItem)couponObj;
		}

		// クーポンID
		if (mCoupon == null){
			mCouponId = getIntent().getStringExtra(PARAM_CONTENT_ID);
		} else {
			// When a coupon object is present its own ID is used and any content_id extra is
			// ignored.
			mCouponId = mCoupon.getCouponId();
		}

		// 画面レイアウト
		inflateContentView(R.layout.coupon_detail);
		
		if (mCoupon != null && !TextUtils.isEmpty(mCoupon.getSpotId())) {
			setTitleMachiTweetButton(mCoupon.getSpotId());
		}
		else {
			// Without a spot ID the plain button is used; onCompleted switches to the spot version
			// if a fetched coupon has one.
			setTitleMachiTweetButton();
		}
		setTitleMyCodeButton();
		showTitleLogo();
		setTitleBackButton();
		
		setTabHost(R.id.tab_host);
		getTabHost().setOnTabChangedListener(mTabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabId) {
				if (TAG_COUPON.equals(tabId)) {
					LogManager.getInstance().write("coupon_detail", "touch_tab",
			    			Arrays.asList(mCouponId, "detail"));
				} else if (TAG_HISTORY.equals(tabId)) {
					LogManager.getInstance().write("coupon_detail", "touch_tab",
			    			Arrays.asList(mCouponId, "history"));
				}
				// History is fetched once. Success and failure both set mCompleteHistory, so
				// choosing the tab again sends no new request; a request cancelled in onPause
				// leaves the flag false, so onResume (on this tab) or the next selection retries.
				if (TAG_HISTORY.equals(tabId) && !mCompleteHistory) {
					// The history tab's activity is assumed to be a HistoryTab; showProgress runs
					// before the request goes out.
					final HistoryTab activity = (HistoryTab)getLocalActivityManager().getActivity(tabId);
					activity.showProgress();
					mRequestHistory = CouponClient.getCouponHistory(mCouponId, new IPLAssClient.Listener<List<CouponHistory>>() {
						@Override
						public void onSucceeded(List<CouponHistory> couponHistories) {
							if (couponHistories != null) {
								for (CouponHistory couponHistory : couponHistories) {
									activity.getCouponListAdapter().add(couponHistory);
								}
							}
							// Null and empty results both end in the "no history" error text,
							// built from the common_coupon_history label; a list with at least one
							// entry only hides the progress view.
							if (couponHistories == null || couponHistories.size() <= 0) {
								activity.showProgressError(getString(R.string.common_history_no_list_error, getString(R.string.common_coupon_history)));
							} else {
								activity.hideProgress();
							}
							mRequestHistory = null;
							mCompleteHistory = true;
						}
						@Override
						public void onFailed(IPLAssException ex) {
							Log.v(TAG, "failed", ex);
							// The exception message is shown in the history tab, and the
							// completion flag is still set, so this tab won't request again.
							activity.showProgressError(ex.getMessage());
							mRequestHistory = null;
							mCompleteHistory = true;
						}
					});
				}
			}
		});
		
		// クーポン情報がない場合ＩＤから取得する
		if (mCoupon == null) {
			// Copied into a final local so the anonymous callback can compare against it.
			final String contentId = mCouponId;
			if ( contentId != null ) {
				showProgressDialog();
				mFetcher = new CouponFetcher();
				mFetcher.getCouponList(new CouponFetcher.Callback(){

					@Override
					public void onFetched(List<Coupon> coupons,
							CouponFetcher.From from, CouponFetcher.Kind kind) {
						// Only results of kind ALL are searched; the scan stops at the first
						// coupon whose ID equals contentId.
						if (CouponFetcher.Kind.ALL.equals(kind)) {
							Coupon coupon = null;
							for (Coupon c : coupons) {
								if (contentId.equals(c.getCouponId())) {
									coupon = c;
									break;
								}
							}
							if (coupon != null) {
								mCoupon = new CouponListAdapter.CouponListItem(coupon);
							}
						}
						
					}

					@Override
					public void onCompleted() {
						mFetcher = null;
						hideProgressDialog();
						// The detail tab may not exist yet, hence the null check before handing it
						// the coupon.
						CouponDetailTab activity = (CouponDetailTab)getLocalActivityManager().getActivity(TAG_COUPON);
						
						if (activity != null) {
							activity.setCoupon(mCoupon);
						}
						if (mCoupon != null && !TextUtils.isEmpty(mCoupon.getSpotId())) {
							setTitleMachiTweetButton(mCoupon.getSpotId());
						}
						if (mCoupon == null) {
							// A null coupon after fetching routes into the same not-found dialog
							// as a failure; onFailed resets the fetcher and hides the dialog
							// again, neither of which has any further effect.
							onFailed(null, null, null);
						}
					}

					@Override
					public void onFailed(IPLAssException e, CouponFetcher.From from,
							CouponFetcher.ErrorLevel level) {
						mFetcher = null;
						hideProgressDialog();
						// The not-found template is filled with the coupon label; tapping the
						// dialog finishes the activity.
						String message = String.format(CouponDetailActivity.this.getString(R.string.common_content_not_found), CouponDetailActivity.this.getString(R.string.common_coupon));
						showErrorDialog(message, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
		                        finish();
							}
						});
					}});
			}
		}
	}

	@Override
	protected List<TabHost.TabSpec> prepareTabs() {

		List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
		TabHost tabhost = getTabHost();
		
		// クーポンTAB
		TabHost.TabSpec spec = tabhost.newTabSpec(TAG_COUPON)
			.setIndicator(CustomTabIndicator.create(this).text(R.string.common_coupon).icon(R.drawable.common_mark_coupon))
			.setContent(CouponDetailTab.createIntent(this, mCoupon));
		tabs.add(spec);

		// 行動ログTAB
		mCouponHistoryList = new ArrayList<CouponHistory>();
		Intent historyTab = HistoryTab.createIntent(this, HistoryTab.HistoryType.COUPON, mCouponHistoryList);
		// Tab tags must equal TAG_COUPON and TAG_HISTORY, since the change listener and onResume
		// compare against them.
		spec = tabhost.newTabSpec(TAG_HISTORY)
			.setIndicator(CustomTabIndicator.create(this).text(R.string.common_history_short).icon(R.drawable.list_icon_rireki))
			.setContent(historyTab);
		tabs.add(spec);
		
		return tabs;
	}

	@Override
	protected void onPause() {
		// A pending history request is cancelled and cleared whenever the screen pauses.
		if (mRequestHistory != null) {
			mRequestHistory.cancel();
			mRequestHistory = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 履歴タブ表示中に読み込みが中断されていれば再取得
		if (!mCompleteHistory && mRequestHistory == null && TAG_HISTORY.equals(getTabHost().getCurrentTabTag())) {
			// Calling the listener directly also writes a history touch_tab log entry, the same as
			// a user tap.
			mTabChangeListener.onTabChanged(TAG_HISTORY);
		}
	}

	@Override
	protected void onDestroy() {
		// The coupon fetch is kept across pauses, since nothing would start it again.
		if (mFetcher != null) {
			// Cancelling and clearing the fetcher keeps a finished activity from holding a running
			// coupon fetch.
			mFetcher.cancel();
			mFetcher = null;
		}
		super.onDestroy();
	}

	public void showToast(IPLAssException ex) {
		// Forwards the error to the base activity's handler in toast mode.
		handleIPLAssError(ex, BaseActivity.ErrorHandler.TOAST);
	}
	/*
	 * (非 Javadoc)
	 * @see jp.co.prinera.fooop.connect.base.activity.BaseActivity#showProgressDialog()
	 */
	@Override
	public void showProgressDialog() {
		// Public override that only calls the base implementation.
		super.showProgressDialog();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.prinera.fooop.connect.base.activity.BaseActivity#hideProgressDialog()
	 */
	@Override
	public void hideProgressDialog() {
		// Public override that only calls the base implementation.
		super.hideProgressDialog();
	}
}
