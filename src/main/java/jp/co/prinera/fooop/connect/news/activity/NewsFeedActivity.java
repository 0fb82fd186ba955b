package jp.co.prinera.fooop.connect.news.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AbsListView.OnScrollListener;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;
import com.zalsavel.util.WiFiSettingsUtils;
import com.zalsavel.widget.WebImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.animation.HeightAnimation;
import jp.co.prinera.fooop.connect.base.fetcher.NewsFeedFetcher;
import jp.co.prinera.fooop.connect.base.http.BookmarkClient;
import jp.co.prinera.fooop.connect.base.http.FacilityRecommendClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.Listener;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.RequestTask;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.http.SnsClient;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.FacilityRecommend;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter;
import jp.co.prinera.fooop.connect.favorite.activity.FavoriteListActivity;
import jp.co.prinera.fooop.connect.gcm.GCMIntentService;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetDetailActivity;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListItem;
import jp.co.prinera.fooop.connect.news.NewsFeedUpdateCheckController;
import jp.co.prinera.fooop.connect.news.view.NewsFeedAdapter;
import jp.co.prinera.fooop.connect.sns.activity.SNSDetailActivity;
import jp.co.prinera.fooop.connect.sns.view.SnsPostListItem;

/**
 * Feed screen activity; its Intent factories use CLEAR_TOP and SINGLE_TOP, so launching it again
 * reaches the existing instance through onNewIntent rather than creating a new one.
 */
public class NewsFeedActivity extends GlobalMenuActivity {
	
	private static final String TAG = NewsFeedActivity.class.getSimpleName();

	// Request コード（Intent ID)
	private static final int REQUEST_BOOKMARK_LIST       = 1;	///< ブックマークリストActivity
	private static final int REQUEST_MACHI_TWEET_DETAIL  = 2;	///< MachiTweet詳細Activity
	private static final int REQUEST_INFORMATION_DETAIL  = 3;	///< お知らせ詳細Activity
	private static final int REQUEST_COUPON_DETAIL       = 4;	///< クーポン詳細Activity
	private static final int REQUEST_SNS_DETAIL          = 5;	///< SNS詳細Activity

	/**
	 * Codes for the system settings screens; returning from any of them resumes the checkSetting
	 * chain and refreshes the feed.
	 */
	private static final int REQUEST_GPS_SETTING         = 6;	///< GPS設定
	private static final int REQUEST_WIFI_SETTING        = 7;	///< WiFi設定
	private static final int REQUEST_BLUETOOTH_SETTING   = 8;	///< BlueTooth設定
	
	// Extra ID
	private static final String PARAM_UPDATE_CHECK = "update check";
	/**
	 * Set only by the push variant of createIntent; startActivityFromPush needs both extras to be
	 * present before it opens the pushed content.
	 */
	private static final String PARAM_CONTENT_TYPE = "content type";
	private static final String PARAM_CONTENT_ID = "content id";
	
	/**
	 * INIT loads page 0 on start, RENEW reloads page 0 and scrolls the visible list to the top,
	 * and ADD fetches the next page by incrementing mAddCount; INIT and RENEW both reset mAddCount
	 * to 0.
	 */
	private enum UpdateMode {
		INIT,
		RENEW,
		ADD;
	}

	/**
	 * Views of the recommendation strip; they are looked up again in setupFacilityView and
	 * createFacilityRecommendList, and the area's height is animated between 0 and
	 * facilityRecommendHeight while the list scrolls.
	 */
	private LinearLayout mSiteRecommendArea = null;
	private LinearLayout mSiteRecommendView = null;
	private LinearLayout mSiteRecommendLine = null;
	/**
	 * Only one of these two lists is visible at a time, and both are bound to mAdapter, so
	 * switching layouts keeps the same rows.
	 */
	private MultiColumnListView mColumnListView = null;
	private ListView mNoColumnListView = null;
	private NewsFeedAdapter mAdapter = null;
	
	/**
	 * mFetcher is replaced on every startFetch, and isFetching is true from that call until
	 * onCompleted or onFailed runs, or until onPause cancels the fetch.
	 */
	private NewsFeedFetcher mFetcher = null;
	private boolean isFetching = false;
	/**
	 * Set in onPause when a fetch was cancelled mid-flight, so that onResume knows to reload the
	 * list.
	 */
	private boolean mFetchCancelled = false;

	/**
	 * Set by updateCheckCallback when newer content exists; it keeps the update button reappearing
	 * on scroll and resume until the next successful fetch clears it.
	 */
	private boolean mExistUpdate = false;
	/**
	 * Paging switch: an ADD fetch that returns no more rows than before sets it to false, and any
	 * non-ADD fetch sets it back to true.
	 */
	private boolean mNeedToAdd = true;
	
	/**
	 * Pending settings prompts set in onCreate; checkSetting handles them in the order GPS,
	 * Bluetooth, Wi-Fi and clears each one before it prompts.
	 */
	private boolean mWifiSettingFlg = false;
	private boolean mBleSettingFlg = false;
	private boolean mGPSSettingFlg = false;

	/**
	 * API call count captured by startActivityForResult just before a child screen opens;
	 * onActivityResult compares it with the current count.
	 */
	private long mBeforeCount = 0;
	/**
	 * Number of extra pages appended beyond the first, passed to NewsFeedFetcher.get; onFailed
	 * rolls it back after a failed ADD fetch.
	 */
	private int mAddCount;

