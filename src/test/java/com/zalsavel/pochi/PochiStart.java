package com.zalsavel.pochi;

import static jp.co.prinera.fooop.connect.AppTestSupport.dialogText;
import static jp.co.prinera.fooop.connect.AppTestSupport.follow;
import static jp.co.prinera.fooop.connect.AppTestSupport.ownerOf;
import static jp.co.prinera.fooop.connect.AppTestSupport.showingDialog;
import static jp.co.prinera.fooop.connect.AppTestSupport.start;
import static jp.co.prinera.fooop.connect.AppTestSupport.tap;
import static jp.co.prinera.fooop.connect.AppTestSupport.tearDown;
import static jp.co.prinera.fooop.connect.AppTestSupport.texts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalsavel.pochi.floornavi.FloorNaviActivity;
import com.zalsavel.pochi.floornavi.loading.FloorNaviLoadingActivity;
import com.zalsavel.pochi.globalmap.GlobalMapActivity;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command for pochi's own app (not a test: its name does not end in Test), the
 * sibling of AppStart. Starts the stand-in server, launches PochiActivity from the manifest's
 * launcher under Robolectric as a user would and prints the screen it reached with its visible texts.
 * <p>
 * -Dscreen= (none) where a fresh install goes by itself (the agreement over the splash); map (agreed,
 * the device's user registered on the user server, the global map's list around the mall); floor
 * (the floor map of the mall, as a detail page's floor navigation opens it).
 */
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class PochiStart extends PochiTestCase {

	@Test
	public void run() {
		String screen = System.getProperty("screen", "");
		final Activity shown;
		switch (screen) {
		case "":
			shown = start(PochiActivity.class, PochiTestSupport.launcherIntent());
			PochiTestSupport.agreementButton((PochiActivity) shown, R.id.agree_button);
			break;
		case "map":
			PochiTestSupport.deviceAt(35.6246, 139.7392);
			final PochiActivity first = start(PochiActivity.class, PochiTestSupport.launcherIntent());
			tap(PochiTestSupport.agreementButton(first, R.id.agree_button));
			final GlobalMapActivity map = follow(first, GlobalMapActivity.class);
			tap(map.findViewById(R.id.tab_list_button));
			PochiTestSupport.listWith(map.findViewById(R.id.map_list_layout), "サンプルモール");
			shown = map;
			break;
		case "floor":
			FloorNaviLoadingActivity loading = start(FloorNaviLoadingActivity.class,
					FloorNaviLoadingActivity.createIntent(RuntimeEnvironment.getApplication(), "floornavi/1.zip", "1", null, null, false));
			shown = follow(loading, FloorNaviActivity.class);
			PochiTestSupport.frames(shown, 500);
			break;
		default:
			throw new IllegalArgumentException("screen: (none), map or floor; not " + screen);
		}

		Dialog dialog = showingDialog();
		if (dialog != null && ownerOf(dialog) != shown) {
			dialog = null;
		}
		View decor = shown.getWindow().getDecorView();
		System.out.println("SCREEN: " + shown.getClass().getName());
		System.out.println(texts(decor));
		if (dialog != null) {
			System.out.println("DIALOG:");
			System.out.println(dialogText(dialog));
		}
		tearDown();
	}
}
