/*
 * Serializable push notification payload holding a StaticTables.ContentType, a message and a list
 * of content ids. The list arrives through the JSON key contentId, and getContentIdArray returns
 * it as a String array.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.List;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 *
 * プッシュ通知情報DTOクラス
 *
 */
public class PushNotification implements Serializable{

	private static final long serialVersionUID = -5554000669023500116L;

	/** コンテンツタイプ */
	private StaticTables.ContentType contentType;

	/** メッセージ */
	private String message;

	/** コンテンツID */
	private List<String> contentIds;

	/**
	 * コンテンツタイプを取得します。
	 */
	public StaticTables.ContentType getContentType() {
		return contentType;
	}

	public void setContentType(StaticTables.ContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * メッセージを取得します。
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * コンテンツIDを取得します。
	 */
	public List<String> getContentIds() {
		return contentIds;
	}

	/**
	 * Passing a zero-length array lets toArray allocate one of the list's size. With contentIds
	 * null, this throws NullPointerException, while getContentIds would simply return null.
	 */
	public String[] getContentIdArray() {
		return contentIds.toArray(new String[0]);
	}

	/**
	 * JSONIC fills this list from the singular JSON key contentId.
	 */
	@JSONHint(name="contentId")
	public void setContentIds(List<String> contentIds) {
		this.contentIds = contentIds;
	}

}
