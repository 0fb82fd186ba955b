/*
 * Displays one spot's details in a tab, built as a single grouped list plus a name label, bookmark
 * toggle and image pager. onCreate prepares the list adapter and calls startRequest. That method
 * takes the spot from the intent or looks it up by ID through SpotDao, then loads its categories
 * through SpotCategoryDao. initCategory then groups and sorts the categories before updateViews
 * fills the screen. updateViews also starts several remote fetches through getMarkInfo. Each fetch
 * sets a flag on the one shared mMarks object and refreshes the adapter. Every pending request
 * lives in a field that is cleared when it finishes and cancelled in onDestroy.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.maputil.FocoMapToast;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotCategoryDao;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
import jp.co.prinera.fooop.connect.base.fetcher.CouponFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.InformationFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.StampCardFetcher;
import jp.co.prinera.fooop.connect.base.http.BaseInfoClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.TotalCount;
import jp.co.prinera.fooop.connect.common.view.CustomViewPager;
import jp.co.prinera.fooop.connect.common.view.list.GroupedListView;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.view.ContentsListItem;
import jp.co.prinera.fooop.connect.shop.view.ContentsListViewAdapter;

/**
 * Screen for a single spot, whose state all lives in mSpot plus the request fields below.
 */
public class ShopDetailTabActivity extends Activity {

    private static final String TAG = ShopDetailTabActivity.class.getSimpleName();

    /**
     * Extra keys: a serialized spot under PARAM_SPOT takes precedence, and the ID/name pair is
     * read only when it is absent.
     */
    private static final String PARAM_SPOT_ID = "spot_id";
    private static final String PARAM_SPOT_NAME = "spot_name";
    private static final String PARAM_SPOT = "spot";

    /**
     * Set to true just before the failure callback resets the toggle in code, so the change
     * listener swallows that one event instead of sending another bookmark request.
     */
    private boolean mIgnoreBookmark = false;

    /**
     * Starts as the intent's spot or a placeholder and is replaced by the fetched spot; the
     * comparators, fetch callbacks and onResume logging all read it.
     */
    private FocoSpot mSpot;
    /**
     * Both DAO requests are non-null only while pending; callbacks clear them so cancelRequestTask
     * skips finished work.
     */
    private AbstractDao.DaoRequest mSpotDaoRequest;
    private AbstractDao.DaoRequest mSpotCategoryDaoRequest;
    /**
     * Filled by initCategory and null until the category request succeeds, in which case
     * updateViews adds no category rows; the map is keyed by parent broad category ID.
     */
    private List<FocoSpotCategory> mBroadCategoryList;
    private Map<String, List<FocoSpotCategory>> mNarrowCategoryMap;

    private ContentsListViewAdapter mContentsListAdapter;

    private ImagePagerAdapter mImagePagerAdapter;
    private GroupedListView mContentsListView;
    /**
     * Pending total-count request from searchTotalCount.
     */
    private IPLAssClient.RequestTask mRequestTask = null;
    /**
     * Created in updateViews together with the description row; the fetch callbacks change this
     * same instance and then redraw the list, so the row shows the marks as they arrive.
     */
    private ContentsListItem.Marks mMarks;

    private InformationFetcher mInformationFetcher;
    private StampCardFetcher mStampFetcher;
    private CouponFetcher mCouponFetcher;
    private QuestionnaireFetcher mQuestionnaireFetcher;

    /**
     * Created on the first bookmark failure and reused afterwards.
     */
    private FocoMapToast mMessageToast;

    /**
     * スポット詳細タブ画面のIntentを生成する
     * @param context コンテキスト
     * @return 生成したIntent
     */
    public static Intent createIntent(final Context context) {

        // Carries no extras, so startRequest builds a placeholder spot whose ID and name are null.
        return new Intent(context, ShopDetailTabActivity.class);
    }

    /**
     * 指定したスポット詳細タブ画面のIntentを生成する
     * @param context コンテキスト
     * @param spot スポット
     * @return 生成したIntent
     */
    public static Intent createIntent(final Context context, final Spot spot) {

        Intent intent = new Intent(context, ShopDetailTabActivity.class);
        // startRequest reads this back with getSerializableExtra and casts it to FocoSpot, so the
        // passed object must be a FocoSpot.
        intent.putExtra(PARAM_SPOT, spot);
        return intent;
    }

