/*
 * Shows the tweets posted about one shop as a list inside the shop detail screen, using the spot
 * id taken from the launching intent. onCreate runs a single tweet search filtered to that shop;
 * on success each tweet becomes a list item, an adapter with a task decorator for further loading
 * is installed, and updateLikeCount then fetches like data that updateLikeCountView merges into
 * the items by content id. One progress area shows the loading state and is reused for the no-data
 * or error message. Both request tasks live in fields and are nulled when their callbacks finish,
 * so onDestroy cancels only requests still in flight.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetDetailActivity;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetCondition;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListAdapter;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListItem;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListTaskDecorator;

/**
 * Tab画面(ショップ):つぶやきタブ
 *
 */
public class ShopDetailTweetTabActivity extends Activity {

    /**
     * ショップポイントIDパラメータ名
     */
    private static final String PARAM_SPOT_ID = "spot_id";

    /**
     * ショップポイントID
     */
    private String mSpotId;
    
    /**
     * つぶやきリスト
     */
    private PullToRefreshEndlessAsyncListView<?> mTweetListView;

    /**
     * つぶやきリストアダプタ
     */
    MachiTweetListAdapter mTweetAdapter;
    
    /**
     * つぶやきリスト取得通信タスク
     */
    private IPLAssClient.RequestTask mTweetRequestTask;

    /**
     * いいね数取得通信タスク
     */
    private IPLAssClient.RequestTask mLikeRequestTask;
    
    /**
     * リストアイテムクリックリスナ
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The position indexes the adapter directly. The adapter is created only in the search
            // callbacks, so clicks are expected only after a result has arrived.
            MachiTweetListItem listItem = mTweetAdapter.getItem(position);
            if (listItem != null) {
                // When this activity is embedded as a tab, the detail screen is started through
                // the hosting activity so that the result for TWEET_DETAIL_REQUEST_CODE is
                // delivered to the host. The else branch covers running stand-alone.
                if (getParent() != null) {
                    getParent().startActivityForResult(MachiTweetDetailActivity.createIntent(
                            ShopDetailTweetTabActivity.this, listItem), ShopDetailActivity.TWEET_DETAIL_REQUEST_CODE);
                }
                else {
                    startActivityForResult(MachiTweetDetailActivity.createIntent(
                            ShopDetailTweetTabActivity.this, listItem), ShopDetailActivity.TWEET_DETAIL_REQUEST_CODE);
                }
                // The tap is logged only for a non-null item, with the shop's spot id and the
                // tapped tweet's content id.
                LogManager.getInstance().write("shop_detail", "touch_tweet_cell",
                        Arrays.asList(
                                mSpotId,
                                listItem.getContentId()
                                ));
            }
        }
    };

    /**
     * つぶやき画面表示用インテントを作成する。
     *
     * @param context
     * @param spotId ショップポイントID
     * @return インテント
     */
    public static Intent createIntent(Context context, String spotId) {
        // The spot id travels as a string extra under PARAM_SPOT_ID, and onCreate reads it back
        // from there.
        Intent intent = new Intent(context, ShopDetailTweetTabActivity.class);
        intent.putExtra(PARAM_SPOT_ID, spotId);
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machi_tweet_my_list_tab);

        // A missing extra leaves mSpotId null, and that null is passed on into the search
        // condition and the log entries.
        mSpotId = getIntent().getStringExtra(PARAM_SPOT_ID);
        mTweetListView = (PullToRefreshEndlessAsyncListView<?>)findViewById(R.id.listview_my);
        mTweetListView.setOnItemClickListener(mItemClickListener);

        // The progress layout shows the loading text until one of the two search callbacks hides
        // it.
        showProgress();
        MachiTweetCondition condition =  MachiTweetCondition.create()
                .shopId(mSpotId)
                .targetContentType(StaticTables.ContentType.SHOP);
        
