package jp.co.prinera.fooop.connect.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void messageIsNotifiedAndItsTapOpensTheNamedInformationList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the extras of a GCM message
		Intent gcm = new Intent(app, GCMIntentService.class);
		gcm.putExtra("message", "新しいお知らせが2件あります");
		gcm.putExtra("type", "C01");
		gcm.putExtra("ids", "[\"501\",\"502\"]");
		Robolectric.buildService(GCMIntentService.class, gcm).create().get().onHandleIntent(gcm);

		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("新しいお知らせが2件あります", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		all.get(0).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(InformationListActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra(GCMIntentService.CALLED_PUSH_FLAG, false));
		assertEquals(2, opened.getStringArrayExtra("idList").length);
	}

	@Test
	public void messageWithoutIdsIsNotifiedAndItsTapOpensTheInformationList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent(app, GCMIntentService.class);
		gcm.putExtra("message", "新しいお知らせがあります");
		gcm.putExtra("type", "C01");
		Robolectric.buildService(GCMIntentService.class, gcm).create().get().onHandleIntent(gcm);

		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, all.size());
		all.get(0).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(InformationListActivity.class.getName(), opened.getComponent().getClassName());
	}
}
