/*
 * Lets a user who has lost their password prove who they are with a phone number and birth date,
 * then moves on to the password-change screen. onCreate wires both fields so that every text
 * change reruns validate, which enables the reissue button only when both fields hold text. The
 * birth date field is never typed into: taps and focus open a DatePickerDialog, and its result is
 * written into the field through the shared birthdateCalendar. onReissue checks the phone format
 * and sends confirmUserInfo. It keeps the pending request in mNetRequest so that onPause or
 * cancelling the progress dialog can cancel it.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.Calendar;
import java.util.Date;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.util.ValidationUtils;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * 再発行画面.
 *
 */
public class ReissuePasswordActivity extends BaseActivity {

    private static final String TAG = ReissuePasswordActivity.class.getSimpleName();
    /**
     * Request started by onReissue, or null while nothing is pending. The callbacks' onFinished
     * and cancelRequestTask both reset it, so cancelRequestTask only cancels a request that has
     * not yet finished or been cancelled.
     */
    private IPLAssClient.RequestTask mNetRequest = null;

    /**
     * {@link Intent} を作成します.
     *
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ReissuePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 親クラスのメソッド呼び出し
        super.onCreate(savedInstanceState);

        setUpdateCheckerEnabled(false);

        // コンテントビューの設定
        inflateContentView(R.layout.reissue_password);

        // タイトル情報を設定します。
        showTitleLogo();
        setTitleBackButton();

        // content must be set before setupBirthdateWizard, which uses it to get the input method
        // service; the date listener and showDatePicker also read strings through it.
        content = this;
        // The first child of content_view is the root that gets the touch listener which clears
        // focus from the birth date field.
        View root = ((ViewGroup) findViewById(R.id.content_view)).getChildAt(0);
        this.setupBirthdateWizard(root);

        Button reissueButton = (Button) findViewById(R.id.change);
        // Starts disabled; validate enables it once both fields have text.
        reissueButton.setEnabled(false);
        reissueButton.setOnClickListener(new View.OnClickListener() {

            // 再発行ボタンイベント処理
            public void onClick(View v) {
                LogManager.getInstance().write("reset_password", "touch_reset", null);
                onReissue();
            }
        });

        EditText phoneNumberField = (EditText) findViewById(R.id.phonenumber);
        phoneNumberField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                validate();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 処理なし
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 処理なし
            }
        });
        // The stored phone is filled in after the watcher is attached, so the watcher can run
        // validate for the prefilled text.
        phoneNumberField.setText(FocoAppPrefs.getPhone());

        EditText birthdateField = (EditText) findViewById(R.id.birthdate);
        birthdateField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                validate();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 処理なし
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 処理なし
            }
        });

        // [再発行] ボタンの状態更新
        validate();

        // Default result, so leaving by back or after a failure reports cancellation; only the
        // success path replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Cancels any pending confirmation and hides the progress dialog, so no callback starts
        // the next screen after this activity has paused.
        cancelRequestTask();
    }

    /**
     * [再発行] ボタンの状態を更新します.
     */
    private void validate() {
        Button reissueButton = (Button) findViewById(R.id.change);
        EditText phoneNumber = (EditText) findViewById(R.id.phonenumber);
        EditText birthdate = (EditText) findViewById(R.id.birthdate);

        // Only length is checked, so a field holding just a space counts as filled; the phone
        // format is checked later in onReissue. Example: phone "0" with any date enables the
        // button.
        if (phoneNumber.getText().length() > 0 && birthdate.getText().length() > 0) {
            reissueButton.setEnabled(true);
        } else {
            reissueButton.setEnabled(false);
        }
    }

