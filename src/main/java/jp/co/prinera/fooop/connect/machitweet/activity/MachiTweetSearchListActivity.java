/*
 * Lets the user pick a tweet search condition from up to three tabs: shops plus the facility,
 * moods (only when the caller passes existMood true), and saved search history. The condition goes
 * back to the caller as a MachiTweetCondition extra with RESULT_OK. Each tab's list is fetched
 * through its DAO on first display, tracked by a started flag and a pending DaoRequest. onResume
 * loads the current tab if its flag is clear, and onPause cancels pending requests and resets the
 * matching flags. Picking a shop, facility or mood first saves a history entry and returns only
 * after the save succeeds; picking a history row returns at once.
 */
package jp.co.prinera.fooop.connect.machitweet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.ListListener;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.SaveListener;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MachiTweetSearchHistoryDao;
import jp.co.prinera.fooop.connect.base.dao.MoodDao;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
import jp.co.prinera.fooop.connect.base.model.MachiTweetSearchHistory;
import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetCondition;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetMoodAdapter;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetSearchHistoryListAdapter;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetSearchHistoryListAdapter.MachiTweetSearchHistoryListItem;
import jp.co.prinera.fooop.connect.shop.view.ShopListAdapter;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItemUtils;
import jp.co.prinera.fooop.connect.shop.view.model.ShopListItem;

/**
 * まちつぶやき検索。
 * 
 * <p>
 * 施設と店舗の一覧から選択して検索するためのActivity。
 * </p>
 * 
 */
public class MachiTweetSearchListActivity extends TabBaseActivity {
    private static final String TAG = MachiTweetSearchListActivity.class
            .getSimpleName();

    /**
     * Tab tags are used by prepareTabs to build the tabs, and by the tab-change listener and
     * onResume to decide which list to load.
     */
    private static final String TAG_SPOT = "spot";
    private static final String TAG_MOOD = "mood";
    private static final String TAG_HISTORY = "history";

    private ShopListAdapter mSpotAdapter;
    private MachiTweetMoodAdapter mMoodAdapter;
    private MachiTweetSearchHistoryListAdapter mHistoryAdapter;

    /**
     * Pending spot fetch. onFinishRequest clears it on either outcome, and cancelRequestTask
     * cancels it on pause.
     */
    private DaoRequest mSpotRequest;
    /**
     * Shared by the history list load and the history save in registHistory, so a new call
     * overwrites whichever request was pending.
     */
    private DaoRequest mHistoryRequest;
    private DaoRequest mMoodRequest;

    /**
     * Each flag turns true when a load for that tab starts. Failure or a cancel in onPause resets
     * it so the tab is fetched again.
     */
    private boolean mSpotComplete = false;
    private boolean mMoodComplete = false;
    private boolean mHistoryComplete = false;
    /**
     * Decides whether prepareTabs adds the mood tab; read from the launching Intent in onCreate.
     */
    private boolean mExistMood = false;

