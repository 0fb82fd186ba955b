/*
 * Flattens either a stamp-card bonus or a member-point bonus into one serializable, mutable
 * display record. Each source constructor copies the id, name, cost, validity period and text,
 * appends the three image URLs in order, and tags the record with the matching BonusType. Equality
 * and hash code depend only on the id, so a STAMP item and a POINT item with the same id compare
 * equal.
 */
package jp.co.prinera.fooop.connect.point.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.MemberPointBonus;
import jp.co.prinera.fooop.connect.base.model.StampCardBonus;

public class BonusDetailItem implements Serializable{

    private static final long serialVersionUID = -8051692149351696490L;
    
    /**
     * Records which source constructor built the item; the no-argument constructor leaves it null
     * until setBonusType is called.
     */
    public static enum BonusType {
        STAMP,
        POINT;
    }
    
    private String mId;
    private BonusType mBonusType;
    private String mName;
    /**
     * Holds the required stamp count for STAMP items and the point cost for POINT items.
     */
    private int mCost;
    /**
     * Initialised eagerly so both source constructors can append to it; URLs are added without
     * filtering, so empty or null values keep their slot and the list always has three entries
     * after either of those constructors.
     */
    private List<String> mImageUrls = new ArrayList<>();
    private Date mAvailablePeriodStart;
    private Date mAvailablePeriodEnd;
    private String mDescription;
    
    public BonusDetailItem() {
    }

    public BonusDetailItem(StampCardBonus stampBonus){
        this();
        mId = stampBonus.getStampBonusId();
        mBonusType = BonusType.STAMP;
        mName = stampBonus.getName();
        mCost = stampBonus.getStampCardNumber();
        mAvailablePeriodStart = stampBonus.getAvailablePeriodStart();
        mAvailablePeriodEnd = stampBonus.getAvailablePeriodEnd();
        // Stamp bonuses take the description text, while point bonuses take the summary text
        // instead.
        mDescription = (stampBonus.getDescription());
        
        mImageUrls.add(stampBonus.getImageUrl1());
        mImageUrls.add(stampBonus.getImageUrl2());
        mImageUrls.add(stampBonus.getImageUrl3());
    }
    
    public BonusDetailItem(MemberPointBonus pointBonus){
        this();
        mId = pointBonus.getPointBonusId();
        mBonusType = BonusType.POINT;
        mName = pointBonus.getName();
        mCost = pointBonus.getCostPoint();
        mAvailablePeriodStart = pointBonus.getAvailablePeriodStart();
        mAvailablePeriodEnd = pointBonus.getAvailablePeriodEnd();
        mDescription = (pointBonus.getSummary());
        
        mImageUrls.add(pointBonus.getImageUrl1());
        mImageUrls.add(pointBonus.getImageUrl2());
        mImageUrls.add(pointBonus.getImageUrl3());
    }


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }


    public BonusType getBonusType() {
        return mBonusType;
    }

    public void setBonusType(BonusType bonusType) {
        this.mBonusType = bonusType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getCost() {
        return mCost;
    }

    public void setCost(int cost) {
        this.mCost = cost;
    }

    public List<String> getImageUrls() {
        // Returns the internal list itself, so a caller that adds to or clears it changes this
        // item.
        return mImageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        // Replaces the list reference outright; passing null leaves the item without a list and
        // toString prints null for it.
        this.mImageUrls = imageUrls;
    }
    
    public Date getAvailablePeriodStart() {
        return mAvailablePeriodStart;
    }

    public void setAvailablePeriodStart(Date availablePeriodStart) {
        this.mAvailablePeriodStart = availablePeriodStart;
    }

    public Date getAvailablePeriodEnd() {
        return mAvailablePeriodEnd;
    }

    public void setAvailablePeriodEnd(Date availablePeriodEnd) {
        this.mAvailablePeriodEnd = availablePeriodEnd;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id feeds the hash, matching equals; a null id gives 31*1+0 = 31.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BonusDetailItem other = (BonusDetailItem) obj;
        // Two items whose ids are both null are treated as equal regardless of their other fields.
        if (mId == null) {
            if (other.mId != null) {
                return false;
            }
        } else if (!mId.equals(other.mId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "BonusDetailItem [mId=" + mId + ", mBonusType=" + mBonusType + ", mName=" + mName + ", mCost=" + mCost + ", mImageUrls="
                + mImageUrls + ", mAvailablePeriodStart=" + mAvailablePeriodStart + ", mAvailablePeriodEnd=" + mAvailablePeriodEnd
                + ", mDescription=" + mDescription + "]";
    }

}
