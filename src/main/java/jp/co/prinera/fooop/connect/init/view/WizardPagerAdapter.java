/*
 * Builds the pages of a member-registration wizard shown in a ViewPager, inflating one layout per
 * position and wiring its Next and Back buttons to the two listeners passed in by the host. Each
 * page's setup method attaches watchers that enable the Next button only when that page's input is
 * acceptable. State shared across pages lives in fields: the nickname and birthdate fields, the
 * chosen birth date, the default profile image list loaded asynchronously, and a
 * SelectedProfileImage holder that the registration summary page reads. Because getItemPosition
 * returns POSITION_NONE, calling notifyDataSetChanged rebuilds every page, so summary pages pick
 * up the latest selection.
 */
package jp.co.prinera.fooop.connect.init.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavel.util.Log;
import com.zalsavel.util.ViewUtils;
import com.zalsavel.widget.WebImageView;

import java.util.Calendar;
import java.util.List;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.DefaultProfileImage;
import jp.co.prinera.fooop.connect.common.util.DateUtils;

public class WizardPagerAdapter extends PagerAdapter {
    private static final String TAG = WizardPagerAdapter.class.getSimpleName();

    /**
     * Position constants double as the switch keys in instantiateItem, so each value must stay
     * unique and match the order the host expects.
     */
    public static final int PAGE_NICKNAME = 0;
    public static final int PAGE_PROFILE = 1;
    public static final int PAGE_BIRTHDATE = 2;
    public static final int PAGE_GENDER = 3;
    public static final int PAGE_PHONE_NUMBER = 4;
    public static final int PAGE_PASSWORD = 5;
    public static final int PAGE_REGIST = 6;
    public static final int PAGE_MAIL_ADDRESS = 7;

    /**
     * The pager asks instantiateItem for positions 0 through PAGE_COUNT - 1.
     */
    private static final int PAGE_COUNT = 7;

    /**
     * Lets the host finish a page after it has been built and attached, receiving the same
     * position and view that instantiateItem returns.
     */
    public interface InstantiateItemListener {
        public void onInstantiateItem(int position, View view);
    }

    private Context mContext;

    private final LayoutInflater mInflater;

    private View.OnClickListener mProcessButtonListener = null;
    private View.OnClickListener mBackButtonListener = null;

    private EditText mBirthdateEditText = null;
    private EditText mNickEditText = null;
    private ScrollView mScrollView = null;

    private List<DefaultProfileImage> mDefaultProfileImages = null;
    private IPLAssException mDefaultProfileImageError = null;
    private ProfileGridViewImageAdapter mProfileGridAdapter = null;
    private InstantiateItemListener mInstantiateItemListener = null;

    /**
     * Holds the currently chosen birth date in the app's default time zone and locale; the date
     * picker both seeds from it and writes back into it.
     */
    private Calendar mBirthdate = Calendar.getInstance(FocoAppDefs.defaultTimeZone, FocoAppDefs.defaultLocale);

    /**
     * Mutable holder for the profile image choice, shared by the profile page (which writes it)
     * and the registration page and host (which read it); a grid pick sets both fields, while the
     * Bitmap-only setter clears the default-image reference.
     */
    public static class SelectedProfileImage {
        private DefaultProfileImage mDefaultProfileImage = null;
        private Bitmap mBitmap = null;

        public DefaultProfileImage getDefaultProfileImage() {
            return mDefaultProfileImage;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * Both fields are assigned before the listener runs, so the listener sees the new pair;
         * only one listener is kept, and each rebuild of the profile page replaces it.
         */
        public void setSelectedProfileImage(DefaultProfileImage defaultProfileImage, Bitmap bmp) {
            mDefaultProfileImage = defaultProfileImage;
            mBitmap = bmp;
            if (mListener != null) {
                mListener.onSelectedProfileImageListener(mDefaultProfileImage, mBitmap);
            }
        }

        public void setSelectedProfileImage(Bitmap bmp) {
            setSelectedProfileImage(null, bmp);
        }

        public static interface SelectedProfileImageListener {
            void onSelectedProfileImageListener(DefaultProfileImage defaultProfileImage, Bitmap bitmap);
        }

        private SelectedProfileImageListener mListener = null;
        public void setOnSelectedProfileImageListener(SelectedProfileImageListener listener) {
            mListener = listener;
        }
    }