    /*
     * 再発行ボタンイベント処理.
     */
    private void onReissue() {
        Log.d(TAG, "onReissue()");

        // 入力データ取得
        EditText phoneNumberInput = (EditText) findViewById(R.id.phonenumber);
        EditText birthdateInput = (EditText) findViewById(R.id.birthdate);
        final String phoneNumber = phoneNumberInput.getText().toString();
        String birthdateString = birthdateInput.getText().toString();
        // The text is parsed with the same common_date_format that the picker listener uses to
        // write it, so the two formats match.
        Date birthDate = DateUtils.convert(birthdateString, getString(R.string.common_date_format));

        // Only the phone number is checked here; because the button is enabled, the birth date
        // text is already known to be non-empty.
        if (!ValidationUtils.isValidPhone(phoneNumber)) {
            // 電話番号が無効
            showErrorDialog(getString(R.string.common_invalid_phone));
            return;
        }

        // ユーザ情報確認
        showProgressDialog(mCancelListener);
        // mCancelListener lets the user abort this request by dismissing the progress dialog.
        mNetRequest = AccountClient.confirmUserInfo(phoneNumber, birthDate,
                new IPLAssClient.Listener<Void>() {

                    @Override
                    public void onSucceeded(Void val) {
                        hideProgressDialog();

                        // パスワード再設定画面起動
                        Intent intent = new Intent(ReissuePasswordActivity.this, ReissueChangePasswordActivity.class);
                        startActivity(intent);
                        // mNetRequest is cleared before finish, so the onPause caused by leaving
                        // this screen finds nothing to cancel and only hides the dialog.
                        onFinished();

                        // Phoneを保存する
                        FocoAppPrefs.setPhone(phoneNumber);

                        // 戻り値設定
                        setResult(RESULT_OK);
                        // The phone is saved only after the server confirms it, so the next visit
                        // prefills a number that was accepted.
                        ReissuePasswordActivity.this.finish();
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        // The error dialog's button hides the progress dialog again; onFinished
                        // below already hides it and releases the request before the exception
                        // goes to handleIPLAssError with DIALOG handling.
                        showErrorDialog(getString(R.string.webapi_060_017_failed), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                hideProgressDialog();
                            }
                        });

                        onFinished();
                        handleIPLAssError(ex, BaseActivity.ErrorHandler.DIALOG);
                    }

                    // Shared by both outcomes, so the request is released and the progress dialog
                    // hidden whichever callback runs.
                    private void onFinished() {
                        mNetRequest = null;
                        hideProgressDialog();
                    }

                });
    }

    /**
     * Dismissing the progress dialog cancels the request through the same path as onPause.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
        }
    };

    /**
     * Can run any number of times: after the first call mNetRequest is null, and only the dialog
     * hide repeats.
     */
    private void cancelRequestTask() {
        hideProgressDialog();

        if (mNetRequest != null) {
            mNetRequest.cancel();
            mNetRequest = null;
        }
    }

    /*
     * 生年月日設定ウィジェットセットアップ.
     */
    private Calendar birthdateCalendar = Calendar.getInstance(
            FocoAppDefs.defaultTimeZone,
            FocoAppDefs.defaultLocale);
    private Context content;
    private void setupBirthdateWizard(View root) {
        // Used to keep the soft keyboard hidden whenever the field is tapped or gains focus, since
        // the value only ever comes from the picker.
        final InputMethodManager imm = (InputMethodManager) content.getSystemService(INPUT_METHOD_SERVICE);
        final EditText birthdateEditText = (EditText) findViewById(R.id.birthdate);
        birthdateEditText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // 画面内のEditTextから無関係なフォーカスを外す
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                boolean hadFocus = v.isFocused();
                // On a first tap the field is not focused, requestFocus succeeds and the focus
                // listener opens the picker, so opening it here as well would show two dialogs. It
                // is opened here only when the field already had focus or could not take it.
                boolean gotFocus = v.requestFocus();

                // Datepicker 表示
                if (hadFocus || !gotFocus) {
                    showDatePicker();
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        birthdateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Losing focus makes the field non-focusable again, so the next tap goes through
                // the click listener's focus request instead of placing a cursor.
                if(hasFocus) {
                    showDatePicker();
                } else {
                    v.setFocusable(false);
                }
            }
        });
        birthdateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 処理なし
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 処理なし
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 処理なし
            }
        });
        // Touching anywhere on the root clears the field's focus, and through the focus listener
        // that makes it non-focusable. Returning false leaves the touch for other handlers.
        root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // タッチされたらEditTextのフォーカスを外す
                birthdateEditText.clearFocus();
                return false;
            }
        });
    }

    private DatePickerDialog.OnDateSetListener datePickerListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                    // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear passes
                    // through unchanged: choosing 15 March 1990 gives 1990, 2, 15.
                    birthdateCalendar.set(Calendar.YEAR, year);
                    birthdateCalendar.set(Calendar.MONTH, monthOfYear);
                    birthdateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    EditText editText = (EditText) findViewById(R.id.birthdate);
                    // Setting the text fires the birth date watcher, so validate runs and can
                    // enable the reissue button.
                    editText.setText(DateUtils.convert(birthdateCalendar.getTime(), content.getString(R.string.common_date_format)));
                }
            };

    private void showDatePicker() {
        EditText birthdateEditText = (EditText) findViewById(R.id.birthdate);

        // DatePickerの初期日付
        if (TextUtils.isEmpty(birthdateEditText.getText())) {
            // An empty field starts the picker at the default birth date from resources; otherwise
            // it starts at the date already shown, parsed with the same format used to write it.
            birthdateCalendar.setTime(DateUtils.convert(content.getString(R.string.common_date_default_birthdate), content.getString(R.string.common_date_format)));
        } else {
            birthdateCalendar.setTime(DateUtils.convert(birthdateEditText.getText().toString(), content.getString(R.string.common_date_format)));
        }

        // DatePicker表示
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                datePickerListener,
                birthdateCalendar.get(Calendar.YEAR),
                birthdateCalendar.get(Calendar.MONTH),
                birthdateCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
