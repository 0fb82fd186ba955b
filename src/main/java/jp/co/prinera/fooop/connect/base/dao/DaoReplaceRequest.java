/*
 * Upserts a list of models on a background task, optionally clearing the table first, and reports
 * success or failure to a SaveListener. requestReplace performs every step inside one transaction
 * on a single Dao and rolls back on any DaoException. doInBackground stores that error in mError,
 * and onPostExecute uses it to pick the listener method.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.db.DatabaseModel;

import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao.Callback;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoRequest;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.DaoResult;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao.SaveListener;

/**
 * 非同期にModelを置換するリクエストクラス。 無いものはInsert、あるものはUpdateするクラス。<br/>
 */
class DaoReplaceRequest<E extends DatabaseModel> extends DaoRequest {
	private SaveListener mListener;
	private String mDbPath;
	private List<E> mModels;
	private Class<E> mClazz;
	/**
	 * True wipes every row of mClazz before the models are written, turning the write into a full
	 * replacement.
	 */
	private boolean mRemoveAll;
	private Callback<E> mCallback;

	/**
	 * 処理完了後にlistenerのonSucceeded又はonFailedメソッドが呼ばれる
	 */
	public DaoReplaceRequest(String dbPath, SaveListener listener, List<E> models, Class<E> clazz,
			boolean removeAll, Callback<E> callback) {
		super();

		mDbPath = dbPath;
		mListener = listener;
		mModels = models;
		mClazz = clazz;
		mRemoveAll = removeAll;
		mCallback = callback;

	}

	@Override
	protected List<Object> doInBackground(Void... params) {
		DaoResult<E> result = DaoReplaceRequest.requestReplace(mDbPath, mModels, mClazz, mRemoveAll,
				mCallback);
		if (result.error != null) {
			mError = result.error;
		}

		return null;
	}

	@Override
	protected void onPostExecute(List<?> result) {
		if (mListener != null) {
			if (mError != null) {
				mListener.onFailed(this, mError);
			} else {
				mListener.onSucceeded(this);
			}
		}
	}

	/**
	 * 1トランザクション内で以下の流れを実行する｡<br/>
	 * - before - delete - add - after - commit -<br/>
	 * 例外が発生した場合はロールバックする<br />
	 * 
	 * @param <E>
	 * @param dbPath
	 * @param models
	 * @param clazz
	 * @param removeAll
	 * @param callback
	 * @return
	 */
	public static <E extends DatabaseModel> DaoResult<E> requestReplace(String dbPath,
			List<E> models, Class<E> clazz, boolean removeAll,
			Callback<E> callback) {
		DaoResult<E> result = new DaoResult<E>();
		Dao dao = new Dao(dbPath);

		try {
			// この中のクエリーを1トランザクションにする
			dao.beginTransaction();

			if (callback != null) {
				callback.before(dao, models);
			}

			// 全データ削除
			if (removeAll && clazz != null) {
				dao.deleteAll(clazz);
			}

			// models must be non-null; an empty list with removeAll only empties the table.
			for (E test : models) {
				// insert or update
				dao.replace(test);
			}

			if (callback != null) {
				// after runs before commit, so any rows it writes or deletes join the same
				// transaction.
				callback.after(dao, models);
			}

			// 正しく実行されたらこのDAOを介して変更されたDBの中身をコミット
			dao.commit();

			result.models = models;
		} catch (DaoException ex) {
			result.error = ex;

			// A failing rollback is ignored so that the original error is the one reported.
			try { dao.rollback();} catch (DaoException daoEx) {}
		}

		return result;
	}
}
