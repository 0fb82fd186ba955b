/*
 * Shows one SNS post in detail: the shop or site icon, account and spot names, post time, a paged
 * photo viewer, the message, and a like button with its count. The post arrives either as a
 * serialized SnsPostListItem in the intent or, when only a content ID is given, from an SnsClient
 * search whose first hit is used. setup then fills the layout and fetches the like data.
 * mRequestLike holds whichever like request is running, and onDestroy cancels it along with the
 * search. A successful like sets RESULT_OK with the post stored under PARAM_LIKE_SNS.
 */
package jp.co.prinera.fooop.connect.sns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.SnsClient;
import jp.co.prinera.fooop.connect.base.http.response.PushLikeButtonResponse;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.CustomURLSpan;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;
import jp.co.prinera.fooop.connect.sns.view.SnsPostListItem;

/**
 * SNS詳細表示画面。
 */
public class SNSDetailActivity extends BaseActivity {
    // インテント
    public static final String PARAM_SNS_POST = "sns_post";
    /**
     * Used only when PARAM_SNS_POST is absent, to fetch the post by its content ID.
     */
    public static final String PARAM_CONTENT_ID = "content_id";
    /**
     * When true, the shop-detail button is hidden even if the shop is known.
     */
    public static final String PARAM_HIDE_SHOP_DETAIL_BUTTON = "hide_shop_detail_button";
    private static final String TAG = SNSDetailActivity.class.getSimpleName();
    // いいね！返却データ用
    public static final String PARAM_LIKE_SNS = "machiTweetLike";
    /**
     * Created in setLayout. It stays null until a post is available, which setSizeImagePager
     * checks.
     */
    private ViewPager mImagePager;
    /**
     * Results of the content-ID search; only the first element is displayed.
     */
    private ArrayList<SnsPostListItem> mTimeLines;
    private boolean hideShopDetailButton = false;
    // いいね！API呼び出し
    private IPLAssClient.RequestTask mRequestLike = null;
    // いいね数
    private Integer mLikeCount = null;
    // 結果返却用
    private Intent mResultIntent = new Intent();
    /**
     * The post being shown. It is null until it arrives from the intent or the search, and setup
     * does nothing while it is null.
     */
    private SnsPostListItem mSnsPostListItem;
    private ImagePagerAdapter mImagePagerAdapter;
    // 機械つぶやきリスト取得用
    private IPLAssClient.RequestTask mTimeLineRequestTask;

    /**
     * Normal entry: the post is already known, so no network search is needed.
     */
    public static Intent createIntent(Context context, SnsPostListItem snsPost) {
        Intent intent = new Intent(context, SNSDetailActivity.class);
        intent.putExtra(PARAM_SNS_POST, snsPost);
        return intent;
    }

    /**
     * Entry by content ID only: onCreate searches for the post and shows a progress dialog while
     * it waits.
     */
    public static Intent createIntent(Context context, String contentId) {
        Intent intent = new Intent(context, SNSDetailActivity.class);
        intent.putExtra(PARAM_CONTENT_ID, contentId);
        return intent;
    }

    public static Intent createIntent(Context context, SnsPostListItem snsPost, boolean hideShopDetailButton) {
        Intent intent = new Intent(context, SNSDetailActivity.class);
        intent.putExtra(PARAM_SNS_POST, snsPost);
        intent.putExtra(PARAM_HIDE_SHOP_DETAIL_BUTTON, hideShopDetailButton);
        return intent;
    }

