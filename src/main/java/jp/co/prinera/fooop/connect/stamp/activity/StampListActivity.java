/*
 * Shows stamp cards in three tabs (all, in use, bookmarked), each with its own list adapter and
 * its own background fetch. A tab's fetch starts the first time the tab is selected. Its callback
 * holds the cards and statuses until completion, then rebuilds that tab's list and shows a
 * progress, failure or no-data view. After a return from the detail screen or from the request
 * code REQUEST_FROM_BEACON, mNeedRenew makes the next onResume refetch the last-selected tab, and
 * clears the completion flags so the other tabs fetch again when next selected. After a fetch
 * completes, checkSetting may prompt once each for location and Bluetooth.
 */
package jp.co.prinera.fooop.connect.stamp.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.StampCardFetcher;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter;

/**
 * スタンプカード一覧画面.
 */
public class StampListActivity extends TabBaseGlobalMenuActivity {

    private static final String TAG = StampListActivity.class.getSimpleName();

    /**
     * Request codes for activities started for a result; onActivityResult dispatches on them, and
     * it has no case for REQUEST_WIFI_SETTING.
     */
    private static final int REQUEST_GPS_SETTING = 6;
    private static final int REQUEST_WIFI_SETTING = 7;
    private static final int REQUEST_BLUETOOTH_SETTING = 8;
    private static final int REQUEST_STAMP_DETAIL = 9;

    /**
     * Tab ids, matched in the tab listener, renew, onPostCreate and the per-tab view helpers; the
     * log entries use the different words "all", "participated" and "favorites".
     */
    private static final String TAG_ALL = "all";
    private static final String TAG_INUSE = "inuse";
    private static final String TAG_BOOKMARK = "bookmark";

    /**
     * Static, so the last tab the user selected outlives this instance and onPostCreate can
     * reselect it when the screen is created again.
     */
    private static String sLastTabTag;

    /**
     * Fetch in progress for each tab, or null when none is running; onCompleteFetcher and onPause
     * null them out.
     */
    private StampCardFetcher mAllFetcher;

    private StampCardFetcher mInuseFetcher;

    private StampCardFetcher mBookmarkFetcher;

    private StampListAdapter mAllAdapter;

    private StampListAdapter mInuseAdapter;

    private StampListAdapter mBookmarkAdapter;

    /**
     * True once a tab's fetch has finished, whether it succeeded or failed, so that reselecting
     * the tab does not fetch again; renew resets all three.
     */
    private boolean mCompleteFetcherAll = false;

    private boolean mCompleteFetcherInuse = false;

    private boolean mCompleteFetcherBookmark = false;

    /**
     * Stays true until the first tab-change event, so that event is not stored in sLastTabTag and
     * onResume skips its refresh work until then.
     */
    private boolean mLaunchFirst = true;

    /**
     * One-shot prompt flags read by checkSetting; each is cleared the first time its branch runs.
     */
    private boolean mBleSettingFlg = false;
    private boolean mGPSSettingFlg = false;

    /**
     * Set when a child screen returns, and cleared only when all three tabs have completed a fetch
     * again.
     */
    private boolean mNeedRenew = false;

