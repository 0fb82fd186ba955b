package jp.co.prinera.fooop.connect.globalmenu.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.InformationClient;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.globalmenu.view.GlobalMenuListAdapter;
import jp.co.prinera.fooop.connect.globalmenu.view.NavDrawer;
import jp.co.prinera.fooop.connect.init.view.ProfileGridViewImageAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * グローバルメニュー画面の基底Activityクラス
 */
public class GlobalMenuActivity extends BaseActivity {

	// グローバルメニューのドロワー
	protected NavDrawer mNavDrawer;

	// アプリ毎のレイアウト(content)を包含するエリア
	private FrameLayout mContainer;

	// ページフリッピングに必要なオブジェクト
	private ViewFlipper mViewFlipper;

	// ユーザーステータスエリアに必要なオブジェクト
	private WebImageView mUserImage;

	// グローバルメニューリスト
	private List<MenuItem> mFirstLevelMenuList;
	private List<MenuItem> mSecondLevelMenuList;

	// メニュー項目リスト
	private MenuItem[] mMenuItems;

	// ページ送りのためのアニメーション
	private Animation mAnimationInFromLeft;
	private Animation mAnimationInFromRight;
	private Animation mAnimationOutToLeft;
	private Animation mAnimationOutToRight;

	// 最初のレベルのメニューリストビューのアダプタ
	private GlobalMenuListAdapter mListAdapter;

	// デフォルトイメージ
	private Drawable mDefaultProfileDrawable;

	private IPLAssClient.RequestTask mRequestUnreadCount;
	private IPLAssClient.RequestTask mRequestStampNewContent;
	private IPLAssClient.RequestTask mRequestCouponNewContent;
	private IPLAssClient.RequestTask mRequestQuestionnaireNewContent;
	private IPLAssClient.RequestTask mRequestShopNewContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 外枠のレイアウトは親クラスのsetContentView()で設定する
		super.setContentView(R.layout.global_menu);

