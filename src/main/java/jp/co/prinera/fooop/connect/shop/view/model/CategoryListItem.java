package jp.co.prinera.fooop.connect.shop.view.model;

import com.zalsavel.pochi.models.FocoSpotCategory;

/**
 * カテゴリを表すリストアイテム
 */
public class CategoryListItem extends AbstractListItem {
    // 大カテゴリflg
    private Boolean isBroadCategory;
    // 大カテゴリID
    private String broadCategoryId;


    /**
     * Leaves every field null, including the broad-category flag and its ID.
     */
    public CategoryListItem() {}

    /**
     * コンストラクタ
     *
     * @param id カテゴリID
     * @param text カテゴリ名
     * @param iconUrl アイコンURL
     * @param isBroadCategory 大カテゴリflg
     * @param broadCategoryId 大カテゴリID
     */
    public CategoryListItem(String id, String text, String iconUrl, Boolean isBroadCategory, String broadCategoryId) {
        super(id, text, iconUrl);
        // The flag is a Boolean and may arrive null, so callers that unbox it must check for null
        // first.
        setIsBroadCategory(isBroadCategory);
        setBroadCategoryId(broadCategoryId);
    }

    /**
     * コンストラクタ
     *
     * @param category カテゴリ
     */
    public CategoryListItem(FocoSpotCategory category) {
        // Copies the category's values once at construction. The category itself must not be null.
        this(category.getSpotCategoryId(), category.getName(), category.getIconUrl(),
                category.getIsBroadCategory(), category.getBroadCategoryId());
    }

    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * 大カテゴリflg取得
     * @return 大カテゴリflg
     */
    public Boolean getIsBroadCategory() {
        return isBroadCategory;
    }

    /**
     * 大カテゴリflgセット
     * @param isBroadCategory 大カテゴリflg
     */
    public void setIsBroadCategory(Boolean isBroadCategory) {
        this.isBroadCategory = isBroadCategory;
    }

    /**
     * 大カテゴリID取得
     * @return 大カテゴリID
     */
    public String getBroadCategoryId() {
        return broadCategoryId;
    }

    /**
     * 大カテゴリIDセット
     * @param broadCategoryId 大カテゴリID
     */
    public void setBroadCategoryId(String broadCategoryId) {
        this.broadCategoryId = broadCategoryId;
    }
}
