/*
 * Shows shops in two tabs, favorites and all shops, where the all tab can be filtered by keyword
 * and either tab can add or remove a favorite. The spot list comes from SpotDao and the bookmark
 * list from Bookmarker, each arriving asynchronously, and mergeBookmarkData combines them only
 * once both exist: it flags matched shops as registered, rebuilds the favorites list from copies
 * and sorts the lists with FavoriteSortOrderCompareter. mAllList and mSearchTargetList hold the
 * same item objects, while the favorites list holds copies. Requests in flight are kept in
 * mSpotRequest and mBookmarker and cancelled in onPause.
 */
package jp.co.prinera.fooop.connect.favorite.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Bookmark;
import jp.co.prinera.fooop.connect.common.view.tab.CustomTabIndicator;
import jp.co.prinera.fooop.connect.common.view.tab.TabBaseActivity;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.favorite.view.FavoriteListAdapter;
import jp.co.prinera.fooop.connect.favorite.view.FavoriteListItem;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

public class FavoriteListActivity extends TabBaseActivity{
	private static final String TAG = FavoriteListActivity.class.getSimpleName();
	/**
	 * Tab tags are used to build the tab specs and are compared with the current tab tag to choose
	 * which tab's status area to update.
	 */
	public static final String TAG_FAVORITE = "favorite";
	public static final String TAG_ALL = "all";
	/**
	 * Backing list of the favorites adapter; it is cleared and refilled with copies on each merge,
	 * so a removed favorite stays here, flagged off, until the next merge.
	 */
	private List<FavoriteListItem> mFavoriteList;
	private FavoriteListAdapter mFavoriteAdapter;
	/**
	 * Backing list of the all adapter; it holds the very same item objects added to
	 * mSearchTargetList, so flag changes made through either list show in both.
	 */
	private List<FavoriteListItem> mAllList;
	private FavoriteListAdapter mAllAdapter;
	/**
	 * Stays null until the spot list arrives; merging and the register/unregister callbacks look
	 * items up in it.
	 */
	private List<FavoriteListItem> mSearchTargetList;
	/**
	 * Stays null until the first fetch returns a non-null list; a later null result keeps the
	 * previous list.
	 */
	private List<Bookmark> mBookmarkList;
	private Bookmarker mBookmarker;
	/**
	 * Holds the spot request while it is outstanding; both callbacks reset it to null, which
	 * onResume and onPause rely on.
	 */
	private AbstractDao.DaoRequest mSpotRequest;

	public static Intent createIntent(Context context) {
		return new Intent(context, FavoriteListActivity.class);
	}

