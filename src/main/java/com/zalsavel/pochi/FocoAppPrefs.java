/*
 * Wraps the inherited preference store in static typed getters and setters, with one string key
 * per setting: member profile, session and application ids, locale, parking position, sync dates,
 * FloorNAVI, GCM registration, Twitter tokens and flags. Single-value setters go through putAsync,
 * which takes a new editor per call and applies it. setMember and clearMember batch several keys
 * on one editor and apply once. Dates are kept as epoch milliseconds and read back only when the
 * key exists, so an absent date yields null. logout and withdrawMember combine the clear methods
 * to drop member state, and withdrawal also removes the application id and Twitter credentials.
 */
package com.zalsavel.pochi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalsavel.util.Log;

import java.util.Date;
import java.util.Locale;

import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

/**
 * アプリの設定
 */
public class FocoAppPrefs extends AppPrefs {

    /**
     * Log tag used by the GCM registration methods when the app version changes or a regId is
     * saved.
     */
    private static final String TAG = FocoAppPrefs.class.getSimpleName();

    //////////////////////////////////////////////////
    // Preference Keys
    //////////////////////////////////////////////////

    // 会員関係

    /** セッションキー */
    private static final String KEY_SESSION_KEY = "sessionKey";

    /** アプリケーションID */
    private static final String KEY_APPLICATION_ID = "applicationId";

    /** メールアドレス */
    private static final String KEY_EMAIL = "email";

    /** 電話番号 */
    private static final String KEY_PHONE = "phone";

    /** ニックネーム */
    private static final String KEY_NICKNAME = "nickname";

    /** 生年月日 */
    private static final String KEY_BIRTH_DATE = "birthDate";

    /** 性別 */
    private static final String KEY_GENDER = "gender";

    /** 言語 */
    private static final String KEY_LANGUAGE = "language";

    /** メンバーID */
    private static final String KEY_MEMBER_ID = "memberId";

    /** ワンタイムキー */
    private static final String KEY_ONE_TIME_KEY = "oneTimeKey";

    /** プロフィール画像のURL */
    private static final String KEY_PROFILE_IMAGE_URL = "profileImageUrl";

    /** ログイン中の会員ステータス */
    private static final String KEY_MEMBER_STATUS = "memberStatus";

    // その他設定

    /** ロケール */
    private static final String KEY_LOCALE = "lang";

    // 更新状況立て猫

    /** スタンプカード最終更新日 */
    private static final String KEY_UPDATED_DATE_STAMP_CARD = "updatedDateStampCard";

    /** ベースマスタの最終更新日 */
    private static final String KEY_UPDATED_DATE_BASE_INFO = "updatedDateBaseInfo.";

    /** お知らせ最終更新日 */
    private static final String KEY_UPDATED_DATE_INFORMATION = "updatedDateInformation";

    /** つぶフレ最終更新日 */
    private static final String KEY_UPDATED_DATE_COMMUNITY = "updatedDateCommunity";

    /** つぶインフォ最終更新日 */
    private static final String KEY_UPDATED_DATE_COMMUNITY_INFORMATION = "updatedDateCommunityInformation";

    /** つぶスポット最終更新日 */
    private static final String KEY_UPDATED_DATE_COMMUNITY_ACTIVITY = "updatedDateCommunityActivity";

    /** クーポン最終更新日 */
    private static final String KEY_UPDATED_DATE_COUPON = "updatedDateCoupon";

    /** アンケート最終更新日 */
    private static final String KEY_UPDATED_DATE_QUESTIONNAIRE = "updatedDateQuestionnaire";

    /** おすすめスポット最終更新日 */
    private static final String KEY_UPDATED_DATE_RECOMMEND_SPOT = "updatedDateRecommendSpot";

    /** ベースマスタの最終確認日 */
    private static final String KEY_LAST_CHECKED_DATE_BASE_INFO = "lastCheckedDateBaseInfo";

    /** コンテンツの最終確認日 */
    private static final String KEY_LAST_CHECKED_DATE_CONTENTS = "lastCheckedDateContents";

