/*
 * Shows the details of one community activity: its title, up to three images in a swipeable pager,
 * a like button with a count, and an apply button. The activity arrives either serialized in the
 * launching intent or, when only a content ID is given, through CommunityActivityFetcher. Once an
 * activity is known, setup() fills the header and requests like data. A single click listener
 * sends like presses to LikeClient and apply presses to CommunityActivityApplyClient. A successful
 * apply marks the activity as joined, saves it, and returns it as the activity result so the
 * caller can update its own copy.
 */
package jp.co.prinera.fooop.connect.community.event.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.CommunityActivityFetcher;
import jp.co.prinera.fooop.connect.base.http.CommunityActivityApplyClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.ResponseCode;
import jp.co.prinera.fooop.connect.base.http.response.PushCommunityActivityApplyButtonResponse;
import jp.co.prinera.fooop.connect.base.http.response.PushLikeButtonResponse;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.community.event.view.CommunityEventDetailAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;

public class CommunityEventDetailActivity extends TabBaseGlobalMenuActivity {
	/**
	 * Extra key for a serialized CommunityActivity, used both in the launch intent and in the
	 * result intent set after a successful apply.
	 */
	public static final String PARAM_COMMUNITY_ACTIVITY = "community_activity";
	/**
	 * Extra key for an activity ID string, read only when no activity object was passed.
	 */
	public static final String PARAM_CONTENT_ID = "content_id";

	private static final String TAG = CommunityEventDetailActivity.class.getSimpleName();
	private ViewPager mImagePager;
	private ImagePagerAdapter mImagePagerAdapter;
	/**
	 * Holds whichever like request started last, either the like-detail lookup or the push-like
	 * call, so onDestroy can cancel it.
	 */
	private IPLAssClient.RequestTask mRequestLike = null;
	private IPLAssClient.RequestTask mApplyRequestMember = null;
	/**
	 * Last known like count; stays null until getLikeData succeeds, in which case pushLikeButton
	 * starts counting from 1.
	 */
	private Integer mLikeCount = null;
	private CommunityActivityFetcher mFetcher;
	private CommunityActivity mCommunityActivity;
	private List<String> mIdList;

	private List<CommunityActivity> communityActivityItems;
	private CommunityEventDetailAdapter mAllAdapter;

	private static final String TAG_ALL = "all";
	private static final String TAG_INFORMATION = "information";

	public static Intent createIntent(Context context, CommunityActivity community_activity) {
		Intent intent = new Intent(context, CommunityEventDetailActivity.class);
		intent.putExtra(PARAM_COMMUNITY_ACTIVITY, community_activity);
		return intent;
	}

	public static Intent createIntent(Context context, String contentId) {
		Intent intent = new Intent(context, CommunityEventDetailActivity.class);
		intent.putExtra(PARAM_CONTENT_ID, contentId);
		return intent;
	}

