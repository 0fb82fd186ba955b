package jp.co.prinera.fooop.connect.settings;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.settings.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.widget.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.init.activity.RegisterMemberActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeBirthdateActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeGenderActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeNicknameActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangePasswordActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeProfileImageActivity;
import jp.co.prinera.fooop.connect.settings.activity.MemberSettingActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;
import jp.co.prinera.fooop.connect.settings.activity.PictureCropActivity;
import jp.co.prinera.fooop.connect.withdraw.activity.WithdrawMemberActivity;

import org.junit.Test;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

/**
 * Member settings (my page → profile): the member's data as the server has it, and each change
 * saved on the server and shown in the list after it.
 */
public class MemberSettingTest extends AppTestCase {

	@Test
	public void showsTheMemberFromTheServerAndSavesNicknameAndPassword() {
		MemberSettingActivity settings = openMemberSetting(launchToHomeAsSakura());
		String shown = rowTexts(settings);
		assertTrue(shown, shown.contains("さくら"));
		assertTrue(shown, shown.contains("1992/03/03"));
		assertTrue(shown, shown.contains(settings.getString(R.string.common_female)));
		assertTrue(shown, shown.contains(SAKURA_PHONE));
		assertTrue(shown, shown.contains("100-0010-003"));
		assertFalse(settings.findViewById(R.id.unregistered_layout).isShown());

		// nickname
		tapRow(settings, settings.getString(R.string.common_nickname));
		Intent started = nextStarted(settings);
		ChangeNicknameActivity nickname = followFor(settings, started, ChangeNicknameActivity.class);
		assertEquals("さくら", ((TextView) nickname.findViewById(R.id.nickname)).getText().toString());
		type(nickname.findViewById(R.id.nickname), "さくらこ");
		submitAndReturn(settings, nickname, started, R.id.change, R.string.webapi_060_007_success);
		waitForList(settings, "さくらこ");
		assertTrue(iplass("member/searchMember", FocoAppPrefs.getSessionKey()).contains("さくらこ"));

		// password: old and new
		tapRow(settings, settings.getString(R.string.common_password));
		started = nextStarted(settings);
		ChangePasswordActivity password = followFor(settings, started, ChangePasswordActivity.class);
		type(password.findViewById(R.id.old_password), SAKURA_PASSWORD);
		type(password.findViewById(R.id.new_password), "saku9999");
		type(password.findViewById(R.id.new_password_confirm), "saku9999");
		submitAndReturn(settings, password, started, R.id.change, R.string.webapi_060_004_success);
		assertTrue(authMember("saku9999").contains("sessionKey"));
		assertTrue(authMember(SAKURA_PASSWORD).contains("EZ-006"));
	}

