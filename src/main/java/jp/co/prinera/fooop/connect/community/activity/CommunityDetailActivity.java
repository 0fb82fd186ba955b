/*
 * Shows one community in a two-tab screen: one tab holds the community itself (name, like count,
 * up to three images, join/quit button) and the other lists the community's information items. The
 * screen is started either with a whole Community or with only a content id; in the second case
 * the full community list is fetched and the matching entry picked before anything is drawn.
 * getCommunityData starts the information fetch, and mGetListCallback fills communityInfoItems and
 * sets the two fetch flags that the tab listener and item click read to choose progress, empty or
 * error views. Like and join requests change local state first and put it back on failure. The
 * last chosen tab is kept in a static field so the next instance reopens on it in onPostCreate.
 */
package jp.co.prinera.fooop.connect.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.CommunityFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.CommunityInformationFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.CommunityInformationMarker;
import jp.co.prinera.fooop.connect.base.http.CommunityClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.ResponseCode;
import jp.co.prinera.fooop.connect.base.http.response.PushCommunityApplyButtonResponse;
import jp.co.prinera.fooop.connect.base.http.response.PushLikeButtonResponse;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.community.event.activity.CommunityEventListActivity;
import jp.co.prinera.fooop.connect.community.view.CommunityDetailAdapter;
import jp.co.prinera.fooop.connect.community.view.CommunityInformationAdapter;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.log.LogManager;

public class CommunityDetailActivity extends TabBaseGlobalMenuActivity {
    /**
     * PARAM_COMMUNITY is also the key of the result extra set after a successful join or quit.
     * PARAM_CONTENT_ID is read as a single String in onCreate but as a String array in
     * onNewIntent.
     */
    public static final String PARAM_COMMUNITY              = "communities";
    public static final String PARAM_COMMUNITY_INFORMATION  = "community_informations";
    public static final String PARAM_CONTENT_ID             = "community_id";

    /**
     * Used only for the debug log in onCreate.
     */
    private static final String TAG = CommunityDetailActivity.class.getSimpleName();

    /* 詳細画面に遷移 */
    private static final int REQUEST_COMMUNITY_INFORMATION_DETAIL = 100;
    /**
     * Tab tags given to newTabSpec in prepareTabs; every progress/status helper branches on the
     * current tag matching one of these two.
     */
    private static final String TAG_ALL = "all";
    private static final String TAG_INFORMATION = "information";
    /**
     * Static, so it outlives this instance and is applied by onPostCreate in the next one created
     * in the same process.
     */
    private static String sLastTabTag;

    /**
     * Input Param
     */
    private Community mCommunity;

    /**
     * Handles of running requests; each callback sets its own field back to null when the request
     * ends.
     */
    private IPLAssClient.RequestTask mRequestLike = null;
    private IPLAssClient.RequestTask mRequestMember = null;
    private IPLAssClient.RequestTask mJoinRequestMember = null;
    /**
     * Member status held before the optimistic change in the join click or confirm dialog,
     * restored if the join request fails or returns a non-success code.
     */
    private int mPrevMemberStatus;


    /**
     * 表示関連
     */
    private ViewPager mImagePager;
    /**
     * Null until getLikeData succeeds or the like button is first pressed.
     */
    private Integer mLikeCount = null;
    private CommunityDetailAdapter mAllAdapter;
    private List<Community> communityItems;
    private List<CommunityInformation> communityInfoItems;
    private ImagePagerAdapter mImagePagerAdapter;
    /**
     * Stays null until onNewIntent brings an id array; passed to both adapters, and the comparator
     * moves information whose id is in it to the top.
     */
    private List<String> mIdList;
    /**
     * True only until the first tab-change event, so that event is not stored in sLastTabTag.
     */
    private boolean mLaunchFirst = true;
    private CommunityInformationAdapter mInformationAdapter;

    /**
     * mCompleteFetcher says the information fetch has ended; mSucceedFetcher says whether it ended
     * usefully. Both are reset in getCommunityData.
     */
    private boolean mSucceedFetcher = false;
    private boolean mCompleteFetcher;
    /* 既読にするWebAPI */
    private CommunityInformationMarker mMarker;
    /* インフォメーション一覧取得のWebAPI */
    private CommunityInformationFetcher mInfoFetcher;
    private CommunityFetcher mFetcher;

