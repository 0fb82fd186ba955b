/*
 * Lets the signed-in member set a new password. The certification type passed through createIntent
 * decides whether the old-password field is shown and required, and three text watchers re-run
 * validate after every edit so the change button is enabled only when the field lengths are
 * sufficient. On click, onChange checks the format and the match, encrypts the values and calls
 * AccountClient.updatePassword. On success refreshMemberData re-fetches the member before
 * reporting RESULT_OK, and offers a retry if that fetch fails. mNetRequest holds whichever request
 * is in flight so that cancelRequestTask, run on pause or on dialog cancel, can stop it.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.ValidationUtils;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * パスワード変更画面
 * 
 */
public class ChangePasswordActivity extends BaseActivity {

	private final static String TAG = ChangePasswordActivity.class
			.getSimpleName();

	private final static String PARAM_CERTIFICATION_TYPE = "certification_type";

	/**
	 * Minimum length validate requires of both new-password fields before enabling the button;
	 * onChange still applies ValidationUtils.isValidPassword separately, so this value only gates
	 * the button.
	 */
	private final int mPasswordMinLength = 6;
	
    /**
     * Tracks one request at a time: updatePassword and then searchMember reassign it, and each
     * listener clears it on completion so cancelRequestTask never cancels a finished task.
     */
    private IPLAssClient.RequestTask mNetRequest = null;

