/*
 * Small serializable result that pairs a card id with its acquired stamp count and the card's
 * bleGrantStamp value.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;

public class StampCountForSmartPhone implements Serializable {

	private static final long serialVersionUID = 2746856300010154639L;

    private String contentId;
    private Integer acquisitiveStampCount;
    private Integer bleGrantStamp;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public Integer getAcquisitiveStampCount() {
        return acquisitiveStampCount;
    }

    public void setAcquisitiveStampCount(Integer acquisitiveStampCount) {
        this.acquisitiveStampCount = acquisitiveStampCount;
    }

    public Integer getBleGrantStamp() {
        return bleGrantStamp;
    }

    /**
     * Unboxes bleGrantStamp for arithmetic, reading null as 0. For example, a stored 3 returns 3,
     * and an unset value returns 0 instead of throwing on unboxing.
     */
    public int getBleGrantStampIntValue() {
        int ret = 0;
        if(bleGrantStamp != null) ret = bleGrantStamp;
        return ret;
    }

    public void setBleGrantStamp(Integer bleGrantStamp) {
        this.bleGrantStamp = bleGrantStamp;
    }
}
