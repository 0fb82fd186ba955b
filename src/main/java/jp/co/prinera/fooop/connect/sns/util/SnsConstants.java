package jp.co.prinera.fooop.connect.sns.util;

/**
 * 
 * SNSの定数クラス
 * 
 *
 */
public class SnsConstants {

	/** WeixinのAPP_ID **/
    public static final String APP_ID_WEIXIN ="YOUR_WEIXIN_APP_ID";
    
	/** WeixinのAPP_SECRET **/
    public static final String APP_SECRET_WEIXIN="YOUR_WEIXIN_APP_SECRET";
}
