/*
 * Binds a mixed list of rows (section headers, loading and error rows, timeline posts, information
 * notices, coupons, stamp cards, questionnaires and "load more" rows) into Android list views.
 * getView dispatches on each item's type: simple rows are filled inline, and each content type
 * goes to its own private builder. Every built view is tagged with an item type, and a recycled
 * convertView is reused only when its tag matches; otherwise a fresh layout is inflated. The
 * bookmark flag and the four new-content maps are shared by all rows. The map setters call
 * notifyDataSetChanged, but setBookmarked does not, so the bookmark flag only takes effect when
 * rows are next bound.
 */
package jp.co.prinera.fooop.connect.shop.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter;
import jp.co.prinera.fooop.connect.sns.view.SnsPostListItem;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter;

public class ServiceListViewAdapter extends ArrayAdapter<ServiceListItem> {

	/**
	 * Drives the bookmark badge on timeline, information, coupon, stamp and questionnaire rows.
	 * Because the setter does not notify the list, rows already on screen keep their old badge
	 * until they are rebound.
	 */
	private boolean mIsBookmarked = false;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Loaded once here and reused as the placeholder and error image for information, coupon and
	 * stamp rows. Timeline and questionnaire rows fetch the same drawable resource again on every
	 * bind.
	 */
	private Drawable mNoImageDrawable;

	/**
	 * Each map is keyed by a content id. A row shows its "new" label only when its id maps to NEW;
	 * a null map, a missing key or any other flag hides the label.
	 */
	private Map<String, StaticTables.NewContentFlagType> mNewInformations;
	private Map<String, StaticTables.NewContentFlagType> mNewCoupons;
	private Map<String, StaticTables.NewContentFlagType> mNewStamps;
	private Map<String, StaticTables.NewContentFlagType> mNewQuestionnaires;

	public ServiceListViewAdapter(Context context) {
		// The backing list starts empty and items are added through the inherited ArrayAdapter
		// methods. Resource id 0 is passed because getView inflates its own layouts and never uses
		// the default one.
		super(context, 0, new ArrayList<ServiceListItem>());
		mContext = context;
		mInflater =
		        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNoImageDrawable =
		        context.getResources().getDrawable(R.drawable.pub_bin_default);
	}

	public void setBookmarked(boolean isBookmarked) {
		mIsBookmarked = isBookmarked;
	}

	public void setNewInformations(
	        Map<String, StaticTables.NewContentFlagType> newContents) {
		// Keeps a reference to the caller's map rather than a copy, then asks the list to redraw
		// so visible rows pick up the new labels.
		mNewInformations = newContents;
		notifyDataSetChanged();
	}

	public void setNewCoupons(Map<String, StaticTables.NewContentFlagType> newContents) {
		mNewCoupons = newContents;
		notifyDataSetChanged();
	}

	public void setNewStamps(Map<String, StaticTables.NewContentFlagType> newContents) {
		mNewStamps = newContents;
		notifyDataSetChanged();
	}