	/*==========================================================
	 * Like and Apply button click handler
	 ===========================================================*/
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.community_event_like:
					LogManager.getInstance().write("community_event_detail", "touch_like",
							Arrays.asList(mCommunityActivity.getActivityId()));
					pushLikeButton();
					break;
				case R.id.community_activity_apply:
					// Only apply status 1 sends a request; setLayout shows the join label and
					// enables the button only for that value, and any other status ignores the
					// press.
					if (mCommunityActivity.getApplyStatus() == 1) {
						applyJoinButton();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreat()");
		super.onCreate(savedInstanceState);

		// First source of the activity: a CommunityActivity object passed through
		// createIntent(Context, CommunityActivity).
		Serializable intentActivity = getIntent().getSerializableExtra(PARAM_COMMUNITY_ACTIVITY);
		if (intentActivity != null && intentActivity instanceof CommunityActivity) {
			mCommunityActivity = (CommunityActivity) intentActivity;
		}

		// The layout must be inflated before the title buttons and setTabHost below look up their
		// views.
		inflateContentView(R.layout.community_event_detail);

		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		showTitleLogo();
		setTitleBackButton();

		Serializable intentCommunity = getIntent().getSerializableExtra(PARAM_COMMUNITY_ACTIVITY);
		if (intentCommunity != null && intentCommunity instanceof Community) {
			mCommunityActivity = (CommunityActivity) intentCommunity;
		}
		setTabHost(R.id.community_event_tab_host);
		initList();

		// Neither extra produced an activity, so fall back to looking it up by the content ID.
		if (mCommunityActivity == null) {
			final String id = getIntent().getStringExtra(PARAM_CONTENT_ID);
			if (id != null) {
				// ID指定の場合はプログレスダイアログ表示
				showProgressDialog();
				mFetcher = new CommunityActivityFetcher();
				// Fetches the whole activity list and searches it for the requested ID rather than
				// requesting a single item.
				mFetcher.getCommunityActivityList(new CommunityActivityFetcher.Callback() {
					@Override
					public void onFetched(List<CommunityActivity> items, CommunityActivityFetcher.From from) {
						// Keeps the fetched item whose ID matches the requested one. No match leaves
						// mCommunityActivity null, and onCompleted then reports it through onFailed.
						CommunityActivity found = null;
						for (CommunityActivity m : items) {
							// The found == null check keeps the first match if the list holds
							// duplicate IDs.
							if (found == null && id.equals(m.getActivityId())) {
								found = m;
							}
						}
						mCommunityActivity = found;
					}

					@Override
					public void onCompleted() {
						// Clearing the field tells onDestroy that there is no fetch left to cancel.
						mFetcher = null;
						hideProgressDialog();
						if (mCommunityActivity == null) {
							onFailed(null, null, null);
						} else {
							communityActivityItems.add(mCommunityActivity);
							mAllAdapter.notifyDataSetChanged();
							setup();
						}
					}

					@Override
					public void onFailed(IPLAssException e, CommunityActivityFetcher.From from,
										 CommunityActivityFetcher.ErrorLevel level) {
						mFetcher = null;
						hideProgressDialog();
						// With no activity found, setup() returns at once and the header stays
						// unfilled; setup() also returns at once when onCompleted calls this with
						// nulls.
						setup();
					}
				});
			}
		}
		// On the content-ID path the fetched activity is added once onCompleted has found it.
		if (mCommunityActivity != null) {
			communityActivityItems.add(mCommunityActivity);
		}
		// Tab switches only write a log entry; the "information" tab is logged as
		// my_community_event.
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (TAG_ALL.equals(tabId)) {
					LogManager.getInstance().write("community_event_list", "touch_tab",
							Arrays.asList("all"));
				} else if (TAG_INFORMATION.equals(tabId)) {
					LogManager.getInstance().write("community_event_list", "touch_tab",
							Arrays.asList("my_community_event"));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels the in-flight like request and the fetch. They are kept across pauses, so a
		// screen left briefly still gets their results.
		if (mRequestLike != null) {
			mRequestLike.cancel();
			mRequestLike = null;
		}
		if (mFetcher != null) {
			mFetcher.cancel();
			mFetcher = null;
		}
		super.onDestroy();
	}

	/**
	 * Lays out the header first and then asks for like data, since both read mCommunityActivity.
	 * The guard covers the content-ID path ending without a match.
	 */
	private void setup() {
		if (mCommunityActivity == null) {
			return;
		}
		setLayout();
		getLikeData();
	}

	@Override
	protected List<TabHost.TabSpec> prepareTabs() {
		return null;
	}

	private void initList() {
		// setup() runs before the list exists, so when the intent carried the activity, the header
		// is filled here. The activity is added to the list later in onCreate.
		setup();
		communityActivityItems = new ArrayList<CommunityActivity>();
		ListView listView = (ListView) findViewById(R.id.activity_event_listview);
		// The adapter keeps a reference to communityActivityItems, so later add() calls followed
		// by notifyDataSetChanged show the new rows.
		mAllAdapter = new CommunityEventDetailAdapter(this, communityActivityItems, mIdList);
		listView.setAdapter(mAllAdapter);
	}

	/**
	 * ヘッダ部分のレイアウトをセットする
	 */
	private void setLayout() {
		TextView title = (TextView) findViewById(R.id.community_event_show_name_label);
		title.setText(mCommunityActivity.getActivityName());

		Button likeBtn = (Button) findViewById(R.id.community_event_like);
		likeBtn.setOnClickListener(btnClickListener);

		View descriptionLayout = findViewById(R.id.event_description_layout);
		descriptionLayout.setVisibility(View.VISIBLE);

		// イメージ
		mImagePager = (ViewPager) findViewById(R.id.community_event_show_image_pager);
		// A new adapter is created on every setLayout call, so images from an earlier call are not
		// kept.
		mImagePagerAdapter = new ImagePagerAdapter(this);
		mImagePagerAdapter.setBorderWidth(0);
		mImagePager.setAdapter(mImagePagerAdapter);
		
		if(mCommunityActivity != null){
			// Each non-empty URL becomes a page, in order; for example, if only image 1 and image
			// 3 are set, the pager has 2 pages.
			if (!TextUtils.isEmpty(mCommunityActivity.getS3UrlImage1())) {
				mImagePagerAdapter.add(mCommunityActivity.getS3UrlImage1());
			}
			if (!TextUtils.isEmpty(mCommunityActivity.getS3UrlImage2())) {
				mImagePagerAdapter.add(mCommunityActivity.getS3UrlImage2());
			}
			if (!TextUtils.isEmpty(mCommunityActivity.getS3UrlImage3())) {
				mImagePagerAdapter.add(mCommunityActivity.getS3UrlImage3());
			}
			mImagePagerAdapter.notifyDataSetChanged();
			// With no image pages, the image line is hidden entirely.
			if (mImagePagerAdapter.getCount() == 0) {
				findViewById(R.id.event_image_line).setVisibility(View.GONE);
			}
		}

		PageImageView pagesIconView = (PageImageView) findViewById(R.id.event_pages_icon);
		pagesIconView.setViewPager(mImagePager);

		Button apply_btn = (Button) this.findViewById(R.id.community_activity_apply);
		// Status 1 means the user can still apply: join label, enabled. Any other value shows the
		// participated label with the button disabled.
		if (mCommunityActivity.getApplyStatus() == 1) {
			apply_btn.setText(R.string.community_event_apply_join);
			apply_btn.setEnabled(true);
		} else {
			apply_btn.setText(R.string.community_event_have_participated);
			apply_btn.setEnabled(false);
		}
		apply_btn.setOnClickListener(btnClickListener);
	}

	private void applyJoinButton() {
		// The task is kept in mApplyRequestMember and cleared when the request succeeds.
		mApplyRequestMember = CommunityActivityApplyClient.applyJoinButton(mCommunityActivity.getActivityId(),
				new IPLAssClient.Listener<PushCommunityActivityApplyButtonResponse>() {
					@Override
					public void onSucceeded(PushCommunityActivityApplyButtonResponse ret) {
						mApplyRequestMember = null;
						// A response code other than Success leaves the button and the result
						// unchanged, with no message.
						if (ret.getResponseCode() == ResponseCode.Success) {
							// タッチ不可
							{
								// Status 0 makes the click listener ignore further apply presses.
								// The change is also written through save() before the button is
								// updated.
								mCommunityActivity.setApplyStatus(0);
								mCommunityActivity.save();
								Button apply_btn = (Button) findViewById(R.id.community_activity_apply);
								apply_btn.setText(R.string.community_event_have_participated);
								apply_btn.setEnabled(false);
								Intent resultIntent = new Intent();;
								resultIntent.putExtra(PARAM_COMMUNITY_ACTIVITY, mCommunityActivity);
								// The list screen's onActivityResult reads this extra and copies
								// the new apply status into its matching row.
								setResult(RESULT_OK, resultIntent);
							}
						}
					}

					@Override
					public void onFailed(IPLAssException e) {
						showErrorToast(e.getMessage());
					}
				});
	}

	private void getLikeData() {
		mRequestLike = LikeClient.getLikeDetail(StaticTables.LikeType.BOTH, mCommunityActivity.getActivityId(),
				new IPLAssClient.Listener<LikeModel>() {
					@Override
					public void onSucceeded(LikeModel like) throws IPLAssException {
						mRequestLike = null;
						mLikeCount = like.getLikeCount();

						Button likeBtn = (Button) findViewById(R.id.community_event_like);
						// The button is enabled only when the control flag is NOT_PUSHED_YET; a
						// null or any other flag disables it.
						if (like.getControlFlag() != null
								&& like.getControlFlag() == LikeModel.ControlFlag.NOT_PUSHED_YET) {
							likeBtn.setEnabled(true);
						} else {
							likeBtn.setEnabled(false);
						}
						TextView likeCount = (TextView) findViewById(R.id.community_event_like_count);
						likeCount.setText(String.valueOf(like.getLikeCount()));
					}

					@Override
					public void onFailed(IPLAssException e) {
						mRequestLike = null;
						handleIPLAssError(e, BaseActivity.ErrorHandler.TOAST);
					}
				});
	}

	/**
	 * Updates optimistically: the count goes up and the button is disabled before the request is
	 * sent. On failure both are reverted; for example, a count of 5 shows 6 at once and goes back
	 * to 5 if the push fails.
	 */
	private void pushLikeButton() {

		if(mLikeCount != null){
			mLikeCount = mLikeCount + 1;
		}else{
			mLikeCount = 1;
		}
		
		final TextView likeCountView = (TextView) findViewById(R.id.community_event_like_count);
		final Button likeButton = (Button) findViewById(R.id.community_event_like);

		likeCountView.setText(String.valueOf(mLikeCount));
		likeButton.setEnabled(false);

		// The push request reuses the mRequestLike field, so onDestroy cancels it the same way as
		// the like-detail lookup.
		mRequestLike = LikeClient.pushLikeButton(StaticTables.ContentType.COMMUNITY_ACTIVITY, mCommunityActivity.getActivityId(),
				new IPLAssClient.Listener<PushLikeButtonResponse.Data>() {
					@Override
					public void onSucceeded(PushLikeButtonResponse.Data data) {
						mRequestLike = null;
					}

					@Override
					public void onFailed(IPLAssException e) {
						mRequestLike = null;

						// mLikeCount cannot be null here because this method set it before sending
						// the request.
						mLikeCount--;
						likeCountView.setText(String.valueOf(mLikeCount));
						likeButton.setEnabled(true);
						showErrorToast(e.getMessage());
					}
				});
	}

	/*==============================================================================
	 * フォーカス取得時に画像ページャのサイズを設定
	 *==============================================================================*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The pager is sized on focus gain because its width is only known after layout.
			setSizeImagePager();
		}
	}

	/**
	 * 画像ページャの縦幅を横幅の3/4にする
	 */
	private void setSizeImagePager() {
		if (mImagePager != null) {
			int imagePagerWidth = mImagePager.getWidth();
			// Height is three quarters of the width; for example, a width of 800 gives a height of
			// 600 (the int cast drops any fraction).
			int imagePagerHeight = (int) (imagePagerWidth * 3.0f / 4.0f);
			mImagePager.setLayoutParams(new LinearLayout.LayoutParams(imagePagerWidth, imagePagerHeight));
		}
	}
}
