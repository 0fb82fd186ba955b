/*
 * Builds the rows of a map display-settings list and keeps their check states consistent. The rows
 * are an overlay-method chooser, a block of Busy toggles, and shop and facility category rows,
 * each block under a header with a select-all toggle. setCategories must run first. It fills
 * mAllItems with every row, narrow categories included, and loads the adapter's own visible list
 * with only the non-category rows and the broad categories. Tapping a broad row's image inserts
 * its narrow rows into the visible list or removes them. Both lists share the same item objects,
 * so check changes made from any row, toggle or cascade are read back by getFilteredCategories and
 * getFilteredBusy, and they raise the changed flags that the caller reads and resets.
 */
package jp.co.prinera.fooop.connect.map.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.floornavi.FocoFloorNaviOverlay;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * The ArrayAdapter's internal list holds only the rows currently shown, and getCount, getItem,
 * insert and remove act on it. mAllItems is a separate master list that never loses rows after
 * setCategories.
 */
public class DisplaySettingListAdapter extends ArrayAdapter<DisplaySettingListAdapter.DisplaySettingItem> {


	/**
	 * Orders categories by ascending getSortOrderWithDefault. setCategories sorts the caller's
	 * list in place with it, so rows keep this order inside each section.
	 */
	public class CategoryComparator implements Comparator<FocoSpotCategory> {

		/**
		 * ソート.
		 *
		 * @param c0 カテゴリ0
		 * @param c1 カテゴリ1
		 * @return int 比較した結果。負の場合 c0は、c1より前にこなければならない
		 */
		@Override
		public int compare(FocoSpotCategory c0, FocoSpotCategory c1) {
			return c0.getSortOrderWithDefault() - c1.getSortOrderWithDefault();
		}

	}

	/**
	 * Busy.values() order fixes the order of the Busy rows and of the list returned by
	 * getFilteredBusy: RECOMMEND, TWEET, LIKE.
	 */
	public enum Busy {
		RECOMMEND,	// おすすめ
		TWEET,
		LIKE,	// 人気
	}

	/**
	 * Marker base for every row. getView picks a layout by the concrete subclass and stores that
	 * subclass's name as the view tag, so recycled views are only reused for the same row type.
	 */
	abstract static class DisplaySettingItem {}

	/**
	 * These row types carry no data. Each only marks a header or fixed row that getView renders
	 * from adapter fields.
	 */
	private static class MapAnotationTypeSection extends DisplaySettingItem {}
	private static class MapAnotationTypeItem extends DisplaySettingItem {}
	private static class FacilityMapSection extends DisplaySettingItem {}
	private static class FacilityMapSettingItem extends DisplaySettingItem {}
	private static class ShopSection extends DisplaySettingItem {}
	private static class FacilitySection extends DisplaySettingItem {}
	private static class BusySection extends DisplaySettingItem {}

	/**
	 * Wraps one category and its check state. It starts checked, but setCategories overwrites that
	 * from the selected ids. One instance sits in both mAllItems and the visible list, so a change
	 * made through either is seen by the other.
	 */
	private static class CategoryListItem extends DisplaySettingItem {
		private FocoSpotCategory mCategory;
		private boolean mChecked;

		public CategoryListItem(FocoSpotCategory category) {
			super();
			mCategory = category;
			mChecked = true;
		}

		public FocoSpotCategory getSpotCategory() {
			return mCategory;
		}

		public boolean isChecked() {
			return mChecked;
		}

		public void setChecked(boolean checked) {
			mChecked = checked;
		}
	}

	/**
	 * Same shape as CategoryListItem, but for one Busy value. setCategories overwrites the default
	 * checked state from the selected Busy set.
	 */
	private static class BusyListItem extends DisplaySettingItem {
		private Busy busy;
		private boolean mChecked;

		public BusyListItem(Busy busy) {
			super();
			this.busy = busy;
			mChecked = true;
		}

		public Busy getBusy() {
			return busy;
		}

		public boolean isChecked() {
			return mChecked;
		}

		public void setChecked(boolean checked) {
			mChecked = checked;
		}
	}

	/**
	 * Holds every row setCategories built, including narrow categories that are collapsed. It is
	 * null until setCategories runs, so every method that iterates it needs that call first.
	 */
	private List<DisplaySettingItem> mAllItems;
	private Context mContext;
	/**
	 * These three fields are the desired states of the shop, facility and Busy select-all toggles.
	 * getView copies them into the toggles, and refreshCheckAllButtons recomputes them from the
	 * rows.
	 */
	private boolean mSelectAllShopButtonState;
	private boolean mSelectAllFacilityButtonState;
	private boolean mSelectAllBusyButtonState;
	/**
	 * Set by the caller or by the radio group in getView. Any value other than NAME, null
	 * included, shows the icon radio button as checked.
	 */
	private FocoFloorNaviOverlay.SpotOverlayMethod mOverlayMethod;
	private boolean mIsShowingFacityMapDialog;
	/**
	 * Both flags turn true on any user change to categories or Busy rows. setCategories and the
	 * reset methods clear them, so the caller can tell whether to reload.
	 */
	private boolean mChangedCategory;
	private boolean mChangedBusy;
	private final LayoutInflater mInflater;
	private final Drawable mNoImageDrawable;
	private final NaviPath mNaviPath;

	/**
	 * Summarises a group of check boxes. getBoolean is used when a broad row's state is derived
	 * from its narrow rows: OTHER maps to false, so a mixed set of narrow rows leaves the broad
	 * row unchecked.
	 */
	private enum CheckboxState {
		CHECKED_ALL(true),
		UNCHECKED_ALL(false),
		OTHER(false);

