/*
 * Turns global menu action strings such as "showCouponList:" into Intents for the matching
 * screens, and turns either an action or a screen class into a short identifier string.
 * createIntent first asks isSameAction whether the calling screen already is the target, and only
 * builds an Intent through the target screen's own createIntent when it is not. The same fourteen
 * actions appear in every method, so a new menu entry needs a branch in each one. The action and
 * class versions of getActivityIdentifier must then return equal strings for the same screen.
 */
package jp.co.prinera.fooop.connect.globalmenu.activity;

import android.content.Intent;

import jp.co.prinera.fooop.connect.community.activity.CommunityListActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponListActivity;
import jp.co.prinera.fooop.connect.help.activity.AppDescriptionActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetListActivity;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.parkingspace.activity.ParkingSpaceActivity;
import jp.co.prinera.fooop.connect.point.activity.PointInfoActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireListActivity;
import jp.co.prinera.fooop.connect.scanning.activity.ReadQrMenuActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopSearchActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampListActivity;

// グロナビ情報からのIntent生成ファクトリ
class ActionFactory {
	/**
	 * Returns null in two cases: the action names the screen that is already showing, or the
	 * action is none of the known strings, null included, since a literal's equals(null) is false.
	 * Callers must handle null. Example: called from CouponListActivity, "showCouponList:" gives
	 * null while "showMyPage:" gives MyPageActivity's Intent.
	 */
	public static Intent createIntent(String action, GlobalMenuActivity activity) {
		Intent intent = null;
		// activity.getClass() is the runtime class and is compared with ==, so only the exact
		// target class counts as the same screen; a subclass of it would still get a new Intent.
		if (!isSameAction(action, activity.getClass())) {
			// Action strings must match exactly, including case and the trailing colon ("readQr:"
			// too); anything else leaves intent null.
			if ("showNewsFeed:".equals(action)) {
				intent = NewsFeedActivity.createIntent(activity);
			} else if ("showNotification:".equals(action)) {
				intent = InformationListActivity.createIntent(activity);
			} else if ("showTweetList:".equals(action)) {
				intent = MachiTweetListActivity.createIntent(activity);
			} else if ("showShopSearch:".equals(action)) {
				intent = ShopSearchActivity.createIntent(activity);
			} else if ("showFloorMap:".equals(action)) {
				intent = FocoFloorNaviActivity.createIntent(activity);
			} else if ("showCouponList:".equals(action)) {
				intent = CouponListActivity.createIntent(activity);
			} else if ("showStampCardList:".equals(action)) {
				intent = StampListActivity.createIntent(activity);
			} else if ("showCheckPoint:".equals(action)) {
				intent = PointInfoActivity.createIntent(activity);
			} else if ("showMyPage:".equals(action)) {
				intent = MyPageActivity.createIntent(activity);
			} else if ("showAboutApp:".equals(action)) {
				intent = AppDescriptionActivity.createIntent(activity);
			} else if ("showQuestionnaireList:".equals(action)) {
				intent = QuestionnaireListActivity.createIntent(activity);
            } else if ("showCommunityList:".equals(action)) {
                intent = CommunityListActivity.createIntent(activity);
            } else if("showParkingSpace:".equals(action)) {
            	intent = ParkingSpaceActivity.createIntent(activity);
            } else if("readQr:".equals(action)) {
            	intent = ReadQrMenuActivity.createIntent(activity);
            }
		}
		return intent;
	}
	
