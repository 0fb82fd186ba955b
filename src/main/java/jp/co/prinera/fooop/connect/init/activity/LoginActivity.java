/*
 * Runs the login screen, offering member login by phone number and password, login as a
 * non-member, and links to registration, password reissue and the terms of use. Member login
 * checks the phone format, sends the encrypted password to authMember, then passes the session key
 * and certification type to getMember. getMember calls searchMember and opens either the password
 * change screen or the loading screen. Only one network call is in flight at a time, held in
 * mNetRequest; each callback clears it, and pausing the screen or cancelling the progress dialog
 * cancels it. The login button stays disabled until both fields have text.
 */
package jp.co.prinera.fooop.connect.init.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.CustomLinkMovementMethod;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.baiduPush.util.Utils;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.response.AuthMemberResponse;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.ValidationUtils;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.settings.activity.ChangePasswordActivity;
import jp.co.prinera.fooop.connect.settings.activity.ReissuePasswordActivity;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request codes let onActivityResult tell apart results from the password change, registration
     * and password reissue screens.
     */
    private static final int REQUEST_CHANGE_PASSWORD = 1;
    private static final int REQUEST_REGISTER_MEMBER = 2;
    private static final int REQUEST_FORGOT_PASSWORD = 3;

    /**
     * The pending network task, or null when none is running. Each callback sets it to null before
     * the next step, so cancelRequestTask only cancels a task that is still live.
     */
    private IPLAssClient.RequestTask mNetRequest;

    /**
     * One shared instance, so setupText can remove it before adding it again.
     */
    private final ValidateTextWatcher mValidateTextWatcher = new ValidateTextWatcher();

    /**
     * Cancelling the progress dialog aborts the running request and closes the login screen,
     * rather than returning to the form.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
            finish();
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing login screen to the front and drops the
     * activities above it. Building the intent also resets mExitApp and calls login on the app
     * instance, so these side effects happen even if the intent is never started.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mExitApp = false;
        FocoApp.getInstance().login();

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setUpdateCheckerEnabled(false);
        setContentView(R.layout.login);

        Button loginBtn = (Button) findViewById(R.id.login);
        // Starts disabled; validatePhoneAndPassword in onResume and the text watcher enable it
        // once both fields have text.
        loginBtn.setEnabled(false);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogManager.getInstance().write("login", "touch_login", null);
                onLogin();
            }
        });

        Button registerBtn = (Button) findViewById(R.id.register);
        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogManager.getInstance().write("login", "touch_register_member", null);
                onRegister();
            }
        });

        Button temporaryBtn = (Button) findViewById(R.id.temporary);
        temporaryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogManager.getInstance().write("login", "touch_login_non_member", null);
                onTemporaryLogin();
            }
        });

        // パスワードを忘れた方
        TextView forgotPassword = (TextView)findViewById(R.id.forgot_password);
        // The string resource is rendered as HTML so it can contain a link. The movement method
        // sends a tap on that link to the listener, which ignores the URI and opens the reissue
        // screen.
        forgotPassword.setText(Html.fromHtml(getString(R.string.login_forgot_password)));
        CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();
        linkMovementMethod.setOnUrlClickListener(new CustomLinkMovementMethod.OnUrlClickListener() {
            @Override
            public void onUrlClick(TextView textView, Uri uri) {
                LogManager.getInstance().write("login", "touch_forgot_password", null);
                onForgotPassword();
            }
        });
        forgotPassword.setMovementMethod(linkMovementMethod);

        // 規約リンク
        TextView agreementLink = (TextView)findViewById(R.id.agreement_link);
        agreementLink.setText(Html.fromHtml(getString(R.string.login_confirm_description)));
        // A second movement method instance gives the terms link its own listener, separate from
        // the forgot-password link.
        CustomLinkMovementMethod linkMovementMethod1 = new CustomLinkMovementMethod();
        linkMovementMethod1.setOnUrlClickListener(new CustomLinkMovementMethod.OnUrlClickListener() {
            @Override
            public void onUrlClick(TextView textView, Uri uri) {
                LogManager.getInstance().write("login", "touch_show_tou", null);
                onAgreement();
            }
        });
        agreementLink.setMovementMethod(linkMovementMethod1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Watchers are attached before the phone field is refilled, and the explicit check
        // afterwards sets the button from the final contents of both fields.
        setupText();
        validatePhoneAndPassword();

        // ソフトキーボードを常に隠す
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setupText() {
        EditText phone = (EditText) findViewById(R.id.phonenumber);
        // onResume runs every time the screen returns, so without this removal each resume would
        // add another copy of the same watcher.
        phone.removeTextChangedListener(mValidateTextWatcher);
        phone.addTextChangedListener(mValidateTextWatcher);
        // The phone is overwritten from prefs on every resume. The password field keeps whatever
        // it holds.
        phone.setText(FocoAppPrefs.getPhone());

        EditText password = (EditText) findViewById(R.id.password);
        password.removeTextChangedListener(mValidateTextWatcher);
        password.addTextChangedListener(mValidateTextWatcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen in the middle of a login cancels the request and hides the progress
        // dialog.
        cancelRequestTask();
    }

    @Override
    public void onBackPressed() {
        // The exit flag is set before the default back handling runs; the OS location refresh is
        // stopped afterwards.
        mExitApp = true;
        super.onBackPressed();
        FocoApp.getInstance().stopRefreshOsLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If password change succeeds, the loading screen opens. If registration or reissue
        // succeeds, the mail field is filled from prefs. Any other result leaves the form
        // unchanged.
        switch (requestCode) {
            case REQUEST_CHANGE_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    goToLoadingActivity();
                }
                break;
            case REQUEST_REGISTER_MEMBER:
            case REQUEST_FORGOT_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    // メールアドレスをセット
                    EditText mail = (EditText) findViewById(R.id.mailaddress);
                    mail.setText(FocoAppPrefs.getEmail());
                }
                break;
        }
    }

    /**
     * 電話番号とパスワードの入力値が空の場合、ログインボタンを無効にする
     */
    private void validatePhoneAndPassword() {
        EditText phone = (EditText) findViewById(R.id.phonenumber);
        EditText password = (EditText) findViewById(R.id.password);
        Button loginBtn = (Button) findViewById(R.id.login);
        // Only lengths are checked here, so phone "090" with an empty password keeps the button
        // disabled. Phone format is checked later in onLogin.
        if (phone.getText().length() > 0 && password.getText().length() > 0) {
            loginBtn.setEnabled(true);
        } else {
            loginBtn.setEnabled(false);
        }
    }

    private void cancelRequestTask() {
        // The dialog is hidden even when no request is pending.
        hideProgressDialog();
        if (mNetRequest != null) {
            mNetRequest.cancel();
            mNetRequest = null;
        }
    }

    /**
     * 「ログイン」ボタン押下
     */
    private void onLogin() {
        Log.d(TAG, "onLogin()");

        EditText phone = (EditText) findViewById(R.id.phonenumber);
        final EditText password = (EditText) findViewById(R.id.password);

        final String phonenumber = phone.getText().toString();

        // An invalid phone number shows an error dialog, and no request is sent.
        if (!ValidationUtils.isValidPhone(phonenumber)) {
            showErrorDialog(getString(R.string.common_invalid_phone));
        }
        else {
            showProgressDialog(mCancelListener);
            // AccountClient encrypts the password text, and only the encrypted string is passed to
            // authMember.
            String encryptPassward = AccountClient.getEncryptPasswardString(password.getText().toString());
            mNetRequest = AccountClient.authMember(FocoAppPrefs.getApplicationId(), phonenumber, encryptPassward,
                    new IPLAssClient.Listener<AuthMemberResponse.Data>() {

                @Override
                public void onSucceeded(AuthMemberResponse.Data res) {
                    // Cleared before getMember stores the new searchMember task. The progress
                    // dialog stays up across both requests.
                    mNetRequest = null;
                    getMember(phonenumber, res.getSessionKey(), res.getCertificationType());

                    // Baidu Push Service の開始
                    PushManager.startWork(getApplicationContext(),
                            0,
                            Utils.getMetaValue(LoginActivity.this, "api_key"));
                }

                @Override
                public void onFailed(IPLAssException ex) {
                    mNetRequest = null;
                    hideProgressDialog();
                    // Failure closes the dialog and reports the error in a dialog; the form stays
                    // open for another try.
                    handleIPLAssError(ex, ErrorHandler.DIALOG);
                }
            });
        }
    }

    /**
     * 「新規会員登録」ボタン押下
     */
    private void onRegister() {
        Log.d(TAG, "onRegister()");

        // 会員登録画面へ遷移
        Intent intent = RegisterMemberActivity.createIntent(this);
        startActivityForResult(intent, REQUEST_REGISTER_MEMBER);
    }

    /**
     * 「仮会員でログイン」ボタン押下
     */
    private void onTemporaryLogin() {
        Log.d(TAG, "onTemporaryLogin()");

        // 仮会員認証(authNonMember)API呼び出し
        showProgressDialog(mCancelListener);
        // Non-member login sends only the application ID, and its success yields just a session
        // key.
        mNetRequest = AccountClient.authNonMember(FocoAppPrefs.getApplicationId(), new IPLAssClient.Listener<String>() {

            @Override
            public void onSucceeded(String sessionKey) {
                mNetRequest = null;
                // With a null phone and a null certification type, getMember takes the branch to
                // the loading screen.
                getMember(null, sessionKey, null);
            }

            @Override
            public void onFailed(IPLAssException ex) {
                mNetRequest = null;
                hideProgressDialog();
                handleIPLAssError(ex, ErrorHandler.DIALOG);
            }
        });
    }

    /**
     * 「パスワードを忘れた方」ボタン押下
     */
    private void onForgotPassword() {
        Log.d(TAG, "onForgotPassword()");

        // パスワード再発行画面へ遷移
        Intent intent = ReissuePasswordActivity.createIntent(this);
        startActivityForResult(intent, REQUEST_FORGOT_PASSWORD);
    }

    /**
     * 「利用規約」ボタン押下
     */
    private void onAgreement() {
        Log.d(TAG, "onAgreement()");

        // 利用規約同意画面へ遷移
        Intent intent = TouAgreementActivity.createIntent(this, true);
        startActivity(intent);
    }

    /**
     * 会員情報取得(searchMember)API呼び出し
     */
    private void getMember(String phonenumber, String sessionKey, final StaticTables.CertificationType ctype) {
        // 画面遷移先判定
        // 一時パスワードの場合
        // ⇒パスワード変更画面へ遷移
        // 一時パスワード以外の場合
        // ⇒TOP遷移
        mNetRequest = AccountClient.searchMember(phonenumber, sessionKey, new IPLAssClient.Listener<Member>() {

            @Override
            public void onSucceeded(Member member) {
                // Clears the task and hides the dialog in both outcomes. A null ctype (non-member)
                // or NORMAL opens the loading screen. Any other type opens the password change
                // screen with that type, and the loading screen follows only when that screen
                // returns RESULT_OK.
                onFinished();

                // 一時パスワードの場合
                if (ctype != null && ctype != StaticTables.CertificationType.NORMAL) {
                    // パスワード変更画面へ遷移
                    Intent intent = ChangePasswordActivity.createIntent(LoginActivity.this, ctype);
                    startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
                }
                // 上記以外の場合
                else {
                    goToLoadingActivity();
                }
            }

            @Override
            public void onFailed(IPLAssException ex) {
                onFinished();

                handleIPLAssError(ex, ErrorHandler.DIALOG);
            }

            private void onFinished() {
                mNetRequest = null;
                hideProgressDialog();
            }
        });
    }

    private void goToLoadingActivity() {
        // Finishing removes the login screen from the back stack once the user is signed in.
        startActivity(LoadingActivity.createIntent(this, true, false));
        finish();
    }

    /**
     * Shared by both fields, and only afterTextChanged does any work.
     */
    private class ValidateTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Re-reads both fields each time, so the button reflects both fields whichever one
            // changed.
            validatePhoneAndPassword();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
