package jp.co.prinera.fooop.connect.shop.view.model;

/**
 * リストアイテムを表すインタフェース
 */
public interface ListItem {

    /**
     * IDを取得(カテゴリ、フロア、店舗)
     * @return ID
     */
    String getId();
    /**
     * テキストを取得(名前等)
     * @return テキスト
     */
    String getText();
    /**
     * アイコンURLを取得
     * @return アイコンURL
     */
    String getIconUrl();
    /**
     * セクションかどうか
     * @return セクション判定用(true/false)
     */
    boolean isSection();
}
