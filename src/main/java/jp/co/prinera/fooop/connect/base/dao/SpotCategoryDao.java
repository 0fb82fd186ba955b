/*
 * Queries FocoSpotCategory rows through AbstractDao: all of them, only shop-type ones, one by id,
 * or a set of ids. The two list queries sort in SQL by sort_order and then spot_category_id. They
 * then re-sort the loaded list in memory through sSorter, which applies sComparator.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.pochi.models.FocoSpotCategory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.prinera.fooop.connect.common.StaticTables;

public class SpotCategoryDao extends AbstractDao {

	private static Callback<FocoSpotCategory> sSorter =
			new Callback<FocoSpotCategory>() {
				@Override
				public void after(final Dao dao, final List<FocoSpotCategory> models) throws DaoException {
					// Collections.sort is stable, so categories with equal default sort orders
					// keep the spot_category_id order that the query returned.
					Collections.sort(models, sComparator);
				}
			};

	private static Comparator<FocoSpotCategory> sComparator =
			new Comparator<FocoSpotCategory>() {
				@Override
				public int compare(final FocoSpotCategory s1, final FocoSpotCategory s2) {
					return s1.getSortOrderWithDefault().intValue() -
							s2.getSortOrderWithDefault().intValue();
				}
			};

	public static DaoRequest getSpotCategoryList(final ListListener<FocoSpotCategory> lw) {
		return findAsync(lw, FocoSpotCategory.class, null, null, "sort_order,spot_category_id", null, sSorter);
	}

	public static DaoRequest getSpotCategoryListFilteredShop(final ListListener<FocoSpotCategory> lw) {
		// Restricts the list to categories whose category_type equals the shop type's id as text.
		return findAsync(lw, FocoSpotCategory.class, "category_type = ?", new String[]{StaticTables.CategoryType.SHOP.getId().toString()}, "sort_order,spot_category_id", null, sSorter);
	}

	public static DaoRequest getSpotCategory(final String id, final Listener<FocoSpotCategory> lw) {
		return findAsync(new WrapperListener<FocoSpotCategory>(lw), FocoSpotCategory.class, "spot_category_id = ?", new String[]{id});
	}

	public static DaoRequest getSpotCategories(final String[] ids, final ListListener<FocoSpotCategory> lw) {
		final StringBuilder suffix = new StringBuilder();
		suffix.append("spot_category_id = ?");
		// Adds one placeholder per id, so three ids give "spot_category_id = ? or spot_category_id
		// = ? or spot_category_id = ?", which matches the three bind arguments.
		for (int i = 2; i <= ids.length; i++) {
			suffix.append(" or spot_category_id = ?");
		}
		return findAsync(lw, FocoSpotCategory.class, new String(suffix), ids);
	}

	public static void deleteAllBlock() throws DaoException {
		final DaoResult<FocoSpotCategory> ss = deleteAll(FocoSpotCategory.class, null);
		if (ss.error != null)
			throw ss.error;
	}

}
