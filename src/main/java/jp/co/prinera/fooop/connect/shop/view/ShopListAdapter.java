/*
 * Shows section headers, shops, categories and floors in one row layout, and lets each broad
 * category expand and collapse its narrow subcategories in place. updateListView builds category
 * items through ListItemUtils. initCategories then puts only broad categories in the visible list
 * and parks narrow ones in mNarrowCategoryMap, keyed by their broad id. Tapping a category icon
 * moves that group between the map and the visible list. Spots passed to setRecommendSpots add an
 * icon to matching shop rows, and makeSectionShop regroups filtered shops under sorted section
 * headers.
 */
package jp.co.prinera.fooop.connect.shop.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.shop.activity.ShopListActivity;
import jp.co.prinera.fooop.connect.shop.view.model.CategoryListItem;
import jp.co.prinera.fooop.connect.shop.view.model.FloorListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItemUtils;
import jp.co.prinera.fooop.connect.shop.view.model.SectionListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ShopListItem;

/**
 * In mNarrowCategoryMap, a key that is present means that broad category's group is collapsed:
 * showNarrowCategory removes the key and hideNarrowCategory puts it back.
 */
public class ShopListAdapter extends ShopSearchableListAdapter<ListItem> {
	// カテゴリの全リスト
	private List<ListItem> mAllCategoryList;
	// narrowカテゴリの一時保持リスト
	private Map<String, List<CategoryListItem>> mNarrowCategoryMap;
	// おすすめスポットリスト
	private Map<String, RecommendSpot> mRecommendSpots;
	/**
	 * Used by the click listeners to start ShopListActivity.
	 */
	private Context mContext;

	public ShopListAdapter(Context context, List<ListItem> items) {
		super(context, items);
		mContext = context;
	}
	
	public ShopListAdapter(Context context, List<ListItem> items, boolean bInitialSection) {
		super(context, items, bInitialSection);
		mContext = context;
	}

	/**
	 * Replaces the whole map, keyed by content id, so a later spot with the same id overwrites an
	 * earlier one; getView matches these keys against each row's getId().
	 */
	public void setRecommendSpots(final List<RecommendSpot> recommendSpots) {
		mRecommendSpots = new HashMap<String, RecommendSpot>();

		for (RecommendSpot spot : recommendSpots) {
			mRecommendSpots.put(spot.getContentId(), spot);
		}
		notifyDataSetChanged();
	}

