/*
 * Turns one action JSON object into a concrete Action. The "action" string picks the subclass,
 * then the "args" array goes to that instance's updateFromJson. Both keys must be present, or a
 * JSONException escapes to the caller.
 */
package com.zalsavel.pochi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクションファクトリークラス.
 */
public class ActionFactory {
    /**
     * JSONのactionフィールドを解析し、Actionを生成する.
     * @param json JSON
     * @return アクション
     * @throws JSONException 解析に失敗した場合
     */
    public static Action create(final JSONObject json) throws JSONException {
        Action action = null;

        // Matching is exact and case-sensitive, so "ShowDetail" matches none of the branches.
        String name = json.getString("action");
        if (name.equals("showDetail")) {
            action = new ShowDetailAction();
        } else if (name.equals("showPopup")) {
            action = new ShowPopupAction();
        } else if (name.equals("popupImage")) {
            action = new PopupImageAction();
        } else if (name.equals("playMusic")) {
            action = new PlayMusicAction();
        } else if (name.equals("playMovie")) {
            action = new PlayMovieAction();
        } else {
            // Unknown names, such as "share", yield a NullAction rather than an error.
            action = new NullAction();
        }

        // 引数のJSON文字列をActionクラスに渡して初期化
        action.updateFromJson(json.getJSONArray("args"));
        return action;
    }
}
