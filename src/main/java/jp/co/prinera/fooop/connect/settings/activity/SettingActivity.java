/*
 * Shows the settings list and edits the member's push notification policy and the Sina Weibo link.
 * onCreate builds the rows with initData and calls updateList to load the Member from MemberDao,
 * and row taps are ignored until that load sets mMember. A push tap opens a CustomButtonDialog;
 * the choice goes through updateMember, which changes mMember locally, and only when something
 * changed is it sent to AccountClient.updateMember and the row reloaded. A Sina tap opens an
 * unlink dialog when a stored token is valid, or otherwise starts Weibo single sign-on, whose
 * result returns through onActivityResult to the SsoHandler.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalsavel.util.Log;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MemberDao;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter;
import jp.co.prinera.fooop.connect.sns.listenner.WeiboAuthDialogListener;
import jp.co.prinera.fooop.connect.sns.util.SnsUtil;
import jp.co.prinera.fooop.connect.sns.util.WeiboAccessTokenKeeper;

/**
 * 設定画面.
 * <p>
 * <b>機能：</b><br>
 *  <ul>
 *   <li> ユーザー情報を取得して、設定項目を表示する
 *   <li> 表示する設定項目は以下の通り
 *     <ul>
 *       <li> プッシュ通知
 *       <li> 新浪微博 設定 (マチツイ機能が有効な場合)
 *     </ul>
 *  </ul>
 *
 *
 */
public class SettingActivity extends BaseActivity {

    // ログ出力用のタグデザイン文字列.
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Passed to updateList to refresh every row rather than a single position.
     */
    private static final int ITEM_ALL = -1;
    /**
     * Row ids double as list positions: setRowValue passes them to mAdapter.getItem, so they must
     * match the order in which initData adds rows (push 0, divider 1, Sina 2). They also serve as
     * dialog types and dialog request codes.
     */
    private static final int ITEM_PUSH = 0;
    private static final int ITEM_DIVIDER = 1;
    private static final int ITEM_SINA = 2;

    // CustomDialogの各ボタンID
    private static final int BUTTON_ID_NO_RECEIVE = StaticTables.NotificationType.NO_RECEIVE.getId();
    /**
     * Push dialog button ids are the NotificationType ids, so buttonToPolicy can map a pressed
     * button straight back to a policy.
     */
    private static final int BUTTON_ID_RECEIVE = StaticTables.NotificationType.RECEIVE_ALL.getId();
    private static final int BUTTON_ID_RECEIVE_FAVORITE = StaticTables.NotificationType.RECEIVE_FROM_FAVORITES.getId();
    /**
     * Used only by the Sina dialog, where updateMember checks for it; push dialog buttons are
     * mapped through buttonToPolicy instead.
     */
    private static final int BUTTON_ID_LOGOUT = 3;

    /** 認証画面から戻ってきたことを示すリクエストコード. */
    private static final int FACEBOOK_AUTORIZE_REQUEST_CODE = 200;
    /**
     * This is the only code the switch in onActivityResult handles.
     */
    private static final int TWITTER_AUTORIZE_REQUEST_CODE = 100;

    /** カスタムリストアダプタ. */
    private SettingsCustomListAdapter mAdapter;

    /** member情報. */
    private Member mMember = null;
    /**
     * Set by updateList and reset to null by onFinishMember when a member load or update call
     * finishes.
     */
    AbstractDao.DaoRequest mMemberRequest;

    /**
     * アクティビティ起動用インテントを作成.
     *
     * @param context
     *            アプリケーションコンテキスト
     * @return アクティビティ起動用インテント
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    /**
     * 新浪微博のSDK.
     */
    private IWeiboShareAPI          mWeiboShareAPI;
    /**
     * Holds the latest token read from WeiboAccessTokenKeeper. It is read again whenever the Sina
     * row is drawn or tapped, and replaced with an empty token on unlink.
     */
    private Oauth2AccessToken       mAccessToken;
    /**
     * Kept as a field because onActivityResult must forward the sign-on result to this same
     * handler.
     */
    private SsoHandler              mSsoHandler;
    private AuthInfo                mAuthInfo;
    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.prinera.fooop.connect.base.activity.BaseActivity#onCreate(android.os
     * .Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        // テンプレートファイルからコンテントビューを生成
        inflateContentView(R.layout.setting);

        // タイトルバーコントロールの設定.
        setTitleMyCodeButton();
        setTitleMachiTweetButton();
        showTitleLogo();
        setTitleBackButton();