    private SelectedProfileImage mSelectedProfileImage = new SelectedProfileImage();

    /**
     * Bitmap taken from the registration page's layout drawable on its first build, then reused as
     * the fallback whenever no image has been selected.
     */
    private Bitmap mDefaultProfileImage = null;

    private DatePickerDialog mDatePickerDialog;
    /**
     * DatePicker and Calendar both count months from 0, so monthOfYear is stored unchanged;
     * picking 15 April 1990 arrives as (1990, 3, 15) and sets MONTH to 3, April, before the field
     * is rewritten in common_date_format.
     */
    private DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mBirthdate.set(Calendar.YEAR, year);
            mBirthdate.set(Calendar.MONTH, monthOfYear);
            mBirthdate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mBirthdateEditText.setText(DateUtils.convert(
                    mBirthdate.getTime(), mContext.getString(R.string.common_date_format)));
        }
    };

    public WizardPagerAdapter(Context context,
            View.OnClickListener processListener, View.OnClickListener backListner) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mProcessButtonListener = processListener;
        mBackButtonListener = backListner;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Each case inflates without a parent and then runs the matching setup method, which binds
        // buttons and input watchers to the fresh view.
        switch (position) {
        case PAGE_NICKNAME:
            view = mInflater.inflate(R.layout.register_member_inner_nickname, null);
            setupNicknameWizard(view);
            break;
        case PAGE_PROFILE:
            view = mInflater.inflate(R.layout.register_member_inner_profile, null);
            setupProfileWizard(view);
            break;
        case PAGE_BIRTHDATE:
            view = mInflater.inflate(R.layout.register_member_inner_birthdate, null);
            setupBirthdateWizard(view);
            break;
        case PAGE_GENDER:
            view = mInflater.inflate(R.layout.register_member_inner_gender, null);
            setupGenderWizard(view);
            break;
        case PAGE_PHONE_NUMBER:
            view = mInflater.inflate(R.layout.register_member_inner_phonenumber, null);
            setupPhonenumberWizard(view);
            break;
        case PAGE_PASSWORD:
            view = mInflater.inflate(R.layout.register_member_inner_password, null);
            setupPasswordWizard(view);
            break;
        case PAGE_REGIST:
            view = mInflater.inflate(R.layout.register_member_inner_regist, null);
            setupRegistWizard(view);
            break;
        case PAGE_MAIL_ADDRESS:
            view = mInflater.inflate(R.layout.register_member_inner_mailaddress, null);
            setupMailaddressWizard(view);
            break;
        }

        // The page view is attached to the pager container before the listener runs, so the
        // listener works with a view already in the hierarchy.
        container.addView(view, 0);

        // InstantiateItemのリスナを呼ぶ
        if (mInstantiateItemListener != null) {
            mInstantiateItemListener.onInstantiateItem(position, view);
        }

        // The view itself is the key object, which is why isViewFromObject compares the view with
        // it directly.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is handed to ViewUtils.cleanupDrawable before it is detached from the
        // container.
        ViewUtils.cleanupDrawable((View)object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and re-instantiate all pages on
        // notifyDataSetChanged, so setup methods run again with current field state.
        return POSITION_NONE;
    }

    public ScrollView getScrollView() {
        return mScrollView;
    }

    public SelectedProfileImage getSelectedProfileImage() {
        return mSelectedProfileImage;
    }

    /**
     * Looks fields up through the activity, so the context given to the constructor must be an
     * Activity; fields whose page is not currently built return null and are skipped.
     */
    public void hideInput() {
        View[] views = { ((Activity) mContext).findViewById(R.id.nickname),
                ((Activity) mContext).findViewById(R.id.birthdate),
                ((Activity) mContext).findViewById(R.id.mailaddress)
            };

        for (View v : views) {
            if (v != null) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * The list and error are always stored, so a profile page built later applies them in
     * setupProfileWizard; the grid is refreshed immediately only when a loading label is present
     * in the activity and an adapter already exists. When an error is passed, the label is hidden
     * but the grid is left as it was.
     */
    public void setLoadedProfileImages(List<DefaultProfileImage> images, IPLAssException ex) {
        Log.v(TAG, "setLoadedProfileImages");
        mDefaultProfileImages = images;
        mDefaultProfileImageError = ex;
        TextView loadingView = (TextView) ((Activity) mContext).findViewById(R.id.loading_text);
        if (loadingView != null){
            loadingView.setVisibility(View.GONE);

            if (mDefaultProfileImageError == null && mProfileGridAdapter != null) {
                mProfileGridAdapter.setImages(mDefaultProfileImages);
                mProfileGridAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnInstantiateItem(InstantiateItemListener listener) {
        mInstantiateItemListener = listener;
    }

    /**
     * Every page layout is expected to contain both a process and a back button, since neither
     * lookup is null-checked.
     */
    private void setClickListenser(View view) {
        Button process = (Button) view.findViewById(R.id.process);
        Button back = (Button) view.findViewById(R.id.back);

        process.setOnClickListener(mProcessButtonListener);
        back.setOnClickListener(mBackButtonListener);
    }

    /**
     * Gives a text field tap-to-focus behaviour: a tap makes it focusable and focused, gaining
     * focus forces the soft keyboard up, and losing focus hides it and makes the field
     * non-focusable again until the next tap.
     */
    private void setupEditText(View view, final EditText editView) {
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
            }
        });

        // EditTextのフォーカス&キーボードの表示・非表示
        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.setFocusable(false);
                }
            }
        });

        // Enterキーでキーボードを閉じる
        editView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; both branches return false so the key event still
                // reaches the field's default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
                return false;
            }
        });

        // 他のViewをタッチしたらFocusをクリアする
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editView.clearFocus();
                return false;
            }
        });
    }

    // ニックネームのセットアップ
    private void setupNicknameWizard(View view) {
        setClickListenser(view);
        // Kept in a field because validate reads it; a rebuilt nickname page replaces the
        // reference.
        mNickEditText = (EditText) view.findViewById(R.id.nickname);
        final Button process = (Button) view.findViewById(R.id.process);

        setupEditText(view, mNickEditText);

        // Both callbacks run validate, which may rewrite the text; that rewrite fires this watcher
        // again, but the second pass finds no line breaks and does not rewrite, so the recursion
        // stops after one level.
        mNickEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 入力時に逐一判定
                process.setEnabled(validate());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // 貼り付け、変換時
                process.setEnabled(validate());
            }
        });
    }

    // プロフィール画像のセットアップ
    private void setupProfileWizard(View view) {
        setClickListenser(view);
        // The newest profile page's ScrollView is kept, so a rebuilt page replaces the detached one.
        mScrollView = (ScrollView)view.findViewById(R.id.scroll_view);
        ProfileGridView gridView = (ProfileGridView) view.findViewById(R.id.profile_grid);

        // The grid adapter is created once, sized from the first grid view, and reused on every
        // rebuild so loaded images survive page recreation.
        if(mProfileGridAdapter == null){
            mProfileGridAdapter = new ProfileGridViewImageAdapter(mContext, gridView.getImageWidth(), gridView.getImageHeight());
        }

        // When images arrived before this page was built, they are applied here and the loading
        // label is hidden; otherwise setLoadedProfileImages fills the grid later.
        if (mDefaultProfileImages != null) {
            mProfileGridAdapter.setImages(mDefaultProfileImages);
            view.findViewById(R.id.loading_text).setVisibility(View.GONE);
        }

        gridView.setAdapter(mProfileGridAdapter);
        gridView.setSelected(true);

        // Set circle crop image
        final WebImageView selectedImage = (WebImageView) view.findViewById(R.id.selected_image);
        selectedImage.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());

        // Set grid view listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Log.d(TAG, String.valueOf(position));

                // Set image to selected image view
                WebImageView imageView = (WebImageView)v;
                // The tapped cell's drawable is shown in the selected-image view and its bitmap is
                // stored, which assumes grid cells hold BitmapDrawable images.
                selectedImage.setImageDrawable(imageView.getDrawable());

                // Set SelectedProfileImage
                DefaultProfileImage image = mProfileGridAdapter.getItem(position);
                Bitmap bm = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                mSelectedProfileImage.setSelectedProfileImage(image, bm);
            }
        });

        final Button process = (Button) view.findViewById(R.id.process);
        // The Next button follows the holder: it is enabled once either a default image or a
        // bitmap is set.
        mSelectedProfileImage.setOnSelectedProfileImageListener(new SelectedProfileImage.SelectedProfileImageListener() {
            @Override
            public void onSelectedProfileImageListener(DefaultProfileImage defaultProfileImage, Bitmap bitmap) {
                process.setEnabled(defaultProfileImage != null || bitmap != null);
            }
        });
    }

    // 生年月日のセットアップ
    private void setupBirthdateWizard(final View view) {
        setClickListenser(view);
        // The birthdate field never shows the keyboard; input comes only from the date picker.
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mBirthdateEditText = (EditText) view.findViewById(R.id.birthdate);
        // A tap requests focus, which fires the focus listener and its own showDatePicker call
        // before this one; the guard in showDatePicker keeps a second dialog from opening.
        mBirthdateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                showDatePicker();
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // EditTextのフォーカス&キーボードの表示・非表示
        mBirthdateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (hasFocus) {
                    showDatePicker();
                } else {
                    v.setFocusable(false);
                }
            }
        });

        final Button process = (Button) view.findViewById(R.id.process);
        // 入力状態で次へボタンの表示制御
        mBirthdateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked; a non-empty field can only come from the picker,
                // since the keyboard is kept hidden.
                process.setEnabled(!(TextUtils.isEmpty(mBirthdateEditText.getText().toString())));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // 他のViewをタッチしたらFocusをクリアする
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBirthdateEditText.clearFocus();
                return false;
            }
        });
    }

    // 性別のセットアップ
    private void setupGenderWizard(View view) {
        setClickListenser(view);
        final RadioGroup genderGroup = (RadioGroup) view.findViewById(R.id.gender);
        final Button process = (Button) view.findViewById(R.id.process);

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when the selection is cleared, which disables Next again.
                process.setEnabled(checkedId != -1);
            }
        });
    }

    // メールアドレスのセットアップ
    private void setupMailaddressWizard(View view) {
        final EditText mailEditText = (EditText) view.findViewById(R.id.mailaddress);
        final Button process = (Button) view.findViewById(R.id.process);

        setClickListenser(view);
        setupEditText(view, mailEditText);

        // Any non-empty text enables Next; no address format is checked here.
        mailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 入力時に逐一判定
                process.setEnabled(!(TextUtils.isEmpty(mailEditText.getText().toString())));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    // 電話番号のセットアップ
    private void setupPhonenumberWizard(View view) {
        final EditText phoneEditText = (EditText) view.findViewById(R.id.phonenumber);
        final Button process = (Button) view.findViewById(R.id.process);

        setClickListenser(view);
        setupEditText(view, phoneEditText);

        // Any non-empty text enables Next; no number format is checked here.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 入力時に逐一判定
                process.setEnabled(!(TextUtils.isEmpty(phoneEditText.getText().toString())));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    // パスワードのセットアップ
    private void setupPasswordWizard(View view) {
        final EditText pwdEditText = (EditText) view.findViewById(R.id.password);
        final EditText confirmEditText = (EditText) view.findViewById(R.id.confirm);
        final Button process = (Button) view.findViewById(R.id.process);

        setClickListenser(view);
        // Only the password field gets the tap-to-focus and keyboard handling; the confirmation
        // field keeps default behaviour.
        setupEditText(view, pwdEditText);

        // One watcher instance is shared by both fields, so editing either one re-evaluates both;
        // Next needs both non-empty, and their contents are not compared here.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 入力時に逐一判定
                String confirmPasswd = confirmEditText.getText().toString();
                process.setEnabled(!(TextUtils.isEmpty(pwdEditText.getText().toString()))
                        && !(TextUtils.isEmpty(confirmPasswd)));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        };

        pwdEditText.addTextChangedListener(watcher);
        confirmEditText.addTextChangedListener(watcher);
    }

    // 登録のセットアップ
    private void setupRegistWizard(View view) {
        setClickListenser(view);

        // Set circle crop image
        WebImageView profileImage = (WebImageView) view.findViewById(R.id.regist_profile_image);
        // The circle-crop modifier is set before any image is assigned so the bitmap set below is
        // drawn cropped.
        profileImage.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());

        Bitmap bm ;
        // On the first build the layout's own drawable is captured as the default image, which
        // requires that drawable to be a BitmapDrawable.
        if (mDefaultProfileImage == null) {
            Drawable drawable = profileImage.getDrawable();
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            mDefaultProfileImage = bitmapDrawable.getBitmap();
        }

        // A selected bitmap, whether picked from the grid or set directly, takes priority;
        // otherwise the captured default is shown.
        if (mSelectedProfileImage.getBitmap() != null) {
            bm = mSelectedProfileImage.getBitmap();
        } else {
            bm = mDefaultProfileImage;
        }

        profileImage.setImageDrawable(new BitmapDrawable(bm));
    }

    /**
     * Skips opening when a dialog is already on screen, since click and focus both call this;
     * otherwise it seeds the date from the field, or from the default birthdate string when the
     * field is empty, and builds a new dialog each time.
     */
    private void showDatePicker() {
        if (mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
            if (TextUtils.isEmpty(mBirthdateEditText.getText())) {
                mBirthdate.setTime(DateUtils.convert(
                        mContext.getString(R.string.common_date_default_birthdate),
                        mContext.getString(R.string.common_date_format)));
            } else {
                mBirthdate.setTime(DateUtils.convert(
                        mBirthdateEditText.getText().toString(), mContext.getString(R.string.common_date_format)));
            }
            mDatePickerDialog = new DatePickerDialog(mContext, mDatePickerListener, mBirthdate.get(Calendar.YEAR),
                mBirthdate.get(Calendar.MONTH), mBirthdate.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.show();
        }
    }

    /**
     * Strips CR, LF and CRLF line breaks, writing the cleaned text back when anything changed,
     * then accepts 1 to 15 characters; for example "ab\ncd" becomes "abcd", length 4, so it is
     * valid.
     */
    private boolean validate() {
        boolean valid = false;

        if (mNickEditText.getText().length() > 0) {
            String tmpTextBefore = mNickEditText.getText().toString();
            String tmpTextAfter = tmpTextBefore.replaceAll("\\r\\n|\\r|\\n", "");
            if (!tmpTextBefore.equals(tmpTextAfter)) {
                mNickEditText.setText(tmpTextAfter);
            }
            // A field holding only line breaks becomes empty after stripping and fails this check,
            // as does anything longer than 15 characters.
            if (tmpTextAfter.length() != 0 && tmpTextAfter.length() <= 15) {
                valid = true;
            }
        }

        return valid;
    }
}
