/*
 * Shows one store's details as a set of tabs. Callers build the Intent with createIntent, passing
 * either a whole spot or just an id and name. onCreate reads these extras and fills a missing id
 * or name from the spot. It then sets up the title bar and calls setTabHost, while prepareTabs
 * supplies the store-info, service and, when enabled, tweet tabs, each started with the spot or
 * its id. onActivityResult finds the child tab activity by its tab tag and tells it to refresh
 * whatever the finished detail screen may have changed.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TabHost;

import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListItem;
import jp.co.prinera.fooop.connect.sns.view.SnsPostListItem;

/**
 * 店舗詳細画面
 *
 */
public class ShopDetailActivity extends TabBaseGlobalMenuActivity {

    private static final String TAG = ShopDetailActivity.class.getSimpleName();

    private static final String PARAM_SPOT = "spot";
    private static final String PARAM_SPOT_ID = "spot_id";
    private static final String PARAM_SPOT_NAME = "spot_name";

    /**
     * The tags also serve as the ids that getLocalActivityManager().getActivity looks up in
     * onActivityResult, because TabHost starts each tab's intent under its tag.
     */
    private static final String TAG_SHOP = "shop";
    private static final String TAG_MACHI_TWEET  = "machi_tweet";
    private static final String TAG_SERVICE = "service";

    // requestCodeの定義
    public static final int TWEET_DETAIL_REQUEST_CODE = 100;
    /**
     * Each code selects one branch of onActivityResult.
     */
    public static final int COUPON_DETAIL_REQUEST_CODE = 101;
    public static final int SNS_DETAIL_REQUEST_CODE = 102;
    public static final int STAMP_DETAIL_REQUEST_CODE = 103;
    public static final int QUESTIONNAIR_DETAIL_REQUEST_CODE = 104;

    // 店舗
    private FocoSpot mSpot;
    private String mSpotId;
    private String mSpotName;


    /**
     * Only the spot is stored; onCreate reads it back as a FocoSpot and takes the id and name from
     * it.
     */
    public static Intent createIntent(Context context, Spot spot) {

        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra(PARAM_SPOT, spot);
        return intent;
    }

