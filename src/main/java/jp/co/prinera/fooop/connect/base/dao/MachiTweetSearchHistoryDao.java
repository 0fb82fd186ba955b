/*
 * Stores search history entries and keeps only the newest ones. Each add stamps a missing time,
 * upserts the entry and, inside the same replace transaction, deletes every row at or before the
 * 31st newest timestamp, leaving at most 30 rows. Reads return the whole table, and deleteAllBlock
 * clears it on the calling thread.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.db.DBDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.MachiTweetSearchHistory;

/**
 * 街ツイート検索履歴DAOクラス<br />
 */
public class MachiTweetSearchHistoryDao extends AbstractDao {
	public static DaoRequest getMachiTweetSearchHistoryList(ListListener<MachiTweetSearchHistory> listener) {
		// No filter, order or limit, so the whole table is read.
		return findAsync(listener, MachiTweetSearchHistory.class, null,null,  null, null, null);
	}
	
	public static DaoRequest addMachiTweetSearchHistory(MachiTweetSearchHistory data, SaveListener listener) {
		// A missing timestamp is set to now so the row can be ordered by the trimming query.
		if(data.getRequestedDateTime()==null) {
			data.setRequestedDateTime(new Date());
		}
		List<MachiTweetSearchHistory> list = new ArrayList<MachiTweetSearchHistory>();
		list.add(data);
		// clazz is null and removeAll is false, so existing rows are kept; the trimming runs in
		// after, before the commit.
		return replaceAsync(listener, list, null, false, new Callback<MachiTweetSearchHistory>(){
			@Override
			public void after(Dao dao, List<MachiTweetSearchHistory> models) throws DaoException{
				// The limit string "30,1" means skip 30 rows and take one, which is the 31st
				// newest entry.
				final int GET_MAX_MACHITWEET_SEARCH_HISTORY_INCLUDING_BORDER = 30;
				// 新しい順で30件を飛ばした次の1件を取得
				List<MachiTweetSearchHistory> list = dao.find(MachiTweetSearchHistory.class, null, null,
						"requested_date_time DESC",
						Integer.toString(GET_MAX_MACHITWEET_SEARCH_HISTORY_INCLUDING_BORDER) + ",1");
				// 該当レコードがなければ削除条件を満たさないので終了する。
				if(list==null || list.size()==0) {
					return;
				}

				// 取得したレコードをborder値とし、その日時以前の履歴はすべて削除する。
				MachiTweetSearchHistory model = list.get(0);
				// Deleting with <= also removes rows that share the border timestamp, so fewer
				// than 30 can remain when times tie.
				String sql = "DELETE FROM " + model.getTableName() + " WHERE requested_date_time <= ?";
				String border = DBDate.toString(model.getRequestedDateTime());
				dao.execRawQuery(MachiTweetSearchHistory.class, sql, border);
			}	
		}
		);
	}

	/**
	 * 全件削除を行う。 このメソッドは同期的に処理を行うため、呼び出し元スレッドがUIスレッドの場合、アプリケーションの応答性に影響する。
	 *
	 * @throws DaoException
	 */
	public static void deleteAllBlock() throws DaoException {
		DaoResult<MachiTweetSearchHistory> result = deleteAll(MachiTweetSearchHistory.class, null);
		if (result.error != null) { throw result.error; }
	}
}
