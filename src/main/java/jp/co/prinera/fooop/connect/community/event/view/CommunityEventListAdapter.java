/*
 * Binds CommunityActivity items into community_event_list_item rows for a list of community
 * events. getView reuses a recycled row when one is given, sets the icon image according to
 * whether the event has an event URL, then fills the activity name, venue and date range. Because
 * the icon and every text field are set on each call, recycled rows don't carry over another
 * item's content.
 */
package jp.co.prinera.fooop.connect.community.event.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.widget.WebImageView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;

/**
 * コミュニティ表示用Adapter
 */
public class CommunityEventListAdapter extends ArrayAdapter<CommunityActivity> {
	/**
	 * コンテキスト
	 */
	private Context mContext;
	/**
	 * コミュニティリスト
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
	 * @param items コミュニティ活動リスト
	 * @param idList IDリスト
	 */
	public CommunityEventListAdapter(Context context, List<CommunityActivity> items , List<String> idList) {
		// Resource id 0 is fine here because getView inflates its own layout and never relies on
		// the base class's row creation.
		super(context, 0, items);
		
		this.mContext = context;
		this.mItems = items;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mIdList = idList;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		
		// Position indexes the constructor's list directly and must be within its bounds.
		CommunityActivity item = mItems.get(position);

		
		if (v == null) {
			// A layout is inflated only when the list has no recycled view to hand over.
			v = mInflater.inflate(R.layout.community_event_list_item, null);
		}
		
		// Community画像の取り込み
		
			WebImageView img_logo = (WebImageView)v.findViewById(R.id.icon_image);
			// The S3 image is loaded only for events with no event URL; for other events the icon
			// is cleared.
			if (item.getEventUrl() == null) {
				// Downloads or reuses the S3 image, with the app's download cache directory passed
				// along as the storage location.
				img_logo.setImageURL(item.getS3UrlImage1(), AppDir.getDownloadCacheDir().getPath());
			} else {
				// Clearing the image matters for recycled rows, which could otherwise still show
				// the icon of the row they displayed earlier.
				img_logo.setImageDrawable(null);
			}

		// 内容をバインドする
		// 活動タイトル
		TextView community_activity_name_label = (TextView)v.findViewById(R.id.community_activity_name_label);
		community_activity_name_label.setText(item.getActivityName());
		// 開催場所
		TextView ceilidh_venue = (TextView)v.findViewById(R.id.ceilidh_venue);
		ceilidh_venue.setText(item.getLocation());
		// 開催日時
		TextView ceilidh_time = (TextView)v.findViewById(R.id.ceilidh_time);
		// The period is shown as "from ~ to"; a null end appears as "null" through string
		// concatenation.
		ceilidh_time.setText(item.getPeriodFrom() + " ~ " + item.getPeriodTo());
		
		
        return v;
	}
	
}
