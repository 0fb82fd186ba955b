/*
 * Lists the shops for one category or one floor, or every shop when opened from the tweet flow,
 * and opens the shop detail screen when a shop row is tapped. onCreate reads the source type, id
 * and title from the intent and then starts four fetches: the spot list, the new-content badge
 * map, the recommended spots and, for the tweet flow only, the site record. The spot-list listener
 * drops one fixed spot id, fills the adapter through prepareItems, and then calls updateBadge. The
 * badge callback also calls updateBadge, and mCompleteSpot together with mShopBadgeMap make the
 * badges apply only once both have arrived, whichever comes last. Requests are cancelled in
 * onDestroy.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
import jp.co.prinera.fooop.connect.base.fetcher.CouponFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.RecommendSpotFetcher;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.view.ShopListAdapter;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItemUtils;
import jp.co.prinera.fooop.connect.shop.view.model.ShopListItem;

/**
 * ショップリスト画面
 * 
 */
public class ShopListActivity extends BaseActivity {
    private static final String TAG = ShopListActivity.class.getSimpleName();

    protected static final String PARAM_TYPE = "type";
    protected static final String PARAM_ID = "id";
    protected static final String PARAM_TITLE = "title";

    /**
     * These are enum ordinals used as the int intent extra, and From.setValue maps them back.
     * Reordering the ShopListItem.From constants therefore changes which type a stored int means.
     */
    public static final int FROM_CATEGORY = ShopListItem.From.CATEGORY.ordinal();
    public static final int FROM_FLOOR = ShopListItem.From.FLOOR.ordinal();

    /**
     * リストアイテムのtype種別
     */
    private ShopListItem.From mFrom;

    /**
     * リストアイテムのid。カテゴリ一覧なら「カテゴリID」 フロア一覧なら「フロアID」
     */
    private String mId;

    /**
     * リストのタイトル
     */
    private String mTitle;

    /**
     * リストアダプタ。
     */
    protected ShopListAdapter mAdapter;

    /**
     * ショップリスト取得通信タスク
     */
    private AbstractDao.DaoRequest mSpotRequest;

    /**
     * 「新着バッジ対象」ショップ取得通信タスク
     */
    private IPLAssClient.RequestTask mRequestShopNewContent;

    /**
     * 「新着バッジ対象」ショップリスト
     */
    private Map<String, StaticTables.NewContentFlagType> mShopBadgeMap;

    /**
     * おすすめ取得Fetcher
     */
    private RecommendSpotFetcher mRecommendSpotFetcher;

    /**
     * おすすめ取得済みresult格納
     */
    private List<RecommendSpot> mRecommendSpots;

    /**
     * ポイント取得完了フラグ
     */
    private boolean mCompleteSpot;
    /**
     * 施設情報
     */
    private Site mSite;