    /**
     * 一覧画面起動のインテント作成.
     *
     * @param context Context
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and clears the activities
        // above it, so navigation does not stack duplicate list screens.
        Intent intent = new Intent(context, StampListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        // Both flags are taken once at creation; checkSetting later reads and clears them.
        mBleSettingFlg = this.isBluetoothAvailable();
        mGPSSettingFlg = !(this.isGPSAvailable());
        inflateContentView(R.layout.stamp_list);
        setTitleGlobalMenuButton();
        setTitleMachiTweetButton();        
        setTitleMyCodeButton();
        showTitleLogo();
        setTabHost(R.id.tab_host);
        initList();
        // Fetches the new-content flags once per creation; mGetNewContentCallback passes the
        // result to all three adapters, and onPause cancels the request if it is still pending.
        mGetNewConentRequestTask = CommonClient.getNewContent(StaticTables.ContentType.STAMP_CARD, null,
                mGetNewContentCallback);
        // The listener is added after setTabHost and initList, so the adapters it passes to
        // makeFetcherCallback already exist.
        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (TAG_ALL.equals(tabId)) {
                    LogManager.getInstance().write("stamp_card_list", "touch_tab", Arrays.asList("all"));
                    // Fetches only if this tab has not completed since creation or since the last
                    // renew.
                    if (!mCompleteFetcherAll) {
                        // During a renew the progress overlay is not forced on when the tab is
                        // selected; the callback's onStarted still shows it for a network fetch.
                        if (!mNeedRenew) {
                            findViewById(R.id.progress_layout_all).setVisibility(View.VISIBLE);
                        }
                        mAllFetcher = new StampCardFetcher();
                        mAllFetcher.getAllStampCardList(makeFetcherCallback(tabId, mAllAdapter));
                    }
                } else if (TAG_INUSE.equals(tabId)) {
                    LogManager.getInstance().write("stamp_card_list", "touch_tab", Arrays.asList("participated"));
                    if (!mCompleteFetcherInuse) {
                        if (!mNeedRenew) {
                            findViewById(R.id.progress_layout_inuse).setVisibility(View.VISIBLE);                            
                        }
                        mInuseFetcher = new StampCardFetcher();
                        mInuseFetcher.getAvailableStampCardList(makeFetcherCallback(tabId, mInuseAdapter));
                    }
                } else if (TAG_BOOKMARK.equals(tabId)) {
                    LogManager.getInstance().write("stamp_card_list", "touch_tab", Arrays.asList("favorites"));
                    if (!mCompleteFetcherBookmark) {
                        if (!mNeedRenew) {
                            findViewById(R.id.progress_layout_bookmark).setVisibility(View.VISIBLE);
                        }
                        mBookmarkFetcher = new StampCardFetcher();
                        mBookmarkFetcher.getBookmarkedStampCardList(makeFetcherCallback(tabId, mBookmarkAdapter));
                    }
                }
                // The first event after creation is not stored, so a default selection cannot
                // overwrite the tab remembered from an earlier instance.
                if (!mLaunchFirst) {
                    sLastTabTag = tabId;
                }
                mLaunchFirst = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing runs until the first tab event has cleared mLaunchFirst. After that, bookmark
        // flags are copied again from Bookmarker, since they may have changed on another screen.
        if (!mLaunchFirst) {
            if (mAllAdapter != null) {
                mergeBookmarkData(mAllAdapter);
            }
            if (mInuseAdapter != null) {
                mergeBookmarkData(mInuseAdapter);
            }
            if (mBookmarkAdapter != null) {
                mergeBookmarkData(mBookmarkAdapter);
            }
            // Example: after a return from the detail screen, onActivityResult sets mNeedRenew,
            // and the onResume that follows refetches the remembered tab.
            if (mNeedRenew) {
                renew();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle state) {
        super.onPostCreate(state);
        // Reselects the tab remembered in the static field; if it is null, the host's default tab
        // stays selected.
        if (TAG_ALL.equals(sLastTabTag)) {
            getTabHost().setCurrentTabByTag(TAG_ALL);         
        } else if (TAG_INUSE.equals(sLastTabTag)) {
            getTabHost().setCurrentTabByTag(TAG_INUSE);
        } else if (TAG_BOOKMARK.equals(sLastTabTag)) {
            getTabHost().setCurrentTabByTag(TAG_BOOKMARK);
        }
    }

    @Override
    protected List<TabHost.TabSpec> prepareTabs() {
        // The order of the list sets the tab order: all, in use, then bookmarks. Each spec binds a
        // tag to its content view.
        List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
        TabHost tabhost = getTabHost();

        TabHost.TabSpec spec = tabhost.newTabSpec(TAG_ALL).setIndicator(CustomTabIndicator
                .create(this).text(R.string.stamp_card_list_tab_all).icon(R.drawable.list_icon_all))
                .setContent(R.id.stamp_tab_all);

        tabs.add(spec);
        spec = tabhost.newTabSpec(TAG_INUSE).setIndicator(CustomTabIndicator.create(this)
                .text(R.string.stamp_card_list_tab_participated).icon(R.drawable.list_icon_use))
                .setContent(R.id.stamp_tab_inuse);
        tabs.add(spec);

        spec = tabhost.newTabSpec(TAG_BOOKMARK).setIndicator(CustomTabIndicator.create(this)
                .text(R.string.common_favorites).icon(R.drawable.list_icon_favorite))
                .setContent(R.id.stamp_tab_bookmark);
        tabs.add(spec);

        return tabs;
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_BLUETOOTH_SETTING:
        // Returning from the Bluetooth or location settings screen moves checkSetting on to its
        // next prompt, because the flag it acted on was already cleared.
        case REQUEST_GPS_SETTING:
            checkSetting();
            break;
        case REQUEST_STAMP_DETAIL:
        // Returning from a stamp detail or from REQUEST_FROM_BEACON marks the lists as stale; the
        // refetch waits for onResume.
        case REQUEST_FROM_BEACON:
            // 次回表示時に一覧を再取得する
            mNeedRenew = true;
            break;
        }
    }

    /**
     * Each ListView starts with an empty list that createBasicData fills in place. The all and
     * bookmark adapters use PeriodType.AVAILABLE_GET, while the in-use adapter uses AVAILABLE.
     */
    private void initList() {
        ListView allStampsList = (ListView)findViewById(R.id.listview_stamp_all);
        mAllAdapter = new StampListAdapter(this,
                new ArrayList<StampListAdapter.StampListItem>(), StampListAdapter.PeriodType.AVAILABLE_GET);
        allStampsList.setAdapter(mAllAdapter);
        allStampsList.setOnItemClickListener(mItemClickListener);

        ListView inuseStampList = (ListView)findViewById(R.id.listview_stamp_inuse);
        mInuseAdapter = new StampListAdapter(this,
                new ArrayList<StampListAdapter.StampListItem>(), StampListAdapter.PeriodType.AVAILABLE);
        inuseStampList.setAdapter(mInuseAdapter);
        inuseStampList.setOnItemClickListener(mItemClickListener);

        ListView bookmarkStampList = (ListView)findViewById(R.id.listview_stamp_bookmark);
        mBookmarkAdapter = new StampListAdapter(this,
                new ArrayList<StampListAdapter.StampListItem>(), StampListAdapter.PeriodType.AVAILABLE_GET);
        bookmarkStampList.setAdapter(mBookmarkAdapter);
        bookmarkStampList.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Builds one callback per fetch, tied to a tab tag and its adapter. The callback keeps cards
     * and statuses in its own fields until onCompleted applies them, so results for one tab never
     * reach another tab's adapter.
     */
    private StampCardFetcher.Callback makeFetcherCallback(final String tag, final StampListAdapter adapter) {
        return new StampCardFetcher.Callback() {

            Map<String, StampCardStatus> mSatuses;
            List<StampCard> mStampCards;

            @Override
            public void onStarted(StampCardFetcher.From from) {
                // The progress view is shown only for network fetches, not for other sources.
                if (StampCardFetcher.From.NET.equals(from)) {
                    setProgress(tag);
                }
            }

            @Override
            public void onFetched(List<StampCard> stampCards, StampCardFetcher.From from) {
                Log.v(TAG, "onFetched " + from);
                mStampCards = stampCards;
            }

            @Override
            public void onFetchedStatus(Map<String, StampCardStatus> statuses) {
                Log.v(TAG, "onFetchedStatus");
                mSatuses = statuses;
            }

            @Override
            public void onCompleted() {
                Log.v(TAG, "onCompleted");
                // Cards are rebuilt only when the fetch returned at least one card. Statuses are
                // then applied to the rebuilt list, and bookmarks are merged last, so each step
                // overwrites the one before it.
                if ((mStampCards != null) && (mStampCards.size() > 0)) {
                    createBasicData(mStampCards, adapter);
                }
                if ((mSatuses != null) && (mSatuses.size() > 0)) {
                    updateStatus(mSatuses, adapter);
                }
                mergeBookmarkData(adapter);
                adapter.notifyDataSetChanged();
                // The tab is marked complete before the empty check, so an empty result is not
                // fetched again on reselection; setNoStatus then shows the tab's no-data text.
                onCompleteFetcher(tag);
                if ((mStampCards == null) || (mStampCards.size() <= 0)) {
                    StampListActivity.this.setNoStatus(tag);
                }
                // The settings prompts run only after a fetch has completed, not while the list is
                // loading.
                checkSetting();
            }

            @Override
            public void onFailed(
                    IPLAssException e, StampCardFetcher.From from, StampCardFetcher.ErrorLevel level) {
                Log.v(TAG, "onFailed " + from + " " + level, e);
                // A failure also marks the tab complete, so reselecting it does not retry until
                // renew clears the flag. Levels other than ERROR only hide the progress view.
                onCompleteFetcher(tag);
                if (StampCardFetcher.ErrorLevel.ERROR.equals(level)) {
                    // The dialog's click listener is empty, so tapping only dismisses it.
                    StampListActivity.this.showErrorDialog(e.getMessage(),
                            new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    setErrorStatus(tag);
                }
            }
        };
    }

    /**
     * Sets every item's bookmark flag from Bookmarker by spot id, both true and false, so items
     * un-bookmarked elsewhere are cleared too. An empty adapter is skipped.
     */
    private void mergeBookmarkData(StampListAdapter adapter) {
        if (!adapter.isEmpty()) {
            List<StampListAdapter.StampListItem> list = adapter.getList();
            for (StampListAdapter.StampListItem item : list) {
                if (Bookmarker.getInstance().isBookmarked(item.getStampCard().getSpotId())) {
                    item.setBookmarked(true);
                } else {
                    item.setBookmarked(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns cards into list items using spot data from FocoBuildingMap. Example: if three cards
     * come in and one spot id is missing from the map, only two items are listed.
     */
    private void createBasicData(List<StampCard> stampCards, StampListAdapter adapter) {
        if (stampCards != null) {
            FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
            List<StampListAdapter.StampListItem> itemList = new ArrayList<StampListAdapter.StampListItem>();
            Bookmarker bookmarker = Bookmarker.getInstance();
            for (StampCard stamp : stampCards) {
                StampListAdapter.StampListItem item = new StampListAdapter.StampListItem(stamp);
                Spot spot = buildingMap.getSpot(stamp.getSpotId());
                if (spot != null) {
                    item.setIconUrl(spot.getThumbnailUrlList());
                    item.setTitle(spot.getName());
                    // Only sets the flag to true; mergeBookmarkData, which runs later in
                    // onCompleted, sets both values.
                    if (bookmarker.isBookmarked(stamp.getSpotId())) {
                        item.setBookmarked(true);
                    }
                    itemList.add(item);
                }
            }
            // Uses the natural order of StampListItem. The adapter's own list is cleared and
            // refilled rather than replaced, so the adapter keeps the same list object.
            Collections.sort(itemList);
            adapter.getList().clear();
            adapter.getList().addAll(itemList);
        }
    }

    private void updateStatus(Map<String, StampCardStatus> statuses, StampListAdapter adapter) {
        if ((statuses != null) && (statuses.size() > 0)) {
            List<StampListAdapter.StampListItem> list = adapter.getList();
            for (StampListAdapter.StampListItem item : list) {
                // Statuses are looked up by item id; an item whose id is missing from the map gets
                // a null status from Map.get.
                item.setStatus(statuses.get(item.getId()));
            }
        }
    }

    /**
     * Clears the tab's fetcher reference so onPause does not cancel a finished fetch, hides its
     * progress view and marks it complete.
     */
    private void onCompleteFetcher(String tag) {
        if (TAG_ALL.equals(tag)) {
            mAllFetcher = null;
            findViewById(R.id.progress_layout_all).setVisibility(View.GONE);
            mCompleteFetcherAll = true;
        } else if (TAG_INUSE.equals(tag)) {
            mInuseFetcher = null;
            findViewById(R.id.progress_layout_inuse).setVisibility(View.GONE);
            mCompleteFetcherInuse = true;
        } else if (TAG_BOOKMARK.equals(tag)) {
            mBookmarkFetcher = null;
            findViewById(R.id.progress_layout_bookmark).setVisibility(View.GONE);
            mCompleteFetcherBookmark = true;
        }
        // mNeedRenew stays true until all three tabs have completed again after a renew. Example:
        // a renew from the in-use tab refetches only that tab, and the flag is cleared once the
        // all and bookmark tabs have also been selected and have finished.
        if (mCompleteFetcherAll && mCompleteFetcherInuse && mCompleteFetcherBookmark) {
            mNeedRenew = false;
        }
    }

    /**
     * Each tab has its own progress and failure layouts. These three helpers choose the pair by
     * tag and do nothing for an unknown tag.
     */
    private void setProgress(String tag) {
        View progressView = null;
        View failedView = null;
        if (TAG_ALL.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_all);
            failedView = findViewById(R.id.failed_layout_all);
        } else if (TAG_INUSE.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_inuse);
            failedView = findViewById(R.id.failed_layout_inuse);
        } else if (TAG_BOOKMARK.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_bookmark);
            failedView = findViewById(R.id.failed_layout_bookmark);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Hides a failure message left from an earlier attempt while the tab loads again.
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
    }

    private void setErrorStatus(String tag) {
        View progressView = null;
        View failedView = null;
        if (TAG_ALL.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_all);
            failedView = findViewById(R.id.failed_layout_all);
        } else if (TAG_INUSE.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_inuse);
            failedView = findViewById(R.id.failed_layout_inuse);
        } else if (TAG_BOOKMARK.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_bookmark);
            failedView = findViewById(R.id.failed_layout_bookmark);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(View.VISIBLE);
            // The failure layout's status_area text view is shared, so the generic failed text
            // here and the no-data text in setNoStatus take turns in it.
            TextView textView = (TextView)failedView.findViewById(R.id.status_area);
            textView.setText(R.string.webapi_080_001_failed);
        }
    }

    private void setNoStatus(String tag) {
        View progressView = null;
        View failedView = null;
        // This default applies only when the tag matches no tab, and in that case no view is found
        // to show it.
        int textId = R.string.webapi_080_001_failed;
        if (TAG_ALL.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_all);
            failedView = findViewById(R.id.failed_layout_all);
            textId = R.string.stamp_card_no_data_all;
        } else if (TAG_INUSE.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_inuse);
            failedView = findViewById(R.id.failed_layout_inuse);
            textId = R.string.stamp_card_no_data_inuse;
        } else if (TAG_BOOKMARK.equals(tag)) {
            progressView = findViewById(R.id.progress_layout_bookmark);
            failedView = findViewById(R.id.failed_layout_bookmark);
            textId = R.string.stamp_card_no_data_bookmark;
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(View.VISIBLE);
            TextView textView = (TextView)failedView.findViewById(R.id.status_area);
            textView.setText(textId);
        }
    }

