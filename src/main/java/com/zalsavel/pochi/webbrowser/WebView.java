/*
 * A WebView subclass, built from XML attributes, that sets itself up when constructed. It clears
 * the cache, all cookies, stored HTTP auth credentials and form data, turns on JavaScript, plugins
 * and built-in zoom, and turns off password saving. It also gives access to the user agent string
 * and to the WebKit token inside it.
 */
package com.zalsavel.pochi.webbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebViewDatabase;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * zalsavel_webview utility class.
 */
public class WebView extends android.webkit.WebView {

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		// Passing true also removes cached files on disk, so each view starts with an empty cache.
		clearCache(true);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		getSettings().setSavePassword(false);

		CookieSyncManager.createInstance(context);
		// Removes every cookie of the shared CookieManager, including those used by other WebViews
		// in the app.
		CookieManager.getInstance().removeAllCookie();
		WebViewDatabase.getInstance(context).clearUsernamePassword();
		WebViewDatabase.getInstance(context).clearFormData();
		setScrollbarFadingEnabled(true);
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		try {
			// hide the built-in zoom controls through reflection
			Field f = getSettings().getClass().getDeclaredField("mBuiltInZoomControls");
			if (f != null) {
			    f.setAccessible(true);
			    f.set(getSettings(), false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * User agent strings setting.
	 * @param ua
	 */
	public void setUserAgent(String ua) {
		getSettings().setUserAgentString(ua);
	}
	/**
	 * User agent strings retrieving.
	 */
	public String getUserAgent() {
		return getSettings().getUserAgentString();
	}
	/**
	 * WebKit version retrieving.
	 * @return WebKitVersion like "WebKit/534.30" or null.
	 */
	public String getWebKitVersionString() {
		WebSettings settings = getSettings();
		String ua = settings.getUserAgentString();

		// For example, "… AppleWebKit/534.30 (KHTML…" yields "WebKit/534.30": the first match, up
		// to the next whitespace.
		Pattern pattern = Pattern.compile("WebKit/\\S+");
		Matcher matcher = pattern.matcher(ua);
		return matcher.find() ? matcher.group() : null;
	}
}
