/*
 * Fixed Weibo OAuth settings shared as interface constants: the app key, the redirect address and
 * the requested scope.
 */
package jp.co.prinera.fooop.connect.sns.util;

public interface Constants {

   /** 新浪微博の応用 APP_KEY */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

   /** 新浪微博授权登陆结束以后重定向的地址 */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    
   /** アクセストークンSCOPEのパラメーター */
    public static final String SCOPE = "statuses_public_timeline";
}
