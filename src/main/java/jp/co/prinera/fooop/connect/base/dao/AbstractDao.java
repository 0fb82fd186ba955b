/*
 * Static helper base for the table DAOs: each find, replace and delete comes in an asynchronous
 * form and a synchronous form. The asynchronous form builds a DaoFindRequest, DaoReplaceRequest or
 * DaoDeleteRequest, starts it with execute and returns it as a DaoRequest. The synchronous form
 * calls the request class's static method and returns a DaoResult. Each operation also has a
 * WithPath form taking a database path, and the forms without one pass null for it. Asynchronous
 * results reach a ListListener or SaveListener, a Callback lets a subclass run extra work with the
 * Dao before and after a write, and WrapperListener adapts list results to a single-record
 * Listener.
 */
package jp.co.prinera.fooop.connect.base.dao;

import android.os.AsyncTask;

import com.zalsavel.db.DatabaseModel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDao {
	
	private static final String TAG = AbstractDao.class.getSimpleName();
	
	// 検索用タスク開始メソッド //////////////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoRequest findAsync(ListListener<E> listener, Class<E> clazz) {
		// Shortest form: no selection, no ordering, no limit and no callback, so every row of
		// clazz is requested.
		return findAsync(listener, clazz, null, null);
	}

	protected static <E extends DatabaseModel> DaoRequest findAsync(ListListener<E> listener, Class<E> clazz, String selection, String[] args) {
		return findAsync(listener, clazz, selection, args, null, null, null);
	}

	/**
	 * The request is started here, before it is returned, so the caller gets an already running
	 * task it can cancel or wait on.
	 */
	protected static <E extends DatabaseModel> DaoRequest findAsync(ListListener<E> listener, Class<E> clazz, String selection, String[] args, String orderBy, String limit, final Callback<E> callback) {
		DaoFindRequest<E> req = new DaoFindRequest<E>(null, listener, clazz, selection, args, orderBy, limit, callback);
		req.execute();
		return req;
	}

	// 別のDBから検索するのメソッド ///////////////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoRequest findAsyncWithPath(String dbPath, ListListener<E> listener, Class<E> clazz) {
		return findAsyncWithPath(dbPath, listener, clazz, null, null);
	}

	protected static <E extends DatabaseModel> DaoRequest findAsyncWithPath(
			String dbPath, ListListener<E> listener, Class<E> clazz, String selection, String[] args) {

		return findAsyncWithPath(dbPath, listener, clazz, selection, args, null, null, null);
	}

	protected static <E extends DatabaseModel> DaoRequest findAsyncWithPath(
			String dbPath,
			ListListener<E> listener,
			Class<E> clazz,
			String selection,
			String[] args,
			String orderBy,
			String limit,
			Callback<E> callback
	) {
		DaoFindRequest<E> req = new DaoFindRequest<E>(dbPath, listener, clazz, selection, args, orderBy, limit, callback);
		req.execute();
		return req;
	}

	// 同期版 find メソッド ///////////////////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoResult<E> find(
			Class<E> clazz, String selection, String[] args, String orderBy, String limit, final Callback<E> callback) {

		// Runs on the calling thread; the outcome comes back in a DaoResult, where callers check
		// error before reading models.
		return DaoFindRequest.requestFind(null, clazz, selection, args, orderBy, limit, callback);
	}

	protected static <E extends DatabaseModel> DaoResult<E> findWithPath(
			String dbPath,
			Class<E> clazz,
			String selection,
			String[] args,
			String orderBy,
			String limit,
			Callback<E> callback
	) {
		return DaoFindRequest.requestFind(dbPath, clazz, selection, args, orderBy, limit, callback);
	}


	// リプレース（追加更新）用タスク開始メソッド //////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoRequest replaceAsync(SaveListener listener, E model){
		List<E> models = new ArrayList<E>();
		models.add(model);
		// A single model is wrapped in a one-element list and sent with no class, delFlg false and
		// no callback.
		return replaceAsync(listener, models, null, false, null);
	}

	protected static <E extends DatabaseModel> DaoRequest replaceAsync(
			SaveListener listener, List<E> models, Class<E> clazz, boolean delFlg, Callback<E> callback)
	{
		return replaceAsyncWithPath(null, listener, models, clazz, delFlg, callback);
	}

	// 別のDBリプレースメソッド ///////////////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoRequest replaceAsyncWithPath(
			String dbPath, SaveListener listener, E model)
	{
		List<E> models = new ArrayList<E>();
		models.add(model);
		return replaceAsyncWithPath(dbPath, listener, models, null, false, null);
	}

	protected static <E extends DatabaseModel> DaoRequest replaceAsyncWithPath(
		String dbPath,
		SaveListener listener,
		List<E> models,
		Class<E> clazz,
		boolean delFlg,
		Callback<E> callback
	) {
		DaoReplaceRequest<E> req = new DaoReplaceRequest<E>(dbPath, listener, models, clazz, delFlg, callback);
		req.execute();
		return req;
	}

	// 同期版リプレース ///////////////////////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoResult<E> replace(
			List<E> models, Class<E> clazz, boolean delFlg, Callback<E> callback) {

		return DaoReplaceRequest.requestReplace(null, models, clazz, delFlg, callback);
	}

	protected static <E extends DatabaseModel> DaoResult<E> replaceWithPath(
		String dbPath,
		List<E> models,
		Class<E> clazz,
		boolean delFlg,
		Callback<E> callback)
	{
		return DaoReplaceRequest.requestReplace(dbPath, models, clazz, delFlg, callback);
	}

	// 削除用タスク開始メソッド //////////////////////////////////////////////////////////////////
    protected static <E extends DatabaseModel> DaoRequest deleteAsync(
            SaveListener listener, E model, Callback<E> callback) {
		return deleteAsyncWithPath(null, listener, model, callback);
    }

	protected static <E extends DatabaseModel> DaoRequest deleteAllAsync(
			SaveListener listener, Class<E> clazz, Callback<E> callback)
	{
		return deleteAllAsyncWithPath(null, listener, clazz, callback);
	}
	
	// 別のデータベースからの削除 //////////////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoRequest deleteAsyncWithPath(
			String dbPath, SaveListener listener, E model, Callback<E> callback) {
		// A single-model delete passes a null class and the model itself; deleteAllAsyncWithPath
		// does the reverse, passing the class and a null model.
		DaoRequest req = new DaoDeleteRequest<E>(dbPath, listener, null, model, callback);
		req.execute();
		return req;
	}

	protected static <E extends DatabaseModel> DaoRequest deleteAllAsyncWithPath(
			String dbPath, SaveListener listener, Class<E> clazz, Callback<E> callback) {
		DaoRequest req = new DaoDeleteRequest<E>(dbPath, listener, clazz, null, callback);
		req.execute();
		return req;
	}

	// 同期版削除メソッド ///////////////////////////////////////////////////////////////////////
	protected static <E extends DatabaseModel> DaoResult<E> delete(E model, Callback<E> callback) {
		return deleteWithPath(null, model, callback);
	}

	protected static <E extends DatabaseModel> DaoResult<E> deleteWithPath(
			String dbPath, E model, Callback<E> callback)
	{
		return DaoDeleteRequest.requestDelete(dbPath, null, model, callback);
	}

	protected static <E extends DatabaseModel> DaoResult<E> deleteAll(Class<E> clazz, Callback<E> callback) {
		// No path and no listener; the class alone selects what is deleted.
		return deleteAllWithPath(null, null, clazz, callback);
	}

	protected static <E extends DatabaseModel> DaoResult<E> deleteAllWithPath(
			String dbPath, SaveListener listener, Class<E> clazz, Callback<E> callback)
	{
		return DaoDeleteRequest.requestDelete(dbPath, clazz, null, callback);
	}

	// 基底タスククラス /////////////////////////////////////////////////////////////////////////////
	public static abstract class DaoRequest extends AsyncTask<Void, Object, List<?>> {
		
		/**
		 * Set by the concrete requests when they fail; waitEnd throws it and getError exposes it,
		 * and null means no error was recorded.
		 */
		protected DaoException mError = null;
		
		/**
		 * Blocks the calling thread by polling this request's status every 100 ms until it reaches
		 * FINISHED. The task argument is a different AsyncTask, usually the caller's own. If that
		 * task is cancelled during the wait, a CANCELED DaoException is thrown while this request
		 * keeps running.
		 */
		public void waitEnd(AsyncTask<?,?,?> task) throws DaoException, InterruptedException {
			while (this.getStatus() != AsyncTask.Status.FINISHED) {
				if (task.isCancelled()) {
					throw new DaoException(Dao.Code.CANCELED);
				}
				// 終了するまでポーリングする
				Thread.sleep(100);
			}

			// Checked only after the task has finished, so an error recorded during the run is
			// rethrown to the waiting caller.
			if (mError != null) throw mError;
		}
		
		public DaoException getError() {
			return mError;
		}

		public boolean cancel() {
			// Passing true lets AsyncTask interrupt the background thread if the request is
			// already running.
			return super.cancel(true);
		}
		
	}

	// コールバック /////////////////////////////////////////////////////////////////////////////////////
	static class Callback<T> {
		/**
		 * register,update,deleteの直前に呼ばれる。
		 * ここで例外（or エラー出力）すると処理を中断出来ます。
		 * @throws DaoException すべて実行中止
		 */
		public void before(Dao dao, List<T> targets) throws DaoException {}

		/**
		 * register,update,deleteの直後に呼ばれる。
		 * ここで例外（or エラー出力）すると処理を中断出来ます。
		 * @throws DaoException デフォルトでは失敗のエラー処理に流れる
		 */
		public void after(Dao dao, List<T> targets) throws DaoException {}
	}

	// リスナー ////////////////////////////////////////////////////////////////////////////////////////
	public interface Listener<E extends DatabaseModel> {
		public void onSucceeded(DaoRequest request, E target);
		public void onFailed(DaoRequest request, DaoException error);
	}

	public interface ListListener<E extends DatabaseModel> {
		public void onSucceeded(DaoRequest request, List<E> targets);
		public void onFailed(DaoRequest request, DaoException error);
	}

	/**
	 * Both methods do nothing by default, so subclasses override only the outcome they care about.
	 */
	public static abstract class SaveListener {
		public void onSucceeded(DaoRequest req) {
			// デフォルトでは何もしない
		}

		public void onFailed(DaoRequest req, DaoException e) {
		}
	}

	/**
	 * リストをシングルで返すラッパー
	 *
	 * @param <E>
	 */
	public static class WrapperListener<E extends DatabaseModel> implements ListListener<E> {

		private Listener<E> mSingleListener;

		public WrapperListener(Listener<E> singleListener) {
			mSingleListener = singleListener;
		}

		public void onSucceeded(DaoRequest request, List<E> result) {
			// A null wrapped listener makes both callbacks do nothing.
			if (mSingleListener != null) {
				// An empty result counts as failure: the single listener gets NO_RECORD instead of
				// a null model. Otherwise only the first record is passed on, e.g. three matching
				// rows deliver just the first.
				if (result.size() == 0) {
					mSingleListener.onFailed(request, new DaoException(Dao.Code.NO_RECORD));
				} else {
					mSingleListener.onSucceeded(request, result.get(0));
				}
			}
		}

		public void onFailed(DaoRequest request, DaoException error) {
			if (mSingleListener != null) {
				mSingleListener.onFailed(request, error);
			}
		}

	}

	public static class DaoResult<E extends DatabaseModel> {
		/**
		 * Holds either an error or the models; the synchronous DAO methods throw error when it is
		 * set and read models only when it is not.
		 */
		public DaoException error;
		public List<E> models;
	}

}
