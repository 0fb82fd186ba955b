/*
 * Parses a downloaded JSON array of categories and upserts each into the categories table inside
 * one transaction, keeping the saved objects in results. It reuses the base updater for the
 * download. It reports the outcome itself through the listener, because the base class makes no
 * success callback.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.pochi.AppException;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * カテゴリーアップデータークラス（非同期）.
 */
public class CategoryUpdater extends DatabaseModelUpdater {

    private static final String TAG = "CategoryUpdater";
    protected List<Category> results;

    /**
     * リセットメソッド.
     */
    protected void reset() {
        super.reset();
    }

    /**
     * URLにパラメーターを追加する.
     * @param url URL
     * @return URL+パラメーター
     */
    protected String addUrlParameter(final String url) {
        return super.addUrlParameter(url);
    }

    /**
     * 文字列を返す.
     * @return 文字列
     */
    public String toString() {
        return super.toString();
    }

    /**
     * JSONを解析する.
     * @param buffer 文字列
     */
    protected void parse(final String buffer) {
        // Plain instance used only for transaction control around the loop.
        DatabaseModel dbAccessor = new DatabaseModel();
        try {
            dbAccessor.beginTransaction();

            JSONArray json = new JSONArray(buffer);
            Log.v(TAG, "category count = " + json.length());
            // Replaced on each parse. On failure it keeps the partly filled list even though the
            // rows were rolled back.
            results = new ArrayList<Category>();

            // カテゴリーを更新・挿入する
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                String categoryId = !obj.isNull("category_id") ? obj.getString("category_id") : null;
                // One entry without category_id rolls back the whole batch, including rows saved
                // earlier in this loop.
                if (categoryId == null) {
                    throw new AppException(AppException.Code.FailedToParseJson);
                }

                // An existing row with the same category_id is overwritten; otherwise a new row is
                // inserted.
                Category categoryObj = new Category().findByCategoryId(categoryId);
                if (categoryObj == null) {
                    categoryObj = new Category();
                }
                categoryObj.updateFromJSON(obj);
                checkResult(categoryObj);
                categoryObj.save();
                results.add(categoryObj);
            }
            dbAccessor.commit();
        } catch (Exception e) {
            Log.w(TAG, "failed to parse JSON", e);
            dbAccessor.rollback();
            // Any failure, JSON or database, is reported as FailedToParseJson. The original cause
            // is logged but not attached.
            lastError = new AppException(AppException.Code.FailedToParseJson);
            if (listener != null) {
                listener.onCompleted(this, lastError);
            }
            return;
        }

        if (listener != null) {
            listener.onCompleted(this, null);
        }
    }

    private void checkResult(Category categoryObj) {
        // TODO: implement me
    }

    /**
     * 結果を返す.
     * @return リスト
     */
    public List<Category> getResults() {
        return results;
    }
}