		// These lookups must come after super.setContentView, because the views live in the
		// global_menu frame. This class's own setContentView only adds content into mContainer, so
		// subclasses must call it after super.onCreate has set mContainer.
		mNavDrawer = (NavDrawer)findViewById(R.id.nav_drawer);
		mContainer = (FrameLayout)findViewById(R.id.contents_layout);
		mViewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);

		mDefaultProfileDrawable = getResources().getDrawable(R.drawable.common_profile_default);

		// mMenuItems must be set before the first-level list and the badge refresh below, which
		// both read it.
		mMenuItems = FeaturesMap.getGlobalMenuItems();

		setupFirstLevelMenuList();
		setupAnimations();
		// This runs after mDefaultProfileDrawable is loaded, because it shows that drawable as the
		// placeholder.
		setupUserStatusArea();

		// バッヂの個数を更新
		doBadgeRefreshAction();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pending badge requests are cancelled and cleared here. Their callbacks also null the
		// field on completion, so only unfinished tasks remain to cancel.
		if (mRequestUnreadCount != null) {
			mRequestUnreadCount.cancel();
			mRequestUnreadCount = null;
		}

		if (mRequestStampNewContent != null) {
			mRequestStampNewContent.cancel();
			mRequestStampNewContent = null;
		}

		if (mRequestCouponNewContent != null) {
			mRequestCouponNewContent.cancel();
			mRequestCouponNewContent = null;
		}

		if (mRequestQuestionnaireNewContent != null) {
			mRequestQuestionnaireNewContent.cancel();
			mRequestQuestionnaireNewContent = null;
		}

		if (mRequestShopNewContent != null) {
			mRequestShopNewContent.cancel();
			mRequestShopNewContent = null;
		}
	}

	/**
	 * コンテントレイアウトをインフレートして、コンテナに追加する
	 * @param layoutResID
	 */
	@Override
	public void setContentView(int layoutResID) {
		// With a null parent, the layout_* attributes of the inflated root are not applied; the
		// view gets the container's default layout params.
		View v = LayoutInflater.from(this).inflate(layoutResID, null);
		mContainer.addView(v);
	}

	/**
	 * 戻る・メニューキーでグローバルメニューを操作する
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The button may be absent from a layout. The menu key opens the menu only when the button
		// exists and is visible.
		ImageView menuButton = (ImageView)findViewById(R.id.global_menu_button);

		// Only ACTION_DOWN is handled here. Other actions, and keys not consumed below, go to the
		// default dispatch.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:

			switch (event.getKeyCode()) {
			// 戻るでグローバルメニューを閉じる制御(グローバルメニューが開かれていれば)
			case KeyEvent.KEYCODE_BACK:
				if (mNavDrawer.isShowingMenu()) {
					// 一番上のページが表示されていればメニュー全体を閉じる
					if (getCurrentPage() == 0) {
						closeGlobalMenu();
						return true;

					} else {
						// そうじゃない場合は前のページに戻る
						goPreviousPage();
						return true;
					}
				}

				break;

			// メニューでグローバルメニューを開く
			case KeyEvent.KEYCODE_MENU:
				if (mNavDrawer.isShowingMenu()) {
					closeGlobalMenu();
					return true;

				} else {
					// メニュー表示可能状態が確認された場合のみ
					if (menuButton != null && menuButton.getVisibility() == View.VISIBLE) {

						// メニューを開く
						openGlobalMenu();
						return true;
					}
				}

				break;
			}

			break;
		}

		return super.dispatchKeyEvent(event);
	}

	private void setupUserStatusArea() {

		mUserImage = (WebImageView)findViewById(R.id.global_menu_user_image);
		mUserImage.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
		mUserImage.setImageDrawable(mDefaultProfileDrawable);
	}

	private void setupFirstLevelMenuList() {

		// This is a new list, but it holds the same MenuItem objects as mMenuItems, so badge
		// updates made through mMenuItems show in mListAdapter.
		mFirstLevelMenuList = new ArrayList<MenuItem>(mMenuItems.length);
		mFirstLevelMenuList.addAll(Arrays.asList(mMenuItems));

		// 階層1のメニューを設定する
		ListView menuList = (ListView)findViewById(R.id.firsr_level_menulist);

		// フェードを消す
		menuList.setHorizontalFadingEdgeEnabled(false);
		menuList.setVerticalFadingEdgeEnabled(false);

		mListAdapter = new GlobalMenuListAdapter(this, mFirstLevelMenuList);
		menuList.setAdapter(mListAdapter);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				MenuItem item = mFirstLevelMenuList.get(position);

				// An item without sub-items is a leaf. A member-only leaf tapped by a non-member
				// shows the registration dialog and leaves the menu open.
				if (item.getMenuItems() == null) {
					// 非会員不可のメニューをタップした場合は会員登録を誘導
					if (item.isMemberOnly() && FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
						// 会員確認のためダイアログを表示
						showPleaseRegisterDialog();
					} else {
						changeActivity(item.getAction());
						closeGlobalMenu();
					}

				} else {
					// Arrays.asList gives a fixed-size list backed by the item's array.
					mSecondLevelMenuList = Arrays.asList(item.getMenuItems());
					setupSecondLevelMenuList(mSecondLevelMenuList, item.getCaptionName());
					goNextPage();
				}
			}
		});
	}

	/**
	 * 下位層のメニュー一覧を表示する
	 *
	 * @param menuItemList　メニュー一覧
	 * @param menuLabel　見出し文字列
	 */
	private void setupSecondLevelMenuList(final List<MenuItem> menuItemList, String menuLabel) {

		// ラベル文字列を設定する("\n"で分割された文字列の先頭を設定する)
		menuLabel = menuLabel.replaceAll("\n.*", "");
		TextView labelView = (TextView)findViewById(R.id.global_menu_caption_label);
		// Each newline plus the rest of its line is removed, so "Shop\nGuide\nMap" is shown as
		// "Shop".
		labelView.setText(menuLabel);

		// back ボタンを押下したときのリスナーをセットする
		ImageView backButton = (ImageView)findViewById(R.id.global_menu_back_button);
		// This replaces the previous listener, so repeated calls do not stack handlers.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goPreviousPage();
			}
		});

		// 階層最終のメニューを設定する
		ListView menuList = (ListView)findViewById(R.id.second_level_menulist);

		menuList.setHorizontalFadingEdgeEnabled(false);
		menuList.setVerticalFadingEdgeEnabled(false);

		// A new adapter is built each time a sub-menu is opened.
		GlobalMenuListAdapter adapter = new GlobalMenuListAdapter(GlobalMenuActivity.this, menuItemList);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// アクティビティを切り替える
				changeActivity(menuItemList.get(position).getAction());
				// The next activity is started before the drawer closes.
				closeGlobalMenu();
			}
		});
	}

	/**
	 * 現在表示中のページ(階層)を返却する
	 *
	 * @return 表示中の階層
	 */
	private int getCurrentPage() {
		// The flipper is used as two pages: 0 for the first level, 1 for the second.
		return mViewFlipper.getDisplayedChild();
	}

	protected void setTitleGlobalMenuButton() {

		setTitleButton(TitleButton.GLOBAL_MENU, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that arrive while the activity is finishing are ignored.
				if (isFinishing()) {
					return;
				}
				openGlobalMenu();
			}
		});
	}

	// グローバルメニューを開く直前
	public void onWillOpenGlobalMenu(){

		// ログ書き込み
		String activityName = ActionFactory.getActivityIdentifier(this.getClass()) != null
				? ActionFactory.getActivityIdentifier(this.getClass()) : "";
		// Activities with no identifier are logged under an empty name.
		LogManager.getInstance().write(activityName, "touch_menu", null);
	}

	// グローバルメニューが開いた
	public void onDidOpenGlobalMenu(){
		doBadgeRefreshAction();
	}

	/**
	 * グローバルメニューを表示する
	 */
	public void openGlobalMenu() {
		// 開始
		onWillOpenGlobalMenu();

		// This listener must be set before the fling so the completion callback fires. Each
		// completed open reloads the profile and re-sends the badge requests.
		mNavDrawer.setOnCompletedListener(new NavDrawer.OnCompletedOpenMenuListener() {
			@Override
			public void onCompleted() {
				updateUserStatusArea();
				// 開いた後の処理を呼び出す
				onDidOpenGlobalMenu();
			}
		});

		// The fling starts from the container's current left edge. A velocity of +2000 opens the
		// drawer; closeGlobalMenu uses -2000.
		mNavDrawer.performFling(mContainer.getLeft(), 2f * 1000);

		// リストのアダプターを更新
		mListAdapter.notifyDataSetChanged();
	}

	// グローバルメニューを閉じる直前
	public void onWillCloseGlobalMenu(){
	}

	// グローバルメニューが閉じた
	public void onDidCloseGlobalMenu(){
	}

	/**
	 * グローバルメニューを閉じる
	 */
	public void closeGlobalMenu() {
		// 開始
		onWillCloseGlobalMenu();

		mNavDrawer.setOnCompletedListener(new NavDrawer.OnCompletedCloseMenuListener() {
			@Override
			public void onCompleted() {

				// 閉じた後にページングを戻す
				if (getCurrentPage() != 0) {
					goPreviousPage();
				}

				// 閉じた後の処理を呼び出す
                onDidCloseGlobalMenu();
			}
		});
		mNavDrawer.performFling(mContainer.getLeft(), -2f * 1000);
	}

	/**
	 * グローバルメニューをアニメーション無しで閉じる
	 */
	public void closeGlobalMenuImmediately() {
		// 開始
		onWillCloseGlobalMenu();

		mNavDrawer.setOnCompletedListener(new NavDrawer.OnCompletedCloseMenuListener() {
			@Override
			public void onCompleted() {

				// 閉じた後にページングを戻す
				if (getCurrentPage() != 0) {
					goPreviousPage();
				}

				// 閉じた後の処理を呼び出す
				onDidCloseGlobalMenu();
			}
		});
		// This uses the same completion handling as closeGlobalMenu, without the 2000 velocity.
		mNavDrawer.performFling(0, 0, 0);
	}

	/**
	 * タップされたメニューに応じて次の画面をロードする
	 *
	 * @param action タップされたメニューのaction
	 */
	protected void changeActivity(String action) {

		// インテントを作成し、画面遷移する
		Intent intent = ActionFactory.createIntent(action, this);
		// When no intent can be built, no screen change happens, but the selection is still
		// logged.
		if (intent != null) {
			startActivity(intent);
		}

		// ログ書き込み
		String activityName = ActionFactory.getActivityIdentifier(action);
		LogManager inst = LogManager.getInstance();
		inst.write("menu", "select_menu", Arrays.asList(activityName));
	}

	/**
	 * ページ送りのアニメーションを読み込む
	 */
	private void setupAnimations() {

		mAnimationInFromLeft = AnimationUtils.loadAnimation(this, R.anim.global_menu_left_in);
		mAnimationOutToLeft = AnimationUtils.loadAnimation(this, R.anim.global_menu_left_out);
		mAnimationInFromRight = AnimationUtils.loadAnimation(this, R.anim.global_menu_right_in);
		mAnimationOutToRight = AnimationUtils.loadAnimation(this, R.anim.global_menu_right_out);
	}

	/**
	 * 次のページ(階層)表示へ
	 */
	private void goNextPage() {
		// This only moves from page 0 to page 1, so extra calls are no-ops and depth never exceeds
		// two.
		if (getCurrentPage() == 0) {
			mViewFlipper.setInAnimation(mAnimationInFromRight);
			mViewFlipper.setOutAnimation(mAnimationOutToLeft);
			mViewFlipper.showNext();
		}
	}

	/**
	 * 前のページ(階層)表示へ戻る
	 */
	private void goPreviousPage() {
		// This only moves from page 1 to page 0, so calls on the first level do nothing.
		if (getCurrentPage() == 1) {
			mViewFlipper.setInAnimation(mAnimationInFromLeft);
			mViewFlipper.setOutAnimation(mAnimationOutToRight);
			mViewFlipper.showPrevious();
		}
	}

	/**
	 * ユーザーステータスエリアを更新する
	 */
	private void updateUserStatusArea() {

		// プロフィール画像
		if (FocoAppPrefs.getProfileImageUrl() != null) {
			mUserImage.setErrorDrawable(mDefaultProfileDrawable);
			mUserImage.setImageURL(FocoAppPrefs.getProfileImageUrl(), AppDir.getDownloadCacheDir().getPath());

		} else {
			mUserImage.setImageDrawable(mDefaultProfileDrawable);
		}

		// ニックネーム
		TextView nameLabel = (TextView)findViewById(R.id.global_menu_user_name_label);
		nameLabel.setText(FocoAppPrefs.getNickname());
	}

	/**
	 * バッジを更新するための必要な処理
	 */
	private void doBadgeRefreshAction() {

		// Only top-level items are scanned; sub-menu items never get their badges refreshed here.
		// Null entries are skipped.
		for (MenuItem item : mMenuItems) {

			if (item == null) {
				continue;
			}

			// バッジ処理
			if ("refreshInfoBadge".equals(item.getBadgeRefreshAction())) {
				refreshInfoBadge(item);
			} else if ("refreshCouponBadge".equals(item.getBadgeRefreshAction())) {
				refreshCouponBadge(item);
			} else if ("refreshStampBadge".equals(item.getBadgeRefreshAction())) {
				refreshStampBadge(item);
			} else if ("refreshQuestionnaireBadge".equals(item.getBadgeRefreshAction())) {
				refreshQuestionnaireBadge(item);
			} else if ("refreshShopSearchBadge".equals(item.getBadgeRefreshAction())) {
				refreshShopBadge(item);
			}
		}
	}

	/**
	 * お知らせの未読件数を取得する
	 * @param item
	 */
	private void refreshInfoBadge(final MenuItem item) {
		// On failure the count becomes null, which clears any number previously set.
		mRequestUnreadCount = InformationClient.getUnreadCount(new IPLAssClient.Listener<Integer>() {
			@Override
			public void onSucceeded(Integer result) throws IPLAssException {
				onFinished(result);
			}

			@Override
			public void onFailed(IPLAssException ex) {
				onFinished(null);
			}

			private void onFinished(Integer result) {
				// The field is cleared before the finishing check, so onPause will not cancel a
				// completed task.
				mRequestUnreadCount = null;
				if (isFinishing()) {
					return;
				}
				item.setBadgeCount(result);
				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * スタンプカードの未読状態を取得する
	 * @param item
	 */
	private void refreshStampBadge(final MenuItem item) {
		mRequestStampNewContent = CommonClient.getNewContent(StaticTables.ContentType.STAMP_CARD, null, new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {
			@Override
			public void onSucceeded(Map<String, StaticTables.NewContentFlagType> result) throws IPLAssException {
				// A null or empty map, or one with no NEW value, leaves the badge off. One NEW
				// entry is enough to show it.
				boolean hasNewContent = false;

				if (result != null) {
					for (StaticTables.NewContentFlagType content : result.values()) {
						if (content == StaticTables.NewContentFlagType.NEW) {
							hasNewContent = true;
							break;
						}
					}
				}

				onFinished(hasNewContent);
			}

			@Override
			public void onFailed(IPLAssException ex) {
				onFinished(false);
			}

			private void onFinished(boolean result) {
				mRequestStampNewContent = null;
				if (isFinishing()) {
					return;
				}
				item.setShowNewBadge(result);
				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * クーポンの未読状態を取得する
	 * @param item
	 */
	private void refreshCouponBadge(final MenuItem item) {
		mRequestCouponNewContent = CommonClient.getNewContent(StaticTables.ContentType.COUPON, null, new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {
			@Override
			public void onSucceeded(Map<String, StaticTables.NewContentFlagType> result) throws IPLAssException {
				boolean hasNewContent = false;

				if (result != null) {
					for (StaticTables.NewContentFlagType content : result.values()) {
						if (content == StaticTables.NewContentFlagType.NEW) {
							hasNewContent = true;
							break;
						}
					}
				}

				onFinished(hasNewContent);
			}

			@Override
			public void onFailed(IPLAssException ex) {
				onFinished(false);
			}

			private void onFinished(boolean result) {
				mRequestCouponNewContent = null;
				if (isFinishing()) {
					return;
				}
				item.setShowNewBadge(result);
				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * アンケートの未読状態を取得する
	 * @param item
	 */
	private void refreshQuestionnaireBadge(final MenuItem item) {
		mRequestQuestionnaireNewContent = CommonClient.getNewContent(StaticTables.ContentType.QUESTIONNAIRE, null, new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {
			@Override
			public void onSucceeded(Map<String, StaticTables.NewContentFlagType> result) throws IPLAssException {
				boolean hasNewContent = false;

				if (result != null) {
					for (StaticTables.NewContentFlagType content : result.values()) {
						if (content == StaticTables.NewContentFlagType.NEW) {
							hasNewContent = true;
							break;
						}
					}
				}

				onFinished(hasNewContent);
			}

			@Override
			public void onFailed(IPLAssException ex) {
				onFinished(false);
			}

			private void onFinished(boolean result) {
				mRequestQuestionnaireNewContent = null;
				if (isFinishing()) {
					return;
				}
				item.setShowNewBadge(result);
				mListAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * ショップの未読状態を取得する
	 * @param item
	 */
	private void refreshShopBadge(final MenuItem item) {
		mRequestShopNewContent = CommonClient.getNewContent(StaticTables.ContentType.SHOP, null, new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {
			@Override
			public void onSucceeded(Map<String, StaticTables.NewContentFlagType> result) throws IPLAssException {
				boolean hasNewContent = false;

				if (result != null) {
					for (StaticTables.NewContentFlagType content : result.values()) {
						if (content == StaticTables.NewContentFlagType.NEW) {
							hasNewContent = true;
							break;
						}
					}
				}

				onFinished(hasNewContent);
			}

			@Override
			public void onFailed(IPLAssException ex) {
				onFinished(false);
			}

			private void onFinished(boolean result) {
				mRequestShopNewContent = null;
				if (isFinishing()) {
					return;
				}
				item.setShowNewBadge(result);
				mListAdapter.notifyDataSetChanged();
			}
		});

	}
}
