/*
 * Shows the full history list for one history type taken from the intent: stamp card, coupon,
 * point, like or answered questionnaire. setupView shows the progress panel and starts a single
 * load. The result handler picks an adapter, attaches it to the list, and then either hides the
 * progress panel or shows an error text in it. Questionnaires come through a fetcher callback that
 * keeps only the already-answered batch and sorts it. While a client load is pending, onPause
 * cancels it and sets a flag, and onResume then runs setupView again.
 */
package jp.co.prinera.fooop.connect.history.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher;
import jp.co.prinera.fooop.connect.base.http.CouponClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.PointClient;
import jp.co.prinera.fooop.connect.base.http.StampCardClient;
import jp.co.prinera.fooop.connect.base.model.CouponHistory;
import jp.co.prinera.fooop.connect.base.model.LikeHistory;
import jp.co.prinera.fooop.connect.base.model.MemberPointHistory;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.base.model.StampCardHistory;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.history.view.CouponHistoryAdapter;
import jp.co.prinera.fooop.connect.history.view.HistoryListAdapter;
import jp.co.prinera.fooop.connect.history.view.HistoryTaskDecorator;
import jp.co.prinera.fooop.connect.history.view.LikeHistoryAdapter;
import jp.co.prinera.fooop.connect.history.view.PointHistoryAdapter;
import jp.co.prinera.fooop.connect.history.view.QuestionnaireHistoryAdapter;
import jp.co.prinera.fooop.connect.history.view.RequestListenerFactory;
import jp.co.prinera.fooop.connect.history.view.StampHistoryAdapter;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetDetailActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireDetailTopActivity;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter;
import jp.co.prinera.fooop.connect.sns.activity.SNSDetailActivity;

/**
 * 各履歴のAllを表示するActivity
 */
public class HistoryAllActivity extends BaseActivity {

    private static final String TAG = HistoryAllActivity.class.getSimpleName();
    /**
     * Intent extra key under which createIntent stores the Serializable HistoryType.
     */
    private static final String PARAM_HISTORY_TYPE = "historyType";

    /**
     * Stays null when the extra is missing. Then no branch in setupView matches, no load starts,
     * and the progress panel stays visible.
     */
    private HistoryTab.HistoryType mHistoryType;
    /**
     * Built by one of the setup methods before the result handler attaches it to the list view.
     */
    private HistoryListAdapter<?> mListAdapter;
    private PullToRefreshEndlessAsyncListView<?> mListView;
    /**
     * The pending client load. Every completion and failure path sets it back to null, so onPause
     * cancels only a load that is still running.
     */
    private IPLAssClient.RequestTask mInitRequest;
    private IPLAssClient.RequestTask mRequestHistory;
    private QuestionnaireFetcher mQuestionnaireFetcher;
    /**
     * Set by onPause only when it cancelled a load. onResume reads it and clears it.
     */
    private boolean mInitRequestCancelled;

    /**
     * IntentCreate.
     *
     * @param context コンテキスト
     * @param historyType HistoryType
     * @return Intent
     */
    public static Intent createIntent(Context context, HistoryTab.HistoryType historyType) {
        Intent intent = new Intent(context, HistoryAllActivity.class);
        intent.putExtra(PARAM_HISTORY_TYPE, historyType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.history_tab_layout);
        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();

        // getSerializableExtra returns null when the extra is absent, so the cast runs only when a
        // value is present.
        Serializable historyType = getIntent().getSerializableExtra(PARAM_HISTORY_TYPE);
        if (historyType != null) {
            mHistoryType = (HistoryTab.HistoryType) historyType;
        }

        setupView();
    }