		private boolean status;

		private CheckboxState(boolean status) {
			this.status = status;
		}

		public boolean getBoolean(){
			return status;
		}
	}
	/**
	 * Keyed by broad category id. The value is true while that broad row's narrow rows are
	 * inserted in the visible list. Keys exist only for broad ids that some narrow category of
	 * that type points to.
	 */
	private Map<String, Boolean> mNarrowShopStatus;
	private Map<String, Boolean> mNarrowFacilityStatus;

	@SuppressWarnings("deprecation")
	public DisplaySettingListAdapter(Context context, NaviPath path) {
		// Passes resource 0 because getView inflates its own layouts. The adapter stays empty
		// until setCategories.
		super(context, 0);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mNoImageDrawable = context.getResources().getDrawable(R.drawable.pub_bin_default);
		mNaviPath = path;
	}

	/**
	 * Rebuilds all rows. The order is: sort, split by type, clear the visible list, build
	 * mAllItems, copy the displayable rows, reset expansion maps, recompute select-all states,
	 * clear the changed flags. All three arguments must be non-null, and the categories list is
	 * reordered in place.
	 */
	public void setCategories(List<FocoSpotCategory> categories, HashSet<String> selectedCategoryIds, HashSet<Busy> selectedBusyIds) {

		mAllItems = new ArrayList<DisplaySettingItem>();

		Collections.sort(categories, new CategoryComparator());

		// タイプ毎にカテゴリを分ける
		List<FocoSpotCategory> shopCategories = new ArrayList<FocoSpotCategory>();
		List<FocoSpotCategory> facilityCategories = new ArrayList<FocoSpotCategory>();
		// Categories that are null or have no type are dropped. So is any type other than SHOP or
		// FACILITY, since the switch has no other case.
		for (FocoSpotCategory category : categories) {
			if (category == null || category.getCategoryType() == null) {
				continue;
			}
			switch (category.getCategoryType()) {
			case SHOP:
				shopCategories.add(category);
				break;
			case FACILITY:
				facilityCategories.add(category);
				break;
			}
		}

		// Empties the visible list before re-adding, so repeated calls do not stack rows.
		// mAllItems was already replaced above.
		clear();

		mAllItems.add(new MapAnotationTypeSection());
		mAllItems.add(new MapAnotationTypeItem());

		// MEMO 盛り上がり項目
		// おすすめ機能が無効時もおすすめスポットの切替チェックボックスを表示しないようにする
		mAllItems.add(new BusySection());
		// RECOMMEND and TWEET rows exist only while their feature checks pass, and LIKE always
		// gets a row. For example, with recommend disabled and tweet enabled, the block is the
		// header, TWEET, LIKE.
		for (Busy busy : Busy.values()) {

			BusyListItem item = null;
			switch (busy) {
			case RECOMMEND:
				if (FeaturesMap.isEnabledRecommendSpotFeature()) {
					item = new BusyListItem(Busy.RECOMMEND);
				}
				break;

			case TWEET:
				if (FeaturesMap.isEnabledMachiTweetFeature()) {
					item = new BusyListItem(Busy.TWEET);
				}
				break;

			case LIKE:
				item = new BusyListItem(Busy.LIKE);
				break;

			default:
				item = new BusyListItem(null);
				break;
			}

			// A feature that is off has no row at all, so it can never appear in getFilteredBusy
			// or affect the Busy select-all state.
			if (item == null) {
				continue;
			}

			// Membership in selectedBusyIds alone decides the initial check, replacing the
			// constructor's default of true.
			if (selectedBusyIds.contains(busy)) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
			mAllItems.add(item);
		}

		mAllItems.add(new ShopSection());
		for (FocoSpotCategory category : shopCategories) {
			CategoryListItem item = new CategoryListItem(category);
			// Matched by spot category id. A category whose id is missing from selectedCategoryIds
			// starts unchecked, even if it is a broad row whose narrow rows are selected.
			if (selectedCategoryIds.contains(category.getSpotCategoryId())) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
			mAllItems.add(item);
		}
		mAllItems.add(new FacilitySection());
		for (FocoSpotCategory category : facilityCategories) {
			CategoryListItem item = new CategoryListItem(category);
			if (selectedCategoryIds.contains(category.getSpotCategoryId())) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
			mAllItems.add(item);
		}

		// Only broad categories and non-category rows become visible, so every group starts
		// collapsed, with its narrow rows only in mAllItems.
		for (DisplaySettingItem i: getDisplayItems()) {
			add(i);
		}

		// 詳細カテゴリボタン状態管理マップ初期化
		initNarrowShopStatus(shopCategories);
		initNarrowFacilityStatus(facilityCategories);

		// Must follow the building of mAllItems, since it tallies the rows just created to set the
		// three select-all states.
		refreshCheckAllButtons();

		// Cleared last so that the initial population never counts as a user change.
		mChangedCategory = false;
		mChangedBusy = false;
	}

	/**
	 * 変更カテゴリ取得.
	 */
	public boolean isChangedCategory() {
		return mChangedCategory;
	}

	/**
	 * 変更カテゴリフラグ消却.
	 */
	public void resetChangedCategory() {
		mChangedCategory = false;
	}

	/**
	 * 順位付きカテゴリ変更取得.
	 */
	public boolean isChangedBusy() {
		return mChangedBusy;
	}

	/**
	 * 順位付きカテゴリフラグ消却.
	 */
	public void resetChangedBusy() {
		mChangedBusy = false;
	}

	public void setOverlayMethod(FocoFloorNaviOverlay.SpotOverlayMethod overlayMethod) {
		mOverlayMethod = overlayMethod;
	}