	@Test
	public void profileImageFromTheDefaultsOrAPickedAndCroppedPicture() throws Exception {
		MemberSettingActivity settings = openMemberSetting(launchToHomeAsSakura());

		// one of the server's default images
		tapRow(settings, settings.getString(R.string.common_profileimage));
		Intent started = nextStarted(settings);
		ChangeProfileImageActivity change = followFor(settings, started, ChangeProfileImageActivity.class);
		final GridView grid = (GridView) change.findViewById(R.id.profile_grid);
		waitFor("default profile images", () -> grid.getChildCount() > 1
				&& ((WebImageView) grid.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		assertFalse(change.findViewById(R.id.change).isEnabled());
		grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
		idle();
		submitAndReturn(settings, change, started, R.id.change, R.string.webapi_060_007_success);
		assertTrue(iplass("member/searchMember", FocoAppPrefs.getSessionKey()).contains("/cdn/img/profile2.png"));

		// a picture from the gallery, cropped
		tapRow(settings, settings.getString(R.string.common_profileimage));
		started = nextStarted(settings);
		change = followFor(settings, started, ChangeProfileImageActivity.class);
		tap(change.findViewById(R.id.camera_roll));
		Intent gallery = nextStarted(change);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picture = galleryPicture();
		shadowOf(change).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
		Intent cropIntent = nextStarted(change);
		assertEquals(PictureCropActivity.class.getName(), cropIntent.getComponent().getClassName());
		assertEquals(picture, cropIntent.getData());
		final PictureCropActivity crop = start(PictureCropActivity.class, cropIntent);
		waitFor("the picture in the crop view", () -> ((android.widget.ImageView) crop.findViewById(R.id.crop_image)).getDrawable() != null);
		tap(crop.findViewById(R.id.ok_button));
		deliverResult(change, crop, cropIntent);
		assertTrue(change.findViewById(R.id.change).isEnabled());
		submitAndReturn(settings, change, started, R.id.change, R.string.webapi_060_007_success);
		String member = iplass("member/searchMember", FocoAppPrefs.getSessionKey());
		assertTrue(member, member.contains("/cdn/upload/profile-1000010003-"));
	}

	@Test
	public void nonMemberIsOfferedRegistrationAndSetsBirthdateAndGender() {
		MemberSettingActivity settings = openMemberSetting(launchToHomeAsNonMember());
		assertTrue(settings.findViewById(R.id.unregistered_layout).isShown());
		tap(settings.findViewById(R.id.register));
		assertEquals(RegisterMemberActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		String shown = rowTexts(settings);
		assertFalse(shown, shown.contains(settings.getString(R.string.common_phonenumber)));

		// birthdate and gender can be registered while unset
		tapRow(settings, settings.getString(R.string.common_birthdate));
		Intent started = nextStarted(settings);
		ChangeBirthdateActivity birthdate = followFor(settings, started, ChangeBirthdateActivity.class);
		assertFalse(birthdate.findViewById(R.id.change).isEnabled());
		tap(birthdate.findViewById(R.id.birthdate));
		pickDate(1995, 4, 5);
		assertEquals("1995/05/05", ((TextView) birthdate.findViewById(R.id.birthdate)).getText().toString());
		submitAndReturn(settings, birthdate, started, R.id.change, R.string.webapi_060_007_success);
		waitForList(settings, "1995/05/05");

		tapRow(settings, settings.getString(R.string.common_gender));
		started = nextStarted(settings);
		ChangeGenderActivity gender = followFor(settings, started, ChangeGenderActivity.class);
		tap(gender.findViewById(R.id.gender_male));
		submitAndReturn(settings, gender, started, R.id.change, R.string.webapi_060_007_success);
		waitForList(settings, settings.getString(R.string.common_male));

		String member = iplass("member/searchMember", FocoAppPrefs.getSessionKey());
		assertTrue(member, member.contains("\"nonMemberBirthday\":\"19950505") && member.contains("\"nonMemberSex\":\"1\""));
		// once set, both rows only show their value
		assertEquals(View.GONE, row(settings, settings.getString(R.string.common_birthdate)).findViewById(R.id.change_button).getVisibility());
		assertEquals(View.GONE, row(settings, settings.getString(R.string.common_gender)).findViewById(R.id.change_button).getVisibility());
	}

	@Test
	public void withdrawalEndsTheMembershipAndStartsOver() {
		MemberSettingActivity settings = openMemberSetting(launchToHomeAsSakura());
		String oldApplicationId = FocoAppPrefs.getApplicationId();
		tapRow(settings, settings.getString(R.string.common_withdraw));
		Intent started = nextStarted(settings);
		WithdrawMemberActivity withdraw = followFor(settings, started, WithdrawMemberActivity.class);
		submitAndReturn(settings, withdraw, started, R.id.withdraw, R.string.webapi_060_014_success);
		Activity foco = follow(settings, FocoActivity.class);
		assertNull(FocoAppPrefs.getSessionKey());
		assertNull(FocoAppPrefs.getMemberId());
		assertNotNull(FocoAppPrefs.getApplicationId());
		assertNotEquals(oldApplicationId, FocoAppPrefs.getApplicationId());
		assertTrue(authMember(SAKURA_PASSWORD).contains("EZ-011"));
		idleFor(1500);
		follow(foco, LoginActivity.class);
	}

	@Test
	public void changesWithBadValuesAreRefused() {
		MemberSettingActivity settings = openMemberSetting(launchToHomeAsSakura());

		// a nickname of blanks: refused on the screen
		tapRow(settings, settings.getString(R.string.common_nickname));
		Intent started = nextStarted(settings);
		ChangeNicknameActivity nickname = followFor(settings, started, ChangeNicknameActivity.class);
		type(nickname.findViewById(R.id.nickname), "   ");
		tap(nickname.findViewById(R.id.change));
		assertEquals(nickname.getString(R.string.common_invalid_nickname), waitForMessage());
		pressOk();
		type(nickname.findViewById(R.id.nickname), "1234567890123456");
		assertFalse("16 characters", nickname.findViewById(R.id.change).isEnabled());
		assertFalse(nickname.isFinishing());
		nickname.finish();
		deliverResult(settings, nickname, started);

		// a wrong old password: refused by the server, the password stays
		tapRow(settings, settings.getString(R.string.common_password));
		started = nextStarted(settings);
		ChangePasswordActivity password = followFor(settings, started, ChangePasswordActivity.class);
		type(password.findViewById(R.id.old_password), "wrong999");
		type(password.findViewById(R.id.new_password), "saku9999");
		type(password.findViewById(R.id.new_password_confirm), "saku9998");
		tap(password.findViewById(R.id.change));
		assertEquals(password.getString(R.string.change_password_error_password_unmatch), waitForMessage());
		pressOk();
		type(password.findViewById(R.id.new_password_confirm), "saku9999");
		tap(password.findViewById(R.id.change));
		assertEquals(password.getString(R.string.webapi_060_004_failed), waitForMessage());
		pressOk();
		assertFalse(password.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(password).getResultCode());
		assertTrue(authMember(SAKURA_PASSWORD).contains("sessionKey"));
		assertTrue(iplass("member/searchMember", FocoAppPrefs.getSessionKey()).contains("さくら"));
	}

	@Test
	public void anImageTakenOffTheScreenWhileLoadingShowsWhenPutBackWithTheSameUrl() {
		MemberSettingActivity settings = openMemberSetting(launchToHomeAsSakura());
		tapRow(settings, settings.getString(R.string.common_profileimage));
		ChangeProfileImageActivity change = followFor(settings, nextStarted(settings), ChangeProfileImageActivity.class);
		final GridView grid = (GridView) change.findViewById(R.id.profile_grid);
		waitFor("default profile images", () -> grid.getChildCount() > 1
				&& ((WebImageView) grid.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		String url = ((WebImageView) grid.getChildAt(1)).getUrl();
		String cache = com.zalsavel.pochi.AppDir.getDownloadCacheDir().getPath();

		// an image view leaves the window while its image loads, comes back and is given the same image
		final WebImageView image = new WebImageView(change);
		android.view.ViewGroup root = (android.view.ViewGroup) change.findViewById(android.R.id.content);
		root.addView(image, 100, 100);
		image.setImageURL(url, cache);
		root.removeView(image);
		root.addView(image, 100, 100);
		image.setImageURL(url, cache);
		waitFor("the image shown", () -> image.getDrawable() instanceof BitmapDrawable);
	}

	/** Leaving the profile image screen while its default images load (held back, as on a slow line) and coming back: they are listed. */
	@Test
	public void comingBackWhileTheDefaultImagesLoadListsThem() {
		MemberSettingActivity settings = openMemberSetting(launchToHomeAsSakura());
		java.util.concurrent.CountDownLatch line = holdRequests();
		tapRow(settings, settings.getString(R.string.common_profileimage));
		ChangeProfileImageActivity change = followFor(settings, nextStarted(settings), ChangeProfileImageActivity.class);
		leave(change);
		line.countDown();
		controller(change).start().resume();
		final GridView grid = (GridView) change.findViewById(R.id.profile_grid);
		waitFor("default profile images", () -> grid.getChildCount() > 1);
		assertEquals(View.GONE, change.findViewById(R.id.loading_text).getVisibility());
	}

	/** Leaving the member settings while the member loads (held back) and coming back: the rows are shown. */
	@Test
	public void comingBackWhileTheMemberLoadsShowsTheRows() {
		MyPageActivity myPage = openMyPage(launchToHomeAsSakura());
		java.util.concurrent.CountDownLatch line = holdRequests();
		tapRow(myPage, myPage.getString(R.string.common_profile));
		final MemberSettingActivity settings = follow(myPage, MemberSettingActivity.class);
		leave(settings);
		line.countDown();
		controller(settings).start().resume();
		waitFor("the member from the server", () -> listOf(settings).getAdapter() != null && showingDialog() == null);
		assertTrue(rowTexts(settings).contains("さくら"));
	}

	/** A picture the gallery hands over as a file (no media row to read its orientation from): it is shown to crop. */
	@Test
	public void aPictureGivenAsAFileIsShownToCrop() throws Exception {
		galleryPicture();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
		final PictureCropActivity crop = startPastLauncher(PictureCropActivity.class,
				PictureCropActivity.createIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(picked), out));
		waitFor("the picture in the crop view", () -> ((android.widget.ImageView) crop.findViewById(R.id.crop_image)).getDrawable() != null);
	}

	// ------------------------------------------------------------------------------------------

	/** Follows a screen started for a result, keeping the intent for deliverResult. */
	private static <T extends Activity> T followFor(Activity from, Intent started, Class<T> cls) {
		assertEquals(cls.getName(), started.getComponent().getClassName());
		leave(from);
		return start(cls, started);
	}

	private static void waitForList(final Activity a, final String text) {
		waitFor(text + " in the list", () -> rowTexts(a).contains(text));
	}

	private static String authMember(String password) {
		return iplass("member/authMember", "", "uuid", FocoAppPrefs.getApplicationId(), "phone", SAKURA_PHONE,
				"password", AccountClient.getEncryptPasswardString(password), "osGroup", "2");
	}

	/** A 300x200 PNG served by a gallery (content: Uri with the MediaStore orientation column). */
	private static Uri galleryPicture() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.ORANGE);
		g.fillRect(0, 0, 300, 200);
		g.dispose();
		javax.imageio.ImageIO.write(img, "png", png);
		Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
		return Uri.parse("content://" + Gallery.AUTHORITY + "/images/1");
	}

	/** Plays the device's gallery: serves the picked file and its orientation. */
	public static class Gallery extends ContentProvider {
		static final String AUTHORITY = "test.gallery";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.ORIENTATION});
			c.addRow(new Object[] {0});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.png"), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