    /** 最終リクエスト日 */
    private static final String KEY_LAST_REQUESTED_VERSION_UP = "lastRequestedVersionUp";

    /** ワンタイムキーの最終更新日 */
    private static final String KEY_LAST_UPDATED_DATE_ONE_TIME_KEY = "lastUpdatedDateOneTimeKey";

    /** プッシュキーの最終更新日 */
    private static final String KEY_LAST_UPDATED_DATE_PUSH_KEY = "lastUpdatedDatePushKey";

    // その他

    /** 駐車場位置の緯度 */
    private static final String KEY_PARKING_LATITUDE = "latitude";

    /** 駐車場位置の経度 */
    private static final String KEY_PARKING_LONGITUDE = "longitude";

    /** 駐車場位置のエリア */
    private static final String KEY_PARKING_FLOOR_NUMBER = "floor";

    /** User-Agent */
    private static final String KEY_USER_AGENT = "userAgent";

    /** FloorNAVI URL */
    private static final String KEY_FLOORNAVI_URL = "floornaviUrl";

    /** FloorNAVIのシナリオ最終更新日 */
    private static final String KEY_FLOORNAVI_LAST_UPDATED_AT = "floornaviLastUpdatedAt";

    /** FoCo-Tweetフレンドチャネルの「ツイート時のお約束」を出すます否かのフラグ */
    private static final String KEY_SHOW_ALART_TWEET_PICTURE = "showAlertpostTweetPicture";

    /** ツイッター連携時のアクセストークン **/
    private static final String KEY_TWITTER_ACCESS_TOKEN = "twitterAccessToken";

    /** ツイッター連携時のアクセストークンシークレット **/
    private static final String KEY_TWITTER_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";

    /** ログ作成日 **/
    private static final String KEY_LOG_CREATED_DATE = "logCreateDate";

    /** BLEビーコンのデバイスID **/
    private static final String KEY_BLE_BEACON_DEVICE_ID = "bleBeaconDeviceId";

    /** テストモードフラグ **/
    private static final String KEY_TEST_MODE_FLAG = "testModeFlag";

    /**契約フラグ **/
    private static final String KEY_CONTRACT_FLAG = "contractFlag";

    /**アプリバージョンKEY **/
    private static final String KEY_APP_VERSION = "appVersion";

    /**GCM登録ID KEY **/
    private static final String KEY_GCM_REGISTRATION_ID = "gcmRegistrationId";

    /**アプリケーションのバージョン **/
    private static final String KEY_APPLICATION_VERSION = "application_version";
    //////////////////////////////////////////////////
    // 駐車場位置
    //////////////////////////////////////////////////

    /**
     * @return 駐車場位置の緯度
     */
    public static float getKeyParkingLatitude() { return getFloat(KEY_PARKING_LATITUDE); }

    /**
     * @param keyParkingLatitude 駐車場位置の緯度
     */
    public static void setKeyParkingLatitude(Float keyParkingLatitude) { putAsync(KEY_PARKING_LATITUDE, keyParkingLatitude); }

    /**
     * @return 駐車場位置の経度
     */
    public static float getKeyParkingLongitude() { return getFloat(KEY_PARKING_LONGITUDE); }

    /**
     * @param keyParkingLongitude 駐車場位置の経度
     */
    public static void setKeyParkingLongitude(Float keyParkingLongitude) { putAsync(KEY_PARKING_LONGITUDE, keyParkingLongitude); }

    /**
     * @return 駐車場位置のエリア
     */
    public static int getKeyParkingArea() { return getInt(KEY_PARKING_FLOOR_NUMBER); }

    /**
     * @param keyParkingArea 駐車場位置のエリア
     */
    public static void setKeyParkingArea(Integer keyParkingArea) { putAsync(KEY_PARKING_FLOOR_NUMBER, keyParkingArea); }


    //////////////////////////////////////////////////
    // User-Agent
    //////////////////////////////////////////////////

    /**
     * @return User-Agent
     */
    public static String getUserAgent() {
        // Read and written as a plain string; none of the member-clearing methods touch the
        // User-Agent key.
        return get(KEY_USER_AGENT);
    }

