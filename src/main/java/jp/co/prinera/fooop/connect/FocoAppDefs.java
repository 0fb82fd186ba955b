package jp.co.prinera.fooop.connect;

import java.util.Locale;
import java.util.TimeZone;

/**
 * FoCoアプリの定義
 */
public class FocoAppDefs {

	/** IPLAss APIのベースURL。既定はこの端末の代替サーバー */
	public static String iplassApiUrl = "http://127.0.0.1:18080/iplass";

	/** コンテンツ配信のベースURL（末尾は"/"） */
	public static String kCDNUrl = "http://127.0.0.1:18080/cdn/";

	/** 施設（サイト）ID */
	public static String kCMSSiteId = "1";

	/** 施設全体を表示するフロア（エリア）のID */
	public static String focoAreaId = "100";

	/** 施設そのものを表すスポットのID */
	public static String focoSpotId = "100";

	/** Twitter アプリの Consumer Key / Secret */
	public static String twitterAppConsumerKey = "foco-consumer-key";
	public static String twitterAppConsumerSecret = "foco-consumer-secret";

	/** 日付の表示と解釈に使うロケールとタイムゾーン */
	public static Locale defaultLocale = Locale.JAPAN;
	public static TimeZone defaultTimeZone = TimeZone.getTimeZone("Asia/Tokyo");

	/** 更新確認の間隔（ミリ秒） */
	public static long baseModelsCheckInterval = 60 * 60 * 1000L;
	public static long contentsCheckInterval = 10 * 60 * 1000L;
	public static long oneTimeKeyUpdateInterval = 10 * 60 * 1000L;
	public static long pushKeyUpdateInterval = 24 * 60 * 60 * 1000L;
	public static long requestVersionUpInterval = 24 * 60 * 60 * 1000L;

	/** BLEタッチ：連続検知の間隔（ミリ秒）、判定に要る連続回数、RSSIの閾値 */
	public static long bleTouchInterval = 5 * 1000L;
	public static int bleTouchSamplingCount = 3;
	public static int rssiThreshold = -60;

	/** 現在地ロストの判定：確認間隔（秒）と失敗回数 */
	public static int lostCheckDuration = 10;
	public static int lostFailThreshold = 3;
}