    /**
     * 指定したスポット詳細タブ画面のIntentを生成する
     * @param context コンテキスト
     * @param spotId スポットID
     * @param spotName スポット名
     * @return 生成したIntent
     */
    public static Intent createIntent(final Context context, final String spotId, final String spotName) {

        Intent intent = new Intent(context, ShopDetailTabActivity.class);
        // Used when no spot object is at hand; the name is kept only on the placeholder until the
        // fetched spot replaces it.
        intent.putExtra(PARAM_SPOT_ID, spotId);
        intent.putExtra(PARAM_SPOT_NAME, spotName);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews must run before startRequest, because the request callbacks add rows to the
        // adapter it creates.
        setContentView(R.layout.shop_detail_tab);
        setupViews();
        startRequest(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume; mSpot is non-null here because startRequest assigns it in
        // onCreate in both branches.
        LogManager.getInstance().write("shop_detail",
                "touch_tab",
                Arrays.asList(mSpot.getSpotId(), "shop_info"));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Requests start only from onCreate, so they are cancelled only when the screen is
        // destroyed.
        cancelRequestTask();
    }

    /**
     * リクエストタスクのキャンセル
     */
    private void cancelRequestTask() {

        // Each reference is nulled after cancelling, so a repeated call cancels nothing twice.
        if (mSpotDaoRequest != null) {
            mSpotDaoRequest.cancel(true);
            mSpotDaoRequest = null;
        }
        if (mSpotCategoryDaoRequest != null) {
            mSpotCategoryDaoRequest.cancel(true);
            mSpotCategoryDaoRequest = null;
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

        if(mQuestionnaireFetcher != null) {
            mQuestionnaireFetcher.cancel();
            mQuestionnaireFetcher = null;
        }

        if (mRequestTask != null) {
            mRequestTask.cancel();
            mRequestTask = null;
        }
        // Bookmarker is a shared singleton, so this cancel goes to the same instance the toggle
        // listener uses.
        Bookmarker.getInstance().cancel();


    }

    /**
     * リクエストを開始する
     */
    private void startRequest(Intent startIntent) {
        mSpot = (FocoSpot) startIntent.getSerializableExtra(PARAM_SPOT);
        // A spot passed whole skips the lookup and goes straight to the category request.
        if (mSpot != null) {
            startRequestSpotCategory();
        } else {
            // スポットが渡されていない場合はIDと名前からスポットを取得する
            String spotId = startIntent.getStringExtra(PARAM_SPOT_ID);
            String spotName = startIntent.getStringExtra(PARAM_SPOT_NAME);
            Log.v(TAG, "spotId=" + spotId);
            Log.v(TAG, "spotName=" + spotName);

            // Placeholder holding only the ID and name, which startRequestSpot needs for the
            // lookup and onResume needs for logging.
            mSpot = (FocoSpot) Spot.newInstance();
            mSpot.setSpotId(spotId);
            mSpot.setName(spotName);

            startRequestSpot();
        }
    }

    private void startRequestSpot() {
        // On success, the fetched spot replaces the placeholder and the category request follows.
        // On failure, only the field is cleared, so updateViews never runs and the list stays
        // empty.
        mSpotDaoRequest = SpotDao.getSpot(mSpot.getSpotId(),
                new AbstractDao.Listener<FocoSpot>() {
                    @Override
                    public void onSucceeded(AbstractDao.DaoRequest request, FocoSpot spot) {
                        Log.v(TAG, "find RequestSpot success!");
                        mSpotDaoRequest = null;
                        mSpot = spot;
                        startRequestSpotCategory();
                    }

                    @Override
                    public void onFailed(AbstractDao.DaoRequest request, DaoException e) {
                        Log.v(TAG, "find RequestSpot error!", e);
                        mSpotDaoRequest = null;
                    }
                });
    }

    private void startRequestSpotCategory() {
        // Looks up the spot's own category IDs. Success and failure both end in updateViews, and
        // on failure mBroadCategoryList stays null, so the screen is shown without category rows.
        mSpotCategoryDaoRequest =
                SpotCategoryDao.getSpotCategories(mSpot.getCategoryIdArray(), new AbstractDao.ListListener<FocoSpotCategory>() {
                    @Override
                    public void onSucceeded(AbstractDao.DaoRequest request, List<FocoSpotCategory> result) {
                        Log.v(TAG, "find RequestSpotCategory success!");
                        mSpotCategoryDaoRequest = null;
                        // Must precede updateViews, which reads the lists this builds.
                        initCategory(result);
                        updateViews();
                    }

                    @Override
                    public void onFailed(AbstractDao.DaoRequest request, DaoException e) {
                        Log.v(TAG, "find RequestSpotCategory error!", e);
                        mSpotCategoryDaoRequest = null;
                        updateViews();
                    }
                });
    }

    /**
     * Splits the result into broad categories and narrow ones grouped by their broadCategoryId,
     * dropping any whose isBroadCategory is null. Example: broad A (id 1), narrow B and C with
     * broadCategoryId 1 gives list [A] and map {1: [B, C]}.
     */
    private void initCategory(List<FocoSpotCategory> spotCategoryList) {
        mBroadCategoryList = new ArrayList<FocoSpotCategory>();
        mNarrowCategoryMap = new HashMap<String, List<FocoSpotCategory>>();
        for (FocoSpotCategory category : spotCategoryList) {
            if (category.getIsBroadCategory() != null && category.getIsBroadCategory()) {
                mBroadCategoryList.add(category);
            } else if (category.getIsBroadCategory() != null && category.getIsBroadCategory() == false) {
                List<FocoSpotCategory> narrowCategoryList = mNarrowCategoryMap.get(category.getBroadCategoryId());
                if (narrowCategoryList == null) {
                    narrowCategoryList = new ArrayList<FocoSpotCategory>();
                }
                narrowCategoryList.add(category);
                // Re-putting an existing list changes nothing, but a newly created list must be
                // stored here.
                mNarrowCategoryMap.put(category.getBroadCategoryId(), narrowCategoryList);

            }
        }

        // Broad categories go representative first, then by sort order; each narrow group is
        // ordered by sort order alone.
        Collections.sort(mBroadCategoryList, new BroadCategoryComparator());

        for (List<FocoSpotCategory> narrowCategoryList : mNarrowCategoryMap.values()) {
            Collections.sort(narrowCategoryList, new NarrowCategoryComparator());
        }
    }

    /**
     * 各種ビュー初期化
     */
    private void setupViews() {

        // Built once, before any request, so every later callback appends to this same adapter.
        mContentsListAdapter = new ContentsListViewAdapter(this);
        mContentsListView = (GroupedListView) findViewById(R.id.shop_contents);
        mContentsListView.setAdapter(mContentsListAdapter);
    }

    /**
     * Appends rows in a fixed order: description with marks, categories, locations, opening hours,
     * URL, then telephone.
     */
    private void updateViews() {
        ((TextView) findViewById(R.id.name_label)).setText(mSpot.getName());

        // お気に入りボタンの処理
        CompoundButton cb = (CompoundButton) findViewById(R.id.bookmark_button);
        // The stored state is set before the listener is attached, so this initial setChecked
        // sends no bookmark request.
        cb.setChecked(Bookmarker.getInstance().isBookmarked(mSpot.getSpotId()));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIgnoreBookmark) {
                    mIgnoreBookmark = false;
                    return;
                }
                // Kept disabled until mUpdateBookmarkCallback answers, so a second tap cannot
                // overlap a pending add or remove; the log value is "1" for add and "2" for
                // remove.
                buttonView.setEnabled(false);
                Bookmarker bm = Bookmarker.getInstance();
                if (isChecked) {
                    bm.addBookmark(mSpot.getSpotId(), mSpot.getContentType(), mUpdateBookmarkCallback);
                    LogManager.getInstance().write("shop_detail",
                            "touch_favorite",
                            Arrays.asList(mSpot.getSpotId(), "1"));
                } else {
                    bm.removeBookmark(mSpot.getSpotId(), mSpot.getContentType(), mUpdateBookmarkCallback);
                    LogManager.getInstance().write("shop_detail",
                            "touch_favorite",
                            Arrays.asList(mSpot.getSpotId(), "2"));
                }
            }
        });

        // Collects up to three non-empty image URLs in order; with none, the whole image area is
        // hidden.
        ArrayList<String> imageUrlList = new ArrayList<String>(3);
        if (!TextUtils.isEmpty(mSpot.getImageUrl1())) {
            imageUrlList.add(mSpot.getImageUrl1());
        }
        if (!TextUtils.isEmpty(mSpot.getImageUrl2())) {
            imageUrlList.add(mSpot.getImageUrl2());
        }
        if (!TextUtils.isEmpty(mSpot.getImageUrl3())) {
            imageUrlList.add(mSpot.getImageUrl3());
        }
        View imagesLayout = findViewById(R.id.shop_images_layout);
        if (imageUrlList.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            updateImagesLayout(imagesLayout, imageUrlList);
        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        // mMarks is assigned inside this call, so getMarkInfo must come after it, because its
        // callbacks dereference mMarks.
        mContentsListAdapter.add(new ContentsListItem(ContentsListItem.ItemType.TextWithMark, null, mSpot.getDescription(), mMarks=new ContentsListItem.Marks()));

        //マークの取得
        getMarkInfo();

        if (mBroadCategoryList != null) {
            int cnt = 0;
            for (FocoSpotCategory category : mBroadCategoryList) {
                String categoryTitle = "";
                if (cnt == 0) {
                    categoryTitle = getString(R.string.shop_detail_category);
                }

                StringBuilder categoryNarrowsbuilder = new StringBuilder();
                categoryNarrowsbuilder.append(category.getName());
                List<FocoSpotCategory> narrowCategoryList = mNarrowCategoryMap.get(category.getSpotCategoryId());
                if (narrowCategoryList != null) {
                    for (FocoSpotCategory narrowCategory : narrowCategoryList) {
                        categoryNarrowsbuilder.append("\n");
                        // A full-width space indents each narrow name under its broad category.
                        categoryNarrowsbuilder.append("　");
                        categoryNarrowsbuilder.append(narrowCategory.getName());
                    }
                }
                if (!TextUtils.isEmpty(category.getName())) {
                    mContentsListAdapter.add(new ContentsListItem(ContentsListItem.ItemType.Category, categoryTitle, categoryNarrowsbuilder.toString()));
                }
                cnt++;
            }
        }

        // 表示可能な領域が無いエリアは表示しない
        int cntArea = 0;
        // An area is listed only if the building map knows it and has visible regions for this
        // spot there; the first listed area carries the location title.
        List<String> areaList = mSpot.getAreaIdList();
        for (String areaId : areaList) {
            FocoBuildingMap map = FocoBuildingMap.getInstance();
            Area area = map.getArea(areaId);
            if (area != null) {
                if (!map.getVisibleRegionsBySpotId(mSpot.getSpotId(), area).isEmpty()) {
                    String floor = map.getFloorName(area);
                    String areaTitle = "";
                    if (cntArea == 0) {
                        areaTitle = getString(R.string.shop_detail_location);
                    }

                    // Floor navigation info is attached only when the floor map feature is on;
                    // otherwise the row gets null and shows just the floor name.
                    ContentsListViewAdapter.MoveFloorActivityInfo info = new ContentsListViewAdapter.MoveFloorActivityInfo(mSpot.getSpotId(), area.getId());
                    if (FeaturesMap.isEnabledFloorMapFeature()) {
                        mContentsListAdapter.add(new ContentsListItem(ContentsListItem.ItemType.Area, areaTitle, floor, info));
                    } else {
                        mContentsListAdapter.add(new ContentsListItem(ContentsListItem.ItemType.Area, areaTitle, floor, null));
                    }
                    cntArea++;
                }
            }
        }

        // Each of the three time slots is formatted on its own, and blank slots are skipped. The
        // final trim drops the trailing newline, so slots 1 and 3 give "s1\ns3" and slot 1 alone
        // gives "s1".
        String open1 = getOpeningHourString(mSpot.getOpenedAt1(), mSpot.getClosedAt1(), mSpot.getBusinessHours1());
        String open2 = getOpeningHourString(mSpot.getOpenedAt2(), mSpot.getClosedAt2(), mSpot.getBusinessHours2());
        String open3 = getOpeningHourString(mSpot.getOpenedAt3(), mSpot.getClosedAt3(), mSpot.getBusinessHours3());

        StringBuilder openingHourStrBuilder = new StringBuilder("");
        if (open1 != null && open1.trim().length() > 0) {
            openingHourStrBuilder.append(open1).append("\n");
        }
        if (open2 != null && open2.trim().length() > 0) {
            openingHourStrBuilder.append(open2).append("\n");
        }
        if (open3 != null && open3.trim().length() > 0) {
            openingHourStrBuilder.append(open3);
        }
        String openingHour = openingHourStrBuilder.toString().trim();
        if (openingHour.length() > 0) {
            mContentsListAdapter.add(new ContentsListItem(ContentsListItem.ItemType.Open, getString(R.string.shop_detail_open_hour), openingHour));
        }

        // 公式HP
        if (!TextUtils.isEmpty(mSpot.getUrl())) {
            // The spot ID travels with the URL and telephone rows alongside the displayed value.
            mContentsListAdapter.add(new ContentsListItem(ContentsListItem.ItemType.Url,
                    getString(R.string.shop_detail_url), mSpot.getUrl(), mSpot.getSpotId()));
        }

        // 電話番号
        if (!TextUtils.isEmpty(mSpot.getTelephoneNumber())){
            mContentsListAdapter.add(new ContentsListItem(ContentsListItem.ItemType.Tel,
                    getString(R.string.shop_detail_tel), mSpot.getTelephoneNumber(), mSpot.getSpotId()));
        }
    }

    /**
     * スポット詳細画像エリアを更新する。
     *
     * @param parent スポット詳細画像エリアを含むViewオブジェクト
     * @param imageUrlList スポット画像URLのリスト
     */
    private void updateImagesLayout(View parent, ArrayList<String> imageUrlList) {
        // The adapter is built only once, so any later call reuses it with the images from the
        // first call.
        if (mImagePagerAdapter == null) {
            mImagePagerAdapter = new ImagePagerAdapter(this);
            mImagePagerAdapter.setBorderWidth(0);
            mImagePagerAdapter.addAll(imageUrlList);
            mImagePagerAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImagePagerAdapter.setBackgroundColor(getResources().getColor(R.color.mono01));
        }

        CustomViewPager imagePager = (CustomViewPager) parent.findViewById(R.id.image_pager);
        imagePager.setAspectRatio(1.5);
        imagePager.setAdapter(mImagePagerAdapter);

        // The page icon view is bound to the same pager that shows the images.
        PageImageView pagesIconView = (PageImageView) parent.findViewById(R.id.pages_icon);
        pagesIconView.setViewPager(imagePager);

    }

    /**
     * マークを取得する。
     *
     */
    private void getMarkInfo() {
        //機能のON・OFF設定に合わせてAPI問い合わせを行う
        //つぶやき件数取得
        searchTotalCount();

        //TL取得
        fetchTL();

        //インフォメーション取得
        fetchInformations();

        //クーポン情報取得
        if (FeaturesMap.isEnabledCouponFeature()) {
            // Features that are off leave their Marks flag at its default and their fetcher field
            // null, so cancelRequestTask skips them.
            fetchCoupons();
        }
        //スタンプ情報取得
        if (FeaturesMap.isEnabledStampCardFeature()) {
            fetchStamps();
        }

        if (FeaturesMap.isEnabledQuestionnaireFeature()) {
            //アンケート情報取得
            fetchQuestionnaire();
        }

    }

    /**
     * つぶやき件数検索[010_003]
     */
    private void searchTotalCount() {
        // Only the first element of the result is read; both counts go into mMarks before the list
        // is redrawn.
        mRequestTask = BaseInfoClient.searchTotalCount(mSpot.getSpotId(),
                new IPLAssClient.Listener<List<TotalCount>>() {
                    @Override
                    public void onSucceeded(List<TotalCount> result) throws IPLAssException {
                        // つぶやき合計数の取得
                        Integer totalMachiCount = result.get(0).getTotalMachiCount();
                        Integer totalLikeCount = result.get(0).getTotalLikeCount();
                        mMarks.setMachiTweetCount(totalMachiCount);
                        mMarks.setLikeCount(totalLikeCount);
                        mRequestTask = null;

                        mContentsListAdapter.notifyDataSetChanged();

                    }
                    @Override
                    public void onFailed(IPLAssException exception) {
                        // The error text depends on whether the tweet feature is on, since the
                        // same count request serves both cases.
                        new FocoMapToast(ShopDetailTabActivity.this).showError(FeaturesMap.isEnabledMachiTweetFeature()?
                                                             R.string.webapi_010_003_failed:R.string.webapi_160_001_failed);
                        mRequestTask = null;

                    }

                });
    }

    /**
     * TLのフェッチ確認
     */
    private void fetchTL() {
        //SNSアカウントが設定されていればTLありとする
        String snsFacebookId = mSpot.getSnsFacebookId();
        // No request is made: the timeline mark is set at once when either SNS ID is non-empty.
        String snsTwitterId = mSpot.getSnsTwitterId();

        if ((snsFacebookId != null && !snsFacebookId.isEmpty()) ||
            (snsTwitterId != null && !snsTwitterId.isEmpty())) {
            mMarks.setHasTL(true);

            mContentsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * インフォメーションのフェッチ確認
     */
    private void fetchInformations() {
        //インフォメーションの取得
        mInformationFetcher = new InformationFetcher();
        // The list is scanned for an entry whose spot ID equals this spot's. The flag is only ever
        // set to true, so a match from any onFetched call stands. The list is redrawn in
        // onCompleted, while onFailed only clears the field.
        mInformationFetcher.getInformationList(new InformationFetcher.Callback() {
            @Override
            public void onFetched(List<Information> list, InformationFetcher.From from) {
                //とってきたリストからの判定処理
                if (list != null) {
                    for (Information information : list) {
                        if (mSpot.getSpotId() != null &&
                            mSpot.getSpotId().equals(information.getSpotId())){
                            //このスポットに合致するインフォメーションがある
                            mMarks.setHasInformation(true);
                            break;
                        }
                    }
                }
            }
            @Override
            public void onFailed(IPLAssException e, InformationFetcher.From from, InformationFetcher.ErrorLevel errorLevel) {
                mInformationFetcher = null;
            }
            @Override
            public void onCompleted() {
                mInformationFetcher = null;
                mContentsListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * クーポン情報のフェッチ確認
     */
    private void fetchCoupons() {
        //クーポンの取得
        mCouponFetcher = new CouponFetcher();
        // Only lists of Kind.ALL are scanned for a coupon matching this spot; other kinds are
        // ignored.
        mCouponFetcher.getCouponList(new CouponFetcher.Callback() {
            @Override
            public void onFetched(List<Coupon> list, CouponFetcher.From from, CouponFetcher.Kind kind) {
                //とってきたリストからの判定処理
                    if (kind == CouponFetcher.Kind.ALL && list != null){
                        for (Coupon coupon: list){
                            if (mSpot.getSpotId() != null &&
                                mSpot.getSpotId().equals(coupon.getSpotId())) {
                                //このスポットに合致するクーポンがある
                                mMarks.setHasCoupon(true);
                                break;
                            }
                        }
                    }
            }
            @Override
            public void onCompleted() {
                mCouponFetcher = null;
                mContentsListAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailed(IPLAssException e, CouponFetcher.From from, CouponFetcher.ErrorLevel errorLevel) {
                mCouponFetcher = null;
            }
        });
    }

    /**
     * スタンプのフェッチ確認
     */
    private void fetchStamps() {
        //スタンプリストの取得処理
        mStampFetcher = new StampCardFetcher();
        // Same pattern as the information fetch: any stamp card with this spot's ID sets the mark,
        // and onCompleted redraws.
        mStampFetcher.getAllStampCardList(new StampCardFetcher.Callback() {
            @Override
            public void onFetched(List<StampCard> list, StampCardFetcher.From from) {
                //とってきたリストからの判定処理
                if (list != null) {
                    for (StampCard stamp : list) {
                        if (mSpot.getSpotId() != null &&
                            mSpot.getSpotId().equals(stamp.getSpotId())) {
                            //このスポットに合致するスタンプがある
                            mMarks.setHasStamp(true);
                            break;
                        }
                    }
                }
            }
            @Override
            public void onCompleted() {
                mStampFetcher = null;
                mContentsListAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailed(IPLAssException e, StampCardFetcher.From from, StampCardFetcher.ErrorLevel errorLevel) {
                mStampFetcher = null;
            }
        });
    }

    /**
     * アンケートのフェッチの確認
     */
    private void fetchQuestionnaire() {
        //アンケートリストの取得処理
        //目的：アンケート(QUESTIONNAIRE)で利用可能先のSPOT_IDが一致するもの
        mQuestionnaireFetcher = new QuestionnaireFetcher();
        // Only Kind.ALL lists count here; a questionnaire whose spot ID matches this spot sets the
        // mark.
        mQuestionnaireFetcher.getQuestionnaireList(new QuestionnaireFetcher.Callback() {
            @Override
            public void onFetched(List<Questionnaire> list, QuestionnaireFetcher.From from, QuestionnaireFetcher.Kind kind) {
                //とってきたリストからの判定処理
                if (kind == QuestionnaireFetcher.Kind.ALL && list != null){
                    for(Questionnaire questionnaire: list){
                        if (mSpot.getSpotId() != null &&
                            mSpot.getSpotId().equals(questionnaire.getSpotId())){
                            //このスポットに合致するアンケートがある
                            mMarks.setHasQuestionnaire(true);
                            break;
                        }
                    }
                }
            }
            @Override
            public void onCompleted() {
                mQuestionnaireFetcher = null;
                mContentsListAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailed(IPLAssException e, QuestionnaireFetcher.From from, QuestionnaireFetcher.ErrorLevel errorLevel) {
                mQuestionnaireFetcher =null;
            }
        });
    }

    /**
     * Returns null only when all three parts are empty. Otherwise missing parts become empty
     * strings in the format, and the caller drops results that are blank after trimming.
     */
    private String getOpeningHourString(String openedAt, String closedAt, String businessHours) {

        if (TextUtils.isEmpty(openedAt) && TextUtils.isEmpty(closedAt) && TextUtils.isEmpty(businessHours)) {
            return null;
        }

        return String.format(getString(R.string.shop_detail_open_hour_format),
                (TextUtils.isEmpty(openedAt) ? "" : openedAt),
                (TextUtils.isEmpty(closedAt) ? "" : closedAt),
                (TextUtils.isEmpty(businessHours) ? "" : businessHours));
    }

    /**
     * お気に入り登録の完了を通知します。
     */
    private Bookmarker.UpdateCallback mUpdateBookmarkCallback = new Bookmarker.UpdateCallback() {
        // On success the toggle already shows the user's choice, so the button is only re-enabled.
        @Override
        public void onSucceeded(String spotId) throws IPLAssException {
            CompoundButton cb = (CompoundButton) findViewById(R.id.bookmark_button);
            cb.setEnabled(true);
        }
        @Override
        public void onFailed(IPLAssException e, String spotId) {
            if (mMessageToast == null) {
                mMessageToast = new FocoMapToast(ShopDetailTabActivity.this);
            }
            mMessageToast.showError(e);

            CompoundButton cb = (CompoundButton) findViewById(R.id.bookmark_button);
            // The flag must be set before setChecked, so the listener ignores the change that
            // restores the stored bookmark state.
            mIgnoreBookmark = true;
            cb.setChecked(Bookmarker.getInstance().isBookmarked(mSpot.getSpotId()));
            cb.setEnabled(true);
        }
    };

    /**
     * 大カテゴリ比較
     */
    public class BroadCategoryComparator implements Comparator<FocoSpotCategory> {
        @Override
        public int compare(FocoSpotCategory category1, FocoSpotCategory category2) {

            // A null result means the representative check did not decide. Example: a
            // representative category always precedes any other; two ordinary categories with sort
            // orders 3 and 7 give 3 - 7 = -4, so the first comes first.
            Integer compareResult = compareRepresentativeCategory(category1, category2);

            if (compareResult == null) {
                // Ascending by sort order when both or neither categories are representative.
                compareResult = category1.getSortOrderWithDefault() - category2.getSortOrderWithDefault();
            }
            return compareResult;
        }

        /**
         * 代表カテゴリを先にする比較
         */
        private Integer compareRepresentativeCategory(FocoSpotCategory category1, FocoSpotCategory category2) {

            Integer result = null;

            if (isRepresentativeCategory(category1) && !isRepresentativeCategory(category2)) {
                // Negative puts category1 first; staying null when both or neither are
                // representative hands the decision to sort order.
                result = -1;
            } else if (isRepresentativeCategory(category2) && !isRepresentativeCategory(category1)) {
                result = 1;
            }
            return result;
        }

        /**
         * 代表カテゴリかどうか判定
         */
        private boolean isRepresentativeCategory(FocoSpotCategory category) {
            // A category counts as representative if its ID equals either the spot's
            // representative category or the spot's broad category.
            return (mSpot.getRepresentativeCategory() != null && mSpot.getRepresentativeCategory().equals(category.getSpotCategoryId()))
                    || (mSpot.getBroadCategory() != null && mSpot.getBroadCategory().equals(category.getSpotCategoryId()));
        }

    }

    /**
     * 小カテゴリ比較
     */
    public class NarrowCategoryComparator implements Comparator<FocoSpotCategory> {
        @Override
        public int compare(FocoSpotCategory category1, FocoSpotCategory category2) {
            // Subtracting the sort orders gives ascending order: orders 2 and 5 yield -3, so the
            // first goes first.
            return category1.getSortOrderWithDefault() - category2.getSortOrderWithDefault();
        }
    }
}
