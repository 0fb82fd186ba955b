/*
 * Binds Community items into community_detail_list_item rows on the community detail screen.
 * getView inflates the layout only when no recycled view is given, then writes the introduction,
 * member count, location, cast name and a combined age/sex target line. Each field is set on every
 * call, so reused views are fully refreshed.
 */
package jp.co.prinera.fooop.connect.community.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Community;

/**
 * コミュニティ詳細画面用Adapter
 */
public class CommunityDetailAdapter extends ArrayAdapter<Community> {
	/**
	 * コンテキスト
	 */
	private Context mContext;
	/**
	 * コミュニティ活動リスト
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
	 * @param items コミュニティ活動リスト
	 * @param idList IDリスト
	 */
	public CommunityDetailAdapter(Context context, List<Community> items, List<String> idList) {
		// Resource id 0 goes to the base class because rows are inflated in getView, not by
		// ArrayAdapter.
		super(context, 0, items);
		this.mContext = context;
		this.mItems = items;
		// The inflater is looked up once and shared by all getView calls.
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mIdList = idList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// コミュニティ
		Community item = mItems.get(position);

		if (v == null) {
			// Inflating only on a null convertView lets the list recycle row views; all text below
			// is overwritten anyway.
			v = mInflater.inflate(R.layout.community_detail_list_item, null);
		}


		// 説明
		TextView introduction = (TextView)v.findViewById(R.id.community_introduction_label);
		introduction.setText(item.getTextData());

		// 参加者数
		TextView memberCount = (TextView)v.findViewById(R.id.activity_member_count);
		// String.valueOf turns the count into digits, e.g. 12 becomes "12"; TextView's int
		// overload of setText would instead look the number up as a string resource id.
		memberCount.setText(String.valueOf(item.getMemberCount()));
		
		// 活動場所
		TextView location = (TextView)v.findViewById(R.id.community_location);
		location.setText(item.getLocation());

		// キャスト名
		TextView castName = (TextView)v.findViewById(R.id.community_cast);
		castName.setText(item.getCastName());
		
		// 対象ユーザ属性
		TextView recommendTarget = (TextView)v.findViewById(R.id.community_recommend_target);
		// Both attributes share one line, e.g. age A and sex S give "年齢：A   性別：S", with three
		// spaces between the parts.
		String recommendStr = "年齢：" + item.getTargetAge() + "   性別：" + item.getTargetSex();
		recommendTarget.setText(recommendStr);
		
		return v;
	}
}
