/*
 * Builds one ViewPager page per property of a QuestionnaireDetail and checks each answer live as
 * the user enters it. instantiateItem inflates a layout chosen by the property's type and wires a
 * shared header, a footer with process/back buttons, and type-specific inputs. setPrimaryItem
 * records the page the user is on in mCurrentPage and mCurrentView. The getters, the validators
 * and every input listener then read that shared pair. Each validator enables or disables the
 * page's process button, and the caller reads answers through getCheckedOID, getInputText and
 * getInputDate. Until a page has become primary, the methods that index by mCurrentPage have no
 * page to read.
 */
package jp.co.prinera.fooop.connect.questionnaire.view;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.util.ViewUtils;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.QuestionnaireDetail;
import jp.co.prinera.fooop.connect.base.model.QuestionnaireDetail.Property;
import jp.co.prinera.fooop.connect.base.model.QuestionnaireDetail.Property.SelectOption;
import jp.co.prinera.fooop.connect.base.model.QuestionnaireDetail.Type;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.CustomEditText;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.questionnaire.view.QuestionnaireListAdapter.QuestionnaireListItem;

/**
 * Listeners built for a page read mCurrentPage and mCurrentView when they fire, not the values
 * captured at build time, so they act on whichever page is currently primary.
 */
public class QuestionnairePagerAdapter extends PagerAdapter {

    /**
     * 日付文字列のフォーマット
     */
    public static final String DATE_PATTERN = "yyyyMMdd";

    /**
     * 時間データ
     */
    public static final String TIME_DATA_FORMAT = "000000";

    /**
     * Called from instantiateItem after a page view has been built and added to the container,
     * with that page's position.
     */
    public interface InstantiateItemListener {
        public void onInstantiateItem(int position, View view);
    }

    /**
     * Called from setPrimaryItem only when the primary position differs from the previous one, not
     * on every call.
     */
    public interface PrimaryItemListener {
        public void onPrimaryItem(int position, Object object);
    }

    /**
     * ScrollView参照用
     */
    private ScrollView mScrollView;

    /**
     * Button用のリスナー
     */
    private OnClickListener mProcessButtonListener;
    /**
     * The same two listener instances are set on the process and back buttons of every page, so
     * the receiver must use its own paging state to tell pages apart.
     */
    private OnClickListener mBackButtonListener;

    /**
     * Source of all pages: its property list is indexed by page position, and its size fixes the
     * page count in the constructor.
     */
    private QuestionnaireDetail mQuestionnaireDetail;
    /**
     * Supplies the spot id, names and shop icon URL shown in every page header.
     */
    private QuestionnaireListItem mQuestionnaireListItem;

    private final LayoutInflater mInflater;
    /**
     * Read once from the property list size in the constructor; later changes to that list do not
     * change getCount.
     */
    private int mPageNum;
    /**
     * Used for inflating, system services (input method), string resources and as the
     * DatePickerDialog context.
     */
    private Context mContext;

    /**
     * 現在のページビューを判断
     */
    private int mCurrentPage;
    /**
     * View of the primary page, assigned on every setPrimaryItem call; null until the first call.
     */
    private View mCurrentView;

    /**
     * Seeds the date picker's initial year, month and day, and stores the picked date so the next
     * picker opens on it. It is replaced with the current time whenever the date field is empty.
     */
    private Calendar mCalender = Calendar.getInstance(FocoAppDefs.defaultTimeZone, FocoAppDefs.defaultLocale);

    /**
     * 現在のチェック数カウント
     */
    private int mCurrentChecNum;

    /**
     * Last picker created; showDatePicker checks isShowing on it so that a second dialog is not
     * opened over an open one.
     */
    private DatePickerDialog mDatePickerDialog;
    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = QuestionnairePagerAdapter.class.getSimpleName();

