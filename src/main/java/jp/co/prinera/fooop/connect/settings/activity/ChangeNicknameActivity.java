/*
 * Edits the user's nickname, prefilled from the saved preference. Each edit runs validate, which
 * removes line breaks from the text and enables the change button only for 1 to 15 characters.
 * Pressing the button hides the keyboard, checks the nickname with ValidationUtils and sends an
 * update held in mNetRequest behind a cancellable progress dialog. Success shows a message whose
 * dismissal returns RESULT_OK. onPause or cancelling the progress dialog aborts the request.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.util.ValidationUtils;
import jp.co.prinera.fooop.connect.log.LogManager;

public class ChangeNicknameActivity extends BaseActivity {
	private static final String TAG = ChangeNicknameActivity.class.getSimpleName();

	private IPLAssClient.RequestTask mNetRequest = null;

	public static Intent createIntent(Context context) {
		return new Intent(context, ChangeNicknameActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContentView(R.layout.change_nickname);
		showTitleLogo();
		setTitleBackButton();

		setResult(Activity.RESULT_CANCELED);

		EditText editText = (EditText) findViewById(R.id.nickname);
		// Registered before the prefill, so the setText below passes through validate.
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				validate();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// do nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// do nothing
			}
		});

		editText.setText(FocoAppPrefs.getNickname());

		Button button = (Button) findViewById(R.id.change);
		button.setEnabled(false);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance().write("nickname_change", "touch_change", null);
				onChange();
			}
		});

		// setEnabled(false) above disabled the button after the prefill had validated, so validation
		// is run again to restore the right state.
		validate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelRequestTask();
	}

	private void validate() {
		EditText editText = (EditText) findViewById(R.id.nickname);
		Button button = (Button) findViewById(R.id.change);
		if (editText.getText().length() > 0) {
			// strip line breaks from the entered nickname
			String tmpTextBefore = editText.getText().toString();
			// Removes CRLF, a lone CR and a lone LF alike; for example, "ab\r\ncd" becomes "abcd".
			String tmpTextAfter = tmpTextBefore.replaceAll("\\r\\n|\\r|\\n", "");
			if (!tmpTextBefore.equals(tmpTextAfter)) {
				// setText fires afterTextChanged again, but the nested pass finds no line breaks
				// and does not set the text, so the recursion stops after one level.
				editText.setText(tmpTextAfter);
			}

			// The limit applies to the stripped length. Fifteen characters enable the button and
			// sixteen disable it, and text made only of line breaks becomes empty and disables it
			// too.
			if (tmpTextAfter.length() == 0 || 15 < tmpTextAfter.length()) {
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
			}
		} else {
			button.setEnabled(false);
		}
	}

	private void onChange() {
		Log.d(TAG, "onChange()");
		EditText editText = (EditText) findViewById(R.id.nickname);

		InputMethodManager inputMethodManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before any error or progress dialog appears.
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		// A separate rule check at press time; a failure shows an error dialog and sends nothing.
		if (!ValidationUtils.isValidNickname(editText.getText().toString())) {
			showErrorDialog(getString(R.string.common_invalid_nickname));
		} else {
			Log.d(TAG, "new nickname :" + editText.getText());
			showProgressDialog(mCancelListener);

			// Only the nickname argument is non-null, read from the field after validate has
			// stripped its line breaks.
			this.mNetRequest = AccountClient.updateMember(editText.getText().toString(), null, null, null, null, null, null, null, null, new IPLAssClient.Listener<Void>() {
				@Override
				public void onSucceeded(Void res) {
					this.onFinished();
					showSuccessDialog();
				}
				@Override
				public void onFailed(IPLAssException ex) {
					this.onFinished();
					handleIPLAssError(ex, ErrorHandler.DIALOG);
				}
				// Clears the request and hides progress before either dialog appears.
				private void onFinished() {
					ChangeNicknameActivity.this.mNetRequest = null;
					ChangeNicknameActivity.this.hideProgressDialog();
				}
			});
		}
	}

	private void showSuccessDialog() {
		FocoMessage dialog = new FocoMessage(this);
		dialog.show(R.string.webapi_060_007_success, new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				setResult(Activity.RESULT_OK);
				ChangeNicknameActivity.this.finish();
			}
		});
	}

	/**
	 * Hides progress even when nothing is pending, so onPause leaves no dialog behind.
	 */
	private void cancelRequestTask() {
		hideProgressDialog();

		if (this.mNetRequest != null) {
			this.mNetRequest.cancel();
			this.mNetRequest = null;
		}
	}

	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelRequestTask();
		}
	};

}
