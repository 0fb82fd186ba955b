/*
 * Shows one stamp card's detail screen as three tabs: a card tab run by StampDetailTab, a reward
 * list built in this activity, and a history tab whose data is fetched only when that tab is first
 * shown. onCreate reads the card and the count of not-yet-granted stamps from the intent, and
 * prepareTabs, which reads both fields, supplies the tab specs. initList fills the reward adapter
 * from the card's bonuses. The tab change listener logs each tab touch and starts the history
 * request, sharing mRequestHistory and mCompleteHistory with onPause and onResume so that an
 * interrupted request is cancelled and later reissued. A result from the grant screen closes this
 * screen with an update flag.
 */
package jp.co.prinera.fooop.connect.stamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.StampCardClient;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardBonus;
import jp.co.prinera.fooop.connect.base.model.StampCardHistory;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.point.activity.BonusDetailActivity;
import jp.co.prinera.fooop.connect.point.view.BonusDetailItem;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter;

/**
 * スタンプカード情報画面
 */
public class StampDetailActivity extends TabBaseActivity {
    private static final String TAG = StampDetailActivity.class.getSimpleName();

    /**
     * Extra keys. StampDetailTab declares the same two strings, and both createIntent methods put
     * a serializable list item and an int under them.
     */
    private static final String PARAM_STAMP_CARD = "shopCard";
    private static final String PARAM_GRANT_STAMP = "grantStamp";


    /**
     * Tab tags: onTabChanged compares the selected tag against these, and onResume compares
     * TAG_HISTORY with the current tab.
     */
    private static final String TAG_HISTORY = "history";
    private static final String TAG_STAMP = "stamp";
    private static final String TAG_BONUS = "bonus";

    /**
     * Key of the boolean set to true in the result returned after the grant screen comes back,
     * telling the caller that the card changed.
     */
    public static final String RESULT_EXIST_UPDATE = "existUpdate";

    /** 履歴情報読み込み済みか */
    private boolean mCompleteHistory = false;

    /** 対象スタンプカード */
    private StampListAdapter.StampListItem mStamp;

    /** 対象スタンプカード履歴情報 */
    private ArrayList<StampCardHistory> mStampCardHistoryList;

    /** スタンプカード履歴情報取得リクエスト */
    private IPLAssClient.RequestTask mRequestHistory;

    /** タブ切替リスナー */
    private TabHost.OnTabChangeListener mTabChangeListener;

    /** 特典 実績リスト */
    private ArrayAdapter<StampCardBonus> mBonusAdapter;

    /** 対象スタンプカードIDがCONNECTユーザーIDが未だ付与されていないスタンプ数 */
    private int mGrantStamp;

    /**
     * スタンプカード情報画面生成
     *
     * @param context
     * @param stamp スタンプカード情報
     * @return インテント
     */
    public static Intent createIntent(Context context, StampListAdapter.StampListItem stamp) {
        // Passes a grant count of 0, so the card tab shows the card as not held whenever the item
        // has no status.
        return createIntent(context, stamp, 0);
    }

