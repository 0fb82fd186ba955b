/*
 * Wraps a MachiTweet as a list row model and adds a display name, photo count, like count and like
 * control flag. The name and photo count are recomputed whenever the spot ID or image URLs are
 * set, including through copy. Equality and hashing use the content ID alone.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;

public class MachiTweetListItem extends MachiTweet implements LikeCountInterface {
	private static final long serialVersionUID = -4919622442526744412L;

	private String mContentName;
	private Integer mPhotoCount;
	private Integer mLikeCount;
	private LikeModel.ControlFlag mControlFlag;

	/**
	 * This constructor sets only the content ID; the content name and photo count stay null until
	 * setSpotId and setImageUrls run.
	 */
	public MachiTweetListItem(String contentId) {
		super();
		this.setContentId(contentId);
	}

	/**
	 * copy goes through the overridden setters, so the derived name and photo count are filled in
	 * here.
	 */
	public MachiTweetListItem(MachiTweet host) {
		super();
		copy(host);
	}

	/**
	 * Only tweet fields are copied; the like count and control flag stay as they were, so
	 * updateItem keeps them on the held item.
	 */
	public void copy(MachiTweet host) {
		this.setContentId(host.getContentId());
		this.setMachiTweet(host.getMachiTweet());
		this.setImageUrls(host.getImageUrls());
		this.setMember(host.getMember());
		this.setPostedDateTime(host.getPostedDateTime());
		this.setCommentCount(host.getCommentCount());
		this.setSpotId(host.getSpotId());
		this.setTargetContentType(host.getTargetContentType());
		this.setMachiTweetTags(host.getMachiTweetTags());
		this.setMoodId(host.getMoodId());
		this.setMoodName(host.getMoodName());
		this.setPubBinUrlMoodIcon(host.getPubBinUrlMoodIcon());
	}

	@Override
	public void setSpotId(String spotId) {
		super.setSpotId(spotId);
		// スポットIDからスポット名称が取得できなかった場合はサイト名称を取得
		mContentName = getSpotName(spotId);
	}

	@Override
	public void setImageUrls(List<String> imageUrls) {
		super.setImageUrls(imageUrls);
		// 写真数としてイメージURLの数を使う
		if (imageUrls != null && imageUrls.size() > 0) {
			// For example, three URLs give 3, while a null or empty list gives null rather than 0.
			mPhotoCount = imageUrls.size();
		} else {
			mPhotoCount = null;
		}
	}

	public String getContentName() {
		return mContentName;
	}

	public Integer getPhotoCount() {
		return mPhotoCount;
	}

	@Override
	public Integer getLikeCount() {
		return mLikeCount;
	}

	@Override
	public void setLikeCount(Integer likeCount) {
		mLikeCount = likeCount;
	}

	public LikeModel.ControlFlag getControlFlag() {
		return mControlFlag;
	}

	public void setControlFlag(LikeModel.ControlFlag controlFlag) {
		mControlFlag = controlFlag;
	}

	/**
	 * Looks up the spot in the shared FocoBuildingMap and uses the site's name when no spot
	 * matches.
	 */
	private String getSpotName(String spotId) {
		FocoBuildingMap map = FocoBuildingMap.getInstance();
		Spot spot = map.getSpot(spotId);
		String spotName;
		if (spot != null) {
			spotName = spot.getName();
		} else {
			Site site = map.getSite();
			spotName = site.getName();
		}
		return spotName;
	}

	@Override
	public int hashCode() {
		// The hash comes only from the content ID, which matches equals, so items with the same ID
		// act as one key in hashed collections whatever their other fields.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getContentId() == null) ? 0 : getContentId().hashCode());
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
		MachiTweetListItem other = (MachiTweetListItem) obj;
		if (getContentId() == null) {
			if (other.getContentId() != null)
				return false;
		} else if (!getContentId().equals(other.getContentId()))
			return false;
		return true;
	}
}