	public void setNewQuestionnaires(
	        Map<String, StaticTables.NewContentFlagType> newContents) {
		mNewQuestionnaires = newContents;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		// Section, Loading and Error rows are not clickable. Any type not listed in the switch
		// falls through to false, so a newly added row type is disabled unless it is added here.
		ServiceListItem item = getItem(position);
		switch (item.getItemType()) {
		    case TimeLine:
		    case Information:
		    case Coupon:
		    case Stamp:
		    case Questionnaire:
		    case MoreTimeLine:
		    case MoreInformation:
		    case MoreCoupon:
		    case MoreStamp:
		    case MoreQuestionnaire:
			    return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ServiceListItem item = getItem(position);
		switch (item.getItemType()) {
			case Section:
				// Recycling pattern used by every row type: the tag holds the enum constant, so
				// the identity check with != is exact. A view built for a different type is
				// discarded and replaced with a new inflation.
				view = convertView;
				if (view == null
				        || view.getTag() != ServiceListItem.ItemType.Section) {
					view = mInflater.inflate(R.layout.shop_detail_service_section_cell,
					        null);
					view.setTag(ServiceListItem.ItemType.Section);
				}

				TextView text_area = (TextView) view.findViewById(R.id.textarea);
				// Sections show the item's own message and icon resource; nothing else on the item
				// is read.
				text_area.setText(item.getMessage());

				ImageView image = (ImageView) view.findViewById(R.id.image_view);
				image.setImageResource(item.getIcon());

				break;
			case Loading:
				view = convertView;
				if (view == null
				        || view.getTag() != ServiceListItem.ItemType.Loading) {
					view = mInflater.inflate(R.layout.common_progress_dark_layout, null);
					view.setTag(ServiceListItem.ItemType.Loading);
				}
				// Set explicitly so a recycled progress view always shows, whatever visibility it
				// was left with.
				view.setVisibility(View.VISIBLE);
				break;
			case Error:
				view = convertView;
				if (view == null
				        || view.getTag() != ServiceListItem.ItemType.Error) {
					view = mInflater.inflate(R.layout.shop_detail_service_text_cell,
					        null);
					view.setTag(ServiceListItem.ItemType.Error);
				}
				TextView textView = (TextView) view.findViewById(R.id.text_area);
				// The layout inflated here is the same one used by the "more" rows, but the
				// different tag keeps the two kinds from reusing each other's cells.
				textView.setText(item.getMessage());
				break;
			case TimeLine:
				SnsPostListItem timeline = item.getTimeLine();
				view = getTimeLineView(timeline, convertView);
				break;
			case Information:
				Information information = item.getInformation();
				view = getInformationView(information, convertView);
				break;
			case Coupon:
				CouponListAdapter.CouponListItem coupon = item.getCouponItem();
				view = getCouponView(coupon, convertView);
				break;
			case Stamp:
				StampListAdapter.StampListItem stamp = item.getStampItem();
				view = getStampView(stamp, convertView);
				break;
			case Questionnaire:
				QuestionnaireListAdapter.QuestionnaireListItem questionnaire =
				        item.getQuestionnaireItem();
				view = getQuestionnaireView(questionnaire, convertView);
				break;
			case MoreTimeLine:
			case MoreInformation:
			case MoreCoupon:
			case MoreStamp:
			case MoreQuestionnaire:
				// All five "more" types share the MoreInformation tag, so a cell inflated for any
				// one of them is reused for the others. Each shows the same fixed resource string,
				// not the item's message.
				view = convertView;
				if (view == null
				        || view.getTag() != ServiceListItem.ItemType.MoreInformation) {
					view = mInflater.inflate(R.layout.shop_detail_service_text_cell,
					        null);
					view.setTag(ServiceListItem.ItemType.MoreInformation);
				}
				TextView text = (TextView) view.findViewById(R.id.text_area);
				text.setText(R.string.shop_detail_load_old_notification);

				break;
		}
		return view;
	}

	private View getTimeLineView(SnsPostListItem item, View convertView) {
		View view = convertView;
		if (view == null
		        || view.getTag() != ServiceListItem.ItemType.TimeLine) {
			view = mInflater.inflate(R.layout.timeline_list_item, null);
			view.setTag(ServiceListItem.ItemType.TimeLine);
		}

		// Icon fallback chain: the matching spot's thumbnail list if the spot is found, else the
		// site icon, else the placeholder drawable. The site lookup runs even when the spot is
		// found.
		Spot shop = FocoBuildingMap.getInstance().getSpot(item.getShopContentId());
		Site site = FocoBuildingMap.getInstance().getSite();

		WebImageView iconImageView =
		        (WebImageView) view.findViewById(R.id.icon_image);

		if (shop != null) {
			iconImageView.setErrorDrawable(mContext.getResources().getDrawable(
			        R.drawable.pub_bin_default));
			iconImageView.setImageURL(shop.getThumbnailUrlList(), AppDir
			        .getDownloadCacheDir().getPath());
		} else if (site != null) {
			iconImageView.setErrorDrawable(mContext.getResources().getDrawable(
			        R.drawable.pub_bin_default));
			iconImageView.setImageURL(site.getIconUrl(), AppDir.getDownloadCacheDir()
			        .getPath());
		} else {
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(
			        R.drawable.pub_bin_default));
		}

		// set bookmark mark
		ImageView bookmarkMark =
		        (ImageView) view.findViewById(R.id.bookmark_image);
		if (mIsBookmarked) {
			bookmarkMark.setVisibility(View.VISIBLE);
		} else {
			bookmarkMark.setVisibility(View.GONE);
		}

		// set account name
		TextView account_name_textview =
		        (TextView) view.findViewById(R.id.item_account_name);
		account_name_textview.setText(item.getAccountName());

		// set shop name
		TextView shop_name_textview =
		        (TextView) view.findViewById(R.id.item_shop_name);
		shop_name_textview.setText(item.getContentName());

		// set post_date
		TextView post_date_textview =
		        (TextView) view.findViewById(R.id.item_post_date);
		// The post time is formatted with the resource's no-seconds datetime pattern through
		// DateUtils.convert.
		post_date_textview.setText(DateUtils.convert(item.getPostDateTime(),
		        mContext.getString(R.string.common_datetime_nosec_format)));

		// set message
		TextView message_textview = (TextView) view.findViewById(R.id.item_message);
		// Every field is set on both branches so a recycled cell never keeps text from its
		// previous row. A null message clears the view instead of being wrapped.
		if (item.getMessage() != null) {
			Spanned content = new SpannedString(item.getMessage());
			message_textview.setText(content);
		} else {
			message_textview.setText(null);
		}

		// set photo
		ImageView has_photo_imageview =
		        (ImageView) view.findViewById(R.id.item_has_photo);
		// The photo badge is hidden when the count is null or 0, and shown for any other value,
		// including negatives.
		if (item.getPhotoCount() == null || item.getPhotoCount().intValue() == 0) {
			has_photo_imageview.setVisibility(View.GONE);
		} else {
			has_photo_imageview.setVisibility(View.VISIBLE);
		}

		// set like count
		TextView coment_textview = (TextView) view.findViewById(R.id.item_like_count);
		// A null like count clears the text. Otherwise the Integer's toString is shown, e.g. 12
		// shows as "12".
		if (item.getLikeCount() != null) {
			coment_textview.setText(item.getLikeCount().toString());
		} else {
			coment_textview.setText(null);
		}
		return view;
	}

