/*
 * Builds Intents that start the activity registered under "floor_navi" and reads their extras
 * back. The static factories write values under private keys, and an instance wraps a received
 * Intent whose getters return null when a key is absent. The search box and categories box are
 * signalled only by the presence of a flag extra, and cameFromMenu is true when either flag is
 * present.
 */
package com.zalsavel.pochi.floornavi;

import android.content.Context;
import android.content.Intent;

import com.zalsavel.pochi.AppDefs;

import java.io.Serializable;

public class FloorNaviIntent {
	/**
	 * These keys must stay identical between the factories that write them and the getters that
	 * read them.
	 */
	private static final String INTENT_NAVI_PATH = "floornavi_navi_path";
	private static final String INTENT_SITE_ID = "floornavi_site_id";
	private static final String INTENT_SPOT_ID = "floornavi_spot_id";
	private static final String INTENT_AREA_ID = "floornavi_area_id";
	private static final String INTENT_SHOW_SEARCH_BOX = "floornavi_show_search_box";
	private static final String INTENT_CATEGORY_IDS = "floornavi_category_ids";
	private static final String INTENT_SHOW_CATEGORIES_BOX = "floornavi_show_categories_box";
	private static final String INTENT_NAVI_STATE = "floornavi_navi_state";
	private static final String INTENT_SHOW_LIST = "floornavi_show_list";

	public static Intent create(Context caller, String naviPath, String siteId, String spotId, Integer areaId, Boolean isShowList) {
		// The target activity class is looked up in AppDefs.kActivityMap under "floor_navi".
		Intent ret = new Intent(caller, AppDefs.kActivityMap.get(("floor_navi")));
		// Only non-null arguments are stored, so the matching getters return null for the ones
		// left out.
		if (naviPath != null) {
			ret.putExtra(INTENT_NAVI_PATH, naviPath);
		}
		if (siteId != null) {
			ret.putExtra(INTENT_SITE_ID, siteId);
		}
		if (areaId != null) {
			// Stored as a primitive int, which getAreaId reads with getIntExtra.
			ret.putExtra(INTENT_AREA_ID, areaId.intValue());
		}
		if (spotId != null) {
			ret.putExtra(INTENT_SPOT_ID, spotId);
		}
		if (isShowList != null) {
			ret.putExtra(INTENT_SHOW_LIST, isShowList.booleanValue());
		}
		return ret;
	}

	public static Intent createForShowSearchBox(Context caller, String siteId, String naviPath, Serializable naviState, boolean isShowList) {
		Intent ret = new Intent(caller, AppDefs.kActivityMap.get(("floor_navi")));
		ret.putExtra(INTENT_SHOW_SEARCH_BOX, true);
		ret.putExtra(INTENT_SITE_ID, siteId);
		ret.putExtra(INTENT_NAVI_PATH, naviPath);
		// getNaviState casts this value to NaviStates.SavedNaviStates, so any other Serializable
		// fails when it is read.
		ret.putExtra(INTENT_NAVI_STATE, naviState);
		ret.putExtra(INTENT_SHOW_LIST, isShowList);
		return ret;
	}

	public static Intent createForShowCategoriesBox(Context caller, String[] categoryIds, String siteId, String naviPath, Serializable naviState, boolean isShowList) {
		Intent ret = new Intent(caller, AppDefs.kActivityMap.get(("floor_navi")));
		ret.putExtra(INTENT_SHOW_CATEGORIES_BOX, true);
		ret.putExtra(INTENT_CATEGORY_IDS, categoryIds);
		ret.putExtra(INTENT_SITE_ID, siteId);
		ret.putExtra(INTENT_NAVI_PATH, naviPath);
		ret.putExtra(INTENT_NAVI_STATE, naviState);
		ret.putExtra(INTENT_SHOW_LIST, isShowList);
		return ret;
	}


	private Intent intent;

	public FloorNaviIntent(Intent intent) {
		this.intent = intent;
	}

	public String getNaviPath() {
		return this.intent.hasExtra(INTENT_NAVI_PATH) ? this.intent.getStringExtra(INTENT_NAVI_PATH) : null;
	}
	public String getSiteId() {
		return this.intent.hasExtra(INTENT_SITE_ID) ? this.intent.getStringExtra(INTENT_SITE_ID) : null;
	}
	public String getSpotId() {
		return this.intent.hasExtra(INTENT_SPOT_ID) ? this.intent.getStringExtra(INTENT_SPOT_ID) : null;
	}
	public Integer getAreaId() {
		// The default 0 is never returned, because hasExtra is checked first; an absent area id
		// gives null rather than 0.
		return this.intent.hasExtra(INTENT_AREA_ID) ? this.intent.getIntExtra(INTENT_AREA_ID, 0) : null;
	}
	public String[] getCategoryIds() {
		return this.intent.hasExtra(INTENT_CATEGORY_IDS) ? this.intent.getStringArrayExtra(INTENT_CATEGORY_IDS) : null;
	}
	public boolean isShowSearchBox() {
		// Only the key's presence counts, so even a stored false would report true.
		return this.intent.hasExtra(INTENT_SHOW_SEARCH_BOX);
	}
	public boolean isShowCategoriesBox() {
		return this.intent.hasExtra(INTENT_SHOW_CATEGORIES_BOX);
	}
	public boolean isShowList() {
		// Returns false both when the key is absent and when it holds false.
		return this.intent.hasExtra(INTENT_SHOW_LIST) && this.intent.getBooleanExtra(INTENT_SHOW_LIST, false);
	}

	public boolean cameFromMenu() {
		return isShowSearchBox() || isShowCategoriesBox();
	}

	/**
	 * The cast requires that the stored value be a NaviStates.SavedNaviStates.
	 */
	public NaviStates.SavedNaviStates getNaviState() {
		return this.intent.hasExtra(INTENT_NAVI_STATE) ? (NaviStates.SavedNaviStates) this.intent.getSerializableExtra(INTENT_NAVI_STATE) : null;
	}
}
