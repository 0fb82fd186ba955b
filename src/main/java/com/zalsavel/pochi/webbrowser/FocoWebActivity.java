/*
 * Opens the web page named in the launching intent with the stored session key added as a query,
 * and sets the user agent from app preferences. It then replaces the WebView's client with one
 * that passes page start, page finish and link handling to the client the base activity keeps in
 * mWebViewClient. The options menu is never shown.
 */
package com.zalsavel.pochi.webbrowser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.UrlUtils;

import jp.co.prinera.fooop.connect.R;

public class FocoWebActivity extends WebActivity {
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra("web_acitivty_url");
		// URLにセッションキーを付ける
		String sessionKey = FocoAppPrefs.getSessionKey();
		url = UrlUtils.addQuery(url, "sessionKey=" + sessionKey);	
		// インテントを書き換える
		getIntent().putExtra("web_acitivty_url", url);

		// The intent extra is rewritten before super.onCreate runs, so any read of it during the
		// base setup already sees the URL with the session key.
		super.onCreate(savedInstanceState);

		mWebView.getSettings().setUserAgentString(FocoAppPrefs.getUserAgent());
		
		// The base client still handles progress and mail, phone and movie links; this one adds
		// the error dialog.
		final WebViewClient base = mWebViewClient;
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				base.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				base.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return base.shouldOverrideUrlLoading(view, url);
			}
							
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A new dialog is built on each error callback, and its button finishes the whole
				// activity instead of only dismissing the dialog.
				FocoMessage dialog = new FocoMessage(FocoWebActivity.this);
				dialog.show(R.string.message_error_0001, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
					
		});
	}	
	
	/**
	 * メニューを非表示にしてしまう
	 */
	@Override	
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

}