	/**
	 * convertView is reused when given, so every branch resets the visibility it touches. Each row
	 * holds both the section layout and the item layout and shows only one of them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ListItem item = mItems.get(position);

		if (v == null) {
			v = mInflater.inflate(R.layout.shop_list_item, null);
		}

		View sectionLayout = v.findViewById(R.id.section_layout);
		View itemLayout = v.findViewById(R.id.item_layout);

		if (item.isSection()) {
			sectionLayout.setVisibility(View.VISIBLE);
			itemLayout.setVisibility(View.GONE);

			TextView label = (TextView) v.findViewById(R.id.item_label_section);
			label.setText(item.getText());
		} else {
			sectionLayout.setVisibility(View.GONE);
			itemLayout.setVisibility(View.VISIBLE);

			if (item instanceof ShopListItem) {
				setShopItem(v, (ShopListItem)item);
			} else if (item instanceof CategoryListItem) {
				setCategoryItem(v, (CategoryListItem)item);
			} else if (item instanceof FloorListItem) {
				setFloorItem(v, (FloorListItem)item);
			}
		}
				
		// おすすめスポットアイコン表示
		ImageView recommendIcon = (ImageView)v.findViewById(R.id.recommend_icon);
		// Hidden first so a recycled row never keeps the icon from an earlier item. It is shown
		// only when the id is recommended, the spot's content type is SHOP and the feature is
		// enabled.
		recommendIcon.setVisibility(View.GONE);
		if(mRecommendSpots != null 
				&& mRecommendSpots.containsKey(item.getId()) 
				&& StaticTables.ContentType.SHOP.equals(mRecommendSpots.get(item.getId()).getContentType()) 
				&& FeaturesMap.isEnabledRecommendSpotFeature()){
			recommendIcon.setVisibility(View.VISIBLE);
		}

		return v;
	}
	
	/**
	 * Groups shops by the key ListItemUtils.makeKey derives from each shop's ruby reading. It
	 * emits one SectionListItem per key, in ascending String order, each followed by that key's
	 * shops in input order. For example, keys B, A, B give header A with one shop, then header B
	 * with two shops. Empty input gives an empty list.
	 */
	@Override
	protected List<ListItem> makeSectionShop(final List<ShopListItem> shops) {
		List<ListItem> returnList = new ArrayList<ListItem>();
		Map<String, List<ShopListItem>> map = new HashMap<String, List<ShopListItem>>();
		for (ShopListItem spot : shops) {

			String key = ListItemUtils.makeKey(spot.getKeywordRuby());
			
			List<ShopListItem> value = null;
			
			if(map.containsKey(key)){
				value = map.get(key);
			}else{
				value = new ArrayList<ShopListItem>();
			}
			value.add(spot);
			map.put(key, value);

		}

		List<String> sectionList = new ArrayList<String>();
		sectionList.addAll(map.keySet());
		Collections.sort(sectionList);
		for(String key : sectionList){
			returnList.add(new SectionListItem(key));
			returnList.addAll(map.get(key));
		}

		return returnList;
	}

	/**
	 * Without an icon URL the default drawable is set directly; with one, the same drawable is the
	 * error fallback while the image loads from the download cache.
	 */
	private void setShopItem(final View view, final ShopListItem item) {
		WebImageView imageView = (WebImageView)view.findViewById(R.id.icon_image);
		TextView name = (TextView)view.findViewById(R.id.item_label);
		TextView sub = (TextView)view.findViewById(R.id.item_sub_label);
		View newBadge = view.findViewById(R.id.new_badge);
		View comingSoon = view.findViewById(R.id.comingsoon_badge);

		if (item.getIconUrl() != null) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setErrorDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
			imageView.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
		} else {
			imageView.setImageDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
		}

		name.setText(item.getText());

		// sub
		if (ShopListItem.From.CATEGORY.equals(item.getFrom())) {
			sub.setText(item.getFloorName());
		} else if (ShopListItem.From.FLOOR.equals(item.getFrom())) {
			sub.setText(item.getCategoryName());
		} else if (ShopListItem.From.TWEET.equals(item.getFrom())) {
			sub.setText(item.getCategoryName());
		} else {
			sub.setText(null);
		}

