package jp.co.prinera.fooop.connect.common.util;

public class BooleanUtils {

	/**
	 * null は false として扱う.
	 */
	public static boolean isTrue(Boolean value) {
		return value != null && value.booleanValue();
	}
}