    /**
     * @param userAgent User-Agent
     */
    public static void setUserAgent(String userAgent) {
        putAsync(KEY_USER_AGENT, userAgent);
    }


    //////////////////////////////////////////////////
    // ロケール
    //////////////////////////////////////////////////

    /**
     * @return ロケール
     */
    public static String getLocale() {
        // Reads the "lang" key, which is separate from the member language held under "language"
        // by getLanguage and setLanguage; logout resets neither.
        return get(KEY_LOCALE);
    }

    /**
     * @param locale ロケール
     */
    public static void setLocale(String locale) {
        putAsync(KEY_LOCALE, locale);
    }
    /**
     * @param locale ロケール
     */
    public static void setLocale(Locale locale) {
        putAsync(KEY_LOCALE, locale);
    }

    /**
     * ロケール情報クリア
     */
    public static void clearLocale() {
        // Goes through deleteAsync, which writes null via putValue exactly as the clear methods do
        // with putAsync(key, null).
        deleteAsync(KEY_LOCALE);
    }


    //////////////////////////////////////////////////
    // FloorNAVI URL
    //////////////////////////////////////////////////

    /**
     * @return FloorNAVI URL
     */
    public static String getFloornaviUrl() {
        return get(KEY_FLOORNAVI_URL);
    }

    /**
     * @param url FloorNAVI URL
     */
    public static void setFloornaviUrl(String url) {
        putAsync(KEY_FLOORNAVI_URL, url);
    }

    /**
     * @return FloorNAVIのシナリオ最終更新日
     */
    public static Long getFloornaviLastUpdatedAt() {
        return getLong(KEY_FLOORNAVI_LAST_UPDATED_AT);
    }

    /**
     * @param lastUpdatedAt FloorNAVIのシナリオ最終更新日
     */
    public static void setFloornaviLastUpdatedAt(Long lastUpdatedAt) {
        // Takes a raw Long rather than a Date; the getter reads it with getLong, the same storage
        // form getDate uses for date keys.
        putAsync(KEY_FLOORNAVI_LAST_UPDATED_AT, lastUpdatedAt);
    }


    //////////////////////////////////////////////////
    // 会員
    //////////////////////////////////////////////////

    /*
     * アプリケーションID
     *
     * ログイン後、取得したApplicationIdは以降ログイン・ログアウトに無関係に保持する
     * 必要がなくなった場合クリアする
     */

    public static String getApplicationId() {
        return get(KEY_APPLICATION_ID);
    }

    public static void setApplicationId(String applicationId) {
        putAsync(KEY_APPLICATION_ID, applicationId);
    }

    public static void clearApplicationId() {
        // Within this class only withdrawMember calls this; logout leaves the application id
        // stored.
        putAsync(KEY_APPLICATION_ID, null);
    }


    /*
     * セッションキー
     */

    public static String getSessionKey() {
        return get(KEY_SESSION_KEY);
    }

    public static void setSessionKey(String sessionKey) {
        putAsync(KEY_SESSION_KEY, sessionKey);
    }

    public static void clearSessionKey() {
        // clearMember also writes null to this key inside its own batch.
        putAsync(KEY_SESSION_KEY, null);
    }

    /*
     * ログイン中ユーザの言語
     */
    public static String getLanguageId() {

        StaticTables.Language lang = FocoAppPrefs.getLanguage();
        // Falls back to the English id whenever getLanguage returns null.
        return lang != null ? lang.getId() : StaticTables.Language.English.getId();
    }

    /**
     * ログイン中ユーザの言語の値
     * @return
     */
    public static StaticTables.Language getLanguage() {
        // Maps the stored id string through Language.from; setLanguage(Language) stores getId(),
        // so the round trip is enum to id and back.
        return StaticTables.Language.from(get(KEY_LANGUAGE));
    }

