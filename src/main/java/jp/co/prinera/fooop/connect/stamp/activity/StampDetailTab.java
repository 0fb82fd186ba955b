/*
 * Draws the stamp card tab for the card that StampDetailActivity passes in: the card image, stamp
 * and card counts, periods, description and beacon-touch stamp count. onCreate only reads the
 * extras and sets the layout. All drawing happens in onWindowFocusChanged, which refreshes the
 * bookmark flag and calls setlayout each time the window's focus changes. setlayout decides
 * whether the card is held (it has a status or has pending grant stamps) and derives the card
 * count and the stamps on the current card from the stamped total, at five stamps per line. The
 * shop button opens the detail screen for the card's spot.
 */
package jp.co.prinera.fooop.connect.stamp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.CustomURLSpan;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;
import jp.co.prinera.fooop.connect.stamp.view.StampCardView;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter;

/**
 * スタンプカード情報画面 「スタンプカード」タブ部分
 */
public class StampDetailTab extends Activity {
    private static final String TAG = StampDetailTab.class.getSimpleName();

    /**
     * Same key strings as in StampDetailActivity, whose prepareTabs builds this tab's intent
     * through createIntent below.
     */
    private static final String PARAM_STAMP_CARD = "shopCard";
    private static final String PARAM_GRANT_STAMP = "grantStamp";

    /** 対象スタンプカード */
    private StampListAdapter.StampListItem mStamp;

    /** 対象スタンプカードIDがCONNECTユーザーIDが未だ付与されていないスタンプ数 */
    private int mGrantStamp;

        /**
         * スタンプカード情報画面生成
         *
         * @param context
         * @param stamp   スタンプカード情報
         * @param grantStamp 対象スタンプカードIDがCONNECTユーザーIDが未だ付与されていないスタンプ数
         * @return インテント
         */
        public static Intent createIntent(Context context, StampListAdapter.StampListItem stamp, int grantStamp) {
            Intent intent = new Intent(context, StampDetailTab.class);
            intent.putExtra(PARAM_STAMP_CARD, stamp);
            intent.putExtra(PARAM_GRANT_STAMP, grantStamp);

            return intent;
        }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Serializable stampCard = getIntent().getSerializableExtra(PARAM_STAMP_CARD);
        if (stampCard != null) {
            mStamp = ((StampListAdapter.StampListItem) stampCard);
        }
        // Defaults to 0 when the extra is absent, which counts as having no pending grant stamps.
        mGrantStamp = getIntent().getIntExtra(PARAM_GRANT_STAMP, 0);

        // レイアウト設定
        setContentView(R.layout.stamp_detail_tab);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged()");
        super.onWindowFocusChanged(hasFocus);

