/*
 * Connects a settings list to the floor navigation controller. It fills the list adapter with spot
 * categories fetched through a DAO listener, and gives the controller default category and busy
 * sets on first load. On apply, it pushes only changed category, busy and overlay choices back to
 * the navigator. initialize needs the activity layout to hold the settings list view, and pause
 * cancels a category fetch still pending. onShown copies the facility map dialog flag into the
 * adapter, and apply always writes it back.
 */
package jp.co.prinera.fooop.connect.map;

import android.app.Activity;
import android.widget.ListView;

import com.zalsavel.pochi.floornavi.FocoFloorNaviController;
import com.zalsavel.pochi.floornavi.FocoFloorNaviOverlay;
import com.zalsavel.pochi.floornavi.FocoFloorNaviOverlay.SpotOverlayMethod;
import com.zalsavel.pochi.floornavi.Navigator;
import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotCategoryDao;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
import jp.co.prinera.fooop.connect.map.view.DisplaySettingListAdapter;
import jp.co.prinera.fooop.connect.map.view.DisplaySettingListAdapter.Busy;

public class DisplaySettingsController {
	
	private static final String TAG = DisplaySettingsController.class.getSimpleName();
	private Activity mActivity;
	private DisplaySettingListAdapter mDisplaySettingAdapter;
	private SpotOverlayMethod mOverlayMethod;
	/**
	 * Non-null only while a category fetch is pending; the success and failure callbacks and pause
	 * each reset it to null.
	 */
	private DaoRequest mSpotCategoryRequest = null;
	private Navigator mNavigator;

	public DisplaySettingsController(Activity activity, Navigator navigator) {
		mActivity = activity;
		mNavigator = navigator;
		mDisplaySettingAdapter = 
				new DisplaySettingListAdapter(mActivity, mNavigator.getNaviPath());
	}
	
	/**
	 * The category list goes first: it attaches the adapter to the list view and starts the fetch
	 * before the overlay method is copied in.
	 */
	public void initialize() {
		initCategoryList();
		initOverlayMethod();
	}
	
	public void pause() {
		if(mSpotCategoryRequest != null){
			mSpotCategoryRequest.cancel();
			mSpotCategoryRequest = null;
		}
	}
	
	public void apply() {
		
		// The |= operator evaluates both sides, so all three apply methods run and clear their
		// adapter change flags even when an earlier one already reported a change.
		boolean mApplied = false;
		mApplied |= applyCategoriesFilter();
		mApplied |= applyBusyFilter();
		mApplied |= applyOverlayMethod();

		// The spot overview is hidden and the busy display refreshed only when at least one of the
		// three filters actually changed.
		if(mApplied) {
			mNavigator.hideSpotOverview();
			if(mActivity instanceof FocoFloorNaviActivity) {
				FocoFloorNaviActivity activity = ((FocoFloorNaviActivity)mActivity);
				activity.updateBusy(mNavigator.getDisplayArea());
			}
		}
		
		// Runs whether or not any filter changed, so the dialog flag is always synced.
		applyShowingFacilityMapDialog();
	}
	
	public void onShown() {
		initShowingFacilityMapDialog();
	}
	
	private void initOverlayMethod() {
		// The controller's stored method is the starting value, and it is copied to the adapter
		// and the overlay so all three begin equal.
		mOverlayMethod = ((FocoFloorNaviController)mNavigator.getNaviController()).getOverlayMethod();
		mDisplaySettingAdapter.setOverlayMethod(mOverlayMethod);
		((FocoFloorNaviOverlay)mNavigator.getMapOverlay())
			.setSpotOverlayMethod(mOverlayMethod);
	}
	
	private boolean isChangedOverlayMethod() {
		// Compares with != against the adapter's current selection.
		return mOverlayMethod != getOverlayMethod();
	}
	
	private FocoFloorNaviOverlay.SpotOverlayMethod getOverlayMethod() {
		return mDisplaySettingAdapter.getOverlayMethod();
	}
	
	private boolean applyOverlayMethod() {
		if(!isChangedOverlayMethod()) return false;
		// Stores the new method in the field first, so the next isChangedOverlayMethod call
		// compares against it.
		mOverlayMethod = getOverlayMethod();
		((FocoFloorNaviOverlay)mNavigator.getMapOverlay())
			.setSpotOverlayMethod(mOverlayMethod);
		((FocoFloorNaviController)mNavigator.getNaviController())
			.setOverlayMethod(mOverlayMethod);
		return true;
	}
	
	private void initShowingFacilityMapDialog() {
		boolean showing = ((FocoFloorNaviController)mNavigator.getNaviController())
				.isAlwaysShowingFacilityMapDialog();
		mDisplaySettingAdapter.setShowingFacilityMapDialog(showing);
	}
	
