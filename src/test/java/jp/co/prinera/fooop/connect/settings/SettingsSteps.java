package jp.co.prinera.fooop.connect.settings;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.ContentSteps;
import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.settings.activity.MemberSettingActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;

/** The user's steps on the global menu and the settings lists, shared by the tests of this package. */
final class SettingsSteps {

	/**
	 * Member さくら of the stand-in data (member id 1000010003, shown as "100-0010-003").
	 */
	static final String SAKURA_PHONE = "09044440004";
	static final String SAKURA_PASSWORD = "pass4444";

	private SettingsSteps() {
	}

	/** Fresh install → agree → what's new → login as さくら → loading → home. */
	static NewsFeedActivity launchToHomeAsSakura() {
		LoginActivity login = launchToLogin();
		typeLogin(login, SAKURA_PHONE, SAKURA_PASSWORD);
		return settleHome(finishLoading(follow(login, LoadingActivity.class)));
	}

	/** Home → global menu → my page. */
	static MyPageActivity openMyPage(Activity home) {
		return ContentSteps.openFromMenu(home, "showMyPage:", MyPageActivity.class);
	}

	/** Home → my page → profile: the member settings, once the member has come from the server. */
	static MemberSettingActivity openMemberSetting(Activity home) {
		MyPageActivity myPage = openMyPage(home);
		tapRow(myPage, myPage.getString(R.string.common_profile));
		final MemberSettingActivity settings = follow(myPage, MemberSettingActivity.class);
		waitFor("the member from the server", () -> listOf(settings).getAdapter() != null && showingDialog() == null);
		return settings;
	}

	static ListView listOf(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** The row of a settings list (R.id.listview) whose label is this text, scrolled into view. */
	static View row(Activity a, String label) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			list.setSelection(pos);
			idle();
			View child = list.getChildAt(pos - list.getFirstVisiblePosition());
			TextView tv = child == null ? null : (TextView) child.findViewById(R.id.item_label);
			if (tv != null && label.equals(tv.getText().toString())) {
				return child;
			}
		}
		throw new AssertionError("no row " + label + " in " + texts(list));
	}

	/** The texts of all rows of a settings list (scrolling each into view), joined by newlines. */
	static String rowTexts(Activity a) {
		ListView list = listOf(a);
		StringBuilder out = new StringBuilder();
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			list.setSelection(pos);
			idle();
			out.append(texts(list.getChildAt(pos - list.getFirstVisiblePosition()))).append('\n');
		}
		list.setSelection(0);
		idle();
		return out.toString();
	}

	/** Taps a row: its change button where it has one, else the row itself. */
	static void tapRow(Activity a, String label) {
		View r = row(a, label);
		View button = r.findViewById(R.id.change_button);
		if (button != null && button.getVisibility() == View.VISIBLE) {
			tap(button);
		} else {
			// the pressable layout has taken the item's id: the label's nearest ancestor with a listener
			View v = r.findViewById(R.id.item_label);
			while (v != r && !v.hasOnClickListeners()) {
				v = (View) v.getParent();
			}
			tap(v);
		}
	}

	/** Posts a form to the stand-in's IPLAss API with this session key and returns the reply body. */
	static String iplass(String path, String sessionKey, String... nameValues) {
		try {
			StringBuilder form = new StringBuilder("sessionKey=").append(java.net.URLEncoder.encode(sessionKey, "UTF-8"));
			for (int i = 0; i < nameValues.length; i += 2) {
				form.append('&').append(nameValues[i]).append('=').append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					FocoAppDefs.iplassApiUrl + "/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.toString().getBytes("UTF-8"));
			java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return new String(in.readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the button with this text in the showing CustomButtonDialog. */
	static void tapDialogButton(String text) {
		Dialog d = showingDialog();
		assertNotNull("no dialog", d);
		ViewGroup buttons = (ViewGroup) d.findViewById(R.id.button_layout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			TextView b = (TextView) buttons.getChildAt(i);
			if (text.equals(b.getText().toString())) {
				tap(b);
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + dialogText(d));
	}
}
