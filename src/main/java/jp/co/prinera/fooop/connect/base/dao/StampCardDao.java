/*
 * Stores stamp cards together with their bonuses, which live in a separate StampCardBonus table
 * keyed by stampcard_id. Reading attaches each card's bonuses and then sorts the cards by shop.
 * Replacing the cards rewrites the whole bonus table from the bonuses the cards carry.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardBonus;

public class StampCardDao extends AbstractDao {

	public static DaoRequest getStampCardList(final ListListener<StampCard> lw) {
		return findAsync(lw, StampCard.class, null, null, null, null, new Callback<StampCard>() {
			@Override
			public void after(final Dao dao, final List<StampCard> models) throws DaoException {
				for(final StampCard sc : models) {
					// Runs one extra query per card, with bonuses ordered by id; a failure throws
					// and stops processing of the remaining cards.
					final DaoResult<StampCardBonus> bs = find(StampCardBonus.class, "stampcard_id = ?", new String[] { sc.getStampCardId() }, "id", null, null);
					if (bs.error != null)
						throw bs.error;
					else{
						sc.setStampBonuses(bs.models);
					}
				}
				StampCard.sortByShop(models, FocoBuildingMap.getInstance());
			}
		});
	}

	public static DaoRequest replaceStampCardList(final List<StampCard> models, final SaveListener lw) {
		return replaceAsync(lw, models, StampCard.class, true, new Callback<StampCard>() {
			@Override
			public void after(final Dao dao, final List<StampCard> models) throws DaoException {
				// All bonuses are cleared first so that bonuses of cards no longer present do not
				// remain; cards with no bonus list are left with none.
				final DaoResult<StampCardBonus> ds = deleteAll(StampCardBonus.class, null);
				if (ds.error != null)
					throw ds.error;

				for(final StampCard sc : models) {
					final List<StampCardBonus> bs = sc.getStampBonuses();
					if (bs == null || bs.size() == 0) continue;
					for(final StampCardBonus b : bs) {
						// Copies the card's id onto each bonus so that the stampcard_id lookup in
						// getStampCardList finds them.
						b.setStampCardId(sc.getStampCardId());
					}
					final DaoResult<StampCardBonus> rs = replace(bs, StampCardBonus.class, false, null);
					if (rs.error != null)
						throw rs.error;
				}
			}
		});
	}

	public static DaoRequest replaceStampCardBonusList(final List<StampCardBonus> models, final SaveListener lw) {
		return replaceAsync(lw, models, StampCardBonus.class, false, null);
	}

	public static void deleteAllBlock() throws DaoException {
		final DaoResult<StampCardBonus> ss = deleteAll(StampCardBonus.class, null);
		if (ss.error != null)
			throw ss.error;
	}


}
