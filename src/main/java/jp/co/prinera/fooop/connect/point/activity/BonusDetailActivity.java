/*
 * Shows the details of one bonus item that arrives in the launching intent. createIntent stores
 * the item as a serializable extra, and onCreate reads it back through setParams. The views are
 * built only when an item is present, and setupViews must run before updateViews because
 * updateViews fills the image adapter that setupViews creates. Once the window gains focus, the
 * image pager's height is set to three quarters of its width.
 */
package jp.co.prinera.fooop.connect.point.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.io.Serializable;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.common.util.CustomURLSpan;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.point.view.BonusDetailItem;

public class BonusDetailActivity extends BaseActivity {
    private static final String TAG = BonusDetailActivity.class.getSimpleName();
    /**
     * Extra key that both createIntent and setParams use, so the two must stay in step.
     */
    private static final String PARAM_BONUS_DETAIL_ITEM = "bonusDetailItem";

    private ViewPager mImagePager;
    private ImagePagerAdapter mImagePagerAdapter;

    private BonusDetailItem mBonusItem;

    /**
     * @param context コンテキスト
     * @param item ボーナス詳細
     * @return インテント
     */
    public static Intent createIntent(Context context, BonusDetailItem item) {
        final Intent intent = new Intent(context, BonusDetailActivity.class);
        // The item is stored through the Serializable overload of putExtra, which is why setParams
        // reads it with getSerializableExtra.
        intent.putExtra(PARAM_BONUS_DETAIL_ITEM, item);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        inflateContentView(R.layout.bonus_detail);

        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();

        // If the extra is missing, mBonusItem stays null and the screen shows only the inflated
        // layout and the title bar.
        setParams();

        if (mBonusItem != null) {
            // Order matters: setupViews creates mImagePagerAdapter and mImagePager, which
            // updateViews then fills and binds.
            setupViews();
            updateViews();
        }
    }

    private void setParams() {
        final Serializable item = getIntent().getSerializableExtra(PARAM_BONUS_DETAIL_ITEM);
        if (item != null) {
            // The cast relies on the extra having been stored by createIntent as a
            // BonusDetailItem.
            mBonusItem = (BonusDetailItem) item;
        }
    }

    private void setupViews() {
        TextView countLabelView = (TextView) findViewById(R.id.item_sub_label);

        // The caption is chosen by bonus type; for any other type the label keeps the text it has
        // in the layout.
        if (BonusDetailItem.BonusType.STAMP.equals(mBonusItem.getBonusType())) {
            // 交換にひつようなカード枚数
            countLabelView.setText(getString(R.string.stamp_card_number_stamp_cards_needed));
        } else if (BonusDetailItem.BonusType.POINT.equals(mBonusItem.getBonusType())) {
            // 交換に必要なポイント
            countLabelView.setText(getString(R.string.point_point_needed));
        }

        mImagePager = (ViewPager) findViewById(R.id.image_pager);
        mImagePagerAdapter = new ImagePagerAdapter(this);
        mImagePagerAdapter.setBorderWidth(0);
        mImagePager.setAdapter(mImagePagerAdapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // mImagePager is still null when no item was passed, because setupViews never ran. The
        // width is only known after layout, which is why the sizing happens here and repeats each
        // time focus returns. For example, width 480 gives height 480 * 3 / 4 = 360, and width 481
        // gives 360.75, which is truncated to 360.
        if (hasFocus && mImagePager != null) {
            final int imagePagerWidth = mImagePager.getWidth();
            final int imagePagerHeight = (int) (imagePagerWidth * 3f / 4f);
            mImagePager.setLayoutParams(new LinearLayout.LayoutParams(imagePagerWidth, imagePagerHeight));
        }
    }

    private void updateViews() {
        TextView mNameView = (TextView) findViewById(R.id.item_label);
        mNameView.setText(mBonusItem.getName());

        TextView mCountView = (TextView) findViewById(R.id.item_sub_digit);
        // The cost is shown as its plain decimal value, with no formatting.
        mCountView.setText(String.valueOf(mBonusItem.getCost()));

        mImagePagerAdapter.addAll(mBonusItem.getImageUrls());

        // The count is checked after addAll, so the image line is hidden only when the item has no
        // image URLs.
        if (mImagePagerAdapter.getCount() == 0) {
            findViewById(R.id.image_line).setVisibility(View.GONE);
        }

        mImagePagerAdapter.notifyDataSetChanged();

        PageImageView mPagesIconView = (PageImageView) findViewById(R.id.pages_icon);
        // The page indicator is bound after the adapter has its data and has been notified.
        mPagesIconView.setViewPager(mImagePager);

        TextView mPeriodView = (TextView) findViewById(R.id.reward_period);
        mPeriodView.setText(DateUtils.periodConvert(
                mBonusItem.getAvailablePeriodStart(),
                mBonusItem.getAvailablePeriodEnd()));

        View descriptionCell = findViewById(R.id.description_layout);
        String desc = mBonusItem.getDescription();
        // The description cell is shown only for a non-null, non-empty description, and web URLs
        // in it are turned into links through CustomURLSpan.
        if (desc != null && desc.length()>0) {
            descriptionCell.setVisibility(View.VISIBLE);
            final TextView descTextView = (TextView) findViewById(R.id.description);
            CustomURLSpan.applyToTextView(descTextView, Linkify.WEB_URLS, desc, null);
        } else {
            descriptionCell.setVisibility(View.GONE);
        }
    }
}
