/*
 * Shows one coupon's details inside a tab hosted by CouponDetailActivity, which the code reaches
 * through getParent(). The coupon arrives either as a Serializable extra built by createIntent or
 * later through setCoupon. Either path fills the layout once with setlayout and then fetches like
 * data from the server. The acquire button sends a status update to the server, saves the coupon
 * locally as HAVING through CouponDao, and reports RESULT_COUPON_UPDATE to the caller. Like
 * presses are counted on screen at once and rolled back if sending fails, and pending request
 * handles are kept in fields so onPause and onDestroy can cancel them.
 */
package jp.co.prinera.fooop.connect.coupon.activity;

import android.app.Activity;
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
import com.zalsavel.pochi.maputil.FocoMapToast;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.Serializable;
import java.util.Arrays;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.CouponDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.CouponClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.response.PushLikeButtonResponse;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.CustomURLSpan;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

/**
 * クーポン詳細タブ
 *
 */
public class CouponDetailTab extends Activity {

    private static final String TAG = CouponDetailTab.class.getSimpleName();

    /** 選択されたクーポン */
    private static final String PARAM_COUPON = "coupon";

    /**
     * Result code set after a coupon is acquired and saved, and also in onPause when a status
     * update is cancelled, so the caller knows the coupon may have changed.
     */
    public static final int RESULT_COUPON_UPDATE = 100;

    /**
     * Handle of the in-flight server status update; it is non-null only between getCoupon and one
     * of its callbacks, and onPause cancels it.
     */
    private IPLAssClient.RequestTask mRequestCoupon;

    /**
     * Handle of the current like request, either the fetch from getLikeData or the push from
     * pushLikeButton; a new request overwrites the field, callbacks clear it and onDestroy cancels
     * it.
     */
    private IPLAssClient.RequestTask mRequestLike;

    /**
     * Handle of the local save started by updateCouponUsageType; onPause cancels it.
     */
    private AbstractDao.DaoRequest mCouponDaoRequest;

    /**
     * Coupon on screen; it stays null until onCreate finds the extra or setCoupon supplies one,
     * and once set it is never replaced.
     */
    private CouponListAdapter.CouponListItem mCoupon;
    /** 画像ページャ */
    private ViewPager mImagePager;
    /** 画像ページャアダプタ */
    private ImagePagerAdapter mImagePagerAdapter;
    private FocoMapToast messageToast;

    /**
     * Puts the coupon under PARAM_COUPON, which is the key onCreate reads back, so the item class
     * must stay Serializable.
     */
    public static Intent createIntent(Context context, CouponListAdapter.CouponListItem coupon) {
        Intent intent = new Intent(context, CouponDetailTab.class);
        intent.putExtra(PARAM_COUPON, coupon);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        // インテントのパラメータから選択されたクーポン情報を取得
        Serializable coupon = getIntent().getSerializableExtra(PARAM_COUPON);
        // Without the extra, mCoupon stays null and the views stay unfilled until setCoupon is
        // called.
        if (coupon != null) {
            mCoupon = (CouponListAdapter.CouponListItem) coupon;
        }

        // The content view must be set before setlayout, because setlayout finds every view by id.
        setContentView(R.layout.coupon_detail_tab);
        messageToast = new FocoMapToast(this);
        if (mCoupon != null) {
            setlayout(mCoupon);
            getLikeData();
        }
    }

    public void setCoupon(CouponListAdapter.CouponListItem coupon) {

        // Only the first non-null coupon is accepted, so the layout is never filled twice and like
        // data is fetched once.
        if (coupon != null && mCoupon == null) {
            mCoupon = coupon;
            setlayout(coupon);
            getLikeData();
        }
    }

