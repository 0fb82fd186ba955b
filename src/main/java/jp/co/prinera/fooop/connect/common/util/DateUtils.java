/*
 * Converts between Date and text with SimpleDateFormat, always using FocoAppDefs.defaultLocale and
 * defaultTimeZone so results do not follow device settings. periodConvert formats a from-to period
 * using the common_date_format and common_period_format resources.
 */
package jp.co.prinera.fooop.connect.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;

public class DateUtils {
	public static final String DATE_PATTERN = "yyyy/MM/dd";

	private static final String TAG = DateUtils.class.getName();

	public static String convert(Date date) {
		return convert(date, DATE_PATTERN);
	}

	public static String convert(Date date, String pattern) {
		// Returns "" rather than null when date is null or the pattern is empty.
		String s = "";
		if (date != null && !TextUtils.isEmpty(pattern)) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, FocoAppDefs.defaultLocale);
			sdf.setTimeZone(FocoAppDefs.defaultTimeZone);
			s = sdf.format(date);
		}
		return s;
	}

	public static Date convert(String date) {
		return convert(date, DATE_PATTERN);
	}

	public static Date convert(String date, String pattern) {
		// Returns null both for null input and for text the pattern cannot parse; the parse error
		// is only logged.
		Date d = null;
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, FocoAppDefs.defaultLocale);
			sdf.setTimeZone(FocoAppDefs.defaultTimeZone);
			try {
				d = sdf.parse(date);
			} catch (ParseException e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return d;
	}

	public static String periodConvert(Date dateTo, Date dateFrom) {
		// Stays null if a resource lookup or formatting throws, and becomes "" when both dates are
		// null.
		String s = null;
		try {
			Context context = FocoApp.getInstance();
			String to = convert(dateTo, context.getString(R.string.common_date_format));
			String from = convert(dateFrom, context.getString(R.string.common_date_format));
			if (TextUtils.isEmpty(to) && TextUtils.isEmpty(from)) {
				s = "";
				
			} else {
				if (to == null) {
					to = "";
				}
				if (from == null) {
					from = "";
				}
				s = context.getString(R.string.common_period_format, to, from);
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage());
		}
		return s;
	}
}
