/*
 * Turns each Information into a list row. It sets the background from the read flag, takes the
 * icon and name from the matching spot or else the site, and shows the title, the formatted start
 * date and at most one of the notify and NEW badges. The activity hands over the backing list, the
 * highlight IDs and the new-content map; changes to any of them appear on the next getView after
 * notifyDataSetChanged.
 */
package jp.co.prinera.fooop.connect.information.view;

import android.content.Context;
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

import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

/**
 * お知らせのアダプタクラス<br>
 * お知らせの内容をViewへセットし、表示する<br>
 */
public class InformationListAdapter extends ArrayAdapter<Information> {

	/** コンテキスト */
	private Context mContext;

	/** お知らせリスト */
	private List<Information> mItems;

	/** WNスイッチ */
	private Map<String, StaticTables.NewContentFlagType> mNewContents;

	/** レイアウトインフレータ */
	private LayoutInflater mInflater;

	/*
	 * リストで強調表示するためのお知らせIDリスト。<br>
	 */
	private List<String> mIdList;

	/**
	 * コンストラクタ<br>
	 * @param context アクティビティクラスのコンテキスト
	 * @param objects アダプタに表示するお知らせリスト
	 * @param idList リストで強調表示するお知らせIDリスト
	 */
	public InformationListAdapter(Context context, List<Information> objects, List<String> idList) {
		// Resource id 0 is unused, because getView inflates its own layout and never calls the
		// superclass view creation.
		super(context, 0, objects);

		mContext = context;
		// The same list the superclass holds, so ArrayAdapter.sort reorders what
		// mItems.get(position) returns.
		mItems = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mIdList = idList;
	}

	/**
	 * WNスイッチのセットメソッド<br>
	 * WNチェックはthis#getViewで実行される<br>
	 * @param newContents IDでWNスイッチを保持するマップ
	 */
	public void setNewContents( Map<String, StaticTables.NewContentFlagType> newContents ) {
		// Stored by reference; while null, no row shows the NEW badge.
		mNewContents = newContents;
	}

	/*
	 * 強調表示するためのお知らせIDリストのセットメソッド。
	 * 
	 * @param idList 強調表示するためのお知らせIDリスト
	 */
	public void setNotifyContents(List<String> idList) {
		mIdList = idList;
	}

	/**
	 * 指定されたpositionの位置にあるデータに設定されているViewを返す.<br>
	 * お知らせリストのからお知らせを取得し、表示レイアウトへ内容を設定<br>
	 * @param position アダプタに対してのビューの位置
	 * @param convertView 再利用するビュー
	 * @param parent 親のViewGroupオブジェクト
	 * @return position の位置にあるビュー
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Information item = this.mItems.get(position);

		if (v == null) {
			v = mInflater.inflate(R.layout.information_list_item, null);
		}

		/*
		 * 全体の背景
		 */
		View itemLayout = v.findViewById(R.id.item_layout);
		// Every visual element is set on every call, so a recycled convertView never keeps state
		// from its previous row.
		if(item.getReadFlag()){
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_background_readed));
		}else{
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_background));
		}

		/*
		 * 店舗情報の表示値の取得
		 */
		Spot shop = getShopInfo(item.getSpotId());
		Site facility = null;
		if(shop==null){
			facility = getFacilityInfo();
		}
		item.getContentType();

		/*
		 * 店舗アイコン・店舗名の表示値の設定
		 * 
		 * アイコンの取得ができなければデフォルト画像を表示する
		 */
		WebImageView icon = (WebImageView) v.findViewById(R.id.icon_image);
		TextView shopName = (TextView) v.findViewById(R.id.item_shop_name);
		//facilityの場合とshopの場合
		if (shop!=null) {
			//Drawableが取得できない場合はデフォルト画像を表示する
			if(shop.getIconUrl()!=null){
				// The error drawable is set before loading, so a failed download shows the default
				// image.
				icon.setErrorDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
				icon.setImageURL(shop.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
			}else{
				icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
			}
			shopName.setText(shop.getName());
		}else{
			if(facility!=null){
				//Drawableが取得できない場合はデフォルト画像を表示する
				if(facility.getIconUrl()!=null){
					icon.setErrorDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
					icon.setImageURL(facility.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
				}else{
					icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
				}
				shopName.setText(facility.getName());
			}else{
				icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
				shopName.setText("");
			}
		}

		/*
		 * お知らせ名の表示値の設定
		 */
		TextView title = (TextView) v.findViewById(R.id.item_label);
		title.setText(item.getName());

		/*
		 * 掲載開始日時の表示値の設定<br>
		 */
		TextView date = (TextView) v.findViewById(R.id.item_date);
		date.setText(convertDate(item.getContentStartAt()));

		// 通知かNew判定
		ImageView notifyIcon = (ImageView) v.findViewById(R.id.notify_icon);
		// Highlighting wins: an ID that is both highlighted and flagged NEW shows only the notify
		// icon. Any other flag value, or a missing key, shows neither icon.
		TextView readIcon = (TextView) v.findViewById(R.id.new_icon);
		// 通知判定
		if (mIdList != null && mIdList.contains(item.getInformationId())) {
			// 通知アイコンを表示
			notifyIcon.setVisibility(View.VISIBLE);
			readIcon.setVisibility(View.GONE);
		} else if (mNewContents != null && mNewContents.containsKey(item.getInformationId()) && mNewContents.get(item.getInformationId()) == StaticTables.NewContentFlagType.NEW ) { 
			// New判定
			// 配置済みのNEWアイコンを表示
			notifyIcon.setVisibility(View.GONE);
			readIcon.setVisibility(View.VISIBLE);
		} else {
			notifyIcon.setVisibility(View.GONE);
			readIcon.setVisibility(View.GONE);
		}

		ImageView recommendIcon = (ImageView) v.findViewById( R.id.recommend_icon );
		// Shown only when the item is recommended and the recommend feature is enabled.
		if ( item.getRecommendedFlg() && FeaturesMap.isEnabledRecommendSpotFeature() ) {
			recommendIcon.setVisibility( View.VISIBLE );
		} else {
			recommendIcon.setVisibility( View.GONE );
		}

		ImageView bookmarkImage = (ImageView) v.findViewById( R.id.bookmark_image );
		// The bookmark icon follows the item's spot ID, so every notice from a bookmarked spot
		// shows it.
		if ( Bookmarker.getInstance().isBookmarked(item.getSpotId() )) {
			bookmarkImage.setVisibility( View.VISIBLE);
		} else {
			bookmarkImage.setVisibility( View.GONE );
		}

		return v;
	}

	/**
	 * 店舗情報取得<br>
	 * @param shopId 店舗ID
	 * @return 店舗情報、見つからなければnull
	 */
	private Spot getShopInfo(String shopId){
		FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
		return buildingMap.getSpot(shopId);
	}

	/**
	 * 施設情報取得<br>
	 * @return 施設情報、見つからなければnull
	 */
	private Site getFacilityInfo(){
		FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
		return buildingMap.getSite();
	}

	/**
	 * 日付を表示用の文字列に変換<br>
	 * @param datetime 日付
	 * @return 表示用の文字列、日付が null の場合は空文字
	 */
	private String convertDate(Date datetime) {
		// A null date yields an empty string, which leaves the date text blank instead of failing.
		String date = "";
		if (datetime != null) {
			String format = mContext.getString(R.string.common_datetime_nosec_format);
			date = DateUtils.convert(datetime, format);
		}

		return date;
	}

}