    /**
     * 画面作成時の処理を実装する。
     *
     * @param savedInstanceState 状態データ。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        // A missing extra, or one of another type, leaves the field null, which sends onCreate
        // down the search path.
        Serializable sns = getIntent().getSerializableExtra(PARAM_SNS_POST);
        if (sns != null) {
            if (sns instanceof SnsPostListItem) {
                mSnsPostListItem = (SnsPostListItem) sns;
            }
        }
        hideShopDetailButton = getIntent().getBooleanExtra(PARAM_HIDE_SHOP_DETAIL_BUTTON, false);

        inflateContentView(R.layout.sns_detail);

        // The title tweet button gets the shop's content ID when the post names one.
        if (mSnsPostListItem != null && !TextUtils.isEmpty(mSnsPostListItem.getShopContentId())) {
            setTitleMachiTweetButton(mSnsPostListItem.getShopContentId());
        } else {
            setTitleMachiTweetButton();
        }
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();

        if (mSnsPostListItem == null) {
            // 機械つぶやきIDをもとに機械つぶやきの詳細データ取得
            String contentId = getIntent().getStringExtra(PARAM_CONTENT_ID);
            // With neither extra, no request is made and the layout stays unfilled.
            if (contentId != null) {
                showProgressDialog();

                // ------- 機械つぶやき一覧取得
                final Integer SEARCH_LIMIT = 100;
                // Searches with the content ID as the filter and a limit of 100, then treats the
                // first result as the post to show.
                mTimeLineRequestTask = SnsClient.searchSnsPost(
                    null,
                    null,
                    null,
                    null,
                    SEARCH_LIMIT,
                    contentId, // 絞込み
                    new IPLAssClient.Listener<List<SnsPost>>() {
                        @Override
                        public void onSucceeded(List<SnsPost> result) throws IPLAssException {
                            if (result != null) {
                                mTimeLines = new ArrayList<SnsPostListItem>();
                                for (SnsPost sns : result) {
                                    mTimeLines.add(new SnsPostListItem(sns));
                                }
                                // A null or empty result leaves mSnsPostListItem null, so setup
                                // below adds nothing to the layout.
                                if (!mTimeLines.isEmpty()) {
                                    mSnsPostListItem = mTimeLines.get(0);
                                }
                            }
                            // Cleared before setup so that onDestroy does not cancel a task that has
                            // already finished.
                            mTimeLineRequestTask = null;
                            setup();
                            hideProgressDialog();
                        }

                        @Override
                        public void onFailed(IPLAssException ex) {
                            // On failure only the dialog is hidden; setup is not run, so the
                            // layout stays unfilled.
                            mTimeLineRequestTask = null;
                            hideProgressDialog();
                        }
                    });
            }
        } else {
            // The post came with the intent, so the screen is built at once.
            setup();
        }
    }

    /**
     * 画面のフォーカスが変わった時の処理をきめる。
     *
     * @param hasFocus フォーカスが当たっているならtrue,それ以外はfalse
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The pager's width is known only after layout, so its height is set when the window gains
        // focus.
        if (hasFocus) {
            setSizeImagePager();
        }
    }

    /**
     * 破棄時の処理を実装する。
     */
    @Override
    protected void onDestroy() {
        // Both requests are kept across pauses and cancelled only when the screen is destroyed.
        if (mRequestLike != null) {
            mRequestLike.cancel();
            mRequestLike = null;
        }
        if (mTimeLineRequestTask != null) {
            mTimeLineRequestTask.cancel();
            mTimeLineRequestTask = null;
        }
        super.onDestroy();
    }

    /**
     * ボタンクリック時の処理を記述。
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setLayout attaches this listener to both buttons, but to the shop button only when
            // the spot exists.
            switch (v.getId()) {
                // ショップ詳細へ
                case R.id.shop_detail_button:
                    // Opens the shop's detail screen by its content ID, then logs the tap with the
                    // post and shop IDs.
                    startActivity(ShopDetailActivity.createIntent(
                            SNSDetailActivity.this, mSnsPostListItem.getShopContentId(), null));
                    LogManager.getInstance().write("sns_detail", "touch_show_shop",
                            Arrays.asList(mSnsPostListItem.getContentId(), mSnsPostListItem.getShopContentId()));
                    break;
                // "いいね！"ボタンクリック時の処理。
                case R.id.like_button:
                    // ログ送信
                    LogManager.getInstance().write("sns_detail", "touch_like",
                            Arrays.asList(mSnsPostListItem.getContentId()));
                    // いいね！ボタン処理
                    pushLikeButton();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 画面を作成する処理を実装する。
     */
    private void setup() {
        // Skipped when no post was found, leaving the inflated layout as it is.
        if (mSnsPostListItem != null) {
            setLayout();
            getLikeData();
        }
    }

