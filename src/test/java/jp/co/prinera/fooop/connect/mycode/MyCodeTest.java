package jp.co.prinera.fooop.connect.mycode;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.mycode.activity.MyCodeActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.junit.Test;


import standin.StandInServer;

/**
 * My code from the title bar: the member's one-time key from the server shown as a QR code, which
 * a shop's terminal reads back to the member.
 */
public class MyCodeTest extends AppTestCase {

	@Test
	public void memberShowsTheOneTimeKeyAsAQrCodeAShopCanRead() throws Exception {
		// さくら: a member id of the service's length (10 digits), shown split as 100-0010-003
		LoginActivity login = launchToLogin();
		typeLogin(login, "09044440004", "pass4444");
		NewsFeedActivity home = settleHome(finishLoading(follow(login, LoadingActivity.class)));
		tap(home.findViewById(R.id.my_code_button));
		MyCodeActivity mycode = follow(home, MyCodeActivity.class);
		ImageView code = (ImageView) mycode.findViewById(R.id.mycode);
		waitFor("the QR code", () -> code.getVisibility() == View.VISIBLE && code.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, mycode.findViewById(R.id.progress_layout).getVisibility());
		assertEquals(View.GONE, mycode.findViewById(R.id.no_member_layout).getVisibility());
		assertEquals("100-0010-003", ((TextView) mycode.findViewById(R.id.member_id)).getText().toString());

		String key = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
		assertFalse(key.isEmpty());
		// the shop's terminal reads the key (the server refuses a key it did not give out)
		StandInServer.addPointsByOneTimeKey(key, 100, "マイコード");
	}

	/**
	 * Reads the QR code of a bitmap with zxing core's reader, as an image of the code alone (the
	 * app draws one pixel per module when the code is made before the layout has its width).
	 */
	private static String decode(Bitmap b) throws Exception {
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
