package jp.co.prinera.fooop.connect.map;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.map.MallSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalsavel.mapview.MapView;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.FocoLocationManager;
import com.zalsavel.pochi.floornavi.Navigator;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.Node;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Spot;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
import jp.co.prinera.fooop.connect.map.view.FacilityMapOverlay;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The floor map from the global menu: the floors' tiled maps and the floor list, the spots of a
 * floor as icons or names with their busy and recommend pins, a tapped spot opening its shop; the
 * current position from the indoor-positioning SDK fed with Wi-Fi scans and steps, and a route to
 * a shop on another floor.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorMapTest extends AppTestCase {

	@Test
	public void showsFloorsSpotsAndPinsAndOpensATappedShop() {
		final FocoFloorNaviActivity map = openAsMember("showFloorMap:", FocoFloorNaviActivity.class);
		final MapView mapView = (MapView) map.findViewById(R.id.mapview);

		// the whole mall first, drawn from its tiles
		assertEquals("全体", floorName(map));
		assertEquals(500, mapView.getImage().getWidth());
		assertEquals(0xdde5b6, mapPixel(mapView, 250, 20));

		// 1F from the floor list, panned to the cafe as a drag does. Its busy counts are held until
		// its search has answered, as on a phone, where the network answers after the local search.
		tap(map.findViewById(R.id.change_map_button));
		CountDownLatch counts = holdRequests();
		chooseFloor(map, "1F");
		waitFor("1F", () -> "1F".equals(floorName(map)));
		assertEquals(1000, mapView.getImage().getWidth());
		Region cafe = region("201");
		mapView.moveTo(cafe.getPosition().x / 1000f, cafe.getPosition().y / 800f);
		idleFor(700);
		assertEquals(0xfff8dc, mapPixel(mapView, 60, 60));

		// the spots' icons from that search; then the cafe's tweet, like and recommend pins
		waitForMap(mapView, "icons", () -> pinned(map, "spotIconDrawer").contains("201"));
		counts.countDown();
		waitForMap(mapView, "pins", () -> pinned(map, "spotMachiTweetDrawer").equals(Set.of("201"))
				&& pinned(map, "spotLikeDrawer").equals(Set.of("201"))
				&& pinned(map, "spotRecommendDrawer").equals(Set.of("201")));

		// names instead of icons, chosen in the settings tab
		TabHost tabs = (TabHost) map.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		idle();
		ListView settings = (ListView) map.findViewById(R.id.floornavi_setting_listview);
		waitFor("settings", () -> findIn(settings, R.id.display_shop_name) != null);
		tap(findIn(settings, R.id.display_shop_name));
		tabs.setCurrentTab(0);
		idle();
		mapView.moveTo(cafe.getPosition().x / 1000f, cafe.getPosition().y / 800f);
		idleFor(700);
		waitForMap(mapView, "names", () -> pinned(map, "spotNameDrawer").contains("201"));

		// tapping the cafe shows its overview, whose detail button opens the shop
		Point at = mapView.getDrawPos(cafe.getPosition().x, cafe.getPosition().y);
		tapMap(mapView, at.x, at.y);
		View detail = waitForOverviewButton(map, "カフェ・ミント", R.id.spot_detail_button);
		tap(detail);
		ShopDetailActivity shop = follow(map, ShopDetailActivity.class);
		assertEquals("201", shop.getIntent().getSerializableExtra("spot") == null ? null
				: ((Spot) shop.getIntent().getSerializableExtra("spot")).getSpotId());
	}

	@Test
	public void showsHereFromPositioningAndRoutesToAShopOnAnotherFloor() {
		addSensors();
		final FocoFloorNaviActivity map = openAsMember("showFloorMap:", FocoFloorNaviActivity.class);
		final MapView mapView = (MapView) map.findViewById(R.id.mapview);
		waitFor("positioning", () -> positioningStarted());

		// Wi-Fi scans of the middle of 1F (40 m south, 50 m east: pixel 500, 400) give the position
		final FocoLocationManager here = map.getLocationManager();
		waitFor("a position on 1F", () -> {
			scan(1, 40, 50);
			return here.getCurrentPosition() != null;
		});
		assertEquals("1F", here.getCurrentArea().getFloor());
		assertTrue(String.valueOf(here.getCurrentPosition().first), distance(here.getCurrentPosition().first, 500, 400) < 60);

		// walking east moves it east
		int before = here.getCurrentPosition().first.x;
		walkEast(6);
		waitFor("moved east", () -> here.getCurrentPosition().first.x - before > 20);

		// 2F's sports shop: its overview's route button draws a route from here across the floors,
		// through the elevator (the map prefers lifts) though the stairs by the east corridor are shorter
		tap(map.findViewById(R.id.change_map_button));
		chooseFloor(map, "2F");
		waitFor("2F", () -> "2F".equals(floorName(map)));
		Region sports = region("204");
		mapView.moveTo(sports.getPosition().x / 1000f, sports.getPosition().y / 800f);
		idleFor(700);
		drawMap(mapView);
		Point at = mapView.getDrawPos(sports.getPosition().x, sports.getPosition().y);
		tapMap(mapView, at.x, at.y);
		tap(waitForOverviewButton(map, "スポーツワン", R.id.spot_navigate_button));
		final Navigator navigator = (Navigator) field(map, "navigator");
		waitFor("a route", () -> navigator.getCurrentRoute() != null);
		List<Node> nodes = navigator.getCurrentRoute().getNodes();
		assertEquals("1F", nodes.get(0).getArea().getFloor());
		assertEquals("2F", nodes.get(nodes.size() - 1).getArea().getFloor());
		for (int i = 1; i < nodes.size(); i++) {
			if (nodes.get(i).getAreaId() != nodes.get(i - 1).getAreaId()) {
				// the floors change at the lift (500, 550 on both floors), not at the stairs
				assertEquals(new Point(500, 550), nodes.get(i - 1).getPos());
				assertEquals(new Point(500, 550), nodes.get(i).getPos());
			}
		}
		assertEquals(sports, navigator.getCurrentGoal());
	}

	@Test
	public void aNodeLoadsTheAreaOfItsAreaId() {
		openAsMember("showFloorMap:", FocoFloorNaviActivity.class);
		Node node = new Node(FocoAppDir.getDbPath());
		node.setAreaId(region("204").getAreaId());
		assertEquals("2F", node.getArea().getFloor());
	}

	@Test
	public void theFacilityMapHighlightsTheAreaSetLast() {
		FacilityMapOverlay overlay = new FacilityMapOverlay(RuntimeEnvironment.getApplication(), null);
		overlay.setBackgroundImageSize(100, 100);
		overlay.layout(0, 0, 100, 100);
		overlay.setDisplayArea(area("10,10,40,10,40,40,10,40"));
		overlay.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

		overlay.setDisplayArea(area("60,60,90,60,90,90,60,90"));
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(shown));
		assertEquals(0, Color.alpha(shown.getPixel(25, 25)));
		assertTrue(Color.alpha(shown.getPixel(75, 75)) > 0);
	}

	@SuppressWarnings("deprecation")
	private static FocoArea area(String polygon) {
		FocoArea area = new FocoArea(null);
		area.setPolygonRegion(polygon);
		return area;
	}

	static double distance(Point p, int x, int y) {
		return Math.hypot(p.x - x, p.y - y);
	}
}
