/*
 * Settings screen that loads stored preference strings into its controls and writes each change
 * straight back to AppPrefs. onCreate wires the buttons, calls refreshContents() to set every
 * control from the stored values, and only then attaches the change listeners. A reset runs
 * App.reset() on a worker thread, then on the UI thread refreshes the controls, fades the screen
 * out and restarts the main activity. Leaving the screen plays a slide-out transition.
 */
package com.zalsavel.pochi.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalsavel.pochi.App;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.RoutePriority;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.Log;
import com.zalsavel.widget.AgreementView;
import com.zalsavel.widget.FadeLayout;

public class SettingsActivity extends Activity {

	private static final String TAG = "SettingActivity";
	/**
	 * Created as a field during construction on the main thread, so runnables posted from the
	 * reset worker run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
        FontUtil.setFont2TextView(contentRoot);

		// リセットボタン
		findViewById(R.id.settings_reset_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "reset button pressed");
				confirmReset();
			}
		});
		// 情報ボタン
		findViewById(R.id.settings_launch_information_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchInformationActivity();
			}
		});
		// 利用規約ボタン
		findViewById(R.id.settings_show_agreement_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgreement();
			}
		});

		// Refreshing before the setup calls means the initial setChecked calls happen before any
		// listener is attached, so loading values writes nothing back.
		refreshContents();
		setupRoutePriority();
		setupStartupShowMenu();
		setupBookmarkListShowMenu();
		setupNotificationDistance();
	}

	private void refreshContents() {
		refreshLogContents();
		refreshRoutePriority();
		refreshStartupShowMenu();
		refreshBookmarkListShowMenu();
		refreshNotificationDistance();
	}

	private void refreshLogContents() {
	}

	private void refreshRoutePriority(){
		// An unset key falls back to the default priority; the stored value is the toInt() number
		// as text. A value with no matching case leaves all three buttons unchecked.
		RoutePriority routePriority = RoutePriority.getDefault();
		if(AppPrefs.get("favorite_route_type") != null) {
			routePriority = RoutePriority.fromInt(Integer.valueOf(AppPrefs.get("favorite_route_type")));
		}
		switch(routePriority){
		case Stairs:
			((RadioButton)findViewById(R.id.settings_route_priority_stairs)).setChecked(true);
			break;
		case Elevator:
			((RadioButton)findViewById(R.id.settings_route_priority_elevator)).setChecked(true);
			break;
		case Escalator:
			((RadioButton)findViewById(R.id.settings_route_priority_escalator)).setChecked(true);
			break;
		default:
			break;
		}
	}

	private void refreshStartupShowMenu(){
		final String KEY = "startup_show_menu";
		// A missing key counts as shown; Boolean.valueOf gives false for any text other than
		// "true" (case ignored).
		boolean show = true;
		if(AppPrefs.get(KEY) != null){
			show = Boolean.valueOf(AppPrefs.get(KEY));
		}
		((CheckBox)findViewById(R.id.settings_startup_show_menu)).setChecked(show);
	}

	private void refreshBookmarkListShowMenu() {
		final String KEY = "settings_bookmark_list_disable_menu";
		// The stored flag is inverted relative to the checkbox: "true" under the disable key
		// leaves the "show menu" box unchecked.
		boolean disableMenu = false;
		if(AppPrefs.get(KEY) != null){
			disableMenu = Boolean.valueOf(AppPrefs.get(KEY));
		}
		Log.d(TAG, "disable menu"+ disableMenu);
		((CheckBox)findViewById(R.id.settings_bookmark_list_show_menu)).setChecked(!disableMenu);
	}

	private void refreshNotificationDistance(){
		String distance = AppPrefs.get("popup_notification_distance");
		// Only "50", "100" and "200" are recognised; null or any other value checks the normal
		// button without storing anything.
		if("50".equals(distance)){
			((RadioButton)findViewById(R.id.settings_notification_distance_near)).setChecked(true);
		}else if("100".equals(distance)){
			((RadioButton)findViewById(R.id.settings_notification_distance_normal)).setChecked(true);
		}else if("200".equals(distance)){
			((RadioButton)findViewById(R.id.settings_notification_distance_far)).setChecked(true);
		}else{
			((RadioButton)findViewById(R.id.settings_notification_distance_normal)).setChecked(true);
		}
	}

	private void setupRoutePriority(){
		RadioGroup group = (RadioGroup)findViewById(R.id.settings_route_proirity_radio_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				RadioButton rb = (RadioButton)(findViewById(checkedId));
				// Each branch stores the priority's toInt() value as text, the same format
				// refreshRoutePriority parses back.
				if(rb.isChecked()){
					if(checkedId == R.id.settings_route_priority_stairs){
						AppPrefs.put("favorite_route_type",String.valueOf(RoutePriority.Stairs.toInt()));
					}else if(checkedId == R.id.settings_route_priority_elevator){
						AppPrefs.put("favorite_route_type",String.valueOf(RoutePriority.Elevator.toInt()));
					}else if(checkedId == R.id.settings_route_priority_escalator){
						AppPrefs.put("favorite_route_type",String.valueOf(RoutePriority.Escalator.toInt()));
					}
				}
			}
		});
	}

	private void setupStartupShowMenu() {
		// Stores "true" or "false", which refreshStartupShowMenu reads back.
		findViewById(R.id.settings_startup_show_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				if(cb.isChecked()){
					AppPrefs.put("startup_show_menu", Boolean.TRUE.toString());
				} else {
					AppPrefs.put("startup_show_menu", Boolean.FALSE.toString());
				}
			}
		});
	}

	private void setupBookmarkListShowMenu() {
		findViewById(R.id.settings_bookmark_list_show_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				// A checked box stores "false" under the disable key, keeping the inversion that
				// refreshBookmarkListShowMenu undoes.
				if(cb.isChecked()){
					AppPrefs.put("settings_bookmark_list_disable_menu", Boolean.FALSE.toString());
				} else {
					AppPrefs.put("settings_bookmark_list_disable_menu", Boolean.TRUE.toString());
				}
			}
		});
	}

	private void setupNotificationDistance(){
		RadioGroup group = (RadioGroup)findViewById(R.id.settings_notification_distance_radio_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				RadioButton rb = (RadioButton)(findViewById(checkedId));
				if(rb.isChecked()){
					if(checkedId == R.id.settings_notification_distance_near){
						// Writes the same three strings that refreshNotificationDistance matches
						// on.
						AppPrefs.put("popup_notification_distance", "50");
					}else if(checkedId == R.id.settings_notification_distance_normal){
						AppPrefs.put("popup_notification_distance", "100");
					}else if(checkedId == R.id.settings_notification_distance_far){
						AppPrefs.put("popup_notification_distance", "200");
					}
				}
			}
		});
	}

	private void confirmReset() {
		Message msg = new Message(SettingsActivity.this);
		// Only the yes answer has an action; null is passed for the no answer.
		msg.showYesNo(getString(R.string.message_confirm_reset), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReset();
			}
		}, null);
		msg.show();
	}

	private void doReset() {
		// App.reset() runs off the UI thread, and all view work afterwards is posted back through
		// the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				App app = (App)getApplication();
				app.reset();

				// Refreshes the controls to the post-reset values, then fades out and restarts the
				// app.
				handler.post(new Runnable() {
					public void run() {
						// 表示内容をクリアする
						refreshContents();
						fadeOutForRestartApp();
					}
				});
			}
		}).start();
	}

	private void fadeOutForRestartApp() {
		final FadeLayout fadeLayout = (FadeLayout)SettingsActivity.this.findViewById(R.id.fade_layout);
		fadeLayout.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				fadeLayout.setVisibility(View.GONE);
				// The restart waits for the fade to finish so the fade-out plays fully first.
				restartApp();
			}
		});
		fadeLayout.fadeout();
	}

	private void restartApp() {
		Intent intent = new Intent(SettingsActivity.this, AppDefs.kActivityMap.get("main"));
		// With CLEAR_TOP, if the main activity is already in the task, the activities above it,
		// including this one, are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void launchInformationActivity() {
		Intent intent = new Intent(SettingsActivity.this, AppDefs.kActivityMap.get("information"));
		startActivity(intent);
		// Slides in from the right; finish() uses the matching push_right pair on the way back.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showAgreement() {
		AgreementView agreement = new AgreementView(SettingsActivity.this);
		agreement.showAgreement(getString(R.string.agreement_file), true,
				new AgreementView.OnTapButtonListener() {
					@Override
					public void onTap(AgreementView view, AgreementView.State state) {
						// Whichever button is tapped, the agreement is just hidden; the state is
						// ignored.
						view.hide();
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
