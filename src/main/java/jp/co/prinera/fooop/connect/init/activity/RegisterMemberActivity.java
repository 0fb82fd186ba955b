/*
 * Runs a step-by-step sign-up wizard on a ViewPager whose pages collect a nickname, a profile
 * image, a birthdate, a gender, a phone number and a password, then submits them. When the user
 * leaves a page forward or back, its values are copied into the shared Member object. The setup
 * method for the destination page then refills its fields from that object, or from stored app
 * preferences, and sets whether its process button is enabled. The process button checks the
 * current page and advances. On the last page it registers the member, then authenticates with the
 * new phone number and password, then updates the password as a new-member certification, and
 * finally opens the login screen. A fetch of the standard profile images starts on create and is
 * restarted on resume if a pause cancelled it before it finished.
 */
package jp.co.prinera.fooop.connect.init.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.DefaultProfileImageFetcher;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.ResponseCode;
import jp.co.prinera.fooop.connect.base.http.response.AuthMemberResponse;
import jp.co.prinera.fooop.connect.base.model.DefaultProfileImage;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;
import jp.co.prinera.fooop.connect.common.util.ValidationUtils;
import jp.co.prinera.fooop.connect.common.view.CustomViewPager;
import jp.co.prinera.fooop.connect.init.view.ViewIndicator;
import jp.co.prinera.fooop.connect.init.view.WizardPagerAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.settings.util.PicturePicker;

/**
 * The activity result stays RESULT_CANCELED unless the whole registration chain succeeds and the
 * user dismisses the success message.
 */
public class RegisterMemberActivity extends BaseActivity {

    private final static String TAG = RegisterMemberActivity.class.getSimpleName();

    /**
     * Request codes passed to PicturePicker and matched in onActivityResult: the gallery result
     * leads to a crop request, and only the crop result yields the bitmap.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CROP = 2;

    public static Intent createIntent(Context context) {
        return new Intent(context, RegisterMemberActivity.class);
    }

    /**
     * A null URL leaves the extra out, so onCreate finds no extra and mInitialProfileImageUrl
     * stays null.
     */
    public static Intent createIntent(Context context, String profileImageUrl) {
        Intent intent = new Intent(context, RegisterMemberActivity.class);
        if(profileImageUrl != null) {
            intent.putExtra("profileImageUrl", profileImageUrl);
        }
        return intent;
    }

