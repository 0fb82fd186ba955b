/*
 * Screen that shows shop spot categories in a list. onCreate starts the category request, and on
 * success the listener passes the result to the adapter. mSpotCategoryRequest is non-null only
 * while a request is pending; both callbacks clear it. onPause cancels a pending request and sets
 * mRequestCancelled, and the next onResume starts the request again. A request that already
 * finished is neither cancelled nor repeated.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotCategoryDao;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.view.ShopListAdapter;

/**
 * スポットカテゴリ画面クラス
 */
public class CategoryTab extends Activity {

    // ログ用
    private static final String TAG = CategoryTab.class.getSimpleName();

    private AbstractDao.DaoRequest mSpotCategoryRequest;
    private ShopListAdapter        mAdapter;
    /**
     * Set only when onPause cancels a pending request; onResume reads it to decide whether to
     * fetch again.
     */
    private boolean                mRequestCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_search_tab_category);

        mAdapter = new ShopListAdapter(this, new ArrayList<>());

        ListView listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(mAdapter);

        // スポットカテゴリー情報取得
        getSpotCategoryList();
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, but the flag is false then, so the first
        // request is not sent twice.
        super.onResume();

        // ログ送信
        LogManager.getInstance().write("shop_search", "touch_tab", Arrays.asList("category"));

        if (mRequestCancelled) {
            mRequestCancelled = false;
            getSpotCategoryList();
        }
    }

    /**
     * スポットカテゴリ情報取得
     */
    private void getSpotCategoryList() {

        // The returned handle is kept so onPause can cancel the request while it is still pending.
        mSpotCategoryRequest = SpotCategoryDao.getSpotCategoryListFilteredShop(new AbstractDao.ListListener<FocoSpotCategory>() {

            @Override
            public void onSucceeded(AbstractDao.DaoRequest dao, List<FocoSpotCategory> spotCategories) {
                Log.v(TAG, "spot category find success! ");

                // リストを更新
                mAdapter.updateListView(spotCategories);

                // Clearing the handle here stops a later onPause from cancelling a finished
                // request and flagging it for reload.
                onFinishRequest();
            }

            @Override
            public void onFailed(AbstractDao.DaoRequest dao, DaoException ex) {
                Log.v(TAG, "spot category find error!", ex);
                
                // A failed request leaves the list empty and does not set the retry flag, so it is
                // not sent again on resume.
                onFinishRequest();
            }
        });
    }

    /**
     * Called by both callbacks to mark the request as no longer pending.
     */
    private void onFinishRequest() {
        mSpotCategoryRequest = null;
    }

    @Override
    protected void onPause() {
        // 通信タスクをcancel
        cancelRequestTask();

        super.onPause();
    }

    private void cancelRequestTask() {
        if (mSpotCategoryRequest != null) {
            // The request is started in onCreate. If it is cancelled here, it is sent again
            // when the screen resumes.
            mSpotCategoryRequest.cancel(true);
            mSpotCategoryRequest = null;
            mRequestCancelled = true;
        }
    }
}
