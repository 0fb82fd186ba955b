package jp.co.prinera.fooop.connect.globalmenu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.globalmenu.activity.MenuItem;

/**
 * グローバルメニューの1行(アイコン、タイトル、バッジ)を描くクラス
 * メニュー定義(raw/menu)の displayClassName でクラスを選ぶ。
 */
public class MenuCellDrawer {
	private static final String TAG = MenuCellDrawer.class.getSimpleName();

	private final Context mContext;

	public MenuCellDrawer(Context context) {
		mContext = context;
	}

	/**
	 * displayClassName のクラス(パッケージ省略時はこのパッケージ)を生成する。
	 * 見つからない場合はこのクラスを使う。
	 * @param displayClassName 表示するメニューセルのクラス名
	 * @param context コンテキスト
	 * @return メニューセル
	 */
	public static MenuCellDrawer create(String displayClassName, Context context) {
		if (displayClassName != null) {
			String defaultName = MenuCellDrawer.class.getName();
			String className = displayClassName.indexOf('.') < 0
					? defaultName.substring(0, defaultName.lastIndexOf('.') + 1) + displayClassName : displayClassName;
			try {
				Class<?> clazz = Class.forName(className);
				if (MenuCellDrawer.class.isAssignableFrom(clazz)) {
					return (MenuCellDrawer) clazz.getConstructor(Context.class).newInstance(context);
				}
			} catch (Exception e) {
				Log.w(TAG, "failed to create menu cell " + displayClassName, e);
			}
		}
		return new MenuCellDrawer(context);
	}

	/**
	 * メニュー項目の行を返す
	 * @param item メニュー項目
	 * @param convertView 再利用する行
	 * @param parent 親
	 * @return 行
	 */
	public View getView(MenuItem item, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.global_menu_list_cell, parent, false);
		}

		// アイコン(指定がなければ非表示)
		ImageView icon = (ImageView) v.findViewById(R.id.thumbnail_image);
		int iconId = item.getIconResourceId();
		if (iconId != 0) {
			icon.setImageResource(iconId);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setImageDrawable(null);
			icon.setVisibility(View.INVISIBLE);
		}

		// タイトル
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(item.getCaptionName());

		// 件数バッジ(1件以上のときのみ)
		TextView count = (TextView) v.findViewById(R.id.value);
		Integer badgeCount = item.getBadgeCount();
		if (item.getBadgeName() == MenuItem.BadgeName.NUMBER && badgeCount != null && badgeCount > 0) {
			count.setText(String.valueOf(badgeCount));
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}

		// NEWバッジ
		View newBadge = v.findViewById(R.id.text);
		newBadge.setVisibility(item.getBadgeName() == MenuItem.BadgeName.NEW && item.isShowNewBadge()
				? View.VISIBLE : View.GONE);

		// 下位層があれば矢印
		View arrow = v.findViewById(R.id.arrow_image);
		arrow.setVisibility(item.getMenuItems() != null ? View.VISIBLE : View.GONE);

		return v;
	}
}
