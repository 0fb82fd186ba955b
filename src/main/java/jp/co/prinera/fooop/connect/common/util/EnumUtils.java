/*
 * Lets enums carry an id and a string-resource name, and converts between them. findValueById
 * scans an enum's constants for a matching id, and findNameById goes on to that constant's
 * resource text. getResourceString resolves the name at runtime through the application context.
 */
package jp.co.prinera.fooop.connect.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalsavel.pochi.FocoApp;

public class EnumUtils {
	public interface Identifiable<E> {
		E getId();
	}

	public interface ResourceAccessor {
		String getResourceName();
	}

	public static <T extends Identifiable<E>, E> T findValueById(Class<T> enumType, E enumId) {
		T[] enumValues = enumType.getEnumConstants();
		if (enumValues == null) {
			return null;
		}
		for (T value : enumValues) {
			// Compares with equals on the constant's id, so a null or differently typed enumId
			// matches nothing and the method returns null.
			if (value.getId().equals(enumId)) {
				return value;
			}
		}
		return null;
	}

	public static <T extends Identifiable<E>, E> String findNameById(Class<T> enumType, E enumId) {
		T value = findValueById(enumType, enumId);
		if (value == null) {
			return null;
		}
		if (value instanceof ResourceAccessor) {
			return getResourceString((ResourceAccessor) value);
		} else {
			return null;
		}
	}

	public static<T extends ResourceAccessor> String getResourceString(T value) {
		if (value == null) {
			return "";
		}
		Context c = FocoApp.getContext();
		String resName = value.getResourceName();
		int resId = c.getResources().getIdentifier(resName, "string", c.getPackageName());
		// getIdentifier gives 0 when no string resource has that name, and "" is returned in that
		// case.
		return (resId != 0) ? c.getResources().getString(resId) : "";
	}

	/**
	 * リソースIDからDrawableを取得する。
	 */
	public static Drawable getDrawable(int resId) {
		Context c = FocoApp.getContext();
		return c.getResources().getDrawable(resId);
	}

	public static <T extends Identifiable<E>, E> E getId(T value) {
		return value == null ? null : value.getId();
	}
}