        // Every filter comes from the condition built just above, so changing the filter means
        // changing the builder chain rather than these arguments.
        mTweetRequestTask = MachiTweetClient.searchMachiTweet(
                condition.getMemberId(),
                condition.getMachiTweetTag(),
                condition.getTargetContentType(),
                condition.getShopId(),
                condition.getMoodId(),
                condition.getBorderMachiTweetId(),
                condition.getBorderMethod(),
                null, 
                new IPLAssClient.Listener<List<MachiTweet>>() {
                    @Override
                    public void onSucceeded(List<MachiTweet> result) throws IPLAssException {
                        ArrayList<MachiTweetListItem> list = new ArrayList<MachiTweetListItem>();
                        // A null or empty result is treated as no data. In that case no adapter is
                        // created, so mTweetAdapter stays null.
                        if(result != null && result.size() > 0) {
                            for(MachiTweet tweet : result){
                                MachiTweetListItem listItem = new MachiTweetListItem(tweet); 
                                list.add(listItem);
                            }
                            mTweetAdapter = new MachiTweetListAdapter(ShopDetailTweetTabActivity.this, list);
                            // The decorator receives the list view, the adapter, the current
                            // request task and the same condition. Its CompleteListener sends
                            // every list it finishes loading to updateLikeCount, so items added
                            // later also get like counts.
                            mTweetAdapter.setTaskDecorator(new MachiTweetListTaskDecorator(mTweetListView, mTweetAdapter, mTweetRequestTask, new MachiTweetListTaskDecorator.CompleteListener() {
                                
                                @Override
                                public void onComplete(List<MachiTweetListItem> list) {
                                    updateLikeCount(mTweetAdapter, list);
                                }
                            }, condition));
                            // The adapter is attached only after the decorator is set, so the list
                            // never works with an adapter that lacks it.
                            mTweetListView.setAdapter(mTweetAdapter);
                            
                            // Like counts for the first page are requested only after the list is
                            // shown. Until the like response arrives, the items show whatever
                            // count they were built with.
                            updateLikeCount(mTweetAdapter, list);
                            hideProgress();
                            // Clearing the field marks the search as finished, so onDestroy does
                            // not cancel a completed task.
                            mTweetRequestTask = null;
                        }
                        else {
                            // The progress layout is first hidden and then made visible again by
                            // showProgressError with the spinner gone, leaving only the no-data
                            // text.
                            hideProgress();
                            showProgressError(getString(R.string.webapi_040_001_nodata));
                            mTweetRequestTask = null;
                        }
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {

                        // On failure an empty adapter is still installed, so the list has an
                        // adapter and mTweetAdapter is not null afterwards.
                        mTweetAdapter = new MachiTweetListAdapter(ShopDetailTweetTabActivity.this, new ArrayList<MachiTweetListItem>());
                        mTweetListView.setAdapter(mTweetAdapter);
                        hideProgress();
                        showProgressError(ex.getMessage());
                        mTweetRequestTask = null;
                    }
                });
    }

    /**
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The tab-view log is written on every resume, not just on creation. Switching back to
        // this tab therefore logs it again.
        LogManager.getInstance().write("shop_detail", "touch_tab",
                Arrays.asList(
                        mSpotId,
                        "tweet"
                        ));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // The tweet search is only started in onCreate, and the like request follows it, so both
        // are cancelled here rather than on pause.
        if (mTweetRequestTask != null) {
            mTweetRequestTask.cancel();
            mTweetRequestTask = null;
        }
        if (mLikeRequestTask != null) {
            mLikeRequestTask.cancel();
            mLikeRequestTask = null;
        }
        super.onDestroy();
    }

    /**
     * プログレスバー表示.
     *
     */
    private void showProgress() {
        // Each of the three progress helpers looks the layout up again and does nothing if it is
        // absent from the inflated view.
        View progressBar = findViewById(R.id.progress_layout_my);
        if(progressBar != null) {
            // The spinner is made visible again here because showProgressError may have hidden it
            // earlier.
            progressBar.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            ((TextView)progressBar.findViewById(R.id.status_area)).setText(R.string.webapi_common_loading);
        }
    }
    