    /**
     * ログイン中ユーザの言語の値設定
     * @param language
     */
    public static void setLanguage(StaticTables.Language language) {
        // A null language is passed to putAsync as null, the same path the clear methods use.
        putAsync(KEY_LANGUAGE, language != null ? language.getId() : null);
    }

    /**
     * ログイン中ユーザの言語設定
     * @param language
     */
    public static void setLanguage(String language) {
        // Stores the string as given, with no check against Language ids; getLanguage later maps
        // it through Language.from.
        putAsync(KEY_LANGUAGE, language);
    }

    public static void resetLanguage() {
        // Drops the member language via deleteAsync; getLanguageId then falls back to English if
        // getLanguage returns null.
        deleteAsync(KEY_LANGUAGE);
    }

    /*
     * ログイン中ユーザのメンバーID
     */

    public static String getMemberId() {
        return get(KEY_MEMBER_ID);
    }

    public static void setMemberId(String memberId) {
        // This key is also written in bulk by setMember and nulled by clearMember.
        putAsync(KEY_MEMBER_ID, memberId);
    }


    /*
     * ログイン中ユーザのメールアドレス
     */

    public static String getEmail() {
        return get(KEY_EMAIL);
    }

    public static void setEmail(String email) {
        putAsync(KEY_EMAIL, email);
    }

    /**
     * Phone is not part of setMember or clearMember, so logout and withdrawMember leave it stored.
     */
    public static String getPhone() {return get(KEY_PHONE); }
    public static void setPhone(String phone) {
        putAsync(KEY_PHONE, phone);
    }

    /*
     * ログイン中ユーザのニックネーム
     */

    public static String getNickname() {
        return get(KEY_NICKNAME);
    }

    public static void setNickname(String nickname) {
        putAsync(KEY_NICKNAME, nickname);
    }

    /*
     * ログイン中ユーザの誕生日（UNIX時間）
     */

    public static Date getBirthDate() {
        // Stored as epoch milliseconds; setMember writes the same millisecond form directly, so
        // values from either writer can be read here.
        return getDate(KEY_BIRTH_DATE);
    }

    public static void setBirthDate(Date birthDate) {
        putDateAsync(KEY_BIRTH_DATE, birthDate);
    }

    /*
     * ログイン中ユーザの性別
     */

    public static StaticTables.Gender getGender() {
        // Returns null when the key is absent; otherwise it reads the value with getInt and maps
        // the id back through EnumUtils.findValueById.
        return contains(KEY_GENDER)
                ? EnumUtils.findValueById(StaticTables.Gender.class, getInt(KEY_GENDER))
                : null;
    }
    public static void setGender(StaticTables.Gender gender) {
        // A null gender is written as null and is never passed to EnumUtils.getId.
        if (gender == null)
            putAsync(KEY_GENDER, null);
        else
            putAsync(KEY_GENDER, EnumUtils.getId(gender));
    }

    /*
     * ログイン中ユーザのワンタイムキー
     */

    public static String getOneTimeKey() {
        return get(KEY_ONE_TIME_KEY);
    }

    public static void setOneTimeKey(String oneTimeKey) {
        // clearMember nulls the one-time key, and logout separately resets its last-update date.
        putAsync(KEY_ONE_TIME_KEY, oneTimeKey);
    }

    /*
     * ログイン中ユーザのプロフィール画像URL
     */

    public static String getProfileImageUrl() {
        return get(KEY_PROFILE_IMAGE_URL);
    }

    public static void setProfileImagePath(String profileImagePath) {
        // Despite the parameter name, the value is stored under the profile image URL key that
        // getProfileImageUrl reads.
        putAsync(KEY_PROFILE_IMAGE_URL, profileImagePath);
    }

    /*
     * ログイン中ユーザの会員ステータス
     */

    public static StaticTables.MemberStatus getMemberStatus() {
        // Same pattern as getGender: null when the key is absent, otherwise the stored int id is
        // mapped back to the enum.
        return contains(KEY_MEMBER_STATUS)
                ? EnumUtils.findValueById(StaticTables.MemberStatus.class, getInt(KEY_MEMBER_STATUS))
                : null;
    }
    public static void setMemberStatus(StaticTables.MemberStatus memberStatus) {
        if (memberStatus == null)
            putAsync(KEY_MEMBER_STATUS, null);
        else
            putAsync(KEY_MEMBER_STATUS, EnumUtils.getId(memberStatus));
    }

