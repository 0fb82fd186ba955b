package com.zalsavel.pochi.menu;

import android.content.Intent;

/**
 * メニュー画面の結果の Intent 用に、
 * {@link android.content.Intent} へのデータの格納とそこからのデータの取り出しを行うクラス
 * {@link MenuActivity}
 *
 */
public class MenuResultIntent {
    private static final String INTENT_ACTION_RESULT = MenuActivity.class.getName() + "/ACTION_RESULT";
    private static final String INTENT_CATEGORY_IDS = MenuActivity.class.getName() + "/CATEGORY_IDS";
    private static final String INTENT_AREA_ID = MenuActivity.class.getName() + "/SELECTED_AREA_ID";

    /**
     * メニューの選択結果
     */
    private MenuActivity.ActionResult actionResult;

    /**
     * 選択されたカテゴリ ID
     */
    private String[] selectedCategoryIds;

    /**
     * 選択されたエリア ID
     */
    private Integer selectedAreaId;

    /**
     * メニューの結果の Intent を作成する。
     *
     * @param actionResult メニューの選択結果
     * @param categoryIds 選択されたカテゴリ ID（なければ null）
     * @param areaId 選択されたエリア ID（なければ null）
     * @return 結果の Intent
     */
    public static Intent createIntent(MenuActivity.ActionResult actionResult, String[] categoryIds, Integer areaId) {
        Intent ret = new Intent();
        ret.putExtra(INTENT_ACTION_RESULT, actionResult.name());
        if (categoryIds != null) {
            ret.putExtra(INTENT_CATEGORY_IDS, categoryIds);
        }
        if (areaId != null) {
            ret.putExtra(INTENT_AREA_ID, areaId.intValue());
        }
        return ret;
    }

    /**
     * Intent から値を取り出すコンストラクタ
     *
     * @param intent メニューの結果の Intent
     */
    public MenuResultIntent(Intent intent) {
        String result = intent.getStringExtra(INTENT_ACTION_RESULT);
        this.actionResult = (result != null) ? MenuActivity.ActionResult.valueOf(result) : null;
        this.selectedCategoryIds = intent.getStringArrayExtra(INTENT_CATEGORY_IDS);
        this.selectedAreaId = intent.hasExtra(INTENT_AREA_ID) ? Integer.valueOf(intent.getIntExtra(INTENT_AREA_ID, -1)) : null;
    }

    public MenuActivity.ActionResult getActionResult() {
        return actionResult;
    }

    public String[] getSelectedCategoryIds() {
        return selectedCategoryIds;
    }

    public Integer getSelectedAreaId() {
        return selectedAreaId;
    }
}
