/*
 * Runs Twitter OAuth 1.0a sign-in inside the inherited web view. onCreate installs a
 * WebViewClient, then startAuthorize gets a request token and loads its authorization page. When
 * that page redirects to the custom callback scheme, the client trades the verifier for an access
 * token, saves token and secret in app preferences, sets RESULT_OK and finishes. The two fields
 * carry the OAuth state from startAuthorize to the callback, so the request token must exist
 * before the redirect arrives. On a Twitter failure, the stored credentials are cleared and the
 * activity finishes without setting RESULT_OK.
 */
package jp.co.prinera.fooop.connect.sns.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.web.activity.WebContentActivity;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterAuthorizeActivity extends WebContentActivity {
	private final static String TAG = TwitterAuthorizeActivity.class.getSimpleName();
    /**
     * Built in startAuthorize and reused by the callback to trade the verifier; set back to null
     * when the request-token fetch fails.
     */
    private OAuthAuthorization mTwitterOAuthAuthorization;
    private RequestToken mTwitterRequestToken;

    public static Intent createIntent(Context context) {
        return new Intent(context, TwitterAuthorizeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.showTitleLogo();
        this.setTitleBackButton();

        // The client must be installed before startAuthorize loads the URL, so that the callback
        // redirect is caught here and not handed to the web view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;
                // Returning true for the callback URL stops the web view from trying to load the
                // custom scheme; any other URL returns false and loads normally.
                if (url != null && url.startsWith("focoauthorizecallback://authorizeTwitter")) {
                    Uri uri = Uri.parse(url);
                    String denied;
                    // A denied parameter means the user refused access, so the activity closes
                    // without touching the stored tokens.
                    if ((denied = uri.getQueryParameter("denied")) != null) {
                        TwitterAuthorizeActivity.this.finish();
                    } else {
                        String verifier = uri.getQueryParameter("oauth_verifier");
                        // A callback that has neither denied nor oauth_verifier is left to the web
                        // view by returning false.
                        if (verifier == null) {
                            handled = false;
                        } else {
                            try {
                                // This network exchange runs in the UI-thread callback and relies
                                // on the permissive StrictMode policy set in startAuthorize.
                                AccessToken accessToken = TwitterAuthorizeActivity.this.mTwitterOAuthAuthorization.getOAuthAccessToken(
                                    TwitterAuthorizeActivity.this.mTwitterRequestToken,
                                    verifier);

                                FocoAppPrefs.setTwitterAccessToken(accessToken.getToken());
                                FocoAppPrefs.setTwitterAccessTokenSecret(accessToken.getTokenSecret());

                                // Only a successful exchange sets RESULT_OK; every other exit
                                // leaves the result untouched.
                                TwitterAuthorizeActivity.this.setResult(RESULT_OK);
                            } catch (TwitterException e) {
                                Log.w(TAG, "Twitter authnication failed.", e);
                                // Both values are cleared together so that no half-stored token
                                // pair remains.
                                FocoAppPrefs.clearTwitterAccessToken();
                                FocoAppPrefs.clearTwitterAccessTokenSecret();
                            }

                            // Reached on both success and failure, so any callback that carries a
                            // verifier closes the screen.
                            TwitterAuthorizeActivity.this.finish();
                        }
                    }
                } else {
                    handled = false;
                }

                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                TwitterAuthorizeActivity.this.showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TwitterAuthorizeActivity.this.hideProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TwitterAuthorizeActivity.this.showErrorPage(errorCode, description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Shows the error page with the primary SSL error code and the literal description
                // "sslError".
                TwitterAuthorizeActivity.this.showErrorPage(error.getPrimaryError(), "sslError");
            }
        });

        // If the request token can't be fetched, stale credentials are cleared and the screen
        // closes before any page is shown.
        try {
            startAuthorize();
        } catch (TwitterException e) {
            Log.w(TAG, "Twitter authnication failed.", e);
            FocoAppPrefs.clearTwitterAccessToken();
            FocoAppPrefs.clearTwitterAccessTokenSecret();
            this.finish();
        }
    }

    private void startAuthorize() throws TwitterException {
        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        // Forces HTTPS for the OAuth endpoints, using the consumer key and secret from
        // FocoAppDefs.
        confbuilder.setUseSSL(true);
        confbuilder.setOAuthConsumerKey(FocoAppDefs.twitterAppConsumerKey);
        confbuilder.setOAuthConsumerSecret(FocoAppDefs.twitterAppConsumerSecret);

        Configuration configuration = confbuilder.build();

        mTwitterOAuthAuthorization = new OAuthAuthorization(configuration);
        // リクエストトークン取得をメインスレッドで行うため
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy applies to the current main thread and stays in force afterward, so it also
        // covers the access-token call made later in the callback.
        StrictMode.setThreadPolicy(policy);
        try {
            // This callback URL must match the prefix tested in shouldOverrideUrlLoading, or the
            // redirect would never be intercepted.
            mTwitterRequestToken = mTwitterOAuthAuthorization.getOAuthRequestToken("focoauthorizecallback://authorizeTwitter");
        } catch (TwitterException e) {
            // Both fields are reset so no half-built state survives before the exception is
            // rethrown to onCreate.
            mTwitterOAuthAuthorization = null;
            mTwitterRequestToken = null;
            throw e;
        }

        // The authorization URL carries the request token, and loading it starts the user-facing
        // sign-in.
        String url = mTwitterRequestToken.getAuthorizationURL();
        this.loadUrl(url);
    }
}
