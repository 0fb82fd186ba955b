package com.zalsavel.pochi;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリの定義
 */
public class AppDefs {

	/** デバッグモード */
	public static boolean DEBUG = false;

	/** CMSのベースURL（末尾は"/"）。既定はこの端末の代替サーバー */
	public static String kCMSUrl = "http://127.0.0.1:18080/cms/";

	/** ユーザー管理サーバーのベースURL（末尾は"/"） */
	public static String kUserMmgUrl = "http://127.0.0.1:18080/usermgr/";

	/** 屋内測位SDKの地図IDと顧客ID。既定はこの端末の代替地図サーバー（/slmap）が配る地図 */
	public static String kIndoorMapId = "YOUR_MAP_ID";
	public static String kIndoorCustomerId = "YOUR_CUSTOMER_ID";

	/** 画面のキーと Activity クラスの対応（アプリの起動時に登録する） */
	public static final Map<String, Class<?>> kActivityMap = new HashMap<String, Class<?>>();
}
