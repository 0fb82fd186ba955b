/*
 * Shows questionnaires in two tabs, all and already answered, each with its own item list and
 * adapter. A QuestionnaireFetcher callback reports which source (local or net) it starts reading,
 * fills the list for each kind, then completes or fails. It sets flags (mCompleteFetcher,
 * mSucceedFetcher, isRenewing, mFetcherState) that the tab-change listener also reads to choose
 * between a spinner, a no-data message or an error on the current tab. A separate new-content
 * request marks new items in both adapters. onPause cancels both requests and onResume restarts
 * whichever one was cut off.
 */
package jp.co.prinera.fooop.connect.questionnaire.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher.ErrorLevel;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher.From;
import jp.co.prinera.fooop.connect.base.fetcher.QuestionnaireFetcher.Kind;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.Listener;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient.RequestTask;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.common.StaticTables.NewContentFlagType;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter.QuestionnaireListItem;

public class QuestionnaireListActivity extends TabBaseGlobalMenuActivity {

    private static final String TAG = QuestionnaireListActivity.class.getSimpleName();

    /**
     * Phase of the current fetch, set from the fetcher callbacks; null until the first onStarted.
     * The tab listener only checks it for FetchingFromLocal.
     */
    private enum FetcherState {
        /* ローカルからのFetch中 */
        FetchingFromLocal,
        /* ネットから取得中 */
        FetchingFromNet,
        /* 完了 */
        Completed,
        /* 失敗 */
        Failed,
    }

    /**
     * Tab tags serve both as TabSpec tags and as the key that selects which tab's progress layout
     * the status helpers update.
     */
    private static final String TAG_ALL = "all";
    private static final String TAG_ALREADY_ANSWERED = "already_answered";

    /**
     * Intent extra with ids that came with a push notification; they are handed to both adapters
     * as notify contents.
     */
    private static final String PARAM_ID_LIST = "idList";

    private static final int QUESTIONNAIRE_DETAIL_REQUEST_CODE = 100;

    /**
     * Static, so the chosen tab outlives this instance and onPostCreate of the next instance can
     * reselect it.
     */
    private static String sLastTabTag;

    private QuestionnaireFetcher mFetcher;
    /**
     * Non-null only while the new-content request is in flight; both callbacks clear it, and
     * onPause cancels it if it is still set.
     */
    private RequestTask mGetNewConentRequestTask;
    /**
     * Set by onPause when it cancelled the new-content request, so onResume knows to send it
     * again.
     */
    private boolean mNewContentCancelled = false;
    private List<String> mIdList;

    /**
     * True once the current fetch has ended, by success or failure; reset at the start of every
     * getQuestionnaireData.
     */
    private boolean mCompleteFetcher = false;
    /**
     * Whether the last ended fetch counts as usable; non-ERROR failures also set it true.
     */
    private boolean mSucceedFetcher = false;
    /**
     * Lets the tab listener skip storing the first tab change it sees into sLastTabTag.
     */
    private boolean mLaunchFirst = true;

    private FetcherState mFetcherState = null;

    /**
     * True while refreshing after returning from the detail screen; the old lists stay visible
     * without a spinner until the net phase starts.
     */
    private boolean isRenewing = false;

    /* アンケート全て */
    private QuestionnaireListAdapter mAllAdapter;
    /**
     * Same list instance the adapter was built with, so filling it in place and calling
     * notifyDataSetChanged updates the view.
     */
    private List<QuestionnaireListItem> mAllQuestionnaires;

    /* 回答済みアンケート */
    private QuestionnaireListAdapter mAlreadyAnsweredAdapter;
    private List<QuestionnaireListItem> mAlreadyAnsweredQuestionnaires;

    /**
     * Passes the new-content flags to both adapters and drops the task reference on either
     * outcome, so onPause has nothing to cancel afterwards.
     */
    private Listener<Map<String, NewContentFlagType>> mGetNewContentCallback =
            new IPLAssClient.Listener<Map<String, NewContentFlagType>>() {
        @Override
        public void onSucceeded(Map<String, NewContentFlagType> result)
                throws IPLAssException {
            mAllAdapter.setNewContents(result);
            mAlreadyAnsweredAdapter.setNewContents(result);
            mGetNewConentRequestTask = null;
        }

        @Override
        public void onFailed(IPLAssException ex) {
            mGetNewConentRequestTask = null;
        }
    };

    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Reads the item from the clicked list's own adapter, so one listener serves both
            // tabs.
            QuestionnaireListItem item = (QuestionnaireListItem) parent.getAdapter().getItem(position);
            Intent intent = QuestionnaireDetailTopActivity.createIntent(
                    QuestionnaireListActivity.this,
                    item, true);
            // Started for a result so onActivityResult can refresh the lists when the detail
            // screen returns.
            startActivityForResult(intent, QUESTIONNAIRE_DETAIL_REQUEST_CODE);