	/**
	 * Kept so that the strip's click listener can map a tapped image back to its item, because
	 * each image's view id is its index in this list.
	 */
	private List<FacilityRecommend> mFacilityRecommends;
	/**
	 * Target height for the expand animation, which is two margins plus one image height; it stays
	 * 0 until a strip has been built.
	 */
	private int facilityRecommendHeight = 0;
	
	/**
	 * Held only so that onPause can cancel an outstanding recommendation request.
	 */
	private RequestTask mFacilityRecommendRequestTask;
	
	/**
	 * Created lazily by startTimer and then reused; it is started after each fetch and on resume,
	 * and stopped on pause, during paging and once it reports an update.
	 */
	private NewsFeedUpdateCheckController mUpdateCheckController = null;
	/**
	 * Daemon timer that hides the update button five seconds after it is shown; it is cancelled
	 * whenever paging starts or the button switches to its updating state.
	 */
	private Timer mHideUpdateButtonTimer = null;
	
	/**
	 * Plain launch intent with no extras, so the update-check flag defaults to false in onCreate.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, NewsFeedActivity.class);
		intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	/**
	 * Launch intent that carries the update-check flag read in onCreate through setUpdateCheck.
	 */
	public static Intent createIntent(Context context, boolean updateCheckFlag) {
		Intent intent = createIntent(context);
		intent.putExtra(PARAM_UPDATE_CHECK, updateCheckFlag);
		return intent;
	}
	