    /*
     * ログイン中ユーザ
     */

    public static void setMember(Member member) {
        // One editor collects every field and a single apply writes them together, unlike the
        // per-key putAsync setters. member must be non-null. This does not touch the session key,
        // application id, phone, one-time key or language.
        SharedPreferences.Editor editor = getEditor();
        FocoAppPrefs.putValue(editor, KEY_MEMBER_ID, member.getMemberId());
        FocoAppPrefs.putValue(editor, KEY_EMAIL, member.getEmail());
        FocoAppPrefs.putValue(editor, KEY_NICKNAME, member.getNickname());
        // The birth date is stored as epoch milliseconds, the form getDate reads; a null birth
        // date is written as null.
        FocoAppPrefs.putValue(editor, KEY_BIRTH_DATE, member.getBirthdate() != null ? member.getBirthdate().getTime() : null);
        // Gender and member status are stored as EnumUtils ids, matching what getGender and
        // getMemberStatus decode.
        FocoAppPrefs.putValue(editor, KEY_GENDER, EnumUtils.getId(member.getGender()));
        FocoAppPrefs.putValue(editor, KEY_PROFILE_IMAGE_URL, member.getProfileImageUrl());
        FocoAppPrefs.putValue(editor, KEY_MEMBER_STATUS, EnumUtils.getId(member.getMemberStatus()));
        editor.apply();
    }

    public static void clearMember() {
        // Nulls the session, profile and one-time key fields in one batch; phone, language, locale
        // and application id are not included.
        SharedPreferences.Editor editor = getEditor();
        FocoAppPrefs.putValue(editor, KEY_SESSION_KEY, null);
        FocoAppPrefs.putValue(editor, KEY_MEMBER_ID, null);
        FocoAppPrefs.putValue(editor, KEY_EMAIL, null);
        FocoAppPrefs.putValue(editor, KEY_NICKNAME, null);
        FocoAppPrefs.putValue(editor, KEY_BIRTH_DATE, null);
        FocoAppPrefs.putValue(editor, KEY_GENDER, null);
        FocoAppPrefs.putValue(editor, KEY_ONE_TIME_KEY, null);
        FocoAppPrefs.putValue(editor, KEY_PROFILE_IMAGE_URL, null);
        FocoAppPrefs.putValue(editor, KEY_MEMBER_STATUS, null);
        // A single apply, so the whole batch lands in memory together rather than key by key.
        editor.apply();
    }

    /**
     * ログアウト
     */
    public static void logout() {

        // Clears the member fields first, then nulls the member-tied sync and key-refresh dates
        // one by one, each with its own apply.
        clearMember();
        clearSessionKey();

        // クーポンの最終更新日からメンバー固有の情報を削除する
        setUpdateDateForCoupon(null);

        // スタンプカードの最終更新日からメンバー固有の情報を削除する
        setUpdateDateForStampCard(null);

        // お知らせの最終更新日からメンバー固有の情報を削除する
        setUpdateDateForInformation(null);

        // アンケートの最終更新日のクリア
        setUpdateDateForQuestionnaire(null);

        // おすすめスポット最終更新日のクリア
        setUpdateDateForRecommendSpot(null);

        // プッシュキー最終更新日の削除
        setLastUpdatedDatePushKey(null);

        // ワンタイムキー最終更新日の削除
        setLastUpdatedDateOneTimeKey(null);

        // コミュニティ関連の最終更新日の削除
        setUpdateDateForCommunity(null);
        setUpdatedDateForCommunityInformation(null);

        // 最終リリースの確認日を削除
        setLastCheckedDateBaseInfo(null);
        // logout does not reset the community activity date, the per-type base info dates, the
        // version-up request date, language, locale or phone.
        setLastCheckedDateContents(null);
    }

