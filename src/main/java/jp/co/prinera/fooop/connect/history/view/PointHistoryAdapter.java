/*
 * Turns member point history records into list rows: makeView, which the inherited list adapter
 * calls for each record, sets the row's date and a text that getProcessString builds from a string
 * resource chosen by the record's process type.
 */
package jp.co.prinera.fooop.connect.history.view;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.MemberPointHistory;

public class PointHistoryAdapter extends HistoryListAdapter<MemberPointHistory> {

	public PointHistoryAdapter(Context context, List<MemberPointHistory> historyList) {
		super(context, historyList);
	}

	@Override
	protected void makeView(MemberPointHistory item, View view) {
		setProcessDate(view, item.getProcessDate());
		setProcessString(view, getProcessString(item));
	}

	/**
	 * A null process type, or any type outside the five handled cases, yields an empty string.
	 * Earned and used entries pass both the number and the detail to their format; the others pass
	 * only the number.
	 */
	private String getProcessString(MemberPointHistory point) {
		String process = "";
		if (point.getProcessType() != null) {
			switch (point.getProcessType()) {
				case HAVING:
					process = mContext.getString(R.string.point_history_get_format, point.getProcessNumber(), point.getProcessDetail());
					break;
				case AVAILABLE:
					process = mContext.getString(R.string.point_history_use_format, point.getProcessNumber(), point.getProcessDetail());
					break;
				case EXPIRED:
					process = mContext.getString(R.string.point_history_expire_format, point.getProcessNumber());
					break;
				case ADD_BY_ADMIN:
					process = mContext.getString(R.string.point_history_add_format, point.getProcessNumber());
					break;
				case DECREASE_BY_ADMIN:
					process = mContext.getString(R.string.point_history_delete_format, point.getProcessNumber());
					break;
				default:
					break;
			}
		}
		return process;
	}
}