	private void applyShowingFacilityMapDialog() {
		boolean showing = mDisplaySettingAdapter.isShowingFacilityMapDialog();
		((FocoFloorNaviController)mNavigator.getNaviController())
				.setAlwaysShowingFacilityMapDialog(showing);
	}
	
	/**
	 * 設定一覧アダプターの初期化
	 */
	private void initCategoryList() {

		// The cast result is dereferenced at once, so the activity's content must already contain
		// this list view.
		final ListView listView = (ListView)mActivity.findViewById(R.id.floornavi_setting_listview);
		listView.setAdapter(mDisplaySettingAdapter);

		mSpotCategoryRequest = SpotCategoryDao.getSpotCategoryList(new AbstractDao.ListListener<FocoSpotCategory>() {
			
			@Override
			public void onSucceeded(DaoRequest dao, List<FocoSpotCategory> objects) {
				// Cleared first so a later pause does not cancel a request that has already
				// finished.
				mSpotCategoryRequest = null;
				HashSet<String> currentIds = ((FocoFloorNaviController)mNavigator.getNaviController())
						.getSpotCategoryIds();
				// Null means the ids were never set, so every loaded category counts as selected;
				// for example, loading three categories stores all three ids.
				if(currentIds == null) {
					currentIds = new HashSet<String>();
					for(FocoSpotCategory cat: objects) {
						currentIds.add(cat.getSpotCategoryId());
					}
					((FocoFloorNaviController)mNavigator.getNaviController())
							.setSpotCategoryIds(currentIds);
				}
				
				HashSet<Busy> currentBusy = ((FocoFloorNaviController)mNavigator.getNaviController())
						.getBusy();
				// The busy set defaults the same way, to every Busy value.
				if(currentBusy == null) {
					currentBusy = new HashSet<Busy>();
					for(Busy busy: Busy.values()) {
						currentBusy.add(busy);
					}
					((FocoFloorNaviController)mNavigator.getNaviController())
							.setBusy(currentBusy);
				}
				mDisplaySettingAdapter.setCategories(objects, currentIds, currentBusy);
				mDisplaySettingAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailed(DaoRequest dao, DaoException ex) {
				Log.w(TAG, "find error!", ex);
				mSpotCategoryRequest = null;
			}
		});
	}
	
	private Map<String, FocoSpotCategory> getFilteredCategoriesFromAdapter() {
		return mDisplaySettingAdapter.getFilteredCategories();
	}

	private List<Busy> getFilteredBusyFromAdapter() {
		return mDisplaySettingAdapter.getFilteredBusy();
	}
	
	/* アダプターから値を取得して再検索 */
	private boolean applyCategoriesFilter() {
		// The change flag is reset before searching, so a repeated apply with no new edits returns
		// false.
		if(!mDisplaySettingAdapter.isChangedCategory()) return false;
		mDisplaySettingAdapter.resetChangedCategory();
		
		// When all categories are checked, searchAll() is used instead of listing ids. The
		// controller's stored id set is updated to every checked category on this path.
		if(mDisplaySettingAdapter.isCheckedAllCategory()) {
			// With every category checked, searchAll replaces an id-filtered search.
			mNavigator.searchAll();
			((FocoFloorNaviController)mNavigator.getNaviController())
					.setSpotCategoryIds(new HashSet<String>(getFilteredCategoriesFromAdapter().keySet()));
			return true;
		}
		else {
			Map<String, FocoSpotCategory> filteredCategories = getFilteredCategoriesFromAdapter();
			List<String> spotCategoryIds = new ArrayList<String>();
			// The list feeds the search array and the set is stored on the controller; both come
			// from the same key set.
			HashSet<String> spotCategoryIdSet = new HashSet<String>();
			for(String id: filteredCategories.keySet()){
				spotCategoryIds.add(id);
				spotCategoryIdSet.add(id);
			}
			// With nothing checked, the search still receives one placeholder id so the array is
			// never empty, while the stored set stays empty.
			if(spotCategoryIds.size() == 0){
				spotCategoryIds.add("NOT EXISTED CATEGORY ID");
			}
			mNavigator.searchWithCategoryIds(spotCategoryIds.toArray(new String[spotCategoryIds.size()]));
			((FocoFloorNaviController)mNavigator.getNaviController())
					.setSpotCategoryIds(spotCategoryIdSet);
			return true;
		}
	}

	private boolean applyBusyFilter() {
		if(!mDisplaySettingAdapter.isChangedBusy()) return false;
		mDisplaySettingAdapter.resetChangedBusy();
		List<Busy> filteredBusy = getFilteredBusyFromAdapter();
		// The controller receives a new set built from the adapter's list of checked busy values.
		HashSet<Busy> busySet = new HashSet<Busy>();
		for(Busy id: filteredBusy){
			busySet.add(id);
		}
		((FocoFloorNaviController)mNavigator.getNaviController())
				.setBusy(busySet);
		return true;
	}

}