	private FavoriteListAdapter.RegisterCallback mRegisterCallback = new FavoriteListAdapter.RegisterCallback() {
		@Override
		public void onClick(FavoriteListAdapter.ActionType action_type, FavoriteListItem item) {
			// The log entry records the item id with "2" for a removal and "1" for an addition.
			if (FavoriteListAdapter.ActionType.DELETE.equals(action_type)) {
				// ログ登録
				LogManager.getInstance().write("favorite_list","touch_favorite",Arrays.asList(
										item.getId(),
										"2"));

				// ファボ解除
				unregistFavorite(item);
			} else if (FavoriteListAdapter.ActionType.ADD.equals(action_type)) {
				// ログ登録
				LogManager.getInstance().write("favorite_list","touch_favorite",Arrays.asList(
										item.getId(),
										"1"));

				// ファボ登録
				registFavorite(item);
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The listener is shared by both list views, so the item comes from whichever adapter
			// was tapped; its id and text open the shop detail screen.
			FavoriteListItem item = (FavoriteListItem)parent.getItemAtPosition(position);
			startActivity(ShopDetailActivity.createIntent(FavoriteListActivity.this, item.getId(),item.getText()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreat()");
		super.onCreate(savedInstanceState);

		// コンテンツセット
		inflateContentView(R.layout.favorite_list);
		setTitleMachiTweetButton();
		setTitleMyCodeButton();

		// タイトルロゴ設定
		showTitleLogo();

		// 戻るボタン
		setTitleBackButton();

		// The tab host is set before the lists are built, and the tab-change listener is attached
		// only after both adapters exist, because the listener reads them.
		setTabHost(R.id.tab_host);
		initFavoriteTab();
		initAllTab();

		// タブ変更イベント
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Progress is hidden on a switch only when that tab's adapter already has rows;
				// bookmarks are then fetched again whichever tab was chosen, and the resulting
				// merge may redraw the status area.
				if(TAG_FAVORITE.equals(tabId)){
					// ログ登録
					LogManager.getInstance().write("favorite_list","touch_tab", Arrays.asList(
											"favorites"));

					// プログレス表示をOFFにする
					if(!mFavoriteAdapter.isEmpty()){
						toggleProgress(false);
						if(!existStatus()){
							setNoStatus();
						}
					}
				}else if(TAG_ALL.equals(tabId)){
					// ログ登録
					LogManager.getInstance().write("favorite_list","touch_tab", Arrays.asList(
											"all"));
					if(!mAllAdapter.isEmpty()){
						toggleProgress(false);
						if(!existStatus()){
							setNoStatus();
						}
					}
				}
				getBookmarkData();
			}
		});

		// 全店舗データ取得
		toggleProgress(true);
		// The progress shown just before is hidden either by mergeBookmarkData or by the spot
		// callback when the merge cannot run yet.
		getAllShopData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getBookmarkData();
		// The spot list is requested again if an earlier request ended without a result.
		if (mSpotRequest == null && mSearchTargetList == null) {
			toggleProgress(true);
			getAllShopData();
		}
	}


	@Override
	protected List<TabHost.TabSpec> prepareTabs() {
		// Specs are returned favorites first, then all; their tags must equal TAG_FAVORITE and
		// TAG_ALL for the tab listener and the status helpers to recognise them.
		List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
		TabHost tabhost = getTabHost();

		TabHost.TabSpec tab1 = tabhost.newTabSpec(TAG_FAVORITE)
				.setIndicator(
						CustomTabIndicator.create(this)
							.text(R.string.common_favorites)
							.icon(R.drawable.list_icon_favorite)
				)
				.setContent(R.id.favorite_tab_favorite);

		tabs.add(tab1);

		TabHost.TabSpec tab2 = tabhost.newTabSpec(TAG_ALL)
				.setIndicator(
						CustomTabIndicator.create(this)
							.text(R.string.common_all)
							.icon(R.drawable.list_icon_all)
				)
				.setContent(R.id.favorite_tab_all);

		tabs.add(tab2);
		return tabs;
	}

	/**
	 *お気に入り：リスト初期化
	 */
	private void initFavoriteTab(){
		ListView listView = (ListView)findViewById(R.id.listview_favorite_favorite);
		mFavoriteList = new ArrayList<FavoriteListItem>();
		// The favorites tab gets its own adapter over mFavoriteList, with the same add/remove
		// callback and tap listener as the all tab.
		mFavoriteAdapter = new FavoriteListAdapter(this, mFavoriteList, mRegisterCallback,true);
		listView.setAdapter(mFavoriteAdapter);
		listView.setOnItemClickListener(mItemClickListener);
	}

	/**
	 *すべて：リスト初期化
	 */
	private void initAllTab(){
		ListView listView = (ListView)findViewById(R.id.listview_favorite_all);
		mAllList = new ArrayList<FavoriteListItem>();
		mAllAdapter = new FavoriteListAdapter(this, mAllList, mRegisterCallback);
		listView.setAdapter(mAllAdapter);
		listView.setOnItemClickListener(mItemClickListener);

		// 文字絞り込み処理
		final EditText keywordText = (EditText)findViewById(R.id.search_text);
		// Only the all tab gets a filter; the adapter's text watcher reacts to each edit of the
		// search field.
		keywordText.addTextChangedListener(mAllAdapter.getTextWatcher());

		// 絞り込みに利用する背景色を設定
		mAllAdapter.setmBackgroundColor(getResources().getColor(R.color.color01));
		mAllAdapter.setmBackgroundMono(getResources().getColor(R.color.mono04));

		// 絞り込みキャンセルボタン表示/非表示
		mAllAdapter.setmImageView((ImageView)findViewById(R.id.search_cancel));
        // Enterキー（虫眼鏡）をおしたときの動作

		keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done action arrives with a null event from a soft keyboard, while a hardware
				// Enter arrives as a key event; both only hide the keyboard.
				if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// キーボード隠す
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				// Returning false leaves every other editor action to the default handling.
				return false;
			}
		});

		final ImageView cancel = (ImageView)findViewById(R.id.search_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the attached text watcher, so the filter resets along
				// with the field.
				keywordText.setText("");
				// キーボード隠す
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

	}


	/**
	 * 選択したお店をお気に入りから解除する処理実行
	 * @param item
	 */
	private void unregistFavorite(final FavoriteListItem item){
		mBookmarker = Bookmarker.getInstance();
		mBookmarker.removeBookmark(item.getId(), item.getContentType() ,new Bookmarker.UpdateCallback() {
			@Override
			public void onSucceeded(String contentId)throws IPLAssException  {
				// Matching uses indexOf, so it depends on FavoriteListItem equality; the favorites
				// entry is only flagged off, not removed, and nothing is re-sorted here.
				int index_of_fav = mFavoriteList.indexOf(item);
				if (index_of_fav != -1) {
					mFavoriteList.get(index_of_fav).setRegistered(false);
					mFavoriteList.get(index_of_fav).setRegistrationDate(null);
				}
				// The same object also sits in mAllList, so updating it here refreshes the all tab
				// too.
				int index_of_all = mSearchTargetList.indexOf(item);
				if (index_of_all != -1) {
					mSearchTargetList.get(index_of_all).setRegistered(false);
					mSearchTargetList.get(index_of_all).setRegistrationDate(null);
				}

				mFavoriteAdapter.notifyDataSetChanged();
				mAllAdapter.notifyDataSetChanged();

				mBookmarker = null;
			}

			@Override
			public void onFailed(IPLAssException e, String contentId) {
				//エラーステータス表示
				setErrorStatus(e.getMessage());
				mBookmarker = null;
			}
		});
	}

	/**
	 * 選択したお店をお気に入り登録する処理実行
	 * @param item
	 */
	private void registFavorite(final FavoriteListItem item){
		mBookmarker = Bookmarker.getInstance();
		mBookmarker.addBookmark(item.getId(), item.getContentType(),new Bookmarker.UpdateCallback() {
			@Override
			public void onSucceeded(String contentId) throws IPLAssException  {
				// One timestamp is shared by the tapped item and its match in the all list so both
				// show the same registration date.
				Date currentDate = new Date(System.currentTimeMillis());

				// お気に入りテーブルに登録データを設定
				item.setRegistered(true);
				item.setRegistrationDate(currentDate);

				// 全店舗リストに更新をかける
				int index_of_all = mSearchTargetList.indexOf(item);
				if (index_of_all != -1) {
					mSearchTargetList.get(index_of_all).setRegistered(true);
					mSearchTargetList.get(index_of_all).setRegistrationDate(currentDate);
				}
				int index_of_fav = mFavoriteList.indexOf(item);
				// A copy is appended only if no equal entry exists, keeping favorites independent
				// of the all list; it stays at the end until the next merge sorts the list.
				if (index_of_fav ==-1) {
					mFavoriteList.add(item.copy());
				}

				mFavoriteAdapter.notifyDataSetChanged();
				mAllAdapter.notifyDataSetChanged();

				mBookmarker = null;
			}

			@Override
			public void onFailed(IPLAssException e, String contentId) {
				setErrorStatus(e.getMessage());

				mBookmarker = null;
			}
		});
	}

	private void getAllShopData(){
		// The returned request is kept so onPause can cancel it and onResume can tell whether a
		// retry is needed.
		mSpotRequest = SpotDao.getSpotList(new AbstractDao.ListListener<FocoSpot>() {
			@Override
			public void onSucceeded(AbstractDao.DaoRequest req, List<FocoSpot> spotList) {
				mSearchTargetList = new ArrayList<FavoriteListItem>();
				for (FocoSpot spot : spotList) {
					FavoriteListItem item = new FavoriteListItem(spot,false);
					mSearchTargetList.add(item);
					// The same item object goes into both lists, which is why the flag changes
					// made in merge and in the callbacks reach the all tab.
					mAllList.add(item);
				}

				// A false return means the bookmarks have not arrived yet, so this callback
				// refreshes the all tab and hides progress itself; on true, the merge has already
				// done so.
				if(!mergeBookmarkData()){
					mAllAdapter.notifyDataSetChanged();
					toggleProgress(false);
					if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
						if (!existStatus()) {
							setNoStatus();
						}
					}
				}

				mSpotRequest = null;
			}

			@Override
			public void onFailed(AbstractDao.DaoRequest req, DaoException exception) {
				// On failure mSearchTargetList stays null, so the next onResume requests the spot
				// list again.
				setErrorStatus(exception.getMessage());

				mSpotRequest = null;
			}
		});
	}

	/**
	 * お気に入り店舗一覧取得
	 */
	private void getBookmarkData() {
		mBookmarker = Bookmarker.getInstance();
		mBookmarker.fetch(new Bookmarker.FetchCallback() {
			@Override
			public void onSucceeded(List<Bookmark> result)throws IPLAssException {
				// A null result leaves mBookmarkList untouched, yet the merge still runs with
				// whatever list is already held.
				if(result != null){
					mBookmarkList = new ArrayList<Bookmark>(result);
				}
				mergeBookmarkData();

				mBookmarker = null;
			}

			@Override
			public void onFailed(IPLAssException ex) {
				//エラーステータス表示
				setErrorStatus(ex.getMessage());
				mBookmarker = null;
			}
		});
	}


	/**
	 * 一覧を表示フラグを更新するとともに、表示データをマージする
	 */
	private boolean mergeBookmarkData(){
		// Whichever of the two requests finishes first finds the other list null and returns
		// false; the later one then completes the merge.
		if(mFavoriteList == null ||  mSearchTargetList == null || mBookmarkList == null ){
			return false;
		}

		//お気に入りデータのみクリアする
		mFavoriteList.clear();

		//登録データフラグを全てクリアしておく
		for (FavoriteListItem item2 : mSearchTargetList) {
			// Every flag is reset first so shops whose bookmark has gone are no longer shown as
			// registered.
			item2.setRegistered(false);
			item2.setRegistrationDate(null);
		}

		for (Bookmark bookmark : mBookmarkList) {
			// A bookmark is matched by building an item from its content id and calling indexOf,
			// so bookmarks for shops missing from the spot list are skipped.
			FavoriteListItem tmpItem = new FavoriteListItem(bookmark.getContentId());
			int index = mSearchTargetList.indexOf(tmpItem);
			if(index !=-1){
				FavoriteListItem item = mSearchTargetList.get(index);
				//お気に入りに登録されている項目の登録フラグを立て、お気に入りテーブルに登録する
				item.setRegistered(true);
				item.setRegistrationDate(bookmark.getRegistrationDate());
				mFavoriteList.add(item.copy());
			}
		}


		// Sorting puts registered shops first in the all tab; mAllList and mSearchTargetList
		// contain the same objects, so sorting both gives them the same order.
		Collections.sort(mFavoriteList,new FavoriteSortOrderCompareter());
		Collections.sort(mAllList,new FavoriteSortOrderCompareter());
		Collections.sort(mSearchTargetList,new FavoriteSortOrderCompareter());
		mFavoriteAdapter.notifyDataSetChanged();
		mAllAdapter.notifyDataSetChanged();

			// プログレスを消す
		toggleProgress(false);

		// If the current tab's list is empty after the merge, the empty-state message replaces the
		// hidden progress.
		if(!existStatus()){
			setNoStatus();
		}
		return true;
	}


	/**
	 * プログレスの表示/非表示を切り替える
	 * @param status
	 */
	private void toggleProgress(boolean status){

			final View progressLayoutFavorite = findViewById(R.id.progress_layout_favorite);
			final View progressLayoutAll = findViewById(R.id.progress_layout_all);


		if (progressLayoutFavorite != null) {
			// Both tabs' progress layouts are switched together, whichever tab is visible; a
			// layout that is not found is skipped.
			progressLayoutFavorite.setVisibility(status ? View.VISIBLE : View.GONE);
		}
		if (progressLayoutAll != null) {
			progressLayoutAll.setVisibility(status ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * エラーメッセージを表示する。
	 */
	private void setErrorStatus(String msg){
		View rootView = null;

		// Only the current tab's status area shows the error; the other tab's layout keeps its
		// state.
		if (TAG_FAVORITE.equals(getTabHost().getCurrentTabTag())) {
			rootView = findViewById(R.id.progress_layout_favorite);

		}else if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
			rootView = findViewById(R.id.progress_layout_all);
		}

		if(rootView!=null){
			rootView.setVisibility(View.VISIBLE);

			//プログレスバーを非表示にする
			rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

			//エラーステータス表示エリアに表示する
			TextView statusText = (TextView)rootView.findViewById(R.id.status_area);
			statusText.setText(msg);
		}
	}

	/**
	 * 「お店が見つかりません」を表示する。
	 */
	private void setNoStatus(){
		View rootView = null;
		// This default is used only for an unknown tab, but rootView then stays null, so nothing
		// is shown.
		int resId = R.string.webapi_150_001_failed;

		if (TAG_FAVORITE.equals(getTabHost().getCurrentTabTag())) {
			rootView = findViewById(R.id.progress_layout_favorite);
			resId = R.string.webapi_150_001_nodata;
		}else if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
			rootView = findViewById(R.id.progress_layout_all);
			resId =R.string.common_error_no_shop;
		}

		if(rootView!=null){
			rootView.setVisibility(View.VISIBLE);

			//プログレスバーを非表示にする
			rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

			//エラーステータス表示エリアに表示する
			TextView statusText = (TextView)rootView.findViewById(R.id.status_area);
			statusText.setText(resId);
		}
	}

	/**
	 *リストの中身が空か確認
	 */
	private boolean existStatus(){
		boolean ret = false;
			// Returns true when the current tab's backing list has entries; an empty or null list,
			// or an unknown tab, gives false. The all tab checks the whole list, not the filtered
			// rows.
			if (TAG_FAVORITE.equals(getTabHost().getCurrentTabTag())) {
				if(mFavoriteList != null && mFavoriteList.size() > 0){
					ret = true;
				}else{
					ret = false;
				}
			}else if (TAG_ALL.equals(getTabHost().getCurrentTabTag())) {
				if(mAllList != null && mAllList.size() > 0){
					ret = true;
				}else{
					ret = false;
				}
			}
		return ret;
	}

	@Override
	protected void onPause() {
		if (mSpotRequest != null) {
			// Cancelling and clearing the request means a pause before the spot list arrives makes
			// onResume request it again.
			mSpotRequest.cancel(true);
			mSpotRequest = null;
		}

		if (mBookmarker != null) {
			// Only the Bookmarker held by the latest operation is cancelled; each callback also
			// clears this field when it finishes.
			mBookmarker.cancelAll();
			mBookmarker = null;
		}

		super.onPause();
	}

	/**
	 * Orders items with registered ones first, then by sort order ascending, then by keyword ruby.
	 * Example: a registered item with sort order 5 comes before an unregistered one with sort
	 * order 1, giving -1.
	 */
	public static class FavoriteSortOrderCompareter implements Comparator<FavoriteListItem> {
		@Override
		public int compare(FavoriteListItem lhs, FavoriteListItem rhs) {
			int result = 0;
			boolean flg1 = lhs.isRegistered();
			boolean flg2 = rhs.isRegistered();

			// Equal flags give 0 so the next key decides; when only one is registered, that one
			// sorts first.
			if(flg1==true && flg2==true){result = 0;}
			else if(flg1==false && flg2==false){result = 0;}
			else if(flg1==true){result = -1;}
			else if(flg2==true){result = 1;}

			if(result == 0){
				Integer sort_order1 = lhs.getSortOrder();
				Integer sort_order2 = rhs.getSortOrder();
				// A null sort order sorts last: sort order 3 against null gives -1, and null
				// against 3 gives 1.
				if(sort_order1 ==null && sort_order2 == null){result = 0;
				}else if (sort_order1 == null) {result = 1;
				}else if (sort_order2 == null) {result = -1;
				}else{result = sort_order1.compareTo(sort_order2);
				}
				if(result == 0){
					String strLhs = lhs.getKeywordRuby();
					String strRhs = rhs.getKeywordRuby();
					// An empty or null ruby sorts last; otherwise String.compareTo orders by
					// UTF-16 code units, and 0 is returned when all three keys tie.
					if(("".equals(strLhs) || strLhs == null) && ("".equals(strRhs) || strRhs == null)){result = 0;
					}else if ("".equals(strLhs)|| strLhs == null) {result = 1;
					}else if ("".equals(strRhs)|| strRhs == null) {result = -1;
					}else{result = strLhs.compareTo(strRhs);
					}
				}
			}
			return result;
		}
	}

}
