/*
 * Builds the info screen's version label from a string resource, the app version, a debug suffix
 * and a TestMode suffix when an auth token is stored, then applies the shared font to all text
 * views; closing the screen slides it out to the right.
 */
package com.zalsavel.pochi;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavel.util.FontUtil;

public class InformationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		String label = getString(R.string.info_version_label);
		label += " " + App.getVersion();
		if (AppDefs.DEBUG) {
			label += " for DEBUG";
		}
		if (AppPrefs.get("auth_token") != null) {
			label += " TestMode";
		}
		((TextView)findViewById(R.id.version_label)).setText(label);
		ViewGroup vg = (ViewGroup)findViewById(android.R.id.content); 
		FontUtil.setFont2TextView(vg);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
