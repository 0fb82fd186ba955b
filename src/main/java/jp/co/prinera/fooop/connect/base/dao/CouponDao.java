/*
 * Builds queries and writes for the Coupon table and hands them to the AbstractDao helpers, which
 * run them on background tasks and report through listeners; only deleteAllBlock runs on the
 * calling thread. Bulk replace clears the table before writing, while the single and list setters
 * upsert and keep existing rows. The filtered list composes a WHERE clause whose placeholders
 * match spotIds one for one, so the same array can be passed as the selection arguments.
 */
package jp.co.prinera.fooop.connect.base.dao;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.Coupon;

/**
 * クーポンDAOクラス<br />
 */
public class CouponDao extends AbstractDao {
	public static DaoRequest getCouponList(ListListener<Coupon> listener) {
		// No selection or limit, with an explicit order: newest content start first, and coupon_id
		// breaks ties so the order is stable.
		return findAsync(listener, Coupon.class, null, null, "content_start_at desc, coupon_id", null, null);
	}

	public static DaoRequest replaceCouponList(List<Coupon> data, SaveListener listener) {
		// The true flag deletes every coupon before the upsert, so after success the table holds
		// exactly the given list.
		return replaceAsync(listener, data, Coupon.class, true, new Callback<Coupon>());
	}

	public static DaoRequest getCoupon(String couponId, Listener<Coupon> listener) {
		// The single-model listener is wrapped so the list-based find can report to it.
		ListListener<Coupon> wrapper = new WrapperListener<Coupon>(listener);
		return findAsync(wrapper, Coupon.class, "coupon_id = ?", new String[]{couponId});
	}

	public static DaoRequest getCouponList(boolean isRecommended, boolean isSeigen, boolean isTimeDesc, String[] spotIds, String limit, ListListener<Coupon> listener) {
		StringBuilder selection = new StringBuilder();
		String orderBy = null;
		//スポットID
		if (spotIds != null && spotIds.length > 0) {
			if (isSeigen) {
				selection.append("(spot_id = ?");
				// Emits one placeholder per spot id; with three ids the clause starts "(spot_id =
				// ? or spot_id = ? or spot_id = ?) and ", matching the argument array passed
				// below.
				for (int i = 2; i <= spotIds.length; i++) {
					selection.append(" or spot_id = ?");
				}
				selection.append(") and ");
			} else {
				// Exclusion form: every listed spot is ruled out, with the tests joined by and.
				selection.append("(spot_id <> ?");
				for (int i = 2; i <= spotIds.length; i++) {
					selection.append(" and spot_id <> ?");
				}
				selection.append(" ) and ");
			}
		} else {
			// No placeholder is emitted here, and spotIds, null or empty, is still passed as the
			// argument array below.
			selection.append("spot_id is not null and ");
		}
		//注目クーポンフラグ
		if (isRecommended) {
			selection.append("recommended_flg = 1");
		} else {
			selection.append("recommended_flg = 0");
		}

		//ソート順
		if (isTimeDesc) {
			// When isTimeDesc is false orderBy stays null and no ordering is requested.
			orderBy = "content_start_at desc, coupon_id";
		}

		return findAsync(listener, Coupon.class, new String(selection), spotIds, orderBy, limit, null);
	}

	public static DaoRequest setCoupon(Coupon coupon, SaveListener listener) {
		List<Coupon> data = new ArrayList<Coupon>();
		data.add(coupon);
		return setCouponList(data, listener);
	}
	public static DaoRequest setCouponList(List<Coupon> data, SaveListener listener) {
		// The false flag keeps existing rows; each model is inserted or updated in place.
		return replaceAsync(listener, data, Coupon.class, false, new Callback<Coupon>());
	}

	/**
	 * 全件削除を行う。 このメソッドは同期的に処理を行うため、呼び出し元スレッドがUIスレッドの場合、アプリケーションの応答性に影響する。
	 *
	 * @throws DaoException
	 */
	public static void deleteAllBlock() throws DaoException {
		DaoResult<Coupon> result = deleteAll(Coupon.class, null);
		if (result.error != null) { throw result.error; }
	}
}
