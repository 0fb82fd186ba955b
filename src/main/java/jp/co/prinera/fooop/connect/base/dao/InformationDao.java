/*
 * Builds queries and writes for the Information table and passes them to the AbstractDao helpers,
 * which run them on background tasks and report through listeners; only deleteAllBlock blocks the
 * caller. The filtered list either selects rows without a spot or composes a spot test whose
 * placeholders match spotIds one for one, then always adds a recommended_flg test. Bulk replace
 * clears the table first, while the single and list setters upsert and keep existing rows.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.Information;

/**
 * お知らせ情報DAOクラス<br />
 */
public class InformationDao extends AbstractDao {
	public static DaoRequest getInformationList(ListListener<Information> listener) {
		// Newest content first, with information_id breaking ties.
		return findAsync(listener, Information.class, null, null, "content_start_at DESC, information_id", null, null);
	}

	public static DaoRequest replaceInformationList(List<Information> data, SaveListener listener) {
		// The true flag deletes all existing rows before the upsert, so the table ends up as
		// exactly data.
		return replaceAsync(listener, data, Information.class, true, new Callback<Information>());
	}

	public static DaoRequest getInformation(String informationId, Listener<Information> listener) {
		// The single-model listener is wrapped so the list-based find can report to it.
		ListListener<Information> wrapper = new WrapperListener<Information>(listener);
		return findAsync(wrapper, Information.class, "information_id = ?", new String[]{informationId});
	}

	public static DaoRequest getInformationList(boolean isAll, boolean isRecommended, boolean isSeigen, boolean isTimeDesc, String[] spotIds, String limit, ListListener<Information> listener) {
		StringBuilder selection = new StringBuilder();
		String orderBy = null;
		//スポットIDを持たない情報のみ
		if (isAll) {
			// isAll ignores spotIds and isSeigen; the argument array is nulled below to match this
			// clause having no placeholders.
			selection.append("spot_id is null and ");
		} else {
			//スポットID配列が有効の場合の制御
			if (spotIds != null && spotIds.length > 0) {
				if (isSeigen) {
					selection.append("(spot_id = ?");
					for (int i = 2; i <= spotIds.length; i++) {
						selection.append(" or spot_id = ?");
					}
					selection.append(") and ");
				} else {
					selection.append("(spot_id <> ?");
					// Two excluded ids give "(spot_id <> ? and spot_id <> ? ) and ", one
					// placeholder per array element.
					for (int i = 2; i <= spotIds.length; i++) {
						selection.append(" and spot_id <> ?");
					}
					selection.append(" ) and ");
				}
			} else {
				// With no ids, any row tied to some spot matches.
				selection.append("spot_id is not null and ");
			}
		}
		//注目フラグ
		if (isRecommended) {
			selection.append("recommended_flg = 1");
		} else {
			// The selection always ends with this test; for example, isAll with isRecommended
			// false gives "spot_id is null and recommended_flg = 0".
			selection.append("recommended_flg = 0");
		}
		//ソート順
		if (isTimeDesc) {
			orderBy = "content_start_at desc, information_id";
		}

		return findAsync(listener, Information.class, new String(selection), isAll ? null : spotIds, orderBy, limit, null);
	}

	public static DaoRequest setInformation(Information information, SaveListener listener) {
		List<Information> data = new ArrayList<Information>();
		data.add(information);
		return setInformationList(data, listener);
	}
	public static DaoRequest setInformationList(List<Information> data, SaveListener listener) {
		// The false flag keeps existing rows; each model is inserted or updated.
		return replaceAsync(listener, data, Information.class, false, new Callback<Information>());
	}

	/**
	 * 全件削除を行う。 このメソッドは同期的に処理を行うため、呼び出し元スレッドがUIスレッドの場合、アプリケーションの応答性に影響する。
	 *
	 * @throws DaoException
	 */
	public static void deleteAllBlock() throws DaoException {
		DaoResult<Information> result = deleteAll(Information.class, null);
		if (result.error != null) { throw result.error; }
	}
}
