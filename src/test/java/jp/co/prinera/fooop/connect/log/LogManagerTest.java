package jp.co.prinera.fooop.connect.log;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.zalsavel.pochi.FocoAppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.prinera.fooop.connect.base.fetcher.VisitHistoryFetcher;
import jp.co.prinera.fooop.connect.base.model.VisitHistory;

import org.junit.Test;


import standin.StandInServer;

public class LogManagerTest extends AppTestCase {

	@Test
	public void actionLogIsUploadedAtTwentyLines() throws Exception {
		FocoAppPrefs.setMemberId("1000010001");
		LogManager log = LogManager.getInstance();
		final File file = new File(LogManager.getLogDir(), "fooop_connect.log");
		for (int i = 1; i <= 19; i++) {
			log.write("news_feed", "touch_item", Arrays.asList("C01", Integer.toString(i)));
		}
		waitFor("19 lines", () -> lines(file).size() == 19);
		String line = lines(file).get(18);
		assertTrue(line, line.matches("010000,2,[^,]*,1000010001,\\d+,news_feed,touch_item,C01,19"));
		assertTrue(StandInServer.uploads().isEmpty());

		log.write("news_feed", "touch_back", null);
		waitFor("the upload", () -> !file.exists());
		List<String> uploads = StandInServer.uploads();
		assertEquals(1, uploads.size());
		String[] upload = uploads.get(0).split(" ");
		assertEquals("logFile", upload[0]);
		assertEquals("fooop_connect.log", upload[1]);
		assertTrue(Integer.parseInt(upload[2]) > 19 * line.length());
	}

	@Test
	public void mapLogIsUploadedAtOnceWhenAskedTo() {
		LogManager log = LogManager.getInstance();
		final File file = new File(LogManager.getLogDir(), LogManager.getMapLogFileName());
		// as on leaving the site's geofence
		log.setNowUpdate(true);
		log.writeMapLog(new Point(120, 80), "101");
		waitFor("the upload", () -> !StandInServer.uploads().isEmpty() && !file.exists());
		List<String> uploads = StandInServer.uploads();
		assertEquals(1, uploads.size());
		assertTrue(uploads.get(0), uploads.get(0).matches("visitDataLogFile fooop_connect_map_\\d{8}\\.log 31"));
		assertFalse(file.exists());
	}

	@Test
	public void actionLogQueuedJustBeforeAMapLogGoesToTheActionLog() {
		FocoAppPrefs.setMemberId("1000010001");
		LogManager log = LogManager.getInstance();
		final File file = new File(LogManager.getLogDir(), "fooop_connect.log");
		final File mapFile = new File(LogManager.getLogDir(), LogManager.getMapLogFileName());
		// the twentieth line starts an upload; the next two lines are queued while it runs
		for (int i = 1; i <= 20; i++) {
			log.write("news_feed", "touch_item", Arrays.asList("C01", Integer.toString(i)));
		}
		log.write("news_feed", "touch_back", null);
		log.writeMapLog(new Point(120, 80), "101");
		waitFor("the upload and the map line", () -> !StandInServer.uploads().isEmpty() && lines(mapFile).size() >= 1);
		waitForLogWorker();
		assertEquals(1, StandInServer.uploads().size());
		List<String> actions = lines(file);
		assertEquals(actions.toString(), 1, actions.size());
		assertTrue(actions.get(0), actions.get(0).endsWith(",news_feed,touch_back,"));
		assertEquals(1, lines(mapFile).size());
	}

	@Test
	public void aVisitRegisteredWhileStoredVisitsAreSentIsSentOnceBesideThem() {
		// two visits stored after failed sends
		for (String device : new String[] {"B001", "B002"}) {
			VisitHistory v = new VisitHistory();
			v.setDeviceId(device);
			v.setVisitDate(new Date());
			assertTrue(v.save());
		}
		VisitHistoryFetcher fetcher = new VisitHistoryFetcher();
		CountDownLatch held = holdRequests();
		fetcher.registerVisitHistoriesInDB(new VisitHistoryFetcher.Callback() {});
		fetcher.registerVisitHistory("B003", new VisitHistoryFetcher.Callback() {});
		held.countDown();
		waitForAnswers("the sends", () -> true);

		List<String> devices = new ArrayList<String>();
		for (String visit : StandInServer.visits()) {
			devices.add(visit.split(" ")[1]);
		}
		Collections.sort(devices);
		assertEquals(Arrays.asList("B001", "B002", "B003"), devices);
		assertTrue(new VisitHistory().findAll().isEmpty());
	}

	private static List<String> lines(File f) {
		try {
			return f.exists() ? Files.readAllLines(f.toPath()) : Arrays.<String>asList();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
