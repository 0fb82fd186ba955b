/*
 * Lets the user pick a new birthdate from a date picker and sends it to the account service.
 * Tapping or focusing the birthdate field opens the picker. A chosen date is stored in mBirthdate,
 * written into the field, and enables the change button. Pressing the button shows a cancellable
 * progress dialog and starts an update request held in mNetRequest, which onPause or cancelling
 * the dialog aborts. The activity reports RESULT_CANCELED unless the success dialog is dismissed,
 * which sets RESULT_OK and finishes.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;

import java.util.Calendar;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.log.LogManager;

public class ChangeBirthdateActivity extends BaseActivity {
	private static final String TAG = ChangeBirthdateActivity.class.getSimpleName();
	private EditText mBirthdateEditText;
	/**
	 * Kept so showDatePicker can tell whether a picker is already on screen.
	 */
	private DatePickerDialog mDatePickerDialog;

	/**
	 * Non-null only while an update request is in flight; it is cleared when the request completes
	 * or is cancelled.
	 */
	private IPLAssClient.RequestTask mNetRequest = null;
	/**
	 * Holds the date last picked or parsed from the field. onChange sends its time, and the button
	 * is only enabled after onDateSet has filled it.
	 */
	private Calendar mBirthdate = Calendar.getInstance(FocoAppDefs.defaultTimeZone, FocoAppDefs.defaultLocale);

	public static Intent createIntent(Context context) {
		return new Intent(context, ChangeBirthdateActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContentView(R.layout.change_birthdate);
		showTitleLogo();
		setTitleBackButton();

		// Set first so that leaving by the back or title button reports a cancel; only the success
		// path replaces it.
		setResult(Activity.RESULT_CANCELED);

		Button button = (Button) findViewById(R.id.change);
		// Stays disabled until the picker delivers a date.
		button.setEnabled(false);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance().write("birthdate_change", "touch_change", null);
				onChange();
			}
		});

		setupView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelRequestTask();
	}



	private void setupView() {

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mBirthdateEditText = (EditText) findViewById(R.id.birthdate);
		mBirthdateEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is made non-focusable when it loses focus, so a later tap must restore
				// focusability before requestFocus can move focus back to it.
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();

				ChangeBirthdateActivity.this.showDatePicker();
				// Hides any soft keyboard the focus request raised, since input comes only from
				// the picker.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mBirthdateEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Focus gain and the click can both call showDatePicker for a single tap; the
				// isShowing guard there keeps it to one dialog.
				if (hasFocus) {
					ChangeBirthdateActivity.this.showDatePicker();
				} else {
					v.setFocusable(false);
				}
			}
		});
	}

	private void showDatePicker() {
		// Opens a new dialog only when none exists or the previous one is closed.
		if (mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
			// With an empty field the picker starts at the current date. Otherwise the field text
			// is parsed back with the same format that onDateSet writes, so an earlier pick
			// reopens where it was.
			if (TextUtils.isEmpty(mBirthdateEditText.getText())) {
				mBirthdate = Calendar.getInstance(FocoAppDefs.defaultTimeZone, FocoAppDefs.defaultLocale);
			} else {
				mBirthdate.setTime(DateUtils.convert(mBirthdateEditText.getText().toString(), getString(R.string.common_date_format)));
			}
			mDatePickerDialog = new DatePickerDialog(this, this.mDatePickerListener, mBirthdate.get(Calendar.YEAR), mBirthdate.get(Calendar.MONTH), mBirthdate.get(Calendar.DAY_OF_MONTH));
			mDatePickerDialog.show();
		}
	}

	private OnDateSetListener mDatePickerListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; for
			// example, March arrives as 2.
			mBirthdate.set(Calendar.YEAR, year);
			mBirthdate.set(Calendar.MONTH, monthOfYear);
			mBirthdate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mBirthdateEditText.setText(DateUtils.convert(mBirthdate.getTime(), getString(R.string.common_date_format)));

			Button button = (Button) ChangeBirthdateActivity.this.findViewById(R.id.change);
			button.setEnabled(true);
		}
	};

	private void onChange() {
		Log.d(TAG, "onChange()");
		showProgressDialog(mCancelListener);
		// Only the birthdate argument is non-null in this update call.
		this.mNetRequest = AccountClient.updateMember(null, mBirthdate.getTime(), null, null, null, null, null, null, null, new IPLAssClient.Listener<Void>() {
			@Override
			public void onSucceeded(Void res) {
				// Clears the request and hides progress before showing the result, so a later
				// onPause finds nothing to cancel.
				this.onFinished();
				showSuccessDialog();
			}
			@Override
			public void onFailed(IPLAssException ex) {
				this.onFinished();
				handleIPLAssError(ex, ErrorHandler.DIALOG);
			}
			private void onFinished() {
				ChangeBirthdateActivity.this.mNetRequest = null;
				ChangeBirthdateActivity.this.hideProgressDialog();
			}
		});
	}

	private void showSuccessDialog() {
		FocoMessage dialog = new FocoMessage(this);
		dialog.show(R.string.webapi_060_007_success, new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				setResult(Activity.RESULT_OK);
				ChangeBirthdateActivity.this.finish();
			}
		});
	}

	private void cancelRequestTask() {
		// Hides the progress dialog even when no request is pending.
		hideProgressDialog();

		if (this.mNetRequest != null) {
			this.mNetRequest.cancel();
			this.mNetRequest = null;
		}
	}

	/**
	 * Lets dismissing the progress dialog abort the pending update.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelRequestTask();
		}
	};
}