    /**
     * 本画面表示用インテントを作成する。
     * 
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createIntent(Context context) {
        // This variant carries no extras, so initParameter falls back to FROM_CATEGORY with a null
        // id and title.
        return new Intent(context, ShopListActivity.class);
    }

    /**
     * 本画面表示用インテントを作成する。
     * 
     * @param context コンテキスト
     * @param type 表示ショップリストの種類 [flood or category]
     * @param id 表示ショップリストの種類 [flood_id or category_id]
     * @param title リスト上に表示するタイトル
     * @return インテント
     */
    public static Intent createIntent(Context context, int type, String id, String title) {
        Intent intent = createIntent(context);
        intent.putExtra(PARAM_TYPE, type);
        intent.putExtra(PARAM_ID, id);
        intent.putExtra(PARAM_TITLE, title);
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        // The title bar has no menu button. Only the tweet, my-code, logo and back controls are
        // set below.
        inflateContentView(R.layout.shop_list);

        // メニューボタンなし

        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();
        // Parameter.
        initParameter(getIntent());

        // Title
        TextView titleLabel = (TextView)findViewById(R.id.list_title);
        // The title comes from the intent extra and is null when the extra is absent.
        titleLabel.setText(mTitle);

        // List
        mAdapter = new ShopListAdapter(this, new ArrayList<ListItem>());
        // The adapter starts empty and is filled only when the spot list arrives.
        ListView listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = mAdapter.getItem(position);
                // Section headers are not clickable. Only real items open the detail screen and
                // are logged.
                if (!item.isSection()) {
                    Intent intent = ShopDetailActivity.createIntent(ShopListActivity.this, item.getId(), item.getText());
                    startActivity(intent);

                    // ログ(ショップリスト画面)
                    LogManager.getInstance().write("shop_list", "touch_cell",
                            Arrays.asList(item.getId()));
                }
            }
        });

        // Get
        getSpotList();
        // The badge and recommendation requests run alongside the spot request, so their callbacks
        // can arrive in any order relative to it.
        getShopBadge();
        getRecommendSpot();
        // The site is read after the spot request has been started. prepareItems prepends the site
        // row only if mSite is already set when the spot result is processed.
        getSite();
    }

    private void initParameter(Intent intent) {
        // The type is read from getIntent(), while id and title are read from the passed intent.
        // The type defaults to category when the extra is missing.
        mFrom = ShopListItem.From.setValue(getIntent().getIntExtra(PARAM_TYPE, FROM_CATEGORY));
        mId = intent.getStringExtra(PARAM_ID);
        mTitle = intent.getStringExtra(PARAM_TITLE);
    }

    private void getSpotList() {
        // A non-empty id is used only with CATEGORY or FLOOR, and an empty id only with TWEET. Any
        // other combination starts no request, so mCompleteSpot stays false and the list stays
        // empty with no status message.
        if (!TextUtils.isEmpty(mId)) { // カテゴリーもしくはフロアからのアクセス
            if (ShopListItem.From.CATEGORY.equals(mFrom)) {
                mSpotRequest = SpotDao.getSpotListFromCategoryId(mId, getSpotListListener);
            }
            else if (ShopListItem.From.FLOOR.equals(mFrom)) {
                mSpotRequest = SpotDao.getSpotListFromAreaId(mId, getSpotListListener);
            }
        }
        else { // つぶぼからのアクセス
            if (ShopListItem.From.TWEET.equals(mFrom)) {
                mSpotRequest = SpotDao.getSpotList(getSpotListListener);
            }
        }
    }

    /**
     * ショップリスト取得通信タスクをクリアする
     */
    private void onFinishRequest() {
        mSpotRequest = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        cancelRequestTask();
        super.onDestroy();
    }

    /**
     * すべてのリクエストTaskを cancel する
     */
    private void cancelRequestTask() {
        if (mSpotRequest != null) {
            // Both requests are cancelled with true, and the fields are nulled so that a second
            // call does nothing.
            mSpotRequest.cancel(true);
            mSpotRequest = null;
        }
        if (mRequestShopNewContent != null) {
            mRequestShopNewContent.cancel(true);
            mRequestShopNewContent = null;
        }
    }

    /**
     * ショップポイントリスト検索リスナ
     */
    private AbstractDao.ListListener<FocoSpot> getSpotListListener = new AbstractDao.ListListener<FocoSpot>() {
        @Override
        public void onSucceeded(AbstractDao.DaoRequest daoRequest, List<FocoSpot> result) {
            // The loop counts up to the first spot whose id equals the literal. For ids [A,
            // SH00000000, B], the count stops at 1 and that entry is removed. When no spot
            // matches, the count ends at the list size and nothing is removed.
            int fooopCarBagIndex = 0;
            for (FocoSpot spot : result) {
                if ("SH00000000".equals(spot.getSpotId())) {
                    break;
                }
                fooopCarBagIndex++;
            }
            if (fooopCarBagIndex < result.size()) {
                result.remove(fooopCarBagIndex);
            }
            // The spot result is marked complete before setListView, so the updateBadge call
            // inside it can apply a badge map that arrived earlier.
            mCompleteSpot = true;
            onFinishRequest();
            setListView(result);
        }

        @Override
        public void onFailed(AbstractDao.DaoRequest daoRequest, DaoException e) {
            Log.v(TAG, "spot find error!", e);
            // On failure mCompleteSpot stays false, so updateBadge never applies badges to this
            // screen afterwards.
            mCompleteSpot = false;
            onFinishRequest();
            setErrorStatus();
        }
    };

    /**
     * リスト表示
     * 
     * @param list リスト
     */
    private void setListView(List<FocoSpot> list) {
        // Items are appended to whatever the adapter already holds. The no-data status depends on
        // the raw spot list, so it can appear even when a site row was added.
        mAdapter.addAll(prepareItems(list));
        if (list == null || list.size() <= 0) {
            setNoStatus();
        }
        mAdapter.notifyDataSetChanged();
        updateBadge();
    }

    /**
     * ListItemのListを組み立て.
     * 
     * @return List<ListItem>
     */
    private List<ListItem> prepareItems(List<FocoSpot> result) {
        // The site row is inserted at position 0, above the items built from the spots, and reuses
        // the site name both as its keyword and as its text.
        List<ListItem> items = ListItemUtils.makeItemList(result, mFrom);

        if (mSite != null) {
            final ShopListItem itemAllParking = new ShopListItem();
            itemAllParking.setFrom(mFrom);
            itemAllParking.setText(mSite.getName());
            itemAllParking.setIconUrl(mSite.getIconUrl());
            itemAllParking.setCategoryName(getString(R.string.tweet_find_type_facility));
            itemAllParking.setKeyword(mSite.getName());
            itemAllParking.setKeywordRuby(mSite.getNameRuby());
            items.add(0, itemAllParking);
        }

        return items;
    }

    private void getShopBadge() {
        // The badge request is not tied to the list's category or floor and returns flags for shop
        // content as a whole.
        mRequestShopNewContent = CommonClient.getNewContent(StaticTables.ContentType.SHOP, null,
                new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {

                    @Override
                    public void onSucceeded(Map<String, StaticTables.NewContentFlagType> result) throws IPLAssException {
                        // An empty map is stored as null, so updateBadge returns early and leaves
                        // existing badge flags unchanged.
                        if (result != null && result.size() > 0) {
                            // 新着バッジ対象ショップ一覧を保持
                            mShopBadgeMap = result;
                        }
                        else {
                            mShopBadgeMap = null;
                        }
                        onFinished();
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        mShopBadgeMap = null;
                        onFinished();
                    }

                    private void onFinished() {
                        mRequestShopNewContent = null;
                        // バッジの表示・非表示
                        updateBadge();
                    }
                });
    }

    /**
     * 「新着バッジ対象」ショップアイコンに対してバッジ表示を行う.
     */
    private void updateBadge() {
        // Both inputs must be present. If badges arrive first, this call returns and the spot
        // listener applies them later; if spots arrive first, the badge callback applies them.
        if (!mCompleteSpot || mShopBadgeMap == null) {
            return;
        }
        for (ListItem item : mAdapter.getItems()) {
            // Only shop rows carry badges. Each row is set from the map, and a null flag for an id
            // that is not in the map clears that row's badge.
            if (item instanceof ShopListItem) {
                // flagがnullでもそれ自体をリセットしたい場合も
                ((ShopListItem)item).setNewContentFlagType(mShopBadgeMap.get(item.getId()));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * おすすめスポットを取得する
     */
    private void getRecommendSpot() {
        mRecommendSpotFetcher = new RecommendSpotFetcher();
        mRecommendSpotFetcher.getRecommendSpotList(new RecommendSpotFetcher.Callback() {
            @Override
            public void onFetched(List<RecommendSpot> result, RecommendSpotFetcher.From from) {
                // Only the most recent fetched list is kept, and it reaches the adapter in
                // onCompleted.
                mRecommendSpots = result;
            }

            @Override
            public void onCompleted() {
                mAdapter.setRecommendSpots(mRecommendSpots);
                mRecommendSpotFetcher = null;
            }

            @Override
            public void onFailed(IPLAssException e, RecommendSpotFetcher.From from, RecommendSpotFetcher.ErrorLevel errorLevel) {
                // A toast appears only at the ERROR level. Other levels fail silently, and the
                // adapter keeps no recommendations.
                if (CouponFetcher.ErrorLevel.ERROR.equals(errorLevel)) {
                    showErrorToast(e.getMessage());
                }
                mRecommendSpotFetcher = null;
            }
        });
    }

    /**
     * つぶやきからのアクセスの場合は施設本体の情報を取得する
     */
    private void getSite() {
        // Only the tweet flow reads the site, so category and floor lists never get the site row.
        if (mFrom == ShopListItem.From.TWEET) {
            mSite = FocoBuildingMap.getInstance().getSite();
        }
    }


    /**
     * プログレスバー表示：ショップ取得でエラー
     */
    private void setErrorStatus() {
        // Unlike the tweet tab helpers, both status helpers assume the progress layout exists in
        // shop_list and do not check for null.
        View progressBar = findViewById(R.id.progress_layout);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        ((TextView)progressBar.findViewById(R.id.status_area)).setText(R.string.common_error_get_shop);
    }

    /**
     * プログレスバー表示：データなし
     */
    private void setNoStatus() {
        View progressBar = findViewById(R.id.progress_layout);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        ((TextView)progressBar.findViewById(R.id.status_area)).setText(R.string.common_error_no_shop);
    }

}
