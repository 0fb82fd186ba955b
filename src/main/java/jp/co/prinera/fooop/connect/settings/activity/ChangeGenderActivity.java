/*
 * Lets the user choose a gender with a radio group and sends it to the account service. The change
 * button stays disabled until a radio button is checked. Pressing it maps the checked view id to a
 * gender and starts an update request held in mNetRequest behind a cancellable progress dialog.
 * Success shows a message whose dismissal sets RESULT_OK and finishes. Failure goes to the shared
 * error handling as a dialog, and onPause or cancelling the progress dialog aborts the request.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.log.LogManager;

public class ChangeGenderActivity extends BaseActivity {
	private static final String TAG = ChangeGenderActivity.class.getSimpleName();

	private IPLAssClient.RequestTask mNetRequest = null;

	public static Intent createIntent(Context context) {
		return new Intent(context, ChangeGenderActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContentView(R.layout.change_gender);
		showTitleLogo();
		setTitleBackButton();

		// Default result, so leaving without a successful change reports a cancel.
		setResult(Activity.RESULT_CANCELED);

		Button button = (Button) findViewById(R.id.change);
		button.setEnabled(false);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance().write("gender_change", "touch_change", null);
				onChange();
			}
		});

		RadioGroup gender = (RadioGroup) findViewById(R.id.gender);
		// Any check change enables the button; nothing here disables it again.
		gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				((Button) ChangeGenderActivity.this.findViewById(R.id.change)).setEnabled(true);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelRequestTask();
	}

	private void onChange() {
		Log.d(TAG, "onChange()");
		RadioGroup genderGroup = (RadioGroup) findViewById(R.id.gender);
		// Read before the request starts; gender is the only non-null value among the update
		// arguments below.
		StaticTables.Gender gender = viewIdToGender(genderGroup.getCheckedRadioButtonId());
		showProgressDialog(mCancelListener);

		this.mNetRequest = AccountClient.updateMember(null, null, gender, null, null, null, null, null, null, new IPLAssClient.Listener<Void>() {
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
			// Shared by both outcomes, so the request reference is dropped and progress hidden
			// before any dialog appears.
			private void onFinished() {
				ChangeGenderActivity.this.mNetRequest = null;
				ChangeGenderActivity.this.hideProgressDialog();
			}
		});
	}

	private void showSuccessDialog() {
		FocoMessage dialog = new FocoMessage(this);
		dialog.show(R.string.webapi_060_007_success, new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				setResult(Activity.RESULT_OK);
				ChangeGenderActivity.this.finish();
			}
		});
	}

	/**
	 * Hides progress even when nothing is pending, then cancels and forgets any request still in
	 * flight.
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

	/**
	 * Maps the two radio ids to their genders. Any other id, including -1 when nothing is checked,
	 * gives null.
	 */
	private StaticTables.Gender viewIdToGender(int id) {
		StaticTables.Gender gender;
		switch (id) {
		case R.id.gender_male:
			gender = StaticTables.Gender.MALE;
			break;
		case R.id.gender_female:
			gender = StaticTables.Gender.FEMALE;
			break;
		default:
			gender = null;
			break;
		}
		return gender;
	}

}
