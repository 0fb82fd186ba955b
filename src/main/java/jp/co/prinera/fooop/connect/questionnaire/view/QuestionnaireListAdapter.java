/*
 * Draws one row per questionnaire. Each time a row is drawn, the spot and the site are looked up
 * again in the FocoBuildingMap singleton, and the row gets an icon, a shop name, a period and the
 * answered, bookmark, NEW and notify markers. The NEW map and the notify id list start null and
 * are supplied later through their setters, and each setter redraws the list.
 * QuestionnaireListItem copies a Questionnaire and stores the spot's icon URL and name once, at
 * construction. Two items are equal when their questionnaire ids are equal.
 */
package jp.co.prinera.fooop.connect.questionnaire.view;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;

public class QuestionnaireListAdapter extends ArrayAdapter<QuestionnaireListAdapter.QuestionnaireListItem> {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * This is the same list reference that is passed to the superclass, so getView indexes the
	 * list the adapter itself holds.
	 */
	private List<QuestionnaireListItem> mItems;
	/**
	 * Stays null until setNewContents is called; while it is null, getView hides every NEW label.
	 */
	private Map<String, StaticTables.NewContentFlagType> mNewContents = null;
	/**
	 * Stays null until setNotifyContents is called; while it is null, no notify icon is shown.
	 */
	private List<String> mIdList = null;