    /**
     * 会員退会
     */
    public static void withdrawMember() {

        // Runs the full logout first, so every member field and member-tied date is already nulled
        // before the withdrawal-only keys are cleared.
        logout();
        // Beyond logout, withdrawal also drops the application id, which logout keeps.
        clearApplicationId();

        // Writes null for the tweet-picture alert flag; its getter passes true as the default.
        putAsync(KEY_SHOW_ALART_TWEET_PICTURE, null);

        // Nulls both Twitter credential keys, the token and its secret.
        clearTwitterAccessToken();
        clearTwitterAccessTokenSecret();
    }

    //////////////////////////////////////////////////
    // 更新状況立て猫
    //////////////////////////////////////////////////
    public static Date getUpdateDateForStampCard() {
        // Like every date in this section, this reads epoch milliseconds through getDate and
        // yields null when contains reports no entry.
        return getDate(KEY_UPDATED_DATE_STAMP_CARD);
    }

    public static void setUpdateDateForStampCard(Date date) {
        // Passing null writes null instead of calling getTime; logout uses this to reset the stamp
        // card date.
        putDateAsync(KEY_UPDATED_DATE_STAMP_CARD, date);
    }

    public static Date getLastCheckedDateBaseInfo() {
        return getDate(KEY_LAST_CHECKED_DATE_BASE_INFO);
    }

    public static void setLastCheckedDateBaseInfo(Date date) {
        putDateAsync(KEY_LAST_CHECKED_DATE_BASE_INFO, date);
    }

    public static Date getLastCheckedDateContents() {
        return getDate(KEY_LAST_CHECKED_DATE_CONTENTS);
    }

    public static void setLastCheckedDateContents(Date date) {
        putDateAsync(KEY_LAST_CHECKED_DATE_CONTENTS, date);
    }

    public static Date getLastRequestedVersionUp() {
        return getDate(KEY_LAST_REQUESTED_VERSION_UP);
    }

    public static void setLastRequestedVersionUp(Date date) {
        // logout does not reset this date, so it persists across members.
        putDateAsync(KEY_LAST_REQUESTED_VERSION_UP, date);
    }

    public static Date getLastUpdatedDateOneTimeKey() {
        return getDate(KEY_LAST_UPDATED_DATE_ONE_TIME_KEY);
    }

    public static void setLastUpdatedDateOneTimeKey(Date date) {
        // logout passes null here, along with the push key date.
        putDateAsync(KEY_LAST_UPDATED_DATE_ONE_TIME_KEY, date);
    }

    public static Date getLastUpdatedDatePushKey() {
        return getDate(KEY_LAST_UPDATED_DATE_PUSH_KEY);
    }

    public static void setLastUpdatedDatePushKey(Date date) {
        putDateAsync(KEY_LAST_UPDATED_DATE_PUSH_KEY, date);
    }

    public static Date getUpdateDateForInformation() {
        return getDate(KEY_UPDATED_DATE_INFORMATION);
    }

    public static void setUpdateDateForInformation(Date date) {
        putDateAsync(KEY_UPDATED_DATE_INFORMATION, date);
    }

    public static Date getUpdateDateForCommunity() {
        return getDate(KEY_UPDATED_DATE_COMMUNITY);
    }

    public static void setUpdateDateForCommunity(Date date) {
        putDateAsync(KEY_UPDATED_DATE_COMMUNITY, date);
    }

    public static Date getUpdatedDateForCommunityInformation() {
        return getDate(KEY_UPDATED_DATE_COMMUNITY_INFORMATION);
    }

    public static void setUpdatedDateForCommunityInformation(Date date) {
        putDateAsync(KEY_UPDATED_DATE_COMMUNITY_INFORMATION, date);
    }

    public static Date getUpdateDateForCommunityActivity() {
        return getDate(KEY_UPDATED_DATE_COMMUNITY_ACTIVITY);
    }

    public static void setUpdateDateForCommunityActivity(Date date) {
        // Community activity is the one community date that logout leaves untouched.
        putDateAsync(KEY_UPDATED_DATE_COMMUNITY_ACTIVITY, date);
    }

