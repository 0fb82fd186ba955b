/*
 * Shows the store list as a sectioned list that filters as the user types, and marks stores that
 * have new content. onCreate wires up the list, the search field and its clear icon, then starts
 * three fetches at once: the store list from SpotDao, the new-content flags from CommonClient, and
 * recommended spots that are handed to the adapter. The store list and the flag map can arrive in
 * either order, so updateBadge runs after each one and applies flags only when both are present.
 * onPause cancels any store or flag request still pending and records that it did, so onResume
 * issues it again; the recommend fetch is not cancelled.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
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
 * 店舗タブ／検索Tab画面
 * 五十音順 店舗一覧を表示するタブ画面
 *
 */
public class SearchTab extends Activity {

    private static final String TAG = SearchTab.class.getSimpleName();

    /**
     * Holds both section header rows and store rows, and also supplies the text watcher that
     * filters them.
     */
    private ShopListAdapter mAdapter;
    // NewIcon表示用データ
    private Map<String, StaticTables.NewContentFlagType> mShopBadgeMap;
    // 店舗一覧を取得したか
    private boolean mCompleteSpot;
    // 取得中リクエスト
    private AbstractDao.DaoRequest mSpotRequest;
    // バッジ情報取得リクエスト
    private IPLAssClient.RequestTask mRequestShopNewContent;
    // 中断したため再開時に再取得するか
    private boolean mSpotRequestCancelled;
    /**
     * Set by cancelRequestTask only when a flag request was still pending; onResume clears it and
     * refetches.
     */
    private boolean mShopNewContentCancelled;
    // おすすめ店舗取得
    private RecommendSpotFetcher mRecommendSpotFetcher;
    /**
     * Last list given to onFetched; it reaches the adapter only in onCompleted, and stays null if
     * onFetched never ran.
     */
    private List<RecommendSpot> mRecommendSpots;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 画面作成
        setContentView(R.layout.shop_search_tab_search);

