package com.zalsavel.util;

/**
 * ログクラス <br/>
 * staticなメソッド呼び出しで各ログレベルの出力を行う Log クラスです。<br/>
 * <br/>
 * 設定したログレベルより低いログは出力されません。<br/>
 * ログレベルの設定方法は `Log.setLevel(Level level)`を参照ください。<br/>
 *
 */
public class Log {

	private static final int ENABLE_V = 1;
	private static final int ENABLE_D = 2;
	private static final int ENABLE_I = 4;
	private static final int ENABLE_W = 8;
	private static final int ENABLE_E = 16;
	/**
	 * All bits are set, so every level prints until setLevel is called.
	 */
	private static int LOG_ENABLE = 0xFF;

	public enum Level {
		ERROR(4),
		WARN(3),
		INFO(2),
		DEBUG(1),
		VERBOSE(0);
		
		private int mValue;
		
		private Level( int n ){
			mValue = n;
		}
		
		public int getValue() {
			return mValue;
		}
	};
	
	/**
	 * ログレベルを指定して、それ以上のレベルのログを出力します。
	 * @param level ログレベル
	 * @see Level
	 */
	public static void setLevel(Level level) {
		// Each level enables itself and every higher level; for example, INFO gives 16|8|4 = 28. A
		// null level throws NullPointerException from the switch.
		switch (level) {
		case VERBOSE:
			LOG_ENABLE =  (ENABLE_E|ENABLE_W|ENABLE_I|ENABLE_D|ENABLE_V);
			break;
		case DEBUG:
			LOG_ENABLE =  (ENABLE_E|ENABLE_W|ENABLE_I|ENABLE_D);
			break;
		case INFO:
			LOG_ENABLE =  (ENABLE_E|ENABLE_W|ENABLE_I);
			break;
		case WARN:
			LOG_ENABLE =  (ENABLE_E|ENABLE_W);
			break;
		case ERROR:
			LOG_ENABLE =  (ENABLE_E);
			break;
		}
	}

	/**
	 * ログレベルDEBUGで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 */
	public static void d(String tag, String msg) {
		// The bit is tested after the caller has already built msg, so the message string is still
		// built when the level is off.
		if((LOG_ENABLE & ENABLE_D) == ENABLE_D) android.util.Log.d(tag, msg);
	}

	/**
	 * ログレベルDEBUGで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 * @param e 例外
	 */
	public static void d(String tag, String msg, Throwable e) {
		if((LOG_ENABLE & ENABLE_D) == ENABLE_D) android.util.Log.d(tag, msg, e);
	}

	/**
	 * ログレベルERRORで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 */
	public static void e(String tag, String msg) {
		if((LOG_ENABLE & ENABLE_E) == ENABLE_E) android.util.Log.e(tag, msg);
	}

	/**
	 * ログレベルERRORで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 * @param e 例外
	 */
	public static void e(String tag, String msg, Throwable e) {
		if((LOG_ENABLE & ENABLE_E) == ENABLE_E) android.util.Log.e(tag, msg, e);
	}

	/**
	 * ログレベルWARNで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 */
	public static void w(String tag, String msg) {
		if((LOG_ENABLE & ENABLE_W) == ENABLE_W) android.util.Log.w(tag, msg);
	}

	/**
	 * ログレベルWARNで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 * @param e 例外
	 */
	public static void w(String tag, String msg, Throwable e) {
		if((LOG_ENABLE & ENABLE_W) == ENABLE_W) android.util.Log.w(tag, msg, e);
	}

	/**
	 * ログレベルVERBOSEで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 */
	public static void v(String tag, String msg) {
		if((LOG_ENABLE & ENABLE_V) == ENABLE_V) android.util.Log.v(tag, msg);
	}

	/**
	 * ログレベルVERBOSEで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 * @param e 例外
	 */
	public static void v(String tag, String msg, Throwable e) {
		if((LOG_ENABLE & ENABLE_V) == ENABLE_V) android.util.Log.v(tag, msg, e);
	}

	/**
	 * ログレベルINFOで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 */
	public static void i(String tag, String msg) {
		if((LOG_ENABLE & ENABLE_I) == ENABLE_I) android.util.Log.i(tag, msg);
	}

	/**
	 * ログレベルINFOで出力する
	 * @param tag
	 * @param msg メッセージ本文
	 * @param e 例外
	 */
	public static void i(String tag, String msg, Throwable e) {
		if((LOG_ENABLE & ENABLE_I) == ENABLE_I) android.util.Log.i(tag, msg, e);
	}

}