    public static Date getUpdateDateForCoupon() {
        return getDate(KEY_UPDATED_DATE_COUPON);
    }

    public static void setUpdateDateForCoupon(Date date) {
        putDateAsync(KEY_UPDATED_DATE_COUPON, date);
    }

    public static Date getUpdateDateForQuestionnaire() {
        return getDate(KEY_UPDATED_DATE_QUESTIONNAIRE);
    }

    public static void setUpdateDateForQuestionnaire(Date date) {
        putDateAsync(KEY_UPDATED_DATE_QUESTIONNAIRE, date);
    }

    public static Date getUpdateDateForRecommendSpot() {
        return getDate(KEY_UPDATED_DATE_RECOMMEND_SPOT);
    }

    public static void setUpdateDateForRecommendSpot(Date date) {
        putDateAsync(KEY_UPDATED_DATE_RECOMMEND_SPOT, date);
    }

    public static Date getUpdateDateForBaseInfo(StaticTables.BaseInfoType baseInfoType) {
        // Each BaseInfoType gets its own key, because the prefix ends with a dot. A type whose
        // getKey() returns "x" maps to "updatedDateBaseInfo.x". baseInfoType must be non-null.
        return getDate(KEY_UPDATED_DATE_BASE_INFO + baseInfoType.getKey());
    }
    public static void setUpdateDateForBaseInfo(StaticTables.BaseInfoType baseInfoType, Date date) {
        // Uses the same per-type key as the getter; logout leaves these entries, so base info
        // dates persist across members.
        putDateAsync(KEY_UPDATED_DATE_BASE_INFO + baseInfoType.getKey(), date);
    }

    public static boolean getShowAlertpostTweetPicture() {
        // Passes true as the default, unlike the test mode and contract flags, which pass false.
        return getBoolean(KEY_SHOW_ALART_TWEET_PICTURE, true);
    }

    public static void setShowAlertpostTweetPicture(boolean show) {
        putAsync(KEY_SHOW_ALART_TWEET_PICTURE, show);
    }


    //////////////////////////////////////////////////
    // GCM
    //////////////////////////////////////////////////

    /**
     * GCMのregIdを取得する。
     * @param context アプリケーションContext
     * @return 検証済みregId。不正ならば空文字を返す
     */
    public static String getRegistrationId(Context context) {

        // 登録済みのregIdを取得
        int registeredVersion = getInt(KEY_APP_VERSION);

        // 現在のregIdのリリースバージョンを取得
        int currentVersion = getAppVersion(context);

        String regId;
        // A stored version that differs from the installed versionCode, for example 12 stored and
        // 13 installed, gives an empty string, so a regId saved under another build is never
        // returned.
        if (registeredVersion != currentVersion) {

            // リリースのバージョンが変わっているため、登録済みのregIdは有効ではない。
            // 再度regIdを取得し登録し直す
            Log.i(TAG, "App version changed.");
            regId = "";

        } else {

            regId = get(KEY_GCM_REGISTRATION_ID);
        }

        return regId;
    }

    /**
     * regIdを保存する。
     * @param context アプリケーションContext
     * @param regId 保存するregId
     */
    public static void setRegistrationId(Context context, String regId) {

        // リリースのバージョン情報取得
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);

