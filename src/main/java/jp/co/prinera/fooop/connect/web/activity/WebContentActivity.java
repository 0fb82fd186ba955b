package jp.co.prinera.fooop.connect.web.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;
import com.zalsavel.util.UrlUtils;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;

public class WebContentActivity extends GlobalMenuActivity {

	public static final String JS_INTERFACE_NAME = "zalsavel";

	private static final String TAG = WebContentActivity.class.getSimpleName();

	/** WebContentに表示するWebView */
	protected WebView webView;

	/** リンク先をブラウザで開く場合に使用するフラグ */
	protected boolean useBrowserForLink;

	/** WebView用 onTouchListener */
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// タッチ時にフォーカスが無ければ取得する
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!v.hasFocus()) {
					v.requestFocus();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

    /** WebView用 webViewClient */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (useBrowserForLink) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme.startsWith("http")) {
                    // http(s)の場合はブラウザで開く
                    if (openBrowser(uri)) {
                        return true;
                    }
                }
            }
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();
        }
        @Override
        public void onReceivedError(
        		WebView view, int errorCode, String description, String failingUrl) {
            showErrorPage(errorCode, description);
        }
        @Override
        public void onReceivedSslError(
        		WebView view, SslErrorHandler handler, SslError error) {
        	showErrorPage(error.getPrimaryError(), "sslError");
        }
    };

    /** WebView用 webChromeClient */
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        // NOP オーバライドが必要になったら記述すること
    };

    /** JavascriptインターフェイスClass定義 */
    private Object javascriptObject = new Object() {
        public void sendResult(final String message) {
        	Log.v(TAG, "JavaScript send message=" + message);
        	if ((message != null) && (message.length() > 0)) {
        		// UIスレッドで結果を通知する
        		runOnUiThread(new Runnable() {
        			public void run() {
        				onRecieveJsResult(message);
        			}
        		});
        	}
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // ボディー部分の内容を読み込み
		inflateContentView(R.layout.common_web);

		// webViewの初期化
        webView = (WebView) findViewById(R.id.webview);
        webView.setOnTouchListener(onTouchListener);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.addJavascriptInterface(javascriptObject, JS_INTERFACE_NAME);
	}

    @Override
    public void onDidCloseGlobalMenu() {
    	webView.requestLayout();
    }

    /**
     * 指定したURLを設定し、WebViewを読み込む。
     * @param url URL
     */
    protected void loadUrl(String url) {
    	Log.v(TAG, "Load URL: " + url);
    	webView.loadUrl(url);
    }

    /**
     * 指定URL情報を使用してWebViewを読み込む。
     * @param urlStringId URLが格納されたResourceID
     */
    protected void loadUrl(int urlStringId) {
    	String url = getString(urlStringId);
    	loadUrl(url);
    }

    /**
     * 該当URLのQueryにセッションキーを付加し、WebViewを読み込む。
     * @param url URL
     */
    protected void loadUrlWithSession(String url) {

		// セッションキーを取得してQueryに付与
		String sessionKey = FocoAppPrefs.getSessionKey();
		String sessionKeyField = "sessionKey=" + sessionKey;
		url = UrlUtils.addQuery(url, sessionKeyField);

		// 言語IDを取得してQueryに付与
		String language = FocoAppPrefs.getLanguageId();
		String languageField = "language=" + language;
		url = UrlUtils.addQuery(url, languageField);
		loadUrl(url);
    }

    /**
     * 指定したURLをブラウザで開くものを使用するかを設定する。
     * @param flag true:ブラウザで開く/false:WebView内で開く。
     */
    protected void setUseBrowserForLink(boolean flag) {
    	useBrowserForLink = flag;
    }

    /**
     * Webブラウザを開く。
     * @param uri URL
     * @return true:Webブラウザの起動に成功/false:Webブラウザの起動に失敗
     */
    protected boolean openBrowser(Uri uri) {
        boolean started = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            started = true;
        } catch(Exception ex) {
            Log.e(TAG, "Failed to launch browser.", ex);
        }
        return started;
    }

    /**
     * エラー発生時のエラーページを表示
     * @param errorCode エラーコード
     * @param description エラー内容
     */
    protected void showErrorPage(int errorCode, String description) {

        // エラーページを表示
        loadUrl(R.string.errorpage_url);

        String message = getString(R.string.message_error_0001);
        showErrorDialog(message);
    }

    /**
     * JavaScriptSDKコール時のレスポンスハンドリング
     * @param jsonString Response String
     */
    protected void onRecieveJsResult(String jsonString) {
    	//sub class should override
    }
}
