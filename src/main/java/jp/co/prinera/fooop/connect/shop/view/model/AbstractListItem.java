package jp.co.prinera.fooop.connect.shop.view.model;

/**
 * リストアイテムの基底クラス(ID、テキスト、アイコンURLを保持する)
 */
public abstract class AbstractListItem implements ListItem {
    // ID
    protected String mId;
    // テキスト
    protected String mText;
    // アイコンURL
    protected String mIconUrl;

    public AbstractListItem() {}

    /**
     * コンストラクタ
     *
     * @param id ID
     * @param text テキスト
     * @param iconUrl アイコンURL
     */
    public AbstractListItem(String id, String text, String iconUrl) {
        mId = id;
        mText = text;
        mIconUrl = iconUrl;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }
}
