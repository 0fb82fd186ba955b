package com.zalsavel.pochi.models;

import android.app.Activity;

import com.zalsavel.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクションインターフェイスクラス.
 */
public abstract class Action {
    // ログタグ
    private static final String TAG = Action.class.getName();

    /** アクション名 */
    public enum Name {
        ShowDetail,
        ShowPopup,
        PopupImage,
        PlayMovie,
        PlayMusic,
        Null
    }

    /**
     * Holds any object a caller attaches; nothing in this class reads it except getParameter.
     */
    private Object parameter = null;

    /**
     * JSONを解析し、Actionを生成する.
     * @param jsonActionString JSON文字列
     * @return Action
     * @throws JSONException 解析に失敗した場合
     */
    public static Action parse(final String jsonActionString) throws JSONException {
        Log.v(TAG, "parse " + jsonActionString);
        JSONObject json = new JSONObject(jsonActionString);
        // Both overloads end in ActionFactory, so a JSON string and a parsed object give the same
        // kind of Action.
        return parse(json);
    }

    /**
     * JSONを解析し、Actionを生成する.
     * @param json JSONオブジェクト
     * @return Action
     * @throws JSONException 解析に失敗した場合
     */
    public static Action parse(final JSONObject json) throws JSONException {
        return ActionFactory.create(json);
    }

    /**
     * アクションを実行する.
     * @param activity アクティビティ
     * @param args 引数
     */
    public void doAction(final Activity activity, Object[] args) {
        Log.v(getClass().getName(), "doAction!");
        // Subclasses put their work in doActionImpl; the log line here names the concrete action
        // class.
        doActionImpl(activity, args);
    }

    /**
     * パラメーターをセットする.
     * @param parameter パラメーター
     */
    public void setParameter(final Object parameter) {
        this.parameter = parameter;
    }

    /**
     * パラメーターを返す.
     * @return パラメーター
     */
    public Object getParameter() {
        return parameter;
    }

    /**
     * アクションの名前を返す.
     * @return アクション名
     */
    public abstract Name getName();
    /**
     * Performs the action itself; this class calls it only from doAction.
     */
    public abstract void doActionImpl(Activity activity, Object[] args);

    /**
     * アクションを生成する.
     * @param args JSON引数
     * @throws JSONException 解析に失敗した場合
     */
    public abstract void updateFromJson(final JSONArray args) throws JSONException;
}
