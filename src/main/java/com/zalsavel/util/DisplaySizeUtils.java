/*
 * Reports the pixel width and height of the default display, fetching it from the WindowManager on
 * every call.
 */
package com.zalsavel.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DisplaySizeUtils {

	public static int getWindowWidth(Context context) {
		Display display = getDisplay(context);

		return display.getWidth();
	}

	public static int getWindowHeight(Context context) {
		Display display = getDisplay(context);

		return display.getHeight();
	}

	public static int[] getWindowWidthAndHeight(Context context) {
		Display display = getDisplay(context);

		// A single lookup serves both values, ordered width then height.
		return new int[] {display.getWidth(), display.getHeight()};
	}

	private static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

}