	/**
	 * 
	 * アダプタを生成
	 *
	 */
	public QuestionnaireListAdapter(Context context, List<QuestionnaireListItem> items) {
		super(context, 0, items);

		this.mContext = context;
		this.mItems = items;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * NEWフラグをセットする
	 *
	 */
	public void setNewContents(Map<String, StaticTables.NewContentFlagType> newContents) {
		this.mNewContents = newContents;

		// The map is replaced, not merged, and the redraw lets rows already on screen pick up the
		// new flags.
		this.notifyDataSetChanged();
	}

	/**
	 * 通知アイコンを表示するIDの一覧をセットする
	 *
	 */
	public void setNotifyContents(List<String> idList) {
		mIdList = idList;

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		QuestionnaireListItem item = mItems.get(position);

		// A recycled row is reused as is, so every branch below must set each view's text or
		// visibility, or the row keeps values from an earlier item.
		if (v == null) {
			v = mInflater.inflate(R.layout.questionnaire_list_item, null);
		}

		// The spot is looked up on each draw and can be null. The icon URL used below was stored
		// on the item when it was built, not taken from this lookup.
		Spot shop = FocoBuildingMap.getInstance().getSpot(item.getSpotId());
		Site site = FocoBuildingMap.getInstance().getSite();

		WebImageView imageView = (WebImageView) v.findViewById(R.id.icon_image);
		// Icon choice: if the spot is found, use the item's stored shop icon URL; otherwise use
		// the site icon; if neither exists, use the default drawable directly. The error drawable
		// makes a failed download fall back to that same default.
		if (shop != null) {
			imageView.setErrorDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
			imageView.setImageURL(item.getShopIconUrl(), AppDir.getDownloadCacheDir().getPath());
		} else if (site != null) {
			imageView.setErrorDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
			imageView.setImageURL(site.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
		} else {
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
		}

		TextView title = (TextView) v.findViewById(R.id.item_label);
		title.setText(item.getName());

		TextView shopName = (TextView) v.findViewById(R.id.item_shop_name);
		if (shop != null) {
			shopName.setText(item.getShopName());
		} else {
			// The empty string clears the text a recycled row would otherwise keep.
			shopName.setText(site != null ? site.getName() : "");
		}

		View inuseIcon = v.findViewById(R.id.inuse_icon);
		View finishedIcon = v.findViewById(R.id.finished_icon);
		// The in-use icon is shown only for answered items, and the finished icon is hidden in
		// both branches.
		if (item.getAnswerFlag()) {
			// 回答済み
			inuseIcon.setVisibility(View.VISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		} else {
			inuseIcon.setVisibility(View.INVISIBLE);
			finishedIcon.setVisibility(View.INVISIBLE);
		}

		ImageView bookmarkImage = (ImageView) v.findViewById(R.id.bookmark_image);
		// Bookmarks are checked by spot id, not by questionnaire id.
		if (Bookmarker.getInstance().isBookmarked(item.getSpotId())) {
			bookmarkImage.setVisibility(View.VISIBLE);
		} else {
			bookmarkImage.setVisibility(View.GONE);
		}


		String periodText = DateUtils.periodConvert(
				item.getAnswerableStartDate(), item.getAnswerableEndDate());
		TextView period = (TextView) v.findViewById(R.id.period);
		period.setText(periodText);

		TextView readIcon = (TextView) v.findViewById(R.id.new_icon);
		// The NEW label appears only when the stored flag is exactly NEW. A missing key or any
		// other flag value hides it.
		if ((mNewContents != null) && mNewContents.containsKey(item.getQuestionnaireId())
		 && (mNewContents.get(item.getQuestionnaireId()) == StaticTables.NewContentFlagType.NEW)) {
			readIcon.setVisibility(View.VISIBLE);
		} else {
			readIcon.setVisibility(View.GONE);
		}

		ImageView notifyIcon = (ImageView) v.findViewById(R.id.notify_icon);
		// Notify matching uses the questionnaire id and a linear contains scan of the list.
		if ((mIdList != null) && (mIdList.contains(item.getQuestionnaireId()))) {
			notifyIcon.setVisibility(View.VISIBLE);
		} else {
			notifyIcon.setVisibility(View.GONE);
		}

		return v;
	}

	public static class QuestionnaireListItem extends Questionnaire {

		private static final long serialVersionUID = -2527546902168785498L;

		private String mShopIconUrl = null;
		private String mShopName = null;

		/**
		 * Copies each field one at a time. A Questionnaire field that is not copied here keeps its
		 * default in the list item.
		 */
		public QuestionnaireListItem(Questionnaire questionnaire) {
			this.setAnswerFlag(questionnaire.getAnswerFlag());
			this.setAnswerDate(questionnaire.getAnswerDate());
			this.setQuestionnaireId(questionnaire.getQuestionnaireId());
			this.setName(questionnaire.getName());
			this.setContentType(questionnaire.getContentType());
			this.setAnswerableStartDate(questionnaire.getAnswerableStartDate());
			this.setAnswerableEndDate(questionnaire.getAnswerableEndDate());
			this.setAnswerableFlag(questionnaire.getAnswerableFlag());
			this.setTopGreeting(questionnaire.getTopGreeting());
			this.setTopSummary(questionnaire.getTopSummary());
			this.setTopExplanation(questionnaire.getTopExplanation());
			this.setEndMessage(questionnaire.getEndMessage());
			this.setSpotId(questionnaire.getSpotId());
			this.setPubBinUrlQuestionnaire(questionnaire.getPubBinUrlQuestionnaire());
			this.setQuestionnaireUDate(questionnaire.getQuestionnaireUDate());
			this.setUseIncFlg(questionnaire.getUseIncFlg());
			this.setIncentiveType(questionnaire.getIncentiveType());
			this.setIncentiveContentId(questionnaire.getIncentiveContentId());
			this.setIncentiveContentType(questionnaire.getIncentiveContentType());
			this.setIncentiveValue(questionnaire.getIncentiveValue());
			this.setIncentiveTitle(questionnaire.getIncentiveTitle());

			// ショップのアイコンURLと名称をスポット情報から設定
			this.setShopInfo(questionnaire.getSpotId());
		}

		/**
		 * If the id is empty or the spot is not found, both cached values stay null.
		 */
		private void setShopInfo(String shopId) {
			if (!TextUtils.isEmpty(shopId)) {
				FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
				Spot spot = buildingMap.getSpot(shopId);
				if (spot != null) {
					// The spot's thumbnail URL list value is stored as the row's icon URL.
					mShopIconUrl = spot.getThumbnailUrlList();
					mShopName = spot.getName();
				}
			}
		}

		public String getShopIconUrl() {
			return mShopIconUrl;
		}

		public void setShopIconUrl(String shopIconUrl) {
			this.mShopIconUrl = shopIconUrl;
		}

		public String getShopName() {
			return mShopName;
		}

		public void setShopName(String shopName) {
			this.mShopName = shopName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((getQuestionnaireId() == null) ? 0 : getQuestionnaireId().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			QuestionnaireListItem other = (QuestionnaireListItem) obj;
			if (getQuestionnaireId() == null) {
				if (other.getQuestionnaireId() != null)
					return false;
			} else if (!getQuestionnaireId().equals(other.getQuestionnaireId()))
				return false;
			return true;
		}
	}
}
