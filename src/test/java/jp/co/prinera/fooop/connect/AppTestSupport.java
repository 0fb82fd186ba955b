package jp.co.prinera.fooop.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.maputil.LocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.init.activity.TouAgreementActivity;
import jp.co.prinera.fooop.connect.init.process.RegisterGeofenceProcess;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Shared test harness: brings the app, started from the manifest's launcher, to a given state the
 * way a user would, against the stand-in server. Not a test itself.
 */
public final class AppTestSupport {

	public static final String MEMBER_PHONE = "09011110001";
	public static final String MEMBER_PASSWORD = "pass1234";

	/** default wait for background work (HTTP, AsyncTask, loader threads) */
	public static final long TIMEOUT_MS = 20000;

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
			new IdentityHashMap<Activity, ActivityController<? extends Activity>>();

	private AppTestSupport() {
	}

	/** Starts the stand-in server (once per JVM) and puts its data back to the data files. */
	public static void startServer() {
		StandInServer.start();
		StandInServer.reset();
		clearImageQueue();
	}

	/** The image loader's workers are static (shared by all tests): drops the images still queued. */
	private static void clearImageQueue() {
		try {
			java.lang.reflect.Field queue = com.zalsavel.widget.WebImageManager.class.getDeclaredField("queue");
			queue.setAccessible(true);
			((java.util.Collection<?>) queue.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Call from @After: pauses and destroys every activity built here (LoadingActivity and the
	 * screens cancel their requests), drops the images still queued for them, waits for the
	 * AsyncTasks and the app's own workers still running, so that no thread of this test calls into
	 * the next test's application (with a session key the reset server no longer knows) or keeps
	 * the next test's images waiting, and puts back the static state a new process starts with.
	 */
	public static void tearDown() {
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(CONTROLLERS.values())) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		CONTROLLERS.clear();
		clearImageQueue();
		// quiet for several checks in a row: a finishing task may queue the next one
		final int[] quietChecks = {0};
		waitFor("background tasks", () -> {
			boolean quiet = tasksQuiet();
			quiet &= !workersBusy(true);
			quietChecks[0] = quiet ? quietChecks[0] + 1 : 0;
			return quietChecks[0] >= 5;
		});
		idle();
		// a new process: outside the site, no log upload asked for, and the indoor position is
		// logged at once (LogManager keeps the time of the last one in a static field)
		RegisterGeofenceProcess.started = false;
		LogManager.getInstance().setNowUpdate(false);
		setStatic(LogManager.class, "lastLogWriteTime", 0L);
		// and the indoor positioning without the listeners and the last position of this test
		LocationManager.getInstance().release();
		setStatic(LocationManager.class, "instance", null);
	}

	private static void setStatic(Class<?> cls, String field, Object value) {
		try {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Whether a worker thread of the app's statics is still at work:
	 * <ul>
	 * <li>the image loader's two workers wait up to 3 × 30 s for the size of a view that is never
	 * attached (a row built apart from its list, as the tests' adapter.getView(i, null, list) does:
	 * never attached, it is never "detached" either), and the next tests' images would wait
	 * behind them. An interrupt ends that wait, as the loader provides;</li>
	 * <li>LogManager's worker writes the items queued as the screens closed and may start an
	 * upload, with this test's session key, after the AsyncTasks have gone quiet.</li>
	 * </ul>
	 * Only the threads of this sandbox count (they were started with its class loader); the image
	 * workers only with imageWorkers.
	 */
	private static boolean workersBusy(boolean imageWorkers) {
		boolean busy = false;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey().getContextClassLoader() != AppTestSupport.class.getClassLoader()) {
				// a worker of another sandbox (another Robolectric configuration)
				continue;
			}
			StackTraceElement[] stack = e.getValue();
			for (int i = 0; i < stack.length; i++) {
				String cls = stack[i].getClassName();
				String method = stack[i].getMethodName();
				if (imageWorkers && cls.equals("com.zalsavel.widget.WebImageManager$WebImageWorker")
						&& (method.equals("doDecode") || method.equals("doDownload"))) {
					e.getKey().interrupt();
					busy = true;
					break;
				}
				if (cls.equals("jp.co.prinera.fooop.connect.log.LogManager$LogWorker") && method.equals("run")) {
					// idle when it waits in queue.take()
					busy |= !(i > 0 && stack[i - 1].getClassName().equals("java.util.concurrent.LinkedBlockingQueue")
							&& stack[i - 1].getMethodName().equals("take"));
					break;
				}
			}
		}
		return busy;
	}

	/**
	 * Waits until LogManager's worker is through with the items taken so far (written, upload
	 * decided), as time passes on a phone before the user's next move.
	 */
	public static void waitForLogWorker() {
		waitFor("the log worker", () -> !workersBusy(false));
	}

	// ------------------------------------------------------------------------------------------
	// looper and threads
	// ------------------------------------------------------------------------------------------

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the main looper's clock by ms, running the delayed tasks falling due. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper (and lets background threads run) until cond holds; fails after TIMEOUT_MS. */
	public static void waitFor(String what, BooleanSupplier cond) {
		waitFor(what, cond, TIMEOUT_MS);
	}

	public static void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// delayed posts (timers of a few ms) fall due as real time passes
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Whether no AsyncTask (the app's requests and DB work, run one after another) is running or queued. */
	private static boolean tasksQuiet() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/**
	 * Waits until the screen's requests have come back and their answers are shown (no AsyncTask
	 * for several checks in a row, the main looper idled between them), as a user waits for a
	 * screen to fill in before using it; then until cond holds. On a busy machine a request may
	 * still be queued when the view already looks right (a layout's default), and its answer would
	 * then reset the view after the test's step.
	 */
	public static void waitForAnswers(String what, BooleanSupplier cond) {
		final int[] quietChecks = {0};
		waitFor(what, () -> {
			quietChecks[0] = tasksQuiet() ? quietChecks[0] + 1 : 0;
			return quietChecks[0] >= 3 && cond.getAsBoolean();
		});
	}

	// ------------------------------------------------------------------------------------------
	// activities
	// ------------------------------------------------------------------------------------------

	/** The manifest's launcher intent for this package (FocoActivity). */
	public static Intent launcherIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertTrue("no launcher in the manifest", !found.isEmpty());
		for (ResolveInfo ri : found) {
			if (ri.activityInfo.name.startsWith(RuntimeEnvironment.getApplication().getPackageName())) {
				return new Intent(main).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
		}
		ResolveInfo ri = found.get(0);
		return new Intent(main).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	}

	/** Launches the app from the manifest's launcher (create, start, resume, visible). */
	public static Activity launch() {
		deviceSettingsOn();
		Intent intent = launcherIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A device as most are: location (GPS and network) and Wi-Fi switched on. */
	public static void deviceSettingsOn() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(true);
	}

	/** Builds and shows an activity of the app with the given intent (null: a plain one). */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		c.setup();
		CONTROLLERS.put(c.get(), c);
		idle();
		return c.get();
	}

	/** Shows a screen directly, as if reached after the launcher (BaseActivity sends to FocoActivity before that). */
	public static <T extends Activity> T startPastLauncher(Class<T> cls, Intent intent) {
		FocoApp.getInstance().setIsFirstStartUp(false);
		return start(cls, intent);
	}

	/** The controller of an activity built here. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T activity) {
		return (ActivityController<T>) CONTROLLERS.get(activity);
	}

	/** The next activity `from` started, or null. */
	public static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Follows the next activity `from` started: checks its class, pauses and stops `from` (as
	 * Android does) and builds the new one. Waits (idling) until `from` has started one.
	 */
	public static <T extends Activity> T follow(final Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null;
		});
		assertEquals("started " + next[0], expected.getName(),
				next[0].getComponent() == null ? null : next[0].getComponent().getClassName());
		leave(from);
		return start(expected, next[0]);
	}