    private void setupView() {
        mListView = (PullToRefreshEndlessAsyncListView<?>) findViewById(R.id.listview_stamp_history);

        // The panel is shown before the load starts; the handlers later hide it or put an error
        // text in it.
        showProgress();

        if (HistoryTab.HistoryType.STAMP.equals(mHistoryType)) {
            mInitRequest = StampCardClient.getStampCardHistory(null, new InitListener<StampCardHistory>());
        } else if (HistoryTab.HistoryType.COUPON.equals(mHistoryType)) {
            mInitRequest = CouponClient.getCouponHistory(null, new InitListener<CouponHistory>());
        } else if (HistoryTab.HistoryType.POINT.equals(mHistoryType)) {
            mInitRequest = PointClient.getPointHistory(null, null, new InitListener<MemberPointHistory>());
        } else if (HistoryTab.HistoryType.LIKE.equals(mHistoryType)) {
            mInitRequest = LikeClient.getLikeHistory(new InitListener<LikeHistory>());
            // Like history is loaded once: pull-to-refresh and paging are both turned off for this
            // type.
            mListView.setRefreshingEnabled(false);
            mListView.setPagingEnabled(false);
        } else if (HistoryTab.HistoryType.QUESTIONNAIRE.equals(mHistoryType)) {

            // A new fetcher is created on every call, including the reload that onResume triggers.
            mQuestionnaireFetcher = new QuestionnaireFetcher();
            mQuestionnaireFetcher.getQuestionnaireList(callBack);
            mListView.setRefreshingEnabled(false);
            mListView.setPagingEnabled(false);
        }
    }

    /**
     * Created as a field when the activity is constructed. It keeps the answered list across
     * onFetched calls until onCompleted uses it.
     */
    private QuestionnaireFetcher.Callback callBack = new QuestionnaireFetcher.Callback() {
        //回答した取得結果格納用
        private List<Questionnaire> questionnaire;

        @Override
        public void onFetched(final List<Questionnaire> questionnaires, QuestionnaireFetcher.From from,
            QuestionnaireFetcher.Kind kind) {

            // onFetched can run once for each kind. Only the ALREADY_ANSWERED batch is kept, and a
            // later batch of that kind replaces an earlier one.
            if (QuestionnaireFetcher.Kind.ALREADY_ANSWERED.equals(kind)) {
                questionnaire = questionnaires;
            }
        }

        @Override
        public void onCompleted() {
            // The list is null when no ALREADY_ANSWERED batch arrived, and empty when that batch
            // had no items; both cases show the no-answered-data message.
            if (questionnaire == null || questionnaire.size() <= 0) {
                String errTxt = getString(R.string.questionnaire_no_answered_data);
                mListView.setAdapter(null);
                showProgressError(errTxt);
            } else {
                // The list is sorted before it is handed over, so the click handler's position
                // indexes this same sorted list.
                Collections.sort(questionnaire, new QuestionnaireComparator());
                setupQuestionnaireHistory(questionnaire);
                mListView.setAdapter(mListAdapter);
                hideProgress();
            }
            mInitRequest = null;
        }

        @Override
        public void onFailed(IPLAssException ex, QuestionnaireFetcher.From from, QuestionnaireFetcher.ErrorLevel level) {
            showProgressError(ex.getMessage());
            mInitRequest = null;
        }
    };

    /**
     * Sorts by answer date, newest first, and puts entries without a date last. Equal dates, or
     * two missing dates, fall back to the questionnaire id in ascending order, ignoring case.
     * Example: if A was answered after B, compareTo gives a positive value, multiplying by -1
     * makes it negative, and A sorts before B.
     */
    private class QuestionnaireComparator implements Comparator<Questionnaire> {
        @Override
        public int compare(Questionnaire first, Questionnaire second) {
            // 時刻は降順
            if (first.getAnswerDate() == null && second.getAnswerDate() == null) {
                return first.getQuestionnaireId().compareToIgnoreCase(second.getQuestionnaireId());
            }
            // Only the first entry has no date, so it sorts after the second.
            if (first.getAnswerDate() == null) {
                return 1;
            }
            if (second.getAnswerDate() == null) {
                return -1;
            }
            // Multiplying by -1 reverses the natural date order, which gives newest first.
            int ret = first.getAnswerDate().compareTo(second.getAnswerDate()) * -1;
            if (ret == 0) {
                // 時刻が同じ場合、　アンケートID順（昇順）。
                return first.getQuestionnaireId().compareToIgnoreCase(second.getQuestionnaireId());
            } else {
                return ret;
            }
        }
    }

