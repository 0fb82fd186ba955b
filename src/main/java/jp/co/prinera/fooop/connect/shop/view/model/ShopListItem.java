package jp.co.prinera.fooop.connect.shop.view.model;

import com.zalsavel.pochi.models.FocoSpot;

import java.security.InvalidParameterException;

import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * 店舗を表すリストアイテム
 */
public class ShopListItem extends AbstractListItem {
    /**
     * 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)
     */
    public static enum From {
        /**
         * カテゴリ画面
         */
        CATEGORY,
        /**
         * フロア画面
         */
        FLOOR,
        /**
         * 機械つぶやき
         */
        TWEET;
        /**
         * Maps an ordinal back to its constant, e.g. 1 → FLOOR, so reordering the constants
         * changes what stored ints mean. Any other value throws InvalidParameterException.
         */
        public static From setValue(int value) {
            From type;
            if (CATEGORY.ordinal() == value) {
                type = CATEGORY;
            } else if (FLOOR.ordinal() == value) {
                type = FLOOR;
            } else if (TWEET.ordinal() == value) {
                type = TWEET;
            } else {
                throw new InvalidParameterException("Not supported this type : " + value);
            }
            return type;
        }
    }

    // カテゴリ名
    private String mCategoryName;
    // フロア名
    private String mFloorName;
    // エリアID
    private String mAreaId;
    // 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)
    private From mFrom;
    // テキスト(検索用)
    private String mKeyword;
    // ルビ(検索用)
    private String mKeywordRuby;
    // NEWアイコン
    private StaticTables.NewContentFlagType mNewContentFlagType;
    // 表示順
    private Integer sortOrder;


    /**
     * All fields stay null, and keyword and ruby are not normalized.
     */
    public ShopListItem() {}

    /**
     * コンストラクタ
     *
     * @param id 店舗ID
     * @param text 店舗名
     * @param iconUrl アイコンURL
     * @param categoryName カテゴリ名
     * @param floorName フロア名
     * @param areaId エリアID
     * @param from 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)
     */
    public ShopListItem(String id, String text, String iconUrl,
            String categoryName, String floorName, String areaId, From from) {
        // Keyword, ruby and sort order are not set here; only the FocoSpot constructor fills them.
        super(id, text, iconUrl);
        mCategoryName = categoryName;
        mFloorName = floorName;
        mAreaId = areaId;
        mFrom = from;
    }

    /**
     * コンストラクタ
     *
     * @param shop 店舗
     * @param from 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)
     */
    public ShopListItem(FocoSpot shop, From from) {
        // The floor name is passed as null; ListItemUtils sets it after construction.
        // getThumbnailUrlList supplies the icon URL.
        this(shop.getSpotId(), shop.getName(),
                shop.getThumbnailUrlList(), shop.getCategoryName(), null, shop.getAreaId(), from);
        // テキスト
        setKeyword(shop.getName());
        // ルビ
        setKeywordRuby(shop.getNameRuby());
        // 表示順
        setSortOrder(shop.getSortOrder());
    }

    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * カテゴリ名取得
     * @return カテゴリ名
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    /**
     * カテゴリ名セット
     * @param categoryName カテゴリ名
     */
    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * フロア名を取得
     * @return フロア名
     */
    public String getFloorName() {
        return mFloorName;
    }

    /**
     * フロア名をセット
     * @param floorName フロア名
     */
    public void setFloorName(String floorName) {
        mFloorName = floorName;
    }

    /**
     * 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)取得
     * @return 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)
     */
    public From getFrom() {
        return mFrom;
    }

    /**
     * 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)セット
     * @param from 店舗リストを表示する画面(カテゴリ画面、フロア画面、機械つぶやき)
     */
    public void setFrom(From from) {
        mFrom = from;
    }

    /**
     * エリアID取得
     * @return エリアID
     */
    public String getAreaId() {
        return mAreaId;
    }

    /**
     * エリアIDセット
     * @param areaId エリアID
     */
    public void setAreaId(String areaId) {
        this.mAreaId = areaId;
    }

    /**
     * 店舗テキスト(店舗名)取得
     * @return 店舗名
     */
    public String getKeyword() {
        return mKeyword;
    }

    /**
     * 店舗テキスト(店舗名)セット
     * @param keyword 店舗名
     */
    public void setKeyword(String keyword) {
        // The keyword is stored after convertKeyword, never as the raw name, so search text must
        // be normalized the same way before it is compared.
        this.mKeyword = ListItemUtils.convertKeyword(keyword);
    }

    /**
     * 店舗ルビ取得
     * @return 店舗ルビ
     */
    public String getKeywordRuby() {
        return mKeywordRuby;
    }

    /**
     * 店舗ルビセット
     * @param keywordRuby 店舗ルビ
     */
    public void setKeywordRuby(String keywordRuby) {
        // Gets the same normalization as the keyword. A null ruby stays null.
        this.mKeywordRuby = ListItemUtils.convertKeyword(keywordRuby);
    }

    /**
     * 新着情報フラグ取得
     * @return 新着情報フラグ
     */
    public StaticTables.NewContentFlagType getNewContentFlagType() {
        return mNewContentFlagType;
    }

    /**
     * 新着情報フラグセット
     * @param newContentFlagType 新着情報フラグ
     */
    public void setNewContentFlagType(StaticTables.NewContentFlagType newContentFlagType) {
        this.mNewContentFlagType = newContentFlagType;
    }

    /**
     * 表示順取得
     * @return 表示順
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * 表示順セット
     * @param sortOrder 表示順
     */
    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

}