    private void setLayout() {
        FocoBuildingMap building = FocoBuildingMap.getInstance();
        // Looks up the post's shop in the building map. When the shop is absent, the building's
        // site supplies the icon instead, and the shop-only parts (bookmark mark and shop button)
        // are left out.
        Spot spot = building.getSpot(mSnsPostListItem.getShopContentId());
        Site buildingSite = null;

        if (spot == null) {
            buildingSite = building.getSite();
        }

        // 公式アイコンセット
        WebImageView iconImage = (WebImageView) findViewById(R.id.icon_image);
        // Icon order is shop icon, then site icon, else the bundled default. The default is also
        // set as the error image while a URL loads.
        if (spot != null) {
            if (spot.getIconUrl() != null) {
                iconImage.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
                iconImage.setImageURL(spot.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
            } else {
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
            }
            updateBookmark();
        } else if (buildingSite != null) {
            if (buildingSite.getIconUrl() != null) {
                iconImage.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
                iconImage.setImageURL(buildingSite.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
            } else {
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
            }
        } else {
            iconImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
        }

        // SNS名セット
        TextView accountNameText = (TextView) findViewById(R.id.item_sns_name);
        accountNameText.setText(mSnsPostListItem.getAccountName());
        // ここはスポット名
        TextView spotNameText = (TextView) findViewById(R.id.item_shop_name);
        spotNameText.setText(mSnsPostListItem.getContentName());

        // 投稿日時
        TextView postDatetimeText = (TextView) findViewById(R.id.item_date);
        String created = convertDate(mSnsPostListItem.getPostDateTime());
        postDatetimeText.setText(created);

        // "お店詳細"ボタンセット
        Button btnShopDetail = (Button) findViewById(R.id.shop_detail_button);
        // Without a known spot there is nothing to open, so the button is removed from the layout.
        if (spot == null || hideShopDetailButton) {
            btnShopDetail.setVisibility(View.GONE);
        } else {
            btnShopDetail.setOnClickListener(btnClickListener);
        }
        // "いいね！"ボタンセット
        Button btnLike = (Button) findViewById(R.id.like_button);
        btnLike.setOnClickListener(btnClickListener);
        // The button stays disabled until getLikeData learns the user has not liked yet. So a like
        // can only start after that request has finished and mRequestLike is free.
        btnLike.setEnabled(false);
        // 画像初期表示部分
        mImagePager = (ViewPager) findViewById(R.id.image_pager);
        mImagePagerAdapter = new ImagePagerAdapter(this);
        mImagePagerAdapter.setBorderWidth(0);
        mImagePager.setAdapter(mImagePagerAdapter);
        // Each photo URL becomes one pager page; with none, the image row is hidden below.
        if (mSnsPostListItem.getPhotoUrl() != null && mSnsPostListItem.getPhotoUrl().isEmpty() == false) {
            for (String url : mSnsPostListItem.getPhotoUrl()) {
                mImagePagerAdapter.add(url);
            }
        }
        mImagePagerAdapter.notifyDataSetChanged();
        if (mImagePagerAdapter.getCount() == 0) {
            findViewById(R.id.image_line).setVisibility(View.GONE);
        }
        PageImageView pageIcon = (PageImageView) findViewById(R.id.pages_icon);
        // Ties the page indicator to the pager so it follows the shown page.
        pageIcon.setViewPager(mImagePager);

        TextView descText = (TextView) findViewById(R.id.description);
        CustomURLSpan.applyToTextView(descText, Linkify.WEB_URLS, mSnsPostListItem.getMessage(), null);
    }

    /**
     * いいね数を取得、セットする。
     */
    private void getLikeData() {
        // Asks for like data of type BOTH for this post's content ID. The reply gives the count
        // and whether the button may be pressed.
        final StaticTables.LikeType LIKE_TYPE = StaticTables.LikeType.BOTH;

        mRequestLike = LikeClient.getLikeDetail(LIKE_TYPE, mSnsPostListItem.getContentId(),
        new IPLAssClient.Listener<LikeModel>() {
            @Override
            public void onSucceeded(LikeModel like) throws IPLAssException {
                mRequestLike = null;
                // Kept so pushLikeButton can update the shown count without another request.
                mLikeCount = like.getLikeCount();

                // "いいね！"ボタン押下状態セット
                Button btnLike = (Button) findViewById(R.id.like_button);
                // Only NOT_PUSHED_YET enables the button; a null or any other flag keeps it
                // disabled.
                if (like.getControlFlag() != null &&
                        like.getControlFlag() == LikeModel.ControlFlag.NOT_PUSHED_YET) {
                    btnLike.setEnabled(true);
                } else {
                    btnLike.setEnabled(false);
                }
                TextView textLikeCount = (TextView) findViewById(R.id.like_count);
                textLikeCount.setText(String.valueOf(like.getLikeCount()));
            }

            @Override
            public void onFailed(IPLAssException ex) {
                mRequestLike = null;
                // On failure the count stays null and the button stays disabled, so no like is
                // possible. The error is shown as a toast.
                handleIPLAssError(ex, ErrorHandler.TOAST);
            }
        });
    }

    /**
     * "いいね！"ボタン押下時の処理。
     */
    private void pushLikeButton() {
        // The count is raised before the request is sent: 5 shows as 6 at once, and a null count
        // becomes 1.
        if (mLikeCount != null) {
            mLikeCount++;
        } else {
            mLikeCount = 1;
        }
        final TextView likeCountView = (TextView) findViewById(R.id.like_count);
        final Button likeButton = (Button) findViewById(R.id.like_button);
        likeCountView.setText(String.valueOf(mLikeCount));
        // Disabling the button blocks a second push while the request runs and, after success, for
        // the rest of this screen.
        likeButton.setEnabled(false);

        // コンテンツ種別（機械つぶやき固定）
        final StaticTables.ContentType CONTENT_TYPE = StaticTables.ContentType.SNS_POST;

        // The content type is fixed to SNS_POST because only posts are liked here.
        mRequestLike = LikeClient.pushLikeButton(
                CONTENT_TYPE,
                mSnsPostListItem.getContentId(),
                new IPLAssClient.Listener<PushLikeButtonResponse.Data>() {
                    @Override
                    public void onSucceeded(PushLikeButtonResponse.Data res) {
                        mRequestLike = null;

                        // 結果返却用
                        mResultIntent.putExtra(PARAM_LIKE_SNS, mSnsPostListItem);
                        // Tells the calling screen that a like was sent and which post it was for.
                        setResult(RESULT_OK, mResultIntent);
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        mRequestLike = null;
                        // Rolls back the early increment: 6 returns to 5 (or 1 to 0), and the
                        // button is enabled again for a retry.
                        mLikeCount--;
                        likeCountView.setText(String.valueOf(mLikeCount));
                        likeButton.setEnabled(true);
                        showErrorToast(ex.getMessage());
                    }
                });
    }

    /**
     * A null date gives an empty string; any other date uses the app's no-seconds datetime format.
     */
    private String convertDate(Date date) {
        String converted = "";
        if (date != null) {
            String format = getString(R.string.common_datetime_nosec_format);
            converted = DateUtils.convert(date, format);
        }
        return converted;
    }

    /**
     * ブックマーク状態を反映する。
     */
    private void updateBookmark() {
        Bookmarker bmker = Bookmarker.getInstance();
        // The bookmark mark is only ever made visible here, never hidden, and only for posts with
        // a known spot.
        if (bmker.isBookmarked(mSnsPostListItem.getShopContentId())) {
            ImageView bookmarkIcon = (ImageView) findViewById(R.id.bookmark_image);
            bookmarkIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setSizeImagePager() {
        if (mImagePager != null) {
            // Height is three quarters of the width: 1080 px wide gives 810 px.
            final float IMAGE_RATIO = 3.0f / 4.0f;
            int newWidth = mImagePager.getWidth();
            int newHeight = (int) (newWidth * IMAGE_RATIO);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, newHeight);
            mImagePager.setLayoutParams(lp);
        }
    }
}
