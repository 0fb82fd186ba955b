/*
 * Static helpers that read and write RecommendSpot rows through AbstractDao, mostly
 * asynchronously, with results reported to the given listener. Saving a single model goes through
 * the list save with a flag of false, while replaceRecommendSpotList passes true. deleteAllBlock
 * runs on the caller's thread and turns a failed result into a thrown DaoException.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.RecommendSpot;

public class RecommendSpotDao extends AbstractDao {
	public static DaoRequest getRecommendSpotList(final ListListener<RecommendSpot> lw) {
		return findAsync(lw, RecommendSpot.class, null, null, null, null, null);
	}

	public static DaoRequest replaceRecommendSpotList(final List<RecommendSpot> models, final SaveListener lw) {
		return replaceAsync(lw, models, RecommendSpot.class, true, new Callback<RecommendSpot>());
	}

	public static DaoRequest getRecommendSpot(final String id, final Listener<RecommendSpot> lw) {
		// Looks the spot up by the content_id column, not by an id column.
		return findAsync(new WrapperListener<RecommendSpot>(lw), RecommendSpot.class, "content_id = ?", new String[] { id });
	}

	public static DaoRequest setRecommendSpot(final RecommendSpot model, final SaveListener lw) {
		final List<RecommendSpot> models = new ArrayList<RecommendSpot>();
		models.add(model);
		return setRecommendSpotList(models, lw);
	}

	public static DaoRequest setRecommendSpotList(final List<RecommendSpot> models, final SaveListener lw) {
		return replaceAsync(lw, models, RecommendSpot.class, false, new Callback<RecommendSpot>());
	}

	public static void deleteAllBlock() throws DaoException {
		final DaoResult<RecommendSpot> ss = deleteAll(RecommendSpot.class, null);
		if (ss.error != null)
			throw ss.error;
	}




}
