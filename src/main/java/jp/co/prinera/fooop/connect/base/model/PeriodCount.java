/*
 * Serializable holder for a content id and two icon URLs. It is filled through setters, with both
 * icon setters bound by JSONHint to the JSON key pubBinUrlStageIcon.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * カウント情報DTOクラス
 *
 */
public class PeriodCount implements Serializable{

	private static final long serialVersionUID = 6792668802386836812L;

	/** コンテンツID */
	private String contentId;

	/** マチツイボタンアイコンURL */
	private String machiTweetIconUrl;

	/** いいね！アイコンURL */
	private String likeIconUrl;

	/**
	 * コンテンツIDを取得します。
	 *
	 */
	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * マチツイアイコンURLを取得します。
	 *
	 */
	public String getMachiTweetIconUrl() {
		return machiTweetIconUrl;
	}

	@JSONHint(name="pubBinUrlStageIcon")
	public void setMachiTweetIconUrl(String machiTweetIconUrl) {
		this.machiTweetIconUrl = machiTweetIconUrl;
	}

	/**
	 * いいね！アイコンURLを取得します。
	 *
	 */
	public String getLikeIconUrl() {
		return likeIconUrl;
	}

	@JSONHint(name="pubBinUrlStageIcon")
	public void setLikeIconUrl(String likeIconUrl) {
		this.likeIconUrl = likeIconUrl;
	}

}
