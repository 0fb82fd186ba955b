package jp.co.prinera.fooop.connect;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app: the stand-in server is put back to its data files before each
 * test, and the app's screens and background work are stopped after it (so that nothing of one test
 * runs into the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startStandInServer() {
		AppTestSupport.startServer();
	}

	@After
	public void stopAppWork() {
		AppTestSupport.tearDown();
	}
}