        // リリースのバージョン情報、regIdを保存
        SharedPreferences.Editor editor = getEditor();
        // The regId and the current versionCode are written here, each with its own apply, so that
        // getRegistrationId can later check the regId against the installed build.
        putAsync(KEY_GCM_REGISTRATION_ID, regId);
        putAsync(KEY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * アプリケーションのバージョン情報を取得する。
     * @param context アプリケーションContext
     * @return バージョン情報
     */
    private static int getAppVersion(Context context) {
        // A NameNotFoundException for this package is rethrown unchecked, so both registration
        // methods need no checked-exception handling.
        try {
            // Reads versionCode for this app's own package; flag 0 requests no extra package
            // details.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    //////////////////////////////////////////////////
    //  ツイッター連携関連
    //////////////////////////////////////////////////

    public static String getTwitterAccessToken() {
        return get(KEY_TWITTER_ACCESS_TOKEN);
    }

    public static void setTwitterAccessToken(String token) {
        putAsync(KEY_TWITTER_ACCESS_TOKEN, token);
    }

    public static void clearTwitterAccessToken() {
        // Writes null directly rather than calling deleteAsync; both go through putValue with a
        // null value.
        putAsync(KEY_TWITTER_ACCESS_TOKEN, null);
    }

    public static String getTwitterAccessTokenSecret() {
        return get(KEY_TWITTER_ACCESS_TOKEN_SECRET);
    }

    public static void setTwitterAccessTokenSecret(String tokenSecret) {
        putAsync(KEY_TWITTER_ACCESS_TOKEN_SECRET, tokenSecret);
    }

    public static void clearTwitterAccessTokenSecret() {
        putAsync(KEY_TWITTER_ACCESS_TOKEN_SECRET, null);
    }


    /************************************
     * ログ関連
     ************************************/
    public static Date getLogCreatedDate() {
        return getDate(KEY_LOG_CREATED_DATE);
    }

    public static void setLogCreatedDate(Date date) {
        putDateAsync(KEY_LOG_CREATED_DATE, date);
    }

    public static void clearLogCreatedDate() {
        // putDateAsync with null writes null through putAsync, the same as deleteAsync.
        putDateAsync(KEY_LOG_CREATED_DATE, null);
    }

    public static boolean getTestModeFlag() {
        return FocoAppPrefs.getBoolean(KEY_TEST_MODE_FLAG, false);
    }

    public static void setTestModeFlag(boolean testMode) {
        FocoAppPrefs.putAsync(KEY_TEST_MODE_FLAG, testMode);
    }

    public static String getBleBeaconDeviceId() {
        return get(KEY_BLE_BEACON_DEVICE_ID);
    }

    public static void setBleBeaconDeviceId(String deviceId) {
        putAsync(KEY_BLE_BEACON_DEVICE_ID, deviceId);
    }

    public static void clearBleBeaconDeviceId() {
        // Nulls the device id; neither logout nor withdrawMember touches this key.
        putAsync(KEY_BLE_BEACON_DEVICE_ID, null);
    }


    /**
     * Like the test mode flag, this passes false as the default.
     */
    public static boolean getKeyContractFlag() { return getBoolean(KEY_CONTRACT_FLAG, false); }

    public static void setKeyContractFlag(boolean trueFalse) { putAsync(KEY_CONTRACT_FLAG, trueFalse); }

    public static String getApplicationVersion()
    {
        // Stored under "application_version", a separate key from "appVersion", which holds the
        // int versionCode tied to the GCM regId.
        return get(KEY_APPLICATION_VERSION);
    }

    public static void setApplicationVersion(String appVer)
    {
        putAsync(KEY_APPLICATION_VERSION, appVer);
    }

    /*
     * ヘルパーメソッド
     */

    private static void putAsync(String key, Object value) {
        // Takes a new editor on every call and applies it at once. apply updates memory
        // immediately and writes to disk in the background, so consecutive putAsync calls are
        // separate commits.
        putValue(getEditor(), key, value).apply();
    }

    /**
     * 非同期削除
     * 直後に同じキーで登録されない場合はこちらを推奨
     * @param key 削除するキー
     */
    public static void deleteAsync(String key) {
        // Public counterpart of putAsync(key, null), going through the same putValue path.
        putValue(getEditor(), key, null).apply();
    }

    private static Date getDate(String key) {
        // Trace: a Date with getTime() of 1000 is stored as 1000 and read back as new Date(1000);
        // an absent key returns null without calling getLong.
        return contains(key) ? new Date(getLong(key)) : null;
    }

    private static void putDateAsync(String key, Date date) {
        // Converts to epoch milliseconds before storing; null skips getTime, which would otherwise
        // throw a NullPointerException.
        if (date != null)
            putAsync(key, date.getTime());
        else
            putAsync(key, null);
    }
}
