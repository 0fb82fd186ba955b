/*
 * Reset-password screen: a new password is entered twice and sent with the stored phone number.
 * The button is enabled only while the first field passes ValidationUtils.isValidPassword and the
 * second is non-empty; a mismatch is reported only on tap. The request runs under a progress
 * dialog whose cancel aborts it; on success a message is shown, and dismissing it stores the
 * phone, sets RESULT_OK and finishes.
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
import android.widget.Button;
import android.widget.EditText;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.util.ValidationUtils;

/**
 * パスワードを再発行する.
 */
public class ReissueChangePasswordActivity extends BaseActivity {

    private final static String TAG = ReissueChangePasswordActivity.class.getSimpleName();

    /** 非同期リクエスト. */
    private IPLAssClient.RequestTask mNetRequest = null;

    /** リクエストのキャンセルのリスナ. */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
        }
    };

    /** コンテキストにインテントを作成する. */
    public static Intent createIntent(Context context) {
        return new Intent(context, ReissueChangePasswordActivity.class);
    }

    private Button resetButton;
    private EditText passwordEditText;
    private EditText repasswordEditText;

    /**
     * リセット画面を生成する.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // アップデートチェックをオフにする
        this.setUpdateCheckerEnabled(false);

        // レイアウトを設定
        this.inflateContentView(R.layout.reissue_change_password);
        // ロゴを表示
        this.showTitleLogo();
        // タイトルの戻るボタンを設定
        this.setTitleBackButton();

        // リセットボタンの設定
        resetButton = (Button)findViewById(R.id.change);
        resetButton.setEnabled(false);
        passwordEditText = (EditText)findViewById(R.id.password);
        repasswordEditText = (EditText)findViewById(R.id.repassword);
        passwordEditText.addTextChangedListener(new ValidateTextWatcher());
        repasswordEditText.addTextChangedListener(new ValidateTextWatcher());
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReissue();
            }
        });
        // Default result, so leaving by back reports cancellation; only the success path replaces
        // it.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * The same watcher on both fields re-runs validate after any edit to either.
     */
    private class ValidateTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            validate();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
    /**
     * 入力値検証.
     */
    private void validate() {
    	String passwd =passwordEditText.getText().toString();
    	String repasswd =repasswordEditText.getText().toString();
    	// Only the first field is checked for validity; the second just needs content here.
    	if(ValidationUtils.isValidPassword(passwd)&&(repasswd.length()>0)){
    		resetButton.setEnabled(true);
    	}else{
    		resetButton.setEnabled(false);
    	}
    }
    /**
     * リクエストのキャンセル.
     */
    private void cancelRequestTask() {
        // The dialog is hidden even when no request is running.
        hideProgressDialog();
        if (mNetRequest != null) {
            mNetRequest.cancel();
            mNetRequest = null;
        }
    }

    /**
     * パスワードの再発行ボタンタップの処理.
     */
    private void onReissue() {
    		String passwd =passwordEditText.getText().toString();
        	String repasswd =repasswordEditText.getText().toString();
        String phone = FocoAppPrefs.getPhone();

		// On mismatch nothing is sent and the button stays enabled for another try.
		if (!repasswd.equals((passwd))){
			//入力されたパスワードが一致しない時
			showErrorDialog(getString(R.string.reset_password_dialog_message_01));
		}else{


			// プログレス表示
			showProgressDialog(mCancelListener);
			// リクエスト発行
			mNetRequest = AccountClient.resetPassword(phone, passwd,new IPLAssClient.Listener<Void>() {
						@Override
						public void onSucceeded(Void res)
								throws IPLAssException {
							hideProgressDialog();
							System.out.println("RESET PASSWORD!");
							// 完了メッセージを表示
							FocoMessage dialog = new FocoMessage(ReissueChangePasswordActivity.this);
							dialog.show(R.string.webapi_060_018_success,new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onFinished();

										// Stores the phone number the request was made with.
										FocoAppPrefs.setPhone(phone);

										setResult(Activity.RESULT_OK);
										finish();
									}
			 			 });
			 		}

					@Override
					public void onFailed(IPLAssException ex) {
						// The error dialog's button also hides the progress dialog, on top of the
						// hide in onFinished.
						showErrorDialog(getString(R.string.webapi_060_018_failed),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										hideProgressDialog();
									}
								});
						onFinished();
						handleIPLAssError(ex, ErrorHandler.DIALOG);
					}

					// Shared by both outcomes: drops the task reference and hides the progress
					// dialog.
					private void onFinished() {
						mNetRequest = null;
						hideProgressDialog();
					}
				});

		}

    }

}