    /**
     * One listener class serves all four client calls. Because T is erased at runtime, the handler
     * checks the class of the first element to choose the adapter.
     */
    private class InitListener<T> extends IPLAssClient.Listener<List<T>> {
        @SuppressWarnings("unchecked")
        @Override
        public void onSucceeded(List<T> result) throws IPLAssException {
            // A null or empty result takes the else branch. There the message is chosen by
            // mHistoryType, e.g. for STAMP the no-list text is formatted with the stamp card
            // history label.
            if (result != null && result.size() > 0) {
                if (result.get(0) instanceof StampCardHistory) {
                    setupStampHistory((List<StampCardHistory>) result);
                } else if (result.get(0) instanceof CouponHistory) {
                    setupCouponHistory((List<CouponHistory>) result);
                } else if (result.get(0) instanceof MemberPointHistory) {
                    setupPointHistory((List<MemberPointHistory>) result);
                } else if (result.get(0) instanceof LikeHistory) {
                    setupLikeHistory((List<LikeHistory>) result);
                }

                // If the first element matches none of the four types, mListAdapter keeps whatever
                // value it had before.
                mListView.setAdapter(mListAdapter);
                hideProgress();
            } else {
                String errTxt = "";
                if (HistoryTab.HistoryType.STAMP.equals(mHistoryType)) {
                    errTxt = getString(R.string.common_history_no_list_error,
                        getString(R.string.common_stamp_card_history));
                } else if (HistoryTab.HistoryType.COUPON.equals(mHistoryType)) {
                    errTxt = getString(R.string.common_history_no_list_error,
                        getString(R.string.common_coupon_history));
                } else if (HistoryTab.HistoryType.POINT.equals(mHistoryType)) {
                    errTxt = getString(R.string.common_history_no_list_error,
                        getString(R.string.common_point_history));
                } else if (HistoryTab.HistoryType.LIKE.equals(mHistoryType)) {
                    errTxt = getString(R.string.common_history_no_list_error, getString(R.string.common_like_history));
                }
                // Detaches the adapter so no old rows stay visible behind the error text.
                mListView.setAdapter(null);
                showProgressError(errTxt);
            }
            // Clearing the request means a later onPause neither cancels a finished load nor marks
            // it for reload.
            mInitRequest = null;
        }

        @Override
        public void onFailed(IPLAssException ex) {
            // The exception message is shown in the status area of the progress panel.
            showProgressError(ex.getMessage());
            mInitRequest = null;
        }
    }

    /**
     * スタンプカードの履歴
     */
    private void setupStampHistory(List<StampCardHistory> result) {
        // The adapter must be assigned before the decorator is built, because the NEWER and OLDER
        // listeners from RequestListenerFactory receive mListAdapter and mListView. Those two
        // listeners handle loading in each direction for this list.
        mListAdapter = new StampHistoryAdapter(this, result, true);
        ((StampHistoryAdapter) mListAdapter).setTaskDecorator(new HistoryTaskDecorator<StampCardHistory>(mHistoryType,
            mRequestHistory, new RequestListenerFactory().create(StaticTables.BorderMethod.NEWER, mListView, mListAdapter,
                mRequestHistory), new RequestListenerFactory().create(StaticTables.BorderMethod.OLDER, mListView, mListAdapter,
                mRequestHistory)));
    }

    /**
     * クーポンの履歴
     */
    private void setupCouponHistory(List<CouponHistory> result) {
        // Same wiring as for stamp history, with the CouponHistory element type.
        mListAdapter = new CouponHistoryAdapter(this, result, true);
        ((CouponHistoryAdapter) mListAdapter).setTaskDecorator(new HistoryTaskDecorator<CouponHistory>(mHistoryType,
            mRequestHistory, new RequestListenerFactory().create(StaticTables.BorderMethod.NEWER, mListView, mListAdapter,
                mRequestHistory), new RequestListenerFactory().create(StaticTables.BorderMethod.OLDER, mListView, mListAdapter,
                mRequestHistory)));
    }

    /**
     * ポイントの履歴
     */
    private void setupPointHistory(List<MemberPointHistory> result) {
        // Uses the two-argument adapter constructor; the decorator wiring matches the other paged
        // histories.
        mListAdapter = new PointHistoryAdapter(this, result);
        ((PointHistoryAdapter) mListAdapter).setTaskDecorator(new HistoryTaskDecorator<MemberPointHistory>(mHistoryType,
            mRequestHistory, new RequestListenerFactory().create(StaticTables.BorderMethod.NEWER, mListView, mListAdapter,
                mRequestHistory), new RequestListenerFactory().create(StaticTables.BorderMethod.OLDER, mListView, mListAdapter,
                mRequestHistory)));
    }