            LogManager.getInstance().write("questionnaire_list", "touch_cell", Arrays.asList(item.getQuestionnaireId()));
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, QuestionnaireListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing instance on top of the stack is reused and
        // gets onNewIntent instead of a new activity being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");

        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.questionnaire_list);

        setTitleGlobalMenuButton();
        setTitleMachiTweetButton();
        setTitleMyCodeButton();

        showTitleLogo();

        setTabHost(R.id.tab_host);

        String[] ids = getIntent().getStringArrayExtra(PARAM_ID_LIST);
        if (ids != null) {
            mIdList = Arrays.asList(ids);

            LogManager.getInstance().write("push_notification", "launched", Arrays.asList(ids));
        }

        // Must run before the notify ids are set, since it creates both adapters.
        initList();
        if (mIdList != null) {
            mAllAdapter.setNotifyContents(mIdList);
            mAlreadyAnsweredAdapter.setNotifyContents(mIdList);
        }

        // The fetcher is stored in mFetcher here, so the onResume that follows onCreate sees it
        // non-null and does not start a second fetch.
        getQuestionnaireData();
        mGetNewConentRequestTask = CommonClient.getNewContent(ContentType.QUESTIONNAIRE, null,
                mGetNewContentCallback);

        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // ログ送信
                if (TAG_ALL.equals(tabId)) {
                    LogManager.getInstance().write("questionnaire_list", "touch_tab", Arrays.asList("all"));
                } else if (TAG_ALREADY_ANSWERED.equals(tabId)) {
                    LogManager.getInstance().write("questionnaire_list", "touch_tab", Arrays.asList("answered"));
                }

                // Spinner while the fetch is still running, except during a renewing fetch still
                // in its local phase. Example: isRenewing true and mFetcherState FetchingFromLocal
                // makes the inner test false, so the code falls to the success or error branches
                // using the previous fetch's result.
                if (!mCompleteFetcher
                        && (!isRenewing
                        || !FetcherState.FetchingFromLocal.equals(mFetcherState))) {
                    showProgress();
                } else if (mSucceedFetcher) {
                    // A successful fetch shows the list when the newly shown tab has items,
                    // otherwise its no-data message.
                    if (existStatus()) {
                        hideProgress();
                    } else {
                        setNoStatus();
                    }
                } else {
                    setErrorStatus();
                }

                // The first change is not saved, so a change made during setup does not overwrite
                // the tab remembered from the last visit.
                if (!mLaunchFirst) {
                    sLastTabTag = tabId;
                }
                mLaunchFirst = false;
            }
        });
    }

    /**
     * Runs when createIntent's flags bring this existing instance back; it adopts new notify ids
     * only when they differ from the current ones, then empties both lists and fetches from
     * scratch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String[] ids = intent.getStringArrayExtra(PARAM_ID_LIST);
        if (ids != null) {
            List<String> idList = Arrays.asList(ids);
            if (!idList.equals(mIdList)) {
                mAllAdapter.setNotifyContents(idList);
                mAlreadyAnsweredAdapter.setNotifyContents(idList);
                mIdList = idList;
            }
        }

        mAllQuestionnaires.clear();
        mAlreadyAnsweredQuestionnaires.clear();

        mAllAdapter.clear();
        mAllAdapter.notifyDataSetChanged();
        mAlreadyAnsweredAdapter.clear();
        mAlreadyAnsweredAdapter.notifyDataSetChanged();
        getQuestionnaireData();
    }

    @Override
    protected void onPostCreate(Bundle state) {
        super.onPostCreate(state);

        // Reselects the tab last picked by the user; when no tab has been recorded, the tab host's
        // default stays.
        if (TAG_ALL.equals(sLastTabTag)) {
            getTabHost().setCurrentTabByTag(TAG_ALL);
        } else if (TAG_ALREADY_ANSWERED.equals(sLastTabTag)) {
            getTabHost().setCurrentTabByTag(TAG_ALREADY_ANSWERED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case QUESTIONNAIRE_DETAIL_REQUEST_CODE:
            // Marks the fetch as a refresh, so getQuestionnaireData keeps the current lists and
            // success flag and shows the spinner only once the net phase begins.
            isRenewing = true;
            getQuestionnaireData();
            break;
        default:
            break;
        }
    }

    /**
     * The order here is the order of the tabs; each tag must match the tags the status helpers
     * compare against.
     */
    @Override
    protected List<TabSpec> prepareTabs() {
        List<TabSpec> tabs = new ArrayList<TabSpec>();

        TabHost tabhost = getTabHost();

        TabSpec spec;

        spec = tabhost.newTabSpec(TAG_ALL)
                .setIndicator(
                        CustomTabIndicator.create(this)
                        .text(R.string.questionnaire_list_tab_all)
                        .icon(R.drawable.list_icon_all))
                .setContent(R.id.questionnaire_tab_all);
        tabs.add(spec);

        spec = tabhost.newTabSpec(TAG_ALREADY_ANSWERED)
                .setIndicator(
                        CustomTabIndicator.create(this)
                        .text(R.string.questionnaire_list_tab_already_answered)
                        .icon(R.drawable.list_icon_use))
                .setContent(R.id.questionnaire_tab_already_answered);
        tabs.add(spec);

        return tabs;
    }

    /**
     * Creates each backing list before its adapter so the adapter and the fetch callbacks share
     * the same list object.
     */
    private void initList() {
        mAllQuestionnaires = new ArrayList<QuestionnaireListItem>();
        ListView all = (ListView) findViewById(R.id.listview_questionnaire_all);
        all.setAdapter(mAllAdapter = new QuestionnaireListAdapter(this, mAllQuestionnaires));
        all.setOnItemClickListener(mItemClickListener);

        mAlreadyAnsweredQuestionnaires = new ArrayList<QuestionnaireListItem>();
        ListView alreadyAnswered = (ListView) findViewById(R.id.listview_questionnaire_already_answered);
        alreadyAnswered.setAdapter(mAlreadyAnsweredAdapter = new QuestionnaireListAdapter(this, mAlreadyAnsweredQuestionnaires));
        alreadyAnswered.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Starts a fetch and sets up its callbacks; any caller may run it again, and each run replaces
     * mFetcher with a new fetcher.
     */
    private void getQuestionnaireData() {
        mCompleteFetcher = false;

        if (!isRenewing) {
            mSucceedFetcher = false;

            showProgress();
        }

        mFetcher = new QuestionnaireFetcher();
        mFetcher.getQuestionnaireList(new QuestionnaireFetcher.Callback() {

            @Override
            public void onStarted(From from) {
                // Only the net phase shows a spinner during a refresh; the local phase leaves the
                // old lists on screen.
                if (From.LOCAL.equals(from)) {
                    mFetcherState = FetcherState.FetchingFromLocal;
                } else if (From.NET.equals(from)) {
                    mFetcherState = FetcherState.FetchingFromNet;

                    if (isRenewing) {
                        showProgress();
                    }
                }
            }

            @Override
            public void onFetched(List<Questionnaire> questionnaires, From from, Kind kind) {
                // Each call replaces the whole list for its kind, but the adapters are only
                // notified in onCompleted.
                switch (kind) {
                case ALL:
                    addQuestionnaireListItem(mAllQuestionnaires, questionnaires);
                    break;

                case ALREADY_ANSWERED:
                    addQuestionnaireListItem(mAlreadyAnsweredQuestionnaires, questionnaires);
                    break;

                default:
                    break;
                }
            }

            @Override
            public void onCompleted() {
                // Notifies both adapters, marks the fetch as successful and ended, then shows the
                // no-data message if the current tab's list is empty.
                mFetcherState = FetcherState.Completed;

                mAllAdapter.notifyDataSetChanged();
                mAlreadyAnsweredAdapter.notifyDataSetChanged();

                mCompleteFetcher = true;
                mSucceedFetcher = true;
                isRenewing = false;
                mFetcher = null;

                hideProgress();

                if (!existStatus()) {
                    setNoStatus();
                }
            }

            @Override
            public void onFailed(IPLAssException e,
                    From from,
                    ErrorLevel level) {
                mFetcherState = FetcherState.Failed;

                // Only ERROR level is treated as a failed fetch; for other levels the spinner is
                // hidden and the lists keep whatever was fetched before.
                if (ErrorLevel.ERROR.equals(level)) {
                    // 取得できなかった
                    showErrorToast(e.getMessage());

                    setErrorStatus();

                    mSucceedFetcher = false;
                } else {
                    // ERROR以外のレベルではエラー表示しない
                    hideProgress();

                    mSucceedFetcher = true;
                }

                mCompleteFetcher = true;
                isRenewing = false;
                mFetcher = null;
            }
        });
    }

    /**
     * Clearing first means a later delivery (net after local, or a refresh) replaces items instead
     * of appending duplicates; a null list leaves it empty.
     */
    private void addQuestionnaireListItem(List<QuestionnaireListItem> items, List<Questionnaire> questionnaires) {
        items.clear();
        if (questionnaires != null) {
            for (Questionnaire questionnaire : questionnaires) {
                items.add(new QuestionnaireListItem(questionnaire));
            }
        }
    }

    /**
     * Works only on the layout of the current tab and clears its status text; with an unknown tab
     * tag nothing changes.
     */
    private void showProgress() {
        View progressView = null;
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_all);
        } else if (TAG_ALREADY_ANSWERED.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_already_answered);
        }

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            ((TextView) progressView.findViewById(R.id.status_area)).setText("");
        }
    }

    /**
     * Hides only the current tab's layout, so the other tab keeps its last state until it is shown
     * and the tab listener updates it.
     */
    private void hideProgress() {
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            findViewById(R.id.progress_layout_all).setVisibility(View.GONE);
        } else if (TAG_ALREADY_ANSWERED.equals(getTabHost().getCurrentTabTag())) {
            findViewById(R.id.progress_layout_already_answered).setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the progress layout with the bar hidden to show a fixed failure message on the
     * current tab.
     */
    private void setErrorStatus() {
        View progressView = null;
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_all);
        } else if (TAG_ALREADY_ANSWERED.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_already_answered);
        }

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            TextView textView = (TextView) progressView.findViewById(R.id.status_area);
            textView.setText(R.string.webapi_120_001_failed);
        }
    }

    /**
     * Picks a per-tab empty message: questionnaire_no_data for all, questionnaire_no_answered_data
     * for already answered.
     */
    private void setNoStatus() {
        View progressView = null;
        int textId = R.string.webapi_120_001_failed;
        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_all);
            textId = R.string.questionnaire_no_data;
        } else if (TAG_ALREADY_ANSWERED.equals(getTabHost().getCurrentTabTag())) {
            progressView = findViewById(R.id.progress_layout_already_answered);
            textId = R.string.questionnaire_no_answered_data;
        }

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            TextView textView = (TextView) progressView.findViewById(R.id.status_area);
            textView.setText(textId);
        }
    }

    /**
     * True only when the current tab's list has at least one item; false for an empty or null list
     * or an unknown tab tag.
     */
    private boolean existStatus() {
        boolean ret = false;

        if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
            if (mAllQuestionnaires == null
                    || mAllQuestionnaires.size() == 0) {
                ret = false;
            } else {
                ret = true;
            }
        } else if (TAG_ALREADY_ANSWERED.equals(getTabHost().getCurrentTabTag())) {
            if (mAlreadyAnsweredQuestionnaires == null
                    || mAlreadyAnsweredQuestionnaires.size() == 0) {
                ret = false;
            } else {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fetch or new-content request cancelled by onPause before it finished is started again.
        if (!mCompleteFetcher && mFetcher == null) {
            // mFetcher is null only after a completion, a failure or a cancel in onPause; with
            // mCompleteFetcher false, only the cancel case is left.
            getQuestionnaireData();
        }
        if (mNewContentCancelled) {
            mNewContentCancelled = false;
            mGetNewConentRequestTask = CommonClient.getNewContent(ContentType.QUESTIONNAIRE, null,
                    mGetNewContentCallback);
        }
    }

    @Override
    protected void onPause() {
        // Dropping the fetcher while mCompleteFetcher is still false is what lets onResume start
        // it again.
        if (mFetcher != null) {
            mFetcher.cancel();
            mFetcher = null;
        }

        if(mGetNewConentRequestTask!=null){
            mGetNewConentRequestTask.cancel();
            mGetNewConentRequestTask = null;
            mNewContentCancelled = true;
        }

        super.onPause();
    }
}
