/*
 * Deletes one model, or every row of a table when the model is null, on a background task and
 * reports the outcome to a SaveListener. doInBackground calls the static requestDelete, which
 * synchronous callers can also use, and keeps any DaoException in mError. onPostExecute then picks
 * onFailed or onSucceeded from that field alone. No transaction wraps the callback and the delete
 * calls here.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.db.DatabaseModel;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao.Callback;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoResult;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.SaveListener;

/**
 * 非同期にModelを削除するリクエストクラス <br/>
 * modelがnullの場合は全件削除する
 */
class DaoDeleteRequest<E extends DatabaseModel> extends DaoRequest {
    private SaveListener mListener;
    private String mDbPath;
    private Class<E> mClazz;
    private Callback<E> mCallback;

    /**
     * Null selects the delete-all branch.
     */
    private E mModel;

    /**
     * @param dbPath
     * @param listener
     * @param clazz
     * @param model
     * @param callback
     */
    public DaoDeleteRequest(String dbPath, SaveListener listener, Class<E> clazz, E model,
            Callback<E> callback) {
        super();

        mDbPath = dbPath;
        mListener = listener;
        mModel = model;
        mClazz = clazz;
        mCallback = callback;
    }

    @Override
    protected List<Object> doInBackground(Void... params) {
        // Nothing is returned to onPostExecute; success or failure travels only through mError.
        DaoResult<E> result = DaoDeleteRequest.requestDelete(mDbPath, mClazz, mModel, mCallback);
        if (result.error != null) {
            mError = result.error;
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<?> result) {
        // With no listener the outcome is not reported anywhere.
        if (mListener != null) {
            if (mError != null) {
                mListener.onFailed(this, mError);
            } else {
                mListener.onSucceeded(this);
            }
        }
    }

    /**
     * 指定したモデル、またはmodelがnullの場合はclazzの全件を削除する。<br />
     *
     * @param dbPath
     * @param clazz
     * @param model
     * @param callback
     */
    public static <E extends DatabaseModel> DaoResult<E> requestDelete(String dbPath, Class<E> clazz,
            E model, Callback<E> callback) {

        DaoResult<E> result = new DaoResult<E>();
        Dao dao = new Dao(dbPath);

        // models stays null for a delete-all, so the callback receives null and the result carries
        // no list in that case.
        List<E> models = null;
        if (model != null) {
            models = new ArrayList<E>();
            models.add(model);
        }

        try {
            if (callback != null) {
                // before runs ahead of the delete on the same Dao; a DaoException it throws skips
                // the delete and is returned as the error.
                callback.before(dao, models);
            }

            if (model != null) {
                dao.delete(model);
            } else {
                dao.deleteAll(clazz);
            }

            if (callback != null) {
                callback.after(dao, models);
            }
            // Reached only when the callback steps and the delete all succeeded.
            result.models = models;
        } catch (DaoException ex) {
            result.error = ex;
        }
        return result;
    }
}
