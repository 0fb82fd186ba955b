package jp.co.prinera.fooop.connect.scanning;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.scanning.activity.ReadQrActionActivity;
import jp.co.prinera.fooop.connect.scanning.activity.ReadQrActivity;
import jp.co.prinera.fooop.connect.scanning.activity.ReadQrMenuActivity;

import org.junit.Test;


import standin.StandInServer;

/**
 * QR codes from the global menu: the scanner hands a shop's QR code to the server, the result
 * shows time, amount, shop and points; a code scanned twice is refused with the code's text.
 */
public class ReadQrTest extends AppTestCase {

	private static final String SHOP_201 = StandInServer.BASE + "/cdn/qr/shop-201";

	@Test
	public void memberScansAShopCodeThenTheSameCodeIsRefused() throws Exception {
		NewsFeedActivity home = launchToHomeAsMember();
		ReadQrMenuActivity menu = openFromMenu(home, "readQr:", ReadQrMenuActivity.class);
		ReadQrActivity scanner = follow(menu, ReadQrActivity.class);
		assertTrue(menu.isFinishing());

		assertTrue(scanner.decodeFrame(qrCode(SHOP_201)));
		assertEquals(View.VISIBLE, scanner.findViewById(R.id.processed).getVisibility());
		ReadQrActionActivity result = follow(scanner, ReadQrActionActivity.class);
		assertTrue(scanner.isFinishing());
		ListView shop = (ListView) result.findViewById(R.id.list_view_shop);
		String shopRows = rowTexts(shop);
		assertTrue(shopRows, shopRows.matches("(?s)" + result.getString(R.string.scan_label_1) + "/\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d\n.*"));
		assertTrue(shopRows, shopRows.contains(result.getString(R.string.scan_label_2) + "/1000"));
		assertTrue(shopRows, shopRows.contains(result.getString(R.string.scan_label_3) + "/カフェ・ミント"));
		assertEquals(result.getString(R.string.scan_label_4) + "/10\n", rowTexts((ListView) result.findViewById(R.id.list_view_point)));

		// back to the scanner, the same code again
		tap(result.findViewById(R.id.back_button));
		ReadQrActivity again = follow(result, ReadQrActivity.class);
		assertTrue(again.decodeFrame(qrCode(SHOP_201)));
		ReadQrActionActivity refused = follow(again, ReadQrActionActivity.class);
		TextView error = (TextView) refused.findViewById(R.id.error_msg);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(refused.getString(R.string.scan_error_ez021), error.getText().toString());
		assertEquals(View.GONE, refused.findViewById(R.id.list_view_shop).getVisibility());
	}

	/** A camera frame showing the QR code of the text (made with zxing core's writer). */
	private static Bitmap qrCode(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int[] pixels = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
		return b;
	}
}
