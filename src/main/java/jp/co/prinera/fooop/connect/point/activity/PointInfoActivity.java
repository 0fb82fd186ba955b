/*
 * Shows a member's points on three tabs: a point summary, a list of bonuses, and a history held in
 * a child HistoryTab activity. A tab's data is requested when that tab is selected and its
 * completion flag is still false. onTabChanged shows the tab's progress layout and starts a
 * PointClient request with a RequestListener tagged by the tab id. The listener fills the tab's
 * views and calls onCompleteRequest, which sets the flag so the tab is not requested again.
 * onPause cancels requests still in flight, and onResume reissues the cancelled request only for
 * the current tab. Each bonus row's "rewardable" icon depends on the point summary, so loading the
 * summary also redraws the bonus list.
 */
package jp.co.prinera.fooop.connect.point.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.PointClient;
import jp.co.prinera.fooop.connect.base.model.MemberPoint;
import jp.co.prinera.fooop.connect.base.model.MemberPointBonus;
import jp.co.prinera.fooop.connect.base.model.MemberPointHistory;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.point.view.BonusDetailItem;

public class PointInfoActivity extends TabBaseGlobalMenuActivity {
    private static final String TAG = PointInfoActivity.class.getSimpleName();
    /**
     * Only the presence of this extra is used: when it is present, onCreate logs a
     * push-notification launch.
     */
    private static final String PARAM_MESSAGE = "message";

    /**
     * These tags name the tabs in the TabHost and also select the branch in onTabChanged,
     * RequestListener, onCompleteRequest and onResume, so all of these must use the same values.
     */
    private static final String TAG_POINT = "point";
    private static final String TAG_BONUS = "bonus";
    private static final String TAG_HISTORY = "history";

    // データ取得完了したかのフラグ
    private boolean mCompletePointDetailReq = false;
    private boolean mCompletePointBonusReq = false;
    private boolean mCompletePointHistoryReq = false;

    /**
     * A non-null handle means that tab's request is in flight; onPause cancels it, and
     * onCompleteRequest clears it.
     */
    private IPLAssClient.RequestTask mPointDetailRequest;
    private IPLAssClient.RequestTask mPointBonusRequest;
    private IPLAssClient.RequestTask mPointHistoryRequest;
    /**
     * Set by onPause when it cancels at least one request; onResume checks this flag and then
     * clears it.
     */
    private boolean mRequestCancelled = false;

    /**
     * Stays null until the point summary request succeeds; bonus rows read it to decide whether
     * their rewardable icon is shown.
     */
    private MemberPoint mMemberPoint;
    /**
     * Created in prepareTabs and passed to HistoryTab.createIntent. Loaded history entries are
     * added through the HistoryTab's adapter, not through this list.
     */
    private ArrayList<MemberPointHistory> mPointHistoryList;

