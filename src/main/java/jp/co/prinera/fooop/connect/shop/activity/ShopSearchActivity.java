/*
 * Builds the shop search screen as a tab host with three tabs (by category, by floor and
 * alphabetical), each backed by its own activity launched through an intent. onCreate inflates the
 * layout and sets the title bar buttons before calling setTabHost, and prepareTabs supplies the
 * tab specs in display order. createIntent reuses an existing instance of the screen rather than
 * stacking a new one.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseGlobalMenuActivity;

/**
 * ショップ検索画面.
 * 
 */

public class ShopSearchActivity extends TabBaseGlobalMenuActivity {
    private static final String TAG = ShopSearchActivity.class.getSimpleName();

    private static final String TAG_CATEGORY = "category";
    private static final String TAG_FLOOR = "floor";
    private static final String TAG_SEARCH = "search";

    /**
     * ショップ検索画面表示用インテントを作成する。
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ShopSearchActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, any activities above an existing instance are
        // finished and that instance receives the intent, instead of a new copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        inflateContentView(R.layout.shop_search);

        setTitleGlobalMenuButton();
        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();

        // The tab host is attached only after the layout that contains R.id.tab_host has been
        // inflated.
        setTabHost(R.id.tab_host);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<TabHost.TabSpec> prepareTabs() {
        // The order in which specs are added is the order of the tabs: category, floor, then
        // alphabetical. The tag strings identify each tab inside the TabHost.
        List<TabHost.TabSpec> tabSpecs = new ArrayList<TabHost.TabSpec>();

        TabHost tabhost = getTabHost();
        Intent intent;
        TabHost.TabSpec tab;

        // Each tab's content is a separate activity started by the tab host, not a view built
        // here.
        intent = new Intent(this, CategoryTab.class);
        tab = tabhost.newTabSpec(TAG_CATEGORY)
                .setIndicator(CustomTabIndicator.create(this).text(R.string.shop_search_tab_by_category).icon(R.drawable.list_icon_category))
                .setContent(intent);
        tabSpecs.add(tab);

        intent = new Intent(this, FloorTab.class);
        tab = tabhost.newTabSpec(TAG_FLOOR)
                .setIndicator(CustomTabIndicator.create(this).text(R.string.shop_search_tab_by_floor).icon(R.drawable.list_icon_floor))
                .setContent(intent);
        tabSpecs.add(tab);

        intent = new Intent(this, SearchTab.class);
        tab = tabhost.newTabSpec(TAG_SEARCH)
                .setIndicator(CustomTabIndicator.create(this).text(R.string.shop_search_tab_alphabetical).icon(R.drawable.list_icon_50on))
                .setContent(intent);
        tabSpecs.add(tab);

        return tabSpecs;
    }

}
