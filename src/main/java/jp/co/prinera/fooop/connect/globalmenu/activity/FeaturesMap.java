/*
 * Reads which app features are switched on from two raw JSON resources, once per process, and
 * answers yes or no for each feature. initialize decodes the menu resource into MenuItem objects
 * and marks a Feature enabled when some item carries its tag. It then decodes the function
 * settings resource into FunctionItem objects and records each setting's flag. The results live in
 * static fields shared by all callers. The isEnabled methods read those maps directly, so
 * initialize or getGlobalMenuItems must have run before any of them is called.
 */
package jp.co.prinera.fooop.connect.globalmenu.activity;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;

import net.arnx.jsonic.JSON;

public class FeaturesMap {

	private static final String TAG = FeaturesMap.class.getSimpleName();

	private static MenuItem[] sMenuItems = null;
	private static Map<Feature, Boolean> sFeaturesMap = null;

	private static FunctionItem[] sFunctionItems = null;
	private static Map<FunctionSetting, Boolean> sFunctionMap = null;

	public FeaturesMap() {
		super();
	}

	/**
	 * The guard tests only sMenuItems: if decoding the menu throws, nothing is assigned and the
	 * next call tries again from the start. The feature map is built after the items because it is
	 * derived from them.
	 */
	public static void initialize() {
		if (sMenuItems == null) {
			Log.v(TAG, "getGlobalMenuItems create global menu");
			sMenuItems = createGlobalMenuItems();
			sFeaturesMap = createFeaturesMap(sMenuItems);
			Log.v(TAG, "getGlobalMenuItems create end");

			sFunctionItems = createFunctionItems();
			sFunctionMap = createFunctionMap(sFunctionItems);

		}
	}

	/**
	 * グロナビ項目取得
	 */
	public static MenuItem[] getGlobalMenuItems() {
		initialize();
		return sMenuItems;
	}

	/**
	 * Every Feature constant is preset in the map, so after initialize this lookup never returns
	 * null; before initialize, sFeaturesMap itself is null.
	 */
	public static boolean isEnabledPointFeature() {
		return sFeaturesMap.get(Feature.POINT).booleanValue();
	}

	public static boolean isEnabledCouponFeature() {
		return sFeaturesMap.get(Feature.COUPON).booleanValue();
	}

	public static boolean isEnabledStampCardFeature() {
		return sFeaturesMap.get(Feature.STAMP_CARD).booleanValue();
	}

	public static boolean isEnabledInformationFeature() {
		return sFeaturesMap.get(Feature.INFORMATION).booleanValue();
	}

	public static boolean isEnabledCommunityFeature() {
		return sFeaturesMap.get(Feature.COMMUNITY).booleanValue();
	}

    public static boolean isEnabledCommunityActivityFeature() {
        return sFeaturesMap.get(Feature.COMMUNITY_ACTIVITY).booleanValue();
    }

	public static boolean isEnabledMachiTweetFeature() {
		return sFeaturesMap.get(Feature.MACHI_TWEET).booleanValue();
	}

	public static boolean isEnabledFloorMapFeature() {
		return sFeaturesMap.get(Feature.FLOOR_MAP).booleanValue();
	}

	public static boolean isEnabledQuestionnaireFeature() {
		return sFeaturesMap.get(Feature.QUESTIONNAIRE).booleanValue();
	}

	public static boolean isEnabledRecommendSpotFeature() {
		return sFunctionMap.get(FunctionSetting.RECOMMEND).booleanValue();
	}

	public static boolean isEnabledWifiFeature() {
		return sFunctionMap.get(FunctionSetting.WIFI).booleanValue();
	}

	/**
	 * True only when point, stamp card and coupon are all enabled; the Boolean values are unboxed
	 * for the && chain.
	 */
	public static boolean isEnabledMyCodeFeature() {
		return (sFeaturesMap.get(Feature.POINT) && sFeaturesMap.get(Feature
				.STAMP_CARD)) && sFeaturesMap.get(Feature.COUPON);
	}

