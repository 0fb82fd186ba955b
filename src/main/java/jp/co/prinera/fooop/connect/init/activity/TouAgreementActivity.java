/*
 * Shows the terms of use in a WebView and, in agreement mode, lets the user agree or disagree; in
 * link mode it only displays the page with a back button. onCreate reads the mode from the Intent,
 * builds the layout through setlayout and presets the result to cancelled, and onResume loads the
 * terms URL. The WebViewClient records load errors and, when a page finishes, enables both buttons
 * only if no error was seen. Agreeing sets RESULT_OK and finishes; disagreeing keeps the screen
 * open behind an error dialog.
 */
package jp.co.prinera.fooop.connect.init.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * 利用規約同意画面
 */
public class TouAgreementActivity extends BaseActivity {

    static final private String TAG = TouAgreementActivity.class.getSimpleName();
    /**
     * Intent extra key for the mode flag; true selects link mode, and when the extra is absent the
     * screen runs in agreement mode.
     */
    static final private String PARAM_LINK_FLAG = "agreement_link_flag";
    ////////////////////////////////////////////////////////////////////////////////
    // field
    ////////////////////////////////////////////////////////////////////////////////
    private boolean isLink = false;

    /**
     * Assigned in setlayout during onCreate, so it is ready when onResume loads the page into it.
     */
    private WebView mWebView;


    ////////////////////////////////////////////////////////////////////////////////
    // method for creating Intent
    ////////////////////////////////////////////////////////////////////////////////
    public static Intent createIntent(Context context) {
        // Carries no mode extra, so the screen opens in agreement mode with the agree and disagree
        // buttons.
        return new Intent(context, TouAgreementActivity.class);
    }

    public static Intent createIntent(Context context, boolean link) {
        Intent intent = new Intent(context, TouAgreementActivity.class);
        intent.putExtra(PARAM_LINK_FLAG, link);
        return intent;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // override methods
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpdateCheckerEnabled(false);

        inflateContentView(R.layout.tou_agreement);

        if (getIntent().hasExtra(PARAM_LINK_FLAG)) {
            isLink = getIntent().getBooleanExtra(PARAM_LINK_FLAG, false);
        }

        showTitleLogo();
        setlayout();

        // Default result is cancelled, so any exit other than the agree button, such as pressing
        // back, reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        // Loads on every resume, not only the first; each load passes through onPageStarted, which
        // clears the error flag, so the buttons follow the latest load.
        mWebView.loadUrl(getString(R.string.terms_of_use_url));
        super.onResume();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // inner methods
    ////////////////////////////////////////////////////////////////////////////////

    /*
         * 遷移元別レイアウト
         */
    private void setlayout() {
        if (isLink) {
            // リンクから遷移
            setTitleBackButton();
            findViewById(R.id.agreement_layout).setVisibility(View.GONE);
        } else {
            // 規約同意画面
            // 同意・不同意ボタン表示
            Button button = (Button) findViewById(R.id.agree_button);
            // Starts disabled so the user cannot agree before the terms page has finished loading
            // without error; onPageFinished enables it.
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance().write("tou", "touch_agree", null);
                    // RESULT_OK is set only here in this class, so the caller sees agreement only
                    // through this button.
                    setResult(RESULT_OK);
                    finish();
                }
            });

            button = (Button) findViewById(R.id.disagree_button);
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance().write("tou", "touch_not_agree", null);
                    // Disagreeing neither sets a result nor finishes; the dialog's listener only
                    // logs, so the user stays here until agreeing or leaving with the cancelled
                    // result.
                    showErrorDialog(TouAgreementActivity.this.getString(R.string.terms_of_use_must_agree), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "onClick");
                        }
                    });
                }
            });
        }
        mWebView = (WebView) findViewById(R.id.aggrement_webview);
        // mWebClient is an instance field initializer, so it already exists when onCreate calls
        // setlayout even though it is declared further down.
        mWebView.setWebViewClient(mWebClient);
    }

    private WebViewClient mWebClient = new WebViewClient() {
        private final String TAG = new StringBuilder(TouAgreementActivity.TAG).append(".")
                .append(WebViewClient.class.getSimpleName()).toString();

        // Per-load error flag: cleared in onPageStarted, set in onReceivedError and read in
        // onPageFinished.
        private boolean mIsError = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished :" + url);
            // Buttons are enabled only if no error was recorded since the page started loading.
            toggleButtons(mIsError);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted :" + url);
            // A new page load clears a previously recorded error.
            mIsError = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(TAG, "onLoadResource :" + url);
            super.onLoadResource(view, url);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            Log.d(TAG, "onReceivedError :" + failingUrl);
            mIsError = true;
        }
    };

    /**
     * True disables both buttons and false enables both; since it is called with the error flag, a
     * failed load leaves them disabled.
     */
    private void toggleButtons(boolean disable) {
        Button agreeButton = (Button) findViewById(R.id.agree_button);
        Button disagreeButton = (Button) findViewById(R.id.disagree_button);
        if (disable) {
            agreeButton.setEnabled(false);
            disagreeButton.setEnabled(false);
        } else {
            agreeButton.setEnabled(true);
            disagreeButton.setEnabled(true);
        }
    }

}