    /**
     * プログレスバー非表示.
     *
     */
    private void hideProgress() {
        View progressBar = findViewById(R.id.progress_layout_my);
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * エラープログレスバー表示.
     * @param message エラーメッセージ
     */
    private void showProgressError(String message) {
        View progressBar = findViewById(R.id.progress_layout_my);
        if(progressBar != null) {
            // The spinner is hidden while the layout stays visible, which turns the loading area
            // into a static message.
            progressBar.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            TextView statusArea = (TextView)progressBar.findViewById(R.id.status_area);
            statusArea.setText(message);
        }
    }
    
    /**
     * いいね数を更新する.
     */
    private void updateLikeCount(final MachiTweetListAdapter adapter, final List<MachiTweetListItem> list){

        // Items are keyed by content id, so duplicates collapse. For example, two items that both
        // have id "5" leave only the later one in the map, and only that item receives the like
        // data.
        Map<String, MachiTweetListItem> map = new HashMap<String, MachiTweetListItem>();

        for(MachiTweetListItem item: list) {
            map.put(item.getContentId(), item);
        }

        // Only the distinct content ids are sent, in HashMap key order rather than list order.
        // Each call replaces mLikeRequestTask, so only the most recent like request can be
        // cancelled in onDestroy.
        mLikeRequestTask = LikeClient.getLikeDetail(StaticTables.LikeType.BOTH,  new ArrayList<String>(map.keySet()),
                new IPLAssClient.Listener<List<LikeModel>>() {
            @Override
            public void onSucceeded(List<LikeModel> result) throws IPLAssException {


                // A null result leaves the items unchanged, but the task field is still cleared.
                if(result != null) {
                    updateLikeCountView(result, map, adapter);
                }
                mLikeRequestTask = null;
            }
            @Override
            public void onFailed(IPLAssException ex) {
                // Failures are silent, and the items keep their previous like counts.
                mLikeRequestTask = null;
            }
        });
    }
    
    /**
     * いいね数を更新する.
     * @param likeList 取得したいいね数情報
     * @param map 表示対象のいいね数一覧
     * @param adapter　いいね更新対象のアダプタ
     */
    private void updateLikeCountView(final List<LikeModel> likeList, final Map<String, MachiTweetListItem> map, final MachiTweetListAdapter adapter) {
        // Each returned model is matched back to its item by content id. Models whose id is not in
        // the map are ignored.
        for (LikeModel likeModel : likeList) {
            MachiTweetListItem item = map.get(likeModel.getContentId());

            if(item != null) {
                item.setLikeCount(likeModel.getLikeCount());
                item.setControlFlag(likeModel.getControlFlag());
            }
        }
        // A single refresh after all updates redraws the counts together.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * いいね数を更新する.
     * @param listItem 表示対象のつぶやき
     */
    public void updateLikeCountView(final MachiTweetListItem listItem) {
        // This does nothing before the adapter exists, for example while the search is still
        // running or after it returned no data.
        if(mTweetAdapter != null && mTweetAdapter.getList()!= null) {
            List<MachiTweetListItem> tweetList = mTweetAdapter.getList();
            // The lookup depends on MachiTweetListItem equality, because the passed item may be a
            // different instance from the one held in the adapter's list.
            int index = tweetList.indexOf(listItem);
            if(index != -1) {
                tweetList.get(index).setLikeCount(listItem.getLikeCount());
                // The flag is always set to ALREADY_PUSHED, whatever flag the passed item carries.
                tweetList.get(index).setControlFlag(LikeModel.ControlFlag.ALREADY_PUSHED);
                mTweetAdapter.notifyDataSetChanged();
            }
        }
    }
}
