/*
 * Turns on a StrictMode thread policy for the calling thread in debug builds only, logging disk
 * reads, disk writes, network use and, where the platform offers it, custom slow calls.
 */
package com.zalsavel.util;

import android.os.StrictMode;

import com.zalsavel.pochi.AppDefs;

import java.lang.reflect.Method;

/**
 * デバッグ用のユーティリティ
 */
public class DebugUtils {
	public static final String TAG = "DebugUtils";

    public static void enableStrictMode() {
        if (AppDefs.DEBUG) {
            StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
            builder.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog();
            try {
                // Looked up by reflection so the policy still applies on platforms whose builder
                // lacks this method; the lookup failure is swallowed.
                Method customSlowCallsMethod = builder.getClass().getMethod("detectCustomSlowCalls");
                customSlowCallsMethod.invoke(builder);
            } catch (Exception e) {
                // Ignore
            }
            StrictMode.setThreadPolicy(builder.build());
        }
    }

}
