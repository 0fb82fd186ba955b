package com.zalsavel.pochi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLLocationStatus;
import com.zalsavel.http.HttpTest;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.pochi.menu.MenuActivity;
import com.zalsavel.pochi.models.FavoriteUpdater;
import com.zalsavel.pochi.models.LayerUpdater;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.robolectric.RuntimeEnvironment;

/**
 * What pochi's tests share on top of the app's harness (AppTestSupport): the PochiActivity launcher,
 * the device's user on the stand-in's user server, the device's positions, the lists a screen shows.
 * Not a test itself.
 */
public final class PochiTestSupport {

	private PochiTestSupport() {
	}

	/**
	 * Starts the stand-in server, puts its data back, and forgets what the previous test left in the
	 * app's statics, which outlive the test's application: the user it registered (the UUID provider is
	 * a singleton), the last indoor position fix and when the bookmarks were last fetched.
	 */
	public static void setUp() {
		UUIDInfoProvider.getInstance().resetUserID();
		LocationManager.getInstance().resetLocation();
		LayerUpdater.clearLastUpdatedAt();
		FavoriteUpdater.clearLastUpdatedAt();
	}

	/** The manifest's launcher intent for pochi's own app (PochiActivity). */
	public static Intent launcherIntent() {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (ri.activityInfo.name.equals(PochiActivity.class.getName())) {
				return new Intent(main).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
		}
		throw new AssertionError("PochiActivity is no launcher in the manifest");
	}

	/** Waits for the agreement popup of a first launch over the splash and returns its button (agree or disagree). */
	public static View agreementButton(final PochiActivity pochi, final int id) {
		AppTestSupport.waitFor("the agreement", () -> pochi.findViewById(id) != null && pochi.findViewById(id).isShown());
		return pochi.findViewById(id);
	}

	/** Registers this device's user on the user server as PochiActivity does (off the UI thread). */
	public static String registerUser() {
		final boolean[] ok = new boolean[1];
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ok[0] = UUIDInfoProvider.getInstance().init();
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		String uuid = AppPrefs.get("UUID");
		assertNotNull("user not registered", ok[0] ? uuid : null);
		return uuid;
	}

	/** The device's last known position (OS location), as the global map reads it. */
	public static void deviceAt(double lat, double lon) {
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** A position fix of the indoor-positioning SDK, reported to pochi's LocationManager as the SDK does. */
	public static void indoorAt(double lat, double lon, int floor) {
		LocationManager.getInstance().didUpdateLocation(new SLCoordinate3D(lat, lon, floor), 1.0, SLLocationStatus.CONFIRMED);
	}

	/** GET on the stand-in: the reply's body (for checking the user server's state). */
	public static String httpGet(String url) {
		return http("GET", url);
	}

	/** A request to the stand-in (what another device of the user did before); the reply's body. */
	public static String http(String method, String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			return HttpTest.read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The visible list views under a view, in layout order. */
	public static List<ListView> visibleLists(View root) {
		List<ListView> out = new ArrayList<ListView>();
		collectLists(root, out);
		return out;
	}

	private static void collectLists(View v, List<ListView> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectLists(g.getChildAt(i), out);
			}
		}
	}

	/** Waits for a shown list under root with a row reading text (the last such, the frontmost). */
	public static ListView listWith(final View root, final String text) {
		final ListView[] found = new ListView[1];
		AppTestSupport.waitFor("a list with " + text, () -> {
			found[0] = null;
			for (ListView l : visibleLists(root)) {
				layout(l);
				if (AppTestSupport.texts(l).contains(text)) {
					found[0] = l;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The shown views with an id under root. */
	public static List<View> shown(View root, int id) {
		List<View> out = new ArrayList<View>();
		collectShown(root, id, out);
		return out;
	}

	private static void collectShown(View v, int id, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectShown(g.getChildAt(i), id, out);
			}
		}
	}

	/** The position of the row of a list whose texts contain text (the list's rows are laid out first). */
	public static int rowWith(ListView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
				return list.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no row with " + text + " in " + AppTestSupport.texts(list));
	}

	/** Taps the row of a list whose texts contain text. */
	public static void tapRow(ListView list, String text) {
		int pos = rowWith(list, text);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		AppTestSupport.idle();
	}

	/** Taps the shown view under root whose text is text (a button of a Message dialog, say). */
	public static void tapText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("nothing reads " + text + " in " + AppTestSupport.texts(root));
		}
		AppTestSupport.tap(v);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A swipe of a finger across a view, from its middle by dx pixels. */
	public static void swipe(View v, float dx) {
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		AppTestSupport.idle();
	}

	/**
	 * Lets ms of frames pass, drawing the activity's window each frame as the display does
	 * (Robolectric draws nothing by itself, so Scroller-driven slides move only when drawn).
	 */
	public static void frames(Activity a, long ms) {
		View decor = a.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
		for (long t = 0; t < ms; t += 16) {
			AppTestSupport.idleFor(16);
			decor.draw(canvas);
		}
		AppTestSupport.idle();
	}

	/** Lets the window lay the view out again (a list makes its rows in layout). */
	public static void layout(View v) {
		v.requestLayout();
		AppTestSupport.idleFor(20);
	}

	/** The text of a text view of an activity. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The menu a map screen has just opened (its next started activity), once its opening animation has run. */
	public static MenuActivity openedMenu(Activity map) {
		Intent intent = AppTestSupport.nextStarted(map);
		assertEquals("no menu opened", MenuActivity.class.getName(), intent == null ? null : intent.getComponent().getClassName());
		return openMenu(intent);
	}

	/** The menu started with an intent, once its opening animation has run. */
	public static MenuActivity openMenu(Intent intent) {
		MenuActivity menu = AppTestSupport.start(MenuActivity.class, intent);
		AppTestSupport.controller(menu).windowFocusChanged(true);
		mainList(menu);
		return menu;
	}

	/** The menu's list of items, once shown. */
	public static ListView mainList(final MenuActivity menu) {
		final ListView[] list = new ListView[1];
		AppTestSupport.waitFor("the menu's items", () -> {
			List<ListView> lists = visibleLists(menu.findViewById(R.id.menu_view));
			list[0] = lists.size() == 1 ? lists.get(0) : null;
			return list[0] != null && list[0].getOnItemClickListener() != null;
		});
		return list[0];
	}

	/** Waits for the menu to close after a choice and hands its result back to the map that opened it. */
	public static void closeMenu(Activity map, MenuActivity menu) {
		AppTestSupport.waitFor("the menu to close", menu::isFinishing);
		AppTestSupport.deliverResult(map, menu, menu.getIntent());
	}
}
