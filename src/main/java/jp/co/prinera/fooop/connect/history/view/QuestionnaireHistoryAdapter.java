/*
 * Shows answered questionnaires as list rows: makeView writes the answer date, writes a text
 * joining the shop name and the questionnaire name, and makes the row's arrow button visible.
 */
package jp.co.prinera.fooop.connect.history.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Questionnaire;

public class QuestionnaireHistoryAdapter extends HistoryListAdapter<Questionnaire> {

	public QuestionnaireHistoryAdapter(final Context context, final List<Questionnaire> historyList) {
		super(context, historyList);
	}

	@Override
	protected void makeView(Questionnaire item, View view) {
		setProcessDate(view, item.getAnswerDate());
		setProcessString(view, getProcessString(item));
		view.findViewById(R.id.arrow_button).setVisibility(View.VISIBLE);
	}

	/**
	 * Returning true for every position keeps each row enabled, so any row can be clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	private String getProcessString(Questionnaire questionnaire) {
		return mContext.getString(R.string.questionnaire_history_format, getShopName(questionnaire.getSpotId()), questionnaire.getName());
	}

	/**
	 * A null or empty id resolves to the site's name, while an id with no matching spot yields an
	 * empty string.
	 */
	private String getShopName(String shopId) {
		FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
		String ret = "";
		if (!TextUtils.isEmpty(shopId)) {
			Spot spot = buildingMap.getSpot(shopId);
			if (spot != null) {
				ret = spot.getName();
			}
		} else {
			ret = buildingMap.getSite().getName();
		}
		return ret;
	}
}
