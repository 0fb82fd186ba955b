/*
 * Shows stamp card history records as list rows, each with the record's process date and a text
 * picked by process type. The flag given at construction chooses between two families of format
 * strings. When it is set, each format also receives the shop name; when it is cleared, the tab
 * formats without a shop are used.
 */
package jp.co.prinera.fooop.connect.history.view;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.StampCardHistory;

public class StampHistoryAdapter extends HistoryListAdapter<StampCardHistory> {

	/**
	 * Set once in the constructor and read for every row; true selects the formats that include
	 * the shop name.
	 */
	private boolean mAll;

	public StampHistoryAdapter(Context context, List<StampCardHistory> historyList, boolean all) {
		super(context, historyList);
		mAll = all;
	}

	@Override
	protected void makeView(StampCardHistory item, View view) {
		setProcessDate(view, item.getStampProcessDate());
		setProcessString(view, getProcessString(item));
	}

	/**
	 * スタンプカード履歴をフォーマットに当てはめリストに表示するための文字列を取得します。
	 *
	 * @param history フォーマットに当てはめるコンテンツ
	 * @return 表示用の履歴コンテンツ文字列
	 */
	private String getProcessString(StampCardHistory history) {
		// The process type must be non-null, because switching on a null enum throws
		// NullPointerException; a type with no case leaves this empty string.
		String process = "";
		switch (history.getStampProcessType()) {
			// For an earned entry with the flag set, the shop name and the stamp process number
			// fill the get format; with the flag cleared, only the number fills the tab format.
			case HAVING:
				if (mAll) {
					process = mContext.getString(R.string.stamp_history_get_format, history.getShopName(), history.getStampProcessNumber());
				} else {
					process = mContext.getString(R.string.stamp_history_tab_get_format, history.getStampProcessNumber());
				}
				break;
			// Use entries differ from the other cases: they print the stamp card process number
			// and the bonus name instead of the stamp process number.
			case AVAILABLE:
				if (mAll) {
					process = mContext.getString(R.string.stamp_history_use_format, history.getShopName(), history.getStampCardProcessNumber(), history.getStampCardBonusName());
				} else {
					process = mContext.getString(R.string.stamp_history_tab_use_format, history.getStampCardProcessNumber(), history.getStampCardBonusName());
				}
				break;
			case EXPIRED:
				if (mAll) {
					process = mContext.getString(R.string.stamp_history_expire_format, history.getShopName(), history.getStampProcessNumber());
				} else {
					process = mContext.getString(R.string.stamp_history_tab_expire_format, history.getStampProcessNumber());
				}
				break;
			case ADD_BY_ADMIN:
				if (mAll) {
					process = mContext.getString(R.string.stamp_history_add_format, history.getShopName(), history.getStampProcessNumber());
				} else {
					process = mContext.getString(R.string.stamp_history_tab_add_format, history.getStampProcessNumber());
				}
				break;
			case DECREASE_BY_ADMIN:
				if (mAll) {
					process = mContext.getString(R.string.stamp_history_delete_format, history.getShopName(), history.getStampProcessNumber());
				} else {
					process = mContext.getString(R.string.stamp_history_tab_delete_format, history.getStampProcessNumber());
				}
				break;
			case CANCEL:
				if (mAll) {
					process = mContext.getString(R.string.stamp_history_cancel_format, history.getShopName(), history.getStampProcessNumber());
				} else {
					process = mContext.getString(R.string.stamp_history_tab_cancel_format, history.getStampProcessNumber());
				}
				break;
			default:
				break;
		}
		return process;
	}
}
