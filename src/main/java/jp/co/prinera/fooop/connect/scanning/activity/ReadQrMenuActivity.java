/*
 * A menu entry that immediately opens the QR scanner and finishes itself, so this screen never
 * stays on the back stack.
 */
package jp.co.prinera.fooop.connect.scanning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;

public class ReadQrMenuActivity extends GlobalMenuActivity{

    public static Intent createIntent(Context context) {
        return new Intent(context, ReadQrMenuActivity.class);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//QR読取画面に遷移
        Intent intent = ReadQrActivity.createIntent(this);
        startActivity(intent);
        finish();
	}
}
