package jp.co.prinera.fooop.connect.parkingspace;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.map.MallSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoLocationManager;
import com.zalsavel.pochi.floornavi.Navigator;
import com.zalsavel.pochi.floornavi.models.Node;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.parkingspace.activity.ParkingSpaceActivity;

import org.junit.Test;


/**
 * The parking space map: the floor list, saving the current position as the car's place, the
 * route back to it, and deleting it once there.
 */
public class ParkingSpaceTest extends AppTestCase {

	@Test
	public void savesTheCarsPlaceRoutesBackAndDeletesItOnArrival() {
		addSensors();
		final ParkingSpaceActivity parking = openAsMember("showParkingSpace:", ParkingSpaceActivity.class);
		final View navigate = parking.findViewById(R.id.parking_navigation);
		assertFalse("nothing saved yet", navigate.isEnabled());
		// without a position there is nothing to save
		tap(parking.findViewById(R.id.parking_save));
		assertEquals(parking.getString(R.string.parking_save_disable), waitForMessage());
		pressOk();

		// the floor list: 1F
		tap(parking.findViewById(R.id.parking_map_switch));
		chooseFloor(parking, "1F");
		waitFor("1F", () -> "1F".equals(((TextView) parking.findViewById(R.id.floor_name)).getText().toString()));

		// standing at the east end of the mall (40 m south, 90 m east: pixel 900, 400), saving the place
		waitFor("positioning", () -> positioningStarted());
		final FocoLocationManager here = parking.getLocationManager();
		waitFor("a position on 1F", () -> {
			scan(1, 40, 90);
			return here.getCurrentPosition() != null && here.getCurrentPosition().first.x > 800;
		});
		tap(parking.findViewById(R.id.parking_save));
		pressDialogButton(parking.getString(R.string.parking_ok));
		assertEquals(1, FocoAppPrefs.getKeyParkingArea());
		assertTrue(FocoAppPrefs.getKeyParkingLatitude() != 0f);
		assertTrue(navigate.isEnabled());

		// far away on the west side, the route leads back to the car on 1F
		waitFor("a position by the cafe", () -> {
			scan(1, 40, 22.5);
			return here.getCurrentPosition().first.x < 400;
		});
		tap(navigate);
		final Navigator navigator = (Navigator) field(parking, "navigator");
		waitFor("a route", () -> navigator.getCurrentRoute() != null);
		List<Node> nodes = navigator.getCurrentRoute().getNodes();
		assertEquals("1F", nodes.get(nodes.size() - 1).getArea().getFloor());
		assertTrue(nodes.get(nodes.size() - 1).getPos().x > 800);

		// back at the car: arrived, the saved place may be deleted
		waitFor("arrival", () -> {
			scan(1, 40, 90);
			return navigator.getCurrentRoute() == null;
		});
		pressDialogButton(parking.getString(R.string.parking_ok));
		assertEquals(0f, FocoAppPrefs.getKeyParkingLatitude(), 0f);
		assertFalse(navigate.isEnabled());
	}

	/** Taps the button with the label on the showing button dialog (CustomButtonDialog). */
	static void pressDialogButton(String label) {
		waitFor("a dialog", () -> showingDialog() != null && showingDialog().findViewById(R.id.button_layout) != null);
		Dialog d = showingDialog();
		ViewGroup buttons = (ViewGroup) d.findViewById(R.id.button_layout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				tap(buttons.getChildAt(i));
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + dialogText(d));
	}
}
