package com.zalsavel.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * MapView as Navigator uses it (setup, then changeMapImage with a folder of level-0 tiles
 * <level>/<x>_<y>.png): tiles drawn, moveTo, zoom change listener, tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
	private static final int SIZE = 400;
	/** tile colours by x_y; the map is 356 x 356 (a full 256 tile and a 100 pixel one each way) */
	private static final int[][] COLORS = { { Color.RED, Color.GREEN }, { Color.BLUE, Color.YELLOW } };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MapView mapView;
	private File mapDir;

	@Before
	public void setUp() throws Exception {
		File level0 = tmp.newFolder("map", "0");
		mapDir = level0.getParentFile();
		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 2; y++) {
				Bitmap tile = Bitmap.createBitmap(x == 0 ? 256 : 100, y == 0 ? 256 : 100, Bitmap.Config.ARGB_8888);
				tile.eraseColor(COLORS[x][y]);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				tile.compress(Bitmap.CompressFormat.PNG, 100, png);
				Files.write(new File(level0, x + "_" + y + ".png").toPath(), png.toByteArray());
			}
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mapView = new MapView(activity, null);
		mapView.setup(activity);
		mapView.changeMapImage(mapDir);
		mapView.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, SIZE, SIZE);
		mapView.resume();
	}

	/** Draws until the loader thread has loaded the four tiles, then draws them. */
	private Bitmap render() throws InterruptedException {
		Bitmap screen = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 200 && !loaded(); i++) {
			mapView.draw(new Canvas(screen));
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		mapView.draw(new Canvas(screen));
		return screen;
	}

	private boolean loaded() {
		for (String id : new String[] { "0_0", "0_1", "1_0", "1_1" }) {
			if (mapView.asyncBitmapManager.getBitmapById(new File(mapDir, "0/" + id).getPath()) == null) {
				return false;
			}
		}
		return true;
	}

	private void touch(int action, float x, float y, long downTime) {
		mapView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		// a frame passes between events
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	@Test
	public void showsTilesFromFolder() throws Exception {
		Bitmap screen = render();
		// at zoom 1 the 356 pixel map fills the 400 pixel view: the red tile at the top left,
		// yellow at the bottom right
		assertEquals(Color.RED, screen.getPixel(10, 10));
		assertEquals(Color.YELLOW, screen.getPixel(SIZE - 10, SIZE - 10));
		assertEquals(Color.GREEN, screen.getPixel(10, SIZE - 10));
		mapView.pause();
	}

	@Test
	public void movesAndReportsTapsAndZoomChanges() {
		final int[] zoomChanges = { 0 };
		final int[] taps = { 0 };
		mapView.setOnZoomChangeListener(new MapView.OnZoomChangeListener() {
			@Override
			public void onZoomChange() {
				zoomChanges[0]++;
			}
		});
		mapView.setOnTapListener(new MapView.OnTapListener() {
			@Override
			public void onTap(View view, MotionEvent event) {
				taps[0]++;
			}
		});

		// a tap
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 100, 100, down);
		touch(MotionEvent.ACTION_UP, 100, 100, down);
		assertEquals(1, taps[0]);

		// moveTo animates the pan to the given point
		mapView.moveTo(0.3f, 0.7f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(0.3f, mapView.getPanX(), 0.001f);
		assertEquals(0.7f, mapView.getPanY(), 0.001f);

		// a drag tells the zoom change listener
		down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 300, 200, down);
		touch(MotionEvent.ACTION_MOVE, 250, 200, down);
		touch(MotionEvent.ACTION_MOVE, 200, 200, down);
		touch(MotionEvent.ACTION_UP, 200, 200, down);
		assertTrue(zoomChanges[0] > 0);
		mapView.pause();
	}
}