		// Item表示設定
		if (StaticTables.NewContentFlagType.NEW.equals(item.getNewContentFlagType())) {
			newBadge.setVisibility(View.VISIBLE);
			comingSoon.setVisibility(View.GONE);
		} else if (StaticTables.NewContentFlagType.COMMING_SOON.equals(item.getNewContentFlagType())) {
			newBadge.setVisibility(View.GONE);
			comingSoon.setVisibility(View.VISIBLE);
		} else {
			newBadge.setVisibility(View.GONE);
			comingSoon.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds a category row. A row tap opens the shop list for the category, and an icon tap
	 * expands or collapses a broad category's group.
	 */
	private void setCategoryItem(final View view, final CategoryListItem item) {
		final View addButton = view.findViewById(R.id.category_switch_button_add);
		final View deleteButton = view.findViewById(R.id.category_switch_button_delete);

		WebImageView imageView = (WebImageView)view.findViewById(R.id.icon_image);
		TextView name = (TextView)view.findViewById(R.id.item_label);
		TextView sub = (TextView)view.findViewById(R.id.item_sub_label);

		if (item.getIconUrl() != null) {
			imageView.setErrorDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
			imageView.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
		} else {
			imageView.setImageDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
		}

		name.setText(item.getText());

		// sub
		sub.setText(null);
		
		// A broad row shows a toggle button only if mAllCategoryList holds at least one narrow
		// child for it. A collapsed group (key present in mNarrowCategoryMap) shows the add
		// button; an expanded one shows the delete button.
		if(item.getIsBroadCategory()){
			// 大カテゴリ 
			if(hasNarrowCategory(item)){
				if(mNarrowCategoryMap.containsKey(item.getId())){
					addButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
				}else{
					addButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
				}
			}else{
				addButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}
			// narrow_category_blank is visible only on narrow rows.
			view.findViewById(R.id.narrow_category_blank).setVisibility(View.GONE);
		}else{
			//   小カテゴリ blankにする
			addButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			view.findViewById(R.id.narrow_category_blank).setVisibility(View.VISIBLE);
		}
		
		// リストタップ
		view.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ShopListActivity.createIntent(mContext, ShopListActivity.FROM_CATEGORY, item.getId(), item.getText());
				mContext.startActivity(intent);
			}
		});
		
		// 追加・開閉ボタンタップ処理
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean isBroadCategory = item.getIsBroadCategory();
				if(isBroadCategory == null || isBroadCategory){
					// 大カテゴリ　か　まだ読み込まれてない場合
					
					if(mNarrowCategoryMap.containsKey(item.getId())){
						showNarrowCategory(item.getId());
					}else{
						hideNarrowCategory(item.getId());
					}
					
				}else{
					// 小カテゴリ 
					Intent intent = ShopListActivity.createIntent(mContext, ShopListActivity.FROM_CATEGORY, item.getId(), item.getText());
					mContext.startActivity(intent);
				}
			}
		});		
	}

	/**
	 * Same icon fallback as shop rows; the sub label is always cleared.
	 */
	private void setFloorItem(View view, FloorListItem item) {
		WebImageView imageView = (WebImageView)view.findViewById(R.id.icon_image);
		TextView name = (TextView)view.findViewById(R.id.item_label);
		TextView sub = (TextView)view.findViewById(R.id.item_sub_label);

		if (item.getIconUrl() != null) {
			imageView.setErrorDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
			imageView.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
		} else {
			imageView.setImageDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
		}

		name.setText(item.getText());

		// sub
		sub.setText(null);
	}
	
	/**
	 * Appends only broad categories to the current items, so every group starts collapsed. Each
	 * call rebuilds mAllCategoryList and mNarrowCategoryMap from the new data but appends to the
	 * existing items. It goes through getItems(), so only mItems is extended.
	 */
	public void updateListView(final List<FocoSpotCategory> spotCategories) {
		List<ListItem> listItems = prepareItems(spotCategories);
		List<ListItem> list = initCategories(listItems);
		getItems().addAll(list);
		notifyDataSetChanged();
	}

	private List<ListItem> prepareItems(final List<FocoSpotCategory> categories) {
		return ListItemUtils.makeItemList(categories);
	}
	
	/**
	 * Non-category items and categories with a null broad flag land in neither the result nor the
	 * map, so they are kept only in mAllCategoryList. Narrow items are grouped by
	 * getBroadCategoryId in input order.
	 */
	private List<ListItem> initCategories(List<ListItem> listItems){
		
		mAllCategoryList = listItems;
		
		mNarrowCategoryMap = new HashMap<String, List<CategoryListItem>>();
		List<ListItem> broadCategoryList = new ArrayList<ListItem>();
		
		// 親が無いnarrowカテゴリー　や　古いデータが入ってるなど、データ自体に問題があると不正動作するかも・・
		for(ListItem l : listItems){
			if(l instanceof CategoryListItem){
				CategoryListItem c = (CategoryListItem)l;
				
				if(c.getIsBroadCategory() != null && c.getIsBroadCategory()){
					broadCategoryList.add(c);
					
				}else if(c.getIsBroadCategory() != null && ! c.getIsBroadCategory()){
					// Narrowの場合、一時退避
					List<CategoryListItem> narrowCategoryList = mNarrowCategoryMap.get(c.getBroadCategoryId());
					if(narrowCategoryList == null){
						narrowCategoryList = new ArrayList<CategoryListItem>();
					}
					narrowCategoryList.add(c);
					mNarrowCategoryMap.put(c.getBroadCategoryId(), narrowCategoryList);
				}
			}
		}
		
		return broadCategoryList;
	}
	
	/**
	 * Inserts the parked group directly after its broad row and removes the map entry, which marks
	 * the group expanded. For example, [A, B] with A's group [a1, a2] becomes [A, a1, a2, B]. If
	 * the id has no map entry, nothing changes and no redraw is requested. Every visible item is
	 * cast to CategoryListItem while searching.
	 */
	private void showNarrowCategory(String broadCategoryId){
		
		if(broadCategoryId != null){
			
			List<CategoryListItem> narrowCategoryList = mNarrowCategoryMap.get(broadCategoryId);
			if(narrowCategoryList != null){
				
				List<ListItem> list = getItems();
				for(int i=0;i<list.size();i++){
					
					CategoryListItem item = (CategoryListItem)list.get(i);
					if(broadCategoryId.equals(item.getId())){
						// 大カテゴリの場合
						
						// NARROWカテゴリを追加
						list.addAll(i+1, narrowCategoryList);
						
						// 一時リストから削除
						mNarrowCategoryMap.remove(broadCategoryId);
						// Only the first matching broad row receives the group.
						break;
					}
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Runs only when no group is parked for the id, that is, when the group is expanded. It
	 * collects the positions of visible narrow rows whose broad id matches, then removes them from
	 * the highest position down so the lower indexes stay valid. Each removed row is prepended,
	 * which keeps the original order: positions 1 and 2 are removed as 2 then 1, giving [a1, a2].
	 */
	private void hideNarrowCategory(String broadCategoryId){
		
		if(broadCategoryId != null){
			List<CategoryListItem> narrowCategoryList = mNarrowCategoryMap.get(broadCategoryId);
			if(narrowCategoryList == null){
				List<ListItem> list = getItems();
				List<Integer> removePosition  = new ArrayList<Integer>();
				List<CategoryListItem> removedCategoryList = new ArrayList<CategoryListItem>();
				
				// 対象カテゴリを探す
				for(int i=0;i<list.size();i++){
					
					CategoryListItem item = (CategoryListItem)list.get(i);
					if(!item.getIsBroadCategory()){
						
						if(broadCategoryId.equals(item.getBroadCategoryId())){
							removePosition.add(i);
						}
					}
				}
				
				// narrowカテゴリを一時リストに退避
				for(int i=removePosition.size()-1;i>=0;i--){
					int position = removePosition.get(i);
					CategoryListItem tmpItem = (CategoryListItem) list.remove(position);
					removedCategoryList.add(0,tmpItem);
				}
				
				// An empty result is not stored, so a broad category with no visible children
				// stays without a map key.
				if(removedCategoryList.size() > 0) {
				    // 一時リストに登録
				    mNarrowCategoryMap.put(broadCategoryId, removedCategoryList);
				}

				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Scans all of mAllCategoryList for any narrow item whose broad id equals this item's id, on
	 * every bind of a broad row. Boolean.FALSE.equals skips items whose flag is null.
	 */
	private boolean hasNarrowCategory(CategoryListItem broadItem){
		boolean ret = false;
		
		for(ListItem i : mAllCategoryList){
			if(i instanceof CategoryListItem){
				CategoryListItem narrowItem = (CategoryListItem)i;
				
				if(broadItem.getIsBroadCategory() && 
						Boolean.FALSE.equals(narrowItem.getIsBroadCategory()) && 
						broadItem.getId().equals(narrowItem.getBroadCategoryId())){
					
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
}
