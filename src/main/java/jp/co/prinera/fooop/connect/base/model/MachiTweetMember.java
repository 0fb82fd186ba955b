package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * ふぉこっちゃーの投稿者.
 */
public class MachiTweetMember implements Serializable {
	private static final long serialVersionUID = 4518230371629402458L;
	private String memberId;
	private String nickname;
	private String iconUrl;

	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	/**
	 * JSON のキーは会員と同じ pubBinUrlProfileImage.
	 */
	@JSONHint(name = "pubBinUrlProfileImage")
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
