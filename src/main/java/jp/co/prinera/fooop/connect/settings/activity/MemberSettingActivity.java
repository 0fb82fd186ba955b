/*
 * Shows the member's profile as a settings list, and each editable row opens its own edit screen.
 * initView starts a searchMember request. Its callback builds the rows with initData and either
 * creates the list adapter or refills the existing one. mMemberRequest holds the request while it
 * is in flight; onPause cancels it and sets mReloadOnResume, so onResume starts the search again.
 * onActivityResult reloads the list after an edit returns RESULT_OK. After an email change, a
 * withdrawal or a registration it instead restarts through FocoActivity and finishes this screen.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.init.activity.RegisterMemberActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter.Item;
import jp.co.prinera.fooop.connect.settings.view.SettingsCustomListAdapter.RowType;
import jp.co.prinera.fooop.connect.withdraw.activity.WithdrawMemberActivity;

public class MemberSettingActivity extends BaseActivity {

    /**
     * Builds an explicit intent for this screen with no flags or extras, so each call stacks a new
     * instance.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MemberSettingActivity.class);
    }

    private static final String TAG = MemberSettingActivity.class.getSimpleName();

    /**
     * Non-null only while a member search is in flight: initView sets it, and the callbacks'
     * onFinishMember or cancel() clear it. onPause uses it to decide whether a reload is owed.
     */
    private IPLAssClient.RequestTask mMemberRequest;
    private SettingsCustomListAdapter mAdapter;
    /**
     * Set from each search result before initData runs, because initData reads it to decide
     * whether the account rows are added. It also chooses whether the unregistered layout is
     * shown.
     */
    private boolean mRegistered = false;
    /**
     * Set when a pending member search is cancelled on pause, so that onResume runs it again.
     */
    private boolean mReloadOnResume = false;

    /**
     * Request codes for startActivityForResult. Each edit screen has its own value, so
     * onActivityResult can route the result to the right handling.
     */
    private static final int REQUEST_CHANGE_PROFILE_IMAGE = 1;
    private static final int REQUEST_CHANGE_NICKNAME = 2;
    private static final int REQUEST_CHANGE_BIRTHDATE = 3;
    private static final int REQUEST_CHANGE_GENDER = 4;
    private static final int REQUEST_CHANGE_EMAIL = 5;
    private static final int REQUEST_CHANGE_PASSWORD = 6;
    private static final int REQUEST_WITHDRAW = 7;
    private static final int REQUEST_REGISTER_MEMBER = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.member_setting);
        showTitleLogo();
        setTitleBackButton();
        setTitleMyCodeButton();
        setTitleMachiTweetButton();

        // The register button starts RegisterMemberActivity; a RESULT_OK from it restarts the app
        // through FocoActivity.
        findViewById(R.id.register).setOnClickListener(mRegisterMember);

        // Starts the first member search; the list stays empty until the result arrives.
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // A pending member search is cancelled whenever the screen pauses and runs again on resume.
        if (mMemberRequest != null) {
            // cancel() nulls mMemberRequest, so after this the flag is the only record that the
            // search was cut short and must run again.
            cancel();
            hideProgressDialog();
            mReloadOnResume = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a search cut off by onPause is restarted here; an ordinary resume keeps the list as
        // it stands.
        if (mReloadOnResume) {
            initView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out of an editor, leaves the
        // list unchanged.
        switch (requestCode) {
        case REQUEST_CHANGE_PROFILE_IMAGE:
        case REQUEST_CHANGE_NICKNAME:
        case REQUEST_CHANGE_BIRTHDATE:
        case REQUEST_CHANGE_GENDER:
        case REQUEST_CHANGE_PASSWORD:
            if (RESULT_OK == resultCode) {
                initView();
            }
            break;
        case REQUEST_CHANGE_EMAIL:
            if (RESULT_OK == resultCode) {
                // The editor returns the new address in the "mailAddress" extra. It is stored
                // before the app restarts through FocoActivity, and finish() removes this screen
                // from the back stack.
                String mailAddress = data.getStringExtra("mailAddress");
                FocoAppPrefs.setEmail(mailAddress);
                startActivity(FocoActivity.createIntent(this));
                finish();
            }
            break;
        case REQUEST_WITHDRAW:
        // Withdrawing or registering changes the account state, so the app restarts from
        // FocoActivity instead of reloading this list.
        case REQUEST_REGISTER_MEMBER:
            if (RESULT_OK == resultCode) {
                startActivity(FocoActivity.createIntent(this));
                finish();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Clears the reload flag, shows a progress dialog with mFinishListener and starts the search
     * with the stored phone and session key. The result comes back through the listener below.
     */
    private void initView() {
        mReloadOnResume = false;
        showProgressDialog(mFinishListener);

        mMemberRequest = AccountClient.searchMember(FocoAppPrefs.getPhone(), FocoAppPrefs.getSessionKey(),
        new IPLAssClient.Listener<Member>() {

            @Override
            public void onSucceeded(Member member) {
                Log.v(TAG, "success!");

                // Clears the request and hides the dialog before touching any views. A later
                // onPause then finds no pending request and does not schedule a reload.
                onFinishMember();

                // Skips all view updates once the activity is finishing.
                if (!isFinishing()) {
                    // Must be set before initData is called below, since initData branches on it.
                    mRegistered = member.getMemberStatus() == StaticTables.MemberStatus.MEMBER;

                    final View layout = findViewById(R.id.unregistered_layout);
                    layout.setVisibility(mRegistered ? View.GONE : View.VISIBLE);

                    // The adapter is created once. Later reloads, on resume or after an edit,
                    // clear it and add the fresh rows, so the ListView keeps the same adapter.
                    if (mAdapter == null) {
                        mAdapter = new SettingsCustomListAdapter(MemberSettingActivity.this, initData(member));
                        ListView listView = (ListView) findViewById(R.id.listview);
                        listView.setAdapter(mAdapter);
                    } else {
                        mAdapter.clear();
                        mAdapter.addAll(initData(member));
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailed(IPLAssException ex) {
                Log.v(TAG, "failed!", ex);

                onFinishMember();

                // The error is shown as a dialog with mFinishListener. No reload is scheduled, so
                // the list keeps its previous rows, or stays empty on the first load.
                MemberSettingActivity.this.handleIPLAssError(ex, ErrorHandler.DIALOG, mFinishListener);
            }

            private void onFinishMember() {
                mMemberRequest = null;
                hideProgressDialog();
            }
        });
    }

    /**
     * Cancels and forgets the in-flight search; with none pending it does nothing.
     */
    private void cancel() {
        if (mMemberRequest != null) {
            mMemberRequest.cancel();
            mMemberRequest = null;
        }
    }

    /**
     * Builds the rows in display order. Profile image, nickname, birthdate and gender are always
     * present. Registered members also get phone, password, a divider, user ID, a rank row only
     * when the point feature is on, another divider and withdraw. Example: a registered member
     * with points off gets 4 + 6 = 10 rows; a non-member gets 4.
     */
    private List<Item> initData(Member member) {
        final List<Item> list = new ArrayList<Item>();
        list.add(Item.createItem(0, RowType.IMAGE).label(getString(R.string.common_profileimage)).listener(
                mChangeProfileImage).button().value(member.getProfileImageUrl()));
        list.add(Item.createItem(1, RowType.TWO_ROWS).label(getString(R.string.common_nickname)).listener(
                mChangeNickname).button().value(member.getNickname()).revertColor());
        Item birthdayItem = Item.createItem(2, RowType.TWO_ROWS).label(getString(R.string.common_birthdate)).value(
                DateUtils.convert(member.getBirthdate(), getString(R.string.common_date_format))).revertColor();
        // The birthdate row gets a register button and the change listener only while no birthdate
        // is set. Once it is set, the row has no listener and only displays the date.
        if (member.getBirthdate() == null) {
            birthdayItem.button(R.string.common_register_short);
            birthdayItem.listener(mChangeBirthdate);
        }
        list.add(birthdayItem);
        Item genderItem = Item.createItem(3, RowType.TWO_ROWS).label(getString(R.string.common_gender)).value(
                EnumUtils.getResourceString(member.getGender())).revertColor();
        // Gender follows the same rule: it is editable only while unset and display-only
        // afterwards.
        if (member.getGender() == null) {
            genderItem.button(R.string.common_register_short);
            genderItem.listener(mChangeGender);
        }
        list.add(genderItem);

        // The phone and password rows, the dividers, the ID, rank and withdraw rows all depend on
        // the mRegistered value set from this search result.
        if (mRegistered) {
            list.add(Item.createItem(6, RowType.TWO_ROWS).label(getString(R.string.common_phonenumber)).button().
                    value(member.getPhone()).revertColor());
            list.add(Item.createItem(7, RowType.ONE_ROW).label(getString(R.string.common_password)).listener(
                    mChangePassword).
                    button().revertColor());

            list.add(Item.createItem(8, RowType.DIVIDER));

            list.add(Item.createItem(4, RowType.TWO_ROWS).label(getString(R.string.common_user_id)).value(
                    member.getDisplayMemberId()).revertColor());
            // The rank row is added only when the point feature flag is on.
            if (FeaturesMap.isEnabledPointFeature()) {
                list.add(Item.createItem(5, RowType.TWO_ROWS).label(getString(R.string.common_user_rank)).value(
                        member.getMemberRank()).revertColor());
            }

            list.add(Item.createItem(8, RowType.DIVIDER));

            list.add(Item.createItem(9, RowType.ONE_ROW).label(getString(R.string.common_withdraw)).
                    listener(mWithdraw));
        }

        return list;
    }

    /**
     * Each change listener logs a "profile"/"touch_change" event naming the field, then opens the
     * editor for a result so that onActivityResult can reload the list.
     */
    private View.OnClickListener mChangeProfileImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("profile", "touch_change", Arrays.asList(new String[]{"profile_image"}));
            final Intent intent = ChangeProfileImageActivity.createIntent(MemberSettingActivity.this);
            startActivityForResult(intent, REQUEST_CHANGE_PROFILE_IMAGE);
        }
    };

    private View.OnClickListener mChangeNickname = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("profile", "touch_change", Arrays.asList(new String[]{"nickname"}));
            final Intent intent = ChangeNicknameActivity.createIntent(MemberSettingActivity.this);
            startActivityForResult(intent, REQUEST_CHANGE_NICKNAME);
        }
    };

    private View.OnClickListener mChangeBirthdate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("profile", "touch_change", Arrays.asList(new String[]{"birthdate"}));
            final Intent intent = ChangeBirthdateActivity.createIntent(MemberSettingActivity.this);
            startActivityForResult(intent, REQUEST_CHANGE_BIRTHDATE);
        }
    };

    private View.OnClickListener mChangeGender = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("profile", "touch_change", Arrays.asList(new String[]{"gender"}));
            final Intent intent = ChangeGenderActivity.createIntent(MemberSettingActivity.this);
            startActivityForResult(intent, REQUEST_CHANGE_GENDER);
        }
    };

    /**
     * onActivityResult expects the new address in the "mailAddress" extra of the intent this
     * editor returns.
     */
    private View.OnClickListener mChangeMailaddress = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("profile", "touch_change", Arrays.asList(new String[]{"mail_address"}));

            final Intent intent = ChangeMailaddressActivity.createIntent(MemberSettingActivity.this);
            startActivityForResult(intent, REQUEST_CHANGE_EMAIL);
        }
    };

    private View.OnClickListener mChangePassword = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("profile", "touch_change", Arrays.asList(new String[]{"password"}));

            // The password editor is opened with CertificationType.NORMAL.
            final Intent intent = ChangePasswordActivity.createIntent(MemberSettingActivity.this,
                    StaticTables.CertificationType.NORMAL);
            startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
        }
    };

    private View.OnClickListener mWithdraw = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The withdraw tap is logged as "touch_withdraw" with no extra values; a RESULT_OK
            // restarts the app.
            LogManager.getInstance().write("profile", "touch_withdraw", null);

            final Intent intent = WithdrawMemberActivity.createIntent(MemberSettingActivity.this);
            startActivityForResult(intent, REQUEST_WITHDRAW);
        }
    };

    private View.OnClickListener mRegisterMember = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogManager.getInstance().write("profile", "touch_register_member", null);

            // Passes the stored profile image URL to the registration screen.
            final Intent intent = RegisterMemberActivity.createIntent(MemberSettingActivity.this,
                    FocoAppPrefs.getProfileImageUrl());
            startActivityForResult(intent, REQUEST_REGISTER_MEMBER);
        }
    };
}
