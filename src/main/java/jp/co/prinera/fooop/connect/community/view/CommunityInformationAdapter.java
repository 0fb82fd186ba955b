/*
 * Binds CommunityInformation notices into community_information_list_item rows. For each row
 * getView picks a read or unread background, loads the notice image or a default drawable, sets
 * the title, looks up the community name through Community.findByCommunityId, and formats the
 * start date via the private convertDate helper. Every view is set on each call, both branches
 * included, so recycled rows are fully reset.
 */
package jp.co.prinera.fooop.connect.community.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.widget.WebImageView;

import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;
import jp.co.prinera.fooop.connect.common.util.DateUtils;

/**
 * コミュニティお知らせ用Adapter
 */
public class CommunityInformationAdapter extends ArrayAdapter<CommunityInformation> {
	/**
	 * コンテキスト
	 */
	private Context mContext;
	/**
	 * コミュニティリスト
	 */
	private List<CommunityInformation> mItems;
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
	public CommunityInformationAdapter(Context context, List<CommunityInformation> items , List<String> idList) {
		// Resource id 0 is unused by the base class because getView does its own inflation.
		super(context, 0, items);
		this.mContext = context;
		this.mItems = items;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mIdList = idList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// お知らせ
		CommunityInformation item = mItems.get(position);

		if (v == null) {
			// A fresh layout is inflated only when no recycled view is passed in.
			v = mInflater.inflate(R.layout.community_information_list_item, null);
		}
		
		// 既読背景設定
		View topView = v.findViewById(R.id.item_layout);
		// Read notices get list_background_readed and unread ones list_background; since both
		// branches set a background, a recycled row never keeps the previous item's shade.
		if (item.getReadFlag()) {
			topView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_background_readed));
		} else {
			topView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_background));
		}
		
		// ロゴ画像設定
		WebImageView icon = (WebImageView)v.findViewById(R.id.icon_image);
		if (item != null) {
			// A non-null image URL is fetched into the download cache directory; without one, the
			// pub_bin_default drawable is shown instead.
			if (item.getPubBinUrlInfoImage1() != null) {
				icon.setImageURL(item.getPubBinUrlInfoImage1(), AppDir.getDownloadCacheDir().getPath());
			} else {
				icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
			}
		}
		
		// タイトル設定
		TextView title = (TextView)v.findViewById(R.id.item_label);
		title.setText(item.getName());
		
		// コミュニティ名
		TextView communityName = (TextView) v.findViewById(R.id.community_name);
		String communityId = item.getCommunityId();
		// A blank Community is created only so findByCommunityId can be called on it; the instance
		// is then replaced by the lookup result, which may be null.
		Community conInfo = new Community();
		conInfo = conInfo.findByCommunityId(communityId);
		// When no community matches, the name view is cleared.
		if (conInfo != null) {
			communityName.setText(conInfo.getCommunityName());
		} else {
			// Clearing to an empty string keeps a recycled row from showing the community name of
			// an earlier item.
			communityName.setText("");
		}
		
		
		// 日付設定
		TextView date = (TextView)v.findViewById(R.id.item_date);
		// The notice's content start date becomes the row's date text through convertDate.
		date.setText(convertDate(item.getContentStart()));
		
		return v;
	}

    /**
     * アイテムの投稿日付を取得する.<br />
     * アイテムの日付に表示する内容を返す<br />
     * <br />
     * @return {@link String} 日付<br />
     */
    private String convertDate(Date date) {
        // A single space is returned for a null date, so the date view is still overwritten with
        // blank text.
        String dateString = " ";
        if (date != null) {
            // The pattern comes from the common_datetime_nosec_format string resource and is
            // applied by DateUtils.convert.
            String format = mContext.getString(R.string.common_datetime_nosec_format);
            dateString = DateUtils.convert(date, format);
        }
        return dateString;
    }

}
