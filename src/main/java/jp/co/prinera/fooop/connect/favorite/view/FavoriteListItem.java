/*
 * Holds one entry of the favorites list screen: shop data from ShopListItem plus a registered
 * flag, a content type and a registration date. An item is built either from a FocoSpot with a
 * known registered state or from an id alone, with the other fields set afterwards. copy builds a
 * separate item field by field. Equality and hashing use only mId, so two items with the same id
 * match regardless of their registered state or other fields.
 */
package jp.co.prinera.fooop.connect.favorite.view;

import com.zalsavel.pochi.models.FocoSpot;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.shop.view.model.ShopListItem;

/**
 * FavoriteListItem
 * お気に入りリスト画面のリストデータクラス
 *
 *
 */
public class FavoriteListItem extends ShopListItem {

    /** 登録状態 */
    private boolean mRegistered;

    /** コンテンツタイプ */
    private StaticTables.ContentType mContentType;

    /** お気に入り登録日 */
    private Date mRegistrationDate;

    /**
     * コンストラクタ
     *
     * @param id
     */
    public FavoriteListItem(String id) {
        // Only the id is set; text, icon, category, content type and date stay null until their
        // setters are called.
        setId(id);
        mRegistered = false;
    }

    /**
     * コンストラクタ
     *
     * @param spot
     * @param registered
     */
    public FavoriteListItem(FocoSpot spot, boolean registered) {
        // The parent is built from the spot with null as its second argument, and the content type
        // is taken from the same spot.
        super(spot, null);
        mContentType = spot.getContentType();
        mRegistered = registered;
    }

    /**
     * このオブジェクトのコピーを作る
     *
     * @return
     */
    public FavoriteListItem copy() {

        // The copy starts from the id constructor and then takes each field; the Date is passed by
        // reference, so both items share one Date object.
        FavoriteListItem item = new FavoriteListItem(this.getId());

        item.setCategoryName(this.getCategoryName());
        item.setIconUrl(this.getIconUrl());
        item.setText(this.getText());

        item.setContentType(this.getContentType());
        item.setRegistered(this.isRegistered());
        item.setRegistrationDate(this.getRegistrationDate());

        // Keyword, ruby and sort order are copied too, so the copy searches and sorts like the
        // original.
        item.setKeyword(this.getKeyword());
        item.setKeywordRuby(this.getKeywordRuby());
        item.setSortOrder(this.getSortOrder());

        return item;
    }

    /**
     * 登録状態
     *
     * @return
     */
    public boolean isRegistered() {
        return mRegistered;
    }

    /**
     * 登録状態
     *
     * @param registered
     */
    public void setRegistered(boolean registered) {
        this.mRegistered = registered;
    }

    public StaticTables.ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(StaticTables.ContentType contentType) {
        this.mContentType = contentType;
    }

    public Date getRegistrationDate() {
        return mRegistrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.mRegistrationDate = registrationDate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only mId feeds the hash, matching equals; a null id gives 31 * 1 + 0 = 31.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a plain ShopListItem or a subclass with the same id is never
        // equal to this item.
        if (getClass() != obj.getClass())
            return false;
        FavoriteListItem other = (FavoriteListItem) obj;
        // Two items whose ids are both null count as equal.
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        return true;
    }
}
