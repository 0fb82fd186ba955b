package jp.co.prinera.fooop.connect.globalmenu.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;
import jp.co.prinera.fooop.connect.globalmenu.activity.MenuItem;

/**
 * グローバルメニューのリストのアダプタ
 * 各行は項目のメニューセル(MenuCellDrawer)が描く。
 */
public class GlobalMenuListAdapter extends BaseAdapter {

	private final GlobalMenuActivity mActivity;
	private final List<MenuItem> mItems;

	public GlobalMenuListAdapter(GlobalMenuActivity activity, List<MenuItem> items) {
		mActivity = activity;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem item = getItem(position);
		return item.getCellDrawer(mActivity).getView(item, convertView, parent);
	}
}
