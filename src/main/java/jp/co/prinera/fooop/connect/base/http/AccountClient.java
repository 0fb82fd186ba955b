/*
 * Sends account and session requests to the server through static calls. Each call builds its
 * parameters from createDefaultParameterMap, adds its own fields, and hands the map to
 * downloadRequestAsync. Registration and profile updates use uploadRequestAsync instead when a
 * bitmap is attached. Every call returns the RequestTask and reports back through a
 * CallbackWrapper around the caller's Listener, whose onSucceeded and onParsed overrides cast the
 * response to its concrete type and pass on the data the listener needs. Several overrides also
 * write shared state: session key, test-mode flag and one-time key go to FocoAppPrefs, and member
 * edits are applied to MemberDao's cached member and then saved to FocoAppPrefs. Registration and
 * both authentication calls drop the sessionKey entry, while the rest keep the default map as it
 * is.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.graphics.Bitmap;
import android.util.Base64;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.AES256Cipher;
import com.zalsavel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.base.dao.MemberDao;
import jp.co.prinera.fooop.connect.base.http.response.AuthMemberResponse;
import jp.co.prinera.fooop.connect.base.http.response.AuthNonMemberResponse;
import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.CheckSessionKeyResponse;
import jp.co.prinera.fooop.connect.base.http.response.CreateOneTimeKeyResponse;
import jp.co.prinera.fooop.connect.base.http.response.CreateSessionKeyResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetDefaultProfileImageResponse;
import jp.co.prinera.fooop.connect.base.http.response.EmptyResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchMemberResponse;
import jp.co.prinera.fooop.connect.base.model.DefaultProfileImage;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.BooleanUtils;

public class AccountClient extends IPLAssClient {
	/**
	 * Log tag used when password encryption fails.
	 */
	static final String TAG = AccountClient.class.getSimpleName();

	/**
	 * セッションキーをチェックする
	 */
	public static RequestTask checkSessionKey(Listener<StaticTables.StatusType> listener) {

		// Only the default parameters are sent; no call-specific fields are added.
		Map<String, Object> param = createDefaultParameterMap();

		return downloadRequestAsync(IPLAss.API.CHECK_SESSION_KEY, param, CheckSessionKeyResponse.class,
				new CallbackWrapper(listener) {
					@SuppressWarnings("unchecked")
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						// Casts the parsed model to CheckSessionKeyResponse and gives the listener
						// only its status type, not the whole response.
						listener.onSucceeded(((CheckSessionKeyResponse) model).getData().getStatusType());
					}
				});
	}

	/**
	 * 会員登録する
	 *
	 * @param birthday
	 *            生年月日
	 */
	public static RequestTask registerMember(String uuid, String mail, String nickname, StaticTables.Gender gender,
			Date birthday, String phone, String password, Bitmap profileImage, String defaultProfileImageId,
			Listener<Void> listener) {

		Map<String, Object> param = createDefaultParameterMap();
		// Drops any sessionKey entry from the defaults so registration goes out without one.
		param.remove("sessionKey");

		// Each optional field is put into the map only when non-null, so unset fields are absent
		// keys rather than null values.
		if (uuid != null)
			param.put("uuid", uuid);
		if (mail != null)
			param.put("mail", mail);
		if (nickname != null)
			param.put("nickname", nickname);
		if (gender != null)
			param.put("sex", gender.getId().toString());
		if (birthday != null) {
			// The birthday is sent as a 14-digit yyyyMMddHHmmss string in the app's default locale
			// and time zone, so a birthday at midnight ends in 000000. A fresh formatter is built
			// on each call, so no SimpleDateFormat instance is shared, since that class is not
			// thread-safe.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", FocoAppDefs.defaultLocale);
			formatter.setTimeZone(FocoAppDefs.defaultTimeZone);
			param.put("birthday", formatter.format(birthday));
		}

		if (phone != null)
			param.put("phone", phone);
		if (password != null)
			param.put("password", password);
		if (defaultProfileImageId != null)
			param.put("defaultProfileImageId", defaultProfileImageId);

		if (profileImage != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The bitmap is compressed to JPEG at quality 100 into memory, and the bytes are
			// wrapped as a StreamContent named profile.jpg. Because the map then holds a stream
			// value rather than a string, the upload path is chosen below.
			profileImage.compress(Bitmap.CompressFormat.JPEG, 100, out);

			StreamContent c = new StreamContent();
			c.filename = "profile.jpg";
			c.contentType = "image/jpeg";
			c.contentEncoding = "binary";
			c.content = new ByteArrayInputStream(out.toByteArray());
			param.put("profileImage", c);
		}

		// 画像がある場合はアップロード形式で送信する。
		return profileImage == null ? downloadRequestAsync(IPLAss.API.REGIST_MEMBER, param, new CallbackWrapper(listener))
				: uploadRequestAsync(IPLAss.API.REGIST_MEMBER, param, new CallbackWrapper(listener));
	}

	/**
	 * Encrypts entryPassword with AES256Cipher.encrypt, using a fixed key and a 16-byte IV, both
	 * turned into UTF-8 bytes. The result is Base64-encoded with NO_WRAP, so it has no line
	 * breaks. If any of the caught encoding or cipher exceptions occurs, it is logged and the
	 * method returns null, so callers must handle a null result. entryPassword must be non-null,
	 * since getBytes is called on it directly.
	 */
	public static String getEncryptPasswardString(String entryPassword) {
		String password = null;
		try {
			// 共通鍵
			String key = "KEY_PLACEHOLDER_";
			// 初期ベクトル
			byte[] iv = new byte[16];
			// 暗号化
			password = Base64.encodeToString(
					AES256Cipher.encrypt(iv, key.getBytes("UTF-8"), entryPassword.getBytes("UTF-8")),
					Base64.NO_WRAP);

		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "Failed password encryption.", e);
		} catch (InvalidKeyException e) {
			Log.w(TAG, "Failed password encryption.", e);
		} catch (NoSuchAlgorithmException e) {
			Log.w(TAG, "Failed password encryption.", e);
		} catch (NoSuchPaddingException e) {
			Log.w(TAG, "Failed password encryption.", e);
		} catch (InvalidAlgorithmParameterException e) {
			Log.w(TAG, "Failed password encryption.", e);
		} catch (IllegalBlockSizeException e) {
			Log.w(TAG, "Failed password encryption.", e);
		} catch (BadPaddingException e) {
			Log.w(TAG, "Failed password encryption.", e);
		}

		return password;
	}

	/**
	 * 会員認証をする。
	 */
	public static RequestTask authMember(String uuid, String phone, String password,
			Listener<AuthMemberResponse.Data> listener) {

		// Authenticates with uuid, phone and password without a session key. It tags the request
		// with the Android platform id under osGroup.
		Map<String, Object> param = createDefaultParameterMap();
		param.remove("sessionKey");
		param.put("uuid", uuid);
		param.put("phone", phone);
		param.put("password", password);
		param.put("osGroup", StaticTables.Platform.ANDROID.getId());

		return downloadRequestAsync(IPLAss.API.AUTH_MEMBER, param, AuthMemberResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						AuthMemberResponse res = (AuthMemberResponse) model;
						// The returned session key is stored in FocoAppPrefs before the listener
						// is notified, so it is already in place when listener code runs.
						FocoAppPrefs.setSessionKey(res.getData().getSessionKey());

						// The server's test-mode value is stored as a plain boolean through
						// BooleanUtils.isTrue.
						FocoAppPrefs.setTestModeFlag(BooleanUtils.isTrue(res.getData().getTestModeFlg()));

						listener.onSucceeded(res.getData());
					}
				});
	}

	/**
	 * パスワードの変更をさせる
	 */
	public static RequestTask updatePassword(StaticTables.CertificationType ctype, String oldPassword,
			String newPassword, Listener<Void> listener) {

		Map<String, Object> param = createDefaultParameterMap();
		// certificationType is always sent, so ctype must be non-null. oldPassword is added only
		// when given, and newPassword is put as passed.
		param.put("certificationType", ctype.getId());
		if (oldPassword != null)
			param.put("oldPassword", oldPassword);
		param.put("newPassword", newPassword);

		return downloadRequestAsync(IPLAss.API.UPDATE_PASSWORD, param, EmptyResponse.class,
				new CallbackWrapper(listener));
	}

	/**
	 * 非会員認証をする
	 */
	public static RequestTask authNonMember(String uuid, Listener<String> listener) {

		// Non-member login sends only uuid and osGroup, with the session key stripped. The new
		// session key is saved to FocoAppPrefs and also handed to the listener.
		Map<String, Object> param = createDefaultParameterMap();
		param.remove("sessionKey");
		param.put("uuid", uuid);
		param.put("osGroup", StaticTables.Platform.ANDROID.getId());

		return downloadRequestAsync(IPLAss.API.AUTH_NON_MEMBER, param, AuthNonMemberResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						AuthNonMemberResponse res = (AuthNonMemberResponse) model;
						FocoAppPrefs.setSessionKey(res.getData().getSessionKey());
						listener.onSucceeded(res.getData().getSessionKey());
					}
				});
	}

	/**
	 * ユーザー検索
	 */
	public static RequestTask searchMember(final String phonenumber, final String sessionKey,
			Listener<Member> listener) {
		// phonenumber and sessionKey are not put into the request. They are only written onto the
		// member the server returns.
		Map<String, Object> param = createDefaultParameterMap();
		return downloadRequestAsync(IPLAss.API.SEARCH_MEMBER, param, SearchMemberResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						listener.onSucceeded(((SearchMemberResponse) model).getData().getMember());
					}

					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						SearchMemberResponse res = (SearchMemberResponse) model;

						// The parsed member is completed with the caller's phone and session key
						// and marked logged in. It is then cached in both MemberDao and
						// FocoAppPrefs, with the phone also saved separately, before the
						// listener's onParsed sees it.
						res.getData().resolveMember();
						Member member = res.getData().getMember();
						member.setPhone(phonenumber);
						member.setSessionKey(sessionKey);
						member.setIsLoggedIn(true);

						MemberDao.setMemberBlock(member);
						FocoAppPrefs.setMember(member);
						FocoAppPrefs.setPhone(phonenumber);

						listener.onParsed(((SearchMemberResponse) model).getData().getMember());
					}
				});
	}

	/**
	 * 会員情報を入力させ、サーバに送信する</br>
	 * ※誕生日、プロフィール画像は設定のみ可能。削除は不可能。
	 */
	public static RequestTask updateMember(final String nickname, final Date birthday, final StaticTables.Gender gender,
			Bitmap profileImage, String defaultProfileImageId, final StaticTables.NotificationType pushNotificationConf,
			final StaticTables.NotificationType mailNotificationConf, final Boolean twitterFlg, final Boolean facebookFlg,
			Listener<Void> listener) {

		// Keeps the default parameters, including any session key. As in registration, each field
		// is sent only when non-null.
		Map<String, Object> param = createDefaultParameterMap();

		// 1. nicknameが選択された場合、ニックネームを送信する。
		if (nickname != null) {
			param.put("nickname", nickname);
		}

		// 2. genderが選択された場合、性別を送信する。
		if (gender != null) {
			param.put("sex", gender.getId().toString());
		}

		// 3. birthdayが選択された場合、誕生日を送信する。
		if (birthday != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", FocoAppDefs.defaultLocale);
			formatter.setTimeZone(FocoAppDefs.defaultTimeZone);
			param.put("birthday", formatter.format(birthday));
		}

		if (profileImage != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The same JPEG and StreamContent packaging as in registerMember, which switches the
			// request to upload form below.
			profileImage.compress(Bitmap.CompressFormat.JPEG, 100, out);

			StreamContent c = new StreamContent();
			c.filename = "profile.jpg";
			c.contentType = "image/jpeg";
			c.contentEncoding = "binary";
			c.content = new ByteArrayInputStream(out.toByteArray());
			param.put("profileImage", c);
		}

		// デフォルトプロフィール画像が選択された場合、そのIDを送信する。
		if (defaultProfileImageId != null) {
			param.put("defaultProfileImageId", defaultProfileImageId);
		}

		// 6. プッシュ通知受信設定を選択した場合、選択した通知受信設定IDを送信する。
		if (pushNotificationConf != null) {
			param.put("pushNotificationConf", pushNotificationConf.getId().toString());
		}

		// 7. メール通知受信設定を選択した場合、選択した通知受信設定IDを送信する。
		if (mailNotificationConf != null) {
			param.put("mailNotificationConf", mailNotificationConf.getId().toString());
		}

		// 8. Twitter投稿設定で、ON または OFF を選択した場合、選択した設定（ON or OFF）を送信する。
		if (twitterFlg != null) {
			param.put("twitterFlg", twitterFlg.toString());
		}

		// 9. Facebook投稿設定で、ON または OFF を選択した場合、選択した設定（ON or OFF）を送信する。
		if (facebookFlg != null) {
			param.put("facebookFlg", facebookFlg.toString());
		}

		// After parsing, only the fields that were sent are copied onto MemberDao's cached member,
		// which is then saved back to MemberDao and to FocoAppPrefs. The profile image and
		// defaultProfileImageId are not applied to the cached member. The listener's onParsed
		// receives null.
		CallbackWrapper callback = new CallbackWrapper(listener) {
			@Override
			public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {

				// 送信した項目を保存済みの会員情報に反映する
				Member member = MemberDao.getMemberBlock();
				if (nickname != null) {
					member.setNickname(nickname);
				}

				if (birthday != null) {
					member.setBirthdate(birthday);
				}

				if (gender != null) {
					member.setGender(gender);
				}

				if (pushNotificationConf != null) {
					member.setPushNotificationPolicy(pushNotificationConf);
				}

				if (mailNotificationConf != null) {
					member.setEmailNotificationPolicy(mailNotificationConf);
				}

				if (twitterFlg != null) {
					member.setTwitterSetting(twitterFlg);
				}

				if (facebookFlg != null) {
					member.setFacebookSetting(facebookFlg);
				}

				// キャッシュに書き込み。
				MemberDao.setMemberBlock(member);
				FocoAppPrefs.setMember(member);

				listener.onParsed(null);
			}
		};
		// Multipart upload is used only when a bitmap is given; a defaultProfileImageId alone goes
		// through the plain request.
		return profileImage == null ? downloadRequestAsync(IPLAss.API.UPDATE_MEMBER, param, callback) :
				uploadRequestAsync(IPLAss.API.UPDATE_MEMBER, param, callback);
	}

	/**
	 * メールアドレスの変更を行う
	 */
	public static RequestTask updateMail(final String newMail, String password, Listener<Void> listener) {

		Map<String, Object> param = createDefaultParameterMap();

		// newMail and password are both sent unconditionally. On parse, only the cached member's
		// email is replaced with newMail.
		param.put("newMail", newMail);
		param.put("password", password);

		return downloadRequestAsync(IPLAss.API.UPDATE_MAIL, param, EmptyResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						Member member = MemberDao.getMemberBlock();
						member.setEmail(newMail);

						// キャッシュに書き込み。
						MemberDao.setMemberBlock(member);
						FocoAppPrefs.setMember(member);

						listener.onParsed(null);
					}
				});
	}

	/**
	 * ユーザーの本人確認を行う
	 */
	public static RequestTask confirmUserInfo(String phone, Date birthday, Listener<Void> listener) {

		Map<String, Object> param = createDefaultParameterMap();

		// Phone and birthday are always sent, with birthday in the same 14-digit format as
		// registration. Because it is formatted without a null check, birthday must be non-null.
		param.put("phone", phone);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", FocoAppDefs.defaultLocale);
		formatter.setTimeZone(FocoAppDefs.defaultTimeZone);
		param.put("birthday", formatter.format(birthday));

		return downloadRequestAsync(IPLAss.API.CIONFIRM_USER_PASSWORD, param, EmptyResponse.class,
				new CallbackWrapper(listener));
	}

	/**
	 * パスワードをリセットする
	 */
	public static RequestTask resetPassword(String phone, String newPassword, Listener<Void> listener) {

		Map<String, Object> param = createDefaultParameterMap();

		// The new password is sent under newPassword together with the phone. No local member
		// state is touched.
		param.put("phone", phone);
		param.put("newPassword", newPassword);

		return downloadRequestAsync(IPLAss.API.RESET_PASSWORD, param, EmptyResponse.class,
				new CallbackWrapper(listener));
	}

	/**
	 * パスワードを再発行する。
	 */
	public static RequestTask reIssueChangePassword(String phone, String password, Listener<Void> listener) {

		Map<String, Object> param = createDefaultParameterMap();

		// Takes the same two parameter keys as resetPassword, with the password placed under
		// newPassword, but targets the RE_ISSUE_PASSWORD endpoint.
		param.put("phone", phone);
		param.put("newPassword", password);

		return downloadRequestAsync(IPLAss.API.RE_ISSUE_PASSWORD, param, EmptyResponse.class,
				new CallbackWrapper(listener));
	}

	/**
	 * ユニークなセッションキーを発行する
	 */
	public static RequestTask createSessionKey(Listener<String> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		return downloadRequestAsync(IPLAss.API.CREATE_SESSION_KEY, param, CreateSessionKeyResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						CreateSessionKeyResponse res = (CreateSessionKeyResponse) model;
						// Unlike the authentication calls, the new session key is only passed to
						// the listener and is not saved to FocoAppPrefs.
						listener.onSucceeded(res.getData().getSessionKey());
					}
				});
	}

	/**
	 * ユニークなワンタイムキーを発行する
	 */
	public static RequestTask createOneTimeKey(Listener<CreateOneTimeKeyResponse.Data> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		return downloadRequestAsync(IPLAss.API.CREATE_ONE_TIME_KEY, param, CreateOneTimeKeyResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						CreateOneTimeKeyResponse.Data data = ((CreateOneTimeKeyResponse) model).getData();
						// The one-time key is saved to FocoAppPrefs before the whole data object
						// reaches the listener.
						FocoAppPrefs.setOneTimeKey(data.getOneTimeKey());
						listener.onSucceeded(data);
					}
				});
	}

	/**
	 * ログアウトをする
	 */
	public static RequestTask logout(Listener<Void> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		return downloadRequestAsync(IPLAss.API.LOGOUT, param, EmptyResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						// Once the server response is parsed, the app's local logout runs, and
						// then the listener's onParsed gets null.
						FocoApp.getInstance().logout();
						listener.onParsed(null);
					}
				});
	}

	/**
	 * 退会をする
	 */
	public static RequestTask withdrawalMember(Listener<Void> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		return downloadRequestAsync(IPLAss.API.WITHDRAWAL_MEMBER, param, EmptyResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						// Runs the app's withdrawMember on parse. This override does not forward
						// onParsed to the listener.
						FocoApp.getInstance().withdrawMember();
					}
				});
	}

	/**
	 * デフォルトプロフィイメージをAPIを経由して取得する。
	 */
	public static RequestTask getDefaultProfileImage(Listener<List<DefaultProfileImage>> listener) {
		Map<String, Object> param = createDefaultParameterMap();

		return downloadRequestAsync(IPLAss.API.GET_DEFAULT_PROFILE_IMAGE, param,
				GetDefaultProfileImageResponse.class,
				new CallbackWrapper(listener) {

					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						GetDefaultProfileImageResponse res = (GetDefaultProfileImageResponse) model;
						listener.onSucceeded(res.getData().getDefaultProfileImages());
					}

					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						GetDefaultProfileImageResponse res = (GetDefaultProfileImageResponse) model;
						List<DefaultProfileImage> images = res.getData().getDefaultProfileImages();

						// 取得後にソートさせる。
						DefaultProfileImage.sort(images);

						listener.onParsed(images);
					}
				});
	}

	/**
	 * プッシュキーを更新する
	 */
	public static RequestTask updatePushKey(String pushKey, Listener<Void> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		// pushKey is put into the map as given, with no null check.
		param.put("pushKey", pushKey);
		return downloadRequestAsync(IPLAss.API.UPDATE_PUSH_KEY, param, EmptyResponse.class,
				new CallbackWrapper(listener));
	}
}
