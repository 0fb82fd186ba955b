/*
 * Formats a start and end time as a date range around the period_label resource, using yyyy/MM/dd
 * with FocoAppDefs.defaultLocale and defaultTimeZone. Either side may be null, which leaves that
 * side blank; when both are null the result is null.
 */
package jp.co.prinera.fooop.connect.common.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalsavel.pochi.FocoApp;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;

public class PeriodFormatter {
	@SuppressLint("SimpleDateFormat")
	public static String getStringForDisplay(Long startUnixTime, Long endUnixTime) {
		String periodStr = null;
		String fromStr = null;
		String toStr = null;
		Context context = FocoApp.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", FocoAppDefs.defaultLocale);
		dateFormat.setTimeZone(FocoAppDefs.defaultTimeZone);

		// 期間(開始日)
		if (startUnixTime != null) {
			// Inputs are Unix seconds, so they are multiplied by 1000 to get the milliseconds Date
			// expects.
			Date d = new Date(startUnixTime * 1000);
			fromStr = dateFormat.format(d);
		}

		// 期間(終了日)
		if (endUnixTime != null) {
			Date d = new Date(endUnixTime * 1000);
			toStr = dateFormat.format(d);
		}

		if (fromStr != null && toStr != null) {
			periodStr = String.format("%s %s %s", fromStr, context.getString(R.string.period_label), toStr);
		} else if (startUnixTime != null) {
			periodStr = String.format("%s %s ", fromStr, context.getString(R.string.period_label));
		} else if (endUnixTime != null) {
			periodStr = String.format(" %s %s", context.getString(R.string.period_label), toStr);
		}

		return periodStr;
	}
}
