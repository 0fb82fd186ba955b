package com.zalsavel.pochi.webbrowser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: Robolectric has no WebView provider, so WebIconDatabase.getInstance() (which
 * WebActivity opens) throws there. A current WebView's icon database keeps nothing; this one does
 * the same.
 */
@Implements(WebIconDatabase.class)
public class NoWebIconDatabase {

	private static final WebIconDatabase NONE = new WebIconDatabase() {
		@Override
		public void open(String path) {
		}

		@Override
		public void close() {
		}

		@Override
		public void removeAllIcons() {
		}

		@Override
		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		@Override
		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		@Override
		public void retainIconForPageUrl(String url) {
		}

		@Override
		public void releaseIconForPageUrl(String url) {
		}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return NONE;
	}
}
