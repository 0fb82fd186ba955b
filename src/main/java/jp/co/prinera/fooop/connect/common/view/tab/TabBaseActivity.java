package jp.co.prinera.fooop.connect.common.view.tab;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.widget.TabHost;

import java.util.List;

import jp.co.prinera.fooop.connect.base.activity.BaseActivity;

/**
 * タブ画面の基底Activityクラス
 * タブの中身には子Activity(LocalActivityManagerで管理)も使える。
 */
public abstract class TabBaseActivity extends BaseActivity {

    private static final String STATES_KEY = "android:states";

    private LocalActivityManager mLocalActivityManager;

    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocalActivityManager = new LocalActivityManager(this, true);
        Bundle states = savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null;
        mLocalActivityManager.dispatchCreate(states);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = mLocalActivityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle(STATES_KEY, state);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    /**
     * レイアウト中のTabHostを設定する。prepareTabs()のタブは onPostCreate で追加する
     * (サブクラスの onCreate が設定したリスナーに最初のタブが通知され、
     * サブクラスの onPostCreate がタブを切り替えられるように)
     * @param tabHostId TabHostのID
     */
    protected void setTabHost(int tabHostId) {
        mTabHost = (TabHost) findViewById(tabHostId);
        mTabHost.setup(mLocalActivityManager);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mTabHost == null) {
            return;
        }
        List<TabHost.TabSpec> tabs = prepareTabs();
        // タブを持たない画面は null を返す
        if (tabs != null) {
            for (TabHost.TabSpec spec : tabs) {
                mTabHost.addTab(spec);
            }
        }
    }

    protected TabHost getTabHost() {
        return mTabHost;
    }

    protected LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    /**
     * 表示するタブを準備する
     * @return タブのリスト
     */
    protected abstract List<TabHost.TabSpec> prepareTabs();
}
