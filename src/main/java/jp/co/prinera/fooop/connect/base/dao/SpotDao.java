/*
 * Loads, saves and deletes FocoSpot rows through AbstractDao, and declares two listener interfaces
 * for results grouped by category or by area. The asynchronous list reads filter on the shop
 * content type, order by sort_order in SQL, and then re-sort in memory through sSorter. The Block
 * methods run on the caller's thread and rethrow the DaoResult error.
 * getSpotListByContentTypeBlock passes no callback, so its result keeps only the SQL ordering.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.maputil.PlaceNameComparator;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.FocoSpotCategory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.common.StaticTables;

public class SpotDao extends AbstractDao {


	public static interface SpotCategorySpotsListener {
		public void onSucceeded(final DaoRequest request, final Map<FocoSpotCategory, List<FocoSpot>> categorySpots);
		public void onFailed(final DaoRequest request, final DaoException error);
	}


	public static interface AreaSpotsListener {
		public void onSucceeded(final DaoRequest request, final Map<FocoArea, List<FocoSpot>> areaSpots);
		public void onFailed(final DaoRequest request, final DaoException error);
	}

	private static Callback<FocoSpot> sSorter =
			new Callback<FocoSpot>() {
				@Override
				public void after(final Dao dao, final List<FocoSpot> models) throws DaoException {
					// sComparator is read when after runs, not when sSorter is built, so declaring
					// it below this field works.
					Collections.sort(models, sComparator);
				}
			};

	private static Comparator<FocoSpot> sComparator =
			new Comparator<FocoSpot>() {
				@Override
				public int compare(final FocoSpot s1, final FocoSpot s2) {
					// Sorts ascending by sort order, using its default when none is set, and
					// breaks ties by kana name order. For example, orders 2 and 5 give -3, so s1
					// comes first.
					int diff = s1.getSortOrderWithDefault().intValue() -
							s2.getSortOrderWithDefault().intValue();
					if (diff == 0) {
						diff = PlaceNameComparator.compareByKana(s1, s2);
					}
					return diff;
				}
			};

	public static DaoRequest getSpotList(final ListListener<FocoSpot> lw) {
		return findAsync(lw, FocoSpot.class, "content_type=?", new String[]{StaticTables.ContentType.SHOP.getId()}, "sort_order", null, sSorter);
}

	public static DaoRequest getSpotListFromCategoryId(final String id, final ListListener<FocoSpot> lw) {
		// Matches when the spot_categories text contains id anywhere, using a pattern built by SQL
		// string concatenation around the bound value; only shop content is returned.
		return findAsync(lw, FocoSpot.class, "spot_categories LIKE '%' || ? || '%' AND content_type = ?", new String[] { id, StaticTables.ContentType.SHOP.getId() }, "sort_order", null, sSorter);
	}

	public static DaoRequest getSpotListFromAreaId(final String id, final ListListener<FocoSpot> lw) {
		return findAsync(lw, FocoSpot.class, "area_ids LIKE '%' || ? || '%' AND content_type = ?", new String[] { id, StaticTables.ContentType.SHOP.getId() }, "sort_order", null, sSorter);
	}

	public static List<FocoSpot> getSpotListBlock() throws DaoException {
		// There is no content_type filter here, so every spot type is returned, unlike
		// getSpotList.
		final DaoResult<FocoSpot> ss = find(FocoSpot.class, null, null, "sort_order", null, sSorter);
		if (ss.error != null) {
			throw ss.error;
		}
		return ss.models;
	}

	public static List<FocoSpot> getSpotListByContentTypeBlock(final StaticTables.ContentType contentType) throws DaoException {
		final DaoResult<FocoSpot> ss = find(FocoSpot.class, "content_type = ?", new String[]{contentType.getId()}, "sort_order", null, null);
		if (ss.error != null) {
			throw ss.error;
		}
		return ss.models;
	}

	public static DaoRequest getSpot(final String id, final Listener<FocoSpot> lw) {
		return findAsync(new WrapperListener<FocoSpot>(lw), FocoSpot.class, "spot_id = ?", new String[]{id});
	}

	public static DaoRequest setSpot(final FocoSpot model, final SaveListener lw) {
		return replaceAsync(lw, model);
	}

	public static DaoRequest deleteSpot(final FocoSpot model, final SaveListener lw) {
		return deleteAsync(lw, model, null);
	}

	/**
	 * Without a model, this overload removes every FocoSpot row asynchronously.
	 */
	public static DaoRequest deleteSpot(final SaveListener lw) {
		return deleteAllAsync(lw, FocoSpot.class, null);
	}

	public static void deleteAllBlock() throws DaoException {
		final DaoResult<FocoSpot> ss = deleteAll(FocoSpot.class, null);
		if (ss.error != null)
			throw ss.error;
	}

}
