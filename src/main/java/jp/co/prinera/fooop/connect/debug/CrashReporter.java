/*
 * When enabled, installs the DeployGate SDK through reflection so the app compiles without it; a
 * missing class or method, or any invocation error, is caught and only logged.
 */
package jp.co.prinera.fooop.connect.debug;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Method;

public class CrashReporter {

	public static void init(Application app, boolean isEnabled) {
		if (isEnabled) {
			try {
				Class<?> cbClass = Class.forName("com.deploygate.sdk.DeployGateCallback");

				Class<?> clz = Class.forName("com.deploygate.sdk.DeployGate");

				final Method m = clz.getMethod("install", Application.class, cbClass, boolean.class);
				if (m != null) {
					m.invoke(null, app, null, true);
					Log.v("CrashReporter", "installed DeployGate");
				}
			} catch (Exception e) {
				Log.v("CrashReporter", "failed to install DeployGate");
			}
		}
	}
}
