/*
 * Shows the service tab of a shop detail screen: one list with sections for timeline posts,
 * notices, coupons, stamp cards and questionnaires, each filtered to a single spot. onCreate loads
 * the spot first, and its listener decides whether the timeline section exists, then calls
 * fetchData. fetchData starts every section's request plus the new-content flag requests. Each
 * callback stores its results in fields and calls updateList, which clears the adapter and
 * rebuilds every section from the current loading state, show state and tap count. onPause cancels
 * all pending work and records what was cancelled, and onResume restarts it.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
import jp.co.prinera.fooop.connect.base.fetcher.CouponFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.InformationFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.StampCardFetcher;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.RequestTask;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.SnsClient;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.common.StaticTables.MemberStatus;
import jp.co.prinera.fooop.connect.common.StaticTables.NewContentFlagType;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter.CouponListItem;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireDetailTopActivity;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter.QuestionnaireListItem;
import jp.co.prinera.fooop.connect.shop.view.ServiceListItem;
import jp.co.prinera.fooop.connect.shop.view.ServiceListViewAdapter;
import jp.co.prinera.fooop.connect.sns.activity.SNSDetailActivity;
import jp.co.prinera.fooop.connect.sns.view.SnsPostListItem;
import jp.co.prinera.fooop.connect.stamp.activity.StampDetailActivity;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter.StampListItem;

/**
 * サービスタブ
 * 店舗詳細画面のサービスタブです。
 */
public class ShopDetailServiceTabActivity extends Activity {

	/** パラメータキー 店舗ID */
	private static final String PARAM_SPOT_ID = "spot_id";

	/** 店舗コンテンツ */
    private String mSpotId;
    /** サービスリスト */
	private ListView mListView;

	/** サービスタブ状態 */
	private LoadingState mTimeLineLoadingState = LoadingState.Loading;
	/**
	 * Each section's state decides what its builder draws: Loading adds a spinner row, Succeed
	 * adds the items or a no-data row when there are none, and Error falls to the default branch,
	 * which draws that same no-data row.
	 */
	private LoadingState mInformationLoadingState = LoadingState.Loading;
	private LoadingState mCouponLoadingState = LoadingState.Loading;
	private LoadingState mStampLoadingState = LoadingState.Loading;
	private LoadingState mQuestionnaireLoadingState = LoadingState.Loading;

	/** サービス状態 */
	private ShowStatus mTimeLineShowState = ShowStatus.LIMITED;
	/**
	 * LIMITED caps a section at its tap count times three rows with a "more" row after them; the
	 * builders switch a section to ALL once every item fits, and after that it never returns to
	 * LIMITED.
	 */
	private ShowStatus mInformationShowState = ShowStatus.LIMITED;
	private ShowStatus mCouponShowState = ShowStatus.LIMITED;
	private ShowStatus mStampShowState = ShowStatus.LIMITED;
	private ShowStatus mQuestionnaireShowState = ShowStatus.LIMITED;

	/** サービス表示数分割数 現在表示しているリストの画面内には各サービスは3つまで表示される */
	private int mTimeLinesTapCount = 1; // タイムライン
	/**
	 * Each "more" tap adds one, so the cap grows by three rows per tap. For example, with 7
	 * coupons the cap is 3 and then 6, each with a more row; a third tap gives a cap of 9, all 7
	 * show, and the section becomes ALL.
	 */
	private int mInformationTapCount = 1; // お知らせ
	private int mCouponTapCount = 1; // クーポン
	private int mStampTapCount = 1; // スタンプカード
	private int mQuestionnaireTapCount = 1; // アンケート

	/** Fetcher */
	private InformationFetcher	mInformationFetcher;
	/**
	 * A fetcher is non-null only while its fetch runs. Its callbacks and onPause set it back to
	 * null, and fetchData skips starting coupons, stamps or questionnaires while their fetcher is
	 * still set.
	 */
	private CouponFetcher		mCouponFetcher;
	private StampCardFetcher	mStampFetcher;
	private QuestionnaireFetcher mQuestionnaireFetcher;

	/** サービスリストアダプタ **/
	private ServiceListViewAdapter mListAdapter;

	/** お知らせコンテンツ */
	private ArrayList<Information> mInformations;

	/** クーポンコンテンツ */
	private ArrayList<CouponListItem> mCoupons;

	/** スタンプカードコンテンツ */
	private ArrayList<StampListItem> mStamps;
	/**
	 * Stamp statuses keyed by stamp card id, filled by onFetchedStatus and attached to mStamps
	 * when the stamp fetch completes.
	 */
	private Map<String, StampCardStatus> mStampStatuses;

	/** アンケートコンテンツ */
	private ArrayList<QuestionnaireListItem> mQuestionnaires;

	/** タイムラインコンテンツ */
	private ArrayList<SnsPostListItem> mTimeLines;

	/** 通信中フラグ **/
	private boolean isCouponRenewing = false; // クーポン更新中フラグ
	/**
	 * While a renewing flag is set, a refetch leaves the section's current rows on screen and only
	 * shows the spinner once the fetcher reports a network start; completion or failure clears the
	 * flag.
	 */
	private boolean isStampRenewing = false; // スタンプカード更新中フラグ
	private boolean isQuestionnaireRenewing = false; // アンケート更新中フラグ

