/*
 * Represents one bonus of a stamp card in two forms. One is a stamp_bonuses row, read by
 * initWithRecord and written by getValues under identical column names. The other is a JSON object
 * whose keys are bound through the JSONHint setters. stampCardId links each bonus to its card, and
 * StampCard receives lists of these from JSON under stampCardBonus. Field names and column names
 * differ in places, so the two row methods must be kept in step.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import net.arnx.jsonic.JSONHint;

public class StampCardBonus extends FocoDatabaseModel {

	private static final long serialVersionUID = -2439007604775804519L;

	/**
	 * This parent card id has no JSON hint, so in JSON it keeps its own name stampCardId rather
	 * than the contentId key that StampCard uses.
	 */
	private String stampCardId;
    private String stampBonusId;
    private String name;
    private String description;
    /**
     * The three image fields map to the columns picture_url1 to picture_url3 and to the JSON keys
     * pubBinUrlStampCardBonusImage1 to 3. The digits must stay aligned in both row methods.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private String iconUrl;
    /**
     * This is the validity window of the bonus itself, separate from the card's availableGetPeriod
     * dates. Nothing here checks one window against the other.
     */
    private Date availablePeriodStart;
    private Date availablePeriodEnd;
    private Integer stampCardNumber;

    public String getStampCardId() {
        return stampCardId;
    }

    public void setStampCardId(String stampCardId) {
        this.stampCardId = stampCardId;
    }

    public String getStampBonusId() {
        return stampBonusId;
    }

    @JSONHint(name="stampCardBonusId")
    public void setStampBonusId(String stampBonusId) {
        this.stampBonusId = stampBonusId;
    }

    public String getName() {
        return name;
    }

    @JSONHint(name="stampCardBonusName")
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    @JSONHint(name="stampCardBonusDescription")
    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    @JSONHint(name="pubBinUrlStampCardBonusImage1")
    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    @JSONHint(name="pubBinUrlStampCardBonusImage2")
    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    @JSONHint(name="pubBinUrlStampCardBonusImage3")
    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @JSONHint(name="pubBinUrlStampCardBonusIcon")
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Date getAvailablePeriodStart() {
        return availablePeriodStart;
    }

    public void setAvailablePeriodStart(Date availablePeriodStart) {
        this.availablePeriodStart = availablePeriodStart;
    }

    public Date getAvailablePeriodEnd() {
        return availablePeriodEnd;
    }

    public void setAvailablePeriodEnd(Date availablePeriodEnd) {
        this.availablePeriodEnd = availablePeriodEnd;
    }

    public Integer getStampCardNumber() {
        return stampCardNumber;
    }

    public void setStampCardNumber(Integer stampCardNumber) {
        this.stampCardNumber = stampCardNumber;
    }

    @Override
    public String getTableName() {
        return "stamp_bonuses";
    }

    @Override
    @JSONHint(ignore=true)
    public void initWithRecord(Row row) {
        // Superclass columns are read before this class's own columns, which mirrors getValues.
        super.initWithRecord(row);
        stampCardId = row.getString("stampcard_id");
        stampBonusId = row.getString("stamp_bonus_id");
        name = row.getString("name");
        description = row.getString("description");
        imageUrl1 = row.getString("picture_url1");
        imageUrl2 = row.getString("picture_url2");
        imageUrl3 = row.getString("picture_url3");
        iconUrl = row.getString("icon_url");
        availablePeriodStart = row.getDate("available_period_start");
        availablePeriodEnd = row.getDate("available_period_end");
        stampCardNumber = row.getInteger("stampcard_number");
    }

    @Override
    @JSONHint(ignore=true)
    public Values getValues() {
        // Starts from the superclass Values so the shared columns are kept, then adds one entry
        // per field of this class.
        Values values = super.getValues();
        values.put("stampcard_id", stampCardId);
        values.put("stamp_bonus_id", stampBonusId);
        values.put("name", name);
        values.put("description", description);
        values.put("picture_url1", imageUrl1);
        values.put("picture_url2", imageUrl2);
        values.put("picture_url3", imageUrl3);
        values.put("icon_url", iconUrl);
        values.put("available_period_start", availablePeriodStart);
        values.put("available_period_end", availablePeriodEnd);
        values.put("stampcard_number", stampCardNumber);
        return values;
    }
}