    /**
     * Passed to showProgressDialog so that cancelling the progress dialog also aborts the pending
     * request.
     */
    private DialogInterface.OnCancelListener mCancelListener = 
    		new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
        }
    };

	/**
	 * The type travels as a Serializable extra and is read back with getSerializableExtra in
	 * onCreate, so a caller that omits it yields a null ctype there.
	 */
	public static Intent createIntent(Context context,
			StaticTables.CertificationType ctype) {
		final Intent intent = new Intent(context, ChangePasswordActivity.class);
		intent.putExtra(PARAM_CERTIFICATION_TYPE, ctype);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUpdateCheckerEnabled(false);
		inflateContentView(R.layout.change_password);
		showTitleLogo();
		setTitleBackButton();
		
		// 認証タイプの取得
		final StaticTables.CertificationType ctype = (StaticTables.CertificationType) getIntent()
				.getSerializableExtra(PARAM_CERTIFICATION_TYPE);
		
		// 旧パスワードを取得
		final EditText oldPassword = (EditText) findViewById(R.id.old_password);

		// FBやTwitter認証でログインしている場合は旧パスワードを入力する必要は無いので非表示にする
		if ( ctype != StaticTables.CertificationType.NORMAL ) {
			// Any type other than NORMAL, including a null extra, hides the old-password label and
			// field, and validate then does not require them.
			View oldPasswordTitle = findViewById(R.id.old_password_title);
			oldPasswordTitle.setVisibility(View.GONE);
			oldPassword.setVisibility(View.GONE);
		}
		
		// 変更ボタン
		Button button = (Button) findViewById(R.id.change);
		// Starts disabled because all fields are empty; only validate turns it on.
		button.setEnabled(false);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				LogManager.getInstance().write("password_change", "touch_change", null);
				
				// ctype is captured from onCreate, so the same type drives both validation and the
				// update call.
				onChange(ctype);
			}
		});

		// (ログイン方法に関わらず)入力欄にリスナーを登録。必須入力項目チェックなどを行う。
		// 変更前のパスワード
		oldPassword.addTextChangedListener(new ValidateTextWatcher(ctype));
		
		// 変更後のパスワード
		final EditText newPassword = (EditText) findViewById(R.id.new_password);
		// Each field has its own watcher, but all of them call validate, which re-reads all three
		// fields, so the button reflects the whole form after any single edit.
		newPassword.addTextChangedListener(new ValidateTextWatcher(ctype));
		
		// 確認用パスワード
		final EditText newPasswordConfirm = (EditText) findViewById(R.id.new_password_confirm);
		newPasswordConfirm.addTextChangedListener(new ValidateTextWatcher(ctype));
		
		// デフォルトの戻り値
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen aborts the request and hides the dialog; on return the user must
		// press change again.
		cancelRequestTask();
	}

	/**
	 * Ignores the edit details and re-validates the whole form after each change, using a type
	 * fixed per instance.
	 */
	private class ValidateTextWatcher implements TextWatcher {

		StaticTables.CertificationType ctype;

		ValidateTextWatcher(StaticTables.CertificationType ctype) {
			this.ctype = ctype;
		}

		@Override
		public void afterTextChanged(Editable s) {
			validate(ctype);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * With a minimum of 6, a non-NORMAL type enables the button for new "abcdef" and confirm
	 * "abcdef" even with no old password. For NORMAL, old "x" with the same new values enables it,
	 * but an empty old field keeps it disabled. Any other combination falls through to disabling.
	 * Only lengths are checked here; format and matching are left to onChange.
	 */
	private void validate(StaticTables.CertificationType ctype) {
		
		// 旧パスワード
		final EditText oldPassword = (EditText) findViewById(R.id.old_password);

		// 新パスワード
		final EditText newPassword = (EditText) findViewById(R.id.new_password);
		
		// 新パスワード確認
		final EditText newPasswordConfirm = (EditText) findViewById(R.id.new_password_confirm);
		
		final Button button = (Button) findViewById(R.id.change);
		
		/** 
		 * FB/TWによるログイン。
		 * 新しいパスワードが最低文字数を満たしている場合のみ、「変更」ボタンを有効にする
		 */
		if ( ctype != StaticTables.CertificationType.NORMAL && 
				newPassword.getText().length() >= mPasswordMinLength && newPasswordConfirm.getText().length() >= mPasswordMinLength ) {
			button.setEnabled(true);
			return;
		}
		
		/** 
		 * メールアドレスによるログイン。
		 * 旧パスワードが入力されていて、
		 * 新パスワードが最低文字数を満たしている場合のみ、「変更」ボタンを有効にする
		 */
		if ( oldPassword.getText().length() > 0 && newPassword.getText().length() >= mPasswordMinLength && newPasswordConfirm.getText().length() >= mPasswordMinLength ) {
			button.setEnabled(true);
			return;
		}

		button.setEnabled(false);
	}

	// [変更]ボタン押下処理
	private void onChange(StaticTables.CertificationType ctype) {

		Log.d(TAG, "onChange()");

		// 変更前のパスワード
		final EditText oldPassword = (EditText) findViewById(R.id.old_password);

		// 変更後のパスワード
		final EditText newPassword = (EditText) findViewById(R.id.new_password);
		
		// 変更後のパスワード確認
		final EditText newPasswordConfirm = (EditText) findViewById(R.id.new_password_confirm);
		
		/*
		 * パスワードのバリデーション
		 */
		if ( ! ValidationUtils.isValidPassword(newPassword.getText().toString()) ) {
			// The format check runs first, so an invalid password reports the format error even
			// when the two fields differ.
			showErrorDialog(getString(R.string.common_invalid_password));
			return;
		}
		
		/*
		 * 新パスワードと新パスワード（確認用）の入力値が一致しているかチェック
		 */
		if (!TextUtils.equals(newPassword.getText(),
				newPasswordConfirm.getText())) {
			new FocoMessage(this)
					.show(R.string.change_password_error_password_unmatch);
			return;
		}
		
		// Shown only after both local checks pass, so rejected input never leaves a spinner open.
		showProgressDialog(mCancelListener);

		String _oldPassword = oldPassword.getText().toString();
		String _newPassword = newPassword.getText().toString();

		// 入力したパスワードを暗号化（未入力の場合は null）
		if ( _oldPassword != null && _oldPassword.length() > 0 ) {
			_oldPassword = AccountClient.getEncryptPasswardString(_oldPassword);
		} else {
			_oldPassword = null;
		}
		if ( _newPassword != null && _newPassword.length() > 0 ) {
			_newPassword = AccountClient.getEncryptPasswardString(_newPassword);
		} else {
			_newPassword = null;
		}

		// A null type is sent as NORMAL here, although validate treated it as non-NORMAL.
		mNetRequest = AccountClient.updatePassword(ctype == null ? StaticTables.CertificationType.NORMAL : ctype,
				_oldPassword,
				_newPassword,
				new IPLAssClient.Listener<Void>() {

					@Override
					public void onSucceeded(Void res) {
						// The progress dialog stays up on success, because refreshMemberData
						// starts the next request and its own onFinished hides the dialog.
						onFinished();
						refreshMemberData();
					}

					@Override
					public void onFailed(IPLAssException ex) {
						onFinished();
						// 確認ダイアログを出す
						hideProgressDialog();
						// The result stays RESULT_CANCELED on this path.
						handleIPLAssError(ex, BaseActivity.ErrorHandler.DIALOG);
					}

					private void onFinished() {
						mNetRequest = null;
					}

				});
	}

	/**
	 * メンバー情報を再取得
	 */
	private void refreshMemberData() {

		Log.d(TAG, "refreshMemberData()");

		// Re-fetches the member using the stored phone and session key. RESULT_OK is set only once
		// this succeeds, and the activity finishes only when the success message is dismissed.
		mNetRequest = AccountClient.searchMember(FocoAppPrefs.getPhone(),
				FocoAppPrefs.getSessionKey(),
				new IPLAssClient.Listener<Member>() {

					@Override
					public void onSucceeded(Member member) {
						onFinished();
						setResult(RESULT_OK);
						FocoMessage dialog = new FocoMessage(
								ChangePasswordActivity.this);
						dialog.show(R.string.webapi_060_004_success,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ChangePasswordActivity.this.finish();
									}
								});
					}

					@Override
					public void onFailed(IPLAssException ex) {
						onFinished();
						// A failed refresh does not undo the password change that already
						// succeeded; the user is offered a retry or the option to leave.
						retryToRefreshMember(ex);
					}

					private void onFinished() {
						mNetRequest = null;
						hideProgressDialog();
					}

				});
	}

	/**
	 * OK re-runs refreshMemberData, which opens no new progress dialog. Cancel closes the screen
	 * without setting RESULT_OK, so the caller sees RESULT_CANCELED even though the password was
	 * updated. Both buttons do nothing if the activity is already finishing.
	 */
	private void retryToRefreshMember(IPLAssException ex) {
		FocoMessage dialog = new FocoMessage(this);
		View.OnClickListener okListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isFinishing()) {
					refreshMemberData();
				}
			}

		};
		View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isFinishing()) {
					ChangePasswordActivity.this.finish();
				}
			}

		};
		dialog.showOkCancel(ex.getMessage(), okListener, cancelListener);
	}
	
    /**
     * Can be called with no request pending; it always hides the dialog and cancels only a task
     * that is still tracked.
     */
    private void cancelRequestTask() {
        hideProgressDialog();

        if (mNetRequest != null) {
            mNetRequest.cancel();
            mNetRequest = null;
        }
    }
}
