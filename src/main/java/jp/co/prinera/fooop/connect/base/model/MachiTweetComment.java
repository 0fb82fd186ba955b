/*
 * Serializable bean for one comment on a post: the comment id, its text, the commenting member and
 * the posting time. Only the text has a JSON key mapping.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

/**
 * ふぉこっちゃーコメント用モデルクラス
 *
 * TOPのふぉこっちゃーコメントapi固有のデータ保持用クラス となります
 */

public class MachiTweetComment implements Serializable {
	private static final long serialVersionUID = -7123917054557844061L;
	private String machiTweetCommentId;
	private String comment;
	private MachiTweetMember member;
	private Date postedDateTime;
	public String getMachiTweetCommentId() {
		return machiTweetCommentId;
	}
	public void setMachiTweetCommentId(String machiTweetCommentId) {
		this.machiTweetCommentId = machiTweetCommentId;
	}
	public String getComment() {
		return comment;
	}
	/**
	 * The comment text arrives under the JSON key machiTweetComment rather than comment.
	 */
	@JSONHint(name = "machiTweetComment")
	public void setComment(String comment) {
		this.comment = comment;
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

}