	public FocoFloorNaviOverlay.SpotOverlayMethod getOverlayMethod() {
		return mOverlayMethod;
	}

	public boolean isShowingFacilityMapDialog() {
		return mIsShowingFacityMapDialog;
	}

	public void setShowingFacilityMapDialog(boolean b) {
		mIsShowingFacityMapDialog = b;
	}

	/**
	 * Reads mAllItems rather than the visible list, so checked narrow categories count even while
	 * collapsed. Results are keyed by id, so two rows with the same id yield one entry, the later
	 * row's category.
	 */
	public Map<String, FocoSpotCategory> getFilteredCategories() {
		Map<String, FocoSpotCategory> ret = new HashMap<String, FocoSpotCategory>();
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (item instanceof CategoryListItem) {
				CategoryListItem categoryListItem = (CategoryListItem)item;
				if (categoryListItem.isChecked()) {
					ret.put(categoryListItem.getSpotCategory().getSpotCategoryId(), categoryListItem.getSpotCategory());
				}
			}
		}
		return ret;
	}

	/**
	 * Walks rows in list order, so the result follows Busy declaration order and leaves out
	 * features that have no row.
	 */
	public List<Busy> getFilteredBusy() {
		List<Busy> ret = new ArrayList<Busy>();
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (item instanceof BusyListItem) {
				BusyListItem busyListItem = (BusyListItem)item;
				if (busyListItem.isChecked()) {
					ret.add(busyListItem.getBusy());
				}
			}
		}
		return ret;
	}

	/**
	 * カテゴリの全選択ボタンが選択されているかどうか.
	 */
	public boolean isCheckedAllCategory() {
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (item instanceof CategoryListItem) {
				CategoryListItem categoryListItem = (CategoryListItem)item;
				if (!categoryListItem.isChecked()) return false;
			}
		}
		return true;
	}

	/**
	 * 順位付きカテゴリの全選択ボタンが選択されているかどうか.
	 */
	public boolean isCheckedAllBusy() {
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (item instanceof BusyListItem) {
				BusyListItem busyListItem = (BusyListItem)item;
				if (!busyListItem.isChecked()) return false;
			}
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DisplaySettingItem item = getItem(position);
		View view;
		if (item instanceof MapAnotationTypeSection) {
			if (convertView == null || !convertView.getTag().equals(MapAnotationTypeSection.class.getName())) {
				convertView = mInflater.inflate(R.layout.floornavi_setting_map_annotation_type_section_cell, null);
				convertView.setTag(MapAnotationTypeSection.class.getName());
			}
			view = convertView;
		} else if (item instanceof MapAnotationTypeItem) {
			if (convertView == null || !convertView.getTag().equals(MapAnotationTypeItem.class.getName())) {
				convertView = mInflater.inflate(R.layout.floornavi_setting_map_annotation_type_item_cell, null);
				convertView.setTag(MapAnotationTypeItem.class.getName());
			}

			RadioGroup group = (RadioGroup) convertView.findViewById(R.id.display_overlay_method);
			// The listener is attached before the radio button is checked below. The inequality
			// guards mean that re-checking the current method while binding writes no log entry;
			// only a real switch updates mOverlayMethod and logs.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.display_shop_name) {
						if (mOverlayMethod != FocoFloorNaviOverlay.SpotOverlayMethod.NAME) {
							mOverlayMethod = FocoFloorNaviOverlay.SpotOverlayMethod.NAME;

							LogManager.getInstance().write("map","select_annotation", Arrays.asList("text"));
						}
					} else if (checkedId == R.id.display_shop_icon) {
						if (mOverlayMethod != FocoFloorNaviOverlay.SpotOverlayMethod.ICON) {
							mOverlayMethod = FocoFloorNaviOverlay.SpotOverlayMethod.ICON;

							LogManager.getInstance().write("map","select_annotation", Arrays.asList("icon"));
						}
					}
				}
			});

			// Null and ICON both fall to the else branch, so the icon option is shown whenever the
			// method is not NAME.
			if (mOverlayMethod == FocoFloorNaviOverlay.SpotOverlayMethod.NAME) {
				RadioButton button = (RadioButton) convertView.findViewById(R.id.display_shop_name);
				button.setChecked(true);
			} else {
				RadioButton button = (RadioButton) convertView.findViewById(R.id.display_shop_icon);
				button.setChecked(true);
			}

			view = convertView;
		} else if (item instanceof FacilityMapSection) {
			if (convertView == null || !convertView.getTag().equals(FacilityMapSection.class.getName())) {
				convertView = mInflater.inflate(R.layout.floornavi_setting_facility_map_section_cell, null);
				convertView.setTag(FacilityMapSection.class.getName());
			}
			view = convertView;
		} else if (item instanceof FacilityMapSettingItem) {
			if (convertView == null || !convertView.getTag().equals(FacilityMapSettingItem.class.getName())) {
				convertView = mInflater.inflate(R.layout.floornavi_setting_facility_map_item_cell, null);
				convertView.setTag(FacilityMapSettingItem.class.getName());
			}

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.show_facility_map_dialog);
			// The check box shows mIsShowingFacityMapDialog. The new listener writes the user's
			// choice back to it and logs "on" or "off".
			checkBox.setChecked(mIsShowingFacityMapDialog);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					mIsShowingFacityMapDialog = isChecked;

					String s = isChecked? "on":"off";
					LogManager.getInstance().write("map","select_show_birdview", Arrays.asList(s));
				}
			});

			view = convertView;
		} else if (item instanceof ShopSection) {
			if (convertView == null || !convertView.getTag().equals(ShopSection.class.getName())) {
				convertView = mInflater.inflate(R.layout.floornavi_setting_map_shop_section_cell, null);
				convertView.setTag(ShopSection.class.getName());
			}

			ToggleButton button = (ToggleButton) convertView.findViewById(R.id.map_select_all_shop_button);
			button.setOnCheckedChangeListener(null);	// NOTE: カテゴリ選択時の"setChecked"により未定義状態になるのを防ぐ
			// Without the detach above, this programmatic setChecked would run the select-all
			// handler and overwrite every shop row whenever refreshCheckAllButtons changed the
			// state.
			button.setChecked(mSelectAllShopButtonState);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					// Walks mAllItems, so collapsed narrow shop rows follow the toggle too.
					// notifyDataSetChanged then rebinds the visible check boxes to the new states.
					for (int i = 0; i < mAllItems.size(); i++) {
						DisplaySettingItem item = mAllItems.get(i);
						if (item instanceof CategoryListItem) {
							CategoryListItem categoryListItem = (CategoryListItem)item;
							if (categoryListItem.getSpotCategory().getCategoryType() == StaticTables.CategoryType.SHOP) {
								categoryListItem.setChecked(isChecked);
							}
						}
					}
					mSelectAllShopButtonState = isChecked;
					notifyDataSetChanged();
					// The flag is raised after the rows change, so a caller polling it sees the
					// finished selection.
					mChangedCategory = true;
				}
			});
			view = convertView;
		} else if (item instanceof FacilitySection) {
			if (convertView == null || !convertView.getTag().equals(FacilitySection.class.getName())) {
				convertView = mInflater.inflate(R.layout.floornavi_setting_map_facility_section_cell, null);
				convertView.setTag(FacilitySection.class.getName());
			}
			ToggleButton button = (ToggleButton) convertView.findViewById(R.id.map_select_all_facility_button);
			button.setOnCheckedChangeListener(null);	// NOTE: カテゴリ選択時の"setChecked"により未定義状態になるのを防ぐ
			button.setChecked(mSelectAllFacilityButtonState);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					for (int i = 0; i < mAllItems.size(); i++) {
						DisplaySettingItem item = mAllItems.get(i);
						if (item instanceof CategoryListItem) {
							CategoryListItem categoryListItem = (CategoryListItem)item;
							if (categoryListItem.getSpotCategory().getCategoryType() == StaticTables.CategoryType.FACILITY) {
								categoryListItem.setChecked(isChecked);
							}
						}
					}
					// Mirrors the shop toggle for FACILITY rows. The stored state is set directly
					// from the user's choice rather than recomputed.
					mSelectAllFacilityButtonState = isChecked;
					notifyDataSetChanged();
					mChangedCategory = true;
				}
			});
			view = convertView;
		} else if (item instanceof CategoryListItem) {
			final CategoryListItem categoryListItem = (CategoryListItem)getItem(position);
			final FocoSpotCategory category = categoryListItem.getSpotCategory();

			if ( convertView == null || !convertView.getTag().equals(CategoryListItem.class.getName()) ) {
				convertView = mInflater.inflate(R.layout.map_category_list_cell, null);
				convertView.setTag(CategoryListItem.class.getName());
			}
			TextView nameLabel = (TextView)convertView.findViewById(R.id.name_label);
			nameLabel.setText(category.getName());

			WebImageView image = (WebImageView)convertView.findViewById(R.id.thumbnail_image);

			// A null URL shows the placeholder at once. Otherwise the placeholder is only the
			// error image, while WebImageView loads the URL using the download cache directory
			// path.
			String thumbnail = getThumbnailUrl(category);
			if(thumbnail != null) {
				image.setErrorDrawable(mNoImageDrawable);
				image.setImageURL(thumbnail, AppDir.getDownloadCacheDir().getPath());
			} else {
				image.setImageDrawable(mNoImageDrawable);
			}

			CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.category_list_checkbox);
			View checkBoxOther = convertView.findViewById(R.id.category_list_checkbox_other);

			checkBox.setOnCheckedChangeListener(null);	// NOTE: カテゴリ選択時の"setChecked"により未定義状態になるのを防ぐ
			checkBox.setChecked(categoryListItem.isChecked());

			// A broad row whose narrow rows are mixed swaps its check box for checkBoxOther. For
			// example, a broad row with three narrow rows of which two are checked gets OTHER. A
			// broad row with no narrow rows tallies nothing, gets UNCHECKED_ALL and shows the
			// normal box.
			if (categoryListItem.getSpotCategory().getIsBroadCategory() != null && categoryListItem.getSpotCategory().getIsBroadCategory()) {
				switch (getBroadCategoryCheckboxState(categoryListItem.getSpotCategory().getSpotCategoryId())) {
				case OTHER:
					checkBox.setVisibility(View.GONE);
					checkBoxOther.setVisibility(View.VISIBLE);
					break;

				case CHECKED_ALL:
				case UNCHECKED_ALL:
				default:
					checkBox.setVisibility(View.VISIBLE);
					checkBoxOther.setVisibility(View.GONE);
					break;
				}
			} else {
				// 再利用されたビューの表示状態を戻す
				checkBox.setVisibility(View.VISIBLE);
				checkBoxOther.setVisibility(View.GONE);
			}

			// The order inside the handler matters. The currently checked ids are logged before
			// the new state is applied, so the log holds the selection as it was before this tap.
			// Then the state is stored, cascaded between broad and narrow rows, flagged and
			// summarised into the select-all toggles. A category whose broad flag is null gets no
			// cascade.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {

					// NOTE:カテゴリIDの現在のリストを取得する
					ArrayList<String> array = new ArrayList<String>();
					for (int i = 0; i < mAllItems.size(); i++) {
						DisplaySettingItem item = mAllItems.get(i);
						if (item instanceof CategoryListItem) {
							CategoryListItem categoryListItem = (CategoryListItem)item;
							if (categoryListItem.isChecked()) {
								array.add(categoryListItem.getSpotCategory().getSpotCategoryId());
							}
						}
					}
					LogManager.getInstance().write("map","select_category", array);

					categoryListItem.setChecked(isChecked);
					Boolean isBroadCategory = categoryListItem.getSpotCategory().getIsBroadCategory();
					if (isBroadCategory != null && isBroadCategory) {
						// NOTE:大カテゴリを選択した場合、その下の小カテゴリを全て選択/選択解除する
						changeNarrowCategory(categoryListItem.getSpotCategory().getSpotCategoryId());
					} else if (isBroadCategory != null && !isBroadCategory) {
						// NOTE:いずれかの小カテゴリを選択した場合、紐づく大カテゴリの選択状態を変更する
						changeBroadCategory(categoryListItem.getSpotCategory().getBroadCategoryId());
					}
					mChangedCategory = true;

					refreshCheckAllButtons();
				}
			});

			// Broad rows show "add" while collapsed, "delete" while expanded, and neither when no
			// narrow row points to them. Narrow rows show the blank indent instead and never get
			// these buttons.
			final View addButton = convertView.findViewById(R.id.category_switch_button_add);
			final View deleteButton = convertView.findViewById(R.id.category_switch_button_delete);

			if (categoryListItem.getSpotCategory().getIsBroadCategory()) {
				convertView.findViewById(R.id.narrow_category_blank).setVisibility(View.GONE);
				final String spotCategoryId = categoryListItem.getSpotCategory().getSpotCategoryId();
				switch (categoryListItem.getSpotCategory().getCategoryType()) {
				case SHOP:
					if (hasNarrowCategory(spotCategoryId)) {
						// Reads the expansion state that initNarrowShopStatus and the show and
						// hide methods keep for this broad id.
						if (mNarrowShopStatus.get(spotCategoryId)) {
							addButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							addButton.setVisibility(View.VISIBLE);
							deleteButton.setVisibility(View.GONE);
						}
					} else {
						addButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
					}
					break;
				case FACILITY:
					if (hasNarrowCategory(spotCategoryId)) {
						if (mNarrowFacilityStatus.get(spotCategoryId)) {
							addButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							addButton.setVisibility(View.VISIBLE);
							deleteButton.setVisibility(View.GONE);
						}
					} else {
						addButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
					}
				break;
				}
			} else {
				convertView.findViewById(R.id.narrow_category_blank).setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}

			// Tapping anywhere on the row toggles its check box. That fires the check-box listener
			// above, so the cascade and flags run the same way as a direct tap.
			convertView.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)v.findViewById(R.id.category_list_checkbox);
					if (checkBox == null) {
						checkBox = (CheckBox)v.findViewById(R.id.show_facility_map_dialog);
					}
					if (checkBox != null) {
						checkBox.toggle();
					}
				}
			});
			// On a narrow row, the image toggles the row's check box, found two parents up from
			// the image. On a broad row with narrow rows, it collapses the group when expanded and
			// expands it when collapsed. A missing map entry is treated as expanded, and the hide
			// methods return early on it.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String spotCategoryId = categoryListItem.getSpotCategory().getSpotCategoryId();
					Boolean isBroadCategory = categoryListItem.getSpotCategory().getIsBroadCategory();
					if (isBroadCategory != null && !isBroadCategory) {
						CheckBox checkBox = (CheckBox)((View)v.getParent().getParent()).findViewById(R.id.category_list_checkbox);
						if (checkBox == null) {
							checkBox = (CheckBox)v.findViewById(R.id.show_facility_map_dialog);
						}
						if (checkBox != null) {
							checkBox.toggle();
						}
					} else if (hasNarrowCategory(spotCategoryId)) {
						switch (categoryListItem.getSpotCategory().getCategoryType()) {
						case SHOP:
							if (mNarrowShopStatus.get(spotCategoryId) == null || mNarrowShopStatus.get(spotCategoryId)) {
								hideNarrowShopCategory(categoryListItem.getSpotCategory().getSpotCategoryId());
							} else {
								showNarrowShopCategory(categoryListItem.getSpotCategory().getSpotCategoryId());
							}
							break;
						case FACILITY:
							if (mNarrowFacilityStatus.get(spotCategoryId) == null || mNarrowFacilityStatus.get(spotCategoryId)) {
								hideNarrowFacilityCategory(categoryListItem.getSpotCategory().getSpotCategoryId());
							} else {
								showNarrowFacilityCategory(categoryListItem.getSpotCategory().getSpotCategoryId());
							}
							break;
						}
					}
				}
			});
			// checkBoxOther only appears for a mixed group, and the hidden check box behind it
			// toggles. If the broad row was last set from its narrow rows, OTHER left it
			// unchecked, so the tap checks it and cascades the check to every narrow row.
			checkBoxOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)((View)v.getParent()).findViewById(R.id.category_list_checkbox);
					if (checkBox == null) {
						checkBox = (CheckBox)v.findViewById(R.id.show_facility_map_dialog);
					}
					if (checkBox != null) {
						checkBox.toggle();
					}
				}
			});

			view = convertView;
		} else if (item instanceof BusySection) {
			if (convertView == null || !convertView.getTag().equals(BusySection.class.getName())) {
				convertView = mInflater.inflate(R.layout.floornavi_setting_map_busy_section_cell, null);
				convertView.setTag(BusySection.class.getName());
			}
			ToggleButton button = (ToggleButton) convertView.findViewById(R.id.map_select_all_busy_button);
			button.setOnCheckedChangeListener(null);	// NOTE: カテゴリ選択時の"setChecked"により未定義状態になるのを防ぐ
			button.setChecked(mSelectAllBusyButtonState);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					// Walks the visible list rather than mAllItems. Busy rows are never removed
					// after setCategories, so both lists hold the same Busy rows.
					for (int i = 0; i < getCount(); i++) {
						DisplaySettingItem item = getItem(i);
						if (item instanceof BusyListItem) {
							BusyListItem busyListItem = (BusyListItem)item;
							busyListItem.setChecked(isChecked);
						}
					}
					mSelectAllBusyButtonState = isChecked;
					notifyDataSetChanged();
					mChangedBusy = true;
				}
			});
			view = convertView;
		} else if (item instanceof BusyListItem) {
			final BusyListItem busyListItem = (BusyListItem)getItem(position);

			if ( convertView == null || !convertView.getTag().equals(BusyListItem.class.getName()) ) {
				convertView = mInflater.inflate(R.layout.map_busy_list_cell, null);
				convertView.setTag(BusyListItem.class.getName());
			}

			// Picks the title, icon and tint for the row's Busy value. RECOMMEND and TWEET share
			// color01, while LIKE uses color07.
			Resources res = mContext.getResources();
			String title = null;
			int imageId = Integer.MIN_VALUE;
			int color = Integer.MIN_VALUE;

			switch(busyListItem.getBusy()) {
			case RECOMMEND:
				title = mContext.getString(R.string.common_recommend);
				imageId = R.drawable.common_recommend_icon;
				color = res.getColor(R.color.color01);
				break;

			case TWEET:
				title = mContext.getString(R.string.common_tweet);
				imageId = R.drawable.menu_icon_tweet;
				color = res.getColor(R.color.color01);
				break;

			case LIKE:
				title = mContext.getString(R.string.common_like);
				imageId = R.drawable.common_mark_like;
				color = res.getColor(R.color.color07);
				break;
			}

			TextView nameLabel = (TextView)convertView.findViewById(R.id.name_label);
			nameLabel.setText(title);

			ImageView image = (ImageView)convertView.findViewById(R.id.thumbnail_image);
			image.setImageDrawable(mContext.getResources().getDrawable(imageId));
			// The color filter tints the icon drawable with the colour chosen above.
			image.setColorFilter(color);

			CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.category_list_checkbox);

			checkBox.setOnCheckedChangeListener(null);	// NOTE: カテゴリ選択時の"setChecked"により未定義状態になるのを防ぐ
			checkBox.setChecked(busyListItem.isChecked());

			// Busy rows have no cascade. A tap stores the state, raises mChangedBusy and lets
			// refreshCheckAllButtons update the Busy select-all toggle.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					busyListItem.setChecked(isChecked);
					mChangedBusy = true;
					refreshCheckAllButtons();
				}
			});
			// Same row-wide tap as for category rows. It toggles the row's check box so the
			// listener above does the work.
			convertView.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)v.findViewById(R.id.category_list_checkbox);
					if (checkBox == null) {
						checkBox = (CheckBox)v.findViewById(R.id.show_facility_map_dialog);
					}
					if (checkBox != null) {
						checkBox.toggle();
					}
				}
			});

			view = convertView;
		} else {
			view = null;
		}
		return view;
	}

	/**
	 * Delegates to the NaviPath given at construction. Null here means the row shows the
	 * placeholder image.
	 */
	private String getThumbnailUrl(FocoSpotCategory sc) {
		return mNaviPath.getSpotCategoryIconPathUrl(sc);
	}

	/**
	 * A state changes, and the list redraws, only when the summary disagrees with the stored
	 * state. Both UNCHECKED_ALL and OTHER turn a toggle off. For example, with three of four shop
	 * rows checked the shop toggle is off, and checking the fourth turns it on. Hidden narrow rows
	 * count too.
	 */
	private void refreshCheckAllButtons() {

		CheckboxState state = getCheckboxState(StaticTables.CategoryType.SHOP);
		if (state == CheckboxState.CHECKED_ALL && !mSelectAllShopButtonState) {
			mSelectAllShopButtonState = true;
			notifyDataSetChanged();
		} else if ((state == CheckboxState.OTHER || state == CheckboxState.UNCHECKED_ALL) && mSelectAllShopButtonState) {
			mSelectAllShopButtonState = false;
			notifyDataSetChanged();
		}

		state = getCheckboxState(StaticTables.CategoryType.FACILITY);
		if (state == CheckboxState.CHECKED_ALL && !mSelectAllFacilityButtonState) {
			mSelectAllFacilityButtonState = true;
			notifyDataSetChanged();
		} else if ((state == CheckboxState.OTHER || state == CheckboxState.UNCHECKED_ALL) && mSelectAllFacilityButtonState) {
			mSelectAllFacilityButtonState = false;
			notifyDataSetChanged();
		}

		state = getBusyCheckboxState();
		if (state == CheckboxState.CHECKED_ALL && !mSelectAllBusyButtonState) {
			mSelectAllBusyButtonState = true;
			notifyDataSetChanged();
		} else if ((state == CheckboxState.OTHER || state == CheckboxState.UNCHECKED_ALL) && mSelectAllBusyButtonState) {
			mSelectAllBusyButtonState = false;
			notifyDataSetChanged();
		}
	}

	/**
	 * UNCHECKED_ALL is tested first. So a type with no rows, where both flags stay true, reports
	 * UNCHECKED_ALL, and its select-all toggle stays off.
	 */
	private CheckboxState getCheckboxState(StaticTables.CategoryType type) {
		boolean allItemsIsChecked = true;
		boolean allItemsIsUnchecked = true;
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (item instanceof CategoryListItem) {
				CategoryListItem categoryListItem = (CategoryListItem)item;
				if (categoryListItem.getSpotCategory().getCategoryType() == type) {
					if (categoryListItem.isChecked()) {
						allItemsIsUnchecked = false;
					} else {
						allItemsIsChecked = false;
					}
				}
			}
		}
		return allItemsIsUnchecked ? CheckboxState.UNCHECKED_ALL : allItemsIsChecked ? CheckboxState.CHECKED_ALL : CheckboxState.OTHER;
	}

	/**
	 * Same tally as getCheckboxState, over Busy rows only. No Busy rows also gives UNCHECKED_ALL.
	 */
	private CheckboxState getBusyCheckboxState() {
		boolean allItemsIsChecked = true;
		boolean allItemsIsUnchecked = true;
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (item instanceof BusyListItem) {
				BusyListItem busyListItem = (BusyListItem)item;
				if (busyListItem.isChecked()) {
					allItemsIsUnchecked = false;
				} else {
					allItemsIsChecked = false;
				}
			}
		}
		return allItemsIsUnchecked ? CheckboxState.UNCHECKED_ALL : allItemsIsChecked ? CheckboxState.CHECKED_ALL : CheckboxState.OTHER;
	}

	/**
	 * 選択された小カテゴリの影響を受ける大カテゴリのチェック状態を取得
	 */
	private CheckboxState getBroadCategoryCheckboxState(String broadCategoryId) {
		boolean allItemsIsChecked = true;
		boolean allItemsIsUnchecked = true;
		for (int i = 0; i < mAllItems.size(); i++) {
			if (isNarrowCategoryLinkedBroadCategory(mAllItems.get(i), broadCategoryId)) {
				CategoryListItem categoryListItem = (CategoryListItem) mAllItems.get(i);
				if (categoryListItem.isChecked()) {
					allItemsIsUnchecked = false;
				} else {
					allItemsIsChecked = false;
				}
			}
		}
		return allItemsIsUnchecked ? CheckboxState.UNCHECKED_ALL : allItemsIsChecked ? CheckboxState.CHECKED_ALL : CheckboxState.OTHER;
	}

	/**
	 * 小カテゴリの状態を参照して、大カテゴリの状態を変更する
	 */
	private void changeBroadCategory(String broadCategoryId) {
		boolean allItemsIsChecked = true;
		boolean allItemsIsUnchecked = true;
		CategoryListItem broadItem = null;
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (isBroadCategory(item, broadCategoryId)) {
				broadItem = (CategoryListItem) item;
			} else if (isNarrowCategoryLinkedBroadCategory(item, broadCategoryId)) {
				CategoryListItem categoryListItem = (CategoryListItem)item;
				if (categoryListItem.isChecked()) {
					allItemsIsUnchecked = false;
				} else {
					allItemsIsChecked = false;
				}
			}
		}
		if (broadItem != null) {
			if (allItemsIsUnchecked) {
				broadItem.setChecked(CheckboxState.UNCHECKED_ALL.getBoolean());
			} else if (allItemsIsChecked) {
				broadItem.setChecked(CheckboxState.CHECKED_ALL.getBoolean());
			} else {
				broadItem.setChecked(CheckboxState.OTHER.getBoolean());
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 大カテゴリの選択状態を小カテゴリに設定
	 */
	private void changeNarrowCategory(String broadCategoryId) {
		Boolean broadItemStat = null;
		List<CategoryListItem> narrowItems = new ArrayList<CategoryListItem>();
		for (int i = 0; i < mAllItems.size(); i++) {
			DisplaySettingItem item = mAllItems.get(i);
			if (isBroadCategory(item, broadCategoryId)) {
				broadItemStat = ((CategoryListItem) item).isChecked();
			} else if (isNarrowCategoryLinkedBroadCategory(item, broadCategoryId)) {
				narrowItems.add((CategoryListItem) item);
			}
		}
		if (broadItemStat != null) {
			for (CategoryListItem item : narrowItems) {
				item.setChecked(broadItemStat);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 状態管理マップを初期化
	 */
	private void initNarrowShopStatus(List<FocoSpotCategory> listItems) {
		mNarrowShopStatus = new HashMap<String, Boolean>();
		for (FocoSpotCategory l : listItems) {
			if (l.getIsBroadCategory() != null && !l.getIsBroadCategory()) {
				Boolean narrowShopStatus = mNarrowShopStatus.get(l.getBroadCategoryId());
				if (narrowShopStatus == null) {
					narrowShopStatus = false;
				}
				mNarrowShopStatus.put(l.getBroadCategoryId(), narrowShopStatus);
			}
		}
	}

	/**
	 * 状態管理マップを初期化
	 */
	private void initNarrowFacilityStatus(List<FocoSpotCategory> listItems) {
		mNarrowFacilityStatus = new HashMap<String, Boolean>();
		for (FocoSpotCategory l : listItems) {
			if (l.getIsBroadCategory() != null && !l.getIsBroadCategory()) {
				Boolean narrowShopStatus = mNarrowFacilityStatus.get(l.getBroadCategoryId());
				if (narrowShopStatus == null) {
					narrowShopStatus = false;
				}
				mNarrowFacilityStatus.put(l.getBroadCategoryId(), narrowShopStatus);
			}
		}
	}

	/**
	 * 表示用カテゴリリストを取得
	 */
	private List<DisplaySettingItem> getDisplayItems() {
		List<DisplaySettingItem> displayItems = new ArrayList<DisplaySettingItem>();
		for (DisplaySettingItem item : mAllItems) {
			if (item instanceof CategoryListItem) {
				FocoSpotCategory categoryItem = ((CategoryListItem)item).getSpotCategory();
				if (categoryItem.getIsBroadCategory()) {
					displayItems.add(item);
				}
			} else {
				displayItems.add(item);
			}
		}
		return displayItems;
	}

	/**
	 * Returns early for a null id or a group already expanded. Otherwise it finds the broad row's
	 * position i in the visible list and inserts the linked narrow rows right after it, in
	 * mAllItems order. For example, with the broad row at 5 and narrow rows A and B, A goes to 6
	 * and B to 7. The expanded state is stored only if the broad row was found.
	 */
	private void showNarrowShopCategory(String broadCategoryId) {
		if (broadCategoryId != null) {
			Boolean narrowCategoryStatus = mNarrowShopStatus.get(broadCategoryId);
			if (narrowCategoryStatus == null || narrowCategoryStatus) {
				return;
			}
			for (int i = 0; i < getCount(); i++) {
				if (isBroadCategory(getItem(i), broadCategoryId)) {
					List<DisplaySettingItem> addList = new ArrayList<DisplaySettingItem>();
					for (int j = 0; j < mAllItems.size(); j++) {
						if (isNarrowCategoryLinkedBroadCategory(mAllItems.get(j), broadCategoryId)) {
							addList.add(mAllItems.get(j));
						}
					}
					for (int j = 0; j < addList.size(); j++) {
						insert(addList.get(j), i + j + 1);
					}
					mNarrowShopStatus.put(broadCategoryId, true);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Facility twin of showNarrowShopCategory, tracking its state in mNarrowFacilityStatus.
	 */
	private void showNarrowFacilityCategory(String broadCategoryId) {
		if (broadCategoryId != null) {
			Boolean narrowCategoryStatus = mNarrowFacilityStatus.get(broadCategoryId);
			if (narrowCategoryStatus == null || narrowCategoryStatus) {
				return;
			}
			for (int i = 0; i < getCount(); i++) {
				if (isBroadCategory(getItem(i), broadCategoryId)) {
					List<DisplaySettingItem> addList = new ArrayList<DisplaySettingItem>();
					for (int j = 0; j < mAllItems.size(); j++) {
						if (isNarrowCategoryLinkedBroadCategory(mAllItems.get(j), broadCategoryId)) {
							addList.add(mAllItems.get(j));
						}
					}
					for (int j = 0; j < addList.size(); j++) {
						insert(addList.get(j), i + j + 1);
					}
					mNarrowFacilityStatus.put(broadCategoryId, true);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns early for a null id or a group already collapsed. It walks the list backwards so
	 * each removal shifts only rows already visited. The rows stay in mAllItems, so their check
	 * states survive collapsing.
	 */
	private void hideNarrowShopCategory(String broadCategoryId) {
		if (broadCategoryId != null) {
			Boolean narrowCategoryStatus = mNarrowShopStatus.get(broadCategoryId);
			if (narrowCategoryStatus == null || !narrowCategoryStatus) {
				return;
			}
			for (int i = getCount() - 1; i >= 0; i--) {
				if (isNarrowCategoryLinkedBroadCategory(getItem(i), broadCategoryId)) {
					remove(getItem(i));
				}
			}
			mNarrowShopStatus.put(broadCategoryId, false);
			notifyDataSetChanged();
		}
	}

	/**
	 * Facility twin of hideNarrowShopCategory, with the same backward walk and early returns.
	 */
	private void hideNarrowFacilityCategory(String broadCategoryId) {
		if (broadCategoryId != null) {
			Boolean narrowCategoryStatus = mNarrowFacilityStatus.get(broadCategoryId);
			if (narrowCategoryStatus == null || !narrowCategoryStatus) {
				return;
			}
			for (int i = getCount() -1; i >= 0; i--) {
				if (isNarrowCategoryLinkedBroadCategory(getItem(i), broadCategoryId)) {
					remove(getItem(i));
				}
			}
			mNarrowFacilityStatus.put(broadCategoryId, false);
			notifyDataSetChanged();
		}
	}

	/**
	 * True only for a category row flagged broad whose own id equals broadCategoryId. The id must
	 * be non-null because equals is called on it.
	 */
	private boolean isBroadCategory(DisplaySettingItem item, String broadCategoryId) {

		boolean ret = false;

		if (item instanceof CategoryListItem) {
			FocoSpotCategory categoryItem = ((CategoryListItem)item).getSpotCategory();
			if (categoryItem.getIsBroadCategory() && broadCategoryId.equals(categoryItem.getSpotCategoryId())) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * True for a category row not flagged broad whose getBroadCategoryId equals broadCategoryId.
	 * This link is how every cascade and expansion finds a group's children.
	 */
	private boolean isNarrowCategoryLinkedBroadCategory(DisplaySettingItem item, String broadCategoryId) {

		boolean ret = false;

		if (item instanceof CategoryListItem) {
			FocoSpotCategory categoryItem = ((CategoryListItem)item).getSpotCategory();
			if (!categoryItem.getIsBroadCategory() && broadCategoryId.equals(categoryItem.getBroadCategoryId())) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Scans mAllItems, so the answer does not depend on whether the narrow rows are currently
	 * shown. It stops at the first match.
	 */
	private boolean hasNarrowCategory(String broadCategoryId) {

		boolean ret = false;
		for (DisplaySettingItem item : mAllItems) {
			if (isNarrowCategoryLinkedBroadCategory(item, broadCategoryId)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

}
