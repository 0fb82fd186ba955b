/*
 * Serializable bean for one post in the top-screen post list. It holds the text, image URLs,
 * posting member, time, comment count, spot, target content type, tags and mood. Only the spot id
 * has a JSON key mapping (shopContentId). The other properties bind by their own names. Setters
 * store the lists and the member object as given, without copying.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 * ふぉこっちゃー用モデルクラス
 *
 * TOPのふぉこっちゃーapi固有のデータ保持用クラス となります
 */

public class MachiTweet implements Serializable {
	private static final long serialVersionUID = 8725039584050111476L;
	 private String contentId;
	 private String machiTweet;
	 /**
	  * A list of image URLs whose length is not bounded here, unlike the three fixed slots in
	  * Information.
	  */
	 private List<String> imageUrls;
	 /**
	  * The same MachiTweetMember type is used by MachiTweetComment, so a change to it affects both
	  * payloads.
	  */
	 private MachiTweetMember member;
	 private Date postedDateTime;
	 /**
	  * An Integer that stays null when the source omits it; callers must not unbox it blindly.
	  */
	 private Integer commentCount;
	 private String spotId;
	 /**
	  * The kind of content the post targets, as a StaticTables.ContentType constant.
	  */
	 private StaticTables.ContentType targetContentType;
	 private List<String> machiTweetTags;
	 /**
	  * The mood id, mood name and mood icon URL are stored as three independent fields; nothing
	  * here keeps them in agreement.
	  */
	 private String moodId;
	 private String moodName;
	 private String pubBinUrlMoodIcon;

	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getMachiTweet() {
		return machiTweet;
	}
	public void setMachiTweet(String machiTweet) {
		this.machiTweet = machiTweet;
	}
	public List<String> getImageUrls() {
		return imageUrls;
	}
	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}
	public MachiTweetMember getMember() {
		return member;
	}
	public void setMember(MachiTweetMember member) {
		this.member = member;
	}
	public Date getPostedDateTime() {
		return postedDateTime;
	}
	public void setPostedDateTime(Date postedDateTime) {
		this.postedDateTime = postedDateTime;
	}
	public Integer getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
	public String getSpotId() {
		return spotId;
	}
	/**
	 * JSONIC fills spotId from the key shopContentId, matching the shopContentId name used by
	 * FacilityRecommend and MachiTweetSearchHistory.
	 */
	@JSONHint(name = "shopContentId")
    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }
	public StaticTables.ContentType getTargetContentType() {
		return targetContentType;
	}
	public void setTargetContentType(StaticTables.ContentType targetContentType) {
		this.targetContentType = targetContentType;
	}
	public List<String> getMachiTweetTags() {
		return machiTweetTags;
	}
	public void setMachiTweetTags(List<String> machiTweetTags) {
		this.machiTweetTags = machiTweetTags;
	}
	public String getMoodId() {
		return moodId;
	}
	public void setMoodId(String moodId) {
		this.moodId = moodId;
	}
	public String getMoodName() {
		return moodName;
	}
	public void setMoodName(String moodName) {
		this.moodName = moodName;
	}
	public String getPubBinUrlMoodIcon() {
		return pubBinUrlMoodIcon;
	}
	public void setPubBinUrlMoodIcon(String pubBinUrlMoodIcon) {
		this.pubBinUrlMoodIcon = pubBinUrlMoodIcon;
	}

}
