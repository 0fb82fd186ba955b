/*
 * Formats each coupon history row as a date plus one sentence chosen by the entry's process type.
 * The all flag picks between two families of string formats. When it is true, both the shop name
 * and the coupon name are filled in. When it is false, only the coupon name is used, as on the
 * per-coupon tab that HistoryTab opens with false.
 */
package jp.co.prinera.fooop.connect.history.view;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.CouponHistory;

public class CouponHistoryAdapter extends HistoryListAdapter<CouponHistory>
{
	/**
	 * Fixed at construction; it selects the format that includes the shop name (true) or the one
	 * without it (false).
	 */
	private boolean mAll;
	
	public CouponHistoryAdapter(Context context,
			List<CouponHistory> historyList,
			boolean all)
	{
		super(context, historyList);
		mAll = all;
	}
	
	@Override
	protected void makeView(CouponHistory item, View view)
	{
		setProcessDate(view, item.getProcessDate());
		setProcessString(view, getProcessString(item));
	}
	
	/**
	 * Maps the process type to a string resource. For example, an EXPIRED entry with mAll false
	 * yields coupon_history_tab_expire_format filled with the coupon name alone.
	 */
	private String getProcessString(CouponHistory coupon)
	{
		String process = "";
		switch (coupon.getProcessType()) {
		case HAVING:
			if (mAll) {
				process = mContext.getString(
						R.string.coupon_history_get_format,
						coupon.getShopName(),
						coupon.getCouponName());
			} else {
				process = mContext.getString(R.string.coupon_history_tab_get_format, coupon.getCouponName());
			}
			break;
		case AVAILABLE:
			if (mAll) {
				process = mContext.getString(
						R.string.coupon_history_use_format,
						coupon.getShopName(),
						coupon.getCouponName());
			} else {
				process = mContext.getString(R.string.coupon_history_tab_use_format, coupon.getCouponName());
			}
			break;
		case EXPIRED:
			if (mAll) {
				process = mContext.getString(
						R.string.coupon_history_expire_format,
						coupon.getShopName(),
						coupon.getCouponName());
			} else {
				process = mContext.getString(R.string.coupon_history_tab_expire_format, coupon.getCouponName());
			}
			break;
		case ADD_BY_ADMIN:
			if (mAll) {
				process = mContext.getString(
						R.string.coupon_history_add_format,
						coupon.getShopName(),
						coupon.getCouponName());
			} else {
				process = mContext.getString(R.string.coupon_history_tab_add_format, coupon.getCouponName());
			}
			break;			
		case DECREASE_BY_ADMIN:
			if (mAll) {
				process = mContext.getString(
						R.string.coupon_history_delete_format,
						coupon.getShopName(),
						coupon.getCouponName());
			} else {
				process = mContext.getString(R.string.coupon_history_tab_delete_format, coupon.getCouponName());
			}
			break;
		// Any other process type keeps the empty string, so the row shows only its date.
		default:
			break;
		}
		return process;
	}
}