	/**
	 * Returns true only when the action is known and activityClass is exactly the class that
	 * action opens. Unknown actions return false, so createIntent goes on to its own chain,
	 * matches nothing there and still returns null.
	 */
	private static boolean isSameAction(String action, Class<? extends GlobalMenuActivity> activityClass) {
		if ("showNewsFeed:".equals(action)) {
			return (activityClass == NewsFeedActivity.class);
		} else if ("showNotification:".equals(action)) {
			return (activityClass == InformationListActivity.class);
		} else if ("showTweetList:".equals(action)) {
			return (activityClass == MachiTweetListActivity.class);
		} else if ("showShopSearch:".equals(action)) {
			return (activityClass == ShopSearchActivity.class);
		} else if ("showFloorMap:".equals(action)) {
			return (activityClass == FocoFloorNaviActivity.class);
		} else if ("showCouponList:".equals(action)) {
			return (activityClass == CouponListActivity.class);
		} else if ("showStampCardList:".equals(action)) {
			return (activityClass == StampListActivity.class);
		} else if ("showCheckPoint:".equals(action)) {
			return (activityClass == PointInfoActivity.class);
		} else if ("showMyPage:".equals(action)) {
			return (activityClass == MyPageActivity.class);
		} else if ("showAboutApp:".equals(action)) {
			return (activityClass == AppDescriptionActivity.class);
		} else if ("showQuestionnaireList:".equals(action)) {
			return (activityClass == QuestionnaireListActivity.class);
        } else if ("showCommunityList:".equals(action)) {
            return (activityClass == CommunityListActivity.class);
        } else if("showParkingSpace:".equals(action)) {
        	return(activityClass == ParkingSpaceActivity.class);
        } else if("readQr:".equals(action)) {
        	return(activityClass == ReadQrMenuActivity.class);
        }
		return false;
	}
	
	/**
	 * Uses exact class identity, so any class not listed here, including a subclass of a listed
	 * one, yields null. Each string here has to stay in step with the action overload below.
	 */
	public static String getActivityIdentifier(Class<? extends GlobalMenuActivity> activityClass) {
		if (activityClass == NewsFeedActivity.class) {
			return "news_feed";
		} else if (activityClass == InformationListActivity.class) {
			return "notification_list";
		} else if (activityClass == MachiTweetListActivity.class) {
			return "tweet_list";
		} else if (activityClass == ShopSearchActivity.class) {
			return "shop_search";
		} else if (activityClass == FocoFloorNaviActivity.class) {
			return "map";
		} else if (activityClass == CouponListActivity.class) {
			return "coupon_list";
		} else if (activityClass == StampListActivity.class) {
			return "stamp_card_list";
		} else if (activityClass == PointInfoActivity.class) {
			return "point";
		} else if (activityClass == MyPageActivity.class) {
			return "mypage";
		} else if (activityClass == AppDescriptionActivity.class) {
			return "about_app";
		} else if (activityClass == QuestionnaireListActivity.class) {
			return "questionnaire";
        } else if (activityClass == CommunityListActivity.class) {
            return "community_list";
        } else if(activityClass == ParkingSpaceActivity.class){
        	return "parkingSpace";
        } else if(activityClass == ReadQrMenuActivity.class){
        	return "icon_mypage";
        }
		return null;
	}
	
	/**
	 * Returns the same string that the class overload gives for the screen the action opens. For
	 * example, "showFloorMap:" and FocoFloorNaviActivity.class both give "map". Unknown or null
	 * actions give null.
	 */
	public static String getActivityIdentifier(String action) {
		if ("showNewsFeed:".equals(action)) {
			return "news_feed";
		} else if ("showNotification:".equals(action)) {
			return "notification_list";
		} else if ("showTweetList:".equals(action)) {
			return "tweet_list";
		} else if ("showShopSearch:".equals(action)) {
			return "shop_search";
		} else if ("showFloorMap:".equals(action)) {
			return "map";
		} else if ("showCouponList:".equals(action)) {
			return "coupon_list";
		} else if ("showStampCardList:".equals(action)) {
			return "stamp_card_list";
		} else if ("showCheckPoint:".equals(action)) {
			return "point";
		} else if ("showMyPage:".equals(action)) {
			return "mypage";
		} else if ("showAboutApp:".equals(action)) {
			return "about_app";
		} else if ("showQuestionnaireList:".equals(action)) {
			return "questionnaire";
        } else if ("showCommunityList:".equals(action)) {
            return "community_list";
        } else if("showParkingSpace:".equals(action)){
        	return "parkingSpace";
        } else if("readQr:".equals(action)){
        	return "icon_mypage";
        }
		return null;
	}
}
