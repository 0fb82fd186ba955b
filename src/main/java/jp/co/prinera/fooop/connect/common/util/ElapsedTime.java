/*
 * Turns the time between a creation time and a current time into a short elapsed-time label from
 * string resources, and tests whether a given number of days has passed. The Date overloads pass
 * getTime() values, so the Long overloads take milliseconds. A negative create time, or a current
 * time at least a second before it, gives "" or false.
 */
package jp.co.prinera.fooop.connect.common.util;

import android.content.Context;
import android.util.Log;

import com.zalsavel.pochi.FocoApp;

import java.util.Date;

import jp.co.prinera.fooop.connect.R;

/**
 * 経過時間の表示文字列を生成するクラス
 *
 */
public class ElapsedTime {
	public static final String TAG = ElapsedTime.class.getName();

	public static String getStringForDisplay(Date createDate, Date currentTime) {
		String s = "";
		if (createDate != null && currentTime != null) {
			s = getStringForDisplay(createDate.getTime(), currentTime.getTime());
		}
		return s;
	}

	public static String getStringForDisplay(/** UnixTime */Long createTime, /** UnixTime */Long currentTime) {
		String s = "";
		if (createTime != null && currentTime != null) {
			try {
				// 不正な値をチェック
				if (createTime < 0) {
					return "";
				}
				Context context = FocoApp.getInstance();
				// 経過時間（秒）
				long elapsedSec = (currentTime - createTime) / 1000;
				if (elapsedSec < 0) {
					return "";
				} else if (elapsedSec <= 60) {
					s = String.format(context.getString(R.string.elapsed_min), "1");
				} else if (60 < elapsedSec && elapsedSec <= 60 * 5) {
					s = String.format(context.getString(R.string.elapsed_min), "5");
				} else if (60 * 5 < elapsedSec && elapsedSec <= 60 * 10) {
					s = String.format(context.getString(R.string.elapsed_min), "10");
				} else if (60 * 10 < elapsedSec && elapsedSec <= 60 * 60) {
					// 10分より大きい分
					int time = (int) Math.floor(elapsedSec / 60 / 10);
					if ((elapsedSec / 60.0) % 10 > 0.0) {
						time += 1;
					}
					s = String.format(context.getString(R.string.elapsed_min), time + "0");
				} else if (60 * 60 < elapsedSec && elapsedSec <= 60 * 60 * 24) {
					// 1時間より大きい分
					int time = (int) Math.floor(elapsedSec / 60 / 60);
					if ((elapsedSec / 60.0 % 60) > 0) {
						time += 1;
					}
					s = String.format(context.getString(R.string.elapsed_hour), String.valueOf(time));
				} else if (60 * 60 * 24 < elapsedSec && elapsedSec <= 60 * 60 * 24 * 30) {
					// 1日より大きい分
					int time = (int) Math.floor(elapsedSec / 60 / 60 / 24);
					if ((elapsedSec / 60.0 / 60.0 % 24) > 0) {
						time += 1;
					}
					s = String.format(context.getString(R.string.elapsed_day), String.valueOf(time));
				} else if (60 * 60 * 24 * 30 <= elapsedSec) {
					s = context.getString(R.string.elapsed_30day);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				s = "";
			}
		}
		return s;
	}
	
	public static boolean isElapsedThirtyDay(Date createDate, Date currentTime, int days) {
		if (createDate != null && currentTime != null) {
			return isElapsedThirtyDay(createDate.getTime(), currentTime.getTime(), days);
		}
		return false;
	}
	
	public static boolean isElapsedThirtyDay(Long createTime, Long currentTime, int days) {
		if (createTime != null && currentTime != null) {
			try {
				// 不正な値をチェック
				if (createTime < 0) {
					return false;
				}
				
				// 経過時間（秒）
				long elapsedSec = (currentTime - createTime) / 1000;
				// With days = 30 the threshold is 2,592,000 s, and reaching it exactly counts as
				// elapsed.
				return (60 * 60 * 24 * days <= elapsedSec);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return false;
	}
}
