/*
 * Renders each coupon as a list row: getView reuses or inflates the row layout, fills the icon,
 * title, shop name and period, and switches the status, bookmark, new, notify and recommend
 * markers on or off from several sources. Shop data comes from the FocoBuildingMap singleton and
 * bookmark state from the Bookmarker singleton. The new-flag map and the notified-ID list are held
 * here and replaced through setters that redraw the list. CouponListItem copies a Coupon and
 * caches the shop icon URL and name when it is built, and the nested comparator orders items by
 * newest start date first, then by name.
 */
package jp.co.prinera.fooop.connect.coupon.view;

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
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.widget.WebImageView;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

/**
 * クーポンリスト用のAdapter
 */
public class CouponListAdapter extends ArrayAdapter<CouponListAdapter.CouponListItem>{

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The list given to the superclass constructor; getView reads rows from it by position.
	 */
	private List<CouponListItem> mItems;
	/**
	 * Coupon IDs that show the notify bell; when null, no row shows it.
	 */
	private List<String> mIdList;
	/**
	 * Maps a coupon ID to its new-content flag; only entries equal to NEW show the new label, and
	 * when null the label is hidden on every row.
	 */
	private Map<String, StaticTables.NewContentFlagType> mNewContents;
	/**
	 * Chooses which pair of dates the period column shows; when null, both the label and the
	 * period text are left empty.
	 */
	private PeriodType mPeriodType;
	
	/*
	 * 表示期間
	 *  AVAILABLE_GET:取得可能期間、AVAILABLE:使用可能期間
	 */
	public static enum PeriodType{
		AVAILABLE_GET,
		AVAILABLE
	}
	
	/*
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param couponList クーポンリスト
	 * @param idList  通知済みのコンテンツID一覧
	 * @param periodType 期間タイプ
	 */
	public CouponListAdapter(Context context, List<CouponListItem> couponList, List<String> idList, PeriodType periodType) {
		// Resource ID 0 is passed because getView inflates its own row layout instead of relying
		// on the superclass.
		super(context, 0, couponList);
		this.mContext = context;
		this.mItems = couponList;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIdList = idList;
		this.mPeriodType = periodType;
	}
	
	/**
	 * Replaces the new-content map and redraws visible rows so their new labels match it.
	 */
	public void setNewContents(Map<String, StaticTables.NewContentFlagType> newContents) {
		this.mNewContents = newContents;
		notifyDataSetChanged();
	}
	