    /**
     * Used by SearchTab with a row's id and text; with no spot object, the store-info tab gets the
     * id and name instead.
     */
    public static Intent createIntent(Context context, String spotId, String spotName) {

        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra(PARAM_SPOT_ID, spotId);
        intent.putExtra(PARAM_SPOT_NAME, spotName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        // 初期化
        // SpotId・名前が渡されていなければFocoSpotから補完する
        mSpot = (FocoSpot) getIntent().getSerializableExtra(PARAM_SPOT);
        mSpotId = getIntent().getStringExtra(PARAM_SPOT_ID);
        mSpotName = getIntent().getStringExtra(PARAM_SPOT_NAME);
        // Explicit id and name extras win; the spot only fills values that are null. Example: an
        // intent with only a spot gets both its id and name from getSpotId and getName.
        if(mSpot != null && mSpotId == null) {
            mSpotId = mSpot.getSpotId();
        }
        if(mSpot != null && mSpotName == null) {
            mSpotName = mSpot.getName();
        }

        // 画面作成
        inflateContentView(R.layout.shop_detail);

        // つぶやきボタン
        if(!TextUtils.isEmpty(mSpotId)) {
            // A null id and an empty id both take the else branch, which sets a tweet button with
            // no spot.
            setTitleMachiTweetButton(mSpotId);
        } else {
            // spotIdがない場合
            setTitleMachiTweetButton();
        }
        // MyCode
        setTitleMyCodeButton();
        // Title
        showTitleLogo();
        setTitleBackButton();

        // TabHost
        setTabHost(R.id.tab_host);
    }

    @Override
    protected List<TabHost.TabSpec> prepareTabs() {
        // Tabを準備する
        List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
        TabHost tabhost = getTabHost();

        // 店舗情報
        TabHost.TabSpec tab = tabhost.newTabSpec(TAG_SHOP)
                .setIndicator(CustomTabIndicator.create(this)
                        .text(R.string.shop_detail_tab_shop_info)
                        .icon(R.drawable.list_icon_basic));
        // The full spot is preferred over the id and name when both are present.
        if(mSpot != null) {
            tab = tab.setContent(ShopDetailTabActivity.createIntent(this, mSpot));
        } else if(mSpotId != null) {
            tab = tab.setContent(ShopDetailTabActivity.createIntent(this, mSpotId, mSpotName));
        }
        tabs.add(tab);

        // サービス
        tab = tabhost.newTabSpec(TAG_SERVICE)
                .setIndicator(CustomTabIndicator.create(this)
                        .text(R.string.shop_detail_tab_service)
                        .icon(R.drawable.list_icon_service))
                .setContent(ShopDetailServiceTabActivity.createIntent(this, mSpotId));
        // The service tab is always added and receives only the id, which may be null when neither
        // extra supplied one.
        tabs.add(tab);

        // つぶやき
        if(FeaturesMap.isEnabledMachiTweetFeature()) {
            // The tweet tab exists only when the feature is enabled, so looking it up by
            // TAG_MACHI_TWEET later can return null.
            tab = tabhost.newTabSpec(TAG_MACHI_TWEET)
                .setIndicator(CustomTabIndicator.create(this)
                        .text(R.string.common_tweet)
                        .icon(R.drawable.list_icon_tweet))
                .setContent(ShopDetailTweetTabActivity.createIntent(this, mSpotId));
            tabs.add(tab);
        }

        return tabs;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {

        case TWEET_DETAIL_REQUEST_CODE:
            // Requires RESULT_OK and an item under "machiTweetLike"; the tab's activity may not
            // have been started, hence the null check.
            if(resultCode == Activity.RESULT_OK) {
                MachiTweetListItem item = (MachiTweetListItem) data.getSerializableExtra("machiTweetLike");
                if(item != null) {
                    ShopDetailTweetTabActivity tweetActivity = (ShopDetailTweetTabActivity) getLocalActivityManager().getActivity(TAG_MACHI_TWEET);
                    if(tweetActivity != null) {
                        tweetActivity.updateLikeCountView(item);
                    }
                }
            }
            break;

        case COUPON_DETAIL_REQUEST_CODE:

            // The coupon list is refreshed whatever the result code is.
            ShopDetailServiceTabActivity couponActivity = (ShopDetailServiceTabActivity)getLocalActivityManager().getActivity(TAG_SERVICE);
            if(couponActivity != null) {
                couponActivity.updateCoupons();
            }
            break;

        case SNS_DETAIL_REQUEST_CODE:

            if(resultCode == Activity.RESULT_OK) {
                // This reads the same "machiTweetLike" key, cast to SnsPostListItem; the item is
                // only checked for presence before the timeline refresh and is not passed on.
                SnsPostListItem item = (SnsPostListItem) data.getSerializableExtra("machiTweetLike");
                if(item != null) {
                    ShopDetailServiceTabActivity activity = (ShopDetailServiceTabActivity)getLocalActivityManager().getActivity(TAG_SERVICE);
                    if(activity != null) {
                        activity.updateTimeLine();
                    }
                }
            }
            break;

        case STAMP_DETAIL_REQUEST_CODE:
            // Stamps are refreshed whatever the result code is, when the service tab exists.
            ShopDetailServiceTabActivity sa = (ShopDetailServiceTabActivity)getLocalActivityManager().getActivity(TAG_SERVICE);
            if(sa != null) {
                sa.updateStamps();
            }
            break;

        case QUESTIONNAIR_DETAIL_REQUEST_CODE:
            // The questionnaire is refreshed whatever the result code is, when the service tab
            // exists.
            ShopDetailServiceTabActivity qa = (ShopDetailServiceTabActivity)getLocalActivityManager().getActivity(TAG_SERVICE);
            if(qa != null) {
                qa.updateQuestionnaire();
            }
            break;

        // Any other request code is left to the superclass call above.
        default:

        }
    }

    @Override
    public void showPleaseRegisterDialog() {
        super.showPleaseRegisterDialog();
    }
}