    private PicturePicker mPicturePicker;
    private CustomViewPager mViewPager;
    /**
     * Holds the wizard's answers. A value is written only when the user leaves its page with the
     * process or back button, so it can lag behind what is on screen.
     */
    private Member mMember = new Member();
    private WizardPagerAdapter mAdapter;
    /**
     * Read only on the confirmation page, and only when neither a standard image nor a picked
     * bitmap has been selected.
     */
    private String mInitialProfileImageUrl; // 初期表示用の画像URL
    private String confirmPasswd; // 確認用パスワード

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra("profileImageUrl")){
            mInitialProfileImageUrl = getIntent().getStringExtra("profileImageUrl");
        }

        // 写真選択系処理初期化
        mPicturePicker = new PicturePicker(this);
        mPicturePicker.setMaxSize(160,160);

        // 更新チェックを無効にする
        setUpdateCheckerEnabled(false);
        inflateContentView(R.layout.register_member);
        showTitleLogo();

        // Activity Result を予めキャンセルにしておく
        setResult(RESULT_CANCELED);

        // アダプター作成
        mAdapter = new WizardPagerAdapter(this, mProcessButtonListener, mBackButtonListener);
        // Runs each time the adapter builds a page view. For the nickname page it prefills from
        // preferences only while mMember has no nickname, so text the user already entered is not
        // overwritten. It then enables the process button only for non-empty text.
        mAdapter.setOnInstantiateItem(new WizardPagerAdapter.InstantiateItemListener() {
            @Override
            public void onInstantiateItem(int position, View view) {
                if(view != null) {
                    if(position == WizardPagerAdapter.PAGE_NICKNAME) { // 表示名入力画面の場合
                        EditText nickEditText = (EditText)view.findViewById(R.id.nickname);
                        if(mMember.getNickname() == null){
                            // 未入力の場合はデフォルト値をセット
                            nickEditText.setText(FocoAppPrefs.getNickname());
                        }
                        Button process = (Button)view.findViewById(R.id.process);
                        process.setEnabled(!TextUtils.isEmpty(nickEditText.getText().toString()));
                    }
                }
            }
        });

        // ViewPager作成
        mViewPager = (CustomViewPager) findViewById(R.id.register_pager);
        mViewPager.setAdapter(mAdapter);
        // Paging is turned off on the custom pager. The wizard code changes pages with
        // setCurrentItem in showNextPage and showPreviousPage, which is also where each page's
        // input is saved.
        mViewPager.setPagingEnabled(false);

        // ViewIndicator作成
        final ViewIndicator indicator = (ViewIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        // Index 0 is the first wizard page, matching the pager's starting item.
        indicator.setPosition(0);

        // ページ切り替えイベント
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected() : " + position);
                indicator.setPosition(position);
                if(position == WizardPagerAdapter.PAGE_PROFILE) {
                    // 次のページ表示時にプロフィール画面の位置を上に戻しておく
                    mAdapter.getScrollView().scrollTo(0, 0);
                }
                // 入力欄が表示されているのを隠す
                mAdapter.hideInput();
            }
        });

        fetchDefaultProfileImages();
    }

    /**
     * Keeps the fetcher in mDefaultProfileImagesRequest so cancelRequestTask can stop it. Both
     * callbacks clear that field, set the done flag, and pass the adapter either the image list or
     * the error, with the other argument null.
     */
    private void fetchDefaultProfileImages() {
        // 標準プロフィール画像取得
        mDefaultProfileImagesRequest = new DefaultProfileImageFetcher();
        mDefaultProfileImagesRequest.getDefaultProfileImage(new DefaultProfileImageFetcher.Callback() {
            @Override
            public void onSucceeded(List<DefaultProfileImage> images) {
                mDefaultProfileImagesRequest = null;
                mDefaultProfileImagesDone = true;
                mAdapter.setLoadedProfileImages(images, null);
            }

            @Override
            public void onFailed(IPLAssException ex) {
                mDefaultProfileImagesRequest = null;
                mDefaultProfileImagesDone = true;
                mAdapter.setLoadedProfileImages(null, ex);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On any page after the first, back saves that page's input and moves one page back
        // instead of leaving. On the first page the activity closes with the RESULT_CANCELED set
        // in onCreate.
        if(mViewPager.getCurrentItem() != 0) {
            showPreviousPage();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the fetch only when it has not finished and none is running. For example, a
        // pause mid-fetch nulls the request while the flag is still false, so the next resume
        // fetches again. After a reported failure the flag is true, so no retry happens.
        if (!mDefaultProfileImagesDone && mDefaultProfileImagesRequest == null) {
            fetchDefaultProfileImages();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen abandons any fetch or registration in flight and closes the progress
        // dialog. An unfinished fetch of the default images is restarted on resume.
        cancelRequestTask();
        mAdapter.hideInput();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
        case REQUEST_GALLERY:
            // A null URI, such as from a cancelled pick, ends here without cropping. Otherwise the
            // chosen picture goes to the cropper, whose result comes back as REQUEST_CROP.
            Uri uri= mPicturePicker.parseGalleryResult(resultCode, data);
            if(uri != null) {
                mPicturePicker.openCrop(REQUEST_CROP, uri);
            }
            break;
        case REQUEST_CROP:
            // The cropped bitmap replaces the preview and is also stored in the adapter's
            // selection, which is what onRegist later reads. A null bitmap leaves the earlier
            // choice in place.
            Bitmap bitmap = mPicturePicker.parseCropResult(resultCode);
            if(bitmap != null) {
                WebImageView imageView = (WebImageView) findViewById(R.id.selected_image);
                imageView.setImageDrawable(new BitmapDrawable(bitmap));

                WizardPagerAdapter.SelectedProfileImage selectedImage = mAdapter.getSelectedProfileImage();
                selectedImage.setSelectedProfileImage(bitmap);
            }
            break;
        }
    }

    /**
     * Cancelling the progress dialog abandons whichever requests are tracked, the same as leaving
     * the screen.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
        }
    };

    /**
     * Hides the dialog first, then cancels and clears each tracked request. Because of the null
     * checks, a second call does nothing beyond hiding the dialog.
     */
    private void cancelRequestTask() {
        hideProgressDialog();
        if(mDefaultProfileImagesRequest != null) {
            mDefaultProfileImagesRequest.cancel();
            mDefaultProfileImagesRequest = null;
        }
        if(mRegisterRequest != null) {
            mRegisterRequest.cancel();
            mRegisterRequest = null;
        }
    }

    /**
     * Checks only the page currently shown and reports the problem in an error dialog. Pages with
     * no branch here, such as the profile image, birthdate and gender pages, return true.
     */
    private boolean validateCurrentPage() {
        boolean result = true; // デフォルトはtrue

        // 表示項目のバリデーション
        if(mViewPager.getCurrentItem() == WizardPagerAdapter.PAGE_NICKNAME) {
            EditText nickEditText = (EditText)findViewById(R.id.nickname);
            String nickname = nickEditText.getText().toString();
            result = ValidationUtils.isValidNickname(nickname);
            if(!result) {
                // 表示名が未入力または形式が正しくない場合
                showErrorDialog(getString(R.string.common_invalid_nickname));
            }
        }
        else if(mViewPager.getCurrentItem() == WizardPagerAdapter.PAGE_PHONE_NUMBER) {
            EditText phoneEditText = (EditText)findViewById(R.id.phonenumber);
            String phone = phoneEditText.getText().toString();

            result = ValidationUtils.isValidPhone(phone);
            if(!result) {
                // 電話番号が未入力または形式が正しくない場合
                showErrorDialog(getString(R.string.common_invalid_phone));
            }
        }
        else if(mViewPager.getCurrentItem() == WizardPagerAdapter.PAGE_PASSWORD) {
            EditText pwdEditText = (EditText)findViewById(R.id.password);
            EditText confirmEditText = (EditText)findViewById(R.id.confirm);
            String pwd = pwdEditText.getText().toString();

            result = ValidationUtils.isValidPassword(pwd);
            // The confirmation mismatch is checked before the password rule. With password abc and
            // confirmation abd, the mismatch message shows even if abc would also fail
            // isValidPassword, so only one dialog appears per press.
            if(!confirmEditText.getText().toString().equals(pwd)) {
                // パスワード確認と一致しない場合
                result = false;
                showErrorDialog(getString(R.string.common_invalid_password_confirm));
            }
            else if(!result) {
                // パスワードが不正な場合
                showErrorDialog(getString(R.string.common_invalid_password));
            }
        }
        else if(mViewPager.getCurrentItem() == WizardPagerAdapter.PAGE_MAIL_ADDRESS) {
            EditText emailEditText = (EditText)findViewById(R.id.mailaddress);
            String email = emailEditText.getText().toString();

            result = ValidationUtils.isValidEmail(email);
            if(!result) {
                // メールアドレスが未入力または形式が正しくない場合
                showErrorDialog(getString(R.string.common_invalid_email));
            }
        }

        return result;
    }

    private View.OnClickListener mBackButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Pages before the registration page advance only after they pass validation. The registration
     * page logs the touch and starts the request chain instead of moving on.
     */
    private View.OnClickListener mProcessButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mViewPager.getCurrentItem() != WizardPagerAdapter.PAGE_REGIST) {
                // 各項目の入力画面は先にバリデーション
                if(validateCurrentPage()) {
                    showNextPage();
                }
            } else {
                // 最後の登録画面は例外処理
                LogManager.getInstance().write("register_member", "touch_register", null);
                onRegist();
            }
        }
    };

    /**
     * Saves the page being left, prepares the page before it, then moves one index back. The index
     * arithmetic relies on the adapter's page constants being consecutive in wizard order:
     * nickname, profile, birthdate, gender, phone number, password, registration.
     */
    private void showPreviousPage() {
        // 現在の入力画面のデータを退避して戻る
        switch(mViewPager.getCurrentItem()) {
        case WizardPagerAdapter.PAGE_NICKNAME:
            EditText nickEditText = (EditText)findViewById(R.id.nickname);
            mMember.setNickname(nickEditText.getText().toString());
            break;
        // Going back from the profile page saves nothing into mMember, because the image choice is
        // kept in the adapter's selection.
        case WizardPagerAdapter.PAGE_PROFILE:
            setupNicknamePage();
            break;
        case WizardPagerAdapter.PAGE_BIRTHDATE:
            EditText birthEditText = (EditText)findViewById(R.id.birthdate);
            mMember.setBirthdate(DateUtils.convert(birthEditText.getText().toString(), getString(R.string.common_date_format)));
            setupProfileImagePage();
            break;
        case WizardPagerAdapter.PAGE_GENDER:
            RadioGroup genderGroup = (RadioGroup)findViewById(R.id.gender);
            mMember.setGender(viewIdToGender(genderGroup.getCheckedRadioButtonId()));
            setupBirthdayPage();
            break;
        case WizardPagerAdapter.PAGE_PHONE_NUMBER:
            EditText phoneEditText = (EditText)findViewById(R.id.phonenumber);
            mMember.setPhone(phoneEditText.getText().toString());
            setupGenderPage();
            break;
        // The password and its confirmation are kept even when invalid, so setupPasswordPage can
        // restore both when the user returns.
        case WizardPagerAdapter.PAGE_PASSWORD:
            EditText pwdEditText = (EditText)findViewById(R.id.password);
            mMember.setPassword(pwdEditText.getText().toString());
            EditText confirmEditText = (EditText)findViewById(R.id.confirm);
            confirmPasswd = confirmEditText.getText().toString();
            setupPhonenumberPage();
            break;
        case WizardPagerAdapter.PAGE_REGIST:
            setupPasswordPage();
            break;
        }
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    /**
     * Runs only after validateCurrentPage has passed. Each case stores the leaving page's input
     * into mMember and fills in the next page before the index moves forward, so the destination's
     * fields and button state are ready when it appears.
     */
    private void showNextPage() {
        // 次の入力画面に進む
        switch(mViewPager.getCurrentItem()) {
        case WizardPagerAdapter.PAGE_NICKNAME:
            EditText nickEditText = (EditText)findViewById(R.id.nickname);
            mMember.setNickname(nickEditText.getText().toString());
            setupProfileImagePage();
            break;
        case WizardPagerAdapter.PAGE_PROFILE:
            setupBirthdayPage();
            break;
        case WizardPagerAdapter.PAGE_BIRTHDATE:
            EditText birthEditText = (EditText)findViewById(R.id.birthdate);
            // The birthdate text is parsed with the common_date_format pattern, the same pattern
            // setupBirthdayPage and setRegistInfoView use to display it.
            mMember.setBirthdate(DateUtils.convert(birthEditText.getText().toString(), getString(R.string.common_date_format)));
            setupGenderPage();
            break;
        case WizardPagerAdapter.PAGE_GENDER:
            RadioGroup genderGroup = (RadioGroup)findViewById(R.id.gender);
            mMember.setGender(viewIdToGender(genderGroup.getCheckedRadioButtonId()));
            setupPhonenumberPage();
            break;
        case WizardPagerAdapter.PAGE_PHONE_NUMBER:
            EditText phoneEditText = (EditText)findViewById(R.id.phonenumber);
            mMember.setPhone(phoneEditText.getText().toString());
            setupPasswordPage();
            break;
        case WizardPagerAdapter.PAGE_PASSWORD:
            EditText pwdEditText = (EditText)findViewById(R.id.password);
            EditText confirmEditText = (EditText)findViewById(R.id.confirm);
            mMember.setPassword(pwdEditText.getText().toString());
            confirmPasswd = confirmEditText.getText().toString();
            // After the password page comes the read-only confirmation page, filled from mMember.
            setRegistInfoView();
            break;
        }
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    private void setupNicknamePage() {
        EditText nickEditText = (EditText)findViewById(R.id.nickname);
        nickEditText.setText(mMember.getNickname());
    }

    /**
     * The preview shows a picked bitmap if there is one. The process button is enabled once either
     * a standard image or a picked bitmap is selected; otherwise the user must choose first.
     */
    private void setupProfileImagePage() {
        WebImageView imageView = (WebImageView) findViewById(R.id.selected_image);
        Button process = (Button)findViewById(R.id.process);

        // プロフィール画像
        WizardPagerAdapter.SelectedProfileImage selectedImage = mAdapter.getSelectedProfileImage();
        if(selectedImage.getBitmap() != null) {
            imageView.setImageDrawable(new BitmapDrawable(selectedImage.getBitmap()));
        }

        // カメラロール選択
        Button cameraRollButton = (Button) findViewById(R.id.camera_roll);
        // The listener is set each time this page is prepared, replacing the previous one.
        cameraRollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraRoll();
            }
        });

        // 完了ボタンは標準画像選択されている場合はすぐに押せるように制御
        process.setEnabled(selectedImage.getDefaultProfileImage() != null || selectedImage.getBitmap() != null);
    }

    /**
     * Prefill order is the value already in mMember, then the birthdate stored in preferences, and
     * otherwise the field keeps its text. The process button follows whether the field ends up
     * non-empty.
     */
    private void setupBirthdayPage() {
        EditText birthEditText = (EditText)findViewById(R.id.birthdate);
        Button process = (Button)findViewById(R.id.process);
        if(mMember.getBirthdate() != null ) {
            birthEditText.setText(DateUtils.convert(mMember.getBirthdate(), getString(R.string.common_date_format)));
        }
        else if(FocoAppPrefs.getBirthDate() != null ) {
            birthEditText.setText(DateUtils.convert(FocoAppPrefs.getBirthDate(), getString(R.string.common_date_format)));
        }
        process.setEnabled(!TextUtils.isEmpty(birthEditText.getText().toString()));
    }

    /**
     * When mMember and preferences both have no gender, the group is left as it is. The button
     * stays disabled while getCheckedRadioButtonId returns -1, meaning no button is checked.
     */
    private void setupGenderPage() {
        RadioGroup genderGroup = (RadioGroup)findViewById(R.id.gender);
        Button process = (Button)findViewById(R.id.process);
        if(mMember.getGender() != null ) {
            genderGroup.check(genderToViewId(mMember.getGender()));
        }
        else if(FocoAppPrefs.getGender() != null ) {
            genderGroup.check(genderToViewId(FocoAppPrefs.getGender()));
        }
        process.setEnabled(genderGroup.getCheckedRadioButtonId() != -1);
    }

    @SuppressWarnings("unused")
    private void setupMailAddressPage() {
        EditText mailEditText = (EditText)findViewById(R.id.mailaddress);
        Button process = (Button)findViewById(R.id.process);
        mailEditText.setText(mMember.getEmail());
        process.setEnabled(!TextUtils.isEmpty(mailEditText.getText().toString()));
    }

    /**
     * Filled only from mMember, so on the first visit the field is empty, since setText of null
     * shows empty text, and the button starts disabled.
     */
    private void setupPhonenumberPage() {
        EditText phoneEditText = (EditText)findViewById(R.id.phonenumber);
        Button process = (Button)findViewById(R.id.process);
        phoneEditText.setText(mMember.getPhone());
        process.setEnabled(!TextUtils.isEmpty(phoneEditText.getText().toString()));
    }

    /**
     * On the first visit confirmPasswd is null. TextUtils.isEmpty treats null as empty, so the
     * button starts disabled.
     */
    private void setupPasswordPage() {
        EditText pwdEditText = (EditText)findViewById(R.id.password);
        EditText confirmEditText = (EditText)findViewById(R.id.confirm);
        Button process = (Button)findViewById(R.id.process);
        pwdEditText.setText(mMember.getPassword());
        confirmEditText.setText(confirmPasswd); // 確認用の入力も復元
        process.setEnabled(!TextUtils.isEmpty(pwdEditText.getText().toString()) && !TextUtils.isEmpty(confirmPasswd));
    }

    /**
     * Fills the confirmation page from mMember. The initial image URL is loaded into the preview,
     * with the download cache directory as its cache, only when no image was chosen in the wizard.
     */
    private void setRegistInfoView(){
        WebImageView profileImageView = (WebImageView)findViewById(R.id.regist_profile_image);
        TextView nicknameView = (TextView)findViewById(R.id.regist_nickname);
        TextView birthdateView = (TextView)findViewById(R.id.regist_birthdate);
        TextView genderView = (TextView)findViewById(R.id.regist_gender);
        TextView phonenumberView = (TextView)findViewById(R.id.regist_phonenumber);
        TextView pwdView = (TextView)findViewById(R.id.regist_password);

        WizardPagerAdapter.SelectedProfileImage selectedImage = mAdapter.getSelectedProfileImage();
        if(selectedImage.getDefaultProfileImage() == null && selectedImage.getBitmap() == null
                && mInitialProfileImageUrl != null) {
            profileImageView.setImageURL(mInitialProfileImageUrl, AppDir.getDownloadCacheDir().getPath());
        }

        nicknameView.setText(mMember.getNickname());
        birthdateView.setText(DateUtils.convert(mMember.getBirthdate(), getString(R.string.common_date_format)));
        genderView.setText(EnumUtils.getResourceString(mMember.getGender()));
        phonenumberView.setText(mMember.getPhone());
        pwdView.setText(mMember.getPassword());
    }

    private void onCameraRoll() {
        mPicturePicker.openGallery(REQUEST_GALLERY);
    }

    /**
     * Non-null only while the standard-image fetch is running; both callbacks and
     * cancelRequestTask clear it.
     */
    private DefaultProfileImageFetcher mDefaultProfileImagesRequest = null;
    /**
     * Set once the fetch has reported success or failure; from then on onResume does not fetch
     * again.
     */
    private boolean mDefaultProfileImagesDone = false;
    /**
     * Tracks the step of the registration chain in flight, first the register call and then
     * authentication, so cancelRequestTask can stop it.
     */
    private IPLAssClient.RequestTask mRegisterRequest = null;

    /**
     * A selected standard image sends its ID and no bitmap, and takes precedence over a picked
     * bitmap. With neither selected, both stay null. The progress dialog is shown with the cancel
     * listener before the call, so cancelling it stops the request.
     */
    private void onRegist() {
        Log.d(TAG, "onRegist()");
        Bitmap bm = null;
        String did = null;

        WizardPagerAdapter.SelectedProfileImage selectedImage = mAdapter.getSelectedProfileImage();
        if(selectedImage.getDefaultProfileImage() != null){
            did = selectedImage.getDefaultProfileImage().getImageId();
        }
        else if(selectedImage.getBitmap() != null) {
            bm = selectedImage.getBitmap();
        }
        showProgressDialog(mCancelListener);
        mRegisterRequest = AccountClient.registerMember(FocoAppPrefs.getApplicationId(),
                mMember.getEmail(), mMember.getNickname(), mMember.getGender(), mMember.getBirthdate(), mMember.getPhone(), mMember.getPassword(),
                bm, did, new IPLAssClient.Listener<Void>() {

                    @Override
                    public void onSucceeded(Void res) {
                        // Registration succeeded. Any old session key is cleared and the phone
                        // number saved before logging in with the new credentials.
                        mRegisterRequest = null;
                        // APIキーをクリア
                        FocoAppPrefs.clearSessionKey();

                        //電話番号の保存
                        FocoAppPrefs.setPhone(mMember.getPhone());

                        // 登録APIに成功した場合はすぐに認証APIを呼ぶ
                        final String pwd = AccountClient.getEncryptPasswardString(mMember.getPassword());
                        // mRegisterRequest now tracks the authentication call, so a pause or
                        // dialog cancel stops this step rather than the finished registration.
                        mRegisterRequest = AccountClient.authMember(FocoAppPrefs.getApplicationId(), mMember.getPhone(), pwd,
                                new IPLAssClient.Listener<AuthMemberResponse.Data>(){

                                    @Override
                                    public void onSucceeded(AuthMemberResponse.Data res) {
                                        mRegisterRequest = null;
                                        // 認証APIに成功した場合は、セッションキーを保存
                                        FocoAppPrefs.setSessionKey(res.getSessionKey());

                                        // The third step passes the NEW_MEMBER certification type,
                                        // after the session key from authentication has been
                                        // stored.
                                        AccountClient.updatePassword(StaticTables.CertificationType.NEW_MEMBER, pwd, pwd,
                                                new IPLAssClient.Listener<Void>(){

                                                    @Override
                                                    public void onSucceeded(Void result) throws IPLAssException {
                                                        // 登録完了メッセージを表示
                                                        FocoMessage dialog = new FocoMessage(RegisterMemberActivity.this);
                                                        // The user's press on this message, handled by
                                                        // mRegisterAlertListener, is what ends the wizard.
                                                        dialog.show(getString(R.string.webapi_060_002_success),mRegisterAlertListener);
                                                    }

                                                    @Override
                                                    public void onFailed(IPLAssException ex) {
                                                        hideProgressDialog();
                                                        handleIPLAssError(ex, ErrorHandler.DIALOG);
                                                    }
                                        });
                                    }

                                    @Override
                                    public void onFailed(IPLAssException ex) {
                                        mRegisterRequest = null;
                                        hideProgressDialog();
                                        handleIPLAssError(ex, ErrorHandler.DIALOG);
                                    }
                                });
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        System.out.println("RCODE: "+ex.getResponseCode());
                        mRegisterRequest = null;
                        hideProgressDialog();
                        // A duplicate response code gets its own message. Any other code goes to
                        // the shared error handling, and the null check sends a missing code there
                        // too.
                        if(ex.getResponseCode() != null && ex.getResponseCode().equals(ResponseCode.DuplicateError)) {
                            showErrorDialog(getString(R.string.webapi_060_002_failed_duplicate));
                        }
                        else {
                            handleIPLAssError(ex, ErrorHandler.DIALOG);
                        }
                    }
        });
    }

    /**
     * 登録完了のアラートダイアログ
     * 表示後にログイン画面に遷移しActivityを終了
     */
    private View.OnClickListener mRegisterAlertListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // RESULT_OK is set only here, replacing the RESULT_CANCELED from onCreate, before the
            // login screen opens and this activity finishes.
            setResult(RESULT_OK);

            Intent intent = LoginActivity.createIntent(RegisterMemberActivity.this);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Maps the checked radio button to a gender. -1 (nothing checked) or any other ID gives null,
     * which the gender page treats as unanswered.
     */
    private StaticTables.Gender viewIdToGender(int id) {
        StaticTables.Gender gender = null;
        switch(id) {
        case R.id.gender_male:
            gender = StaticTables.Gender.MALE;
            break;
        case R.id.gender_female:
            gender = StaticTables.Gender.FEMALE;
            break;
        }
        return gender;
    }

    /**
     * Inverse of viewIdToGender: null or an unlisted value gives -1, and RadioGroup.check(-1)
     * clears the selection.
     */
    private int genderToViewId(StaticTables.Gender gender) {
        int id = -1;
        if(gender != null) {
            switch(gender) {
            case MALE:
                id = R.id.gender_male;
                break;
            case FEMALE:
                id = R.id.gender_female;
                break;
            }
        }
        return id;
    }
}
