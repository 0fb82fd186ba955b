/*
 * Reads all moods and replaces the mood table, both on background tasks through listeners, and
 * deletes every mood on the calling thread in deleteAllBlock.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;

/**
 * ムードDAOクラス<br />
 */
public class MoodDao extends AbstractDao {
	public static DaoRequest getMoodList(ListListener<Mood> listener) {
		// No order is requested.
		return findAsync(listener, Mood.class, null, null, null, null, null);
	}

	public static DaoRequest replaceMoodList(List<Mood> data, SaveListener listener) {
		// The true flag deletes existing moods before the upsert, so the table ends up as exactly
		// data.
		return replaceAsync(listener, data, Mood.class, true, new Callback<Mood>());
	}

	/**
	 * 全件削除を行う。 このメソッドは同期的に処理を行うため、呼び出し元スレッドがUIスレッドの場合、アプリケーションの応答性に影響する。
	 *
	 * @throws DaoException
	 */
	public static void deleteAllBlock() throws DaoException {
		DaoResult<Mood> result = deleteAll(Mood.class, null);
		if (result.error != null) { throw result.error; }
	}
}
