/*
 * Holds the settings of one global-menu entry: tag, action string, icon and title resource names,
 * badge style and state, a member-only flag, and child entries that make the menu a tree. Icon and
 * title are looked up by name in the app's own package through the application context each time
 * they are read. An unknown name gives 0 for the icon, and for the title it falls back to the tag.
 * The cell drawer is built from the display class name on first request and reused after that.
 */
package jp.co.prinera.fooop.connect.globalmenu.activity;

import android.content.Context;
import android.content.res.Resources;

import com.zalsavel.pochi.FocoApp;

import jp.co.prinera.fooop.connect.common.util.EnumUtils;
import jp.co.prinera.fooop.connect.globalmenu.view.MenuCellDrawer;

/**
 * グローバルメニューの各項目の情報を保持するクラス
 */
public class MenuItem {
	/**
	 * タグ文字列
	 */
	private String tag;

	/**
	 * 表示するメニューセルのクラス名
	 */
	private String displayClassName;

	/**
	 * 呼び出すアクティビティのaction
	 */
	private String action;

	/**
	 * ResIdではなく文字列名でアイコン指定出来るようにする。
	 */
	private String iconResourceName;

	/**
	 * ResIdではなく文字列名でタイトル指定出来るようにする。
	 */
	private String titleResourceName;

	/**
	 * バッジの表示形式
	 */
	private BadgeName badgeName;

	/**
	 * バッジの表示を更新するアクションを設定
	 */
	private String badgeRefreshAction;

	/**
	 * 下位層のメニューアイテム
	 */
	private MenuItem[] menuItems;

	/**
	 * バッジに表示する件数
	 */
	private Integer badgeCount;

	/**
	 * 未読コンテンツがあるか
	 */
	private boolean newBadge;

	/**
	 * 会員のみ可能かのflag
	 */
	private boolean isMemberOnly;

	/**
	 * Cache for getCellDrawer. It stays null until the first call and is not reset when
	 * setDisplayClassName changes the class name later.
	 */
	private MenuCellDrawer mCellDrawer;

	public int getIconResourceId() {
		Resources r = FocoApp.getContext().getResources();
		String packageName = FocoApp.getContext().getPackageName();
		// Returns 0 when the name is null. getIdentifier also returns 0 when no drawable has that
		// name, so callers must treat 0 as no icon.
		return (iconResourceName != null) ? r.getIdentifier(iconResourceName, "drawable", packageName) : 0;
	}

	public String getCaptionName() {
		Resources r = FocoApp.getContext().getResources();
		String packageName = FocoApp.getContext().getPackageName();
		int id = (titleResourceName != null) ? r.getIdentifier(titleResourceName, "string", packageName) : 0;
		// Falls back to the tag when no title name is set and when the name matches no string
		// resource; for example, titleResourceName "foo" with no such string returns the tag.
		return (id == 0) ? tag : r.getString(id);
	}

	public MenuCellDrawer getCellDrawer(Context con) {
		// Once a drawer is cached, the context passed to later calls is ignored.
		if (mCellDrawer != null) {
			return mCellDrawer;
		}

		mCellDrawer = MenuCellDrawer.create(displayClassName, con);
		return mCellDrawer;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDisplayClassName() {
		return displayClassName;
	}

	public void setDisplayClassName(String displayClassName) {
		this.displayClassName = displayClassName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getIconResourceName() {
		return iconResourceName;
	}

	public void setIconResourceName(String iconResourceName) {
		this.iconResourceName = iconResourceName;
	}

	public String getTitleResourceName() {
		return titleResourceName;
	}

	public void setTitleResourceName(String titleResourceName) {
		this.titleResourceName = titleResourceName;
	}

	public BadgeName getBadgeName() {
		return badgeName;
	}

	public void setBadgeName(BadgeName badgeName) {
		this.badgeName = badgeName;
	}

	public String getBadgeRefreshAction() {
		return badgeRefreshAction;
	}

	public void setBadgeRefreshAction(String badgeRefreshAction) {
		this.badgeRefreshAction = badgeRefreshAction;
	}

	/**
	 * May be null when no lower-level items were set. The stored array itself is returned, so
	 * changes to it affect this item.
	 */
	public MenuItem[] getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(MenuItem[] menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * Boxed so it can be null when no count has been set.
	 */
	public Integer getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(Integer badgeCount) {
		this.badgeCount = badgeCount;
	}

	public boolean isShowNewBadge() {
		return newBadge;
	}

	public void setShowNewBadge(boolean newBadge) {
		this.newBadge = newBadge;
	}

	public boolean isMemberOnly() {
		return isMemberOnly;
	}

	public void setMemberOnly(boolean isMemberOnly) {
		this.isMemberOnly = isMemberOnly;
	}

	/**
	 * バッジの表示形式
	 */
	public enum BadgeName implements EnumUtils.Identifiable<String> {
		/**
		 * Each constant carries a lowercase string id, which getId returns as required by
		 * EnumUtils.Identifiable.
		 */
		NONE("none"),
		NUMBER("number"),
		NEW("new"),
		;

		private String mId;

		BadgeName(String id) {
			mId = id;
		}

		@Override
		public String getId() {
			return mId;
		}
	}
}
