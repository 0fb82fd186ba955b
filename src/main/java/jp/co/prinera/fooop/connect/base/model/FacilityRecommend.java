/*
 * Plain serializable bean describing one recommended item and its shop: a content type, a content
 * id, up to three image URLs and the shop's id and name. No JSONHint is used, so any JSON binding
 * goes by these property names as they stand. No method does more than read or write one field.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;

import jp.co.prinera.fooop.connect.common.StaticTables;

public class FacilityRecommend implements Serializable {

	private static final long serialVersionUID = -2320430873740762607L;

    /**
     * An enum constant from StaticTables rather than a raw id string, so callers must supply a
     * matching ContentType constant.
     */
    private StaticTables.ContentType contentType;
    private String contentId;
    /**
     * Three fixed image slots numbered 1 to 3; any slot may be null, since nothing here checks
     * them.
     */
    private String contentImageUrl1;
    private String contentImageUrl2;
    private String contentImageUrl3;
    /**
     * The shop's content id and display name travel together with the item so it can be shown
     * without a separate lookup.
     */
    private String shopContentId;
    private String shopName;

	public StaticTables.ContentType getContentType() {
		return contentType;
	}

	public void setContentType(StaticTables.ContentType contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentImageUrl1() {
		return contentImageUrl1;
	}

	public void setContentImageUrl1(String contentImageUrl1) {
		this.contentImageUrl1 = contentImageUrl1;
	}

	public String getContentImageUrl2() {
		return contentImageUrl2;
	}

	public void setContentImageUrl2(String contentImageUrl2) {
		this.contentImageUrl2 = contentImageUrl2;
	}

	public String getContentImageUrl3() {
		return contentImageUrl3;
	}

	public void setContentImageUrl3(String contentImageUrl3) {
		this.contentImageUrl3 = contentImageUrl3;
	}

	public String getShopContentId() {
		return shopContentId;
	}

	public void setShopContentId(String shopContentId) {
		this.shopContentId = shopContentId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
