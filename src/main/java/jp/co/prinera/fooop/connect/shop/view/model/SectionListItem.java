/*
 * A header row carrying only text, which ListItemUtils places before each group.
 */
package jp.co.prinera.fooop.connect.shop.view.model;

/**
 * セクションのリストアイテム
 */
public class SectionListItem extends AbstractListItem {

    public SectionListItem(String text) {
        mText = text;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