    @Override
    protected void onPause() {
        // Cancels each running fetch and the new-content request and nulls the reference. The
        // completion flags are set only in onCompleteFetcher, so a tab whose fetch was cancelled
        // before completing keeps its flag false.
        if (mAllFetcher != null) {
            mAllFetcher.cancel();
            mAllFetcher = null;
        }
        if (mInuseFetcher != null) {
            mInuseFetcher.cancel();
            mInuseFetcher = null;
        }
        if (mBookmarkFetcher != null) {
            mBookmarkFetcher.cancel();
            mBookmarkFetcher = null;
        }
        if (mGetNewConentRequestTask != null) {
            mGetNewConentRequestTask.cancel();
            mGetNewConentRequestTask = null;
        }
        super.onPause();
    }

    /**
     * GPS/BLEのオンオフ設定を確認.
     */
    public void checkSetting() {

        // Location is handled before Bluetooth. Each flag is cleared before acting, so each prompt
        // appears at most once per instance, and the recursive calls here end because both flags
        // eventually become false.
        if (mGPSSettingFlg) {
            Log.d(TAG, "mGPSSettingFlg = true");
            mGPSSettingFlg = false;
            FocoMessage msg = new FocoMessage(this);
            View.OnClickListener positiveListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent callGPSSettingIntent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The result returns to onActivityResult as REQUEST_GPS_SETTING, which calls
                    // checkSetting again to reach the Bluetooth step.
                    startActivityForResult(callGPSSettingIntent, REQUEST_GPS_SETTING);
                }
            };
            View.OnClickListener cancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel skips the location settings screen but still moves on to the
                    // Bluetooth branch, since mGPSSettingFlg is already false.
                    checkSetting();
                }
            };
            msg.show(getString(R.string.message_enable_GPS),
                    getString(R.string.kCaption_Settings), positiveListener,
                    getString(R.string.kCaption_Cancel), cancelListener);

        } else {
            if (mBleSettingFlg) {
                Log.d(TAG, "mBleSettingFlg = true");
                mBleSettingFlg = false;
                // The Bluetooth enable request is made only when location is available. Otherwise
                // the recursive call finds both flags false and returns without doing anything.
                if (isGPSAvailable()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_SETTING);
                } else {
                    checkSetting();
                }
            }
        }
    }

    /**
     * WIFI設定画面を開く.
     */
    public void openWifiSetting() {
        // No case in onActivityResult handles REQUEST_WIFI_SETTING, so this screen's result is
        // ignored.
        Intent enableWifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(enableWifiIntent, REQUEST_WIFI_SETTING);
    }

    private void renew() {
        // Refetches only the remembered tab, or the all tab when no tab has been stored. All three
        // flags are then reset, so the other tabs refetch the next time they are selected.
        if ((sLastTabTag == null) || (TAG_ALL.equals(sLastTabTag))) {
            mAllFetcher = new StampCardFetcher();
            mAllFetcher.getAllStampCardList(makeFetcherCallback(TAG_ALL, mAllAdapter));
        } else if (TAG_INUSE.equals(sLastTabTag)) {
            mInuseFetcher = new StampCardFetcher();
            mInuseFetcher.getAvailableStampCardList(makeFetcherCallback(TAG_INUSE, mInuseAdapter));
        } else if (TAG_BOOKMARK.equals(sLastTabTag)) {
            mBookmarkFetcher = new StampCardFetcher();
            mBookmarkFetcher.getBookmarkedStampCardList(makeFetcherCallback(TAG_BOOKMARK, mBookmarkAdapter));
        }
        mCompleteFetcherAll = false;
        mCompleteFetcherInuse = false;
        mCompleteFetcherBookmark = false;
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Non-members get the registration dialog instead of the detail screen.
            if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                showPleaseRegisterDialog();
            } else {
                // The item is read from the tapped list's own adapter, so the one listener serves
                // all three lists.
                StampListAdapter.StampListItem item = (StampListAdapter.StampListItem) ((Adapter) parent.getAdapter())
                        .getItem(position);
                Intent intent = StampDetailActivity.createIntent(StampListActivity.this, item);
                // The detail screen is started for a result so that returning from it triggers a
                // renew through onActivityResult.
                startActivityForResult(intent, REQUEST_STAMP_DETAIL);
                LogManager.getInstance().write("stamp_card_list", "touch_cell", Arrays.asList(item.getStampCard().getStampCardId()));
            }
        }
    };

    private IPLAssClient.RequestTask mGetNewConentRequestTask;

    /**
     * Passes the new-content flags to all three adapters. The task reference is nulled on success
     * and on failure so onPause does not cancel a finished request.
     */
    private IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>> mGetNewContentCallback = new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {
        @Override
        public void onSucceeded(Map<String, StaticTables.NewContentFlagType> typeMap) throws IPLAssException {
            mAllAdapter.setNewContents(typeMap);
            mInuseAdapter.setNewContents(typeMap);
            mBookmarkAdapter.setNewContents(typeMap);
            mGetNewConentRequestTask = null;
        }

        @Override
        public void onFailed(IPLAssException e) {
            mGetNewConentRequestTask = null;
        }
    };

}
