/*
 * Wraps an Area as a non-section list row whose id, text and icon come from the area ID, floor
 * label and icon URL, keeping its group's name when it has one.
 */
package jp.co.prinera.fooop.connect.shop.view.model;

import com.zalsavel.pochi.floornavi.models.Area;

/**
 * フロアを表すリストアイテム
 */
public class FloorListItem extends AbstractListItem {
    /**
     * エリアグループ名
     */
    public String mAreaGroupName;

    public FloorListItem() {}

    /**
     * コンストラクタ
     *
     * @param floor フロア(エリア)
     */
    public FloorListItem(Area floor) {
        super(floor.getAreaId(), floor.getFloor(), floor.getIconUrl());
        // Ungrouped areas leave the group name null.
        if (floor.getAreaGroup() != null) {
            mAreaGroupName = floor.getAreaGroup().getName();
        }
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public String getAreaGroupName() {
        return mAreaGroupName;
    }
}
