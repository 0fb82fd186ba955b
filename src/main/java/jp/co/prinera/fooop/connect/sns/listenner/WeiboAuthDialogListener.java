/*
 * Handles the result of a Sina Weibo OAuth2 dialog for one of two screens: a settings list row,
 * given by adapter and position, or a post screen with a connect toggle button. onComplete parses
 * the returned bundle into a token. A valid session is saved through WeiboAccessTokenKeeper before
 * the row and toggle are updated; an invalid one toasts any returned code and resets them.
 * Exceptions reset the same UI, and cancel does nothing.
 */
package jp.co.prinera.fooop.connect.sns.listenner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter;
import jp.co.prinera.fooop.connect.sns.util.SnsUtil;
import jp.co.prinera.fooop.connect.sns.util.WeiboAccessTokenKeeper;

public class WeiboAuthDialogListener implements WeiboAuthListener {

	private Oauth2AccessToken mAccessToken;

	private SettingsCustomListAdapter mSettingsAdapter;
	private Context mContext;
	private String commonAuthenticated;
	private String commonNotAuthenticated;
	private int position;

	// Machiの場合は、用意しておく。
	private CompoundButton mConnectTwitterButton;
	/**
	 * True only when the second constructor got a non-null button; the first constructor leaves it
	 * false, so setBtnChecked does nothing there.
	 */
	private boolean isMachiTweetPostActivity;

	/**
	 * Settings-screen constructor: position indexes the adapter item whose value is rewritten, and
	 * the two strings are the texts for the authenticated and not-authenticated states.
	 */
	public WeiboAuthDialogListener(Oauth2AccessToken token, Context context,
			SettingsCustomListAdapter adapter, String authenticated,
			String notAuthenticated, int position) {

		mAccessToken = token;
		mContext = context;
		mSettingsAdapter = adapter;
		commonAuthenticated = authenticated;
		commonNotAuthenticated = notAuthenticated;
		this.position = position;
	}

	/**
	 * Leaves the adapter null, so setAdapterItem does nothing for this screen.
	 */
	public WeiboAuthDialogListener(Oauth2AccessToken token, Context context,
			CompoundButton connectTwitterButton) {

		mAccessToken = token;
		mContext = context;
		mConnectTwitterButton = connectTwitterButton;

		isMachiTweetPostActivity = false;
		if (mConnectTwitterButton != null) {
			isMachiTweetPostActivity = true;
		}
	}

	private void setBtnChecked(boolean checked) {
		// MachiPostActivity時の場合は、connectTwitterButtonを適切にセットする
		if (isMachiTweetPostActivity) {
			mConnectTwitterButton.setChecked(checked);
		}
	}

	/**
	 * Acts only when built with an adapter, and position must be a valid adapter index. The row
	 * text follows the token, and the success toast appears only when the token is authenticated.
	 */
	private void setAdapterItem() {

		String succeedMsg = mContext
				.getString(R.string.setting_sina_weibo_oauth_succeed);
		// 設定の場合
		if (mSettingsAdapter != null) {
			// Settingの場合は、View更新
			SettingsCustomListAdapter.Item item = mSettingsAdapter.getItem(position);
			// ココでトークンの保持かぎの確認を行う
			boolean isAuthenticated = SnsUtil.isSinaAuthenticated(mAccessToken);

			if (isAuthenticated) {
				item.setValue(commonAuthenticated);
			} else {
				item.setValue(commonNotAuthenticated);
			}

			// 成功時のトーストメッセージ
			if (isAuthenticated) {
				Toast.makeText(mContext, succeedMsg, Toast.LENGTH_LONG).show();
			}

			mSettingsAdapter.notifyDataSetChanged();
		}
	}

	// 新浪微博の認証成功時のハンドル処理
	@Override
	public void onComplete(Bundle values) {
		// 新浪微博のアクセストークンを取得する。
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);

		// The session check chooses between saving the token and the failure path.
		if (mAccessToken.isSessionValid()) {
			// OAuth認証のアクセストークンを保持
			WeiboAccessTokenKeeper.writeAccessToken(mContext, mAccessToken);

			// 設定画面の状況
			setBtnChecked(true);
			// setAdapterItem checks the just-parsed token again through SnsUtil, so here the row
			// shows the authenticated text and the success toast appears.
			setAdapterItem();

		} else {
			String code = values.getString("code");
			// Without a code the toast shows empty text; with code "abc" it shows a newline
			// followed by "Obtained the code: abc".
			String message = "";
			if (!TextUtils.isEmpty(code)) {
				message = message
						+ "\nObtained the code: "
						+ code;
			}

			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

			// 応用の状態変更
			setAdapterItem();

			// Connectボタンの状態変更
			setBtnChecked(false);
		}

	}

	/**
	 * Cancelling leaves the row, the button and the stored token unchanged.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onWeiboException(WeiboException e) {
		// 応用の状態変更
		setAdapterItem();

		// Connectボタンの状態変更
		setBtnChecked(false);
	}

}
