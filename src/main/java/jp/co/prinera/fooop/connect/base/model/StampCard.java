/*
 * Holds one stamp card both as a database row and as a JSON object. initWithRecord fills the
 * fields from a stampcards row, and getValues writes them back under the same column names. The
 * JSONHint setters map incoming keys such as contentId, stampCardName and shop onto those same
 * fields. The content type crosses the row boundary as an id string and becomes the enum on read.
 * Bonuses are attached only through the two list setters, and sortByShop orders a list of cards by
 * the map spot each card points at.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.maputil.PlaceNameComparator;
import com.zalsavel.pochi.models.FocoSpot;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

public class StampCard extends FocoDatabaseModel {

	private static final long serialVersionUID = 5420948513577503288L;

	/**
	 * Sorts the given list in place, so the caller sees the new order in its own list. Each card's
	 * spotId is looked up in map. A card whose spot is not found ranks as 1000; otherwise the
	 * spot's getSortOrderWithDefault value is used, and smaller values come first. Ties go to the
	 * kana comparison of the two spots when both were found, else to the card names. Example: o1's
	 * spot found with order 5 and o2's spot missing gives 5 - 1000 = -995, so o1 sorts first.
	 */
	public static void sortByShop(List<StampCard> stampCards, final FocoBuildingMap map) {
        Collections.sort(stampCards, new Comparator<StampCard>() {

            @Override
            public int compare(StampCard o1, StampCard o2) {
                FocoSpot s1 = (FocoSpot) map.getSpot(o1.getSpotId());
                FocoSpot s2 = (FocoSpot) map.getSpot(o2.getSpotId());

                // 1000 is the rank given to a card whose spot is not in the map, so such a card
                // sorts after any spot ranked below 1000.
                Integer i1 = 1000;
                Integer i2 = 1000;
                if(s1 != null){
                    i1 = s1.getSortOrderWithDefault();
                }
                if(s2 != null){
                    i2 = s2.getSortOrderWithDefault();
                }

                int diff = i1 - i2;
                if(diff == 0) {
                    // The kana comparison needs two spots, so a tie where either spot is missing
                    // falls back to comparing card names. This includes two unmapped cards, which
                    // both sit at 1000.
                    if(s1 != null && s2 != null){
                        diff = PlaceNameComparator.compareByKana(s1, s2);
                    }else{
                        diff = o1.getName().compareTo(o2.getName());
                    }
                }

                return diff;
            }
        });
    }

    private String stampCardId;
    private String name;
    private StaticTables.ContentType contentType;
    private String cardHeaderImageUrl;
    private String cardBodyImageUrl;
    private String cardFooterImageUrl;
    private String stampImageUrl;
    private Integer lineNumber;
    private String description;
    private Date availableGetPeriodStart;
    private Date availableGetPeriodEnd;
    private Integer bleGrantStamp;
    private String spotId;

    /**
     * This field is not part of the row mapping, because initWithRecord and getValues leave it
     * untouched. It is filled only by one of the two setters below.
     */
    private List<StampCardBonus> stampBonuses;

    public String getStampCardId() {
        return stampCardId;
    }

    @JSONHint(name="contentId")
    public void setStampCardId(String stampCardId) {
        this.stampCardId = stampCardId;
    }

    public String getName() {
        return name;
    }

    @JSONHint(name="stampCardName")
    public void setName(String name) {
        this.name = name;
    }

    public StaticTables.ContentType getContentType() {
        return contentType;
    }

    public void setContentType(StaticTables.ContentType contentType) {
        this.contentType = contentType;
    }

    public String getCardHeaderImageUrl() {
        return cardHeaderImageUrl;
    }

    @JSONHint(name="cardboardHeaderImage")
    public void setCardHeaderImageUrl(String cardHeaderImageUrl) {
        this.cardHeaderImageUrl = cardHeaderImageUrl;
    }

    public String getCardBodyImageUrl() {
        return cardBodyImageUrl;
    }

    @JSONHint(name="cardboardBodyImage")
    public void setCardBodyImageUrl(String cardBodyImageUrl) {
        this.cardBodyImageUrl = cardBodyImageUrl;
    }

    public String getCardFooterImageUrl() {
        return cardFooterImageUrl;
    }

    @JSONHint(name="cardboardFooterImage")
    public void setCardFooterImageUrl(String cardFooterImageUrl) {
        this.cardFooterImageUrl = cardFooterImageUrl;
    }

    public String getStampImageUrl() {
        return stampImageUrl;
    }

    @JSONHint(name="stampImage")
    public void setStampImageUrl(String stampImageUrl) {
        this.stampImageUrl = stampImageUrl;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getDescription() {
        return description;
    }

    @JSONHint(name="stampCardDescription")
    public void setDescription(String description) {
        this.description = description;
    }

    public Date getAvailableGetPeriodStart() {
        return availableGetPeriodStart;
    }

    public void setAvailableGetPeriodStart(Date availableGetPeriodStart) {
        this.availableGetPeriodStart = availableGetPeriodStart;
    }

    public Date getAvailableGetPeriodEnd() {
        return availableGetPeriodEnd;
    }

    public void setAvailableGetPeriodEnd(Date availableGetPeriodEnd) {
        this.availableGetPeriodEnd = availableGetPeriodEnd;
    }

    public Integer getBleGrantStamp() {
        return bleGrantStamp;
    }

    public void setBleGrantStamp(Integer bleGrantStamp) {
        this.bleGrantStamp = bleGrantStamp;
    }

    public String getSpotId() {
        return spotId;
    }

    @JSONHint(name="shop")
    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    public List<StampCardBonus> getStampBonuses() {
        return stampBonuses;
    }

    /**
     * Receives the JSON key stampCardBonus. The PeeledList is stored straight into the List field
     * as the same reference, not a copy.
     */
    @JSONHint(name="stampCardBonus")
    public void setStampBonusesFromPeeledList(PeeledList<StampCardBonus> stampBonuses) {
        this.stampBonuses = stampBonuses;
    }

    public void setStampBonuses(List<StampCardBonus> stampBonuses) {
        this.stampBonuses = stampBonuses;
    }

    @Override
    @JSONHint(ignore=true)
    public String getTableName() {
        return "stampcards";
    }

    @Override
    public void initWithRecord(Row row) {
        super.initWithRecord(row);
        stampCardId = row.getString("stampcard_id");
        name = row.getString("name");
        // The column holds the enum's id string, which EnumUtils resolves back to a ContentType
        // constant. getValues turns it back into the id with EnumUtils.getId.
        contentType = EnumUtils.findValueById(StaticTables.ContentType.class, row.getString("content_type"));
        cardHeaderImageUrl = row.getString("card_header_image_url");
        cardBodyImageUrl = row.getString("card_body_image_url");
        cardFooterImageUrl = row.getString("card_footer_image_url");
        stampImageUrl = row.getString("stamp_image_url");
        lineNumber = row.getInteger("line_number");
        description = row.getString("description");
        availableGetPeriodStart = row.getDate("available_get_period_start");
        availableGetPeriodEnd = row.getDate("available_get_period_end");
        bleGrantStamp = row.getInteger("ble_grant_stamp");
        spotId = row.getString("spot_id");
    }

    @Override
    @JSONHint(ignore=true)
    public Values getValues() {
        Values values = super.getValues();
        values.put("stampcard_id", stampCardId);
        values.put("name", name);
        values.put("content_type", EnumUtils.getId(contentType));
        values.put("card_header_image_url", cardHeaderImageUrl);
        values.put("card_body_image_url", cardBodyImageUrl);
        values.put("card_footer_image_url", cardFooterImageUrl);
        values.put("stamp_image_url", stampImageUrl);
        values.put("line_number", lineNumber);
        values.put("description", description);
        values.put("available_get_period_start", availableGetPeriodStart);
        values.put("available_get_period_end", availableGetPeriodEnd);
        values.put("ble_grant_stamp", bleGrantStamp);
        values.put("spot_id", spotId);
        return values;
    }
}