    /**
     * コミュニティから画面表示用のIntentを作成
     * @param context
     * @param parent
     * @return
     */
    public static Intent createIntent (Context context, Community parent) {
        // Normal entry: the whole community is passed, so onCreate can draw at once.
        Intent intent = new Intent(context, CommunityDetailActivity.class);
        intent.putExtra(PARAM_COMMUNITY, parent);
        return intent;
    }

    /**
     * ContentIdだけの状態からコミュニティを取得
     * @param context
     * @param contentId
     * @return
     */
    public static Intent createIntent (Context context, String contentId) {
        // Entry when only the id is known; onCreate then fetches the community list and searches
        // it for this id.
        Intent intent = new Intent(context, CommunityDetailActivity.class);
        intent.putExtra(PARAM_CONTENT_ID, contentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.community_detail);
        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();
        // The instanceof check also rejects null, so a missing or wrong-typed extra leaves
        // mCommunity null and falls to the id path below.
        Serializable value = getIntent().getSerializableExtra(CommunityDetailActivity.PARAM_COMMUNITY);
        if (value != null && value instanceof Community) {
            mCommunity = (Community)value;
        }

        // The tab host must be set before setup, and both lists must exist before
        // getCommunityData, which adds to communityItems and notifies mAllAdapter.
        setTabHost(R.id.tab_host);
        setup();
        initDetailList();
        initInformationList();
        if (mCommunity != null) {
            getCommunityData();
        }
        /* 直接参照などでコミュニティIDしかない場合 */
        if (mCommunity == null) { /* コミュニティに属するデータを取得 */
            // With neither a community nor an id nothing is loaded and the screen stays empty.
            final String communityId = getIntent().getStringExtra(PARAM_CONTENT_ID);
            if (communityId != null) {
                showProgressDialog();
                /* コミュニティ一覧取得WebAPI */
                mFetcher = new CommunityFetcher();
                // Each onFetched call overwrites mCommunity, with null if that batch has no
                // matching id, so onCompleted sees the result of the last batch.
                mFetcher.getCommunityList(new CommunityFetcher.Callback() {
                    @Override
                    public void onFetched(List<Community> newItems, CommunityFetcher.From from) {
                        Community c = null;
                        for (Community t : newItems) {
                            if (communityId.equals(t.getContentId())) {
                                c = t;
                                break;
                            }
                        }
                        mCommunity = c;
                    }

                    public void onFailed(IPLAssException e, CommunityFetcher.From from, CommunityFetcher.ErrorLevel level) {
                        mFetcher = null;
                        hideProgressDialog();
                        setup();
                    }

                    // setup runs before the null check; with no match it returns at once, and
                    // onFailed then calls setup again with the same no-op result.
                    public void onCompleted() {
                        mFetcher = null;
                        hideProgressDialog();
                        setup();
                        if (mCommunity == null) {
                            onFailed(null, null, null);
                        } else {
                            getCommunityData();
                        }
                    }

                });
            }
        }

        /* リスナー設定 */
        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Logs the tab touch; the information tab is logged under the value
                // "my_community".
                if (TAG_ALL.equals(tabId)) {
                    LogManager.getInstance().write(
                            "community_list",
                            "touch_tab",
                            Arrays.asList("all"));
                } else if (TAG_INFORMATION.equals(tabId)) {
                    LogManager.getInstance().write(
                            "community_list",
                            "touch_tab",
                            Arrays.asList("my_community"));
                }

                // Picks the view for the newly shown tab: progress while fetching, the list if
                // that tab has items, an empty message if not, or an error message if the fetch
                // failed.
                if (mCompleteFetcher) {
                    if (mSucceedFetcher) {
                        if (existStatus()) {
                            hideProgress();
                        } else {
                            setNoStatus();
                        }
                    } else {
                        setErrorStatus();
                    }
                } else{
                    showProgress();
                }
                // The first event is skipped so that only a tab the user chose is remembered.
                if (!mLaunchFirst) {
                    sLastTabTag = tabId;
                }
                mLaunchFirst = false;
            }
        });
    }

    /**
     * コミュニティ詳細の表示
     */
    private void setup() {
        // Does nothing while mCommunity is null, so the id path can call it before the community
        // is found.
        if (mCommunity != null) {
            setLayout();
            getLikeData();
        }
    }

    /**
     * コミュニティ詳細一覧の初期化
     */
    private void initDetailList() {
        // Replaces the list and adapter each call; pushJoinButton relies on this so that the
        // following getCommunityData leaves exactly one entry. mIdList is whatever onNewIntent
        // last set, or null.
        communityItems = new ArrayList<Community>();
        ListView listview = (ListView) findViewById(R.id.activity_listview);
        mAllAdapter = new CommunityDetailAdapter(this, communityItems, mIdList);
        listview.setAdapter(mAllAdapter);
    }

    private void initInformationList() {
        communityInfoItems = new ArrayList<>();
        ListView listview = (ListView)findViewById(R.id.listview_community_information);
        // Shares communityInfoItems by reference with the fetch callback and getTargetList, so
        // changes there show after notifyDataSetChanged.
        mInformationAdapter = new CommunityInformationAdapter(this, communityInfoItems, mIdList);
        listview.setAdapter(mInformationAdapter);
        listview.setOnItemClickListener(mItemClickListener);
        Button btn = (Button) findViewById(R.id.all_read_button);
        btn.setOnClickListener(btnClickListener);
    }


    private void setLayout() {
        //　TitleName
        TextView communityName = (TextView)findViewById(R.id.community_show_name_label);
        communityName.setText(mCommunity.getCommunityName());

        //　いいね
        Button likeButton = (Button) findViewById(R.id.community_like_button);
        likeButton.setOnClickListener(btnClickListener);
        // Stays disabled until getLikeData learns whether this user has already liked.
        likeButton.setEnabled(false);

        //　説明
        View layout = findViewById(R.id.description_layout);
        layout.setVisibility(View.VISIBLE);

        // 画像表示用
        mImagePager = (ViewPager) findViewById(R.id.community_show_image_pager);
        mImagePagerAdapter = new ImagePagerAdapter(this);
        mImagePagerAdapter.setBorderWidth(0);
        mImagePager.setAdapter(mImagePagerAdapter);
        // Adds only non-empty image URLs in order 1, 2, 3; for example, if only image 2 is set the
        // pager has one page.
        if (mCommunity != null) {
            if (!TextUtils.isEmpty(mCommunity.getS3UrlImage1())) {
                mImagePagerAdapter.add(mCommunity.getS3UrlImage1());
            }
            if (!TextUtils.isEmpty(mCommunity.getS3UrlImage2())) {
                mImagePagerAdapter.add(mCommunity.getS3UrlImage2());
            }
            if (!TextUtils.isEmpty(mCommunity.getS3UrlImage3())) {
                mImagePagerAdapter.add(mCommunity.getS3UrlImage3());
            }
            mImagePagerAdapter.notifyDataSetChanged();

            // 画像が存在しない場合は、表示しない。
            if (mImagePagerAdapter.getCount() == 0) {
                findViewById(R.id.image_line).setVisibility(View.GONE);
            }
        }

        PageImageView pageIcon = (PageImageView)findViewById(R.id.pages_icon);
        pageIcon.setViewPager(mImagePager);

        Button createActivityButton = (Button) findViewById(R.id.community_show_activity_button);
        createActivityButton.setOnClickListener(btnClickListener);

        //　参加ボタン
        Button joinButton = (Button) findViewById(R.id.community_join_button);
        // Status 1 shows the join label and any other value the quit label; the click handler and
        // pushJoinButton treat 0 as the joined state.
        if (mCommunity.getMemberStatus() == 1) {
            joinButton.setText(R.string.community_join);
        } else {
            joinButton.setText(R.string.community_quit);
        }
        joinButton.setOnClickListener(btnClickListener);
    }

    private void getCommunityData() {
        // Expects mCommunity to be non-null; both callers check this first.
        final String communityId = mCommunity.getContentId();

        // Appends to the current list, so calling this twice without initDetailList would show the
        // community twice.
        communityItems.add(mCommunity);
        mAllAdapter.notifyDataSetChanged();

        // Clearing both flags here makes tab changes and item clicks treat the screen as loading
        // until mGetListCallback reports.
        mCompleteFetcher = false;
        mSucceedFetcher = false;

        /* コミュニティインフォメーション一覧取得WebAPI */
        mInfoFetcher = new CommunityInformationFetcher();
        mInfoFetcher.getCommunityInfoByIdList(communityId, mGetListCallback);
 
    }

    /**
     * 遷移先の画面から戻ったとき
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with the information request code is handled; the event list screen is
        // also started with that code.
        super.onActivityResult(requestCode, resultCode, data);
        // リクエスト成功時の場合のみ
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case REQUEST_COMMUNITY_INFORMATION_DETAIL:
                // 詳細画面での既読更新を一覧に反映
                CommunityInformation info = (CommunityInformation)data.getSerializableExtra(PARAM_COMMUNITY_INFORMATION);
                // Marks the matching item read locally so the list matches the detail screen
                // without a new fetch; the id match stops at the first hit.
                for (CommunityInformation i : communityInfoItems) {
                    if (i.getInformationId().equals(info.getInformationId())) {
                        if (!i.getReadFlag()) {
                            i.setReadFlag(true);
                            mInformationAdapter.notifyDataSetChanged();
                        }
                        break; // ループを抜ける、以降は処理しない
                    }
                }
                // Only disables the all-read button when no unread items remain, and only while
                // the information tab is shown.
                if (TAG_INFORMATION.equals(getTabHost().getCurrentTabTag())) {
                    List<CommunityInformation> list = getTargetList();
                    if (list.size() == 0) {
                        Button btn = (Button) findViewById(R.id.all_read_button);
                        btn.setEnabled(false);
                    }
                }
                break;
            default :
                break;
            }
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored until the fetch has ended, so positions always refer to the
            // loaded list.
            if (mCompleteFetcher) {
                CommunityInformation communityInformation = mInformationAdapter.getItem(position);
                
                Intent intent = CommunityInformationDetailActivity.createIntent(
                    CommunityDetailActivity.this, 
                    communityInformation);
                startActivityForResult(intent, REQUEST_COMMUNITY_INFORMATION_DETAIL);
            }
        }
    };

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.community_like_button:
                // Logs before sending, so a failed like is still logged.
                LogManager.getInstance().write("community_detail", "touch_like", Arrays.asList(mCommunity.getContentId()));
                pushLikeButton();
                break;
            case R.id.community_show_activity_button:
                Intent intent = CommunityEventListActivity.createIntent(CommunityDetailActivity.this, mCommunity.getContentId());
                startActivityForResult(intent, REQUEST_COMMUNITY_INFORMATION_DETAIL);
                break;
            case R.id.community_join_button:
                // Status 0 (joined) asks for confirmation before quitting; any other status
                // switches to 0 and sends the join at once, after saving the old status for
                // rollback.
                if (mCommunity.getMemberStatus() == 0) {
                    confirmLogout(mCommunity);
                } else {
                    mPrevMemberStatus = mCommunity.getMemberStatus();
                    mCommunity.setMemberStatus(0);
                    pushJoinButton();
                }
                break;
            case R.id.all_read_button:
                // getTargetList returns a new list of unread items; nothing is sent when it is
                // empty.
                List<CommunityInformation> list = getTargetList();
                if (list.size() > 0) {
                    // getMarker cancels any earlier mark request before creating a new one.
                    getMarker().markCommunityInfoList(list, true, mMarkerCallback);
                }
            default :
                break;
            }
        }
    };

    private CommunityInformationFetcher.Callback mGetListCallback = new CommunityInformationFetcher.Callback() {
        @Override
        public void onFetched(final List<CommunityInformation> newItems, CommunityInformationFetcher.From from) {
            // Each call replaces the whole list contents. When the community feature is off every
            // item is skipped, leaving the list empty, which later shows the no-data message.
            if (newItems != null) {
                communityInfoItems.clear(); 
                for (CommunityInformation item : newItems) {
                    // コミュニティ機能がない場合はインフォメーションを表示しない
                    if (FeaturesMap.isEnabledCommunityFeature()) {
                        communityInfoItems.add(item);
                    }
                }
            }
        }

        public void onFailed(IPLAssException e, CommunityInformationFetcher.From from, CommunityInformationFetcher.ErrorLevel errorLevel) {
            // Only ErrorLevel.ERROR counts as a failure; other levels hide the progress and are
            // treated as success with whatever items are already loaded.
            if (CommunityInformationFetcher.ErrorLevel.ERROR.equals(errorLevel)) {
                showErrorToast(e.getMessage());
                setErrorStatus();
                mSucceedFetcher = false;
            } else {
                hideProgress();
                mSucceedFetcher = true;
            }
            mCompleteFetcher = true;
            mFetcher = null;
        }

        // Sorts only when items exist; with an empty list the all-read button keeps its earlier
        // state.
        public void onCompleted() {
            mCompleteFetcher = true;
            mSucceedFetcher = true;
            if (communityInfoItems != null && communityInfoItems.size() > 0) {
                // Sorting through the adapter uses mInformationComparator, which reads mIdList at
                // sort time.
                mInformationAdapter.sort(mInformationComparator);
                mInformationAdapter.notifyDataSetChanged();
                Button btn = (Button) findViewById(R.id.all_read_button);
                List<CommunityInformation> list = getTargetList();
                // Enabled only if at least one item is unread, e.g. 3 items with 1 unread enables
                // it, 3 read disables it.
                if (list.size() > 0){
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            }
            mFetcher = null;
            hideProgress();
            // Runs after hideProgress, so an empty current tab shows its no-data text in place of
            // the spinner.
            if (!existStatus()) {
                setNoStatus();
            }
        }
    };

    /**
     * 対象インフォメーション一覧から、未読のインフォメーションを抜き出す
     */
    private List<CommunityInformation> getTargetList() {
        // Used to decide the all-read button state and to choose what the marker sends; an empty
        // result means every item is read.
        List<CommunityInformation> ret = new ArrayList<>();
        for (CommunityInformation item : communityInfoItems) {
            if (!item.getReadFlag()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Ordering: null items last; then, if mIdList is set, ids in it before ids not in it;
     * otherwise getContentStart in reverse natural order with null starts last. Example: A in
     * mIdList and B not gives A first; neither listed with starts 10 and 20 puts 20 first, because
     * compareTo gives -1 and the sign is flipped.
     */
    private final Comparator<CommunityInformation> mInformationComparator = new Comparator<CommunityInformation>() {
        @Override
        public int compare(CommunityInformation lhs, CommunityInformation rhs) {
            int ret = 0;
            // Both null leaves ret at 0, so two null items compare equal.
            if (lhs != null || rhs != null) {
                if (lhs == null) {
                    ret = 1;
                } else if (rhs == null) {
                    ret = -1;
                } else {
                    if (mIdList != null) {
                        // When both ids are in mIdList, or neither is, neither return is taken and
                        // the start comparison decides.
                        if (mIdList.contains(lhs.getInformationId())) {
                            if (!mIdList.contains(rhs.getInformationId())) {
                                ret = -1;
                                return ret;
                            }
                        } else if (mIdList.contains(rhs.getInformationId())) {
                            ret = 1;
                            return ret;
                        }
                    }

                    if (lhs.getContentStart() != null || rhs.getContentStart() != null) {
                        if (lhs.getContentStart() == null) {
                            ret = 1;
                        } else if (rhs.getContentStart() == null) {
                            ret = -1;
                        } else {
                            ret = lhs.getContentStart().compareTo(rhs.getContentStart()) * -1;
                        }
                    }
                }
            }
            return ret;
        }
    };


    /**
     * いいね！を押した時
     */
    private void pushLikeButton() {
        // Optimistic update: the shown count rises before the request; e.g. 5 becomes 6, and a
        // failure takes it back to 5. If no count was known it starts at 1.
        if(mLikeCount != null) {
            mLikeCount++;
        } else {
            mLikeCount = 1;
        }
        final TextView likeCountView = (TextView)findViewById(R.id.community_like_count);
        final Button likeButton = (Button)findViewById(R.id.community_like_button);
        likeCountView.setText(String.valueOf(mLikeCount));
        // Disabled so a second press cannot send again while the request runs; success leaves it
        // disabled.
        likeButton.setEnabled(false);


        mRequestLike = LikeClient.pushLikeButton(StaticTables.ContentType.COMMUNITY,
                                                 mCommunity.getContentId(),
                                                 new IPLAssClient.Listener<PushLikeButtonResponse.Data>() {
            @Override
            public void onSucceeded(PushLikeButtonResponse.Data result) {
                mRequestLike = null;
            }

            @Override
            public void onFailed(IPLAssException e) {
                // Rollback: takes the optimistic increment back, enables the button again and
                // shows the server error.
                mRequestLike = null;
                mLikeCount--;
                likeCountView.setText(String.valueOf(mLikeCount));
                likeButton.setEnabled(true);
                showErrorToast(e.getMessage());
            }
        });
    }

    /**
     * 最新いいね情報の取得を行う
     */
    private void getLikeData() {
        // Shares mRequestLike with pushLikeButton; each clears the field when its callback runs.
        mRequestLike = LikeClient.getLikeDetail(StaticTables.LikeType.BOTH,
                                                mCommunity.getContentId(),
                                                new IPLAssClient.Listener<LikeModel>() {
            @Override
            public void onSucceeded(LikeModel result) throws IPLAssException {
                mRequestLike = null;
                Button likeButton = (Button)findViewById(R.id.community_like_button);
                // The button is enabled only for the NOT_PUSHED_YET flag; a null or any other flag
                // keeps it disabled.
                if (result.getControlFlag() != null
                        && result.getControlFlag() == LikeModel.ControlFlag.NOT_PUSHED_YET) {
                    likeButton.setEnabled(true);
                } else {
                    likeButton.setEnabled(false);
                }

                // Overwrites any optimistic count with the server value.
                mLikeCount = result.getLikeCount();
                TextView likeCount = (TextView) findViewById(R.id.community_like_count);
                likeCount.setText(String.valueOf(mLikeCount));
            }

            @Override
            public void onFailed(IPLAssException e) {
                mRequestLike = null;
                handleIPLAssError(e, BaseActivity.ErrorHandler.TOAST);
            }
        });
    }


     /**
     * コミュニティの参加を押したときの動作
     */
    private void pushJoinButton() {
        final Button joinButton = (Button)findViewById(R.id.community_join_button);
        // The status sent is the new one already set by the caller (0 to join, 1 to quit), written
        // as a string.
        mJoinRequestMember = CommunityClient.pushJoinButton(
            mCommunity.getContentId(), 
            String.valueOf(mCommunity.getMemberStatus()), 
            new IPLAssClient.Listener<PushCommunityApplyButtonResponse>() {
                @Override
                public void onSucceeded(PushCommunityApplyButtonResponse result) {
                    mJoinRequestMember = null;
                    // The member count moves by one toward the new state: joining (status 0) adds
                    // one, quitting subtracts one, before saving.
                    if (result.getResponseCode() == ResponseCode.Success) {
                        // ローカルのコミュニティ情報を更新する
                        if(mCommunity.getMemberStatus() == 0) {
                            mCommunity.setMemberCount(mCommunity.getMemberCount() + 1);
                        } else {
                            mCommunity.setMemberCount(mCommunity.getMemberCount() - 1);
                        }
                        mCommunity.save();

                        // 一覧に反映
                        initDetailList();
                        getCommunityData();

                        Intent intent = new Intent();
                        // Result carries the updated community, replacing the data-less result set
                        // in confirmLogout.
                        intent.putExtra(CommunityDetailActivity.PARAM_COMMUNITY, mCommunity);
                        setResult(RESULT_OK, intent);

                        // After success status 0 means joined, so the button offers quit;
                        // otherwise it offers join.
                        if (mCommunity.getMemberStatus() == 0) {
                            joinButton.setText(R.string.community_quit);
                        } else {
                            joinButton.setText(R.string.community_join);
                        }
                        showSuccessDialog(String.valueOf(mCommunity.getMemberStatus()));

                    } else {
                        // A non-success response code restores the old status with no message to
                        // the user.
                        mCommunity.setMemberStatus(mPrevMemberStatus);
                    }
                }

            @Override
            public void onFailed(IPLAssException e) {
                mCommunity.setMemberStatus(mPrevMemberStatus);
                showErrorToast(e.getMessage());
            }
        });
    }

    /**
     * Dialog button id 1 confirms the quit; id 0 closes it with nothing changed.
     */
    private void confirmLogout(Community community) {
        CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, 0);
        CustomButtonDialog.DialogButton button = new CustomButtonDialog.DialogButton(1, getString(R.string.common_logout));
        button.setLayout(R.layout.custom_button_dialog_button_color3);
        dialog.add(button).addCancel().message(R.string.webapi_090_004_confirm);
        dialog.listener(new CustomButtonDialog.OnClickListener(){
            @Override
            public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton button) {
                if (0 == button.getId()) {
                    return;
                } else if (1 == button.getId()) {
                    mPrevMemberStatus = mCommunity.getMemberStatus();
                    // Status 1 is the quit state sent by pushJoinButton; setResult runs right
                    // after the request starts, before its answer.
                    mCommunity.setMemberStatus(1);
                    pushJoinButton();
                    setResult(RESULT_OK);

                }
            }
        });
        dialog.make().show();
    }

     private void showSuccessDialog(String memberStatus) {
        CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, 0);
        CustomButtonDialog.DialogButton button = new CustomButtonDialog.DialogButton(1, getString(R.string.community_ok));
        button.setLayout(R.layout.custom_button_dialog_button_color3);
        // "0" shows the joined message and "1" the quit message; any other value adds neither
        // button nor message.
        if (memberStatus.equals("0")) {
            dialog.add(button).message(R.string.webapi_090_004_join);
        }
        if (memberStatus.equals("1")) {
            dialog.add(button).message(R.string.webapi_090_004_quit);
        }
        dialog.listener(new CustomButtonDialog.OnClickListener(){
            @Override
            public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton button) {
                if (0 == button.getId()) {
                    return;
                } else if (1 == button.getId()) {
                    setResult(RESULT_OK);
                }
            }
        });
        dialog.make().show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Sizing waits for focus, when the pager has a measured width.
        if (hasFocus) {
            setSizeImagePager();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Read as a String array, unlike the single String read in onCreate.
        String[] id = intent.getStringArrayExtra(PARAM_CONTENT_ID);
        if (id != null) {
            List<String> idList = Arrays.asList(id);
            // Arrays.asList compares by elements, so the adapters are rebuilt only when the ids
            // change; while mIdList is null any array counts as new.
            if (!idList.equals(mIdList)) {
                mIdList = idList;
                // New adapters wrap the same item lists, so only the id-based marking and ordering
                // change.
                mAllAdapter = new CommunityDetailAdapter(this, communityItems, mIdList);
                ((ListView) findViewById(R.id.activity_listview)).setAdapter(mAllAdapter);
                mInformationAdapter = new CommunityInformationAdapter(this, communityInfoItems, mIdList);
                ((ListView) findViewById(R.id.listview_community_information)).setAdapter(mInformationAdapter);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Reopens the tab the user last chose; with no stored tag the default tab is left as is.
        if(TAG_ALL.equals(sLastTabTag)) {
            getTabHost().setCurrentTabByTag(TAG_ALL);
        } else if(TAG_INFORMATION.equals(sLastTabTag)) {
            getTabHost().setCurrentTabByTag(TAG_INFORMATION);
        }
    }

    /**
     * ImagePagerの再設定を行う
     *
     */
    private void setSizeImagePager() {
        if (mImagePager != null) {
            int width = mImagePager.getWidth();
            // Keeps a 4:3 shape from the current width, e.g. 800 wide gives 600 high; the int cast
            // drops fractions.
            int height = (int)(width * 3.0f / 4.0f);
            // LinearLayout.LayoutParams assumes the pager's parent is a LinearLayout.
            mImagePager.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
    }


    /**
     * タブの一覧を準備
     * @return 定義済みのタブの一覧
     */
    protected List<TabHost.TabSpec> prepareTabs() {
        // Tab order is all first, then information; each tab shows its own content view.
        List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
        TabHost tabhost = getTabHost();
        TabHost.TabSpec spec;

        // 全てのコミュニティ
        spec = tabhost.newTabSpec(TAG_ALL).setIndicator(
                    CustomTabIndicator.create(this)
                        .text(R.string.community_list_tab_all)
                        .icon(R.drawable.list_icon_basic))
                    .setContent(R.id.community_tab_detail);
        tabs.add(spec);

        // インフォメーション
        spec = tabhost.newTabSpec(TAG_INFORMATION).setIndicator(
                CustomTabIndicator.create(this).text(R.string.community_list_tab_information).icon(
                R.drawable.common_mark_oshirase)).setContent(R.id.community_tab_information);
        tabs.add(spec);

        return tabs;
    }

    /**
     * プログレス制御
     */
    private void showProgress() {
        // Only the current tab's progress layout is touched; the other tab is set when it is next
        // shown.
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            findViewById(R.id.progress_layout_community).setVisibility(View.VISIBLE);
        } else if (TAG_INFORMATION.equals(getTabHost().getCurrentTabTag())) {
            findViewById(R.id.progress_layout_information).setVisibility(View.VISIBLE);
        }
    }

    /**
     * ステータス存在確認
     */
    private boolean existStatus() {
        // False for an unknown tag or when the current tab's list is null or empty.
        boolean ret = false;
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            ret = (communityItems == null || communityItems.size() == 0) ? false : true;
        } else if (TAG_INFORMATION.equals(getTabHost().getCurrentTabTag())) {
            ret = (communityInfoItems == null || communityInfoItems.size() == 0) ? false : true;
        }
        return ret;
    }

    /**
     * プログレスの非表示
     */
    private void hideProgress() {
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            findViewById(R.id.progress_layout_community).setVisibility(View.GONE);
        } else if (TAG_INFORMATION.equals(getTabHost().getCurrentTabTag())) {
            findViewById(R.id.progress_layout_information).setVisibility(View.GONE);
        }
    }

    /**
     * コミュニティ・インフォメーションにデータがない場合の対応
     */
    private void setNoStatus() {
        View progressView = null;
        // The failure message is only a default; an unknown tab leaves progressView null, so
        // nothing is shown.
        int statusMessage = R.string.webapi_090_001_failed;
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_community);
            statusMessage = R.string.webapi_090_001_nodata;
        } else if (TAG_INFORMATION.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_information);
            statusMessage = R.string.webapi_020_002_nodata;
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            // Reuses the progress layout as a message area by hiding its spinner and setting the
            // status text.
            progressView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            TextView statusArea = (TextView) progressView.findViewById(R.id.status_area);
            statusArea.setText(statusMessage);
        }
    }

    /**
     * コミュニティ・インフォメーションの取得失敗時の対応
     */
    private void setErrorStatus() {
        View progressView = null;
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_community);
        } else if (TAG_INFORMATION.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_information);
        }
        // Same layout reuse as setNoStatus, always with the failure message.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            TextView statusArea = (TextView) progressView.findViewById(R.id.status_area);
            statusArea.setText(R.string.webapi_090_001_failed);
        }
    }

    /* インフォメーションを既読にするコールバック */
    private CommunityInformationMarker.Callback mMarkerCallback = new CommunityInformationMarker.Callback() {
        @Override
        public void onCompleted() {
            // After the mark request completes the list is redrawn, and the all-read button is
            // disabled once no item reads as unread.
            super.onCompleted();
            mInformationAdapter.notifyDataSetChanged();
            mMarker = null;
            List<CommunityInformation> list = getTargetList();
            if (list.size() == 0) {
                Button btn = (Button) findViewById(R.id.all_read_button);
                btn.setEnabled(false);
            }
        }

        // Only clears the field; the button state and list stay as they were.
        public void onFailed(IPLAssException e, CommunityInformationMarker.From from) {
            super.onFailed(e, from);
            mMarker = null;
        }
    };

    /**
     * マーカーを生成
     *
     * @return マーカー
     */
    private CommunityInformationMarker getMarker() {
        // Cancelling first keeps at most one mark request running and mMarker pointing at the
        // latest.
        onCancelMarker();
        mMarker = new CommunityInformationMarker();
        return mMarker;
    }

    /**
     * マーカーをキャンセル
     */
    private void onCancelMarker() {
        // Cancels and clears; safe to call when no marker exists.
        if (mMarker != null) {
            mMarker.cancel();
            mMarker = null;
        }
    }
}
