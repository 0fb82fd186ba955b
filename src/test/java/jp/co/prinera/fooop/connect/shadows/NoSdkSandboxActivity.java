package jp.co.prinera.fooop.connect.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Child activities (TabHost's LocalActivityManager) start through ActivityThread.startActivityNow,
 * which on SDK 35 asks SdkSandboxActivityAuthority with a null context; no activity of this app is
 * an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxActivity {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