    /**
         * スタンプカード情報画面生成
         *
         * @param context
         * @param stamp   スタンプカード情報
         * @param grantStamp 対象スタンプカードIDがCONNECTユーザーIDが未だ付与されていないスタンプ数
         * @return インテント
         */
        public static Intent createIntent(Context context, StampListAdapter.StampListItem stamp, int grantStamp) {
            Intent intent = new Intent(context, StampDetailActivity.class);
            intent.putExtra(PARAM_STAMP_CARD, stamp);
            intent.putExtra(PARAM_GRANT_STAMP, grantStamp);

            return intent;
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // A missing extra leaves mStamp null, and the title check below then falls back to the
        // plain tweet button.
        Serializable stampCard = getIntent().getSerializableExtra(PARAM_STAMP_CARD);
        if (stampCard != null) {
            mStamp = ((StampListAdapter.StampListItem) stampCard);
        }
        // Defaults to 0 when the extra is absent, matching the two-argument createIntent.
        mGrantStamp = getIntent().getIntExtra(PARAM_GRANT_STAMP, 0);

        //レイアウト設定
        inflateContentView(R.layout.stamp_detail);
        if (mStamp != null && !TextUtils.isEmpty(mStamp.getStampCard().getSpotId())) {
            setTitleMachiTweetButton(mStamp.getStampCard().getSpotId());
        } else {
            setTitleMachiTweetButton();
        }
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();
        setTabHost(R.id.tab_host);

        //初期化
        initList();

        //タブ切替リスナー
        getTabHost().setOnTabChangedListener(mTabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                //履歴の読み込みはスタンプカード履歴タブのみ
                if (TAG_HISTORY.equals(tabId)) {
                    // ログ
                    LogManager.getInstance().write("stamp_card_detail",
                            "touch_tab",
                            Arrays.asList(mStamp.getStampCard().getStampCardId(), TAG_HISTORY));

                    //未取得の場合のみ取得
                    if(!mCompleteHistory) {
                        // The history tab content is a HistoryTab activity hosted by the local
                        // activity manager, so looking it up by the tab tag returns that activity.
                        final HistoryTab activity = (HistoryTab) getLocalActivityManager().getActivity(tabId);
                        activity.showProgress();

                        //スタンプカード履歴所得
                        mRequestHistory = StampCardClient.getStampCardHistory(mStamp.getStampCard().getStampCardId(), new IPLAssClient.Listener<List<StampCardHistory>>() {
                            @Override
                            public void onSucceeded(List<StampCardHistory> stampCardHistories) {
                                // Each returned entry is appended to the history tab's own
                                // adapter.
                                for(StampCardHistory history : stampCardHistories) {
                                    activity.getStampListAdapter().add(history);
                                }

                                //スタンプカード履歴が1件以上あれば表示
                                if (stampCardHistories != null && stampCardHistories.size() > 0) {
                                    activity.hideProgress();
                                //無ければエラーメッセージを表示
                                } else {
                                    activity.showProgressError(getString(R.string.common_history_no_list_error, getString(R.string.common_stamp_card_history)));
                                }

                                mRequestHistory = null;

                                //完了
                                mCompleteHistory = true;
                            }
                            @Override
                            public void onFailed(IPLAssException ex) {
                                Log.v(TAG, "failed", ex);

                                // The exception message stays on the history tab as its error
                                // text.
                                activity.showProgressError(ex.getMessage());

                                mRequestHistory = null;

                                // 完了
                                mCompleteHistory = true;
                            }
                        });
                    }

                } else if (TAG_STAMP.equals(tabId)) {
                    // ログ
                    LogManager.getInstance().write("stamp_card_detail",
                            "touch_tab",
                            Arrays.asList(mStamp.getStampCard().getStampCardId(), "detail"));
                } else if (TAG_BONUS.equals(tabId)) {
                    // ログ
                    LogManager.getInstance().write("stamp_card_detail",
                            "touch_tab",
                            Arrays.asList(mStamp.getStampCard().getStampCardId(), "reward"));
                }
            }
        });
    }

    @Override
    protected List<TabHost.TabSpec> prepareTabs() {
        // Tabs are added in the order card, reward, history.
        List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();

        TabHost tabhost = getTabHost();

        //スタンプカード詳細タブ
        TabHost.TabSpec spec = tabhost.newTabSpec(TAG_STAMP).setIndicator(
                CustomTabIndicator.create(this).
                    text(R.string.shop_detail_stamp_card).
                    icon(R.drawable.list_icon_stamp)).
                setContent(StampDetailTab.createIntent(this, mStamp, mGrantStamp));
        tabs.add(spec);

        //特典タブ
        spec = tabhost.newTabSpec(TAG_BONUS).setIndicator(
                CustomTabIndicator.create(this).
                        text(R.string.common_reward).
                        icon(R.drawable.list_icon_item)

        ).setContent(R.id.stamp_tab_bonus);
        tabs.add(spec);


        //スタンプカード「履歴」タブ
        mStampCardHistoryList = new ArrayList<StampCardHistory>();
        Intent intent = HistoryTab.createIntent(this, HistoryTab.HistoryType.STAMP, mStampCardHistoryList);
        spec = tabhost.newTabSpec(TAG_HISTORY).setIndicator(
                CustomTabIndicator.create(this).
                        text(R.string.common_history_short).
                        icon(R.drawable.list_icon_rireki)
        ).setContent(intent);
        tabs.add(spec);

        return tabs;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Only the grant screen's request code is handled, and every other code is ignored.
        switch (requestCode) {

            // 付与画面
            case REQUEST_FROM_BEACON: {
                // 付与後のインテントを結果として戻る
                final Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean(RESULT_EXIST_UPDATE, true);
                result.putExtras(bundle);
                // RESULT_OK with RESULT_EXIST_UPDATE set to true is returned whatever result code
                // the grant screen gave. This screen then closes so that the caller can refresh.
                setResult(RESULT_OK, result);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 特典リスト初期化
      */
    private void initList() {
        // The inflater is held in a final local so the anonymous adapter below can use it.
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //特典一覧アダプタ新規作成
        ListView bonus = (ListView) findViewById(R.id.listview_stamp_bonus);
        // The resource id 0 given to ArrayAdapter is never used, because getView inflates its own
        // row layout.
        bonus.setAdapter(mBonusAdapter = new ArrayAdapter<StampCardBonus>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                StampCardBonus item = getItem(position);
                // A recycled row is reused as it is, and every field in it is set again below.
                if (v == null) {
                    v = inflater.inflate(R.layout.stamp_bonus_list_item, null);
                }

                //アイコン設定
                WebImageView icon = (WebImageView) v.findViewById(R.id.icon_image);
                // With no icon URL, the default item image is shown directly. With a URL, the same
                // image is used as the fallback if the download fails.
                if (item.getIconUrl() != null) {
                    icon.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_item));
                    icon.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
                } else {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_item));
                }

                //タイトル
                TextView title = (TextView) v.findViewById(R.id.item_label);
                title.setText(item.getName());

                //取得に必要なスタンプカード枚数
                TextView count = (TextView) v.findViewById(R.id.item_sub_digit);
                count.setText(String.valueOf(item.getStampCardNumber()));

                //有効期間表示
                TextView getPeriod = (TextView) v.findViewById(R.id.period);
                String periodText = DateUtils.periodConvert(item.getAvailablePeriodStart(), item.getAvailablePeriodEnd());
                getPeriod.setText(periodText);

                //取得可能アイコン表示
                View rewardableIcon = v.findViewById(R.id.rewardable_icon);
                // The rewardable check counts full cards the same way StampDetailTab does: stamped
                // count divided by stamps per card, where a missing or non-positive count or line
                // number counts as 0.
                StampCardStatus status = mStamp != null ? mStamp.getStatus() : null;
                StampCard stampCard = mStamp != null ? mStamp.getStampCard() : null;
                int stampedCount = (status != null) && (status.getStampedCount() != null) && (status.getStampedCount() > 0) ? status.getStampedCount() : 0;
                int lineNumber = (stampCard != null) && (stampCard.getLineNumber() != null) && (stampCard.getLineNumber() > 0) ?  stampCard.getLineNumber() : 0;
                // 1行あたり5スタンプ
                int cardCount = (lineNumber == 0) ? 0 : stampedCount / (lineNumber * 5);

                if (cardCount>=item.getStampCardNumber()) {
                    rewardableIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the icon but keeps its space in the row.
                    rewardableIcon.setVisibility(View.INVISIBLE);
                }
                return v;
            }
        });

        //特典情報をアダプタに入れる
        if(mStamp.getStampCard().getStampBonuses()!=null){
        for (StampCardBonus b : mStamp.getStampCard().getStampBonuses()) {
            mBonusAdapter.add(b);
        }
        }
        // リストのクリック時ハンドラを登録
        bonus.setOnItemClickListener(bonusItemOnClickListener);

    }

    /**
     *  特典リストのアイテムのクリック時ハンドラ
     */
    private AdapterView.OnItemClickListener bonusItemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the chosen reward's detail screen, then logs the stamp card id together with
            // the reward id.
            StampCardBonus item = mBonusAdapter.getItem(position);

            // アイテム詳細画面へ遷移
            startActivity(BonusDetailActivity.createIntent(StampDetailActivity.this, new BonusDetailItem(item)));

            // ログ
            LogManager.getInstance().write("stamp_card_detail",
                    "touch_cell",
                    Arrays.asList(mStamp.getStampCard().getStampCardId(), item.getStampBonusId()));
            return;
        }
    };


    @Override
    protected void onPause() {
        // Cancelling the request keeps its callback from updating the tab after the screen pauses.
        // mCompleteHistory stays false, so the history is requested again on resume when the
        // history tab is shown, or on the next visit to the history tab.
        if (mRequestHistory != null) {
            mRequestHistory.cancel();
            mRequestHistory = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 履歴タブ表示中に読み込みが中断されていれば再取得
        if (!mCompleteHistory && mRequestHistory == null && TAG_HISTORY.equals(getTabHost().getCurrentTabTag())) {
            mTabChangeListener.onTabChanged(TAG_HISTORY);
        }
    }
}