	/** Pauses and stops an activity built here (and destroys it if it finished). */
	public static void leave(Activity activity) {
		ActivityController<? extends Activity> c = CONTROLLERS.get(activity);
		if (c == null) {
			return;
		}
		if (!activity.isFinishing()) {
			c.pause().stop();
		} else {
			c.pause().stop().destroy();
			CONTROLLERS.remove(activity);
		}
		idle();
	}

	/**
	 * Taps the button that sends a form `caller` started for a result, checks the server's
	 * success message, taps OK and hands the form's result back to `caller`.
	 */
	public static void submitAndReturn(Activity caller, Activity form, Intent started, int buttonId, int successMessageId) {
		tap(form.findViewById(buttonId));
		assertEquals(form.getString(successMessageId), waitForMessage());
		pressOk();
		deliverResult(caller, form, started);
	}

	/** Hands the result of a finished activity started for a result back to its caller. */
	public static void deliverResult(Activity caller, Activity finished, Intent startedIntent) {
		assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
		shadowOf(caller).receiveResult(startedIntent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		leave(finished);
		ActivityController<? extends Activity> c = CONTROLLERS.get(caller);
		if (c != null && !caller.isFinishing()) {
			c.start().resume();
		}
		idle();
	}

	// ------------------------------------------------------------------------------------------
	// the user's steps from the launcher
	// ------------------------------------------------------------------------------------------

	/** Launcher → (splash) → terms of use: agrees, returns to FocoActivity. Returns FocoActivity. */
	public static Activity launchAndAgree() {
		Activity foco = launch();
		idleFor(1500);
		Intent touIntent = nextStarted(foco);
		assertNotNull("FocoActivity started nothing", touIntent);
		assertEquals(TouAgreementActivity.class.getName(), touIntent.getComponent().getClassName());
		TouAgreementActivity tou = start(TouAgreementActivity.class, touIntent);
		finishTermsPage(tou);
		tou.findViewById(R.id.agree_button).performClick();
		idle();
		deliverResult(foco, tou, touIntent);
		return foco;
	}

	/** Robolectric's WebView loads nothing: tells the terms page's client the page has finished. */
	public static void finishTermsPage(Activity tou) {
		WebView web = (WebView) tou.findViewById(R.id.aggrement_webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		idle();
	}

	/** From a fresh install up to the login screen: agree, skip what's new. */
	public static LoginActivity launchToLogin() {
		Activity foco = launchAndAgree();
		WelComeActivity welcome = follow(foco, WelComeActivity.class);
		pressWhatsNewStart(welcome);
		Activity foco2 = follow(welcome, FocoActivity.class);
		idleFor(1500);
		return follow(foco2, LoginActivity.class);
	}

	/** Pages through what's new (as swipes do) to the last page and taps its start button. */
	public static void pressWhatsNewStart(WelComeActivity welcome) {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.whatsnew_viewpager);
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			idle();
		}
		welcome.findViewById(R.id.whats_new_start_btn).performClick();
		idle();
	}

