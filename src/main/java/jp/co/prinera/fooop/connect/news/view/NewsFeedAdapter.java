/*
 * Backs a news feed list in which each row wraps one feed object (a tweet, information, coupon or
 * SNS post) and is drawn with a small or large layout, depending on whether the parent is a
 * MultiColumnListView. Callers add objects with addObjects and then call startGetLikeCounts, which
 * asks for the like counts of all current items in one request, stores them on the items and
 * redraws. getView reuses or inflates a ViewHolder, sizes the image from the item's aspect ratio,
 * passes the row to the draw method for the object's type, and then draws the like count. At most
 * one like request is tracked at a time, in mRequestLike.
 */
package jp.co.prinera.fooop.connect.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.widget.WebImageView;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.ElapsedTime;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

public class NewsFeedAdapter extends ArrayAdapter<NewsFeedAdapter.Item> {

	private static final String TAG = NewsFeedAdapter.class.getSimpleName();
	/**
	 * Set by startGetLikeCounts and cleared on success, on failure or by cancel, so a non-null
	 * value means a like request is pending.
	 */
	private IPLAssClient.RequestTask mRequestLike = null;

	private LayoutInflater mInflater;

	/**
	 * One listener shared by every item image. The image's tag holds its ViewHolder (set in
	 * getView), so the listener reads the item the recycled view now shows. It sets the minimum
	 * height again once a real width is known; for example, aspect 0.7105263 at width 200 gives
	 * (int)142.1 = 142.
	 */
	private WebImageView.OnLayoutChangeListener layoutChangeListener = new WebImageView.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(WebImageView v, boolean changed, int left, int top, int right, int bottom) {
			final ViewHolder vh = (ViewHolder) v.getTag();
			final Item item = vh.lastItem;
			if (item.mImageAspect != null) {
				int height = (int)(item.mImageAspect * vh.image.getWidth());
				vh.image.setMinimumHeight(height);
				vh.image.requestLayout();
			}
		}
	};

	public NewsFeedAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses the
		// ArrayAdapter default.
		super(context, 0);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null imageAspect keeps Item's default ratio. The like count starts as null, so
	 * drawLikeCount shows empty text until a fetch fills it.
	 */
	private void addObj(Object obj, Float imageAspect) {
		Item item = new Item();
		item.mObj = obj;
		if (imageAspect != null)
			item.mImageAspect = imageAspect;
		item.mLikeCount = null;
		add(item);
	}

	private void addObj(Object obj) {
		addObj(obj, null);
	}

	/**
	 * Every object gets the default aspect. ArrayAdapter.add notifies observers for each element
	 * unless notify-on-change has been turned off.
	 */
	public void addObjects(Collection<Object> obj) {
		for (Object o: obj) {
			addObj(o, null);
		}
	}

	/**
	 * Drops the pending like request so its callback no longer updates items; does nothing when no
	 * request is pending.
	 */
	public void cancel() {
		if (mRequestLike != null) {
			mRequestLike.cancel();
			mRequestLike = null;
		}
	}

	public void startGetLikeCounts() {
		// Keyed by content id. If two items share an id, the later one replaces the earlier one,
		// so only that item receives the count.
		final Map<String, Item> map = new HashMap<String, NewsFeedAdapter.Item>();
		for (int i = 0; i < this.getCount(); i++) {
			Item item =getItem(i);
			String contentId = getContentId(item);
			map.put(contentId, item);
		}

		// An empty adapter sends no request and leaves any pending one running.
		if (map.size() != 0) {
			// Cancelling the previous request means only the newest item set receives counts.
			if (mRequestLike != null) {
				mRequestLike.cancel();
			}
			mRequestLike = LikeClient.getLikeDetail(StaticTables.LikeType.COUNT, map.keySet(), new IPLAssClient.Listener<List<LikeModel>>(){
				@Override
				public void onSucceeded(List<LikeModel> result) throws IPLAssException {
					mRequestLike = null;
					// Results whose id is not in the map are ignored. Items missing from the
					// result keep their previous count.
					for (LikeModel like: result) {
						Item item = map.get(like.getContentId());
						if (item != null) {
							item.mLikeCount = like.getLikeCount();
						}
					}
					// Rows only show the new counts after a redraw, because drawLikeCount reads
					// mLikeCount inside getView.
					notifyDataSetChanged();
				}
				@Override
				public void onFailed(IPLAssException ex) {
					// Counts stay as they were. The cast requires the adapter to be built with a
					// NewsFeedActivity context.
					mRequestLike = null;
					((NewsFeedActivity) getContext()).showToast(ex);
				}
			});
		}
	}

	/**
	 * Each of the four feed types supplies its own id getter; any other object gives null.
	 */
	private String getContentId(Item item) {
		String contentId = null;
		Object obj = item.mObj;
		if (obj instanceof MachiTweet) {
			contentId = ((MachiTweet)obj).getContentId();
		} else if (obj instanceof Information) {
			contentId = ((Information)obj).getInformationId();
		} else if (obj instanceof Coupon) {
			contentId = ((Coupon)obj).getCouponId();
		} else if (obj instanceof SnsPost) {
			contentId = ((SnsPost)obj).getContentId();
		}
		return contentId;
	}

	public String getItemContentId(int position) {
		Item item = getItem(position);
		return item != null ? getContentId(item) : null;
	}

	public Object getItemObject(int position) {
		Item item = getItem(position);
		return item != null ? item.mObj : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);

		// Multi-column parents use the small layout and other parents use the large one.
		boolean isColumn2List = parent instanceof MultiColumnListView;
		// Stays null when there is no view to recycle; the null check that comes first in the next
		// condition keeps it from being unboxed.
		Boolean isConvertView2Column = null;
		if (convertView != null) {
			final ViewHolder vh = (ViewHolder)convertView.getTag();
			isConvertView2Column = vh.is2ColumnView;
		}

		final ViewHolder vh;
		// A recycled view inflated for the other layout is thrown away, because its child views
		// differ.
		if (convertView == null || isColumn2List != isConvertView2Column) {
			if (isColumn2List){
				convertView = mInflater.inflate(R.layout.news_feed_list_item_small, null);
			} else {
				convertView = mInflater.inflate(R.layout.news_feed_list_item_large, null);
			}
			vh = new ViewHolder();
			vh.is2ColumnView = isColumn2List;
			vh.title = (TextView)convertView.findViewById(R.id.title);
			// Either id may be missing from a layout, which is why the draw methods and drawHeader
			// check name and thumbnail for null.
			vh.name = (TextView)convertView.findViewById(R.id.shop_category);
			vh.postedTime = (TextView)convertView.findViewById(R.id.posted_time);
			vh.thumbnail = (WebImageView)convertView.findViewById(R.id.thumbnail);
			vh.image = (WebImageView)convertView.findViewById(R.id.image);
			vh.textArea = (TextView)convertView.findViewById(R.id.textarea);
			vh.likeCount = (TextView)convertView.findViewById(R.id.like_count);
			vh.recommendIcon = convertView.findViewById(R.id.recommend_icon);
			vh.bookmarkIcon = convertView.findViewById(R.id.bookmark_icon);
			vh.couponIcon = convertView.findViewById(R.id.coupon_icon);
			vh.informationIcon = convertView.findViewById(R.id.information_icon);
			vh.tweetIcon = convertView.findViewById(R.id.tweet_icon);
			vh.facebookIcon = convertView.findViewById(R.id.facebook_icon);
			vh.twitterIcon = convertView.findViewById(R.id.twitter_icon);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		// Records which item this holder now shows, so layoutChangeListener sizes the image for
		// that item and not for one shown earlier.
		vh.lastItem = item;

		Object obj = item.mObj;

		vh.image.setTag(vh);
		vh.image.setOnLayoutChangeListener(layoutChangeListener);
		// On a newly inflated view the width can still be 0, which gives a minimum height of 0
		// until the layout listener runs.
		if (item.mImageAspect != null) {
			int height = (int)(item.mImageAspect * vh.image.getWidth());
			vh.image.setMinimumHeight(height);
			vh.image.requestLayout();
		}

		// An object of any other type draws nothing here, so the recycled row keeps its old
		// content except for the like count.
		if (obj instanceof MachiTweet) {
			drawMachiTweetView(item, vh, parent);
		} else if (obj instanceof Information) {
			drawInformationView(item, vh, parent);
		} else if (obj instanceof Coupon) {
			drawCouponView(item, vh, parent);
		} else if (obj instanceof SnsPost) {
			drawSnsPostView(item, vh, parent);
		}
		drawLikeCount(item, vh);

		return convertView;
	}

	private void drawMachiTweetView(Item item, ViewHolder vh, ViewGroup parent) {
		MachiTweet obj = (MachiTweet)item.mObj;

		// The tweet text is shown only when there are no image URLs; otherwise only the first URL
		// is loaded.
		if (obj.getImageUrls() == null || obj.getImageUrls().size() <= 0) {
			vh.textArea.setVisibility(View.VISIBLE);
			vh.textArea.setText(obj.getMachiTweet());
			vh.image.setVisibility(View.GONE);
		} else {
			vh.textArea.setVisibility(View.GONE);
			vh.image.setVisibility(View.VISIBLE);
			vh.image.setImageURL(obj.getImageUrls().get(0), FocoAppDir.getCacheDir().getPath());
		}

		// Elapsed time is measured against the current clock each time the row is bound.
		vh.postedTime.setText(ElapsedTime.getStringForDisplay(obj.getPostedDateTime(), new Date()));

		//	サムネイル、スポット名
		drawHeader(vh, obj.getSpotId(), obj.getMember().getNickname());

		// Layouts without a name view show the tweet text in the text area instead.
		if (vh.name != null) {
			vh.name.setText(obj.getMember().getNickname());
		} else {
			vh.textArea.setText(obj.getMachiTweet());
		}

		vh.couponIcon.setVisibility(View.GONE);
		vh.informationIcon.setVisibility(View.GONE);
		vh.tweetIcon.setVisibility(View.VISIBLE);
		vh.facebookIcon.setVisibility(View.GONE);
		vh.twitterIcon.setVisibility(View.GONE);
		// The tweet rows use INVISIBLE, which keeps the icon's space, while the information and
		// coupon rows use GONE.
		if (Bookmarker.getInstance().isBookmarked(obj.getSpotId())) {
			vh.bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			vh.bookmarkIcon.setVisibility(View.INVISIBLE);
		}
		vh.recommendIcon.setVisibility(View.INVISIBLE);
	}

	private void drawInformationView(Item item, ViewHolder vh, ViewGroup parent) {
		Information obj = (Information)item.mObj;

		// A non-null URL is treated as an image even if it is empty; the description is shown only
		// when the URL is null.
		if (obj.getImageUrl1() != null) {
			vh.image.setVisibility(View.VISIBLE);
			vh.image.setImageURL(obj.getImageUrl1(), FocoAppDir.getCacheDir().getPath());
			vh.textArea.setVisibility(View.GONE);
		} else {
			vh.image.setVisibility(View.GONE);
			vh.textArea.setVisibility(View.VISIBLE);
			vh.textArea.setText(obj.getDescription());
		}

		vh.postedTime.setText(ElapsedTime.getStringForDisplay(obj.getContentStartAt(), new Date()));

		//	サムネイル、スポット名
		drawHeader(vh, obj.getSpotId(), obj.getName());

		if (vh.name != null) {
			vh.name.setText(obj.getName());
		} else {
			vh.textArea.setText(obj.getName());
		}

		vh.couponIcon.setVisibility(View.GONE);
		vh.informationIcon.setVisibility(View.VISIBLE);
		vh.tweetIcon.setVisibility(View.GONE);
		vh.facebookIcon.setVisibility(View.GONE);
		vh.twitterIcon.setVisibility(View.GONE);
		if (Bookmarker.getInstance().isBookmarked(obj.getSpotId())) {
			vh.bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			vh.bookmarkIcon.setVisibility(View.GONE);
		}
		// The recommend icon needs both the feature switch and the object's flag.
		if (FeaturesMap.isEnabledRecommendSpotFeature() && obj.getRecommendedFlg()) {
			vh.recommendIcon.setVisibility(View.VISIBLE);
		} else {
			vh.recommendIcon.setVisibility(View.GONE);
		}
	}

	private void drawCouponView(Item item, ViewHolder vh, ViewGroup parent) {
		Coupon obj = (Coupon)item.mObj;

		// Same rule as for information rows: the image is used only when imageUrl1 is non-null.
		if (obj.getImageUrl1() != null) {
			vh.image.setVisibility(View.VISIBLE);
			vh.image.setImageURL(obj.getImageUrl1(), FocoAppDir.getCacheDir().getPath());
			vh.textArea.setVisibility(View.GONE);
		} else {
			vh.image.setVisibility(View.GONE);
			vh.textArea.setVisibility(View.VISIBLE);
			vh.textArea.setText(obj.getDescription());
		}

		vh.postedTime.setText(ElapsedTime.getStringForDisplay(obj.getContentStartAt(), new Date()));

		//	サムネイル、スポット名
		drawHeader(vh, obj.getSpotId(), obj.getName());

		if (vh.name != null) {
			vh.name.setText(obj.getName());
		} else {
			vh.textArea.setText(obj.getName());
		}

		vh.couponIcon.setVisibility(View.VISIBLE);
		vh.informationIcon.setVisibility(View.GONE);
		vh.tweetIcon.setVisibility(View.GONE);
		vh.facebookIcon.setVisibility(View.GONE);
		vh.twitterIcon.setVisibility(View.GONE);
		if (Bookmarker.getInstance().isBookmarked(obj.getSpotId())) {
			vh.bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			vh.bookmarkIcon.setVisibility(View.GONE);
		}
		if (FeaturesMap.isEnabledRecommendSpotFeature() && obj.getRecommendedFlg()) {
			vh.recommendIcon.setVisibility(View.VISIBLE);
		} else {
			vh.recommendIcon.setVisibility(View.GONE);
		}
	}

	private void drawSnsPostView(Item item, ViewHolder vh, ViewGroup parent) {
		SnsPost obj = (SnsPost)item.mObj;

		if (obj.getPhotoUrl() == null || obj.getPhotoUrl().size() <= 0) {
			vh.textArea.setVisibility(View.VISIBLE);
			vh.textArea.setText(obj.getMessage());
			vh.image.setVisibility(View.GONE);
		} else {
			vh.textArea.setVisibility(View.GONE);
			vh.image.setVisibility(View.VISIBLE);
			vh.image.setImageURL(obj.getPhotoUrl().get(0), FocoAppDir.getCacheDir().getPath());
		}

		vh.postedTime.setText(ElapsedTime.getStringForDisplay(obj.getPostDateTime(), new Date()));

		//	サムネイル、スポット名
		drawHeader(vh, obj.getShopContentId(), obj.getAccountName());

		if (vh.name != null) {
			vh.name.setText(obj.getAccountName());
		}

		vh.couponIcon.setVisibility(View.GONE);
		vh.informationIcon.setVisibility(View.GONE);
		vh.tweetIcon.setVisibility(View.GONE);
		// Only these two SNS types set the Facebook and Twitter icons.
		if (obj.getSnsType() == StaticTables.SnsType.TWITTER) {
			vh.facebookIcon.setVisibility(View.GONE);
			vh.twitterIcon.setVisibility(View.VISIBLE);
		} else if (obj.getSnsType() == StaticTables.SnsType.FACE_BOOK) {
			vh.facebookIcon.setVisibility(View.VISIBLE);
			vh.twitterIcon.setVisibility(View.GONE);
		}
		if (Bookmarker.getInstance().isBookmarked(obj.getShopContentId())) {
			vh.bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			vh.bookmarkIcon.setVisibility(View.INVISIBLE);
		}
		vh.recommendIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uses the spot's place or, if there is none, the site's place; the title uses fallbackTitle
	 * only when neither exists. When a place is found, its icon URL is loaded with the default
	 * drawable as the error image; otherwise the default drawable is shown directly.
	 */
	private void drawHeader(ViewHolder vh, String spotId, String fallbackTitle) {
		String title;
		Place place = FocoBuildingMap.getInstance().getSpot(spotId);
		if (place == null) {
			place = FocoBuildingMap.getInstance().getSite();
		}
		if (vh.thumbnail != null) {
			if (place != null) {
				vh.thumbnail.setErrorDrawable(vh.thumbnail.getResources().getDrawable(R.drawable.pub_bin_default));
				vh.thumbnail.setImageURL(place.getIconUrl(), FocoAppDir.getCacheDir().getPath());
			} else {
				vh.thumbnail.setImageDrawable(vh.thumbnail.getResources().getDrawable(R.drawable.pub_bin_default));
			}
		}
		if (place != null) {
			title = place.getName();
		} else {
			title = fallbackTitle;
		}
		vh.title.setText(title);
	}

	/**
	 * A null count, meaning it has not been fetched yet, shows as empty text so a recycled row
	 * does not keep another item's number.
	 */
	private void drawLikeCount(Item item, ViewHolder vh) {
		if (item.mLikeCount != null) {
			vh.likeCount.setText(String.valueOf(item.mLikeCount));
		} else {
			vh.likeCount.setText("");
		}
	}

	private class ViewHolder {
		/**
		 * Records which layout the view was inflated from, so getView can tell whether it may
		 * reuse the view.
		 */
		public boolean is2ColumnView;
		public TextView title;
		public TextView name;
		public TextView postedTime;
		public WebImageView image;
		public TextView textArea;
		public WebImageView thumbnail;
		public TextView likeCount;
		public View recommendIcon;
		public View bookmarkIcon;
		public View couponIcon;
		public View informationIcon;
		public View tweetIcon;
		public View facebookIcon;
		public View twitterIcon;
		public Item lastItem;
	}

	/**
	 * Holds one feed object with its image height-to-width ratio and its fetched like count, where
	 * null means the count is not known yet.
	 */
	static class Item {
		public Float mImageAspect = 0.7105263f; //デフォルトの縦横比
		public Object mObj = null;
		public Integer mLikeCount = null;
	}
}
