/*
 * Runs a query on a background task and delivers the rows to a ListListener. doInBackground
 * delegates to requestFind, which builds a Dao, calls the optional callback around Dao.find and
 * returns either the rows or the error in a DaoResult. The error is kept in mError and the rows
 * become the task result. onPostExecute turns mError into onFailed, a list into onSucceeded, and a
 * null list into onFailed with OTHER_ERROR.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.db.DatabaseModel;

import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao.Callback;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoResult;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.ListListener;
import jp.co.prinera.fooop.connect.base.dao.Dao.Code;

/**
 * 非同期にModelを検索するリクエストクラス<br/>
 * 結果はリストとしてリスナーに渡される<br/>
 */
class DaoFindRequest<E extends DatabaseModel> extends DaoRequest {
	private ListListener<E> mListener;
	private String mDbPath;
	private Class<E> mClazz;
	private String mSelection;
	private String[] mSelectionArgs;
	private String mOrderBy;
	private String mLimit;
	private Callback<E> mCallback;

	public DaoFindRequest(String dbPath, ListListener<E> listener, Class<E> clazz, String selection, String[] selectionArgs, String orderBy, String limit, Callback<E> callback) {
		super();

		mDbPath = dbPath;
		mListener = listener;
		mClazz = clazz;
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		mOrderBy = orderBy;
		mLimit = limit;
		mCallback = callback;
	}

	@Override
	protected List<E> doInBackground(Void... params) {
		List<E> models = null;
		DaoResult<E> result = DaoFindRequest.requestFind(mDbPath, mClazz, mSelection, mSelectionArgs, mOrderBy, mLimit, mCallback);
		if (result.error == null) {
			models = result.models;
		} else {
			mError = result.error;
		}
		// Null on failure; onPostExecute relies on mError to tell that apart from an empty list.
		return models;
	}

	@Override
	protected void onPostExecute(List<?> result) {
		if (mListener != null) {
			if (mError != null) {
				mListener.onFailed(this, mError);
			} else if (result != null) {
				mListener.onSucceeded(this, (List<E>) result);
			} else {
				// Reached when there is no error yet no list, so the listener still gets a failure
				// instead of a null list.
				mListener.onFailed(this, new DaoException(Code.OTHER_ERROR));
			}
		}
	}

	/**
	 * DBデータからModelのインスタンスを取得するためのメソッド。<br />
	 * selectionなど引数をとりその条件にマッチするModelのリストを取得できる。
	 *
	 * @param dbPath
	 * @param clazz
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 * @param limit
	 * @param callback
	 */
	public static <E extends DatabaseModel> DaoResult<E> requestFind(String dbPath, Class<E> clazz, String selection, String[] selectionArgs, String orderBy, String limit, Callback<E> callback) {
		DaoResult<E> result = new DaoResult<E>();
		Dao dao = new Dao(dbPath);

		try {
			if (callback != null) {
				// result.models is still null at this point, so before receives null on a find.
				callback.before(dao, result.models);
			}
			// No transaction is opened, so each find runs on its own.
			result.models = dao.find(clazz, selection, selectionArgs, orderBy, limit);

			if (callback != null) {
				// If after throws, the rows stay in result.models, but doInBackground drops them
				// because error is set.
				callback.after(dao, result.models);
			}
		} catch (DaoException ex) {
			result.error = ex;
		}

		return result;
	}

}