    /**
     * グロナビ項目取得
     */
    private static MenuItem[] createGlobalMenuItems() {
        // An IOException from decoding is wrapped in a RuntimeException, so a missing or
        // unreadable menu makes initialize fail rather than yield an empty menu.
        InputStream in = FocoApp.getContext().getResources().openRawResource(R.raw.menu);
        try {
            MenuItem[] menuItems = JSON.decode(in, MenuItem[].class);
            in.close();
            return menuItems;
        } catch (IOException e) {
            throw new RuntimeException("Failed to parse menu", e);
        }
    }

	/**
	 * Every feature starts false, so absent features read false, not null. Each item's tag is
	 * compared with every mTag. A match sets true, and the loop breaks because the tags are
	 * distinct. Example: items tagged "coupon", "point" and "news" give COUPON and POINT true and
	 * all others false; "news" matches nothing and is ignored.
	 */
	private static Map<Feature, Boolean> createFeaturesMap(MenuItem[] items) {
		Map<Feature, Boolean> map = new HashMap<Feature, Boolean>();

		// init features map
		for (Feature feature : Feature.class.getEnumConstants()) {
			map.put(feature, false);
		}

		// add enabled features
		for (MenuItem item : items) {
			for (Feature feature : Feature.class.getEnumConstants()) {
				if (feature.mTag.equals(item.getTag())) {
					map.put(feature, true);
					break;
				}
			}
		}
		return map;
	}

	/**
	 * 機能設定項目取得
	 */
	private static FunctionItem[] createFunctionItems() {
		InputStream in = FocoApp.getContext().getResources().openRawResource(R.raw.function_settings);
		try {
			FunctionItem[] functionItems = JSON.decode(in, FunctionItem[].class);
			in.close();
			return functionItems;
		} catch (IOException e) {
			throw new RuntimeException("Failed to parse menu", e);
		}
	}

	/**
	 * Unlike the feature map, the value is copied from useFlg, so a listed setting can still be
	 * off. A later item with the same tag overwrites an earlier one: [wifi true, wifi false]
	 * leaves WIFI false. Settings not listed stay false.
	 */
	private static Map<FunctionSetting, Boolean> createFunctionMap(FunctionItem[] items) {
		Map<FunctionSetting, Boolean> map = new HashMap<FunctionSetting, Boolean>();

		// init function map
		for (FunctionSetting functionSetting : FunctionSetting.class.getEnumConstants()) {
			map.put(functionSetting, false);
		}

		// apply function settings
		for (FunctionItem item : items) {
			for (FunctionSetting functionSetting : FunctionSetting.class.getEnumConstants()) {
				if (functionSetting.mTag.equals(item.getTag())) {
					map.put(functionSetting, item.isUseFlg());
					break;
				}
			}
		}
		return map;
	}

	/**
	 * Each mTag must equal the tag string used in the menu resource, which differs from the
	 * constant name for some constants, e.g. INFORMATION matches "notification" and FLOOR_MAP
	 * matches "floormap".
	 */
	private enum Feature {
		POINT("point"),
		COUPON("coupon"),
		STAMP_CARD("stamp_card"),
		INFORMATION("notification"),
		MACHI_TWEET("machi_tweet"),
		FLOOR_MAP("floormap"),
		QUESTIONNAIRE("questionnaire"),
		COMMUNITY("community"),
        COMMUNITY_INFORMATION("community_information"),
        COMMUNITY_ACTIVITY("community_activity")
		;

		public String mTag;

		private Feature(String tag) {
			mTag = tag;
		}
	}

	/**
	 * Tags here are matched against entries in the function settings resource, not the menu.
	 */
	private enum FunctionSetting {
		RECOMMEND("recommend"),
		WIFI("wifi"),
		;

		public String mTag;

		private FunctionSetting(String tag) {
			mTag = tag;
		}
	}
}
