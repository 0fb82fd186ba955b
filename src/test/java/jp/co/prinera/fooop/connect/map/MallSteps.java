package jp.co.prinera.fooop.connect.map;

import static jp.co.prinera.fooop.connect.AppTestSupport.idle;
import static jp.co.prinera.fooop.connect.AppTestSupport.idleFor;
import static jp.co.prinera.fooop.connect.AppTestSupport.texts;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsavel.mapview.MapView;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Spot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import jp.co.prinera.fooop.connect.AppTestSupport;
import jp.co.prinera.fooop.connect.ContentSteps;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Steps shared by the shop, favourite, floor-map and parking tests. Not a test itself. */
public final class MallSteps {

	private MallSteps() {
	}

	// ------------------------------------------------------------------------------------------
	// screens and lists
	// ------------------------------------------------------------------------------------------

	/** Fresh install → member login → home, then the global menu's entry for an action (e.g. "showShopSearch:") → its screen. */
	public static <T extends Activity> T openAsMember(String action, Class<T> screen) {
		return ContentSteps.openFromMenu(AppTestSupport.launchToHomeAsMember(), action, screen);
	}

	/** Selects a tab of a tab screen and returns its child activity (its parent set, see ContentSteps.child). */
	public static Activity tab(Activity tabScreen, String tag) {
		ContentSteps.selectTab(tabScreen, tag);
		return ContentSteps.child(tabScreen, tag);
	}

