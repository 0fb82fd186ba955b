package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * SNSの投稿データを表す
 */
public class SnsPost implements Serializable {
	/**
	 * This class implements Serializable directly and has no table mapping. Changing this value
	 * makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -4181171686017506597L;

	/** コンテンツID */
	private String contentId;

	/** SNS種別 */
	private StaticTables.SnsType snsType;

	/** SNSID */
	private String snsId;

	/** アカウント名 */
	private String accountName;

	/** 投稿日時 */
	private Date postDateTime;

	/** メッセージ */
	private String message;

	/** リンクURL */
	private String linkUrl;

	/** 投稿写真 */
	private List<String> photoUrl;

	/** パーマリンク */
	private String permalink;

	/** ページング用キー */
	private String pagingKey;

	/** 対象コンテンツタイプ */
	private StaticTables.ContentType targetContentType;

	/** スポットID */
	private String shopContentId;

	/**
	 * @return コンテンツID
	 */
	public String getContentId() {
		return this.contentId;
	}

	/**
	 * @param contentId コンテンツID
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * @return SNS種別
	 */
	public StaticTables.SnsType getSnsType() {
		return this.snsType;
	}

	/**
	 * @param snsType SNS種別
	 */
	public void setSnsType(StaticTables.SnsType snsType) {
		this.snsType = snsType;
	}

	/**
	 * @return SNSID
	 */
	public String getSnsId() {
		return this.snsId;
	}

	/**
	 * @param snsId SNSID
	 */
	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	/**
	 * @return アカウント名
	 */
	public String getAccountName() {
		return this.accountName;
	}

	/**
	 * @param accountName アカウント名
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @return 投稿日時
	 */
	public Date getPostDateTime() {
		return this.postDateTime;
	}

	/**
	 * @param postDateTime 投稿日時
	 */
	public void setPostDateTime(Date postDateTime) {
		this.postDateTime = postDateTime;
	}

	/**
	 * @return メッセージ
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * @param message メッセージ
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return リンクURL
	 */
	public String getLinkUrl() {
		return this.linkUrl;
	}

	/**
	 * @param linkUrl リンクURL
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/**
	 * @return 投稿写真
	 */
	public List<String> getPhotoUrl() {
		// Returns the stored list itself, so changes a caller makes to it show in this post.
		return this.photoUrl;
	}

	/**
	 * @param photoUrl 投稿写真
	 */
	public void setPhotoUrl(List<String> photoUrl) {
		// Keeps the caller's list reference as is. Later changes to that list show up here.
		this.photoUrl = photoUrl;
	}

	/**
	 * @return パーマリンク
	 */
	public String getPermalink() {
		return this.permalink;
	}

	/**
	 * @param permalink パーマリンク
	 */
	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	/**
	 * @return ページング用キー
	 */
	public String getPagingKey() {
		return this.pagingKey;
	}

	/**
	 * @param pagingKey ページング用キー
	 */
	public void setPagingKey(String pagingKey) {
		this.pagingKey = pagingKey;
	}

	/**
	 * @return 対象コンテンツタイプ
	 */
	public StaticTables.ContentType getTargetContentType() {
		return this.targetContentType;
	}

	/**
	 * @param targetContentType 対象コンテンツタイプ
	 */
	public void setTargetContentType(StaticTables.ContentType targetContentType) {
		this.targetContentType = targetContentType;
	}

	/**
	 * @return スポットID
	 */
	public String getShopContentId() {
		// Despite the field name, the documented meaning is the spot ID.
		return this.shopContentId;
	}
	/**
	 * @param shopContentId スポットID
	 */
	public void setShopContentId(String shopContentId) {
		this.shopContentId = shopContentId;
	}


}
