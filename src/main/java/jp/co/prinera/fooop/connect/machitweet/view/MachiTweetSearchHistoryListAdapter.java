/*
 * Shows past tweet searches as rows with a heading and a type caption. Each item is built by
 * copying a MachiTweetSearchHistory and then classifying it once in decideType. That sets the
 * history type, label and sub-label that getView displays.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavel.pochi.FocoApp;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.MachiTweetSearchHistory;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class MachiTweetSearchHistoryListAdapter extends ArrayAdapter<MachiTweetSearchHistoryListAdapter.MachiTweetSearchHistoryListItem> {

	private List<MachiTweetSearchHistoryListItem> mItems;
	private LayoutInflater mInflater;

	public MachiTweetSearchHistoryListAdapter(Context context, List<MachiTweetSearchHistoryListItem> items) {
		super(context, 0, items);
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final MachiTweetSearchHistoryListItem item = mItems.get(position);

		if (v == null) {
			v = mInflater.inflate(R.layout.machi_tweet_search_history_list_item, null);
		}

		// 見出し
		TextView label = (TextView) v.findViewById(R.id.item_label);
		label.setText(item.getLabel());

		// サブ見出し
		TextView subLabel = (TextView) v.findViewById(R.id.item_sub_label);
		// The sub-label is the localized caption for the history type, set in decideType.
		subLabel.setText(item.getSubLabel());

		return v;
	}

	public List<MachiTweetSearchHistoryListItem> getList() {
		return mItems;
	}

	/** 履歴アイテム */
	public static class MachiTweetSearchHistoryListItem extends MachiTweetSearchHistory {
		private static final long serialVersionUID = -2494731388052387611L;

		/**
		 * Fields are copied before decideType runs because it reads them to choose the type.
		 */
		public MachiTweetSearchHistoryListItem(MachiTweetSearchHistory history){
			super();

			// 親からコピーしてラベルをセット
			this.setId(history.getId());
			this.setMachiTweetTag(history.getMachiTweetTag());
			this.setMemberId(history.getMemberId());
			this.setNickname(history.getNickname());
			this.setRequestedDateTime(history.getRequestedDateTime());
			this.setShopContentId(history.getShopContentId());
			this.setShopName(history.getShopName());
			this.setTargetContentType(history.getTargetContentType());
			this.setMoodId(history.getMoodId());
			this.setMoodName(history.getMoodName());
			decideType();
		}

		/**
		 * Checks run in a fixed order and the first match wins: hashtag, then member ID (labelled
		 * with the nickname), then mood when both ID and name are set, then FACILITY whenever the
		 * shop content ID is empty. SHOP needs a non-empty shop content ID and target type SHOP;
		 * otherwise the type is null and the label and sub-label stay null. For example, a history
		 * with only a mood ID and an empty shop content ID becomes FACILITY, labelled with the
		 * shop name.
		 */
		private void decideType() {
			// The caption strings come from the application instance, so an item can be built
			// without any Activity context.
			Context context = FocoApp.getInstance();
			if (!TextUtils.isEmpty(getMachiTweetTag())) {
				setHistoryType(HistoryType.HASHTAG);
				setLabel(getMachiTweetTag());
				setSubLabel(context.getString(R.string.tweet_find_type_hashtag));
			} else if (!TextUtils.isEmpty(getMemberId())) {
				setHistoryType(HistoryType.NICKNAME);
				setLabel(getNickname());
				setSubLabel(context.getString(R.string.tweet_find_type_nickname));
			} else if (!TextUtils.isEmpty(getMoodId()) && !TextUtils.isEmpty(getMoodName())) {
				setHistoryType(HistoryType.MOOD);
				setLabel(getMoodName());
				setSubLabel(context.getString(R.string.common_mood));
			} else if (TextUtils.isEmpty(getShopContentId())) {
				setHistoryType(HistoryType.FACILITY);
				setLabel(getShopName());
				setSubLabel(context.getString(R.string.tweet_find_type_facility));
			} else {
				if (StaticTables.ContentType.SHOP.equals(getTargetContentType()) && !TextUtils.isEmpty(getShopContentId())) {
					setHistoryType(HistoryType.SHOP);
					setLabel(getShopName());
					setSubLabel(context.getString(R.string.tweet_find_type_shop));
				} else {
					setHistoryType(null);
				}
			}
		}

		// ラベルをセットするための変数
		private String label;
		private String subLabel;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getSubLabel() {
			return subLabel;
		}

		public void setSubLabel(String subLabel) {
			this.subLabel = subLabel;
		}

		// 履歴タイプ
		private HistoryType historyType;

		public HistoryType getHistoryType() {
			return historyType;
		}

		public void setHistoryType(HistoryType historyType) {
			this.historyType = historyType;
		}

		public static enum HistoryType {
			NICKNAME, FACILITY, SHOP, HASHTAG, MOOD,
		}
	}
}
