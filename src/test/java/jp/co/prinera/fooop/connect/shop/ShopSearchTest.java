package jp.co.prinera.fooop.connect.shop;

import jp.co.prinera.fooop.connect.AppTestCase;
import jp.co.prinera.fooop.connect.ContentSteps;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.map.MallSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopListActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopSearchActivity;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;

import org.junit.Test;


/**
 * Shop search from the global menu: by category (with the new marks) and by floor into the shop
 * list, by text with the new / coming-soon marks and the recommend icon, and on into a shop's detail.
 */
public class ShopSearchTest extends AppTestCase {

	@Test
	public void searchesByCategoryFloorAndText() {
		ShopSearchActivity search = openAsMember("showShopSearch:", ShopSearchActivity.class);

		// by category: the broad categories; one opens the list of its shops
		final Activity categoryTab = tab(search, "category");
		final ListView categories = (ListView) categoryTab.findViewById(R.id.listview);
		waitFor("categories", () -> categories.getAdapter().getCount() == 3);
		tap(rowView(categories, "グルメ").findViewById(R.id.item_layout));
		ShopListActivity byCategory = follow(categoryTab, ShopListActivity.class);
		assertEquals("グルメ", ((TextView) byCategory.findViewById(R.id.list_title)).getText().toString());
		assertEquals(List.of("カフェ・ミント", "レストラン葵"), shops(byCategory));
		final ListView categoryShops = (ListView) byCategory.findViewById(R.id.listview);
		waitFor("the new mark in the list", () -> shown(categoryShops, "カフェ・ミント", R.id.new_badge));
		assertTrue(!shown(categoryShops, "レストラン葵", R.id.new_badge));

		// by floor: area groups as sections, floors as rows; 1F lists the shops on it
		Activity floorTab = tab(search, "floor");
		ListView floors = (ListView) floorTab.findViewById(R.id.listview);
		tapRow(floors, "1F");
		ShopListActivity byFloor = follow(floorTab, ShopListActivity.class);
		assertEquals("サンプルモール 1F", ((TextView) byFloor.findViewById(R.id.list_title)).getText().toString());
		assertEquals(List.of("カフェ・ミント", "ブックス青葉"), shops(byFloor));

		// by text: every shop in kana sections, marks for new (201) and coming soon (204), the
		// recommend icon for the recommended shops (201, 205); typing narrows the list
		Activity textTab = tab(search, "search");
		final ListView all = (ListView) textTab.findViewById(R.id.listview);
		waitFor("shops with marks", () -> shops(all).contains("カフェ・ミント") && shown(all, "カフェ・ミント", R.id.new_badge) && shown(all, "カフェ・ミント", R.id.recommend_icon));
		assertTrue(shown(all, "スポーツワン", R.id.comingsoon_badge));
		assertTrue(!shown(all, "ブックス青葉", R.id.new_badge) && !shown(all, "ブックス青葉", R.id.recommend_icon));
		assertTrue(shown(all, "レストラン葵", R.id.recommend_icon));
		final List<String> every = shops(all);
		type(textTab.findViewById(R.id.search_text), "ブックス");
		waitFor("filtered", () -> shops(all).equals(List.of("ブックス青葉")));
		// the clear button beside the field empties it and lists every shop again
		tap(textTab.findViewById(R.id.search_cancel));
		assertEquals("", ((TextView) textTab.findViewById(R.id.search_text)).getText().toString());
		waitFor("unfiltered", () -> shops(all).equals(every));

		tapRow(all, "ブックス青葉");
		ShopDetailActivity detail = follow(textTab, ShopDetailActivity.class);
		Activity info = tab(detail, "shop");
		waitFor("shop name", () -> "ブックス青葉".equals(((TextView) info.findViewById(R.id.name_label)).getText().toString()));
	}

	@Test
	public void aHalfWidthVoicedMarkAloneInTheSearchTextListsNoShop() {
		ShopSearchActivity search = openAsMember("showShopSearch:", ShopSearchActivity.class);
		Activity textTab = tab(search, "search");
		final ListView all = (ListView) textTab.findViewById(R.id.listview);
		waitFor("shops", () -> shops(all).contains("ブックス青葉"));
		type(textTab.findViewById(R.id.search_text), "ﾞ");
		waitFor("filtered", () -> shops(all).isEmpty());
	}

	/** Leaving the shop search while the categories load (its requests held back, as on a slow line) and coming back: the categories are listed. */
	@Test
	public void comingBackWhileTheCategoriesLoadListsThem() {
		Activity home = launchToHomeAsMember();
		CountDownLatch line = holdRequests();
		ShopSearchActivity search = ContentSteps.openFromMenu(home, "showShopSearch:", ShopSearchActivity.class);
		leave(search);
		line.countDown();
		controller(search).start().resume();
		final ListView categories = (ListView) tab(search, "category").findViewById(R.id.listview);
		waitFor("categories", () -> categories.getAdapter().getCount() == 3);
	}

	/** Going to another tab while the shops load (the requests held back) and back: the shops are listed with the new mark. */
	@Test
	public void comingBackToTheTextTabWhileTheShopsLoadListsThemWithMarks() {
		Activity home = launchToHomeAsMember();
		CountDownLatch line = holdRequests();
		ShopSearchActivity search = ContentSteps.openFromMenu(home, "showShopSearch:", ShopSearchActivity.class);
		tab(search, "search");
		tab(search, "floor");
		line.countDown();
		final ListView all = (ListView) tab(search, "search").findViewById(R.id.listview);
		waitFor("shops with marks", () -> shops(all).contains("カフェ・ミント") && shown(all, "カフェ・ミント", R.id.new_badge));
	}

	/** Leaving a category's shop list while it loads (the requests held back) and coming back: its shops are listed with the new mark. */
	@Test
	public void comingBackWhileTheShopListLoadsListsTheShops() {
		ShopSearchActivity search = openAsMember("showShopSearch:", ShopSearchActivity.class);
		final Activity categoryTab = tab(search, "category");
		final ListView categories = (ListView) categoryTab.findViewById(R.id.listview);
		waitFor("categories", () -> categories.getAdapter().getCount() == 3);
		tap(rowView(categories, "グルメ").findViewById(R.id.item_layout));
		android.content.Intent started = nextStarted(categoryTab);
		leave(search);
		CountDownLatch line = holdRequests();
		ShopListActivity list = start(ShopListActivity.class, started);
		leave(list);
		line.countDown();
		controller(list).start().resume();
		assertEquals(List.of("カフェ・ミント", "レストラン葵"), shops(list));
		final ListView shops = (ListView) list.findViewById(R.id.listview);
		waitFor("the new mark in the list", () -> shown(shops, "カフェ・ミント", R.id.new_badge));
	}

	/** The shop rows (no section rows) of a shop list screen, in order. */
	private static List<String> shops(Activity list) {
		final ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor("shops", () -> lv.getAdapter().getCount() > 0);
		return shops(lv);
	}

	private static List<String> shops(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ListItem item = (ListItem) lv.getAdapter().getItem(i);
			if (!item.isSection()) {
				out.add(item.getText());
			}
		}
		return out;
	}

	/** Whether the row of a shop shows the view with the given id. */
	private static boolean shown(ListView lv, String shop, int id) {
		View row = lv.getAdapter().getView(row(lv, shop), null, lv);
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