    /**
     * まちつぶやき検索画面のIntentを作成.
     * 
     * @param context
     *            元になっているContext。
     * @param existMood
     *            検索条件の選択肢に気分が含まれるか。
     * @return まちつぶやき検索画面のIntent。
     */
    public static Intent createIntent(Context context, boolean existMood) {
        Intent intent = new Intent(context, MachiTweetSearchListActivity.class);
        // The same key is read back in onCreate, where a missing extra means false and no mood
        // tab.
        intent.putExtra("existMood", existMood);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        inflateContentView(R.layout.machi_tweet_search_list);
        showTitleLogo();
        setTitleCancelButton();
        setTabHost(R.id.tab_host);
        mExistMood = getIntent().getBooleanExtra("existMood", false);
        initList();
        getTabHost().setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // ログ書き込み
                if (TAG_SPOT.equals(tabId)) {
                    // タブへのタッチ
                    LogManager.getInstance().write("tweet_find", "touch_tab",
                            Arrays.asList("shop"));
                    // Each list is fetched lazily on the first visit to its tab. The flag is set
                    // when the request starts, not when it succeeds, so a tab is not fetched
                    // twice. The flag is cleared again if the tab's fetch fails or onPause
                    // cancels it.
                    if (!mSpotComplete) {
                        getSpotList();
                        mSpotComplete = true;
                    }
                } else if (TAG_MOOD.equals(tabId)) {
                    // タブへのタッチ
                    LogManager.getInstance().write("tweet_find", "touch_tab",
                            Arrays.asList("mood"));
                    if (!mMoodComplete) {
                        getMoodList();
                        mMoodComplete = true;
                    }
                } else if (TAG_HISTORY.equals(tabId)) {
                    // タブへのタッチ
                    LogManager.getInstance().write("tweet_find", "touch_tab",
                            Arrays.asList("history"));
                    // The keyword box belongs to the shop tab; its focus and keyboard are dropped
                    // on the first history load.
                    if (!mHistoryComplete) {
                        hideInput();
                        getHistoryList();
                        mHistoryComplete = true;
                    }
                }
            }
        });
    }

    @Override
    protected List<TabSpec> prepareTabs() {
        // Tabの準備
        List<TabSpec> tabs = new ArrayList<TabSpec>();
        TabHost tabhost = getTabHost();

        // Tab order is shop list, optional mood, history. Without the mood tab only two tabs
        // exist, so TAG_MOOD never becomes the current tag.
        TabSpec spec = tabhost.newTabSpec(TAG_SPOT)
                .setIndicator(
                        CustomTabIndicator.create(this)
                                .text(R.string.tweet_find_tab_shop_list)
                                .icon(R.drawable.list_icon_shop))
                .setContent(R.id.machi_tweet_search_tab_search);
        tabs.add(spec);

        if (mExistMood) {
            spec = tabhost.newTabSpec(TAG_MOOD)
                    .setIndicator(
                            CustomTabIndicator.create(this)
                                    .text(R.string.common_mood)
                                    .icon(R.drawable.list_icon_feeling))
                    .setContent(R.id.machi_tweet_search_tab_mood);
            tabs.add(spec);
        }

        spec = tabhost
                .newTabSpec(TAG_HISTORY)
                .setIndicator(
                        CustomTabIndicator.create(this)
                                .text(R.string.common_history_short)
                                .icon(R.drawable.list_icon_rireki))
                .setContent(R.id.machi_tweet_search_tab_history);
        tabs.add(spec);

        return tabs;
    }

    /**
     * 各タブのリストを初期化.
     */
    private void initList() {
        // 検索
        ListView listView = (ListView) findViewById(R.id.listview_search);
        // Starts empty; getSpotListListener fills it when the spot fetch succeeds.
        mSpotAdapter = new ShopListAdapter(this, new ArrayList<ListItem>());

        listView.setAdapter(mSpotAdapter);

        // アイテム選択処理
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ListItem item = mSpotAdapter.getItem(position);
                // Section header rows are ignored. A row whose ID is null is recorded and searched
                // as the facility; any other row is treated as a shop with that ID.
                if (!item.isSection()) {
                    MachiTweetCondition mtc = MachiTweetCondition.create()
                            .shopId(item.getId()).contentName(item.getText());
                    MachiTweetSearchHistory hist = new MachiTweetSearchHistory();
                    hist.setShopName(item.getText());
                    if (item.getId() != null) {
                        hist.setShopContentId(item.getId());
                        hist.setTargetContentType(StaticTables.ContentType.SHOP);
                        mtc.setTargetContentType(StaticTables.ContentType.SHOP);
                    } else {
                        hist.setTargetContentType(StaticTables.ContentType.FACILITY);
                        mtc.setTargetContentType(StaticTables.ContentType.FACILITY);
                    }
                    // The screen returns the condition only after the history save succeeds (see
                    // registHistory).
                    registHistory(hist, mtc);
                }

            }
        });

        final EditText keywordText = (EditText) findViewById(R.id.search_text);

        // 絞込機能の実装
        keywordText.addTextChangedListener(mSpotAdapter.getTextWatcher());
        mSpotAdapter.setmBackgroundColor(getResources().getColor(
                R.color.color01));
        mSpotAdapter.setmBackgroundMono(getResources().getColor(
                R.color.mono04));
        mSpotAdapter.setmImageView((ImageView) findViewById(R.id.search_cancel));

        // 検索キャンセルボタン
        ImageView cancel = (ImageView) findViewById(R.id.search_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText also fires the TextWatcher registered above, so the adapter sees the
                // empty keyword.
                keywordText.setText("");
                // キーボードを非表示
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // 気分.
        listView = (ListView) findViewById(R.id.listview_mood);
        List<Mood> list = new ArrayList<Mood>();
        mMoodAdapter = new MachiTweetMoodAdapter(this, list);

        listView.setAdapter(mMoodAdapter);

        // アイテム選択処理
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Mood item = mMoodAdapter.getItem(position);
                // A mood search carries only the mood ID and name; no target content type is set,
                // and returnResult logs it as "mood" because moodId is non-null.
                MachiTweetCondition mtc = MachiTweetCondition.create()
                        .moodId(item.getMoodId())
                        .contentName(item.getMoodName());
                MachiTweetSearchHistory hist = new MachiTweetSearchHistory();
                hist.setMoodId(item.getMoodId());
                hist.setMoodName(item.getMoodName());
                registHistory(hist, mtc);
            }
        });

        listView = (ListView) findViewById(R.id.listview_history);
        List<MachiTweetSearchHistoryListItem> histList = new ArrayList<MachiTweetSearchHistoryListItem>();
        mHistoryAdapter = new MachiTweetSearchHistoryListAdapter(this, histList);

        listView.setAdapter(mHistoryAdapter);

        // アイテム選択処理
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A history row rebuilds its condition from the saved entry and returns without
                // saving a new history entry. Its label becomes the content name.
                MachiTweetSearchHistoryListItem item = mHistoryAdapter
                        .getItem(position);
                MachiTweetCondition mtc = MachiTweetCondition.create();
                // 検索条件文字
                mtc.contentName(item.getLabel());
                switch (item.getHistoryType()) {
                case NICKNAME:
                    // ユーザー検索
                    mtc.memberId(item.getMemberId());
                    break;
                case SHOP:
                    // 店舗検索
                    mtc.targetContentType(item.getTargetContentType()).shopId(
                            item.getShopContentId());
                    break;
                case FACILITY:
                    // 施設検索
                    mtc.targetContentType(StaticTables.ContentType.FACILITY);
                    break;
                case MOOD:
                    // 気分検索
                    mtc.moodId(item.getMoodId());
                    break;
                case HASHTAG:
                    // ハッシュタグ検索
                    mtc.machiTweetTag(item.getMachiTweetTag());
                    break;
                default:
                    // Any other history type leaves the screen open with no result.
                    return;
                }
                returnResult(mtc);
            }
        });
    }

    /**
     * Builds a facility pseudo-spot from the building map's current Site so it can be listed with
     * the shops. It carries the FACILITY content type, the three name forms and the facility
     * category label, but no ID.
     */
    private FocoSpot convertSite() {
        Site s = FocoBuildingMap.getInstance().getSite();
        FocoSpot f = new FocoSpot();
        f.setContentType(StaticTables.ContentType.FACILITY);
        f.setName(s.getName());
        f.setNameEn(s.getNameEn());
        f.setNameRuby(s.getNameRuby());
        f.setSpotCategoriesStr(getString(R.string.tweet_find_type_facility));
        Log.d(
                TAG,
                String.format("%s,%s,%s", s.getName(), s.getNameEn(),
                        s.getNameRuby()));
        return f;
    }

    /** スポットの取得. **/
    private void getSpotList() {
        mSpotRequest = SpotDao.getSpotList(getSpotListListener);
    }

    /* 店舗・テナント一覧取得リクエストのレスポンス処理. */
    private final AbstractDao.ListListener<FocoSpot> getSpotListListener = new ListListener<FocoSpot>() {
        @Override
        public void onSucceeded(DaoRequest dao, List<FocoSpot> spots) {
            // The pending field is cleared before anything else on both success and failure. A
            // null list adds nothing, and because mSpotComplete stays true the tab is not fetched
            // again on a later visit.
            onFinishRequest();
            if (spots != null) {
                // Spot一覧の先頭に施設情報を追加する
                spots.add(0, convertSite());

                // Adapterに追加
                mSpotAdapter.addAll(ListItemUtils.makeItemList(spots,
                        ShopListItem.From.FLOOR));
                // The converted items are appended to whatever the adapter already holds.
                mSpotAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed(DaoRequest dao, DaoException ex) {
            Log.v(TAG, "spot find error!", ex);
            onFinishRequest();
            // Clearing the flag lets the next shop-tab visit or onResume retry the fetch.
            mSpotComplete = false;
        }
    };

    private void hideInput() {
        // 検索ボックスのフォーカスをクリア
        View v = findViewById(R.id.search_text);
        // If the search box view is absent, focus and keyboard are left untouched.
        if (v != null) {
            v.clearFocus();
            // キーボードを非表示
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Loads saved search conditions for the history tab. A failure leaves the tab empty until it
     * is shown again.
     */
    private void getHistoryList() {
        // The result goes into mHistoryRequest, the same field used by registHistory's save.
        mHistoryRequest = MachiTweetSearchHistoryDao
                .getMachiTweetSearchHistoryList(new ListListener<MachiTweetSearchHistory>() {
                    @Override
                    public void onSucceeded(DaoRequest request,
                            List<MachiTweetSearchHistory> result) {
                        if (result != null) {
                            // 逆順にリストに格納する
                            Collections.reverse(result);
                            for (MachiTweetSearchHistory item : result) {
                                mHistoryAdapter
                                        .add(new MachiTweetSearchHistoryListItem(
                                                item));
                            }
                        }
                        mHistoryRequest = null;
                    }

                    @Override
                    public void onFailed(DaoRequest request, DaoException ex) {
                        mHistoryRequest = null;
                        mHistoryComplete = false;
                    }
                });
    }

    /**
     * 気分一覧取得.
     */
    private void getMoodList() {
        mMoodRequest = MoodDao.getMoodList(new ListListener<Mood>() {
            @Override
            public void onSucceeded(DaoRequest request, List<Mood> result) {
                if (result != null) {
                    // Same ordering as the mood select screen: display order ascending, numeric
                    // mood ID on ties, and null moods or moods without a display order last.
                    // Example: display orders 5, null and 2 end up as 2, 5, null.
                    Collections.sort(result, new Comparator<Mood>() {

                        @Override
                        public int compare(Mood lhs, Mood rhs) {
                            int ret;
                            // Mood内容に問題があったら、問題あるのを後にする
                            if ((lhs != null)
                                    && (lhs.getDisplayOrder() != null)) {
                                if ((rhs != null)
                                        && (rhs.getDisplayOrder() != null)) {
                                    ret = lhs.getDisplayOrder().intValue()
                                            - rhs.getDisplayOrder().intValue();
                                    if (ret == 0) {
                                        // Mood IDs are parsed as integers, so "9" sorts before
                                        // "10" when display orders match.
                                        int idl = Integer.valueOf(
                                                lhs.getMoodId()).intValue();
                                        int idr = Integer.valueOf(
                                                rhs.getMoodId()).intValue();
                                        ret = idl - idr;
                                    }
                                } else {
                                    ret = -1;
                                }
                            } else {
                                ret = ((rhs != null)
                                        && (rhs.getDisplayOrder() != null)) ? 1 : 0;
                            }
                            return ret;
                        }

                    });

                    // Adapterに追加
                    for (Mood m : result) {
                        mMoodAdapter.add(m);
                    }
                }

                mMoodRequest = null;
            }

            @Override
            public void onFailed(DaoRequest request, DaoException ex) {
                mMoodRequest = null;
                // Clearing the flag lets the next mood-tab visit or onResume retry.
                mMoodComplete = false;
            }
        });
    }

    /**
     * 履歴登録.
     * 
     * @param history
     *            登録対象情報。
     * @param condition
     *            完了時のリターンMachiTweetCondition。
     */
    private void registHistory(MachiTweetSearchHistory history,
            final MachiTweetCondition condition) {
        // Overwrites mHistoryRequest, so an onPause during the save cancels it through the same
        // field.
        mHistoryRequest = MachiTweetSearchHistoryDao
                .addMachiTweetSearchHistory(history, new SaveListener() {
                    @Override
                    public void onSucceeded(DaoRequest request) {
                        mHistoryRequest = null;
                        // The result is returned only once the history entry has been stored.
                        returnResult(condition);
                    }

                    @Override
                    public void onFailed(DaoRequest request, DaoException ex) {
                        mHistoryRequest = null;
                        // On failure the error message is shown and the screen stays open, so the
                        // user can pick again.
                        showErrorToast(ex.getMessage());
                    }
                });
    }

    /**
     * 呼出元へ結果を返す.
     * 
     * @param cond
     *            検索条件。
     */
    private void returnResult(MachiTweetCondition cond) {
        // ログ書き込み
        String searchType = null;
        String searchValue = null;
        // The log type comes from the first non-null field, checked in the order tag, member,
        // mood, then content type. Example: a shop row sets shopId and SHOP, so it logs "content"
        // with the shop ID; the facility row logs "content" with the null shop ID it was built
        // with. If nothing matches, both log values stay null.
        if (cond.getMachiTweetTag() != null) {
            // ハッシュタグ
            searchType = "tag";
            searchValue = cond.getMachiTweetTag();
        } else if (cond.getMemberId() != null) {
            // ニックネーム
            searchType = "member";
            searchValue = cond.getMemberId();
        } else if (cond.getMoodId() != null) {
            searchType = "mood";
            searchValue = cond.getMoodId();
        } else if (cond.getTargetContentType().equals(
                StaticTables.ContentType.FACILITY)
                || cond.getTargetContentType().equals(
                        StaticTables.ContentType.SHOP)) {
            searchType = "content";
            searchValue = cond.getShopId();
        }
        LogManager.getInstance().write("tweet_find", "touch_cell",
                Arrays.asList(searchType, searchValue));

        // 結果を返す
        Intent resultIntent = new Intent();
        // 検索条件をセット
        resultIntent.putExtra("machiTweetCondition", cond);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Only the spot request is cleared here; the mood and history callbacks clear their own
     * fields.
     */
    private void onFinishRequest() {
        mSpotRequest = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the tab already showing when the screen appears or comes back from onPause, since
        // returning does not change the tab. Only the current tab is checked, so at most one load
        // starts.
        String tabId = getTabHost().getCurrentTabTag();
        if (!mSpotComplete && TAG_SPOT.equals(tabId)) {
            getSpotList();
            mSpotComplete = true;
        } else if (!mMoodComplete && TAG_MOOD.equals(tabId)) {
            getMoodList();
            mMoodComplete = true;
        } else if (!mHistoryComplete && TAG_HISTORY.equals(tabId)) {
            getHistoryList();
            mHistoryComplete = true;
        }
    }

    /**
     * All pending requests are cancelled on pause. A cancelled list load is fetched again. The
     * history request may be a save instead, so a history list already shown stays loaded.
     */
    @Override
    protected void onPause() {
        cancelRequestTask();
        if (mHistoryRequest != null) {
            mHistoryRequest.cancel(true);
            mHistoryRequest = null;
            // If the history adapter is empty, the flag clears, and onResume reloads the history
            // when its tab is current.
            mHistoryComplete = !mHistoryAdapter.isEmpty();
        }
        if (mMoodRequest != null) {
            mMoodRequest.cancel(true);
            mMoodRequest = null;
            // A cancelled mood load always counts as unstarted, so the mood list is fetched again.
            mMoodComplete = false;
        }
        super.onPause();
    }

    /** 実行中のリクエストを削除. **/
    private void cancelRequestTask() {
        // Handles only the spot request; onPause cancels the history and mood requests itself.
        if (mSpotRequest != null) {
            mSpotRequest.cancel(true);
            mSpotRequest = null;
            mSpotComplete = false;
        }
    }
}