	/** Types phone and password into the login screen and taps login. */
	public static void typeLogin(LoginActivity login, String phone, String password) {
		((TextView) login.findViewById(R.id.phonenumber)).setText(phone);
		((TextView) login.findViewById(R.id.password)).setText(password);
		idle();
		login.findViewById(R.id.login).performClick();
		idle();
	}

	/** Logs in as member 1000010001 and returns the LoadingActivity it leads to. */
	public static LoadingActivity loginMember(LoginActivity login) {
		typeLogin(login, MEMBER_PHONE, MEMBER_PASSWORD);
		return follow(login, LoadingActivity.class);
	}

	/** Logs in as a non-member and returns the LoadingActivity it leads to. */
	public static LoadingActivity loginNonMember(LoginActivity login) {
		login.findViewById(R.id.temporary).performClick();
		idle();
		return follow(login, LoadingActivity.class);
	}

	/**
	 * Runs the loading screen to its end, confirming the download dialog, and returns the home
	 * screen (settled, see settleHome).
	 */
	public static NewsFeedActivity finishLoading(final LoadingActivity loading) {
		final long end = System.currentTimeMillis() + 4 * TIMEOUT_MS;
		while (true) {
			idle();
			Intent next = shadowOf(loading).peekNextStartedActivity();
			if (next != null) {
				break;
			}
			Dialog d = showingDialog();
			View ok = d == null || ownerOf(d) != loading ? null : d.findViewById(R.id.btnOK);
			if (ok != null && ok.getVisibility() == View.VISIBLE) {
				View cancel = d.findViewById(R.id.btnCancel);
				if (cancel != null && cancel.getVisibility() == View.VISIBLE) {
					fail("loading failed: " + dialogText(d));
				}
				ok.performClick();
				idle();
			}
			if (System.currentTimeMillis() > end) {
				fail("loading did not finish: " + ((TextView) loading.findViewById(R.id.progress_text)).getText());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return settleHome(follow(loading, NewsFeedActivity.class));
	}

	/**
	 * The first home screen after agreeing asks to switch on Bluetooth (a system screen started
	 * for a result): answers it as a user allowing it, so that the home screen is left alone.
	 */
	public static NewsFeedActivity settleHome(NewsFeedActivity home) {
		Intent next = shadowOf(home).peekNextStartedActivity();
		if (next != null && android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
			shadowOf(home).getNextStartedActivity();
			shadowOf(home).receiveResult(next, Activity.RESULT_OK, null);
			idle();
		}
		return home;
	}

	/** Fresh install → agree → what's new → member login → loading → home. */
	public static NewsFeedActivity launchToHomeAsMember() {
		return finishLoading(loginMember(launchToLogin()));
	}

	/** Fresh install → agree → what's new → non-member login → loading → home. */
	public static NewsFeedActivity launchToHomeAsNonMember() {
		return finishLoading(loginNonMember(launchToLogin()));
	}

	/** The child activity of a TabBaseActivity/TabBaseGlobalMenuActivity tab (needs the shadows in robolectric.properties). */
	public static Activity tabChild(Activity tabScreen, String tag) {
		try {
			java.lang.reflect.Method m = findMethod(tabScreen.getClass(), "getLocalActivityManager");
			m.setAccessible(true);
			return ((android.app.LocalActivityManager) m.invoke(tabScreen)).getActivity(tag);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The TabHost of a TabBaseActivity/TabBaseGlobalMenuActivity. */
	public static android.widget.TabHost tabHost(Activity tabScreen) {
		try {
			java.lang.reflect.Method m = findMethod(tabScreen.getClass(), "getTabHost");
			m.setAccessible(true);
			return (android.widget.TabHost) m.invoke(tabScreen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static java.lang.reflect.Method findMethod(Class<?> c, String name) throws NoSuchMethodException {
		for (; c != null; c = c.getSuperclass()) {
			for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == 0) {
					return m;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	// ------------------------------------------------------------------------------------------
	// the user's hands
	// ------------------------------------------------------------------------------------------

	/** Taps a view as a user can: it must be shown and enabled. */
	public static void tap(View v) {
		assertNotNull("no such view", v);
		assertTrue("not shown: " + v, v.isShown());
		assertTrue("disabled: " + v, v.isEnabled());
		v.performClick();
		idle();
	}

	/** Types text into a text field (replacing what it holds). */
	public static void type(View field, String text) {
		assertNotNull("no such field", field);
		((TextView) field).setText(text);
		idle();
	}

	/** Taps the first link (URLSpan) of a laid-out TextView with a touch down/up on its text. */
	public static void tapLink(TextView tv) {
		android.text.Spanned text = (android.text.Spanned) tv.getText();
		android.text.style.URLSpan[] spans = text.getSpans(0, text.length(), android.text.style.URLSpan.class);
		assertTrue("no link in " + text, spans.length > 0);
		if (tv.getLayout() == null) {
			tv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		}
		android.text.Layout layout = tv.getLayout();
		int offset = (text.getSpanStart(spans[0]) + text.getSpanEnd(spans[0])) / 2;
		int line = layout.getLineForOffset(offset);
		float x = layout.getPrimaryHorizontal(offset) + tv.getTotalPaddingLeft() - tv.getScrollX();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop() - tv.getScrollY();
		long now = android.os.SystemClock.uptimeMillis();
		tv.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		tv.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Picks a date in the showing DatePickerDialog (month 0-based) and confirms it. */
	public static void pickDate(int year, int month, int day) {
		Dialog d = showingDialog();
		assertTrue("no date picker showing", d instanceof android.app.DatePickerDialog);
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) d;
		picker.updateDate(year, month, day);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for a dialog of the app (Message/FocoMessage) to show and returns its message text. */
	public static String waitForMessage() {
		waitFor("a message dialog", () -> showingDialog() != null && showingDialog().findViewById(R.id.tvMsg) != null);
		return ((TextView) showingDialog().findViewById(R.id.tvMsg)).getText().toString();
	}

	/** Taps OK on the showing message dialog. */
	public static void pressOk() {
		Dialog d = showingDialog();
		assertNotNull("no dialog showing", d);
		tap(d.findViewById(R.id.btnOK));
	}

	// ------------------------------------------------------------------------------------------
	// what is shown
	// ------------------------------------------------------------------------------------------

	/** The latest dialog if it is showing, else null. */
	public static Dialog showingDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The activity a dialog was made for (its context's base), or null. */
	public static Activity ownerOf(Dialog d) {
		android.content.Context c = d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The texts of the visible text views of a dialog, joined by newlines. */
	public static String dialogText(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/** The texts of the visible text views under a view, joined by newlines. */
	public static String texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return String.join("\n", out);
	}

	/** Holds back the app's requests (they run one after another) until the latch is counted down. */
	public static CountDownLatch holdRequests() {
		final CountDownLatch line = new CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				line.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return line;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
