package jp.co.prinera.fooop.connect.common.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * 会員情報の入力値チェック. null や空文字はすべて不正とする.
 */
public class ValidationUtils {

	/** ニックネームの最大文字数（入力画面のボタン制御と同じ15文字） */
	private static final int NICKNAME_MAX_LENGTH = 15;

	/** 電話番号: 0 で始まる半角数字 10 桁または 11 桁（ハイフンなし） */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^0[0-9]{9,10}$");

	/** パスワード: 半角英数字 6 文字以上（パスワード変更画面のボタン制御と同じ最小長） */
	private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[0-9A-Za-z]{6,}$");

	public static boolean isValidPhone(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	public static boolean isValidPassword(String password) {
		return password != null && PASSWORD_PATTERN.matcher(password).matches();
	}

	/**
	 * 空白だけのものは不可. 長さは15文字まで.
	 */
	public static boolean isValidNickname(String nickname) {
		return nickname != null && nickname.trim().length() > 0
				&& nickname.length() <= NICKNAME_MAX_LENGTH;
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