        // Runs on both focus gain and focus loss, so the bookmark flag and the whole layout are
        // reapplied each time, including bookmark changes made on other screens.
        if (mStamp != null) {
            boolean isBookmarked = Bookmarker.getInstance().isBookmarked(mStamp.getStampCard().getSpotId());
            mStamp.setBookmarked(isBookmarked);
            //レイアウト設定
            setlayout(mStamp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * レイアウト設定
     * @param item スタンプリストアイテム
     */
    private void setlayout(StampListAdapter.StampListItem item) {
        //タイトル設定
        TextView title = (TextView) findViewById(R.id.item_label);
        title.setText(item.getTitle());

        // アイコン
        WebImageView imageView = (WebImageView) findViewById(R.id.icon_image);
        // With no icon URL, the default image is shown directly. With a URL, it is the fallback if
        // the download fails.
        if (item.getIconUrl() != null) {
            imageView.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
            imageView.setImageURL( item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_default));
        }

        //ブックマーク済みマーク
        ImageView bookmarkMark = (ImageView) findViewById(R.id.bookmark_image);
        if (item.isBookmarked()) {
            bookmarkMark.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the mark's space from the layout.
            bookmarkMark.setVisibility(View.GONE);
        }

        //ボタン設定
        Button detailButton = (Button) findViewById(R.id.detail_button);
        detailButton.setOnClickListener(detailClickListener);

        //スタンプカード部分描画
        StampCardView stampCardView = (StampCardView) findViewById(R.id.stamp_card);
        stampCardView.setHeaderImageUrl(item.getStampCard().getCardHeaderImageUrl(), AppDir.getDownloadCacheDir().getPath());
        stampCardView.setFooterImageUrl(item.getStampCard().getCardFooterImageUrl(), AppDir.getDownloadCacheDir().getPath());
        stampCardView.setBodyImageUrl(item.getStampCard().getCardBodyImageUrl(), AppDir.getDownloadCacheDir().getPath(), item.getStampCard().getLineNumber());



        // The card counts as not held only when it has no status and no pending grants. Both
        // counts then show 0, and the period shows the unspecified text.
        if ((item.getStatus() == null)&&(mGrantStamp<=0)) {
            //まだ未所持の場合
            TextView cardCountView = (TextView) findViewById(R.id.stamp_card_count);
            TextView usedCardCountView = (TextView) findViewById(R.id.stamp_card_used_count);

            TextView period = (TextView) findViewById(R.id.available_period);


            //所持枚数0,使用済枚数0
            cardCountView.setText("0");
            usedCardCountView.setText("0");

            //有効期限表示
            period.setText(R.string.common_unspecified);


        }  else {
            // すでに所持の場合

            // statusがnull(mGrantStamp>0時)時
            if (item.getStatus()==null) {
                // When there are pending grants but no status, an empty status is attached to the
                // item so the getters below can be called. Their values still pass the null and
                // positive checks before they are used.
                item.setStatus(new StampCardStatus());
            }

            //取得済スタンプ数
            int totalStamp =
                    (item.getStatus().getStampedCount() != null)&&(item.getStatus().getStampedCount()>0) ? item.getStatus().getStampedCount() : 0;
            int grantStamp = (mGrantStamp > 0) ? mGrantStamp : 0;

            // totalStamp includes pending grants and stampedCount excludes them. For example, 23
            // stamped with 3 pending gives stampedCount 20.
            int stampedCount = totalStamp - grantStamp;
            //1枚当りの行数
            int lineNumber =
                    (item.getStampCard().getLineNumber() != null)&&(item.getStampCard().getLineNumber()>0) ?  item.getStampCard().getLineNumber() : 0;

            //所持枚数表示 (1行あたり5スタンプ)
            TextView cardCountView = (TextView) findViewById(R.id.stamp_card_count);

            // The held card count uses totalStamp. With lineNumber 2 (10 stamps per card), a
            // totalStamp of 23 shows 2 cards, and a lineNumber of 0 shows 0.
            int cardCount = (lineNumber == 0) ? 0 : totalStamp / (lineNumber * 5);
            cardCountView.setText(String.valueOf(cardCount));

            //使用済み枚数表示
            TextView usedCardCountView = (TextView) findViewById(R.id.stamp_card_used_count);
            int usedCardCount =
                    (item.getStatus().getUseStampCardCount() != null)&&(item.getStatus().getUseStampCardCount()>0) ? item.getStatus().getUseStampCardCount() : 0;
            usedCardCountView.setText(String.valueOf(usedCardCount));

            // スタンプ
            int stampCount = (lineNumber == 0) ? 0 : stampedCount % (lineNumber * 5);
            if (stampCount == 0 && lineNumber > 0 && (stampedCount/(lineNumber * 5)>0)) {
                //1枚以上取得済みで、1枚のスタンプカード数と同じか、倍数の場合
                // ⇒ 100％時として、1枚の最大スタンプ数を表示
                stampCount = lineNumber * 5;
            }
            // The view receives the applied stamps and the pending grant count separately.
            stampCardView.setStampImageUrl(item.getStampCard().getStampImageUrl(), AppDir.getDownloadCacheDir().getPath(), stampCount, grantStamp);

            //有効期限表示
            TextView period = (TextView) findViewById(R.id.available_period);
            Date availableDate = item.getStatus().getAvailableDate();
            // With no available date, the period shows the unspecified text.
            if (availableDate != null) {
                period.setText(DateUtils.convert(availableDate, getResources().getString(R.string.common_date_format)));
            } else {
                period.setText(R.string.common_unspecified);
            }

            //失効
            if (item.getStatus().getAvailableType() == StaticTables.AvailableType.EXPIRED) {
                // For an expired card, the message label inside the card view is made visible with
                // the expired text.
                TextView message = (TextView)stampCardView.findViewById(R.id.message_label);
                message.setVisibility(View.VISIBLE);
                message.setText(R.string.stamp_card_has_been_expired);
            }
        }



        //有効期間表示
        TextView getPeriod = (TextView) findViewById(R.id.available_get_period);
        // The get period comes from the card itself and is shown whether or not the card is held.
        String periodText = DateUtils.periodConvert(item.getStampCard().getAvailableGetPeriodStart(), item.getStampCard().getAvailableGetPeriodEnd());
        getPeriod.setText(periodText);

        //概要説明
        if (TextUtils.isEmpty(item.getStampCard().getDescription())) {
            //非表示
            findViewById(R.id.summary_layout).setVisibility(View.GONE);
        } else {
            TextView summary = (TextView)findViewById(R.id.stamp_summary);
            CustomURLSpan.applyToTextView(summary, Linkify.WEB_URLS, item.getStampCard().getDescription(), null);
        }

        //BLEタッチ付与スタンプ数説明
        if ((item.getStampCard().getBleGrantStamp()!=null)&&(item.getStampCard().getBleGrantStamp()>0)) {
            //BLEタッチ付与スタンプ数が1以上の場合
            TextView beacon = (TextView) findViewById(R.id.stamp_beacon_touch);
            // Shows the beacon-touch stamp count followed by the piece unit string, so 2 shows as
            // "2" plus that unit. A null or non-positive count hides the block.
            beacon.setText(item.getStampCard().getBleGrantStamp() + getString(R.string.common_piece));
        } else {
            //非表示
            findViewById(R.id.beacon_touch_layout).setVisibility(View.GONE);
        }


    }

    /**
     * 店舗詳細ボタンクリックハンドラ
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() { @Override public void onClick(final View v) {
        // ログ
        LogManager.getInstance().write("stamp_card_detail",
                "touch_show_shop",
                Arrays.asList(mStamp.getStampCard().getStampCardId(), mStamp.getStampCard().getSpotId()));

        // Logs the card id and spot id, then opens the shop detail screen for the card's spot with
        // null as the third argument.
        startActivity(ShopDetailActivity.createIntent(StampDetailTab.this, mStamp.getStampCard().getSpotId(), null));
    }};


}