    /**
     * Looks up the coupon's spot in the building map, and that spot decides three things: with a
     * spot, the shop icon, shop name and detail button are shown; without one, the default icon
     * and the site's name are shown and the detail button is hidden.
     */
    private void setlayout(CouponListAdapter.CouponListItem item) {

        Spot shop = null;
        FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
        if (buildingMap != null) {
            shop = buildingMap.getSpot(item.getSpotId());
        }

        WebImageView imageView = (WebImageView) findViewById(R.id.icon_image);
        // 画像が取得できない場合、またはSpotがない場合代替画像の変更
        if (shop != null) {
            imageView.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
            imageView.setImageURL(item.getShopIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
        }

        // ブックマークチェックでアイコンを表示
        if (Bookmarker.getInstance().isBookmarked(item.getSpotId())) {
            ImageView bookmarkImage = (ImageView) findViewById(R.id.bookmark_image);
            bookmarkImage.setVisibility(View.VISIBLE);
        }

        TextView title = (TextView) findViewById(R.id.item_label);
        title.setText(item.getName());
        TextView shopName = (TextView) findViewById(R.id.item_shop_name);
        if (shop != null) {
            shopName.setText(item.getShopName());

        } else {
            buildingMap = FocoBuildingMap.getInstance();
            if (buildingMap != null) {
                Site site = buildingMap.getSite();
                if (site != null) {
                    shopName.setText(site.getName());
                }
            }
        }

        updateUsageTextButton();
        Button detailButton = (Button) findViewById(R.id.shop_detail_button);
        if (shop != null) {
            detailButton.setOnClickListener(btnClickListener);
        } else {
            detailButton.setVisibility(View.GONE);
        }

        // The like button starts disabled; getLikeData enables it only when the server reports it
        // has not been pushed yet.
        Button likeBtn = (Button) findViewById(R.id.like_button);
        likeBtn.setOnClickListener(btnClickListener);
        likeBtn.setEnabled(false);

        mImagePager = (ViewPager) findViewById(R.id.image_pager);

        mImagePagerAdapter = new ImagePagerAdapter(this);
        mImagePagerAdapter.setBorderWidth(0);
        mImagePager.setAdapter(mImagePagerAdapter);
        // Up to three image URLs become pages, with empty or null ones skipped. For example, with
        // only URL 1 and URL 3 set the pager has two pages, and with none the whole image line is
        // hidden.
        if (!TextUtils.isEmpty(item.getImageUrl1())) {
            mImagePagerAdapter.add(item.getImageUrl1());
        }
        if (!TextUtils.isEmpty(item.getImageUrl2())) {
            mImagePagerAdapter.add(item.getImageUrl2());
        }
        if (!TextUtils.isEmpty(item.getImageUrl3())) {
            mImagePagerAdapter.add(item.getImageUrl3());
        }
        if (mImagePagerAdapter.getCount() == 0) {
            findViewById(R.id.image_line).setVisibility(View.GONE);
        }
        mImagePagerAdapter.notifyDataSetChanged();

        PageImageView pagesIconView = (PageImageView) findViewById(R.id.pages_icon);
        pagesIconView.setViewPager(mImagePager);

        TextView canBeUsed = (TextView) findViewById(R.id.coupon_number_can_be_used);

        // A null maximum means the coupon has no usage limit, so the text reads as unlimited
        // instead of a number.
        if (item.getMaxUsageCount() == null) {
            canBeUsed.setText(R.string.common_unlimited);
        } else {
            canBeUsed.setText(String.valueOf(item.getMaxUsageCount()));
        }
        TextView used = (TextView) findViewById(R.id.coupon_number_used);
        used.setText(String.valueOf(item.getUsageCount()));

        TextView getPeriod = (TextView) findViewById(R.id.available_get_period);
        String getPeriodText = DateUtils.periodConvert(item.getAcquisitionPeriodStart(),
                item.getAcquisitionPeriodEnd());
        getPeriod.setText(getPeriodText);
        TextView period = (TextView) findViewById(R.id.available_period);
        String periodText = DateUtils.periodConvert(item.getAvailablePeriodStart(),
                item.getAvailablePeriodEnd());
        period.setText(periodText);

        View summaryLayout = findViewById(R.id.summary_layout);
        // The description is shown with web URLs turned into links; an empty description hides the
        // whole summary block.
        if (!TextUtils.isEmpty(item.getDescription())) {
            summaryLayout.setVisibility(View.VISIBLE);
            TextView summary = (TextView) findViewById(R.id.summary);
            CustomURLSpan.applyToTextView(summary, Linkify.WEB_URLS, item.getDescription(), null);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }

    }

    /**
     * クーポン使用状態でボタン表示とクリックの設定
     */
    private void updateUsageTextButton() {

        // Each of the three usage states sets the button text, whether it is enabled, and the
        // icons; any other state leaves the views as they were. Only NOT_HAVING keeps the click
        // listener, so the coupon can be acquired only from that state.
        if (mCoupon != null) {
            Button btn = (Button) findViewById(R.id.coupon_button);
            View inuseIcon = findViewById(R.id.inuse_icon);
            View finishedIcon = findViewById(R.id.finished_icon);
            switch (mCoupon.getUsageType()) {
                case NOT_HAVING:
                    btn.setText(getString(R.string.coupon_get));
                    btn.setEnabled(true);
                    btn.setOnClickListener(btnClickListener);
                    inuseIcon.setVisibility(View.INVISIBLE);
                    finishedIcon.setVisibility(View.INVISIBLE);
                    break;
                case HAVING:
                    btn.setText(getString(R.string.coupon_acquired));
                    btn.setEnabled(false);
                    btn.setOnClickListener(null);
                    inuseIcon.setVisibility(View.VISIBLE);
                    finishedIcon.setVisibility(View.INVISIBLE);
                    break;
                case NOT_AVAILABLE:
                    btn.setText(getString(R.string.coupon_used));
                    btn.setEnabled(false);
                    btn.setOnClickListener(null);
                    inuseIcon.setVisibility(View.INVISIBLE);
                    finishedIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * いいねデータとコントロールフラグを取得し、いいねボタンといいね数を更新
     */
    private void getLikeData() {
        // Asks for the like count and control flag, and stores both on mCoupon so that
        // pushLikeButton starts counting from the server's value.
        mRequestLike = LikeClient.getLikeDetail(StaticTables.LikeType.BOTH, mCoupon.getCouponId(),
            new IPLAssClient.Listener<LikeModel>() {

                @Override
                public void onSucceeded(LikeModel like) throws IPLAssException {
                    mRequestLike = null;
                    mCoupon.setLikeCount(like.getLikeCount());
                    mCoupon.setControlFlag(like.getControlFlag());
                    Button likeBtn = (Button) findViewById(R.id.like_button);
                    
                    // Only NOT_PUSHED_YET enables the button; a null flag or any other value
                    // leaves it disabled.
                    if (like.getControlFlag() != null
                            && like.getControlFlag() == LikeModel.ControlFlag.NOT_PUSHED_YET) {
                        likeBtn.setEnabled(true);
                    } else {
                        likeBtn.setEnabled(false);
                    }
                    TextView likeCount = (TextView) findViewById(R.id.like_count);
                    likeCount.setText(String.valueOf(like.getLikeCount()));
                }

                @Override
                public void onFailed(IPLAssException ex) {
                    // Failures are reported through the host activity's toast, so this tab assumes
                    // it is hosted by CouponDetailActivity.
                    mRequestLike = null;
                    ((CouponDetailActivity) getParent()).showToast(ex);
                }
            });
    }

    /**
     * いいね数を先に加算して表示し、送信に失敗した場合は元に戻す
     */
    private void pushLikeButton() {
        Integer count;
        // A null count is treated as zero. For example, a null count shows 1 right away and
        // restores 0 if the push fails.
        if ( mCoupon.getLikeCount() != null ) {
            count = mCoupon.getLikeCount();
        } else {
            count = 0;
        }
        final Integer previousCount = count;
        final TextView likeCountView = (TextView) findViewById(R.id.like_count);
        final Button likeButton = (Button) findViewById(R.id.like_button);
        // The count is raised before the request and the button is disabled so a second press
        // cannot send a duplicate like.
        mCoupon.setLikeCount(count +1);
        likeCountView.setText(String.valueOf(count + 1));
        likeButton.setEnabled(false);
        
        mRequestLike = LikeClient.pushLikeButton(StaticTables.ContentType.COUPON, mCoupon.getCouponId(),
            new IPLAssClient.Listener<PushLikeButtonResponse.Data>() {
                @Override
                public void onSucceeded(PushLikeButtonResponse.Data res) {
                    // On success the raised count stays as shown; the response data is not read.
                    mRequestLike = null;
                }
                @Override
                public void onFailed(IPLAssException ex) {
                    mRequestLike = null;
                    mCoupon.setLikeCount(previousCount);
                    likeCountView.setText(String.valueOf(previousCount));
                    likeButton.setEnabled(true);
                    messageToast.showError(ex.getMessage());
                }
            });
    }
    /**
     * One listener serves all three buttons and dispatches on the view id. Each action also writes
     * a log entry with the coupon id, plus the spot id for the shop detail button.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.coupon_button:
                    // The log entry is written as soon as the request starts, whatever its
                    // outcome.
                    getCoupon();
                    // ログ保存処理（クーポン詳細-クーポン取得押下）
                    LogManager.getInstance().write("coupon_detail",
                            "touch_acquire",
                            Arrays.asList(mCoupon.getCouponId()));
                    break;

                case R.id.shop_detail_button:
                    startActivity(ShopDetailActivity.createIntent(CouponDetailTab.this,
                            mCoupon.getSpotId(), null));
                    // ログ保存処理（クーポン詳細-店舗詳細表示押下）
                    LogManager.getInstance().write("coupon_detail",
                            "touch_show_shop",
                            Arrays.asList(mCoupon.getCouponId(),mCoupon.getSpotId()));
                    break;

                case R.id.like_button:
                    pushLikeButton();
                    // ログ保存処理（クーポン詳細-いいね押下）
                    LogManager.getInstance().write("coupon_detail",
                            "touch_like",
                            Arrays.asList(mCoupon.getCouponId()));
                    break;

            }

        }
    };

    /**
     * Shows the host's progress dialog and disables the button while the server updates the coupon
     * status. Success goes on to the local save, and failure restores the button from the
     * unchanged usage type.
     */
    private void getCoupon() {
        final Button btn = (Button) findViewById(R.id.coupon_button);
        final CouponDetailActivity parent = (CouponDetailActivity)getParent();
        parent.showProgressDialog();
        btn.setEnabled(false);
        mRequestCoupon = CouponClient.updateCouponStatus(mCoupon.getCouponId(),
            new IPLAssClient.Listener<Void>() {

                @Override
                public void onSucceeded(Void res) {
                    mRequestCoupon = null;
                    updateCouponUsageType();
                    parent.hideProgressDialog();
                }

                @Override
                public void onFailed(IPLAssException ex) {
                    messageToast.showError(ex.getMessage());
                    // The usage type is still NOT_HAVING here, so this re-enables the acquire
                    // button for another try.
                    updateUsageTextButton();
                    mRequestCoupon = null;
                    parent.hideProgressDialog();
                }
            });
    }

    private void updateCouponUsageType() {
        // The usage type is set to HAVING before saving so that the stored record carries the new
        // state.
        mCoupon.setUsageType(StaticTables.UsageType.HAVING);
        mCouponDaoRequest = CouponDao.setCoupon(mCoupon, new AbstractDao.SaveListener(){

            @Override
            public void onSucceeded(AbstractDao.DaoRequest request) {
                mCouponDaoRequest = null;
                messageToast.showError(getString(R.string.webapi_030_004_success));
                mCoupon.setUsageType(StaticTables.UsageType.HAVING);
                updateUsageTextButton();
                // Without a parent the result is set on this activity; when hosted, it is set on
                // the parent activity that the caller started.
                if (getParent() == null) {
                    setResult(RESULT_COUPON_UPDATE);
                } else {
                    getParent().setResult(RESULT_COUPON_UPDATE);
                }
            }

            @Override
            public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
                mCouponDaoRequest = null;
                messageToast.showError(ex.getMessage());
                // Refreshes the button from the in-memory usage type after showing the save error.
                updateUsageTextButton();
                
            }
            
        });
    }

    /**
     * 画像ページャの高さを幅に合わせて設定 (4:3比率)。
     */
    private void setSizeImagePager() {
        // Sets the height to three quarters of the width; for example, 800 px wide gives 600 px
        // high. The new params are LinearLayout params, so the pager's parent must be a
        // LinearLayout.
        if (mImagePager != null) {
            int imagePagerWidth = mImagePager.getWidth();
            int imagePagerHeight = (int) (imagePagerWidth * 3.0f / 4.0f);
            mImagePager.setLayoutParams(new LinearLayout.LayoutParams(imagePagerWidth,
                    imagePagerHeight));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The pager's width is only known after layout, so sizing waits until the window gains
        // focus and runs again each time focus returns.
        if (hasFocus) {
            setSizeImagePager();
        }
    }

    @Override
    protected void onPause() {

        // Pending coupon requests are cancelled on pause so their callbacks do not update views or
        // the coupon after the screen has left.
        if (mRequestCoupon != null) {
            // Hiding the dialog and setting the result code here lets the caller refresh, even
            // though the cancelled request's outcome is never seen.
            mRequestCoupon.cancel();
            mRequestCoupon = null;
            ((CouponDetailActivity) getParent()).hideProgressDialog();
            getParent().setResult(RESULT_COUPON_UPDATE);
        }
        if (mCouponDaoRequest != null) {
            // The local save is cancelled too, so its callback cannot touch views or the coupon
            // after the pause.
            mCouponDaoRequest.cancel();
            mCouponDaoRequest = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The like request is kept across pauses and released only when the screen is destroyed.
        if (mRequestLike != null) {
            mRequestLike.cancel();
            mRequestLike = null;
        }
        super.onDestroy();
    }
}