    private ArrayAdapter<MemberPointBonus> mBonusAdapter;

    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, PointInfoActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of this screen is reused and any
        // activities above it are finished, rather than a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent createIntent(Context context, String message) {
        final Intent intent = new Intent(context, PointInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARAM_MESSAGE, message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");

        super.onCreate(savedInstanceState);

        inflateContentView(R.layout.point_info);

        setTitleGlobalMenuButton();
        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();

        setTabHost(R.id.tab_host);

        // Runs after inflateContentView because it looks up the bonus ListView in the inflated
        // layout.
        initList();

        String message = getIntent().getStringExtra(PARAM_MESSAGE);
        if (message != null) {
            LogManager.getInstance().write("push_notification", "launched", null);
        }

        // Each branch logs the tab touch and then starts a request only if its completion flag is
        // false. A failed request also counts as complete, so selecting the tab again does not
        // request again.
        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                        
            @Override
            public void onTabChanged(String tabId) {
                if (TAG_POINT.equals(tabId)) {
                    LogManager.getInstance().write("point", "touch_tab",
                            Arrays.asList(new String[]{ "detail" }));
                    if (!mCompletePointDetailReq) {
                        final View progressLayout = findViewById(R.id.progress_layout_point);
                        progressLayout.setVisibility(View.VISIBLE);
                        mPointDetailRequest = PointClient.getPointDetail(new RequestListener<MemberPoint>(tabId,
                                progressLayout));
                    }
                } else if (TAG_BONUS.equals(tabId)) {
                    LogManager.getInstance().write("point", "touch_tab",
                            Arrays.asList(new String[]{ "reward" }));
                    if (!mCompletePointBonusReq) {
                        final View progressLayout = findViewById(R.id.progress_layout_bonus);
                        progressLayout.setVisibility(View.VISIBLE);
                        mPointBonusRequest = PointClient.getPointBonus(new RequestListener<List<MemberPointBonus>>(tabId,
                                progressLayout));
                    }
                } else if (TAG_HISTORY.equals(tabId)) {
                    LogManager.getInstance().write("point", "touch_tab",
                            Arrays.asList(new String[]{ "history" }));
                    if (!mCompletePointHistoryReq) {
                        // The history tab's progress layout belongs to the child HistoryTab
                        // activity, so it is looked up through the local activity manager by the
                        // tab tag.
                        final HistoryTab activity = (HistoryTab) getLocalActivityManager().getActivity(tabId);
                        final View progressLayout = activity.findViewById(R.id.progress_layout);
                        progressLayout.setVisibility(View.VISIBLE);
                        mPointHistoryRequest = PointClient.getPointHistory(new RequestListener<List<MemberPointHistory>>(tabId,
                                progressLayout));
                    }
                }
            }  
        }); 
    }

    @Override
    protected List<TabHost.TabSpec> prepareTabs() {
        // The order of the specs added here sets the tab order: point, bonus, history.
        final List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
        final TabHost tabhost = getTabHost();

        TabHost.TabSpec spec; 

        // ポイント詳細タブ
        spec = tabhost.newTabSpec(TAG_POINT)
            .setIndicator(CustomTabIndicator.create(this)
                    .text(R.string.point_tab_point).icon(R.drawable.list_icon_point))
            .setContent(R.id.point_tab);
        tabs.add(spec);

        // 特典詳細タブ
        spec = tabhost.newTabSpec(TAG_BONUS)
            .setIndicator(CustomTabIndicator.create(this)
                    .text(R.string.common_reward).icon(R.drawable.list_icon_item))
            .setContent(R.id.point_bonus_tab);
        tabs.add(spec);

        // ポイント利用履歴タブ
        mPointHistoryList = new ArrayList<MemberPointHistory>();
        // The history tab's content is an intent, so it runs as a separate child activity that the
        // other methods reach through getLocalActivityManager.
        final Intent historyTab = HistoryTab.createIntent(
                this, HistoryTab.HistoryType.POINT, mPointHistoryList);

        spec = tabhost.newTabSpec(TAG_HISTORY)
                .setIndicator(CustomTabIndicator.create(this)
                        .text(R.string.common_history_short).icon(R.drawable.list_icon_rireki))
                .setContent(historyTab);

        tabs.add(spec);

        return tabs;
    }

    private void initList() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        ListView bonus = (ListView) findViewById(R.id.listview_point_bonus);

        // The resource id is 0 because getView is overridden and inflates point_bonus_list_item
        // itself, so the base adapter's own layout lookup is never used.
        mBonusAdapter = new ArrayAdapter<MemberPointBonus>(this, 0, new ArrayList<MemberPointBonus>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                MemberPointBonus item = getItem(position);

                // A recycled convertView is reused as is, so every field below must be set on each
                // call to avoid showing stale values from an earlier row.
                if (v  == null) {
                    v = inflater.inflate(R.layout.point_bonus_list_item, null);
                }

                WebImageView icon = (WebImageView) v.findViewById(R.id.icon_image);
                // With an icon URL, the image is loaded into the download cache directory and the
                // placeholder is used as the error image; without one, the placeholder is shown
                // directly.
                if (item.getIconUrl() != null) {
                    icon.setErrorDrawable(getResources().getDrawable(R.drawable.pub_bin_item));
                    icon.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
                } else {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.pub_bin_item));
                }

                TextView title = (TextView) v.findViewById(R.id.item_label);
                title.setText(item.getName());

                TextView count = (TextView) v.findViewById(R.id.item_sub_digit);
                count.setText(String.valueOf(item.getCostPoint()));

                TextView getPeriod = (TextView) v.findViewById(R.id.period);
                final String periodText =  DateUtils.periodConvert(
                        item.getAvailablePeriodStart(), item.getAvailablePeriodEnd());
                getPeriod.setText(periodText);
                
                View rewardableIcon = v.findViewById(R.id.rewardable_icon);
                // The icon shows only after the point summary has loaded and the available points
                // cover the cost. For example, 500 available against a cost of 500 shows it, and a
                // cost of 501 hides it. INVISIBLE keeps the icon's space in the row.
                if (mMemberPoint != null
                        && mMemberPoint.getAvailablePoint() >= item.getCostPoint()) {
                    rewardableIcon.setVisibility(View.VISIBLE);
                } else {
                    rewardableIcon.setVisibility(View.INVISIBLE);
                }
                
                return v;
            }
        };

        bonus.setAdapter(mBonusAdapter);
        bonus.setOnItemClickListener(bonusItemOnClickListener);
    }

    /**
     * This is a field initializer, so it is assigned during construction, before onCreate calls
     * initList and attaches it to the list.
     */
    private AdapterView.OnItemClickListener bonusItemOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MemberPointBonus item = mBonusAdapter.getItem(position);
            // The bonus is wrapped in a BonusDetailItem so it can travel as the serializable extra
            // that BonusDetailActivity reads back.
            startActivity(BonusDetailActivity.createIntent(PointInfoActivity.this,
                    new BonusDetailItem(item)));
            LogManager.getInstance().write("point", "touch_cell",
                    Arrays.asList(new String[] { item.getPointBonusId() }));
        }
    };

    private void makePointTab(MemberPoint memberPoint) {
        // The main layout becomes visible only once point data has arrived.
        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
        
        // Stored before the adapter refresh at the end of this method, so bonus rows can compare
        // their cost against these points.
        mMemberPoint = memberPoint;
        //ランク画像
        WebImageView imageView = (WebImageView) findViewById(R.id.icon_image);
        // The rank icon is hidden when its URL is null or empty.
        if (memberPoint.getRankIconUrl() != null && memberPoint.getRankIconUrl().length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURL(memberPoint.getRankIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else {
            imageView.setVisibility(View.GONE);
        }
        
        //ランク
        TextView rankLabel = (TextView) findViewById(R.id.item_label);
        rankLabel.setText(getString(R.string.point_rank_name) + " " 
                + memberPoint.getRankName());

        //ポイント
        TextView activePoint = (TextView) findViewById(R.id.point_active_points_digit);
        activePoint.setText(convertPointString(memberPoint.getAvailablePoint()));

        TextView totalPoint = (TextView) findViewById(R.id.point_cumulative_points_digit);
        totalPoint.setText(convertPointString(memberPoint.getTotalPoint()));
        
        //次のランクまでのポイント
        TextView message = (TextView) findViewById(R.id.rank_message);
        // The next-rank message needs both values; if either is missing, the text is cleared.
        if (memberPoint.getPointsToNextRank() != null && memberPoint.getNextRankName() != null) {
            message.setText(getString(R.string.point_next_rank_format,
                    memberPoint.getPointsToNextRank(), memberPoint.getNextRankName()));
        } else {
            message.setText(null);
        }
        
        //ポイント有効期限
        TextView availablePeriod = (TextView) findViewById(R.id.available_period);
        // A null end date is shown as the common "unspecified" string instead of a date.
        if (memberPoint.getAvailablePeriodEnd() != null) {
            availablePeriod.setText(DateUtils.convert(
                    memberPoint.getAvailablePeriodEnd(),
                    this.getString(R.string.common_date_format)));
        } else {
            availablePeriod.setText(getString(R.string.common_unspecified));
        }
        
        //交換期間
        TextView availableGetPeriod = (TextView) findViewById(R.id.available_get_period);
        availableGetPeriod.setText(DateUtils.periodConvert(
                memberPoint.getAvailableGetPeriodStart(),
                memberPoint.getAvailableGetPeriodEnd()));
        
        // The bonus list may have loaded before the points, so it is redrawn here to update each
        // row's rewardable icon.
        if (mBonusAdapter != null) {
            mBonusAdapter.notifyDataSetChanged(); 
        }
        
    }

    /**
     * Returns "" for null, the digits for a positive value, and "0" for zero or any negative
     * value. For example, null gives "", -5 gives "0", and 1200 gives "1200".
     */
    private String convertPointString(Integer point) {
        if (point == null) {
            return "";
        }

        if (point > 0) {
            return point.toString();
        }

        return "0";
    }

    /**
     * One listener class serves all three requests. The tab id decides how the result is cast and
     * which views are updated, and the progress layout is the one that was shown when the request
     * started.
     */
    private class RequestListener<T> extends IPLAssClient.Listener<T> {
        private String mTabId;
        private View mProgressLayout;

        public RequestListener(String tabId, View progressLayout) {
            mTabId = tabId;
            mProgressLayout = progressLayout;
        }

        /**
         * The unchecked casts rely on the tab id matching the request it was created for: point
         * returns a MemberPoint, bonus returns a List of MemberPointBonus, and history returns a
         * List of MemberPointHistory.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onSucceeded(T result) throws IPLAssException {
            // A null result skips every view update but still marks the tab complete; for the
            // point and bonus tabs, the progress layout then stays visible.
            if (result != null) {
                if (TAG_POINT.equals(mTabId)) {
                    makePointTab((MemberPoint)result);
                    mProgressLayout.setVisibility(View.GONE);
                } else if (TAG_BONUS.equals(mTabId)) {
                    // Each add on the ArrayAdapter notifies the list view by default, so rows
                    // appear as they are added.
                    for (MemberPointBonus bonus : (List<MemberPointBonus>)result) {
                        mBonusAdapter.add(bonus);
                    }
                    mProgressLayout.setVisibility(View.GONE);
                } else if (TAG_HISTORY.equals(mTabId)) {
                    // History entries go into the child HistoryTab's adapter, and that tab's own
                    // progress methods report the outcome.
                    final HistoryTab activity = (HistoryTab) getLocalActivityManager().getActivity(mTabId);
                    List<MemberPointHistory> memberPointHistorys = (List<MemberPointHistory>)result;
                    for (MemberPointHistory history : memberPointHistorys) {
                        activity.getPointListAdapter().add(history);
                    }
                    
                    // An empty list shows the "no list" error, formatted with the point history
                    // label, in place of the progress indicator.
                    if (memberPointHistorys != null && memberPointHistorys.size()>0) {
                        activity.hideProgress();
                    } else {
                        activity.showProgressError(getString(R.string.common_history_no_list_error, getString(R.string.common_point_history)));
                    }
                }
            }
            // Called after every success, including a null result, so the tab is never requested
            // again.
            onCompleteRequest(mTabId);
        }

        @Override
        public void onFailed(IPLAssException ex) {
            // Only the spinner is hidden; the progress layout stays visible so its status area can
            // show the exception message.
            mProgressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            final TextView statusArea = (TextView) mProgressLayout.findViewById(R.id.status_area);
            statusArea.setText(ex.getMessage());
            // Marking a failure as complete means the tab keeps showing the error until the screen
            // is recreated.
            onCompleteRequest(mTabId);
        }
    }

    /**
     * Sets the tab's completion flag and drops its handle, so onPause has nothing to cancel and
     * neither onTabChanged nor onResume requests that tab again.
     */
    private void onCompleteRequest(String tabId) {
        if (TAG_POINT.equals(tabId)) {
            mCompletePointDetailReq = true;
            mPointDetailRequest = null;
        } else if (TAG_BONUS.equals(tabId)) {
            mCompletePointBonusReq = true;
            mPointBonusRequest = null;
        } else if (TAG_HISTORY.equals(tabId)) {
            mCompletePointHistoryReq = true;
            mPointHistoryRequest = null;
        } 
    }

    @Override
    protected void onPause() {
        // Each in-flight request is cancelled and its handle cleared, but the completion flags
        // stay false, so the affected tabs still count as not loaded.
        if (mPointDetailRequest != null) {
            mPointDetailRequest.cancel();
            mPointDetailRequest = null;
            mRequestCancelled = true;
        }
        if (mPointBonusRequest != null) {
            mPointBonusRequest.cancel();
            mPointBonusRequest = null;
            mRequestCancelled = true;
        }
        if (mPointHistoryRequest != null) {
            mPointHistoryRequest.cancel();
            mPointHistoryRequest = null;
            mRequestCancelled = true;
        }
        // The requests are cancelled before the superclass pause runs.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A request cancelled in onPause is issued again for the current tab; other tabs
        // request again when they are selected.
        if (mRequestCancelled) {
            mRequestCancelled = false;
            // The progress layout is not made visible here; it is left as onTabChanged set it,
            // because onPause does not hide it.
            final String tabId = getTabHost().getCurrentTabTag();
            // Each branch also requires that the tab is not complete and has no handle, so a
            // request that finished or is already running is not issued twice.
            if (TAG_POINT.equals(tabId) && !mCompletePointDetailReq && mPointDetailRequest == null) {
                mPointDetailRequest = PointClient.getPointDetail(new RequestListener<MemberPoint>(tabId,
                        findViewById(R.id.progress_layout_point)));
            } else if (TAG_BONUS.equals(tabId) && !mCompletePointBonusReq && mPointBonusRequest == null) {
                mPointBonusRequest = PointClient.getPointBonus(new RequestListener<List<MemberPointBonus>>(tabId,
                        findViewById(R.id.progress_layout_bonus)));
            } else if (TAG_HISTORY.equals(tabId) && !mCompletePointHistoryReq && mPointHistoryRequest == null) {
                // As in onTabChanged, the history progress layout is found inside the child
                // HistoryTab activity.
                final HistoryTab activity = (HistoryTab) getLocalActivityManager().getActivity(tabId);
                mPointHistoryRequest = PointClient.getPointHistory(new RequestListener<List<MemberPointHistory>>(tabId,
                        activity.findViewById(R.id.progress_layout)));
            }
        }
    }
}