        // 店舗一覧リスト
        mAdapter = new ShopListAdapter(this, new ArrayList<ListItem>(), true);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section header rows do nothing when tapped; store rows open the detail screen
                // with the row's id and display text.
                ListItem item = mAdapter.getItem(position);
                if(item.isSection() == false) {
                    Intent intent = ShopDetailActivity.createIntent(SearchTab.this, item.getId(), item.getText());
                    startActivity(intent);
                    // ログ出力
                    LogManager.getInstance().write("shop_search", "touch_cell", Arrays.asList("alphabetical",item.getId()));
                }
            }
        });

        // 検索バー
        final EditText keywordText = (EditText)findViewById(R.id.search_text);
        // Every edit to the field, including the clear icon's setText(""), goes through this
        // watcher.
        keywordText.addTextChangedListener(mAdapter.getTextWatcher());
        // インクリメンタルサーチで使用可能なようにAdapterに通知
        mAdapter.setmBackgroundColor(getResources().getColor(R.color.color01));
        mAdapter.setmBackgroundMono(getResources().getColor(R.color.mono04));
        mAdapter.setmImageView((ImageView) findViewById(R.id.search_cancel));

        keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Covers the soft keyboard's Done action, which comes with no key event, and a
                // hardware Enter key; returning true consumes it, while any other action returns
                // false and keeps default handling.
                if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        ImageView cancel = (ImageView) findViewById(R.id.search_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the adapter's text watcher in the same way as typing
                // does.
                keywordText.setText("");

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // These three run at the same time and may finish in any order; updateBadge's checks deal
        // with that order.
        getSpotList();
        getShopBadge();
        getRecommendSpot();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Both flags are false on the first resume after onCreate, so the fetches started there
        // are not repeated.
        if (mSpotRequestCancelled) {
            mSpotRequestCancelled = false;
            getSpotList();
        }
        if (mShopNewContentCancelled) {
            mShopNewContentCancelled = false;
            getShopBadge();
        }
        // ログ出力
        LogManager.getInstance().write("shop_search", "touch_tab", Arrays.asList("alphabetical"));
    }

    private AbstractDao.ListListener<FocoSpot> getSpotListListener
    = new AbstractDao.ListListener<FocoSpot>() {

        @Override
        public void onSucceeded(AbstractDao.DaoRequest r, List<FocoSpot> result) {
            // The reference is cleared first so that a later onPause does not try to cancel a
            // finished request and mark it for retry.
            onFinishRequest();
            mCompleteSpot = true;
            setListView(result);
        }

        @Override
        public void onFailed(AbstractDao.DaoRequest r, DaoException e) {
            // On failure the list stays empty and mCompleteSpot stays false, so flags are never
            // applied; the request is also not retried on resume because its cancelled flag is not
            // set.
            Log.v(TAG, "spot find error!", e);
            mCompleteSpot = false;
            onFinishRequest();
        }
    };

    private void getSpotList() {

        // The handle is kept so that cancelRequestTask can stop it if the screen pauses first.
        mSpotRequest = SpotDao.getSpotList(getSpotListListener);
    }

    private void onFinishRequest() {
        mSpotRequest = null;
    }

    @Override
    protected void onPause() {

        // A request cancelled here is issued again in onResume.
        cancelRequestTask();
        super.onPause();
    }

    private void cancelRequestTask() {
        // Only a request still in flight is cancelled and marked; one that already succeeded or
        // failed is null here, so its work is not repeated on resume.
        if (mSpotRequest != null) {
            mSpotRequest.cancel(true);
            mSpotRequest = null;
            mSpotRequestCancelled = true;
        }
        if(mRequestShopNewContent != null) {
            mRequestShopNewContent.cancel(true);
            mRequestShopNewContent = null;
            mShopNewContentCancelled = true;
        }
    }

    private void setListView(List<FocoSpot> result) {

        // Items are appended to the adapter's list, which starts empty in onCreate.
        mAdapter.addAll(prepareItems(result));
        mAdapter.notifyDataSetChanged();

        // 取得済みのバッジがあれば、情報補完して更新
        updateBadge();
    }

    private List<ListItem> prepareItems(List<FocoSpot> result) {
        // ListItemUtils turns the spots into section header items and ShopListItem rows tagged
        // From.FLOOR.
        return ListItemUtils.makeSectionList(result, ShopListItem.From.FLOOR);
    }

    private void getShopBadge() {
        mRequestShopNewContent = CommonClient.getNewContent(StaticTables.ContentType.SHOP, null, new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {

            @Override
            public void onSucceeded(Map<String, StaticTables.NewContentFlagType> result) throws IPLAssException {
                // A null or empty map is stored as null, so updateBadge treats it as "no flags"
                // and returns early.
                if(result != null && result.size() > 0) {
                    mShopBadgeMap = result;
                } else {
                    mShopBadgeMap = null;
                }
                onFinished();
            }

            @Override
            public void onFailed(IPLAssException e) {
                mShopBadgeMap = null;
                onFinished();
            }

            private void onFinished() {
                // Both outcomes end here; after a failure the map is null, so updateBadge does
                // nothing.
                mRequestShopNewContent = null;
                updateBadge();
            }

        });
    }

    private void updateBadge() {

        // Example: if the flags arrive first, mCompleteSpot is false and this returns, and
        // setListView later calls this again to apply them; if the list arrives first, the map is
        // null, and the flag callback applies them later.
        if(mCompleteSpot == false || mShopBadgeMap == null) {
            return;
        }

        for(ListItem l : mAdapter.getItems()) {
            // Only store rows carry flags; a row whose id is missing from the map gets null from
            // get, which clears any earlier flag.
            if(l instanceof ShopListItem) {
                ((ShopListItem)l).setNewContentFlagType(mShopBadgeMap.get(l.getId()));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /*
     *おすすめスポット取得
     */
    private void getRecommendSpot() {
        // The fetcher reference is kept only while it runs and is cleared on completion or
        // failure.
        mRecommendSpotFetcher = new RecommendSpotFetcher();
        mRecommendSpotFetcher.getRecommendSpotList(new RecommendSpotFetcher.Callback(){

            @Override
            public void onFetched(List<RecommendSpot> recomendSpots,
                    RecommendSpotFetcher.From from) {
                mRecommendSpots = recomendSpots;
            }

            @Override
            public void onCompleted() {
                // If onFetched never ran, null is passed here.
                mAdapter.setRecommendSpots(mRecommendSpots);
                mRecommendSpotFetcher = null;
            }

            @Override
            public void onFailed(IPLAssException e, RecommendSpotFetcher.From from,
                    RecommendSpotFetcher.ErrorLevel errorLevel) {
                mRecommendSpotFetcher = null;
            }
        });
    }
}
