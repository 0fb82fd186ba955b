/*
 * Static checks of whether the user's Twitter and Sina Weibo links can be used, plus a callback
 * contract for Facebook authorization results. The Twitter check combines the member's setting
 * with the token pair in preferences, while the Weibo check looks only at the token passed in.
 */
package jp.co.prinera.fooop.connect.sns.util;

import com.zalsavel.pochi.FocoAppPrefs;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.util.BooleanUtils;

public class SnsUtil {

	private static final String TAG = SnsUtil.class.getSimpleName();

	/**
	 * Facebookのアクセス権限
	 */
	private static final String[] FACEBOOK_PERMISSIONS = new String[] { "publish_actions" };

	/**
	 * Twitterの認証
	 * 
	 * 
	 * @return true Twitterの設定があるとき false Twitterの設定がないとき
	 */
	public static boolean isTwitterAuthenticated(Member member) {

		// Starts true, and only the combined condition below turns it false.
		boolean result = true;

		String twitterAccessToken = FocoAppPrefs.getTwitterAccessToken();
		String twitterAccessTokenSecret = FocoAppPrefs
				.getTwitterAccessTokenSecret();

		boolean isExistsTwitterAccessToken = false;
		// Both token and secret must be non-null and non-empty; a token "t" with an empty secret
		// counts as absent.
		if ((twitterAccessToken != null) && !twitterAccessToken.isEmpty()
				&& (twitterAccessTokenSecret != null)
				&& !twitterAccessTokenSecret.isEmpty()) {
			// トークンの存在が確保できたとき
			isExistsTwitterAccessToken = true;
		}

		// Twitter連携許可 && トークン存在のとき以外はfalse
		if (!BooleanUtils.isTrue(member.getTwitterSetting())
				|| !isExistsTwitterAccessToken) {
			// The result is true only when the member's Twitter setting is true and both stored
			// values exist; member must not be null, since its setting is read unconditionally.
			result = false;
		}

		return result;
	}

	/**
	 * 新浪微博の認証
	 * 
	 * 
	 * @return true 認証成功時 false 認証失敗時
	 */
	public static boolean isSinaAuthenticated(Oauth2AccessToken mAccessToken) {
		boolean result = false;

		// A null token counts as not authenticated instead of throwing.
		if ((mAccessToken != null) && (mAccessToken.isSessionValid())) {
			result = true;
		}

		return result;
	}

	/**
	 * defineType in onFailed takes one of the two constants here, 0 for a Facebook failure and 1
	 * for an in-app control failure.
	 */
	public interface FacebookAuthorizeListener {

		/**
		 * Facebook 認証が失敗
		 */
		public static final int ON_FAILED_FACEBOOK = 0;

		/**
		 * Fooop内の制御が失敗
		 */
		public static final int ON_FAILED_IPLASS = 1;

		/**
		 * Facebook認証が成功
		 */
		public void onSuceed();

		/**
		 * Facebook認証が失敗
		 * 
		 * @param defineType
		 *            失敗の種別
		 * @param plassType
		 *            iPLAssの制御が失敗したときの例外
		 */
		public void onFailed(int defineType, IPLAssException plassType);

	}

}