    public QuestionnairePagerAdapter(Context context, OnClickListener process,
            OnClickListener back, QuestionnaireDetail questionnaireDetail,
            QuestionnaireListItem questionnaireItem) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mProcessButtonListener = process;
        mBackButtonListener = back;
        mQuestionnaireDetail = questionnaireDetail;
        mQuestionnaireListItem = questionnaireItem;
        // One page per property, e.g. 5 properties give getCount() == 5 and positions 0 to 4.
        mPageNum = mQuestionnaireDetail.getPropertyList().size();
        // -1 stands for "no primary page yet"; both text watchers skip validation while it holds,
        // since indexing the property list with -1 would fail.
        mCurrentPage = -1;
    }

    @Override
    public int getCount() {
        return mPageNum;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The page object is the page's root View, as returned by instantiateItem.
        View view = (View) object;
        if (mCurrentPage != position) {
            Log.d(TAG, "setPrimaryItem position " + position);
            TextView indicator = (TextView) view.findViewById(R.id.indicator);
            // Positions are zero-based, so position 0 of 5 pages shows "1/5".
            indicator.setText((position + 1) + "/" + mPageNum);

            // The check counter is shared by every page and is recounted from the boxes already
            // checked on the new primary page whenever the primary page changes.
            mCurrentChecNum = countCheckedBoxes(view);

            if (mPrimaryItemListener != null) {
                mPrimaryItemListener.onPrimaryItem(position, object);
            }
        }
        // Updated on every call, even when the position is unchanged, so these always point at the
        // page passed last.
        mCurrentView = (View) object;
        mCurrentPage = position;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Counts the checked boxes under the page's checkbox layout; returns 0 for pages without that
     * layout (radio, text, date).
     */
    private int countCheckedBoxes(View view) {
        int count = 0;
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.questionnaire_checkbox_layout);
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                // The cast holds because setupCheckBoxWizard adds only CheckBox children to this
                // layout.
                if (((CheckBox) layout.getChildAt(i)).isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // position indexes the property list directly, so pages appear in the list's order.
        Property data = mQuestionnaireDetail.getPropertyList().get(position);

        // Each of the five handled types inflates its own layout and runs the matching setup
        // method, which fills the header, footer and inputs.
        switch (data.getType()) {

            case QUESTIONNAIRE_RADIO_BUTTON:
                view = mInflater.inflate(R.layout.questionnaire_detail_question_inner_radio, null);
                setupRadioButtonWizard(data, view);
                break;

            case QUESTIONNAIRE_CHECK_BOX:
                view = mInflater.inflate(R.layout.questionnaire_detail_question_inner_checkbox,
                        null);
                setupCheckBoxWizard(data, view);
                break;

            case QUESTIONNAIRE_TEXT:
                view = mInflater.inflate(R.layout.questionnaire_detail_question_inner_text, null);
                setupTextWizard(data, view);
                break;

            case QUESTIONNAIRE_FREE_TEXT:
                view = mInflater.inflate(R.layout.questionnaire_detail_question_inner_freetext,
                        null);
                setupFreeTextWizard(data, view);
                break;

            case QUESTIONNAIRE_DATE:
                view = mInflater.inflate(R.layout.questionnaire_detail_question_inner_date, null);
                setupDateWizard(data, view);
                break;

            default:
                break;
        }

        // The new page is inserted at child index 0; the listener below runs after the view is
        // attached.
        container.addView(view, 0);
        if (mInstantiateItemListener != null) {
            mInstantiateItemListener.onInstantiateItem(position, view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is handed to ViewUtils.cleanupDrawable before it is detached from the
        // container.
        ViewUtils.cleanupDrawable((View) object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only its own root view, the same object instantiateItem returned.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes the pager destroy and re-instantiate all
        // pages on notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * ScrollViewを参照する
     * 
     * @return ScrollView
     */
    public ScrollView getScrollView() {
        // setupHeaderWizard overwrites mScrollView for each page it builds, so this is the scroll
        // view of the most recently instantiated page, which need not be the primary one.
        return mScrollView;
    }

    /**
     * 選択されている選択肢のOIDをリスト番号順のリストで返す
     * 
     * @return OIDのリスト(ラジオボタンが未選択の場合はnull)
     */
    public ArrayList<String> getCheckedOID() {
        ArrayList<String> checkList = null;
        // Reads the primary page's property, so it must be called only after setPrimaryItem has
        // run at least once.
        Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);

        if (data.getType() == Type.QUESTIONNAIRE_RADIO_BUTTON) {
            // チェック確認用のViewを取得
            RadioGroup radioGroup = (RadioGroup) mCurrentView
                    .findViewById(R.id.questionnaire_radioGroup);
            // チェックされたボタンのID(リスト順)を取得
            int checkedNum = radioGroup.getCheckedRadioButtonId();

            // Radio buttons are given ids equal to their option index in setupRadioButtonWizard,
            // so the checked id indexes getSelectOption directly; -1 means nothing is checked.
            if (checkedNum >= 0) {// IDが補足されているオブジェクトのOIDを取得
                SelectOption opt = data.getSelectOption().get(checkedNum);
                checkList = new ArrayList<String>();
                checkList.add(opt.getOid());
            }
        }
        else if (data.getType() == Type.QUESTIONNAIRE_CHECK_BOX) {
            // Unlike the radio case, a checkbox page yields an empty list rather than null when
            // nothing is checked; other types yield null.
            checkList = new ArrayList<String>();
            // チェック確認用のViewを取得
            LinearLayout layout = (LinearLayout) mCurrentView
                    .findViewById(R.id.questionnaire_checkbox_layout);
            // Layout内のすべてのチェックオブジェクトを検索
            for (int i = 0; i < layout.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) layout.getChildAt(i);
                if (checkBox.isChecked()) {// IDが補足されているオブジェクトのOIDを取得
                    // Checkbox ids were also set to the option index; children are visited in
                    // index order, so the OIDs come out in option order.
                    SelectOption opt = data.getSelectOption().get(checkBox.getId());
                    checkList.add(opt.getOid());
                }
            }
        }
        return checkList;
    }

    /**
     * 入力フォームに入力された内容を返す
     * 
     * @return 入力内容
     */
    public String getInputText() {
        String text = null;
        Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);

        if (data.getType() == Type.QUESTIONNAIRE_TEXT) {
            EditText editText = (EditText) mCurrentView.findViewById(R.id.input_text);
            // Text and free-text pages use different field ids; for any other type the result
            // stays null.
            text = editText.getText().toString();
        }
        else if (data.getType() == Type.QUESTIONNAIRE_FREE_TEXT) {
            EditText editText = (EditText) mCurrentView.findViewById(R.id.free_text);
            text = editText.getText().toString();
        }
        return text;
    }

    /**
     * 日付入力フォームに入力された内容を yyyyMMdd000000 形式で返す
     * 
     * @return 入力内容
     */
    public String getInputDate() {
        String text = null;
        Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);

        if (data.getType() == Type.QUESTIONNAIRE_DATE) {
            EditText editText = (EditText) mCurrentView.findViewById(R.id.date);
            // The field holds text formatted with common_date_format by the picker callback; it is
            // parsed back with the same format.
            String dateText = editText.getText().toString();

            Date date = DateUtils.convert(dateText, mContext.getString(R.string.common_date_format));
            // If the conversion yields null, for instance on an empty field, the method returns
            // null.
            if (date != null) {
                text = DateUtils.convert(date, DATE_PATTERN);
                // The eight-character yyyyMMdd value gets six zeros appended, giving a
                // 14-character string with a zero time part.
                text += TIME_DATA_FORMAT;
            }
        }
        return text;
    }

    /**
     * インプットを隠す
     */
    public void hideInput() {
        // Only text, free-text and date pages have a field to hide; on other types nothing
        // happens.
        Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);
        EditText editText = null;
        final EditText currentText;

        if (data.getType() == Type.QUESTIONNAIRE_TEXT) {
            editText = (EditText) mCurrentView.findViewById(R.id.input_text);
        }
        else if (data.getType() == Type.QUESTIONNAIRE_FREE_TEXT) {
            editText = (EditText) mCurrentView.findViewById(R.id.free_text);
        }
        else if (data.getType() == Type.QUESTIONNAIRE_DATE) {
            editText = (EditText) mCurrentView.findViewById(R.id.date);
        }

        if (editText != null) {
            // Clearing focus fires the field's focus listener, which on these fields hides the
            // keyboard and the length counter and makes the field unfocusable.
            editText.clearFocus();
            // currentText is a final copy of the chosen field so the Runnable below can capture
            // it.
            currentText = editText;
            // The Handler binds to the calling thread's looper; the keyboard hide and footer
            // restore run there 100 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentText.getWindowToken(), 0);
                    // hideMaxLength reads mCurrentView when the Runnable runs, so if the page
                    // changes within the delay it acts on the new page.
                    hideMaxLength();
                }
            }, 100);
        }
    }

    private InstantiateItemListener mInstantiateItemListener;

    /**
     * Only one listener is held; a later call replaces it, and null turns notification off.
     */
    public void setOnInstantiateItem(InstantiateItemListener l) {
        mInstantiateItemListener = l;
    }

    private PrimaryItemListener mPrimaryItemListener;

    /**
     * Only one listener is held; a later call replaces it, and null turns notification off.
     */
    public void setOnPrimaryItem(PrimaryItemListener l) {
        mPrimaryItemListener = l;
    }

    private void setClickListenser(View view) {
        // Every page layout needs both R.id.process and R.id.back, since both are dereferenced
        // without a null check.
        Button process = (Button) view.findViewById(R.id.process);
        Button back = (Button) view.findViewById(R.id.back);

        process.setOnClickListener(mProcessButtonListener);
        back.setOnClickListener(mBackButtonListener);
    }

    private void setupEditText(View view, final EditText editView) {

        // A click restores focusability before requesting focus, because the focus listener below
        // makes the field unfocusable whenever it loses focus.
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                showMaxLength();
            }
        });

        editView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gain forces the soft keyboard open and swaps the footer for the accessory
                // bar; focus loss reverses both.
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only show the keyboard if this field has focus.
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    showMaxLength();
                }
                // Always hide the keyboard when this field looses focus
                else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    hideMaxLength();
                    // Making the field unfocusable on blur keeps it from taking focus again until
                    // the next click re-enables it.
                    v.setFocusable(false);
                }
            }
        });

        // Any touch on the page outside a child that consumes it clears the field's focus, which
        // hides the keyboard via the focus listener; returning false lets the touch continue to
        // other handlers.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editView.clearFocus();
                return false;
            }
        });
    }

    /**
     * Writes the remaining character count into R.id.max_count_label and reports whether the
     * length is within the limit; false when no such label is found. For example, max 50 with 53
     * typed shows "-3" in color03 and returns false, while 20 typed shows "30" in color04 and
     * returns true.
     */
    private boolean checkUpdateMaxLengthText(View v, int maxNumber, int currentNumber) {
        TextView maxLabel = (TextView) v.findViewById(R.id.max_count_label);
        boolean check = false;

        if (maxLabel != null) {
            int num = maxNumber - currentNumber;
            maxLabel.setText(Integer.toString(num));

            if (num < 0) {
                maxLabel.setTextColor(mContext.getResources().getColor(R.color.color03));
            }
            else {
                maxLabel.setTextColor(mContext.getResources().getColor(R.color.color04));
            }

            // A remaining count of exactly zero, e.g. 50 of 50, still passes.
            if (currentNumber >= 0 && num >= 0) {
                check = true;
            }
        }

        return check;
    }

    private void showMaxLength() {
        // Acts on the primary page and only for text and free-text types; date pages never show
        // the counter.
        Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);
        EditText editText = null;

        if (data.getType() == Type.QUESTIONNAIRE_TEXT) {
            editText = (EditText) mCurrentView.findViewById(R.id.input_text);
        }
        else if (data.getType() == Type.QUESTIONNAIRE_FREE_TEXT) {
            editText = (EditText) mCurrentView.findViewById(R.id.free_text);
        }

        if (editText != null) {

            // The footer holding the process/back buttons is hidden while typing, and the
            // accessory bar takes its place.
            LinearLayout footer = (LinearLayout) mCurrentView.findViewById(R.id.footer);
            if (footer != null) {
                footer.setVisibility(View.GONE);
            }

            LinearLayout accessory = (LinearLayout) mCurrentView.findViewById(R.id.accessory_layout);
            accessory.setVisibility(View.VISIBLE);

            // A null or non-positive maxLength means no limit, so the counter row stays hidden.
            if (data.getMaxLength() != null && data.getMaxLength() > 0) {
                LinearLayout maxInput = (LinearLayout) mCurrentView.findViewById(R.id.max_input);
                TextView maxLabel = (TextView) mCurrentView.findViewById(R.id.max_count_label);

                if (footer != null) {
                    // The label itself is passed as the view to search; View.findViewById matches
                    // a view's own id, so the label is found.
                    checkUpdateMaxLengthText(maxLabel, data.getMaxLength(), editText.getText()
                            .toString().length());
                    maxInput.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideMaxLength() {
        // Restores the footer and hides the accessory bar on the primary page; both lookups are
        // null-checked, so the call is harmless on pages without them.
        LinearLayout footer = (LinearLayout) mCurrentView.findViewById(R.id.footer);
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }

        LinearLayout accessory = (LinearLayout) mCurrentView.findViewById(R.id.accessory_layout);
        if (accessory != null) {
            accessory.setVisibility(View.GONE);
        }
    }

    private void setupHeaderWizard(Property data, View view) {
        // Overwritten for every page built; see getScrollView.
        mScrollView = (ScrollView) view.findViewById(R.id.questionnaire_scrollview);

        // Without a spot, the site's icon and name are shown instead, when a site is loaded.
        Spot shop = FocoBuildingMap.getInstance().getSpot(mQuestionnaireListItem.getSpotId());

        WebImageView imageView = (WebImageView) view.findViewById(R.id.icon_image);
        // The shop icon URL comes from the list item, while the presence check uses the spot
        // looked up by the same item's spot id.
        if (shop != null) {
            // Shopが存在する場合　ShopのIconを表示
            imageView.setErrorDrawable(mContext.getResources().getDrawable(
                    R.drawable.pub_bin_default));
            imageView.setImageURL(mQuestionnaireListItem.getShopIconUrl(), AppDir
                    .getDownloadCacheDir().getPath());

        }
        else if (FocoBuildingMap.getInstance().getSite() != null) {
            // Shopが存在しない場合　サイトのIconを表示
            Site site = FocoBuildingMap.getInstance().getSite();
            imageView.setErrorDrawable(mContext.getResources().getDrawable(
                    R.drawable.pub_bin_default));
            imageView.setImageURL(site.getIconUrl(), AppDir.getDownloadCacheDir().getPath());

        }

        // ブックマーク済みの場合はマークを表示
        if (Bookmarker.getInstance().isBookmarked(mQuestionnaireListItem.getSpotId())) {
            // The bookmark mark is only ever made visible here, never hidden, so the layout's
            // default must be hidden.
            ImageView imageBookmark = (ImageView) view.findViewById(R.id.bookmark_image);
            imageBookmark.setVisibility(View.VISIBLE);
        }

        TextView title = (TextView) view.findViewById(R.id.item_label);
        title.setText(mQuestionnaireListItem.getName());

        TextView shopName = (TextView) view.findViewById(R.id.item_shop_name);
        // When there is neither a spot nor a site, the shop name label keeps its layout text.
        if (shop != null) {
            shopName.setText(mQuestionnaireListItem.getShopName());
        }
        else if (FocoBuildingMap.getInstance().getSite() != null) {
            // Shopがない場合は、サイト名を表示しておく
            shopName.setText(FocoBuildingMap.getInstance().getSite().getName());
        }

        TextView question = (TextView) view.findViewById(R.id.question);
        question.setText(data.getText());

        TextView required = (TextView) view.findViewById(R.id.required_icon);
        // The required marker is set explicitly either way.
        if (data.getRequiredFlag()) {
            required.setVisibility(View.VISIBLE);
        }
        else {
            required.setVisibility(View.GONE);
        }

        // 選択数表示(チェックボックス・ラジオボタン)
        if ((data.getType() == Type.QUESTIONNAIRE_RADIO_BUTTON) ||
                (data.getType() == Type.QUESTIONNAIRE_CHECK_BOX)) {
            // A null or non-positive count leaves its hint in its layout's default visibility; the
            // same applies to the max-selection hint below.
            if (data.getRequiredSelection() != null) {
                TextView requiredSelection = (TextView) view.findViewById(R.id.required_selection);
                if (data.getRequiredSelection() > 0) {
                    requiredSelection.setText(mContext.getString(R.string.common_reference_mark)
                            + mContext.getString(R.string.questionnaire_required_selection,
                                    data.getRequiredSelection()));
                    requiredSelection.setVisibility(View.VISIBLE);
                }
            }
            if (data.getMaxSelection() != null) {
                TextView maxSelection = (TextView) view.findViewById(R.id.max_selection);
                if (data.getMaxSelection() > 0) {
                    maxSelection.setText(mContext.getString(R.string.common_reference_mark)
                            + mContext.getString(R.string.questionnaire_max_selection,
                                    data.getMaxSelection()));
                    maxSelection.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setupFooterWizard(Property data, View view) {
        // Required pages start with process disabled; the type's validator enables it once the
        // input passes. Optional pages keep the button as the layout defines it.
        if (data.getRequiredFlag()) {
            // Processボタンを無効にすべき
            Button process = (Button) view.findViewById(R.id.process);
            process.setEnabled(false);
        }
    }

    private void setupRadioButtonWizard(Property data, View view) {
        setClickListenser(view);

        setupHeaderWizard(data, view);
        setupFooterWizard(data, view);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.questionnaire_radioGroup);
        // One radio button per option, inflated from its own layout with id equal to the option
        // index, which getCheckedOID relies on.
        for (int i = 0; i < data.getSelectOption().size(); i++) {
            SelectOption select = data.getSelectOption().get(i);
            RadioButton radioButton = (RadioButton) mInflater.inflate(
                    R.layout.questionnaire_detail_question_item_radio, null);

            radioButton.setText(select.getLabel());
            radioButton.setId(i);
            radioGroup.addView(radioButton, i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the primary page's property and view, not the ones this group was built
                // with, so it assumes the change happens on the primary page.
                Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);
                checkedInputRadioButton(data, checkedId, mCurrentView);
            }
        });
    }

    private void setupCheckBoxWizard(Property data, View view) {
        setClickListenser(view);
        setupHeaderWizard(data, view);
        setupFooterWizard(data, view);

        LinearLayout checkBoxLayout = (LinearLayout) view
                .findViewById(R.id.questionnaire_checkbox_layout);

        for (int i = 0; i < data.getSelectOption().size(); i++) {
            SelectOption select = data.getSelectOption().get(i);
            CheckBox checkBox = (CheckBox) mInflater.inflate(
                    R.layout.questionnaire_detail_question_item_checkbox, null);

            checkBox.setText(select.getLabel());
            checkBox.setId(i);

            // Each toggle adjusts the shared counter by one and revalidates. For example, with 2
            // boxes already checked (as recounted by setPrimaryItem), checking a third gives 3.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);

                    // チェックON/OFF処理
                    if (isChecked) {
                        mCurrentChecNum++;
                    }
                    else {
                        mCurrentChecNum--;
                    }

                    // The incremented or decremented count is passed back in, and
                    // checkedInputCheckBox stores it again in mCurrentChecNum.
                    checkedInputCheckBox(data, mCurrentChecNum, mCurrentView);
                }
            });
            // Added at index i so layout order matches option order and the ids used by
            // getCheckedOID.
            checkBoxLayout.addView(checkBox, i);
        }
    }

    private void setupTextWizard(Property data, View view) {
        setClickListenser(view);
        setupHeaderWizard(data, view);
        setupFooterWizard(data, view);

        final CustomEditText editText = (CustomEditText) view.findViewById(R.id.input_text);
        setupEditText(view, editText);

        // Back or Enter key-down before the input method handles it hides the keyboard and the
        // counter; returning false leaves the key to normal handling.
        editText.setListener(new CustomEditText.CustomIMEListener() {

            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                        ||
                        (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideInput();
                    hideMaxLength();
                }
                return false;
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter also hides the keyboard here and makes the field unfocusable, so it
                    // regains focus only through the click listener.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.setFocusable(false);
                        hideMaxLength();
                    }
                }
                return false;
            }

        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes fired before any page is primary are ignored; afterwards the
                // primary page's property and view are used.
                if (mCurrentPage != -1) {
                    Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);
                    String text = editText.getText().toString();
                    checkedInputText(data, text, mCurrentView);
                }
            }
        });
    }

    private void setupFreeTextWizard(Property data, View view) {
        setClickListenser(view);
        setupHeaderWizard(data, view);
        setupFooterWizard(data, view);

        final CustomEditText editText = (CustomEditText) view.findViewById(R.id.free_text);
        setupEditText(view, editText);

        editText.setListener(new CustomEditText.CustomIMEListener() {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Unlike the single-line text page, only Back is intercepted here, leaving Enter
                // to insert a line break in the free-text field.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideInput();
                    hideMaxLength();
                    // Unfocusable after Back, matching the focus listener's blur behaviour, so the
                    // next click is needed to edit again.
                    editText.setFocusable(false);
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCurrentPage != -1) {
                    Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);
                    String text = editText.getText().toString();
                    checkedInputText(data, text, mCurrentView);
                }
            }

        });

        // The hide-keyboard image in the accessory bar gives an explicit way to close the keyboard
        // on this multi-line field.
        ImageView hideKeyboard = (ImageView) view.findViewById(R.id.hide_keyboard);
        hideKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                hideMaxLength();
                editText.setFocusable(false);
            }

        });
    }

    private void setupDateWizard(Property data, View view) {
        setClickListenser(view);
        setupHeaderWizard(data, view);
        setupFooterWizard(data, view);
        final InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        final EditText dateText = (EditText) view.findViewById(R.id.date);
        // A click gives the field focus and opens the picker; the keyboard is hidden because the
        // date is entered only through the dialog.
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                // The focus listener also opens the picker when requestFocus succeeds; the
                // isShowing check in showDatePicker stops a second dialog.
                showDatePicker();
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        dateText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden on both gain and loss of focus; losing focus also makes
                // the field unfocusable until the next click.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (hasFocus) {
                    showDatePicker();
                }
                else {
                    v.setFocusable(false);
                }
            }
        });

        final Button process = (Button) view.findViewById(R.id.process);
        // Process is enabled exactly when the date field has text, whatever the required flag.
        dateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 日付が未入力の場合は無効化
                process.setEnabled(!(TextUtils.isEmpty(dateText.getText().toString())));
            }
        });

        // A touch elsewhere on the page clears the date field's focus so the next focus change can
        // reopen the picker; false lets the touch continue.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dateText.clearFocus();
                return false;
            }
        });
    }

    /**
     * ラジオボタンの選択を確認し、それに応じて「Process」ボタンの無効化を決めます
     * 
     * @param data ラジオボタンが属しているプロパティ詳細
     * @param checkedId 現在選択しているラジオボタンのID
     * @param view ラジオボタンを内包している画面
     */
    public void checkedInputRadioButton(Property data, int checkedId, View view) {
        Button process = (Button) view.findViewById(R.id.process);

        // Ids are option indexes starting at 0, and -1 means none is checked; optional questions
        // are always enabled.
        if (data.getRequiredFlag() && (checkedId == -1)) {
            process.setEnabled(false);
        }
        else {
            process.setEnabled(true);
        }
    }

    /**
     * チェックボックスの選択を確認し、それに応じて「Process」ボタンの無効化を決めます
     * 
     * @param data チェックボックスが属しているプロパティ詳細
     * @param checkedNum 現在選択しているボックスの数
     * @param view チェックボックスを内包している画面
     */
    public void checkedInputCheckBox(Property data, int checkedNum, View view) {
        final Button process = (Button) view.findViewById(R.id.process);

        // The passed count replaces the shared counter before it is checked.
        mCurrentChecNum = checkedNum;

        // Checks run in order and the first failure disables the button. For example, with
        // requiredSelection 2 and maxSelection 3: 1 checked fails the minimum, 2 or 3 pass, 4
        // exceeds the maximum. With no flags or limits, 0 checked passes.
        if (data.getRequiredFlag() && mCurrentChecNum <= 0) {
            // 必須項目の場合は,0のチェックなので無効かする
            process.setEnabled(false);
        }
        else if (data.getRequiredSelection() != null
                && data.getRequiredSelection() > mCurrentChecNum) {
            // 必須選択数に達していなければ無効化させる
            process.setEnabled(false);
        }
        else if (data.getMaxSelection() != null
                && data.getMaxSelection() < mCurrentChecNum) {
            // 最大選択数を越えてしまったので無効化させる
            process.setEnabled(false);
        }
        else {
            process.setEnabled(true);
        }
    }

    /**
     * テキスト内容を確認し、それに応じて「Process」ボタンの無効化を決めます
     * 
     * @param data テキスト要素が属しているプロパティ詳細
     * @param text 現在入力されているテキスト
     * @param view テキストを内包している画面
     */
    public void checkedInputText(Property data, String text, View view) {
        final Button process = (Button) view.findViewById(R.id.process);

        // Runs first and also refreshes the remaining-count label through
        // checkUpdateMaxLengthText; a missing label counts as a failure and disables the button.
        if (data.getMaxLength() != null && data.getMaxLength() > 0) {
            if (!checkUpdateMaxLengthText(view, data.getMaxLength(), text.length())) {
                process.setEnabled(false);
                return; // 最大文字数を超えた場合は以降の判定をしない
            }
        }

        if (data.getRequiredFlag()) {
            if (TextUtils.isEmpty(text)) {
                // テキストが存在しないときには、即座に無効化
                process.setEnabled(false);
                return;
            }
            else if (text.matches("^[\\s\n　]+$")) {
                // 空白のみの時にも、無効と判定
                process.setEnabled(false);
                return;
            }
        }

        // Empty text skips the pattern, so an optional empty answer passes; String.matches needs
        // the whole text to match, not just part of it.
        if (data.getRegularExpression() != null) {
            if ((text.length() > 0) && !text.matches(data.getRegularExpression())) {
                process.setEnabled(false);
                return;
            }
        }

        // Reached only when every applicable check has passed.
        process.setEnabled(true);
    }

    /**
     * 時刻情報を確認し、それに応じて「Process」ボタンの無効化を決めます
     * 
     * @param data プロパティ詳細
     * @param text 現在入力されているテキスト
     * @param view テキストを内包している画面
     */
    public void checkedInputDate(Property data, String text, View view) {
        final Button process = (Button) view.findViewById(R.id.process);

        // Only a required question with empty text is rejected; any non-empty text passes without
        // being parsed.
        if (data.getRequiredFlag() && TextUtils.isEmpty(text)) {
            // テキストが存在しないときには、即座に無効化
            process.setEnabled(false);
        }
        else {
            process.setEnabled(true);
        }
    }

    /**
     * 日付を選択するダイアログを表示します
     */
    private void showDatePicker() {
        Property data = mQuestionnaireDetail.getPropertyList().get(mCurrentPage);
        // Applies only on a date page, and only when no picker from this adapter is already
        // showing.
        if ((data.getType() == Type.QUESTIONNAIRE_DATE)) {
            if ((mDatePickerDialog == null || !mDatePickerDialog.isShowing())) {
                EditText text = (EditText) mCurrentView.findViewById(R.id.date);
                // An empty field opens the picker on the current date; otherwise the field text is
                // parsed with the same format the picker callback writes.
                if (TextUtils.isEmpty(text.getText())) {
                    mCalender = Calendar.getInstance(FocoAppDefs.defaultTimeZone, FocoAppDefs.defaultLocale);
                }
                else {
                    mCalender.setTime(DateUtils.convert(text.getText().toString(),
                            mContext.getString(R.string.common_date_format)));
                }

                // Calendar and DatePickerDialog both use zero-based months, so MONTH is passed
                // through unchanged.
                mDatePickerDialog = new DatePickerDialog(mContext, mDatePickerListener,
                        mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH),
                        mCalender.get(Calendar.DATE));

                mDatePickerDialog.show();
            }
        }
    }

    /**
     * 日付を選択したときの処理
     */
    private OnDateSetListener mDatePickerListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picked values are stored in mCalender, so a reopened picker starts from this
            // date.
            mCalender.set(Calendar.YEAR, year);
            mCalender.set(Calendar.MONTH, monthOfYear);
            mCalender.set(Calendar.DATE, dayOfMonth);
            EditText text = (EditText) mCurrentView.findViewById(R.id.date);
            // Writing the formatted date fires the date field's text watcher, which also enables
            // process.
            text.setText(DateUtils.convert(mCalender.getTime(),
                    mContext.getString(R.string.common_date_format)));

            final Button process = (Button) mCurrentView.findViewById(R.id.process);
            // Process is enabled explicitly as well, once the picked date has been written into
            // the field.
            process.setEnabled(true);

            // Clears the field's focus and schedules the keyboard hide and footer restore.
            hideInput();
        }
    };
}
