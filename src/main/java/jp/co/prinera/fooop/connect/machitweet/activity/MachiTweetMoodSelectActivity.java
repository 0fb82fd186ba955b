/*
 * Shows the list of moods, lets the user pick one and returns the chosen mood's ID to the calling
 * activity. onCreate starts an asynchronous MoodDao fetch and then builds the backing list and its
 * adapter. The success callback appends the results to that same list, sorts it in place and tells
 * the adapter to refresh. Tapping a row puts the mood ID into a result Intent with RESULT_OK and
 * finishes. finish cancels the fetch if it is still pending.
 */
package jp.co.prinera.fooop.connect.machitweet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MoodDao;
import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetMoodAdapter;

public class MachiTweetMoodSelectActivity extends BaseActivity {
    private static final String TAG = MachiTweetMoodSelectActivity.class
            .getSimpleName();

    /**
     * 気分ID
     */
    public static final String KEY_MOOD_ID = "mood_id";

    // 気分リスト
    private MachiTweetMoodAdapter mListAdapter;
    /**
     * Shared with mListAdapter: the fetch callback fills and sorts this list in place, so the
     * adapter shows new rows only after notifyDataSetChanged.
     */
    private List<Mood> mMoodList;

    /**
     * Non-null only while the mood fetch is pending; the success callback clears it and finish
     * cancels it if still set.
     */
    private AbstractDao.DaoRequest mSearchMoodListRequest;

    /**
     * 気分選択画面のIntentを作成.
     * 
     * @param context
     * @return 気分選択のIntent。
     */
    public static Intent createIntent(Context context) {

        // Meant to be started for a result, since the chosen mood comes back through setResult.
        return new Intent(context, MachiTweetMoodSelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        inflateContentView(R.layout.mood_select);
        showTitleLogo();
        setTitleCancelButton();

        // The callback writes to mMoodList and mListAdapter, which are assigned further down in
        // this method, so both must exist by the time it runs.
        mSearchMoodListRequest = MoodDao
                .getMoodList(new AbstractDao.ListListener<Mood>() {
                    @Override
                    public void onSucceeded(AbstractDao.DaoRequest request,
                            List<Mood> result) {
                        mSearchMoodListRequest = null;
                        // リストに追加
                        for (Mood m : result) {
                            mMoodList.add(m);
                        }
                        // 表示順、気分IDの順にソートを行う
                        Collections.sort(mMoodList, new Comparator<Mood>() {

                            @Override
                            public int compare(Mood lhs, Mood rhs) {
                                // Ascending display order, with ties broken by numeric mood ID.
                                // Example: orders 2 and 1 give 2 - 1 = 1, so the order-1 mood
                                // comes first; equal orders with IDs "10" and "9" give 10 - 9 = 1,
                                // so "9" comes first, not the string order.
                                int ret;
                                // Mood内容に問題があったら、問題あるのを後にする
                                if ((lhs != null)
                                        && (lhs.getDisplayOrder() != null)) {
                                    if ((rhs != null)
                                            && (rhs.getDisplayOrder() != null)) {
                                        ret = lhs.getDisplayOrder().intValue()
                                                - rhs.getDisplayOrder()
                                                        .intValue();
                                        if (ret == 0) {
                                            // Mood IDs are strings; Integer.valueOf parses them so
                                            // that the tie-break is numeric.
                                            int idl = Integer.valueOf(lhs
                                                    .getMoodId()).intValue();
                                            int idr = Integer.valueOf(rhs
                                                    .getMoodId()).intValue();
                                            ret = idl - idr;
                                        }
                                    } else {
                                        // Only lhs is valid, so it sorts ahead of the null mood or
                                        // the mood without a display order.
                                        ret = -1;
                                    }
                                } else {
                                    // lhs is invalid: it goes after a valid rhs, and two invalid
                                    // moods compare equal.
                                    ret = ((rhs != null)
                                            && (rhs.getDisplayOrder() != null)) ? 1 : 0;
                                }
                                return ret;
                            }

                        });
                        // The list has already been sorted above; the adapter is refreshed only
                        // when the fetch added at least one mood.
                        if (result != null && result.size() > 0) {
                            mListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(AbstractDao.DaoRequest request,
                            DaoException ex) {
                    }
                });

        // リスト初期化
        final ListView listView = (ListView) findViewById(R.id.listview);

        mMoodList = new ArrayList<Mood>();
        mListAdapter = new MachiTweetMoodAdapter(this, mMoodList);
        listView.setAdapter(mListAdapter);

        // アイテム選択処理
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Mood item = mListAdapter.getItem(position);
                // 呼び出し元Activityへ引き渡すデータをセットする
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // The mood ID goes back as a String under KEY_MOOD_ID.
                bundle.putString(KEY_MOOD_ID, item.getMoodId());
                data.putExtras(bundle);
                // 処理成功したことを返す
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Cancels a mood fetch still pending when the screen closes, whether finish follows a row
        // tap or any other close.
        if (mSearchMoodListRequest != null) {
            mSearchMoodListRequest.cancel();
            mSearchMoodListRequest = null;
        }
        super.finish();
    }
}
