package jp.co.prinera.fooop.connect;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.globalmenu.activity.MenuItem;

/**
 * The user's steps on content screens (global menu, list rows, tabs, dialog buttons) shared by the
 * tests of coupons, stamp cards, points, QR, my code, history, questionnaires, communities, machi
 * tweets and settings. Not a test itself.
 */
public final class ContentSteps {

	private ContentSteps() {
	}

	/** Opens the global menu with the title button and taps the item with this action. */
	public static void tapMenu(Activity screen, String action) {
		tap(screen.findViewById(R.id.global_menu_button));
		ListView list = (ListView) screen.findViewById(R.id.firsr_level_menulist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (action.equals(((MenuItem) list.getAdapter().getItem(i)).getAction())) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + action);
	}

	/** Opens a screen from the global menu and returns it. */
	public static <T extends Activity> T openFromMenu(Activity screen, String action, Class<T> expected) {
		tapMenu(screen, action);
		return follow(screen, expected);
	}

	/** Taps the title's back button of `top` and shows `below` again (its onActivityResult is not involved). */
	public static void goBack(Activity top, Activity below) {
		tap(top.findViewById(R.id.back_button));
		assertTrue(top.getClass().getSimpleName() + " did not finish", top.isFinishing());
		leave(top);
		controller(below).start().resume();
		idle();
	}

	/**
	 * Gives the screen's window the focus, as Android does once it shows (the harness's start()
	 * leaves it without): screens and tab children that fill their views in onWindowFocusChanged
	 * need it.
	 */
	public static void gainFocus(Activity a) {
		controller(a).windowFocusChanged(true);
		idle();
	}

	/** Waits until the list shows rows. */
	public static ListView waitForRows(Activity a, int listId) {
		final ListView list = (ListView) a.findViewById(listId);
		waitFor("rows in " + a.getResources().getResourceEntryName(listId),
				() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The texts of every row of a list (each row's visible texts joined by " / "). */
	public static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(texts(adapter.getView(i, null, list)).replace('\n', '/')).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row whose texts contain the given text. */
	public static void tapRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + rowTexts(list));
	}

	/** Taps a button of the showing CustomButtonDialog by its label. */
	public static void pressDialogButton(String label) {
		Dialog d = showingDialog();
		assertNotNull("no dialog showing", d);
		ViewGroup buttons = (ViewGroup) d.findViewById(R.id.button_layout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				tap(buttons.getChildAt(i));
				return;
			}
		}
		fail("no button " + label + " in " + dialogText(d));
	}

	/** The text of a text view of a screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The child activity of a tab. Robolectric's ShadowActivity answers getParent() from its own
	 * field, which LocalActivityManager never sets: it is set here to the tab screen, as Android's
	 * Activity.attach does.
	 */
	public static Activity child(Activity tabScreen, String tag) {
		Activity c = tabChild(tabScreen, tag);
		assertTrue("no child activity of tab " + tag, c != null);
		org.robolectric.Shadows.shadowOf(c).setParent(tabScreen);
		return c;
	}

	/** Taps a row of a list made of rows with their own tap listeners (my page): the label's nearest ancestor that takes taps. */
	public static void tapLabelledRow(Activity a, int listId, String label) {
		ListView rows = (ListView) a.findViewById(listId);
		for (int pos = 0; pos < rows.getAdapter().getCount(); pos++) {
			rows.setSelection(pos);
			idle();
			View row = rows.getChildAt(pos - rows.getFirstVisiblePosition());
			android.widget.TextView tv = row == null ? null : (android.widget.TextView) row.findViewById(R.id.item_label);
			if (tv != null && label.equals(tv.getText().toString())) {
				View v = tv;
				while (v != row && !v.hasOnClickListeners()) {
					v = (View) v.getParent();
				}
				tap(v);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Selects a tab of a TabBaseActivity / TabBaseGlobalMenuActivity as a tap on its indicator does. */
	public static void selectTab(Activity tabScreen, String tag) {
		tabHost(tabScreen).setCurrentTabByTag(tag);
		idle();
		assertTrue(tag.equals(tabHost(tabScreen).getCurrentTabTag()));
	}
}
