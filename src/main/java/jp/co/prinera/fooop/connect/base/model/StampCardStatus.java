/*
 * Stores how far a card has been stamped and until when it stays usable, both as a
 * stamp_card_statuses row and as JSON. The availability type is kept as an enum but crosses the
 * row boundary and the JSON boundary as its id string. The Raw getter and setter do that
 * conversion, and initWithRecord and getValues call them, so the database and JSON share one
 * encoding.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

public class StampCardStatus extends FocoDatabaseModel {

	private static final long serialVersionUID = -2374901077780304219L;

	private String stampCardId;
    private Integer stampedCount;
    private Integer useStampCardCount;
    private Date availableDate;
    private StaticTables.AvailableType availableType;

    public String getStampCardId() {
        return stampCardId;
    }

    @JSONHint(name="contentId")
    public void setStampCardId(String stampCardId) {
        this.stampCardId = stampCardId;
    }

    public Integer getStampedCount() {
        return stampedCount;
    }

    /**
     * Incoming JSON names this count acquisitiveStampCount, while the column is stamped_count.
     */
    @JSONHint(name="acquisitiveStampCount")
    public void setStampedCount(Integer stampedCount) {
        this.stampedCount = stampedCount;
    }

    public Integer getUseStampCardCount() {
        return useStampCardCount;
    }

    public void setUseStampCardCount(Integer useStampCardCount) {
        this.useStampCardCount = useStampCardCount;
    }

    public Date getAvailableDate() {
        return availableDate;
    }

    /**
     * The date arrives under the JSON key availablePeriodEnd but is stored in the available_date
     * column.
     */
    @JSONHint(name="availablePeriodEnd")
    public void setAvailableDate(Date availableDate) {
        this.availableDate = availableDate;
    }

    @JSONHint(name="availableType")
    public String getAvailableTypeRaw() {
        // A null enum gives a null id instead of throwing, so an unset type is written to the row
        // as null.
        return availableType == null ? null : availableType.getId();
    }

    @JSONHint(name="availableType")
    public void setAvailableTypeRaw(String availableType) {
        // Resolves an id string to its AvailableType constant through EnumUtils.findValueById.
        // JSON input and initWithRecord both go through this setter.
        this.availableType = EnumUtils.findValueById(StaticTables.AvailableType.class, availableType);
    }

    public StaticTables.AvailableType getAvailableType() {
        return availableType;
    }

    public void setAvailableType(StaticTables.AvailableType availableType) {
        this.availableType = availableType;
    }

    @Override
    @JSONHint(ignore=true)
    public String getTableName() {
        return "stamp_card_statuses";
    }

    @Override
    public void initWithRecord(Row row) {
        super.initWithRecord(row);
        stampCardId = row.getString("stamp_card_id");
        stampedCount = row.getInteger("stamped_count");
        useStampCardCount = row.getInteger("use_stamp_card_count");
        availableDate = row.getDate("available_date");
        setAvailableTypeRaw(row.getString("available_type"));
    }

    @Override
    @JSONHint(ignore=true)
    public Values getValues() {
        Values values = super.getValues();
        values.put("stamp_card_id", stampCardId);
        values.put("stamped_count", stampedCount);
        values.put("use_stamp_card_count", useStampCardCount);
        values.put("available_date", availableDate);
        values.put("available_type", getAvailableTypeRaw());
        return values;
    }
}