	/**
	 * Launch intent for a push notification; after the feed is set up, the content type and ids
	 * are forwarded to GCMIntentService.getPushIntent to open that content.
	 */
	public static Intent createIntent(Context context, boolean updateCheckFlag, 
			StaticTables.ContentType contentType, String[] contentIds) {
		Intent intent = createIntent(context, updateCheckFlag);
		intent.putExtra(PARAM_CONTENT_TYPE, contentType);
		intent.putExtra(PARAM_CONTENT_ID, contentIds);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreat()");
		super.onCreate(savedInstanceState);
		// Inherited flag that marks a live feed screen; onDestroy resets it.
		mIsExistNewsFeed = true;
		// Settings prompts are prepared only while the contract flag is set; the last branch of
		// checkSetting clears it, so the prompts run through once.
		if (FocoAppPrefs.getKeyContractFlag()) {
			this.mBleSettingFlg = isBluetoothAvailable();
			this.mGPSSettingFlg = !isGPSAvailable();
			// The Wi-Fi prompt is queued only if Wi-Fi is off and both the Wi-Fi and floor-map
			// features are enabled.
			WiFiSettingsUtils wifi = new WiFiSettingsUtils(this);
			if (!wifi.isSettingsEnabled()) {
				if (FeaturesMap.isEnabledWifiFeature() && FeaturesMap.isEnabledFloorMapFeature()) {
					this.mWifiSettingFlg = true;
				}
			}
		}
		inflateContentView(R.layout.news_feed);
		setTitleGlobalMenuButton();
		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		showTitleLogo();
		// setupViews must run before startFetch, because it creates the adapter that the fetch
		// callback fills.
		setupViews();
		setupFacilityView();
		hideUpdateButton();
		setUpdateCheck(getIntent().getBooleanExtra(PARAM_UPDATE_CHECK, false));
		showLoading();
		mAddCount = 0;
		// The first load uses isKeepView false, so the spinner is replaced by rows as soon as
		// onFetched delivers them.
		startFetch(false, UpdateMode.INIT);
		checkSetting();
		// Runs last so that the pushed content screen opens on top of an already initialised feed.
		startActivityFromPush(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the stamp count on every resume while a beacon device id is stored.
		if (FocoAppPrefs.getBleBeaconDeviceId() != null) {
			String deviceId = FocoAppPrefs.getBleBeaconDeviceId();
			updateStampCountForSmartPhone(deviceId);
		}
		// Brings back the update button for updates flagged while the screen was away;
		// showUpdateButton does nothing while a fetch is running.
		if (mIsUpdatedInfomation || mIsUpdatedCoupon || mExistUpdate) {
			showUpdateButton();
		}
		// After pages were appended, or when onPause cancelled a running fetch, resuming discards
		// them and reloads the first page with RENEW, which also resets mAddCount to 0.
		if (mAddCount > 0 || mFetchCancelled) {
			mFetchCancelled = false;
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
			showLoading();
			startFetch(false, UpdateMode.RENEW);
		}
		// A running fetch restarts the update check from its own onCompleted or onFailed, so it is
		// started here only when idle.
		if (!isFetching) {
			startTimer();
		}
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A relaunch rebuilds the lists and reloads page 0 only when the static refresh flag on
		// BaseActivity is set; otherwise it just forwards push extras.
		if(BaseActivity.mIsUpdateNewsFeed == true){
			setupViews();
			setupFacilityView();
			hideUpdateButton();
			setUpdateCheck(getIntent().getBooleanExtra(PARAM_UPDATE_CHECK, false));
			showLoading();
			// setupViews has just created an empty adapter, so the page count starts again at 0.
			mAddCount = 0;
			startFetch(false, UpdateMode.INIT);
			checkSetting();
		}
		startActivityFromPush(newIntent);
	}
	
	/**
	 * Opens pushed content only when both the content type and the id array are present in the
	 * given intent.
	 */
	private void startActivityFromPush(Intent intent) {
		StaticTables.ContentType contentType = (StaticTables.ContentType)intent.getSerializableExtra(PARAM_CONTENT_TYPE);
		String[] contentId = intent.getStringArrayExtra(PARAM_CONTENT_ID);
		if (contentType != null && contentId != null) {
			Intent pushIntent = GCMIntentService.getPushIntent(this, contentType, contentId);
        	startActivity(pushIntent);
		}
	}
	
	/**
	 * Shows at most one prompt per call; because each branch clears its flag first, calling it
	 * again moves on to the next pending setting. It is called again by the GPS cancel button, by
	 * the Bluetooth branch when it skips, and by onActivityResult after any settings screen. Once
	 * no flag remains it clears the contract flag.
	 */
	public void checkSetting() {
		if (mGPSSettingFlg) {
			Log.d(TAG, "mGPSSettingFlg = true");
			mGPSSettingFlg = false;
			FocoMessage msg = new FocoMessage(this);
			OnClickListener positiveListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Intent callGPSSettingIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(callGPSSettingIntent, REQUEST_GPS_SETTING);
				}
			};
			OnClickListener cancelListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancelling the GPS prompt moves straight on to the Bluetooth or Wi-Fi check.
					checkSetting();
				}
			};
			msg.show(getString(R.string.message_enable_GPS),
					getString(R.string.kCaption_Settings), positiveListener,
					getString(R.string.kCaption_Cancel), cancelListener);
		} else if(mBleSettingFlg) {
			Log.d(TAG, "mBleSettingFlg = true");
			mBleSettingFlg = false;
			// The Bluetooth enable request is made only when GPS is available; otherwise this step
			// is skipped and the chain continues.
			if (isGPSAvailable()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_SETTING);
			} else {
				checkSetting();
			}
		} else if(mWifiSettingFlg) {
			Log.d(TAG, "mWifiSettingFlg = true");
			mWifiSettingFlg = false;
			FocoMessage msg = new FocoMessage(this);
			OnClickListener positiveListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					openWifiSetting();
				}
			};
			OnClickListener cancelListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancelling the Wi-Fi prompt ends the chain without clearing the contract
					// flag, and refreshes the feed while keeping the current rows on screen.
					startFetch(true, UpdateMode.INIT);
				}
			};
			msg.show(getString(R.string.message_enable_wifi),
					getString(R.string.kCaption_Settings), positiveListener,
					getString(R.string.kCaption_Cancel), cancelListener);
		} else {
			// Reached only when no prompt is pending, so the settings check does not run again on
			// later launches.
			FocoAppPrefs.setKeyContractFlag(false);
		}
	}

    /**
     * Opens the system Wi-Fi settings for a result, so onActivityResult resumes the chain and
     * refetches when the user returns.
     */
    public void openWifiSetting() {
		Intent callWifiSettingIntent = new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivityForResult(callWifiSettingIntent, REQUEST_WIFI_SETTING);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mFetcher != null) {
			// Records whether a fetch was still in flight before cancelling it; onResume uses this
			// to reload the list.
			mFetchCancelled = isFetching;
			mFetcher.cancel();
			isFetching = false;
		}
		if (mFacilityRecommendRequestTask != null) {
			mFacilityRecommendRequestTask.cancel();
			mFacilityRecommendRequestTask = null;
		}
		// Also cancels the adapter's own work, such as the like-count requests started in
		// onCompleted, and stops the update check until onResume restarts it.
		mAdapter.cancel();
		stopTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the live-feed flag that onCreate set.
		mIsExistNewsFeed = false;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every launch through this method, settings screens included, first snapshots the
		// bookmark and like call count.
		mBeforeCount = getCalledAPICount();
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_BOOKMARK_LIST:
		case REQUEST_MACHI_TWEET_DETAIL:
		case REQUEST_INFORMATION_DETAIL:
		case REQUEST_COUPON_DETAIL:
		case REQUEST_SNS_DETAIL:
			Log.v(TAG, "onActivityResult " + mBeforeCount + " -> " + getCalledAPICount());
			// A bookmark or like made on the child screen raises the counter, for example from 12
			// to 13, which triggers a refetch that keeps the current rows until the new list is
			// complete; an unchanged count means no reload.
			if (mBeforeCount != getCalledAPICount()) {
				startFetch(true, UpdateMode.INIT);
			}
			break;
		case REQUEST_WIFI_SETTING:
		case REQUEST_GPS_SETTING:
		case REQUEST_BLUETOOTH_SETTING:
			// Continues the settings prompts, then either refreshes the rows of the fetch already
			// running or starts a fresh INIT fetch that keeps the current view.
			checkSetting();
			if (isFetching) {
				mAdapter.notifyDataSetChanged();
			} else {
				startFetch(true, UpdateMode.INIT);
			}
		default:break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation first; only "yes" runs the default back handling and stops
		// the app-wide OS location refresh.
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsFeedActivity.super.onBackPressed();
				FocoApp.getInstance().stopRefreshOsLocation();
			}
		};
		FocoMessage msg = new FocoMessage(this);
		msg.showYesNo(R.string.confirm_finish_application, listener, null);
	}

	/**
	 * Shows an API error as a toast through the inherited error handler, not as a dialog.
	 */
	public void showToast(IPLAssException ex) {
		handleIPLAssError(ex, ErrorHandler.TOAST);
	}

	private void setupFacilityView(){
		
		final HorizontalScrollView recommendScroll = (HorizontalScrollView) findViewById(R.id.reccomend_scroll);
		// Resets the strip to its leftmost position before it is rebuilt.
		recommendScroll.scrollTo(0, 0);
		
		this.mSiteRecommendArea = (LinearLayout) findViewById(R.id.recommend_area);
		this.mSiteRecommendView = (LinearLayout) findViewById(R.id.recommend_view);
		this.mSiteRecommendLine = (LinearLayout) findViewById(R.id.recommend_line);
		
		// The strip is emptied and hidden until createFacilityRecommendList receives at least five
		// items.
		this.mSiteRecommendView.removeAllViews();
		this.mSiteRecommendLine.setVisibility(View.GONE);
		this.mSiteRecommendArea.setVisibility(View.GONE);
		
	}

	private void setupViews() {
		// A new adapter is created on each call, so the rebuild in onNewIntent starts from an
		// empty list.
		initAdapter();
		mColumnListView = (MultiColumnListView) findViewById(R.id.column_list);
		mColumnListView.setAdapter(mAdapter);
		mColumnListView.setSelector(android.R.color.transparent);
		mColumnListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick(position);
			}
		});

		mNoColumnListView = (ListView) findViewById(R.id.no_column_list);
		mNoColumnListView.setAdapter(mAdapter);
		mNoColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick(position);
			}
		});
		CompoundButton cb = (CompoundButton)findViewById(R.id.change_layout_button);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					LogManager.getInstance().write("news_feed", "touch_change_line", 
							Arrays.asList("1"));
					mColumnListView.setVisibility(View.GONE);
					mNoColumnListView.setVisibility(View.VISIBLE);
					// Midpoint of the hidden list's visible range; for example, first 10 and last
					// 20 gives 15, and the newly shown list scrolls there only if row 15 is not
					// already on screen.
					int pos = (mColumnListView.getFirstVisiblePosition() + mColumnListView.getLastVisiblePosition()) / 2;
					if (needChangePosition(mNoColumnListView, pos)) {
						scroll(mNoColumnListView, pos);
					}
				} else {
					LogManager.getInstance().write("news_feed", "touch_change_line", 
							Arrays.asList("2"));
					mColumnListView.setVisibility(View.VISIBLE);
					mNoColumnListView.setVisibility(View.GONE);
					int pos = (mNoColumnListView.getFirstVisiblePosition() + mNoColumnListView.getLastVisiblePosition()) / 2;
					if (needChangePosition(mColumnListView, pos)) {
						scroll(mColumnListView, pos);
					}
				}
			}
		});
		findViewById(R.id.bookmark_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogManager.getInstance().write("news_feed",
						"touch_show_favorites", null);
				Intent intent = FavoriteListActivity.createIntent(NewsFeedActivity.this);
				startActivityForResult(intent, REQUEST_BOOKMARK_LIST);
			}
		});
	}

	/**
	 * Opens the detail screen for the tapped row according to the model type, with a request code
	 * that onActivityResult checks against the API counter. Non-members who tap a coupon get the
	 * registration dialog instead, and rows of any other type do nothing. The content id is logged
	 * only when a screen is actually opened.
	 */
	private void onListItemClick(int position) {
		Object obj = mAdapter.getItemObject(position);
		Intent intent = null;
		int requestCode = 0;
		String contentId = null;
		
		if (obj instanceof MachiTweet) {
			intent = MachiTweetDetailActivity.createIntent(NewsFeedActivity.this,
					new MachiTweetListItem((MachiTweet)obj));
			requestCode = REQUEST_MACHI_TWEET_DETAIL;
			contentId = ((MachiTweet)obj).getContentId();
			
		} else if (obj instanceof Information) {
			intent = InformationDetailActivity.createIntent(this, (Information)obj);
			requestCode = REQUEST_INFORMATION_DETAIL;
			contentId = ((Information)obj).getInformationId();
			
		} else if (obj instanceof Coupon) {
			if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
				showPleaseRegisterDialog();
			} else {
				intent = CouponDetailActivity.createIntent(this, 
						new CouponListAdapter.CouponListItem((Coupon)obj));
				requestCode = REQUEST_COUPON_DETAIL;
				contentId = ((Coupon)obj).getCouponId();
			}
			
		} else if(obj instanceof SnsPost) {
			intent = SNSDetailActivity.createIntent(this, new SnsPostListItem((SnsPost)obj), false);
			requestCode = REQUEST_SNS_DETAIL;
			contentId = ((SnsPost)obj).getContentId();
			
		}

		if (intent != null) {
			LogManager.getInstance().write("news_feed",
					"touch_cell", Arrays.asList(contentId));
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Returns true when the position lies outside the view's visible range, or when the view is
	 * neither list type, so the caller scrolls.
	 */
	private boolean needChangePosition(View view, int position) {
		int firstPos;
		int lastPos;
		if (view instanceof ListView) {
			firstPos = ((ListView)view).getFirstVisiblePosition();
			lastPos = ((ListView)view).getLastVisiblePosition();
		} else if (view instanceof MultiColumnListView) {
			firstPos = ((MultiColumnListView)view).getFirstVisiblePosition();
			lastPos = ((MultiColumnListView)view).getLastVisiblePosition();
		} else {
			return true;
		}
		return (position < firstPos || lastPos < position);

	}

	/**
	 * 一覧を選択した位置までスクロールする
	 * @param view
	 * @param position
	 */
	private void scroll(final View view, final int position) {
		// Posted 50 ms later so that the scroll runs after the visibility change has been laid
		// out; it is skipped if the activity is finishing.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				if (!isFinishing()) {
					if (view instanceof ListView) {
						((ListView)view).smoothScrollToPosition(position);
					} else if (view instanceof MultiColumnListView) {
						((MultiColumnListView)view).smoothScrollToPosition(position);
					}
				}
			}
		};
		view.postDelayed(r, 50);
	}

	private void initAdapter() {
		mAdapter = new NewsFeedAdapter(this);
	}
	
	private void requestFacilityRecommend(){
		
		// Failures are ignored, so the strip simply stays hidden; on success the strip is built
		// from the result.
		mFacilityRecommendRequestTask = 
		FacilityRecommendClient.searchFacilityRecommend(new Listener<List<FacilityRecommend>>() {

			@Override
			public void onSucceeded(List<FacilityRecommend> result)
					throws IPLAssException {
				createFacilityRecommendList(result);
			}

			@Override
			public void onFailed(IPLAssException ex) {

				return;
			}
		});
	}
	
	private void createFacilityRecommendList(List<FacilityRecommend> recommends){
		
		// リストの要素が5個未満なら特設コーナーを表示しない
		if (recommends == null || recommends.size() < 5) {
			return;
		}
		// Stored before building because each image's click listener looks up its item by index.
		this.mFacilityRecommends = recommends;
		
		this.mSiteRecommendArea = (LinearLayout) findViewById(R.id.recommend_area);
		this.mSiteRecommendView = (LinearLayout) findViewById(R.id.recommend_view);
		this.mSiteRecommendLine = (LinearLayout) findViewById(R.id.recommend_line);
		
		// 一度全ての要素を削除
		this.mSiteRecommendView.removeAllViews();
		this.mSiteRecommendView.requestLayout();
		
		final WebImageView.OnClickListener facilityRecommendClickListener = new WebImageView.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = null;
				int requestCode = 0;
				// The view id was set to the loop index i, so it indexes mFacilityRecommends
				// directly.
				int idx = v.getId();
				FacilityRecommend recommend = mFacilityRecommends.get(idx);
				String contentId = recommend.getContentId();
				// Only INFORMATION and COUPON items open a screen; for other content types the
				// intent stays null and the tap is neither launched nor logged.
				if (recommend.getContentType() == StaticTables.ContentType.INFORMATION) {
					intent = InformationDetailActivity.createIntent(NewsFeedActivity.this,
							contentId);
					requestCode = REQUEST_INFORMATION_DETAIL;

				} else if (recommend.getContentType() == StaticTables.ContentType.COUPON) {
					if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
						showPleaseRegisterDialog();
					} else {
						intent = CouponDetailActivity.createIntent(NewsFeedActivity.this,
								contentId);
						requestCode = REQUEST_COUPON_DETAIL;
					}
				}
				if (intent != null) {
					startActivityForResult(intent, requestCode);

					LogManager.getInstance().write(
							"news_feed",
							"touch_facility_recommend",
							Arrays.asList(contentId)
							);
				}
				
				return;
			}
		};
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Sizes are 120, 3, 1 and 15 scaled by scaledDensity; at a density of 2.0 that gives 240
		// px images with 30 px margins, so facilityRecommendHeight is 30 * 2 + 240 = 300.
		int width  = (int)(120 * metrics.scaledDensity);
		int height = (int)(120 * metrics.scaledDensity);
		int framePx = (int)(3 * metrics.scaledDensity);
		int shadowPx = (int)(1 * metrics.scaledDensity);
		int marginPx = (int)(15 * metrics.scaledDensity);

		this.facilityRecommendHeight = marginPx * 2 + height;
		
		for (int i = 0; i < this.mFacilityRecommends.size(); i++){
			FacilityRecommend recommend = this.mFacilityRecommends.get(i);
			
			final WebImageView imageView = new WebImageView(this);
			
			final FrameLayout.LayoutParams layoutparams = 
					new FrameLayout.LayoutParams (width, height);
			imageView.setLayoutParams(layoutparams);
			
			// The padding leaves a framePx border of the image view's background around the
			// picture.
			imageView.setPadding(framePx, framePx, framePx, framePx);
			
			imageView.setScaleType(ScaleType.FIT_CENTER);
			// The index is used as the id, which is what the shared click listener relies on.
			imageView.setId(i);
			imageView.setOnClickListener(facilityRecommendClickListener);
			imageView.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
			imageView.setImageURL(recommend.getContentImageUrl1(), FocoAppDir.getCacheDir().getPath());
			
			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame));
			imageView.setBackgroundColor(getResources().getColor(R.color.mono01));
			
			final FrameLayout parentLayout = new FrameLayout(this);
			final LinearLayout.LayoutParams parentLayoutParams = 
					new LinearLayout.LayoutParams (width, height);
					parentLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
					parentLayoutParams.gravity = Gravity.CENTER;
			parentLayout.setLayoutParams(parentLayoutParams);
			parentLayout.setBackgroundColor(getResources().getColor(R.color.mono04));
			// Right and bottom padding lets a shadowPx strip of the darker parent background show
			// along two edges of the image.
			parentLayout.setPadding(0, 0, shadowPx, shadowPx);
			
			parentLayout.addView(imageView);
			this.mSiteRecommendView.addView(parentLayout);
			this.mSiteRecommendView.setGravity(Gravity.CENTER);
			
		}
		
		// The area and the divider line are shown only after every image has been added.
		this.mSiteRecommendArea.setVisibility(View.VISIBLE);
		this.mSiteRecommendLine.setVisibility(View.VISIBLE);
		
		return;
		
	}

	private void startFetch(final boolean isKeepView, final UpdateMode mode) {
		Log.v(TAG, "startFetch");
		// Calls made while a fetch is running are dropped, so scrolling or tapping cannot start a
		// second fetch in parallel.
		if (!isFetching) {
			// ADD moves to the next page; any other mode restarts from page 0.
			if (UpdateMode.ADD.equals(mode)) {
				this.mAddCount++;
			} else {
				this.mAddCount = 0;
			}
			this.isFetching = true;
			Log.v(TAG, "isFetching:" + this.isFetching);
			this.mFetcher = new NewsFeedFetcher();
			this.mFetcher.get(this.mAddCount, getNewsFeedFetcherCallback(isKeepView, mode));
		}
	}
	
	/**
	 * Builds the callback for one fetch. oldListSize records the adapter size the first time
	 * onFetched runs, before anything is replaced. With isKeepView false the rows are swapped in
	 * on each onFetched; with it true the old rows stay until onCompleted swaps in the last
	 * delivered list. The mode decides the scroll, paging and counter handling on completion or
	 * failure.
	 */
	private NewsFeedFetcher.Callback getNewsFeedFetcherCallback(final boolean isKeepView, final UpdateMode mode) {
		return new NewsFeedFetcher.Callback() {
			
			private Integer oldListSize = null;
			private List<Object> newList = null;

			@Override
			public void onFetched(List<Object> newsFeeds) {
				if (this.oldListSize == null) {
					this.oldListSize = mAdapter.getCount();
				}
				if (!isKeepView) {
					hideLoading();
					mAdapter.clear();
					mAdapter.addObjects(newsFeeds);
					mAdapter.notifyDataSetChanged();
				}
				this.newList = newsFeeds;
			}

			@Override
			public void onFailed(IPLAssException e) {
				// Rolls back the page counter so that the next scroll to the end asks for the same
				// page again.
				if (UpdateMode.ADD.equals(mode)) {
					--mAddCount;
				}
				isFetching = false;
				// Clears the static refresh flag even on failure, so onNewIntent does not keep
				// rebuilding.
				mIsUpdateNewsFeed = false;
				
				hideLoading();
				hideAddLoading();
				hideUpdateButton();
				// Restarts the update check that was stopped for paging or a manual refresh.
				startTimer();
				handleIPLAssError(e, ErrorHandler.DIALOG);
			}

			@Override
			public void onCompleted() {
				Log.v(TAG, "onCompleted");
				if (isKeepView) {
					hideLoading();
					mAdapter.clear();
					mAdapter.addObjects(newList);
					mAdapter.notifyDataSetChanged();
				}
				// After a manual refresh, whichever list is visible is scrolled back to the top.
				if (UpdateMode.RENEW.equals(mode)) {
					if (mColumnListView.getVisibility() == View.VISIBLE) {
						scroll(mColumnListView, 0);
					}
					if (mNoColumnListView.getVisibility() == View.VISIBLE) {
						scroll(mNoColumnListView, 0);
					}
				}
				// Everything below runs only after a successful fetch: like counts, the
				// recommendation strip when its feature is on, the update check and the newest
				// post times that the check uses.
				mAdapter.startGetLikeCounts();
				if (FeaturesMap.isEnabledRecommendSpotFeature()) {
					requestFacilityRecommend();
				}
				startTimer();
				getPostTime();
				hideAddLoading();
				hideUpdateButton();
				// A new listener is installed after every fetch, so its strip visibility state
				// starts again as shown.
				setOnScrollListener();
				isFetching = false;
				mIsUpdateNewsFeed = false;
				// An ADD fetch that leaves the size unchanged means there are no more items.
				// A reload from page 0 sets mNeedToAdd back to true, so paging on scroll resumes.
				if (!UpdateMode.ADD.equals(mode)) {
					mNeedToAdd = true;
				}
				// newList replaces the adapter contents, so its size is compared with the old row
				// count; for example, 40 rows before and 40 after means the last page was empty
				// and paging stops.
				if (UpdateMode.ADD.equals(mode) && this.oldListSize != null) {
					if (this.oldListSize == this.newList.size()) {
						mNeedToAdd = false; 
					}
				}
				// The screen now shows the latest content, so all pending update flags are
				// cleared.
				mExistUpdate = false;
				mIsUpdatedInfomation = false;
				mIsUpdatedCoupon = false;
			}
		};
	}

	private void setOnScrollListener() {
		// Both listeners collapse the strip when the first row leaves the top, expand it again
		// when scrolling stops with the first row at the top, and request the next page when the
		// last row becomes visible.
		this.mColumnListView.setOnScrollListener(new OnScrollListener() {
			private boolean isShowFacilityRecommend = true;
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				if (mIsUpdatedInfomation || mIsUpdatedCoupon || mExistUpdate) {
					showUpdateButton();
				}
				// 画面一番上のスクロールがtopの位置なら、上の特設コーナーを表示する
				if (mColumnListView != null && mColumnListView.getChildAt(0) != null 
						&& mFacilityRecommends != null && mFacilityRecommends.size() > 0
						&& scrollState == SCROLL_STATE_IDLE 
						&& !isShowFacilityRecommend 
						&& mColumnListView.getChildAt(0).getTop() == 0 ) {
					// Expands only when the strip was collapsed earlier, which avoids restarting
					// the animation on every idle event.
					showFacilityRecommendList();
					isShowFacilityRecommend = true;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 画面一番上のスクロールがtopでない位置なら、上の特設コーナーを非表示にする
				if (mColumnListView != null && mColumnListView.getChildAt(0) != null 
						&& mFacilityRecommends != null && mFacilityRecommends.size() > 0
						&& isShowFacilityRecommend 
						&& mColumnListView.getChildAt(0).getTop() != 0) {
					hideFacilityRecommendList();
					isShowFacilityRecommend = false;
				}

				if (!isFetching && mNeedToAdd) {
					// The last row is on screen; for example, first 30 plus 10 visible equals a
					// total of 40, so the next page is requested.
					if (totalItemCount == firstVisibleItem + visibleItemCount) {
						// The hide timer and the update check are stopped so that the update
						// button and its check stay off while the page loads; onCompleted or
						// onFailed restarts the check.
						if (mHideUpdateButtonTimer != null) {
							mHideUpdateButtonTimer.cancel();
							mHideUpdateButtonTimer = null;
						}
						hideUpdateButton();
						stopTimer();
						showAddLoading();
						startFetch(true, UpdateMode.ADD);
					}
				}
			}
		});
		// Same logic for the single-column list, which uses the platform AbsListView listener.
		this.mNoColumnListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isShowFacilityRecommend = true;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mIsUpdatedInfomation || mIsUpdatedCoupon || mExistUpdate) {
					showUpdateButton();
				}
				// 画面一番上のスクロールがtopの位置なら、上の特設コーナーを表示する
				if (mNoColumnListView != null && mNoColumnListView.getChildAt(0) != null 
						&& mFacilityRecommends != null && mFacilityRecommends.size() > 0
						&& scrollState == SCROLL_STATE_IDLE 
						&& !isShowFacilityRecommend 
						&& mNoColumnListView.getChildAt(0).getTop() == 0 ) {
					showFacilityRecommendList();
					isShowFacilityRecommend = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 画面一番上のスクロールがtopでない位置なら、上の特設コーナーを非表示にする
				if (mNoColumnListView != null && mNoColumnListView.getChildAt(0) != null 
						&& mFacilityRecommends != null && mFacilityRecommends.size() > 0
						&& isShowFacilityRecommend 
						&& mNoColumnListView.getChildAt(0).getTop() != 0) {
					hideFacilityRecommendList();
					isShowFacilityRecommend = false;
				}
				
				// isFetching and mNeedToAdd are shared with the multi-column listener, so only one
				// ADD fetch can be in flight whichever list is scrolled.
				if (!isFetching && mNeedToAdd) {
					if (totalItemCount == firstVisibleItem + visibleItemCount) {
						if (mHideUpdateButtonTimer != null) {
							mHideUpdateButtonTimer.cancel();
							mHideUpdateButtonTimer = null;
						}
						hideUpdateButton();
						stopTimer();	//読み込みの際、一旦停止
						showAddLoading();
						startFetch(true, UpdateMode.ADD);
					}
				}
			}
		});
	}

	/**
	 * APIのコール数を取得
	 * @return
	 */
	private long getCalledAPICount() {
		// Sum of the two static call counters; only a difference between two readings matters, not
		// the absolute value.
		return BookmarkClient.getCalledUpdatedBookmarkCount()
				+ LikeClient.getCalledPushLikeButtonCount();

	}
	
	private void showFacilityRecommendList(){
		
		// Animates the strip from its current height to the full height over 300 ms; the animation
		// is started on the parent view.
		HeightAnimation anim = new HeightAnimation(this.mSiteRecommendArea,this.mSiteRecommendArea.getHeight(), this.facilityRecommendHeight);
		anim.setDuration(300);
		View parent = this.findViewById(R.id.parent);
		parent.startAnimation(anim);
	}
	
	private void hideFacilityRecommendList(){
		
		// Collapses the strip from its current height to 0 over 300 ms.
		HeightAnimation anim = new HeightAnimation(this.mSiteRecommendArea,this.mSiteRecommendArea.getHeight(), 0);
		anim.setDuration(300);
		View parent = this.findViewById(R.id.parent);
		parent.startAnimation(anim);
	}
	
	/**
	 * Passes the first item of each result's post time to the update-check controller; startTimer
	 * runs before this in onCompleted, so the controller normally exists. Failures are ignored.
	 */
	private void getPostTime() {

		MachiTweetClient.searchMachiTweet(null, null, null, null, null, null, 
				null, 1, new Listener<List<MachiTweet>>() {
					
					@Override
					public void onSucceeded(List<MachiTweet> result) throws IPLAssException {
						if (result != null && !result.isEmpty()
								&& result.get(0) != null && mUpdateCheckController != null) {
							mUpdateCheckController.setMachiTweetDate(result.get(0).getPostedDateTime());
						}
					}
					
					@Override
					public void onFailed(IPLAssException ex) {
					}
				});
		
		SnsClient.searchSnsPost(null, null, null, null, 1, null,
				new Listener<List<SnsPost>>() {
					
					@Override
					public void onSucceeded(List<SnsPost> result) throws IPLAssException {
						if(result != null && !result.isEmpty()
								&& result.get(0) != null && mUpdateCheckController != null) {
							mUpdateCheckController.setmTlDate(result.get(0).getPostDateTime());
						}
					}
					
					@Override
					public void onFailed(IPLAssException ex) {
					}
				});
	}

	/**
	 * 「更新あります」チェック開始 
	 */
	private void startTimer() {
		// The controller is created once with updateCheckCallback and then only started and
		// stopped.
		if (mUpdateCheckController == null) {
			mUpdateCheckController = new NewsFeedUpdateCheckController(updateCheckCallback);
		}
		if (mUpdateCheckController != null) {
			mUpdateCheckController.start();
		}
	}

	/**
	 * 「更新あります」チェック停止
	 */
	private void stopTimer() {
		if (mUpdateCheckController != null) {
			mUpdateCheckController.stop();
		}
	}
	
	/**
	 * 更新あります のボタンを表示する
	 */
	private void showUpdateButton() {
		// The button is not shown during a fetch; the flags that request it stay set until
		// onCompleted clears them.
		if (isFetching) {
			return;
		}
		View updateButton = findViewById(R.id.update_button_area);
		updateButton.setVisibility(View.VISIBLE);
		((TextView)updateButton.findViewById(R.id.update_button_text)).setText(R.string.common_new_contents);
		ImageView arrow = (ImageView)updateButton.findViewById(R.id.arrow_image);
		arrow.setVisibility(View.VISIBLE);
		
		ImageView circle = (ImageView)updateButton.findViewById(R.id.circle_image);
		circle.clearAnimation();
		circle.setVisibility(View.GONE);
		
		// A tap stops the update check, drops the appended pages and reloads page 0 with RENEW
		// while keeping the current rows, then shows the updating spinner.
		updateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				stopTimer();
				hideAddLoading();
				mAddCount = 0;
				startFetch(true, UpdateMode.RENEW);
				showUpdatingButton();
			}
			
		});
		
		// Any earlier hide timer is replaced, so the button always stays visible for five seconds
		// from its latest showing.
		if (mHideUpdateButtonTimer != null) {
			mHideUpdateButtonTimer.cancel();
		}
		mHideUpdateButtonTimer = new Timer(true);
		mHideUpdateButtonTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The timer fires on a background thread, so the view changes are posted to the UI
				// thread.
				NewsFeedActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mHideUpdateButtonTimer != null) {
							mHideUpdateButtonTimer.cancel();
						}
						mHideUpdateButtonTimer = null;
						hideUpdateButton();
					}
				});
			}
		}, 5000);
	}
	
	/**
	 * Switches the button to a spinning "updating" state with no tap action; its hide timer is
	 * cancelled, so it stays until the fetch's onCompleted or onFailed hides it.
	 */
	private void showUpdatingButton() {
		View v = findViewById(R.id.update_button_area);
		v.setVisibility(View.VISIBLE);
		((TextView)v.findViewById(R.id.update_button_text)).setText(R.string.common_updating);
		ImageView arrow = (ImageView)v.findViewById(R.id.arrow_image);
		arrow.setVisibility(View.GONE);
		ImageView circle = (ImageView)v.findViewById(R.id.circle_image);
		circle.setVisibility(View.VISIBLE);
		// The rotation is started only if none is attached yet, so repeated calls do not restart
		// the spin.
		if (circle.getAnimation() == null) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
			circle.startAnimation(anim);
			anim.start();
		}
		v.setOnClickListener(null);
		if (mHideUpdateButtonTimer != null) {
			mHideUpdateButtonTimer.cancel();
			mHideUpdateButtonTimer = null;
		}
	}
	
	/**
	 * Restores the hidden, empty state and removes the tap action, so a hidden button cannot start
	 * a refresh.
	 */
	private void hideUpdateButton() {
		View v = findViewById(R.id.update_button_area);
		v.setVisibility(View.GONE);
		((TextView)v.findViewById(R.id.update_button_text)).setText("");
		ImageView arrow = (ImageView)v.findViewById(R.id.arrow_image);
		arrow.setVisibility(View.GONE);
		ImageView circle = (ImageView)v.findViewById(R.id.circle_image);
		circle.clearAnimation();
		circle.setVisibility(View.GONE);
		v.setOnClickListener(null);
	}
	
	/**
	 * Shows the footer spinner used while the next page loads; hideAddLoading removes it after the
	 * fetch ends.
	 */
	private void showAddLoading() {
		findViewById(R.id.add_cell).setVisibility(View.VISIBLE);
		View v = findViewById(R.id.add_cell);
		View progress = v.findViewById(R.id.progress_bar);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
		progress.startAnimation(anim);
	}
	
	private void hideAddLoading() {
		findViewById(R.id.add_cell).setVisibility(View.GONE);
	}
	
	/**
	 * Full-screen spinner for loads that replace the whole list; it is hidden when the rows arrive
	 * or the fetch fails.
	 */
	private void showLoading() {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		View v = findViewById(R.id.progress);
		View progress = v.findViewById(R.id.progress_bar);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
		progress.startAnimation(anim);
	}
	
	private void hideLoading() {
		findViewById(R.id.progress).setVisibility(View.GONE);
	}
	
	/**
	 * On new content it flags the update, shows the button and stops the check; the check stays
	 * stopped until a fetch ends or the screen resumes.
	 */
	private NewsFeedUpdateCheckController.Callback updateCheckCallback = new NewsFeedUpdateCheckController.Callback() {

		@Override
		public void onUpdate() {
			mExistUpdate = true;
			showUpdateButton();
			stopTimer();
		}
	};

}
