/*
 * Binds Community items into community_list_item rows for the community list, on top of
 * RefreshableAsyncArrayAdapter. getView reuses or inflates a row and fills name, introduction,
 * member count and manager name from the item at that position. setNotifyContents swaps the stored
 * ID list after construction.
 */
package jp.co.prinera.fooop.connect.community.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.common.view.list.RefreshableAsyncArrayAdapter;

/**
 * コミュニティ表示用Adapter
 */
public class CommunityListAdapter extends RefreshableAsyncArrayAdapter<Community>{

	/**
	 * コンテキスト
	 */
	private Context mContext;
	/**
	 * コミュニティリスト
	 */
	private List<Community> mItems;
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
	public CommunityListAdapter(Context context, List<Community> items , List<String> idList) {
		// Items and resource id 0 go to RefreshableAsyncArrayAdapter, while this class keeps its
		// own references for getView.
		super(context, 0, items);
		this.mContext = context;
		this.mItems = items;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mIdList = idList;
	}

	/**
	 * Replaces only the stored ID list reference; nothing here tells the list to redraw.
	 */
	public void setNotifyContents(List<String> idList) {
		this.mIdList = idList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// コミュニティ
		Community item = mItems.get(position);

		if (v == null) {
			// The row layout is inflated only when no recycled view is available.
			v = mInflater.inflate(R.layout.community_list_item, null);
		}

		// コミュニティ名
		TextView communityName = (TextView)v.findViewById(R.id.community_name_label);
		communityName.setText(item.getCommunityName());

		// 概要テキスト
		TextView introduction = (TextView)v.findViewById(R.id.community_introduction_text);
		introduction.setText(item.getTextData());

		// 人数
		TextView memberCount = (TextView)v.findViewById(R.id.member_count);
		// String.valueOf makes the count display as digits rather than be taken by setText's int
		// overload as a resource id.
		memberCount.setText(String.valueOf(item.getMemberCount()));
		
		// 管理者
		TextView castName = (TextView)v.findViewById(R.id.community_manager_name);
		castName.setText(item.getCastName());
		
		return v;
	}


}
