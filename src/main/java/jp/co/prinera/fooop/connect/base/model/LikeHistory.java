package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 * いいね履歴1件. テーブルを持たず, JSON の解析かセッターで値が入る.
 */
public class LikeHistory implements Serializable {

    private static final long serialVersionUID = -3350417745923961182L;

    private String contentId;
    private StaticTables.ContentType contentType;
    private String contentName;
    private String contentTypeName;
    private String shopName;
    private Date processDate;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public StaticTables.ContentType getContentType() {
        return contentType;
    }

    public void setContentType(StaticTables.ContentType contentType) {
        this.contentType = contentType;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentTypeName() {
        return contentTypeName;
    }

    public void setContentTypeName(String contentTypeName) {
        this.contentTypeName = contentTypeName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Date getProcessDate() {
        return processDate;
    }

    /**
     * JSON のキーは likeProcessDate.
     */
    @JSONHint(name="likeProcessDate")
    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }
}
