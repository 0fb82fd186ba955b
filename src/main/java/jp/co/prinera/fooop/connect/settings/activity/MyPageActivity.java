/*
 * Builds the my-page menu as a list of rows that open the profile, settings, favorites, history
 * and my-code screens, plus a final logout or login row. initData runs once in onCreate, so the
 * feature flags and member status decide which rows appear and which label the last row carries
 * only at that time. Rows that need membership check the status again at tap time and show a
 * register prompt to non-members. logoutRequest calls AccountClient.logout, writes the email read
 * beforehand back after success, and restarts from FocoActivity. mNetRequest tracks that call so a
 * pause or a dialog cancel can stop it.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalsavel.pochi.FocoAppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.dialog.CustomButtonDialog;
import jp.co.prinera.fooop.connect.favorite.activity.FavoriteListActivity;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryAllActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.mycode.activity.MyCodeActivity;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter.Item;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter.RowType;

public class MyPageActivity extends GlobalMenuActivity {
    
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MyPageActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MyPageActivity forward and closes the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private static final String TAG = MyPageActivity.class.getSimpleName();
    
    private SettingsCustomListAdapter mAdapter;
    /**
     * Non-null only while a logout request is in flight; onFinished and cancelRequestTask clear
     * it.
     */
    private IPLAssClient.RequestTask mNetRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.mypage);
        setTitleGlobalMenuButton();
        setTitleMachiTweetButton();
        setTitleMyCodeButton();

        showTitleLogo();

        // The rows are built once here, so a later change in member status or feature flags shows
        // only when the activity is created again.
        mAdapter = new SettingsCustomListAdapter(this, initData());
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
    }

    private List<Item> initData() {
        List<Item> list = new ArrayList<Item>();

        // The profile and setting rows open their screens directly, with no membership check. Each
        // tap is logged as "mypage"/"touch_cell" with the row's name.
        list.add(Item.createItem(7, RowType.ONE_ROW).label(getString(R.string.common_profile)).
                listener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = MemberSettingActivity.createIntent(MyPageActivity.this);
                        startActivity(intent);
                        LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                                "profile"}));
                    }
                }));

        list.add(Item.createItem(7, RowType.ONE_ROW).label(getString(R.string.common_setting)).
                listener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = SettingActivity.createIntent(MyPageActivity.this);
                        startActivity(intent);
                        LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                                "setting"}));
                    }
                }));

        // Dividers separate the account rows, the content rows and the logout row.
        list.add(Item.createItem(8, RowType.DIVIDER));

        // The my-code row exists only when its feature is on. A non-member tap shows the register
        // prompt instead, and nothing is logged.
        if (FeaturesMap.isEnabledMyCodeFeature()) {
            list.add(Item.createItem(7, RowType.ONE_ROW).label(getString(R.string.common_mycode)).
                    listener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                                showPleaseRegisterDialog();
                            } else {
                                Intent intent = MyCodeActivity.createIntent(MyPageActivity.this);
                                startActivity(intent);
                                LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                                        "mycode"}));
                            }
                        }
                    }));
        }

        list.add(Item.createItem(7, RowType.ONE_ROW).label(getString(R.string.common_favorites)).
                listener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = FavoriteListActivity.createIntent(MyPageActivity.this);
                        startActivity(intent);
                        LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{"favorites"}));
                    }
                }));

        list.add(Item.createItem(8, RowType.DIVIDER));

        // The coupon, stamp card and point history rows are each gated by their feature flag. At
        // tap time they send non-members to the register prompt.
        if (FeaturesMap.isEnabledCouponFeature()) {
            list.add(Item.createItem(7, RowType.ONE_ROW).label(
                    getString(R.string.common_coupon_history)).listener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                        showPleaseRegisterDialog();
                    } else {
                        // Each history row opens the same HistoryAllActivity and selects its tab
                        // with a HistoryType value.
                        Intent intent = HistoryAllActivity.createIntent(MyPageActivity.this, HistoryTab.HistoryType.COUPON);
                        startActivity(intent);
                        LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                                "coupon_history"}));
                    }
                }
            }));
        }

        if (FeaturesMap.isEnabledStampCardFeature()) {
            list.add(Item.createItem(7, RowType.ONE_ROW).label(
                        getString(R.string.common_stamp_card_history)).listener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                                    showPleaseRegisterDialog();
                                } else {
                                    Intent intent = HistoryAllActivity.createIntent(MyPageActivity.this, HistoryTab.HistoryType.STAMP);
                                    startActivity(intent);
                                    LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                                            "stamp_card_history"}));
                                }
                            }
            }));
        }

        if (FeaturesMap.isEnabledPointFeature()) {
            list.add(Item.createItem(7, RowType.ONE_ROW).label(
                    getString(R.string.common_point_history)).listener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                        showPleaseRegisterDialog();
                    } else {
                        Intent intent = HistoryAllActivity.createIntent(MyPageActivity.this, HistoryTab.HistoryType.POINT);
                        startActivity(intent);
                        LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                                "point_history"}));
                    }
                }
            }));
        }

        // Questionnaire and like history open for any member status; they have no non-member
        // check.
        if (FeaturesMap.isEnabledQuestionnaireFeature()) {
            list.add(Item.createItem(7, RowType.ONE_ROW).label(
                    getString(R.string.common_questionnaire_history)).listener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = HistoryAllActivity.createIntent(MyPageActivity.this, HistoryTab.HistoryType.QUESTIONNAIRE);
                    startActivity(intent);
                    LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                            "questionnaire_history"}));
                }
            }));
        }

        list.add(Item.createItem(7, RowType.ONE_ROW).label(
                getString(R.string.common_like_history)).listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = HistoryAllActivity.createIntent(MyPageActivity.this, HistoryTab.HistoryType.LIKE);
                startActivity(intent);
                LogManager.getInstance().write("mypage", "touch_cell", Arrays.asList(new String[]{
                        "like_history"}));
            }
        }));

        list.add(Item.createItem(8, RowType.DIVIDER));

        // The label is fixed at build time: non-members see login, everyone else sees logout.
        String logoutTitle = getString(R.string.common_logout);
        if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
            logoutTitle = getString(R.string.common_login);
        }
        list.add(Item.createItem(7, RowType.ONE_ROW).label(logoutTitle).
                listener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogManager.getInstance().write("mypage", "touch_logout", null);
                        // The status is read again at tap time. A non-member goes straight to
                        // logoutRequest, while a member confirms first. The tap is logged either
                        // way.
                        if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                            logoutRequest();
                        } else {
                            confirmLogout();
                        }
                    }
                }));

        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides the progress dialog and cancels any logout in flight.
        cancelRequestTask();
    }

    private void confirmLogout(){
        // The logout button gets id 1, and the click handler starts logoutRequest only for the
        // button with that id.
        CustomButtonDialog dialog = CustomButtonDialog.createInstance(this, 0);
        CustomButtonDialog.DialogButton confirm = new CustomButtonDialog.DialogButton(1, getString(R.string.common_logout));
        confirm.setLayout(R.layout.custom_button_dialog_button_color3);
        dialog.add(confirm).addCancel().message(R.string.mypage_logout_confirm);
        dialog.listener(new CustomButtonDialog.OnClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, CustomButtonDialog.DialogButton view) {
                if (1 == view.getId()) {
                    logoutRequest();
                }
            }
        });
        dialog.make().show();
    }
    
    /**
     * Cancelling the progress dialog during logout also cancels the request.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
        }
    };
    
    private void logoutRequest(){
        showProgressDialog(mCancelListener);
        // The email is read before the call and written back after success, so the stored address
        // is set again once logout completes.
        final String mailAddress = FocoAppPrefs.getEmail();
        mNetRequest = AccountClient.logout(new IPLAssClient.Listener<java.lang.Void>(){
            @Override
            public void onSucceeded(Void res) {
                onFinished();
                FocoAppPrefs.setEmail(mailAddress);
                // On success the app restarts from FocoActivity and this page finishes.
                startActivity(FocoActivity.createIntent(MyPageActivity.this));
                finish();
            }
            @Override
            public void onFailed(IPLAssException ex) {
                onFinished();
                // A failure is reported as a toast with mFinishListener.
                handleIPLAssError(ex, BaseActivity.ErrorHandler.TOAST, mFinishListener);
            }
            private void onFinished(){
                mNetRequest = null;
                hideProgressDialog();
            }
        });
    }
    
    /**
     * Hides the dialog first, then cancels and clears any request in flight; with none pending it
     * only hides the dialog.
     */
    private void cancelRequestTask(){
        hideProgressDialog();
        if(mNetRequest!=null){
            mNetRequest.cancel();
            mNetRequest = null;
        }
    }
}
