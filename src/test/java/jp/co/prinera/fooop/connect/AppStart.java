package jp.co.prinera.fooop.connect;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.prinera.fooop.connect.init.activity.TouAgreementActivity;

import org.junit.Test;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: its name does not end in Test). Starts the stand-in
 * server, launches the app from the manifest's launcher under Robolectric as a user would, prints
 * the screen it reached with its visible texts and writes a screenshot (PNG).
 * <p>
 * -Dscreen= (none) the screen the launcher reaches by itself on a fresh install (terms of use);
 * login (terms agreed, what's new seen); home (member 09011110001 logged in, loading done);
 * guest (non-member login, loading done). -Dshot=path.png (default app-start.png in the build directory).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

	@Test
	public void run() throws IOException, InterruptedException {
		String screen = System.getProperty("screen", "");
		Activity shown;
		switch (screen) {
		case "":
			Activity foco = launch();
			idleFor(1500);
			shown = start(TouAgreementActivity.class, nextStarted(foco));
			finishTermsPage(shown);
			break;
		case "login":
			shown = launchToLogin();
			break;
		case "home":
			shown = launchToHomeAsMember();
			jp.co.prinera.fooop.connect.news.FeedTestSupport.waitForFeed((jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity) shown);
			break;
		case "guest":
			shown = finishLoading(loginNonMember(launchToLogin()));
			break;
		default:
			throw new IllegalArgumentException("screen: (none), login, home or guest; not " + screen);
		}
		// let the screen's own requests (lists, images) finish
		waitFor("the screen's requests", () -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// and give the image loader's workers time to show the images
		for (int i = 0; i < 20; i++) {
			idleFor(250);
			Thread.sleep(50);
		}

		Dialog dialog = showingDialog();
		if (dialog != null && ownerOf(dialog) != shown) {
			dialog = null;
		}
		System.out.println("SCREEN: " + shown.getClass().getName());
		System.out.println(texts(shown.getWindow().getDecorView()));
		if (dialog != null) {
			System.out.println("DIALOG:");
			System.out.println(dialogText(dialog));
		}
		File png = System.getProperty("shot") != null ? new File(System.getProperty("shot")) : new File(buildDir(), "app-start.png");
		writeScreenshot(shown, dialog, png);
		System.out.println("SCREENSHOT: " + png.getAbsolutePath());
		tearDown();
	}

	/** The build directory (where test-classes is), else target/. */
	private static File buildDir() {
		String cp = System.getProperty("java.class.path", "");
		for (String entry : cp.split(File.pathSeparator)) {
			if (entry.endsWith("test-classes")) {
				return new File(entry).getParentFile();
			}
		}
		return new File("target");
	}

	/** Draws the activity's window (and a dialog over it, dimmed behind) into a PNG. */
	private static void writeScreenshot(Activity activity, Dialog dialog, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
		int h = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		File dir = png.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
