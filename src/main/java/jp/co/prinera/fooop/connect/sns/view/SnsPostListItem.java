/*
 * List-row model for an SNS post that adds display values to SnsPost: the spot or site name for
 * its shop content id, a photo count, a like count and a control flag. copy moves every SnsPost
 * field through the setters, so the overridden setters derive the name and photo count during
 * copying. Identity is the content id alone: equals and hashCode ignore all other fields, so items
 * with the same id count as duplicates in sets and maps.
 */
package jp.co.prinera.fooop.connect.sns.view;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.machitweet.view.LikeCountInterface;

public class SnsPostListItem extends SnsPost implements LikeCountInterface  {
    private static final long serialVersionUID = -4919622442526744412L;
    
    /**
     * Only derived in setShopContentId; there is no direct setter.
     */
    private String mContentName;
    /**
     * Null until a non-empty photo list is set, and it keeps its previous value if a later list is
     * null or empty.
     */
    private Integer mPhotoCount;
    private Integer mLikeCount;
    private LikeModel.ControlFlag mControlFlag;
    
    /**
     * Sets only the content id, so the content name stays null until setShopContentId is called.
     */
    public SnsPostListItem(String contentId) {
        this.setContentId(contentId);
    }
    
    public SnsPostListItem(SnsPost snsPost) {
        // Goes through copy so the derived fields are computed from the source post.
        this.copy(snsPost);
    }
    
    public void copy(SnsPost snsPost) {
        this.setContentId(snsPost.getContentId());
        this.setSnsType(snsPost.getSnsType());
        this.setSnsId(snsPost.getSnsId());
        this.setAccountName(snsPost.getAccountName());
        this.setPostDateTime(snsPost.getPostDateTime());
        this.setMessage(snsPost.getMessage());
        this.setLinkUrl(snsPost.getLinkUrl());
        this.setPhotoUrl(snsPost.getPhotoUrl());
        this.setPermalink(snsPost.getPermalink());
        this.setPagingKey(snsPost.getPagingKey());
        this.setTargetContentType(snsPost.getTargetContentType());
        // Set last through the overridden setter, which resolves the spot name from the building
        // map.
        this.setShopContentId(snsPost.getShopContentId());
    }
    
    @Override
    public void setShopContentId(String shopContentId) {
        super.setShopContentId(shopContentId);
        // Each call queries the building map again, so the name follows the map's current
        // contents.
        mContentName = getSpotName(shopContentId);
    }
    
    @Override
    public void setPhotoUrl(List<String> photoUrl) {
        super.setPhotoUrl(photoUrl);
        // A list of 3 URLs sets the count to 3; an empty list leaves it unchanged rather than
        // setting it to 0.
        if (photoUrl != null && photoUrl.size() > 0) mPhotoCount = photoUrl.size();
    }

    public String getContentName() {
        return mContentName;
    }
    
    public Integer getPhotoCount() {
        return mPhotoCount;
    }
    
    @Override
    public Integer getLikeCount() {
        return mLikeCount;
    }

    @Override
    public void setLikeCount(Integer likeCount) {
        mLikeCount = likeCount;
    }

    public LikeModel.ControlFlag getControlFlag() {
        return mControlFlag;
    }

    public void setControlFlag(LikeModel.ControlFlag controlFlag) {
        this.mControlFlag = controlFlag;
    }

    /**
     * Returns the spot's name, or the building's site name when the map has no spot for the id;
     * the site is dereferenced without a null check.
     */
    private String getSpotName(String spotId) {
        FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
        Spot spot = buildingMap.getSpot(spotId);
        
        String spotName;
        if (spot != null) {
            spotName = spot.getName();
        } else {
            Site site = buildingMap.getSite();
            spotName = site.getName();
        }
        
        return spotName;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 31, and any other id hashes to 31 plus its own hash, which keeps it
        // consistent with equals.
        return 31 + ((this.getContentId() == null) ? 0 : this.getContentId().hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a subclass instance never equals this one.
        if (getClass() != obj.getClass())
            return false;
        SnsPostListItem other = (SnsPostListItem) obj;
        // Two items with null ids are equal.
        if (this.getContentId() == null) {
            if (other.getContentId() != null)
                return false;
        } else if (!this.getContentId().equals(other.getContentId()))
            return false;
        
        return true;
    }
}