	/**
	 * 通知済みのコンテンツIDを設定する
	 * 
	 * @param notifyIdList 通知済みコンテンツIDリスト
	 */
	public void setNotifyContents(List<String> notifyIdList) {
		this.mIdList = notifyIdList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final CouponListItem item = mItems.get(position);
        // A recycled row keeps whatever another coupon left in it, so every view below is set on
        // each branch rather than only when something should show.
        if (v == null) {
            v = mInflater.inflate(R.layout.coupon_list_item, null);
        }

        // The spot is looked up again on every bind, so a shop missing from the current map falls
        // back to the default icon and the site name, even if the item cached shop data earlier.
        FocoBuildingMap map = FocoBuildingMap.getInstance();
        Spot shop = map.getSpot(item.getSpotId());
        WebImageView iconImage = (WebImageView) v.findViewById(R.id.icon_image);
        if (shop != null) {
	        // The error drawable is set before the URL so that a failed download still ends on the
	        // default image.
	        iconImage.setErrorDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
	        iconImage.setImageURL(item.getShopIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else {
        	iconImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pub_bin_default));
        }
        
        TextView itemLabel = (TextView) v.findViewById(R.id.item_label);
        itemLabel.setText(item.getName());
        
        TextView itemShopName = (TextView) v.findViewById(R.id.item_shop_name);
        if (shop != null) {
        	itemShopName.setText(item.getShopName());
        } else {
        	itemShopName.setText(map.getSite().getName());
        }
        
        
        // 所持中・利用不可アイコン
        View inuseIcon = v.findViewById(R.id.inuse_icon);
        View finishedIcon = v.findViewById(R.id.finished_icon);
        if (item.getUsageType() == StaticTables.UsageType.HAVING) { // 所持中の場合、所持中アイコンを表示する
            inuseIcon.setVisibility(View.VISIBLE);
            finishedIcon.setVisibility(View.INVISIBLE);
        } else if (item.getUsageType() == StaticTables.UsageType.NOT_AVAILABLE){ // 利用不可の場合、終了アイコンを表示する
            inuseIcon.setVisibility(View.INVISIBLE);
            finishedIcon.setVisibility(View.VISIBLE);
        } else {
        	// Any other usage type hides both icons with INVISIBLE rather than GONE, so the row
        	// keeps their layout space.
        	inuseIcon.setVisibility(View.INVISIBLE);
            finishedIcon.setVisibility(View.INVISIBLE);
        }
        
        // ブックマークアイコン
        ImageView bookmarkImage = (ImageView) v.findViewById(R.id.bookmark_image);
        // Looks up the coupon's spot ID, not its coupon ID, among the bookmarked content IDs; GONE
        // removes the marker's space when it is not found.
        if (Bookmarker.getInstance().isBookmarked(item.getSpotId())) {
        	bookmarkImage.setVisibility(View.VISIBLE);
        } else {
        	bookmarkImage.setVisibility(View.GONE);
        }
        
        // 期間
        String period = "";
        TextView item_period = (TextView) v.findViewById(R.id.period);
        TextView item_period_label = (TextView) v.findViewById(R.id.period_label);
        // AVAILABLE_GET shows the acquisition dates and AVAILABLE the usable dates; with a null
        // type the label is cleared and period keeps its initial empty text.
        if (PeriodType.AVAILABLE_GET.equals(mPeriodType)) {
        	item_period_label.setText(R.string.common_acquisition_period);
        	period = DateUtils.periodConvert(item.getAcquisitionPeriodStart(), item.getAcquisitionPeriodEnd());
        } else if (PeriodType.AVAILABLE.equals(mPeriodType)) {
        	item_period_label.setText(R.string.common_expiration_period);
        	period = DateUtils.periodConvert(item.getAvailablePeriodStart(), item.getAvailablePeriodEnd());
        } else {
        	 item_period_label.setText(null);
        }
        item_period.setText(period);
        
        // 既読・未読
        TextView newIcon = (TextView) v.findViewById(R.id.new_icon);
        // A coupon absent from the map, or mapped to any flag other than NEW, hides the label.
        if (mNewContents != null
                && mNewContents.containsKey(item.getCouponId())
                && mNewContents.get(item.getCouponId()) == StaticTables.NewContentFlagType.NEW) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
        
        // 通知ベルアイコン
        ImageView notifyIcon = (ImageView) v.findViewById(R.id.notify_icon);
        // A null list, or a coupon ID that is not in it, hides the bell.
        if (mIdList != null && mIdList.contains(item.getCouponId())) {
        	notifyIcon.setVisibility(View.VISIBLE);
        } else {
        	notifyIcon.setVisibility(View.GONE);
        }
        
        // おすすめアイコン
        ImageView recommendIcon = (ImageView) v.findViewById(R.id.recommend_icon);
        // The recommend marker needs both the item's flag and the feature switch; if either is
        // false, it is hidden.
        if (item.getRecommendedFlg() && FeaturesMap.isEnabledRecommendSpotFeature()) {
        	recommendIcon.setVisibility(View.VISIBLE);
        } else {
        	recommendIcon.setVisibility(View.GONE);
        }
        
        
        return v;
	}
	
	/**
	 * Returns the adapter's own list reference, so changes made through it reach getView but only
	 * appear after notifyDataSetChanged.
	 */
	public List<CouponListItem> getList() {
        return mItems;
    }
	
	/**
	 * リスト表示用に情報を追加したCoupon Model
	 */
	public static class CouponListItem extends Coupon {
		
		private static final long serialVersionUID = 5078472230387345823L;
		
		// 遠回りして SpotIcon情報をセットする
	    private String mShopIconUrl = null;
	    private String mShopName = null;
	    
	    // いいね数
	    private Integer mLikeCount = null;
	    
	    // コントロールフラグ
	    private LikeModel.ControlFlag mControlFlag = null;
	    
