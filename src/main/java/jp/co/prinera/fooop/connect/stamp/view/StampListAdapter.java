/*
 * Lists stamp cards in an ArrayAdapter, one row per StampListItem, showing title, icon, bookmark
 * mark, owned full-card count, a status icon, a date chosen by PeriodType and a new badge taken
 * from a map given to setNewContents. StampListItem wraps one StampCard together with its status
 * and display data. Its natural order is by the spot's sort order, then kana place name, then card
 * name. StampListItemAvailableGetPeriodEndComparator gives a second order by the end of the
 * acquisition period, latest first.
 */
package jp.co.prinera.fooop.connect.stamp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.maputil.PlaceNameComparator;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.widget.WebImageView;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.DateUtils;

/**
 * スタンプリスト画面用のアダプタ
 */
public class StampListAdapter extends ArrayAdapter<StampListAdapter.StampListItem> implements Serializable {
	private static final long serialVersionUID = -7088598390776641315L;

	/**
	 * Picks the date shown on each row: AVAILABLE_GET shows the card's acquisition period,
	 * AVAILABLE shows the status's expiration date, and null shows neither.
	 */
	public static enum PeriodType {
		AVAILABLE_GET,
		AVAILABLE
	}
	
	public static class StampListItem implements Serializable, Comparable<StampListItem> {
		private static final long serialVersionUID = -5093410530007285611L;

		private String mIconUrl;
		private String mTitle; // 表示ラベル
		private StampCard mStampCard;
		private StampCardStatus mStatus;
		private String mId;
		private boolean mBookmarked;

		/**
		 * Only the id and card are set here; icon, title, status and bookmark come from the
		 * setters, and getView falls back to defaults where they are null.
		 */
		public StampListItem(StampCard stamp) {
			mId = stamp.getStampCardId();
			mStampCard = stamp;
		}

		@Override
		public int compareTo(StampListItem another) {
			// Both cards' spots must be present in the building map, since their sort orders are
			// read without a null check. With sort orders 1 and 3 the result is -2, so this item
			// comes first; equal orders fall through to the kana comparison and then the card
			// name.
			FocoSpot s1 = (FocoSpot) FocoBuildingMap.getInstance().getSpot(getStampCard().getSpotId());
			FocoSpot s2 = (FocoSpot) FocoBuildingMap.getInstance().getSpot(another.getStampCard().getSpotId());

			int compared = (s1.getSortOrderWithDefault() - s2.getSortOrderWithDefault());
			if (compared == 0) {
				compared = PlaceNameComparator.compareByKana(s1, s2);
				compared = compared != 0 ? compared : getStampCard().getName().compareTo(another.getStampCard().getName());
			}

			return compared;
		}

		public String getId() {
			return mId;
		}

		public void setId(String id) {
			this.mId = id;
		}

		public String getIconUrl() {
			return mIconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.mIconUrl = iconUrl;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			this.mTitle = title;
		}

		public StampCard getStampCard() {
			return mStampCard;
		}

		public void setStampCard(StampCard stampCard) {
			this.mStampCard = stampCard;
		}

		public StampCardStatus getStatus() {
			return mStatus;
		}

		public void setStatus(StampCardStatus status) {
			this.mStatus = status;
		}

		public boolean isBookmarked() {
			return mBookmarked;
		}

		public void setBookmarked(boolean bookmarked) {
			mBookmarked = bookmarked;
		}
	}

	/**
	 * Orders by acquisition period end, later end first, with undated cards after all dated ones;
	 * ties, including two undated cards, fall back to card name ascending with null names last.
	 */
	public static class StampListItemAvailableGetPeriodEndComparator implements Comparator<StampListItem> {
		@Override
		public int compare(StampListItem sc1, StampListItem sc2) {
			Date date1 = sc1.getStampCard().getAvailableGetPeriodEnd();
			Date date2 = sc2.getStampCard().getAvailableGetPeriodEnd();

			int result;
			if (date1 == null && date2 == null) {
				result = 0;
			} else if (date1 == null) {
				result = 1;
			} else if (date2 == null) {
				result = -1;
			} else {
				// Operands are swapped for descending order: a card that ends later yields a
				// negative result and sorts first.
				result = date2.compareTo(date1);
			}

			if (result == 0) {
				String name1 = sc1.getStampCard().getName();
				String name2 = sc2.getStampCard().getName();

				if (name1 == null && name2 == null) {
					result = 0;
				} else if (name1 == null) {
					result = 1;
				} else if (name2 == null) {
					result = -1;
				} else {
					result = name1.compareTo(name2);
				}
			}

			return result;
		}
		
	}
	
	private LayoutInflater mInflater;
	private List<StampListItem> mItems;
	private Map<String, StaticTables.NewContentFlagType> mNewContents;
	private PeriodType mPeriodType;

	/**
	 * The list is kept as mItems and also handed to ArrayAdapter, so getView reads from the same
	 * list the adapter counts.
	 */
	public StampListAdapter(Context context, List<StampListItem> objects, PeriodType periodType) {
		super(context, 0, objects);

		mItems = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPeriodType = periodType;
	}

