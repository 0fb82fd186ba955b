/*
 * Starts an ACTION_VIEW intent for a tel: URI built from the given number, using the Activity
 * passed to the constructor, after logging the number at debug level.
 */
package com.zalsavel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 電話発信を行う機能を提供します。
 *
 */
public class PhoneCall {
	
	private Activity activity;

	/**
	 * 
	 * @param activity Activityクラス
	 */
	public PhoneCall(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 指定の電話番号へ発信します。
	 * @param phoneNumber 発信先の電話番号
	 */
	public void callPhone(String phoneNumber) {
		Log.d("PhoneCall", "call Number = " + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("tel:" + phoneNumber));
		activity.startActivity(intent);
	}

}