	    /**
	     * Copies the listed Coupon fields through the setters, then resolves shop data; like count
	     * and control flag stay null until their setters are called.
	     */
	    public CouponListItem(Coupon coupon) {
	    	super();
	        this.setCouponId(coupon.getCouponId());
	        this.setSpotId(coupon.getSpotId());
	        this.setContentType(coupon.getContentType());
	        this.setName(coupon.getName());
	        this.setDescription(coupon.getDescription());
	        this.setAcquisitionPeriodStart(coupon.getAcquisitionPeriodStart());
	        this.setAcquisitionPeriodEnd(coupon.getAcquisitionPeriodEnd());
	        this.setAvailablePeriodStart(coupon.getAvailablePeriodStart());
	        this.setAvailablePeriodEnd(coupon.getAvailablePeriodEnd());
	        this.setUsageType(coupon.getUsageType());
	        this.setImageUrl1(coupon.getImageUrl1());
	        this.setImageUrl2(coupon.getImageUrl2());
	        this.setImageUrl3(coupon.getImageUrl3());
	        this.setMaxUsageCount(coupon.getMaxUsageCount());
	        this.setUsageCount(coupon.getUsageCount());
	        this.setRecommendedFlg(coupon.getRecommendedFlg());
	        this.setRecommendOrder(coupon.getRecommendOrder());
	        this.setRemainingUsageCount(coupon.getRemainingUsageCount());
	        this.setContentStartAt(coupon.getContentStartAt());
	        setShopInfo(coupon.getSpotId());
	    }
	    
	    /**
	     * An empty or null spot ID, or a spot not found in the map, leaves both icon URL and shop
	     * name null; the icon URL is taken from the spot's thumbnail URL list getter.
	     */
	    private void setShopInfo(String spotId) {
	        if (!TextUtils.isEmpty(spotId)) {
	            FocoBuildingMap map = FocoBuildingMap.getInstance();
	            Spot spot = map.getSpot(spotId);
	            if (spot != null) {
	            	mShopIconUrl = spot.getThumbnailUrlList();
	                mShopName = spot.getName();
	            }
	        }
	    }
	    
	    public String getShopIconUrl() {
	        return mShopIconUrl;
	    }
	    
	    public void setShopIconUrl(String url){
	    	mShopIconUrl = url;
	    }

	    public String getShopName() {
	        return mShopName;
	    }
	    
	    public void setShopName(String name){
	    	mShopName = name;
	    }
	    
	    public Integer getLikeCount() {
	        return mLikeCount;
	    }
	    
	    public void setLikeCount(Integer count){
	    	mLikeCount = count;
	    }
	    
	    public LikeModel.ControlFlag getControlFlag() {
	        return mControlFlag;
	    }
	    
	    public void setControlFlag(LikeModel.ControlFlag flag){
	    	mControlFlag = flag;
	    }
	    
		/**
		 * Matches equals by hashing only the coupon ID: a null ID gives 31*1+0 = 31, any other ID
		 * gives 31 plus that ID's hash.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((getCouponId() == null) ? 0 : getCouponId().hashCode());
			return result;
		}

		/**
		 * Two items are equal when both coupon IDs are null or the IDs are equal, whatever their
		 * other fields hold; getClass is compared, so an instance of a subclass never equals this
		 * class.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CouponListItem other = (CouponListItem) obj;
			if (getCouponId() == null) {
				if (other.getCouponId() != null)
					return false;
			} else if (!getCouponId().equals(other.getCouponId()))
				return false;
			return true;
		}
	    
	}
	
	/**
     * CouponListItem の ContentStartAt を比較し、新 -> 旧、日付情報あり -> null の順に
     * 並び替えを行う。
	 * 
	 */
    public static class CouponListItemContentStartAtComparator implements Comparator<CouponListItem> {
        @Override
        public int compare(CouponListItem lhs, CouponListItem rhs) {
        	Date rDate = rhs.getContentStartAt();
            Date lDate = lhs.getContentStartAt();
            
			int compare = 0;
            if (lDate == null && rDate == null) {
				// lhs, rhs 共に getContentStartAt が null の場合は 同値とする
            } else if (lDate == null) {
				// lhs の Date に情報がない場合 rhs が優先されるようにする
                compare = 1;
            } else if (rDate == null) {
				// rhs の Date に情報がない場合 lhs が優先されるようにする
                compare = -1;
            } else {
                // 新 -> 旧 となる様に逆転させる
            	compare = rDate.compareTo(lDate);
            }
            
            // 日付が同一の場合は、名称でソートする
            if (compare == 0) {
            	String rName = rhs.getName();
                String lName = lhs.getName();
                
                if (lName == null && rName == null) {
    				// lhs, rhs 共に名称が null の場合は 同値とする
                } else if (lName == null) {
    				// lhs の 名称 に情報がない場合 rhs が優先されるようにする
                	compare = 1;
                } else if (rName == null) {
    				// rhs の 名称 に情報がない場合 lhs が優先されるようにする
                	compare = -1;
                } else {
                	// Names sort ascending by String.compareTo, which compares char values:
                	// "Apple" against "Banana" is negative, so Apple comes first, and null names
                	// go last.
                	compare = lName.compareTo(rName);
                }
            }
            
            
            return compare;
        }
    }
}