    /**
     * Likeの履歴
     */
    private void setupLikeHistory(final List<LikeHistory> result) {
        // The click handler captures result and reads result.get(position), so list positions are
        // treated as indexes into this list.
        mListAdapter = new LikeHistoryAdapter(this, result);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LikeHistory history = result.get(position);
                // Chooses the detail screen by content type. MACHI_TWEET and MACHI_TWEET_COMMENT
                // both open MachiTweetDetailActivity and pass the type along. Any other type opens
                // nothing.
                switch (history.getContentType()) {
                case INFORMATION:
                    Intent intentInfo = InformationDetailActivity.createIntent(HistoryAllActivity.this,
                        history.getContentId());
                    startActivity(intentInfo);
                    break;
                case COUPON:
                    Intent intent = CouponDetailActivity.createIntent(HistoryAllActivity.this, history.getContentId());
                    startActivity(intent);
                    break;
                case MACHI_TWEET:
                    Intent intentMachi = MachiTweetDetailActivity.createIntent(HistoryAllActivity.this,
                        history.getContentId(), history.getContentType());
                    startActivity(intentMachi);
                    break;
                case MACHI_TWEET_COMMENT:
                    Intent intentMachiComment = MachiTweetDetailActivity.createIntent(HistoryAllActivity.this,
                        history.getContentId(), history.getContentType());
                    startActivity(intentMachiComment);
                    break;
                case SNS_POST:
                    Intent intentSns = SNSDetailActivity.createIntent(HistoryAllActivity.this, history.getContentId());
                    startActivity(intentSns);
                    break;
                default:
                    break;
                }
                // Runs after the switch, so a tap is logged with its content id even when no
                // screen was opened.
                LogManager.getInstance().write("like_history", "touch_cell", Arrays.asList(history.getContentId()));
            }
        });
    }

    /**
     * アンケの履歴.
     */
    private void setupQuestionnaireHistory(final List<Questionnaire> result) {
        // Receives the list already sorted by QuestionnaireComparator, so position matches the
        // displayed order.
        mListAdapter = new QuestionnaireHistoryAdapter(this, result);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Questionnaire questionnaire = result.get(position);
                // The tapped questionnaire is wrapped in a list item, because the detail screen's
                // createIntent takes that item type.
                QuestionnaireListAdapter.QuestionnaireListItem questionnaireListItem =
                    new QuestionnaireListAdapter.QuestionnaireListItem(questionnaire);
                Intent intentInfo = QuestionnaireDetailTopActivity.createIntent(HistoryAllActivity.this,
                    questionnaireListItem, true);
                startActivity(intentInfo);
                // Logs the tapped questionnaire's id as a touch_cell event.
                LogManager.getInstance().write("like_history", "touch_cell",
                    Arrays.asList(questionnaire.getQuestionnaireId()));
            }
        });
    }

    private void showProgress() {
        // Shows the whole progress layout. Both the spinner and the status text live inside it.
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    /**
     * Hides only the spinner and leaves progress_layout visible, so the message in status_area
     * stays on screen. It also detaches the list adapter.
     */
    private void showProgressError(String message) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        TextView statusArea = (TextView) findViewById(R.id.status_area);
        statusArea.setText(message);
        mListView.setAdapter(null);
    }

    @Override
    protected void onPause() {
        // Cancels a pending initial request so its listener does not update this screen after it
        // pauses. onResume issues it again.
        if (mInitRequest != null) {
            mInitRequest.cancel();
            mInitRequest = null;
            // The flag is set only when a load was still pending, so resuming after a finished
            // load does not fetch again.
            mInitRequestCancelled = true;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInitRequestCancelled) {
            // The flag is cleared before setupView so that a later pause can set it again.
            // setupView shows the progress panel and starts a fresh load.
            mInitRequestCancelled = false;
            setupView();
        }
    }
}