        // リストデータを取得する
        mAdapter = new SettingsCustomListAdapter(this, initData());
        ListView singleTypeListView = (ListView) findViewById(R.id.listview);
        singleTypeListView.setAdapter(mAdapter);

        // The AuthInfo is passed to each SsoHandler created when the Sina row is tapped without a
        // valid session.
        mAuthInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "statuses_public_timeline");
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
        // Loads the member and fills all rows; until this succeeds mMember stays null.
        updateList(ITEM_ALL);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ListView 表示を更新する
        switch (requestCode) {

            // Twitter
            case TWITTER_AUTORIZE_REQUEST_CODE:
                // On success the server is told the twitter setting is true, with every other
                // argument null, and then only the Sina row is reloaded.
                if (resultCode == RESULT_OK) {
                    AccountClient.updateMember(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null /* push_notification_policy */,
                            null /* email_notification_policy */,
                            true /* twitter_setting */,
                            null /* facebook_setting */,
                            new IPLAssClient.Listener<Void>() {
                                @Override
                                public void onSucceeded(Void val) throws IPLAssException {
                                    LogManager.getInstance().write("setting", "twitter_oauth", Arrays.asList("1"));
                                    onFinishMember();
                                    updateList(ITEM_SINA);
                                }

                                @Override
                                public void onFailed(IPLAssException ex) {
                                    showErrorDialog(ex.getMessage(), mGetFailDialogListener);
                                    onFinishMember();
                                }

                            });

                }
                break;
        }

        // 新浪微博 SSO 認証の結果を処理する
        if (mSsoHandler != null) {
            // Runs for every request code, including the one handled above, so Weibo single
            // sign-on can complete whatever request code it used.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    };

    /**
     * 設定リストを更新する.
     * @param position 更新対象のポジション
     */
    private void updateList(final int position) {
        // ユーザー情報の確認
        mMemberRequest = MemberDao.getMember(new AbstractDao.Listener<Member>() {

            @Override
            public void onSucceeded(AbstractDao.DaoRequest dao, Member result) {

                // メンバー情報が取得できた場合（ログイン済みの場合も含む）
                Log.v(TAG, "find success!");
                onFinishMember();

                // ユーザー情報の取得
                mMember = result;

                // ITEM_ALL refreshes every row with one adapter notification inside setListItem;
                // any other position updates just that row and notifies at once.
                if (ITEM_ALL == position) {
                    //全更新
                    setListItem(result);
                } else {
                    //インデックス指定更新
                    setRowValue(position, result, true);
                }
            }


            @Override
            public void onFailed(AbstractDao.DaoRequest dao, DaoException ex) {
                Log.v(TAG, "find error!", ex);

                // 処理を失敗時で終わる
                showErrorDialog(ex.getMessage(), mGetFailDialogListener);
                onFinishMember();
            }
        });
    }

    /**
     * ユーザー情報モデル、ユーザー情報DAO関連をクローズする.
     */
    private void onFinishMember() {
        mMemberRequest = null;
    }

    /**
     * ダイアログを生成する.
     * @param type 対象項目のインデックス
     * @return ダイアログ
     */
    private CustomButtonDialog makeDialog(int type) {
        // ダイアログアイテム生成
        CustomButtonDialog.DialogButton noReceive = new CustomButtonDialog.DialogButton(
                BUTTON_ID_NO_RECEIVE,
                StaticTables.NotificationType.NO_RECEIVE.toDisplayString());
        CustomButtonDialog.DialogButton receive = new CustomButtonDialog.DialogButton(
                BUTTON_ID_RECEIVE,
                StaticTables.NotificationType.RECEIVE_ALL.toDisplayString());
        CustomButtonDialog.DialogButton receiveFavorite = new CustomButtonDialog.DialogButton(
                BUTTON_ID_RECEIVE_FAVORITE,
                StaticTables.NotificationType.RECEIVE_FROM_FAVORITES.toDisplayString());
        CustomButtonDialog.DialogButton logout = new CustomButtonDialog.DialogButton(
                BUTTON_ID_LOGOUT,
                getString(R.string.setting_oauth_unlink));

        // ダイアログを生成.
        CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, type);

        // type also becomes the dialog's request code, which mDialogButtonListener receives as
        // requestCode to decide what to update.
        switch (type) {

            // プッシュ通知
            case ITEM_PUSH:

                // Push buttons appear as all, favourites, none, with the member's current policy
                // preselected. This reads mMember, which the row click listener has already
                // checked is loaded.
                dialog.add(receive)
                    .add(receiveFavorite)
                    .add(noReceive)
                    .message(R.string.setting_push_notification_confirm)
                    .selectedButton(EnumUtils.getId(mMember.getPushNotificationPolicy()));
                break;

            case ITEM_SINA:
                dialog.add(logout)
                    .addCancel()
                    .message(R.string.setting_sina_weibo_logout_confirm);
                break;
            default:
                // Only the push and Sina rows have dialogs; any other type is rejected with an
                // exception.
                throw new InvalidParameterException("Not supported this type : " + type);
        }

        dialog.listener(mDialogButtonListener).make();
        return dialog;
    }

    /**
     * ダイアログのリスナ.
     */
    private CustomButtonDialog.OnClickListener mDialogButtonListener = new CustomButtonDialog.OnClickListener() {

        @Override
        public void onDialogButtonClick(final int requestCode, CustomButtonDialog.DialogButton view) {
            Log.d(TAG, "onDialogButtonClick() : "+requestCode+" | "+view.getId());
            final int id = view.getId();
            // The policy is captured before updateMember changes mMember, so a failed server call
            // can put the old policy back.
            final StaticTables.NotificationType previousPolicy = mMember.getPushNotificationPolicy();
            //設定項目を更新
            boolean isUpdate = updateMember(requestCode, id);
            // サーバーへ設定を反映させる
            if (isUpdate == true) {
                // Sends the member's whole notification and SNS state, not just the changed item,
                // so both dialogs share this one call.
                AccountClient.updateMember(
                        null,
                        null,
                        null,
                        null,
                        null,
                        mMember.getPushNotificationPolicy(),
                        mMember.getEmailNotificationPolicy(),
                        mMember.getTwitterSetting(),
                        mMember.getFacebookSetting(),
                        new IPLAssClient.Listener<Void>() {

                            @Override
                            public void onSucceeded(Void val) throws IPLAssException {
                                onFinishMember();
                                // After the server accepts the change, only the edited row is
                                // reloaded from MemberDao.
                                updateList(requestCode);
                            }

                            @Override
                            public void onFailed(IPLAssException ex) {
                                SettingActivity.this.showErrorToast(ex.getMessage());
                                // Puts back the push policy that was in place before the dialog;
                                // the Sina fields stay as updateMember set them.
                                mMember.setPushNotificationPolicy(previousPolicy);
                                onFinishMember();
                            }

                        });
            }
        }
    };

    /**
     * 項目の値を変更する.
     *
     * @param requestCode 対象項目のインデックス
     * @param buttonId ボタンID
     * @return 値に変更があればtrue
     */
    private boolean updateMember(int requestCode, int buttonId) {
        // Starts true and becomes false when nothing changed or the request code is unknown, which
        // skips the server update.
        boolean result = true;
        switch (requestCode) {
        case ITEM_PUSH:
        LogManager.getInstance().write("setting", "select_push", Arrays.asList(Integer.toString(buttonId)));

        // Example: the member already has RECEIVE_ALL and presses the receive button;
        // buttonToPolicy returns the same enum constant, nothing is set and false is returned.
        if(mMember.getPushNotificationPolicy() != buttonToPolicy(buttonId)) {
            //プッシュ通知
            mMember.setPushNotificationPolicy(buttonToPolicy(buttonId));
        } else {
            //変更なし
            result = false;
        }
         break;
        case ITEM_SINA:
            // Unlinking happens locally first: the success toast shows, the stored token is
            // cleared and the twitter setting becomes false before the server call in the dialog
            // listener. Any other button, such as cancel, changes nothing.
            if (BUTTON_ID_LOGOUT == buttonId) {
                //解除
                Toast.makeText(SettingActivity.this, getString(R.string.setting_sina_weibo_logout_succeed), Toast.LENGTH_LONG).show();
                LogManager.getInstance().write("setting", "twitter_oauth", Arrays.asList("2"));
                //Clear Token Data
                WeiboAccessTokenKeeper.clear(this.getApplicationContext());
                mAccessToken = new Oauth2AccessToken();
                mMember.setTwitterSetting(false);
            } else {
                //変更なし
                result = false;
            }

            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    private List<SettingsCustomListAdapter.Item> initData() {
        // The add order fixes each row's position and matches the ITEM constants; the Sina row is
        // added only when the MachiTweet feature is enabled.
        List<SettingsCustomListAdapter.Item> datas = new ArrayList<SettingsCustomListAdapter.Item>();

        // プッシュ通知
        SettingsCustomListAdapter.Item push = SettingsCustomListAdapter.Item
                .createItem(ITEM_PUSH, SettingsCustomListAdapter.RowType.TWO_ROWS)
                .label(getString(R.string.setting_push_notification))
                .listener(mListItemClickListener)
                .revertColor();
        datas.add(push);

        // 区切り線
        SettingsCustomListAdapter.Item divider = SettingsCustomListAdapter.Item
                .createItem(ITEM_DIVIDER, SettingsCustomListAdapter.RowType.DIVIDER);
        datas.add(divider);

        if (FeaturesMap.isEnabledMachiTweetFeature()) {
            // 新浪微博
            SettingsCustomListAdapter.Item sina = SettingsCustomListAdapter.Item
                    .createItem(ITEM_SINA, SettingsCustomListAdapter.RowType.ONE_ROW)
                    .label(getString(R.string.setting_sina_weibo_oauth))
                    .listener(mListItemClickListener).revertColor();
            datas.add(sina);
        }

        return datas;
    }

    /**
     * ユーザー情報を項目に設定します.
     *
     */
    private void setListItem(Member member) {

        setRowValue(ITEM_PUSH, member);

        // Same feature check as in initData, so position ITEM_SINA is only read when that row was
        // added.
        if (FeaturesMap.isEnabledMachiTweetFeature()) {
            //      ** [Sina]領域 開始 **
            //マチツイの設定有効フラグ

            setRowValue(ITEM_SINA, member);

        }
        //      ** [Sina]領域 終了 **

        mAdapter.notifyDataSetChanged();
    }

    /**
     * ユーザー情報を項目に設定します.
     *
     */
    private void setRowValue(int index, Member member) {
        setRowValue(index, member, false);
    }

    /**
     * ユーザー情報を項目に設定します.
     *
     */
    private void setRowValue(int index, Member member, boolean notifyDataChanged) {

        // index is used directly as an adapter position.
        SettingsCustomListAdapter.Item item = mAdapter.getItem(index);

        // ユーザー情報からプッシュ通知ポリシー表現を取得して表示する
        switch (index) {

            case ITEM_PUSH:
                // Shows the display text of the member's push policy.
                item.setValue(member.getPushNotificationPolicy().toDisplayString());
                break;

            // 新浪微博 の認証状態を表示する
            case ITEM_SINA:
                mAccessToken = WeiboAccessTokenKeeper.readAccessToken(this.getApplicationContext());
                // The row shows authenticated or not from the token stored on the device, not from
                // the member record.
                item.setValue(SnsUtil.isSinaAuthenticated(mAccessToken)?getString(R.string.common_authenticated):getString(R.string.common_not_authenticated));
                break;

            default:
                break;
        }

        // リストの再生成
        if (notifyDataChanged) {
            mAdapter.notifyDataSetChanged();
        }

    }

    private View.OnClickListener mListItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps before updateList has loaded the member are dropped, because both dialogs read
            // mMember.
            if (mMember == null) {
                return;
            }

            // The tapped view's id is compared with the ITEM row ids.
            switch (view.getId()) {

            // プッシュ通知設定
            case ITEM_PUSH:
                CustomButtonDialog push = makeDialog(view.getId());
                push.show();
                break;

            // Sina 設定
            case ITEM_SINA:
                // 認証確認
                mAccessToken = WeiboAccessTokenKeeper.readAccessToken(SettingActivity.this);
                // A stored, valid session leads to the unlink dialog; a missing or invalid one
                // starts sign-on.
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    // 解除画面へ
                    CustomButtonDialog ambaDialog = makeDialog(view.getId());
                    ambaDialog.show();
                } else {
                    //認証
                    WeiboAccessTokenKeeper.clear(SettingActivity.this);
                    mSsoHandler = new SsoHandler(SettingActivity.this, mAuthInfo);
                    mSsoHandler.authorizeClientSso(new WeiboAuthDialogListener(
                            mAccessToken,
                            SettingActivity.this,
                            mAdapter,
                            getString(R.string.common_authenticated),
                            getString(R.string.common_not_authenticated),
                            ITEM_SINA));
                }
                break;

            default:
                break;
            }
        }
    };

    private StaticTables.NotificationType buttonToPolicy(int buttonId) {
        // Maps a dialog button id back to the NotificationType with the same id.
        return EnumUtils.findValueById(StaticTables.NotificationType.class, buttonId);
    }

    /**
     * Passed to the error dialogs; its click handler adds no action of its own.
     */
    private View.OnClickListener mGetFailDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
}