	private View getInformationView(Information item, View convertView) {
		View view = convertView;
		if (view == null
		        || view.getTag() != ServiceListItem.ItemType.Information) {
			view = mInflater.inflate(R.layout.information_list_item, null);
			view.setTag(ServiceListItem.ItemType.Information);
		}

		View itemLayout = view.findViewById(R.id.item_layout);
		// Read notices get the "readed" background and unread ones the normal background. Both
		// branches set it, so a reused cell does not keep the previous row's state.
		if (item.getReadFlag()) {
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
			        R.drawable.list_background_readed));
		} else {
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
			        R.drawable.list_background));
		}

		// proc icon and shop name
		Spot shop = getShopInfo(item.getSpotId());
		WebImageView icon = (WebImageView) view.findViewById(R.id.icon_image);
		TextView shopName = (TextView) view.findViewById(R.id.item_shop_name);
		// The icon falls back to the placeholder when the spot is unknown or has no thumbnail
		// list. An unknown spot also clears the shop name.
		if (shop != null) {
			if (shop.getThumbnailUrlList() != null) {
				icon.setErrorDrawable(mNoImageDrawable);
				icon.setImageURL(shop.getThumbnailUrlList(), AppDir
				        .getDownloadCacheDir().getPath());
			} else {
				icon.setImageDrawable(mNoImageDrawable);
			}
			shopName.setText(shop.getName());
		} else {
			icon.setImageDrawable(mNoImageDrawable);
			shopName.setText(null);
		}

		TextView title = (TextView) view.findViewById(R.id.item_label);
		title.setText(item.getName());

		TextView date = (TextView) view.findViewById(R.id.item_date);
		// convertDate turns a null start date into an empty string rather than passing null to the
		// formatter.
		date.setText(convertDate(item.getContentStartAt()));

		// Read icon
		TextView readIcon = (TextView) view.findViewById(R.id.new_icon);
		// The containsKey check lets a null-valued entry and a missing key behave the same: the
		// label stays hidden.
		if (mNewInformations != null
		        && mNewInformations.containsKey(item.getInformationId())
		        && mNewInformations.get(item.getInformationId()) == StaticTables.NewContentFlagType.NEW) {
			readIcon.setVisibility(View.VISIBLE);
		} else {
			readIcon.setVisibility(View.GONE);
		}

		// Notify icon
		ImageView notifyIcon = (ImageView) view.findViewById(R.id.notify_icon);
		// Always hidden for notices in this list; nothing on the item is read for it.
		notifyIcon.setVisibility(View.GONE);

		// Recommend icon
		ImageView recommendIcon =
		        (ImageView) view.findViewById(R.id.recommend_icon);
		// The recommend badge needs both the item's flag and the app-wide feature switch to be on.
		if (item.getRecommendedFlg() && FeaturesMap.isEnabledRecommendSpotFeature()) {
			recommendIcon.setVisibility(View.VISIBLE);
		} else {
			recommendIcon.setVisibility(View.GONE);
		}

		// Bookmark icon
		ImageView bookmarkImage =
		        (ImageView) view.findViewById(R.id.bookmark_image);
		if (mIsBookmarked) {
			bookmarkImage.setVisibility(View.VISIBLE);
		} else {
			bookmarkImage.setVisibility(View.GONE);
		}

		return view;
	}

	private View getCouponView(CouponListAdapter.CouponListItem item, View convertView) {
		View view = convertView;
		if (view == null
		        || view.getTag() != ServiceListItem.ItemType.Coupon) {
			view = mInflater.inflate(R.layout.coupon_list_item, null);
			view.setTag(ServiceListItem.ItemType.Coupon);
		}

		// proc icon
		WebImageView icon = (WebImageView) view.findViewById(R.id.icon_image);
		// A null icon URL skips loading and shows the placeholder directly. Otherwise the
		// placeholder is set as the error drawable in case the download fails.
		if (item.getShopIconUrl() != null) {
			icon.setErrorDrawable(mNoImageDrawable);
			icon.setImageURL(item.getShopIconUrl(), AppDir.getDownloadCacheDir()
			        .getPath());
		} else {
			icon.setImageDrawable(mNoImageDrawable);
		}
		TextView title = (TextView) view.findViewById(R.id.item_label);
		title.setText(item.getName());
		TextView shopName = (TextView) view.findViewById(R.id.item_shop_name);
		shopName.setText(item.getShopName());

		View inuseIcon = view.findViewById(R.id.inuse_icon);
		View finishedIcon = view.findViewById(R.id.finished_icon);
		// HAVING shows the in-use icon, NOT_AVAILABLE shows the finished icon, and any other usage
		// type shows neither. INVISIBLE keeps the icons' space in the layout, unlike the GONE used
		// for the badges.
		if (item.getUsageType() == StaticTables.UsageType.HAVING) {
			inuseIcon.setVisibility(View.VISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		} else if (item.getUsageType() == StaticTables.UsageType.NOT_AVAILABLE) {
			inuseIcon.setVisibility(View.INVISIBLE);
			finishedIcon.setVisibility(View.VISIBLE);
		} else {
			inuseIcon.setVisibility(View.INVISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		}

		ImageView bookmarkImage =
		        (ImageView) view.findViewById(R.id.bookmark_image);
		if (mIsBookmarked) {
			bookmarkImage.setVisibility(View.VISIBLE);
		} else {
			bookmarkImage.setVisibility(View.GONE);
		}

		// Period
		String periodText;
		TextView period = (TextView) view.findViewById(R.id.period);
		TextView periodLabel =
		        (TextView) view.findViewById(R.id.period_label);
		// Held coupons show their usable period under an expiration label. Every other usage type
		// shows the acquisition period under an acquisition label.
		if (item.getUsageType() == StaticTables.UsageType.HAVING) {
			periodLabel.setText(R.string.common_expiration_period);
			periodText =
			        DateUtils.periodConvert(item.getAvailablePeriodStart(),
			                item.getAvailablePeriodEnd());
		} else {
			periodLabel.setText(R.string.common_acquisition_period);
			periodText =
			        DateUtils.periodConvert(item.getAcquisitionPeriodStart(),
			                item.getAcquisitionPeriodEnd());
		}
		period.setText(periodText);

		// Read icon
		TextView readIcon = (TextView) view.findViewById(R.id.new_icon);
		if (mNewCoupons != null
		        && mNewCoupons.containsKey(item.getCouponId())
		        && (mNewCoupons.get(item.getCouponId()) == StaticTables.NewContentFlagType.NEW)) {
			readIcon.setVisibility(View.VISIBLE);
		} else {
			readIcon.setVisibility(View.GONE);
		}

		// Recommend icon
		ImageView recommendIcon =
		        (ImageView) view.findViewById(R.id.recommend_icon);
		if (item.getRecommendedFlg()
		        && FeaturesMap.isEnabledRecommendSpotFeature()) {
			recommendIcon.setVisibility(View.VISIBLE);
		} else {
			recommendIcon.setVisibility(View.GONE);
		}
		return view;
	}

	private View getStampView(StampListAdapter.StampListItem item, View convertView) {
		View view = convertView;
		if (view == null
		        || view.getTag() != ServiceListItem.ItemType.Stamp) {
			view = mInflater.inflate(R.layout.stamp_list_item, null);
			view.setTag(ServiceListItem.ItemType.Stamp);
		}

		TextView title = (TextView) view.findViewById(R.id.item_label);
		title.setText(item.getTitle());

		WebImageView iconImageView =
		        (WebImageView) view.findViewById(R.id.icon_image);
		// The stamp icon URL is always requested, even when it is null; the error drawable covers
		// a failed load.
		iconImageView.setErrorDrawable(mNoImageDrawable);
		iconImageView.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir()
		        .getPath());

		ImageView bookmarkMark =
		        (ImageView) view.findViewById(R.id.bookmark_image);
		if (mIsBookmarked) {
			bookmarkMark.setVisibility(View.VISIBLE);
		} else {
			bookmarkMark.setVisibility(View.GONE);
		}

		TextView countCards =
		        (TextView) view.findViewById(R.id.item_owned_cards_digit);
		View ownedCardsLayout =
		        view.findViewById(R.id.item_owned_cards_layout);

		View inuseIcon = view.findViewById(R.id.inuse_icon);
		View finishedIcon = view.findViewById(R.id.finished_icon);

		// 保持数
		if (item.getStatus() != null) {
			// A null or non-positive stamped count is treated as 0, and the same goes for the
			// card's line number below.
			int stamped = 0;
			if (item.getStatus().getStampedCount() != null
			        && item.getStatus().getStampedCount() > 0) {
				stamped = item.getStatus().getStampedCount();
			}

			int numRow = 0;
			if (item.getStampCard().getLineNumber() != null
			        && item.getStampCard().getLineNumber() > 0) {
				numRow = item.getStampCard().getLineNumber();
			}
			// Owned cards are whole multiples of 5 times the row count, and integer division drops
			// the remainder. For example, 23 stamps on a 2-row card gives 23 / 10 = 2. A row count
			// of 0 gives 0 and avoids dividing by zero.
			int numCard = (numRow == 0) ? 0 : stamped / (5 * numRow);
			String strNumCard =
			        (numCard > 0) ? String.valueOf(numCard) : String.valueOf(0);
			// The owned-card count is shown for every status. Only the badge background and the
			// in-use and finished icons change: EXPIRED gets the mono background and the finished
			// icon, and every other type gets the color background.
			switch (item.getStatus().getAvailableType()) {
				case AVAILABLE:
					ownedCardsLayout.setVisibility(View.VISIBLE);
					countCards.setText(strNumCard);
					countCards
					        .setBackgroundResource(R.drawable.rounded_corner_bg_color_1);

					inuseIcon.setVisibility(View.VISIBLE);
					finishedIcon.setVisibility(View.INVISIBLE);

					break;
				case EXPIRED:
					ownedCardsLayout.setVisibility(View.VISIBLE);
					countCards.setText(strNumCard);
					countCards
					        .setBackgroundResource(R.drawable.rounded_corner_bg_mono_5);

					inuseIcon.setVisibility(View.INVISIBLE);
					finishedIcon.setVisibility(View.VISIBLE);
					break;
				case NOT_AVAILABLE:
				default:
					ownedCardsLayout.setVisibility(View.VISIBLE);
					countCards.setText(strNumCard);
					countCards
					        .setBackgroundResource(R.drawable.rounded_corner_bg_color_1);

					inuseIcon.setVisibility(View.INVISIBLE);
					finishedIcon.setVisibility(View.INVISIBLE);
					break;
			}
		} else {
			// With no status at all, the row shows zero cards and neither icon, the same as
			// NOT_AVAILABLE.
			ownedCardsLayout.setVisibility(View.VISIBLE);
			countCards.setText(String.valueOf(0));
			countCards.setBackgroundResource(R.drawable.rounded_corner_bg_color_1);

			inuseIcon.setVisibility(View.INVISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		}

		TextView period = (TextView) view.findViewById(R.id.period);
		TextView periodLabel =
		        (TextView) view.findViewById(R.id.period_label);
		// An AVAILABLE status shows an expiration date, or the "unspecified" string when that date
		// is null. Every other case, including a missing status, shows the card's acquisition
		// period, cleared when both ends are null.
		if (item.getStatus() != null
		        && item.getStatus().getAvailableType() == StaticTables.AvailableType.AVAILABLE) {
			periodLabel.setText(R.string.common_expiration_date);
			if (item.getStatus() != null
			        && item.getStatus().getAvailableDate() != null) {
				period
				        .setText(DateUtils.convert(item.getStatus()
				                .getAvailableDate(), view.getResources()
				                .getString(R.string.common_date_format)));
			} else {
				period.setText(R.string.common_unspecified);
			}
		} else {
			periodLabel.setText(R.string.common_acquisition_period);
			if (item.getStampCard().getAvailableGetPeriodStart() == null
			        && item.getStampCard().getAvailableGetPeriodEnd() == null) {
				period.setText(null);
			} else {
				String periodText =
				        DateUtils.periodConvert(item.getStampCard()
				                .getAvailableGetPeriodStart(), item.getStampCard()
				                .getAvailableGetPeriodEnd());
				period.setText(periodText);
			}
		}

		// Read icon
		TextView readIcon = (TextView) view.findViewById(R.id.new_icon);
		// Stamps use item.getId() as the key into the new-content map.
		if (mNewStamps != null
		        && mNewStamps.containsKey(item.getId())
		        && (mNewStamps.get(item.getId()) == StaticTables.NewContentFlagType.NEW)) {
			readIcon.setVisibility(View.VISIBLE);
		} else {
			readIcon.setVisibility(View.GONE);
		}

		return view;
	}

	private View getQuestionnaireView(QuestionnaireListAdapter.QuestionnaireListItem item, View convertView) {
		View view = convertView;
		if (view == null
		        || view.getTag() != ServiceListItem.ItemType.Questionnaire) {
			view = mInflater.inflate(R.layout.questionnaire_list_item, null);
			view.setTag(ServiceListItem.ItemType.Questionnaire);
		}

		// The spot lookup only picks the branch. When the spot is found, the icon URL and shop
		// name come from the item itself, not from the spot.
		Spot shop = FocoBuildingMap.getInstance().getSpot(item.getSpotId());
		Site site = FocoBuildingMap.getInstance().getSite();

		WebImageView iconImageView =
		        (WebImageView) view.findViewById(R.id.icon_image);

		if (shop != null) {
			iconImageView.setErrorDrawable(mContext.getResources().getDrawable(
			        R.drawable.pub_bin_default));
			iconImageView.setImageURL(item.getShopIconUrl(), AppDir
			        .getDownloadCacheDir().getPath());
		} else if (site != null) {
			iconImageView.setErrorDrawable(mContext.getResources().getDrawable(
			        R.drawable.pub_bin_default));
			iconImageView.setImageURL(site.getIconUrl(), AppDir.getDownloadCacheDir()
			        .getPath());
		} else {
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(
			        R.drawable.pub_bin_default));
		}

		TextView title = (TextView) view.findViewById(R.id.item_label);
		title.setText(item.getName());
		TextView shopName = (TextView) view.findViewById(R.id.item_shop_name);
		// The shop name follows the same order as the icon: the item's shop name, then the site
		// name, then empty.
		if (shop != null) {
			shopName.setText(item.getShopName());
		} else if (site != null) {
			shopName.setText(site.getName());
		} else {
			shopName.setText(null);
		}

		View inuseIcon = view.findViewById(R.id.inuse_icon);
		View finishedIcon = view.findViewById(R.id.finished_icon);
		// Answered questionnaires show the in-use icon. The finished icon is hidden on both
		// branches.
		if (item.getAnswerFlag()) {
			inuseIcon.setVisibility(View.VISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		} else {
			inuseIcon.setVisibility(View.INVISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		}

		ImageView bookmarkImage =
		        (ImageView) view.findViewById(R.id.bookmark_image);
		if (mIsBookmarked) {
			bookmarkImage.setVisibility(View.VISIBLE);
		} else {
			bookmarkImage.setVisibility(View.GONE);
		}

		// The answerable period is formatted without a null check, so DateUtils.periodConvert
		// decides how missing dates appear.
		String periodText =
		        DateUtils.periodConvert(item.getAnswerableStartDate(), item
		                .getAnswerableEndDate());
		TextView period = (TextView) view.findViewById(R.id.period);
		period.setText(periodText);

		// Read icon
		TextView readIcon = (TextView) view.findViewById(R.id.new_icon);
		if (mNewQuestionnaires != null
		        && mNewQuestionnaires.containsKey(item.getId())
		        && (mNewQuestionnaires.get(item.getId()) == StaticTables.NewContentFlagType.NEW)) {
			readIcon.setVisibility(View.VISIBLE);
		} else {
			readIcon.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Looks the id up in the FocoBuildingMap singleton and returns null when the map has no such
	 * spot. Information rows rely on that null to fall back to the placeholder.
	 */
	private Spot getShopInfo(String shopId) {
		FocoBuildingMap building_map = FocoBuildingMap.getInstance();
		return building_map.getSpot(shopId);
	}

	/**
	 * Returns an empty string for a null date, so callers can pass the result straight to setText.
	 * Otherwise it uses the same no-seconds datetime pattern as timeline posts.
	 */
	private String convertDate(Date date) {
		String dateStr = "";
		if (date != null) {
			String format =
			        mContext.getString(R.string.common_datetime_nosec_format);
			dateStr = DateUtils.convert(date, format);
		}
		return dateStr;
	}

}
