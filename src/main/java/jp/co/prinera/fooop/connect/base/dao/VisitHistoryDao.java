/*
 * Reads, saves and deletes VisitHistory rows through AbstractDao, each call returning a DaoRequest
 * and reporting to its listener. The exception is deleteAllBlock, which runs on the caller's
 * thread and throws the DaoResult error.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.VisitHistory;

public class VisitHistoryDao extends AbstractDao {

	public static DaoRequest getVisitHistoryList(final ListListener<VisitHistory> lw) {
		return findAsync(lw, VisitHistory.class, null, null, null, null, null);
	}

	public static DaoRequest replaceVisitHistory(final VisitHistory model, final SaveListener lw) {
		final Callback<VisitHistory> c = new Callback<VisitHistory>();
		// A single entry is wrapped in a one-element list and saved with the flag false, whereas
		// replaceVisitHistoryList passes true.
		final List<VisitHistory> m = new ArrayList<VisitHistory>();
		m.add(model);
		return replaceAsync(lw, m, VisitHistory.class, false, c);
	}

	public static DaoRequest replaceVisitHistoryList(final List<VisitHistory> models, final SaveListener lw) {
		return replaceAsync(lw, models, VisitHistory.class, true, new Callback<VisitHistory>());
	}

	public static DaoRequest deleteVisitHistory(final VisitHistory model, final SaveListener lw) {
		return deleteAsync(lw, model, null);
	}

	public static void deleteAllBlock() throws DaoException {
		final DaoResult<VisitHistory> ss = deleteAll(VisitHistory.class, null);
		if (ss.error != null)
			throw ss.error;
	}

}