	/**
	 * Replaces the whole new-content map, keyed by stamp card id, and redraws the rows; null hides
	 * every new badge.
	 */
	public void setNewContents(Map<String, StaticTables.NewContentFlagType> newContents) {
		mNewContents = newContents;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep an earlier item's state, so every branch below sets each view's text
		// and visibility again.
		View v = convertView;
		StampListItem item = mItems.get(position);

		if (v == null) {
			v = mInflater.inflate(R.layout.stamp_list_item, null);
		}

		// アイテムラベル
		TextView title = (TextView) v.findViewById(R.id.item_label);
		title.setText(item.getTitle());

		WebImageView imageView = (WebImageView) v.findViewById(R.id.icon_image);
		// The error drawable is set before loading so a failed download shows the default image;
		// items without a URL show it directly.
		if (item.getIconUrl() != null) {
			imageView.setErrorDrawable(v.getResources().getDrawable(R.drawable.pub_bin_default));
			imageView.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
		} else {
			imageView.setImageDrawable(v.getResources().getDrawable(R.drawable.pub_bin_default));
		}

		ImageView bookmarkMark = (ImageView) v.findViewById(R.id.bookmark_image);
		if (item.isBookmarked()) {
			bookmarkMark.setVisibility(View.VISIBLE);
		} else {
			bookmarkMark.setVisibility(View.GONE);
		}

		// 所持枚数
		TextView countCards = (TextView) v.findViewById(R.id.item_owned_cards_digit);
		View ownedCardsLayout = v.findViewById(R.id.item_owned_cards_layout);
		View inuseIcon = v.findViewById(R.id.inuse_icon);
		View finishedIcon = v.findViewById(R.id.finished_icon);

		if (item.getStatus() != null) {
			String cardCountStr;

			// 押印数を取得
			final int stampedCount;
			// A null or non-positive stamped count counts as 0, as does a missing or non-positive
			// line count below.
			if (item.getStatus().getStampedCount() == null || item.getStatus().getStampedCount() <= 0) {
				stampedCount = 0;
			} else {
				stampedCount = item.getStatus().getStampedCount();
			}
			
			//スタンプカードの１ページ当たりのライン数を取得
			final int lineNumber;
			if (item.getStampCard().getLineNumber() == null || item.getStampCard().getLineNumber() <= 0) {
				lineNumber = 0;
			} else {
				lineNumber = item.getStampCard().getLineNumber();
			}

			int cardCount = 0;
			// Owned full cards are the pressed stamps divided by 5 stamps per line times the line
			// count; 2 lines and 23 stamps give 23 / 10 = 2. A line count of 0 skips the division
			// and shows 0.
			if (lineNumber != 0) {
				cardCount = stampedCount / (lineNumber * 5);
			}

			// 所持枚数の表示文字列
			if (cardCount > 0) {
				cardCountStr = String.valueOf(cardCount);
			} else {
				cardCountStr = String.valueOf(0);
			}

			// 状態のアイコンを切り変える
			switch (item.getStatus().getAvailableType()) {
				case AVAILABLE:	// 利用可能
					ownedCardsLayout.setVisibility(View.VISIBLE);
					countCards.setText(cardCountStr);
					countCards.setBackgroundResource(R.drawable.rounded_corner_bg_color_1);
					inuseIcon.setVisibility(View.VISIBLE);
					finishedIcon.setVisibility(View.INVISIBLE);
					break;
				case EXPIRED:	// 利用不可（期限切れ）
					ownedCardsLayout.setVisibility(View.VISIBLE);
					countCards.setText(cardCountStr);
					countCards.setBackgroundResource(R.drawable.rounded_corner_bg_mono_5);
					inuseIcon.setVisibility(View.INVISIBLE);
					finishedIcon.setVisibility(View.VISIBLE);
					break;
				default:	// その他
					ownedCardsLayout.setVisibility(View.VISIBLE);
					countCards.setText(cardCountStr);
					countCards.setBackgroundResource(R.drawable.rounded_corner_bg_color_1);
					inuseIcon.setVisibility(View.INVISIBLE);
					finishedIcon.setVisibility(View.INVISIBLE);
					break;
			}
		} else {
			ownedCardsLayout.setVisibility(View.VISIBLE);
			countCards.setText(String.valueOf(0));
			countCards.setBackgroundResource(R.drawable.rounded_corner_bg_color_1);
			inuseIcon.setVisibility(View.INVISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		}

		TextView period = (TextView) v.findViewById(R.id.period);
		TextView periodLabel = (TextView) v.findViewById(R.id.period_label);
		// The constant is the receiver, so a null mPeriodType reaches the last branch and blanks
		// both texts.
		if (PeriodType.AVAILABLE_GET.equals(mPeriodType)) {
			periodLabel.setText(R.string.common_acquisition_period);
			// When both dates are null the text is left empty; otherwise DateUtils formats the
			// range, one end of which may be null.
			if (item.getStampCard().getAvailableGetPeriodStart() == null &&
					item.getStampCard().getAvailableGetPeriodEnd() == null) {
				period.setText(null);
			} else {
				String periodText = DateUtils.periodConvert(item.getStampCard().getAvailableGetPeriodStart(),
						item.getStampCard().getAvailableGetPeriodEnd());
				period.setText(periodText);
			}
		} else if (PeriodType.AVAILABLE.equals(mPeriodType)){
			//項目名
			periodLabel.setText(R.string.common_expiration_date);
			//項目日時
			if (item.getStatus() != null && item.getStatus().getAvailableDate() != null) {
				period.setText(DateUtils.convert(item.getStatus().getAvailableDate(), v.getResources().getString(R.string.common_date_format)));				
			} else {
				period.setText(R.string.common_unspecified);
			}
		} else {
			periodLabel.setText(null);
			period.setText(null);
		}

		TextView readIcon = (TextView) v.findViewById(R.id.new_icon);
		// The badge shows only when the map marks this item's id as NEW; any other flag value or a
		// missing id hides it.
		if (mNewContents != null && mNewContents.containsKey(item.getId()) && mNewContents.get(item.getId()) == StaticTables.NewContentFlagType.NEW) {
			readIcon.setVisibility(View.VISIBLE);
		} else {
			readIcon.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Returns the list given to the constructor, which is also the list the rows are read from.
	 */
	public List<StampListItem> getList() {
		return mItems;
	}
}
