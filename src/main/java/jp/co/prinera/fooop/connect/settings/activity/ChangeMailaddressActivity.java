/*
 * Changes the account's mail address, which needs the new address and the current password. The
 * button is enabled while both fields are non-empty. Pressing it checks the address format,
 * encrypts the password and sends an update. On success a logout request follows, with the
 * progress dialog left up across both requests, and the local session is logged out once the
 * logout response is parsed. The success dialog then returns the new address to the caller under
 * EXTRA_MAILADDRESS with RESULT_OK.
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
import android.widget.Button;
import android.widget.EditText;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.util.ValidationUtils;
import jp.co.prinera.fooop.connect.log.LogManager;

public class ChangeMailaddressActivity extends BaseActivity {
	private static final String TAG = ChangeMailaddressActivity.class.getSimpleName();
	/**
	 * Intent extra key for the new address in the RESULT_OK data.
	 */
	public static final String EXTRA_MAILADDRESS = "mailAddress";

	private IPLAssClient.RequestTask mNetRequest = null;
	/**
	 * Holds the logout request started after a successful update; it is cleared when that request
	 * finishes.
	 */
	private IPLAssClient.RequestTask mLogOutRequest = null;

	public static Intent createIntent(Context context) {
		return new Intent(context, ChangeMailaddressActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpdateCheckerEnabled(false);

		inflateContentView(R.layout.change_mailaddress);
		showTitleLogo();
		setTitleBackButton();

		setResult(Activity.RESULT_CANCELED);

		Button button = (Button) findViewById(R.id.change);
		button.setEnabled(false);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance().write("mail_address_change", "touch_change", null);
				onChange();
			}
		});

		EditText mailText = (EditText) findViewById(R.id.mailaddress);
		// Both fields use the same watcher type, so editing either one re-checks the button state.
		mailText.addTextChangedListener(new ValidateTextWatcher());
		EditText passwordText = (EditText) findViewById(R.id.password);
		passwordText.addTextChangedListener(new ValidateTextWatcher());
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelRequestTask();
	}

	private void validate() {
		EditText mailText = (EditText) findViewById(R.id.mailaddress);
		EditText passwordText = (EditText) findViewById(R.id.password);
		Button button = (Button) findViewById(R.id.change);

		// Only checks that both fields are non-empty; the address format is checked later in
		// onChange.
		if (mailText.getText().length() > 0 && passwordText.getText().length() > 0) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}

	private void onChange() {
		Log.d(TAG, "onChange()");
		EditText mailText = (EditText) findViewById(R.id.mailaddress);
		EditText passwordText = (EditText) findViewById(R.id.password);

		String email = mailText.getText().toString();

		Log.d(TAG, "new mail :" + mailText.getText());
		// An ill-formed address shows an error and sends nothing, leaving the button enabled for
		// another try.
		if (!ValidationUtils.isValidEmail(email)) {
			showErrorDialog(getString(R.string.common_invalid_email));
		} else {
			// The password goes through AccountClient's encryption before it is put into the
			// request.
			String encryptPassward = AccountClient.getEncryptPasswardString(passwordText.getText().toString());
			showProgressDialog(mCancelListener);

			this.mNetRequest = AccountClient.updateMail(email, encryptPassward, new IPLAssClient.Listener<Void>() {
				// Nothing is taken from the update response.
				@Override
				public void onParsed(Void res) throws DaoException {
					// do nothing
				}
				@Override
				public void onSucceeded(Void res) {
					// the address change takes effect after logging out
					logoutRequest();
				}
				@Override
				public void onFailed(IPLAssException ex) {
					// Unlike the other listeners, this one hides progress after the error is
					// handled rather than in onFinished.
					onFinished();
					handleIPLAssError(ex, ErrorHandler.DIALOG);
					hideProgressDialog();
				}
				private void onFinished() {
					ChangeMailaddressActivity.this.mNetRequest = null;
				}
			});
		}
	}

	private void showSuccessDialog() {
		final EditText mailText = (EditText) findViewById(R.id.mailaddress);
		FocoMessage dialog = new FocoMessage(this);
		// The listener reads the field when the dialog is dismissed, so the address returned is
		// whatever the field holds at that moment.
		dialog.show(R.string.webapi_060_008_success, new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_MAILADDRESS, mailText.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				ChangeMailaddressActivity.this.finish();
			}
		});
	}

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

	/**
	 * Runs validate after each edit; the other two callbacks are unused.
	 */
	private class ValidateTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			validate();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// do nothing
		}
	}

	private void logoutRequest() {
		this.mLogOutRequest = AccountClient.logout(new IPLAssClient.Listener<Void>() {
			@Override
			public void onParsed(Void res) throws DaoException {
				// The local logout and hiding of the progress happen once the response is parsed,
				// before onSucceeded shows the success dialog.
				FocoApp.getInstance().logout();
				hideProgressDialog();
			}
			@Override
			public void onSucceeded(Void res) {
				this.onFinished();
				showSuccessDialog();
			}
			@Override
			public void onFailed(IPLAssException ex) {
				// Logout failures are reported as a toast and passed mFinishListener, unlike
				// update failures, which use a dialog.
				this.onFinished();
				// common error handling
				handleIPLAssError(ex, ErrorHandler.TOAST, mFinishListener);
			}
			private void onFinished() {
				ChangeMailaddressActivity.this.mLogOutRequest = null;
				ChangeMailaddressActivity.this.hideProgressDialog();
			}
		});
	}
}
