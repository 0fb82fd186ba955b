package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 * クーポン履歴1件. テーブルを持たず, JSON の解析かセッターで値が入る.
 */
public class CouponHistory implements Serializable {

    private static final long serialVersionUID = 2190843624377519215L;

    private String couponHistoryId;
    private String couponId;
    private String couponName;
    private String shopName;
    private StaticTables.ProcessType processType;
    private Date processDate;

    public String getCouponHistoryId() {
        return couponHistoryId;
    }

    public void setCouponHistoryId(String couponHistoryId) {
        this.couponHistoryId = couponHistoryId;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public StaticTables.ProcessType getProcessType() {
        return processType;
    }

    /**
     * JSON のキーは couponProcessType.
     */
    @JSONHint(name="couponProcessType")
    public void setProcessType(StaticTables.ProcessType processType) {
        this.processType = processType;
    }

    public Date getProcessDate() {
        return processDate;
    }

    /**
     * JSON のキーは couponProcessDate.
     */
    @JSONHint(name="couponProcessDate")
    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }
}