	/**
	 * Set by the spot request: true only when the spot has a Facebook or Twitter id. It gates both
	 * the timeline fetch and the timeline section.
	 */
	private boolean mIsEnabledSns;

	/** 中断された読み込み **/
	private boolean mSpotCancelled;
	/**
	 * Set by onPause when it cancels pending work, and read by onResume to choose between
	 * reloading the spot, which reruns the whole chain, and rerunning only fetchData.
	 */
	private boolean mFetchCancelled;

	/** HTTPリクエスト **/
	private DaoRequest mSpotRequest;
	/**
	 * Each task is non-null only while its request is pending; its callbacks null it, and onPause
	 * cancels and nulls it.
	 */
	private RequestTask mTimeLineRequestTask;
	private RequestTask mLikeRequestTask;
	private RequestTask mRequestNewInformations;
	private RequestTask mRequestNewCoupons;
	private RequestTask mRequestNewStamps;
	private RequestTask mRequestNewQuestionnaires;

	/**
	 * インテントを生成します。
	 *
	 * @param context コンテキスト
	 * @param spotId スポットID
	 * @return インテント
	 */
	public static Intent createIntent(Context context, String spotId) {
		// Carries the spot id under PARAM_SPOT_ID; onCreate reads it back, and every filter, log
		// entry and request in this class uses it.
		Intent intent = new Intent(context, ShopDetailServiceTabActivity.class);
		intent.putExtra(PARAM_SPOT_ID, spotId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the adapter before any data arrives, so the later updateList calls always have a
		// list to fill.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_service_tab);

		Intent intent = getIntent();
		mSpotId = intent.getStringExtra(PARAM_SPOT_ID);

		mListView = (ListView)findViewById(R.id.listview);
		mListAdapter = new ServiceListViewAdapter(this);
		// The bookmark state is read once at creation; nothing in this class updates it
		// afterwards.
		mListAdapter.setBookmarked(Bookmarker.getInstance().isBookmarked(mSpotId));
		mListView.setAdapter(mListAdapter);

		// Rows are dispatched by item type. Detail rows open their screens and write a log entry
		// with the spot id and the content id, while "more" rows only raise a tap count and
		// rebuild the list.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServiceListItem listItem = mListAdapter.getItem(position);
				if (listItem != null) {
					switch (listItem.getItemType()) {
						case TimeLine: { // タイムライン詳細
							// The timeline detail is started through the parent activity, so the
							// result is delivered under SNS_DETAIL_REQUEST_CODE to the parent
							// rather than to this tab.
							getParent().startActivityForResult(SNSDetailActivity.createIntent(
                                ShopDetailServiceTabActivity.this, listItem.getTimeLine(), true),
                                ShopDetailActivity.SNS_DETAIL_REQUEST_CODE);
							LogManager.getInstance().write("shop_detail", "touch_timeline_cell", Arrays.asList(new String[]{mSpotId, listItem.getTimeLine().getContentId()}));
							break;
						}
						case Information: { // お知らせ詳細
							Intent lIntent = InformationDetailActivity.createIntent(ShopDetailServiceTabActivity.this, listItem.getInformation());
							startActivity(lIntent);
							LogManager.getInstance().write("shop_detail", "touch_notification_cell", Arrays.asList(new String[]{mSpotId, listItem.getInformation().getInformationId()}));
							break;
						}
						case Coupon: { // クーポン詳細
							// Non-members get the parent's registration dialog instead of the
							// coupon detail, and no tap is logged.
							if (FocoAppPrefs.getMemberStatus() == MemberStatus.NON_MEMBER) {
								((ShopDetailActivity)getParent()).showPleaseRegisterDialog();
							} else {
								Intent lIntent = CouponDetailActivity.createIntent(ShopDetailServiceTabActivity.this, listItem.getCouponItem());
								// The result goes to the hosting parent when there is one, and to
								// this activity otherwise, always with the coupon request code.
								if (getParent() != null) {
									getParent().startActivityForResult(lIntent, ShopDetailActivity.COUPON_DETAIL_REQUEST_CODE);
								} else {
									startActivityForResult(lIntent, ShopDetailActivity.COUPON_DETAIL_REQUEST_CODE);
								}
								LogManager.getInstance().write("shop_detail", "touch_coupon_cell", Arrays.asList(new String[]{mSpotId, listItem.getCouponItem().getCouponId()}));
							}
							break;
						}
						case Stamp: { // スタンプカード詳細
                            if (FocoAppPrefs.getMemberStatus() == MemberStatus.NON_MEMBER) {
                                ((ShopDetailActivity)getParent()).showPleaseRegisterDialog();
                            } else {
                                Intent lIntent = StampDetailActivity.createIntent(ShopDetailServiceTabActivity.this, listItem.getStampItem());
                                if (getParent() != null) {
                                    getParent().startActivityForResult(lIntent, ShopDetailActivity.STAMP_DETAIL_REQUEST_CODE);
                                } else {
                                    startActivityForResult(lIntent, ShopDetailActivity.STAMP_DETAIL_REQUEST_CODE);
                                }
								LogManager.getInstance().write("shop_detail", "touch_stampcard_cell", Arrays.asList(new String[]{mSpotId, listItem.getStampItem().getId()}));
							}
							break;
						}
						case Questionnaire: { // アンケート詳細
							// The questionnaire detail opens for every member status, with no
							// registration check like the coupon and stamp rows have.
							Intent lIntent = QuestionnaireDetailTopActivity.createIntent(ShopDetailServiceTabActivity.this, listItem.getQuestionnaireItem(), false);
							if (getParent() != null) {
								getParent().startActivityForResult(lIntent, ShopDetailActivity.QUESTIONNAIR_DETAIL_REQUEST_CODE);
							} else {
								startActivityForResult(lIntent, ShopDetailActivity.QUESTIONNAIR_DETAIL_REQUEST_CODE);
							}
							LogManager.getInstance().write("shop_detail", "touch_questionnaire_cell", Arrays.asList(new String[]{mSpotId, listItem.getQuestionnaireItem().getQuestionnaireId()}));
							break;
						}
						case MoreTimeLine: { // タイムラインもっと見る
							// The cap grows by three rows on the next rebuild; updateList then
							// redraws every section, not only this one.
							mTimeLinesTapCount ++;
							updateList();
							break;
						}
						case MoreInformation: { // お知らせもっと見る
							mInformationTapCount ++;
							updateList();
							break;
						}
						case MoreCoupon: { // クーポンもっと見る
							mCouponTapCount ++;
							updateList();
							break;
						}
						case MoreStamp: { // スタンプカードもっと見る
							mStampTapCount ++;
							updateList();
							break;
						}
						case MoreQuestionnaire: { // アンケートもっと見る
							mQuestionnaireTapCount ++;
							updateList();
							break;
						}
					}
				}
			}
		});

		// Only the spot request is started here; all section fetches follow from its listener.
		fetchFocoSpot();
	}

	@Override
	public void onResume(){
		super.onResume();

		// Logs the tab touch and restarts any loading that onPause cancelled.
		LogManager.getInstance().write("shop_detail", "touch_tab", Arrays.asList(new String[]{mSpotId, "service"}));
		// A cancelled spot request restarts the whole chain, which itself calls fetchData, so the
		// fetch flag is cleared too to avoid loading twice.
		if (mSpotCancelled) {
			mSpotCancelled = false;
			mFetchCancelled = false;
			fetchFocoSpot();
		} else if (mFetchCancelled) {
			mFetchCancelled = false;
			fetchData();
		}
	}

	@Override
	protected void onPause() {
		// Every pending request and fetcher is cancelled and dropped, so none of their callbacks
		// change the list after pause. onResume starts the cancelled loading again.
		mSpotCancelled = mSpotCancelled || mSpotRequest != null;
		// The OR keeps a flag that is already set. The like request is cancelled below but is not
		// counted, because the timeline rebuild requests likes again.
		mFetchCancelled = mFetchCancelled || mTimeLineRequestTask != null || mInformationFetcher != null
				|| mCouponFetcher != null || mStampFetcher != null || mQuestionnaireFetcher != null
				|| mRequestNewInformations != null || mRequestNewCoupons != null
				|| mRequestNewStamps != null || mRequestNewQuestionnaires != null;
		if (mSpotRequest != null) {
			mSpotRequest.cancel(true);
			mSpotRequest = null;
		}
		if (mTimeLineRequestTask != null) {
			mTimeLineRequestTask.cancel();
			mTimeLineRequestTask = null;
		}
		if (mInformationFetcher != null) {
			mInformationFetcher.cancel();
			mInformationFetcher = null;
		}
		if (mCouponFetcher != null) {
			mCouponFetcher.cancel();
			mCouponFetcher = null;
		}
		if (mStampFetcher != null) {
			mStampFetcher.cancel();
			mStampFetcher = null;
		}
		if (mQuestionnaireFetcher != null) {
            mQuestionnaireFetcher.cancel();
            mQuestionnaireFetcher = null;
		}
		if (mRequestNewInformations != null) {
			mRequestNewInformations.cancel();
			mRequestNewInformations = null;
		}
		if (mRequestNewCoupons != null) {
			mRequestNewCoupons.cancel();
			mRequestNewCoupons = null;
		}
		if (mRequestNewStamps != null) {
			mRequestNewStamps.cancel();
			mRequestNewStamps = null;
		}
		if (mRequestNewQuestionnaires != null) {
			mRequestNewQuestionnaires.cancel();
			mRequestNewQuestionnaires = null;
		}
		if (mLikeRequestTask != null) {
			mLikeRequestTask.cancel();
			mLikeRequestTask = null;
		}
		super.onPause();
	}

	/**
	 * クーポンを更新します。
	 */
	public void updateCoupons() {
		// Setting the flag before fetching keeps the current coupon rows visible until a network
		// fetch actually starts.
		isCouponRenewing = true;
		fetchCoupons();
	}

	/**
	 * スタンプカードを更新します。
	 */
	public void updateStamps() {
		isStampRenewing = true;
		fetchStamps();
	}

	/**
	 * アンケートを更新します。
	 */
	public void updateQuestionnaire() {
		isQuestionnaireRenewing = true;
		fetchQuestionnaire();
	}

	/**
	 * タイムラインを更新します。
	 */
	public void updateTimeLine() {
		// Only rebuilds the list from the stored timeline; no new request is made.
		updateList();
	}

	/**
	 * サービスタブのデータを読み込みます。
	 */
	private void fetchData() {
		// タイムライン
		fetchTimeLine();

		// お知らせ
		fetchInformations();

		// クーポン
		if(mCouponFetcher == null) {
			// A coupon fetch already running, for example a renewal, is left to finish rather than
			// being replaced by a second fetcher.
			fetchCoupons();
		}

		// スタンプ
		if(mStampFetcher == null) {
			fetchStamps();
		}

		// アンケート
		if(mQuestionnaireFetcher == null) {
			fetchQuestionnaire();
		}

		// 新着コンテンツ取得
		if(FeaturesMap.isEnabledInformationFeature()) {
			// Each feature that is switched on asks for its new-content flags for this spot; the
			// results go to the adapter and are not added to the list, and a failure only clears
			// the task.
			mRequestNewInformations = CommonClient.getNewContent(
					ContentType.INFORMATION, mSpotId, new IPLAssClient.Listener<Map<String, NewContentFlagType>>() {

						@Override
						public void onSucceeded(Map<String, NewContentFlagType> result) throws IPLAssException {
							mListAdapter.setNewInformations(result);
							mRequestNewInformations = null;
						}

						@Override
						public void onFailed(IPLAssException ex) {
							mRequestNewInformations = null;
						}
					});
		}

		if(FeaturesMap.isEnabledCouponFeature()) {
			mRequestNewCoupons = CommonClient.getNewContent(
					ContentType.COUPON, mSpotId, new IPLAssClient.Listener<Map<String, NewContentFlagType>>() {

						@Override
						public void onSucceeded(Map<String, NewContentFlagType> result) throws IPLAssException {
							mListAdapter.setNewCoupons(result);
							mRequestNewCoupons = null;
						}

						@Override
						public void onFailed(IPLAssException ex) {
							mRequestNewCoupons = null;
						}
					});
		}

		if(FeaturesMap.isEnabledStampCardFeature()) {
			mRequestNewStamps = CommonClient.getNewContent(
					ContentType.STAMP_CARD, mSpotId, new IPLAssClient.Listener<Map<String, NewContentFlagType>>() {

						@Override
						public void onSucceeded(Map<String, NewContentFlagType> result) throws IPLAssException {
							mListAdapter.setNewStamps(result);
							mRequestNewStamps = null;
						}

						@Override
						public void onFailed(IPLAssException ex) {
							mRequestNewStamps = null;
						}
					});
		}

		if(FeaturesMap.isEnabledQuestionnaireFeature()) {
			mRequestNewQuestionnaires = CommonClient.getNewContent(
					ContentType.QUESTIONNAIRE, mSpotId, new IPLAssClient.Listener<Map<String, NewContentFlagType>>() {

						@Override
						public void onSucceeded(Map<String, NewContentFlagType> result) throws IPLAssException {
							mListAdapter.setNewQuestionnaires(result);
							mRequestNewQuestionnaires = null;
						}

						@Override
						public void onFailed(IPLAssException ex) {
							mRequestNewQuestionnaires = null;
						}
					});
		}

		// Rebuilding right away shows spinner rows for the sections that were just set to Loading.
		updateList();
	}

	/**
	 * Success and failure both end the spot request and continue with fetchData, so the tab loads
	 * its services even when the spot cannot be read; the only difference is whether the timeline
	 * is shown.
	 */
	private AbstractDao.Listener<FocoSpot> getSpotListener = new AbstractDao.Listener<FocoSpot>() {

		@Override
		public void onSucceeded(DaoRequest request, FocoSpot result) {
			onFinishRequest();
			// A null result or a spot with neither SNS id hides the timeline section.
			if (result != null && (result.getSnsFacebookId() != null || result.getSnsTwitterId() != null)) {
				mIsEnabledSns = true; // attribute設定有無チェックしsns設定がある場合のみ表示
			} else {
				mIsEnabledSns = false;
			}
			fetchData();
		}

		@Override
		public void onFailed(DaoRequest request, DaoException ex) {
			onFinishRequest();
			mIsEnabledSns = false;
			fetchData();
		}
	};

	private void onFinishRequest() {
		// Clearing the request here keeps onPause from counting a finished spot request as
		// cancelled.
		mSpotRequest = null;
	}

	private void fetchFocoSpot() {
		// The request is kept so that onPause can cancel it.
		mSpotRequest = SpotDao.getSpot(mSpotId, getSpotListener);
	}

	/**
	 * タイムラインを更新します。
	 */
	private void fetchTimeLine() {
		// Without SNS ids no request is made, and the timeline state stays at its first Loading
		// value.
		if (mIsEnabledSns) {
			mTimeLineLoadingState = LoadingState.Loading;

			// タイムライン要求
			final String snsContentId = null;
			final String postType = null;
			// Up to 100 posts are requested in one call; no later page is fetched.
			final Integer count = 100;
			final String afterSnsPostsId = null;
			mTimeLineRequestTask = SnsClient.searchSnsPost(StaticTables.ContentType.SHOP, mSpotId, afterSnsPostsId, null,
					count, snsContentId, new IPLAssClient.Listener<List<SnsPost>>() {
						@Override
						public void onSucceeded(List<SnsPost> result) throws IPLAssException {
							if (result != null) {
								mTimeLines = new ArrayList<SnsPostListItem>();
								for (SnsPost sns : result) {
									// Only posts whose shop content id equals this spot's id are
									// kept; a null spot id keeps every post.
									if (mSpotId == null || mSpotId.equals(sns.getShopContentId())) {
										SnsPostListItem item = new SnsPostListItem(sns);
										mTimeLines.add(item);
									}
								}
							}
							mTimeLineLoadingState = LoadingState.Succeed;
							mTimeLineRequestTask = null;
							updateList();
						}

						@Override
						public void onFailed(IPLAssException ex) {
							// A failure is also marked Succeed. mTimeLines keeps what it held
							// before, so earlier posts stay shown, and with none the no-data row
							// appears.
							mTimeLineLoadingState = LoadingState.Succeed;
							mTimeLineRequestTask = null;
							updateList();
							return;
						}
					});
		}
	}

	/**
	 * お知らせを更新します。
	 */
	private void fetchInformations() {
		if(FeaturesMap.isEnabledInformationFeature()) {
			mInformationLoadingState = LoadingState.Loading;
			// The fetcher reports through three callbacks: onFetched builds the list, while
			// onFailed and onCompleted each end the fetch and rebuild the list.
			mInformationFetcher = new InformationFetcher();
			mInformationFetcher.getInformationList(new InformationFetcher.Callback() {

				@Override
				public void onFetched(List<Information> informations, InformationFetcher.From from) {
					// The notice list is rebuilt from scratch on each delivery and filtered to
					// this spot, so a later delivery replaces an earlier one.
					mInformations = new ArrayList<Information>();
					for (Information information : informations) {
						if (mSpotId == null || mSpotId.equals(information.getSpotId())) {
							mInformations.add(information);
						}
					}
					// Ordered by InformationContentStartAtComparator before anything is shown.
					Collections.sort(mInformations, new Information.InformationContentStartAtComparator());
				}

				@Override
				public void onFailed(IPLAssException e, InformationFetcher.From from, InformationFetcher.ErrorLevel level) {
					// Dropping the list makes the section show its no-data row through the Error
					// state.
					mInformations = null;
					mInformationLoadingState = LoadingState.Error;
					mInformationFetcher = null;
					updateList();
				}

				@Override
				public void onCompleted() {
					// The section switches to Succeed only here, so notices delivered by onFetched
					// stay hidden behind the spinner until the fetcher completes.
					mInformationLoadingState = LoadingState.Succeed;
					mInformationFetcher = null;
					updateList();
				}
			});
		}
	}

	/**
	 * クーポンを更新します。
	 */
	private void fetchCoupons() {
		if(FeaturesMap.isEnabledCouponFeature()) {
			// 通信中ロード表示
			if(!isCouponRenewing){
				mCouponLoadingState = LoadingState.Loading;
			}
			mCouponFetcher = new CouponFetcher();

			// クーポン情報取得
			mCouponFetcher.getCouponList(new CouponFetcher.Callback() {
				@Override
				public void onStarted(CouponFetcher.From from) {
					// 更新時のロード表示
					if (isCouponRenewing && CouponFetcher.From.NET.equals(from)) {
						mCouponLoadingState = LoadingState.Loading;
						updateList();
					}
				}

				@Override
				public void onFetched(List<Coupon> coupons, CouponFetcher.From from, CouponFetcher.Kind kind) {
					// すべてのデータが取れたら表示
					if (kind == CouponFetcher.Kind.ALL) {
						mCoupons = new ArrayList<CouponListItem>();
						// A null coupon list still leaves an empty list, which the builder shows
						// as no data.
						if (coupons != null) {
							for (Coupon coupon : coupons) {
								if (mSpotId == null || mSpotId.equals(coupon.getSpotId())) {
									CouponListItem item = new CouponListItem(coupon);
									mCoupons.add(item);
								}
							}
							Collections.sort(mCoupons, new CouponListAdapter.CouponListItemContentStartAtComparator());
						}
					}
				}

				@Override
				public void onCompleted() {
					mCouponLoadingState = LoadingState.Succeed;
					mCouponFetcher = null;
					isCouponRenewing = false;
					updateList();
					return;
				}

				@Override
				public void onFailed(IPLAssException e, CouponFetcher.From from, CouponFetcher.ErrorLevel level) {
					mCoupons = null;
					mCouponLoadingState = LoadingState.Error;
					mCouponFetcher = null;
					isCouponRenewing = false;
					updateList();
				}
			});
		}
	}

	/**
	 * スタンプカードを更新します。
	 */
	private void fetchStamps() {
		if(FeaturesMap.isEnabledStampCardFeature()) {
			// 通信中ロード表示
			if(!isStampRenewing){
				mStampLoadingState = LoadingState.Loading;
			}
			mStampFetcher = new StampCardFetcher();

			// スタンプカード情報取得
			mStampFetcher.getAllStampCardList(new StampCardFetcher.Callback() {
				@Override
				public void onStarted(StampCardFetcher.From from) {
					// 更新時のロード表示
					if (isStampRenewing && StampCardFetcher.From.NET.equals(from)) {
						mStampLoadingState = LoadingState.Loading;
						updateList();
					}
				}

				@Override
				public void onFetched(List<StampCard> stampCards, StampCardFetcher.From from) {
					// A null delivery keeps the previous stamp list. A new list is built aside and
					// assigned only once it is filtered, styled and sorted.
					if (stampCards != null) {
						ArrayList<StampListItem> stamps = new ArrayList<StampListItem>();
						FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
						for (StampCard stamp : stampCards) {
							if (mSpotId == null || mSpotId.equals(stamp.getSpotId())) {
								StampListItem item = new StampListItem(stamp);
								// The icon and title come from the building map's spot for the
								// card; when the map has no such spot, they come from the site
								// instead.
								Spot spot = buildingMap.getSpot(stamp.getSpotId());
								if (spot != null) {
									item.setIconUrl(spot.getThumbnailUrlList());
									item.setTitle(spot.getName());
								} else {
									Site site = buildingMap.getSite();
									item.setIconUrl(site.getThumbnailUrlList());
									item.setTitle(site.getName());
								}
								stamps.add(item);
							}
						}
						// Ordered by StampListItemAvailableGetPeriodEndComparator.
						Collections.sort(stamps, new StampListAdapter.StampListItemAvailableGetPeriodEndComparator());
						mStamps = stamps;
					}
				}

				@Override
				public void onFetchedStatus(Map<String, StampCardStatus> statuses) {
					mStampStatuses = statuses;
				}

				@Override
				public void onCompleted() {
					// Statuses are attached only on completion and only when both the cards and
					// the statuses arrived; a card with no entry in the map gets a null status.
					if (mStamps != null && mStampStatuses != null) {
						for (StampListItem stamp : mStamps) {
							stamp.setStatus(mStampStatuses.get(stamp.getId()));
						}
					}
					mStampLoadingState = LoadingState.Succeed;
					mStampFetcher = null;
					isStampRenewing = false;
					updateList();
					return;
				}

				@Override
				public void onFailed(IPLAssException e, StampCardFetcher.From from, StampCardFetcher.ErrorLevel level) {
					mStamps = null;
					mStampLoadingState = LoadingState.Error;
					mStampFetcher = null;
					isStampRenewing = false;
					updateList();
				}
			});
		}
	}

	/**
	 * アンケートを更新します。
	 */
	private void fetchQuestionnaire() {
		if(FeaturesMap.isEnabledQuestionnaireFeature()) {
			// 通信中ロード表示
			if (!isQuestionnaireRenewing) {
				mQuestionnaireLoadingState = LoadingState.Loading;
			}
			mQuestionnaireFetcher = new QuestionnaireFetcher();

			// アンケート情報取得
			mQuestionnaireFetcher.getQuestionnaireList(new QuestionnaireFetcher.Callback() {
				@Override
				public void onStarted(QuestionnaireFetcher.From from) {
					// 更新時のロード表示
					if (isQuestionnaireRenewing && QuestionnaireFetcher.From.NET.equals(from)) {
						mQuestionnaireLoadingState = LoadingState.Loading;
						updateList();
					}
				}

				@Override
				public void onFetched(List<Questionnaire> questionnaires, QuestionnaireFetcher.From from, QuestionnaireFetcher.Kind kind) {
					// すべてのデータが取れたら表示
					if (kind == QuestionnaireFetcher.Kind.ALL) {
						mQuestionnaires = new ArrayList<QuestionnaireListItem>();
						for (Questionnaire questionnaire : questionnaires) {
							if (mSpotId == null || mSpotId.equals(questionnaire.getSpotId())) {
								QuestionnaireListItem item = new QuestionnaireListItem(questionnaire);
								mQuestionnaires.add(item);
							}
						}
					}
				}

				@Override
				public void onCompleted() {
					mQuestionnaireLoadingState = LoadingState.Succeed;
					mQuestionnaireFetcher = null;
					isQuestionnaireRenewing = false;
					updateList();
					return;
				}

				@Override
				public void onFailed(IPLAssException e, QuestionnaireFetcher.From from, QuestionnaireFetcher.ErrorLevel level) {
					mQuestionnaires = null;
					mQuestionnaireLoadingState = LoadingState.Error;
					mQuestionnaireFetcher = null;
					isQuestionnaireRenewing = false;
					updateList();
				}
			});
		}
	}

	/**
	 * サービスリストを更新します。
	 */
	private void updateList() {
		// The adapter is emptied and every section is drawn again from the fields, so each builder
		// must add all of its rows, including section headers.
		mListAdapter.clear();

		// タイムライン
		updateListForTimeLine();

		// お知らせ
		updateListForInformation();

		// クーポン
		updateListForCoupon();

		// スタンプカード
		updateListForStampCard();

		// アンケート
		updateListForQuestionnaire();
	}

	/**
	 * タイムラインの表示リストを更新します。
	 */
	private void updateListForTimeLine() {
		// The header is added only when the spot has SNS ids, so without them the timeline section
		// does not appear at all.
		if (mIsEnabledSns) {
			mListAdapter.add(ServiceListItem.Factory.createSectionItem(
					getString(R.string.common_timeline), R.drawable.common_mark_tl));
			switch (mTimeLineLoadingState) {
				case Loading:
					mListAdapter.add(ServiceListItem.Factory.createLoadingItem());
					break;
				case Succeed:
					if (mTimeLines != null && mTimeLines.size() > 0) {
						int count;
						if (mTimeLineShowState == ShowStatus.ALL) {
							count = mTimeLines.size();
						} else {
							// While LIMITED the row count is the smaller of the list size and
							// three times the tap count: 5 posts with one tap show 3.
							count = Math.min(mTimeLines.size(), mTimeLinesTapCount * 3);
						}
						for (int i = 0; i < count; i++){
							SnsPostListItem timeline = mTimeLines.get(i);
							mListAdapter.add(ServiceListItem.Factory.createTimeLineItem(timeline));
						}
						// A more row is added only while items remain past the cap; otherwise the
						// section switches to ALL, so later rebuilds show everything without the
						// cap.
						if (mTimeLineShowState == ShowStatus.LIMITED && mTimeLines.size() > mTimeLinesTapCount * 3) {
							mListAdapter.add(ServiceListItem.Factory.createMoreTimeLine());
						} else {
							mTimeLineShowState = ShowStatus.ALL;
						}
						// Every rebuild that shows timeline posts starts a new like request for
						// all stored posts, including any past the cap.
						updateLikeCount(); // like更新
					} else {
						mListAdapter.add(ServiceListItem.Factory.createErrorItem(
								getString(R.string.shop_detail_timeline_nodata)));
					}
					break;
				default:
					mListAdapter.add(ServiceListItem.Factory.createErrorItem(
							getString(R.string.shop_detail_timeline_nodata)));
					break;
			}
		}
	}

	/**
	 * いいね数の取得
	 */
	private void updateLikeCount() {
		// Keyed by content id, so posts sharing an id collapse into the last one, and like results
		// can be matched back to their items.
		final Map<String, SnsPostListItem> map = new HashMap<>();
		for(SnsPostListItem item : mTimeLines) {
			map.put(item.getContentId(), item);
		}
		// The request asks for like details of both kinds for every key; the map is kept final so
		// the callback can use it.
		mLikeRequestTask = LikeClient.getLikeDetail(StaticTables.LikeType.BOTH, new ArrayList<>(map.keySet()), new IPLAssClient.Listener<List<LikeModel>>() {
			@Override
			public void onSucceeded(List<LikeModel> result) throws IPLAssException {
				if(result != null) {
					updateLikeCountView(result, map);
				}
				mLikeRequestTask = null;
			}

			@Override
			public void onFailed(IPLAssException ex) {
				mLikeRequestTask = null;
			}
		});
	}

	/**
	 * いいね数のセット
	 * @param likeList APIから取得したいいね情報
	 * @param map いいね数セット対象のタイムラインMapオブジェクト
	 */
	private void updateLikeCountView(List<LikeModel> likeList, Map<String, SnsPostListItem> map) {
		// Like results with no matching post are skipped; matches get their count and control flag
		// set in place on the stored items.
		for (LikeModel model : likeList) {
			SnsPostListItem item = map.get(model.getContentId());
			if (item != null) {
				item.setLikeCount(model.getLikeCount());
				item.setControlFlag(model.getControlFlag());
			}
		}
		// The rows keep references to the same items, so a refresh is enough and no rebuild is
		// needed.
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * お知らせの表示リストを更新します。
	 */
	private void updateListForInformation() {
		// Shown whenever the notice feature is on, whatever the spot's SNS settings are.
		if (FeaturesMap.isEnabledInformationFeature()) {
			mListAdapter.add(ServiceListItem.Factory.createSectionItem(
					getString(R.string.common_notification), R.drawable.common_mark_oshirase));
			switch (mInformationLoadingState) {
				case Loading: {
					mListAdapter.add(ServiceListItem.Factory.createLoadingItem());
					break;
				}
				case Succeed: {
					if (mInformations != null && mInformations.size() > 0) {
						int count;
						if (mInformationShowState == ShowStatus.ALL) {
							count = mInformations.size();
						} else {
							// Same cap as the other sections: with 4 notices and two taps, min(4,
							// 6) gives 4 rows, and the section then becomes ALL.
							count = Math.min(mInformations.size(), mInformationTapCount * 3);
						}
						for (int i = 0; i < count; i++){
							Information information = mInformations.get(i);
							mListAdapter.add(ServiceListItem.Factory.createInformationItem(information));
						}
						if (mInformationShowState == ShowStatus.LIMITED && mInformations.size() > mInformationTapCount * 3) {
							mListAdapter.add(ServiceListItem.Factory.createMoreInformation());
						} else {
							mInformationShowState = ShowStatus.ALL;
						}
					} else {
						mListAdapter.add(ServiceListItem.Factory.createErrorItem(
								getString(R.string.shop_detail_notification_nodata)));
					}
					break;
				}
				default: {
					mListAdapter.add(ServiceListItem.Factory.createErrorItem(
							getString(R.string.shop_detail_notification_nodata)));
					break;
				}
			}
		}
	}

	/**
	 * クーポンの表示リストを更新します。
	 */
	private void updateListForCoupon() {
		// Shown whenever the coupon feature is on; coupon rows open the detail screen only for
		// members.
		if(FeaturesMap.isEnabledCouponFeature()) {
			mListAdapter.add(ServiceListItem.Factory.createSectionItem(
					getString(R.string.common_coupon), R.drawable.common_mark_coupon));
			switch (mCouponLoadingState) {
				case Loading:
					mListAdapter.add(ServiceListItem.Factory.createLoadingItem());
					break;
				case Succeed:
					if (mCoupons != null && mCoupons.size() > 0) {
						int count;
						if (mCouponShowState == ShowStatus.ALL) {
							count = mCoupons.size();
						} else {
							count = Math.min(mCoupons.size(), mCouponTapCount * 3);
						}
						for (int i = 0; i < count; i++){
							CouponListItem coupon = mCoupons.get(i);
							mListAdapter.add(ServiceListItem.Factory.createCoupon(coupon));
						}
						if (mCouponShowState == ShowStatus.LIMITED && mCoupons.size() > mCouponTapCount * 3) {
							mListAdapter.add(ServiceListItem.Factory.createMoreCoupon());
						} else {
							mCouponShowState = ShowStatus.ALL;
						}
					} else {
						mListAdapter.add(ServiceListItem.Factory.createErrorItem(
								getString(R.string.shop_detail_coupon_nodata)));
					}
					break;
				default:
					mListAdapter.add(ServiceListItem.Factory.createErrorItem(
							getString(R.string.shop_detail_coupon_nodata)));
					break;
			}
		}
	}

	/**
	 * スタンプカードの表示リストを更新します。
	 */
	private void updateListForStampCard() {
		// Shown whenever the stamp card feature is on; each row carries the status attached when
		// the stamp fetch completed.
		if(FeaturesMap.isEnabledStampCardFeature()) {
			mListAdapter.add(ServiceListItem.Factory.createSectionItem(
					getString(R.string.common_stamp_card), R.drawable.common_mark_stamp));
			switch (mStampLoadingState) {
				case Loading:
					mListAdapter.add(ServiceListItem.Factory.createLoadingItem());
					break;
				case Succeed:
					if (mStamps != null && mStamps.size() > 0) {
						int count;
						if (mStampShowState == ShowStatus.ALL) {
							count = mStamps.size();
						} else {
							count = Math.min(mStamps.size(), mStampTapCount * 3);
						}
						for (int i = 0; i < count; i++){
							StampListItem stamp = mStamps.get(i);
							mListAdapter.add(ServiceListItem.Factory.createStampCard(stamp));
						}
						if (mStampShowState == ShowStatus.LIMITED && mStamps.size() > mStampTapCount * 3) {
							mListAdapter.add(ServiceListItem.Factory.createMoreStamp());
						} else {
							mStampShowState = ShowStatus.ALL;
						}
					} else {
						mListAdapter.add(ServiceListItem.Factory.createErrorItem(
								getString(R.string.shop_detail_stamp_card_nodata)));
					}
					break;
				default:
					mListAdapter.add(ServiceListItem.Factory.createErrorItem(
							getString(R.string.shop_detail_stamp_card_nodata)));
					break;
			}
			// Of the five section builders, only this one calls notifyDataSetChanged itself, after
			// its rows are added.
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * アンケートの表示リストを更新します。
	 */
	private void updateListForQuestionnaire() {
		// Questionnaires appear last, because updateList builds the sections in a fixed order.
		if(FeaturesMap.isEnabledQuestionnaireFeature()) {
			mListAdapter.add(ServiceListItem.Factory.createSectionItem(
					getString(R.string.common_questionnaire), R.drawable.common_mark_questionnaire));
			switch (mQuestionnaireLoadingState) {
				case Loading:
					mListAdapter.add(ServiceListItem.Factory.createLoadingItem());
					break;
				case Succeed:
					if (mQuestionnaires != null && mQuestionnaires.size() > 0) {
						int count;
						if (mQuestionnaireShowState == ShowStatus.ALL) {
							count = mQuestionnaires.size();
						} else {
							count = Math.min(mQuestionnaires.size(), mQuestionnaireTapCount * 3);
						}
						for (int i = 0; i < count; i++){
							QuestionnaireListItem questionnaire = mQuestionnaires.get(i);
							mListAdapter.add(ServiceListItem.Factory.createQuestionnaire(questionnaire));
						}
						if (mQuestionnaireShowState == ShowStatus.LIMITED && mQuestionnaires.size() > mQuestionnaireTapCount * 3) {
							mListAdapter.add(ServiceListItem.Factory.createMoreQuestionnaire());
						} else {
							mQuestionnaireShowState = ShowStatus.ALL;
						}
					} else {
						mListAdapter.add(ServiceListItem.Factory.createErrorItem(
								getString(R.string.shop_detail_questionnaire_nodata)));
					}
					break;
				default:
					mListAdapter.add(ServiceListItem.Factory.createErrorItem(
							getString(R.string.shop_detail_questionnaire_nodata)));
					break;
			}
		}
	}

	/** サービスタブの読み込み状態 */
	private enum LoadingState {
		Loading, // ローディング
		Succeed, // 読み込み完了
		Error, // エラー
	}

	/** サービス個数状態 */
	public enum ShowStatus {
		/**
		 * Public enum, while LoadingState is private; the builders set ALL themselves once a
		 * section's items all fit on screen.
		 */
		LIMITED, // もっと見る状態
		ALL // すべて表示状態
	}
}
