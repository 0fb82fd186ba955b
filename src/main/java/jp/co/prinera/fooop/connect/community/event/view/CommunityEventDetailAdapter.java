/*
 * Binds each CommunityActivity row of a community event detail list into the
 * community_event_detail_list_item layout. getView reuses a recycled row view when the list
 * supplies one, inflates the layout otherwise, and then fills six text views: organizer,
 * introduction text, category, date range and time range, and venue. Every field is written on
 * every call, so a recycled row never keeps text from the item it showed before.
 */
package jp.co.prinera.fooop.connect.community.event.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;

/**
 * コミュニティイベント詳細画面用Adapter
 */
public class CommunityEventDetailAdapter extends ArrayAdapter<CommunityActivity> {
	/**
	 * コンテキスト
	 */
	private Context mContext;
	/**
	 * コミュニティイベントリスト
	 */
	private List<CommunityActivity> mItems;
	/**
	 * インフレータ
	 */
	private LayoutInflater mInflater;
	
	/**
	 * IDリスト
	 */
	private List<String> mIdList;
		
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param items コミュニティリスト
	 * @param idList IDリスト
	 */
	public CommunityEventDetailAdapter(Context context, List<CommunityActivity> items, List<String> idList) {
		// Resource id 0 is handed to ArrayAdapter because getView is overridden and builds its own
		// rows, so the base class never inflates from that id.
		super(context, 0, items);
		this.mContext = context;
		this.mItems = items;
		// The inflater is fetched once here and reused by every getView call, rather than looked
		// up for each row.
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mIdList = idList;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
			
		// Reads straight from the list given to the constructor; position must lie in 0..size-1,
		// or List.get throws IndexOutOfBoundsException.
		CommunityActivity item = mItems.get(position);

		if (v == null) {
			// Inflation happens only when no recycled view is passed in; a recycled view already
			// holds this layout, so only its text needs resetting below.
			v = mInflater.inflate(R.layout.community_event_detail_list_item, null);
		}


		// イベント主催者名
		TextView organiserName = (TextView)v.findViewById(R.id.community_event_organizers);
		organiserName.setText(item.getPromoter());
		// イベント開催説明文
		TextView eventIntroduction = (TextView)v.findViewById(R.id.community_event_introduction);
		eventIntroduction.setText(item.getTextData2());
		// カテゴリ名
		TextView eventCategory = (TextView)v.findViewById(R.id.community_event_category);
		eventCategory.setText(item.getEventCategory());
		// 開催期間
		TextView eventDate = (TextView)v.findViewById(R.id.community_event_date);
		// Joins the two ends with " ~ ", e.g. from A and to B gives "A ~ B"; Java string
		// concatenation renders a null end as the text "null".
		eventDate.setText(item.getPeriodFrom() + " ~ " + item.getPeriodTo());
		// 開催時間
		TextView eventTime = (TextView)v.findViewById(R.id.community_event_time);
		// Built the same way as the date range: start and end joined by " ~ ".
		eventTime.setText(item.getTimeStart() + " ~ " + item.getTimeEnd());
		// 開催会場
		TextView location = (TextView)v.findViewById(R.id.community_event_location);
		location.setText(item.getLocation());
		
		return v;
	}
}