	/** Position of the first adapter row whose text (getText() of a list item, or toString) equals text. */
	public static int row(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (text.equals(item instanceof ListItem ? ((ListItem) item).getText() : String.valueOf(item))) {
				return i;
			}
		}
		fail("no row " + text);
		return -1;
	}

	/** Taps a row of a list as a user does (item click). */
	public static void tapRow(AdapterView<?> list, String text) {
		int i = row(list, text);
		list.performItemClick(null, i, i);
		idle();
	}

	/** The shown view of a list's row (the list must have laid it out). */
	public static View rowView(AdapterView<?> list, String text) {
		View v = list.getChildAt(row(list, text) - list.getFirstVisiblePosition());
		assertNotNull("row not shown: " + text, v);
		return v;
	}

	/** Taps the floor list's (FloorSelectionView's) row of a floor, e.g. "1F". */
	public static void chooseFloor(Activity screen, String floor) {
		ListView floors = (ListView) screen.findViewById(R.id.floor_list);
		for (int i = 0; i < floors.getAdapter().getCount(); i++) {
			Object item = floors.getAdapter().getItem(i);
			if (item instanceof Area && floor.equals(((Area) item).getFloor())) {
				floors.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no floor " + floor);
	}

	/** A private field of an object (or of its superclasses), for what a screen keeps but does not show. */
	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	/** The first view with the id under a view (laid out or not). */
	public static View findIn(View root, int id) {
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findIn(g.getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// the floor map (Robolectric draws no window: the tests draw the map view themselves)
	// ------------------------------------------------------------------------------------------

	private static Bitmap screen;

	/** The floor name a map screen shows. */
	public static String floorName(Activity map) {
		return ((android.widget.TextView) map.findViewById(R.id.floor_name)).getText().toString();
	}

	/** The region a spot is shown in on its floor. */
	public static Region region(String spotId) {
		return FocoBuildingMap.getInstance().getTypicalRegionBySpot(Spot.newInstance().findBySpotId(spotId), null);
	}

	/** The button (by id) on the shown overview page of a spot. */
	public static View waitForOverviewButton(Activity map, String spotName, int buttonId) {
		final View[] found = new View[1];
		waitFor("overview of " + spotName, () -> {
			found[0] = null;
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) map.findViewById(R.id.view_pager);
			for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				if (texts(page).contains(spotName) && findIn(page, buttonId) != null && findIn(page, buttonId).isShown()) {
					found[0] = findIn(page, buttonId);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Draws the map view once and lets its loaders and timers run a little. */
	public static void drawMap(MapView mapView) {
		if (screen == null || screen.getWidth() != mapView.getWidth() || screen.getHeight() != mapView.getHeight()) {
			screen = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
		}
		mapView.draw(new Canvas(screen));
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idleFor(20);
	}

	/** Draws the map until cond holds (tiles and pin pictures load on other threads). */
	public static void waitForMap(final MapView mapView, String what, final BooleanSupplier cond) {
		waitFor(what, () -> {
			drawMap(mapView);
			return cond.getAsBoolean();
		});
	}

	/** The colour (RGB) drawn at an image point of the map once its tiles have loaded. */
	public static int mapPixel(MapView mapView, int imageX, int imageY) {
		final Point p = mapView.getDrawPos(imageX, imageY);
		waitForMap(mapView, "map tiles", () -> (screen.getPixel(p.x, p.y) & 0xffffff) != 0);
		for (int i = 0; i < 10; i++) {
			drawMap(mapView);
		}
		return screen.getPixel(p.x, p.y) & 0xffffff;
	}

	/**
	 * The spot ids whose pin of an overlay drawer of the map screen (e.g. "spotIconDrawer") has its
	 * picture and is shown.
	 */
	public static Set<String> pinned(Activity map, String drawer) {
		Set<String> ids = new TreeSet<String>();
		Object container = field(field(field(map, "naviOverlay"), drawer), "mContainer");
		if (container == null) {
			return ids;
		}
		for (Object overlay : new ArrayList<Object>(((Map<?, ?>) container).values())) {
			boolean loaded;
			try {
				Method m = overlay.getClass().getSuperclass().getDeclaredMethod("loadedBitmap");
				m.setAccessible(true);
				loaded = (Boolean) m.invoke(overlay);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			if (loaded && "Shown".equals(String.valueOf(field(overlay, "mStatus")))) {
				ids.add(((Spot) field(overlay, "mSpot")).getSpotId());
			}
		}
		return ids;
	}

	/** A tap on the map view at a screen point (down, up). */
	public static void tapMap(MapView mapView, int x, int y) {
		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idleFor(16);
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// a second tap within the double-tap time would zoom: let it pass
		idleFor(500);
	}

	// ------------------------------------------------------------------------------------------
	// the indoor-positioning input (as src/test/java/unnamed/IndoorLocationJobsTest feeds it)
	// ------------------------------------------------------------------------------------------

	/** Access points of each floor (x metres south, y metres east), as in the stand-in map's fingerprints. */
	private static final double[][] APS = {{40, 10}, {40, 20}, {40, 30}, {40, 40}, {40, 50}, {40, 60}, {40, 70}, {40, 80},
			{40, 90}, {10, 50}, {20, 50}, {60, 50}, {70, 50}};
	private static Sensor accelerometer, magnetometer;
	private static long sensorTime = 1000000000L;

	private static ShadowSensorManager sensors() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
	}

	/** The device's motion sensors (the SDK needs them to start). Call before opening a screen with positioning. */
	public static void addSensors() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors().addSensor(accelerometer);
		sensors().addSensor(magnetometer);
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
	}

	/** Whether the positioning SDK listens for Wi-Fi scans (it has started navigation). */
	public static boolean positioningStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/** Delivers the Wi-Fi scan results the map's fingerprints expect at (x, y) metres on a floor. */
	public static void scan(int floor, double x, double y) {
		Application app = RuntimeEnvironment.getApplication();
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int f = 1; f <= 3; f++) {
			for (int k = 0; k < APS.length; k++) {
				double d = Math.max(1, Math.hypot(x - APS[k][0], y - APS[k][1]));
				int level = (int) Math.round(-40 - 25 * Math.log10(d) - 18 * Math.abs(f - floor));
				if (level > -95) {
					results.add(ShadowScanResult.newInstance("mall", String.format("02:00:00:00:%02d:%02d", f, k + 1), "[ESS]", level, 2412));
				}
			}
		}
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	/**
	 * Standing two seconds, then walking at two steps a second for the given seconds, the device
	 * flat and facing magnetic east (sensor samples at 25 Hz). The Wi-Fi scans fed before stay
	 * behind: the SDK asks for new scans on a real-time timer (every 2 s), and the shadow would
	 * answer them with the last results, pulling the position back to where they were taken.
	 */
	public static void walkEast(double seconds) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(new ArrayList<ScanResult>());
		idle();
		for (int i = -50; i < seconds * 25; i++) {
			double verticalG = i < 0 ? 0 : 0.3 * Math.sin(2 * Math.PI * 2 * i / 25.0);
			sensorTime += 40000000L;
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(sensorTime).setValues(new float[] {0, 0, (float) (9.82 * (1 + verticalG))}).build());
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setTimestamp(sensorTime + 1).setValues(new float[] {-30, 0, -35}).build());
			idle();
		}
	}
}
