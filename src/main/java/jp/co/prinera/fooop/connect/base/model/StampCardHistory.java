/*
 * Plain serializable holder for one entry of a card's stamp history: the card, the shop name, the
 * process type and date, the bonus name and two counters. Unlike the stamp models that extend
 * FocoDatabaseModel, it has no table or row mapping. It is filled only through its setters or from
 * JSON.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

public class StampCardHistory implements Serializable {

	private static final long serialVersionUID = -5689581239269080685L;

	private String stampCardHistoryId;
    private String stampCardId;
    private String shopName;
    /**
     * Held directly as the enum, with no id-string conversion like the one in StampCardStatus.
     */
    private StaticTables.ProcessType stampProcessType;
    private Date stampProcessDate;
    private String stampCardBonusName;

    /**
     * Both counters are nullable Integers. This class gives them no default and no relation to
     * each other.
     */
    private Integer stampCardProcessNumber;
    private Integer stampProcessNumber;

    public String getStampCardHistoryId() {
        return stampCardHistoryId;
    }

    public void setStampCardHistoryId(String stampCardHistoryId) {
        this.stampCardHistoryId = stampCardHistoryId;
    }

    public String getStampCardId() {
        return stampCardId;
    }

    /**
     * This is the only JSON rename here: the card id arrives under contentId, matching StampCard
     * and StampCardStatus. Every other property uses its field name.
     */
    @JSONHint(name="contentId")
    public void setStampCardId(String stampCardId) {
        this.stampCardId = stampCardId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public StaticTables.ProcessType getStampProcessType() {
        return stampProcessType;
    }

    public void setStampProcessType(StaticTables.ProcessType stampProcessType) {
        this.stampProcessType = stampProcessType;
    }

    public Date getStampProcessDate() {
        return stampProcessDate;
    }

    public void setStampProcessDate(Date stampProcessDate) {
        this.stampProcessDate = stampProcessDate;
    }

    public String getStampCardBonusName() {
        return stampCardBonusName;
    }

    public void setStampCardBonusName(String stampCardBonusName) {
        this.stampCardBonusName = stampCardBonusName;
    }

    public Integer getStampCardProcessNumber() {
        return stampCardProcessNumber;
    }

    public void setStampCardProcessNumber(Integer stampCardProcessNumber) {
        this.stampCardProcessNumber = stampCardProcessNumber;
    }

    public Integer getStampProcessNumber() {
        return stampProcessNumber;
    }

    public void setStampProcessNumber(Integer stampProcessNumber) {
        this.stampProcessNumber = stampProcessNumber;
    }
}
