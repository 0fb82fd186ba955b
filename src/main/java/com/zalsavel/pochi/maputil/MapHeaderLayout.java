/*
 * A header view with map/list tab toggles, a search text box and a category box. The two boxes sit
 * side by side in one horizontally sliding strip. `status` records which box is meant to be shown.
 * showTextBox, showCategoryBox and hideBox set `status` first and then start slide animations.
 * When a slide finishes, the scroll-ended listeners read `status` to set each box's visibility and
 * the list view's bottom padding. setListLayout must be called before any show or hide method,
 * because those scroll a view inside `listLayout`. Every caller listener is forwarded from an
 * internal handler, and only when it is not null.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.R;
import com.zalsavel.util.DisplaySizeUtils;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.util.StringUtils;
import com.zalsavel.widget.SlideContentLayout;

/**
 * رأس الخريطة.
 * يحتوي على زري الخريطة والقائمة، ومربع نص البحث ومربع الفئات.
 */
public class MapHeaderLayout extends FrameLayout {
    // ثابتات
    private enum Status {
        /**
         * HideBox means neither box is wanted. The other two values name the box that the sliding
         * strip should end on.
         */
        HideBox, ShowingTextBox, ShowingCategoryBox
    }

    // داتا
    private View.OnClickListener mapButtonListener;
    private View.OnClickListener listButtonListener;
    private View.OnClickListener clearButtonListener;
    private View.OnClickListener searchButtonListener;
    private OnChangedTextListener changedTextListener;
    /**
     * Starts as HideBox. It is read by the text watcher and both scroll-ended listeners, so it
     * must be set before any animation starts.
     */
    private Status status;

    // واجهة
    private MapListLayout listLayout;

    private ViewGroup textBoxLayout;
    private TextView textBoxEdit;
    private View clearTextBoxButton;
    private ViewGroup categoryBoxLayout;
    private TextView categoryBoxText;
    private View clearCategoryBoxButton;
    private View hideBoxLayout;
    /**
     * Holds the text box and the category box side by side. Scroll x 0 shows the text box and
     * scroll x equal to the window width shows the category box.
     */
    private SlideContentLayout slideBoxesLayout;
    private  View searchConditionButton;

    /**
     *  المنشئ
     * @param context كونتيكست.
     * @param as السمات.
     */
    public MapHeaderLayout(Context context, AttributeSet as) {
        super(context, as);

        // تحميل التخطيط
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.map_header_layout, this);

        // واجهة
        textBoxLayout = (ViewGroup)findViewById(R.id.map_textbox_layout);
        textBoxEdit = (TextView)findViewById(R.id.map_textbox_edit);
        clearTextBoxButton = findViewById(R.id.map_clear_textbox_button);
        categoryBoxLayout = (ViewGroup)findViewById(R.id.map_category_box_layout);
        categoryBoxText = (TextView)findViewById(R.id.map_category_box_text);
        clearCategoryBoxButton = findViewById(R.id.map_clear_category_button);
        hideBoxLayout = findViewById(R.id.map_hidebox);
        slideBoxesLayout = (SlideContentLayout)findViewById(R.id.slide_boxes_layout);
        searchConditionButton = (ImageView)findViewById(R.id.search_button);

        // داتا
        this.mapButtonListener = null;
        this.listButtonListener = null;
        this.clearButtonListener = null;
        this.changedTextListener = null;
        this.searchButtonListener = null;
        // The header starts with no box shown, so the first show call takes the HideBox branch of
        // its switch.
        this.status = Status.HideBox;

        // خصوص layoutParams
        int width = DisplaySizeUtils.getWindowWidth(context);
        ViewGroup.LayoutParams layoutParams;

        // Slide boxes layout's inner layout container
        layoutParams = ((ViewGroup)findViewById(R.id.slide_boxes_layout_container)).getLayoutParams();
        layoutParams.width = width * 2;
        ((ViewGroup)findViewById(R.id.slide_boxes_layout_container)).setLayoutParams(layoutParams);

        // Text box layout
        layoutParams = textBoxLayout.getLayoutParams();
        layoutParams.width = width;
        textBoxLayout.setLayoutParams(layoutParams);

        // Category box layout
        layoutParams = categoryBoxLayout.getLayoutParams();
        layoutParams.width = width;
        categoryBoxLayout.setLayoutParams(layoutParams);

        // منصت Changed text
        textBoxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forwards only while the text box is shown. The setText("") calls made while
                // hidden or showing categories therefore never reach the caller as a search
                // change.
                if (changedTextListener != null && status == Status.ShowingTextBox) {
                    changedTextListener.changedText(s.toString());
                }
            }
        });

        // منصت Editor action
        textBoxEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Event is null for plain IME actions, so only an Enter key event hides the
                // keyboard. Returning false lets the TextView run its default action handling too.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // منصت Focus change
        textBoxEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard follows focus: it is forced open on gaining focus and closed on
                // losing it.
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Both clear buttons forward to the same listener. The view passed in lets the caller tell
        // which box was cleared.
        clearTextBoxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearButtonListener != null) {
                    clearButtonListener.onClick(v);
                }
            }
        });

        clearCategoryBoxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearButtonListener != null) {
                    clearButtonListener.onClick(v);
                }
            }
        });

        // منصت الماب
        ((CompoundButton)findViewById(R.id.tab_map_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Only the checked transition matters. The map tab is disabled so it cannot be
                // tapped again, and the list tab is unchecked. Its own listener then sees
                // isChecked false and does nothing.
                if (isChecked) {
                    if (mapButtonListener != null) {
                        mapButtonListener.onClick(v);
                    }
                    findViewById(R.id.tab_map_button).setEnabled(false);
                    findViewById(R.id.tab_list_button).setEnabled(true);
                    ((CompoundButton)findViewById(R.id.tab_map_button)).setChecked(true);
                    ((CompoundButton)findViewById(R.id.tab_list_button)).setChecked(false);
                }
            }
        });

        // منصت لست
        ((CompoundButton)findViewById(R.id.tab_list_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Mirror of the map tab handler: the list tab becomes the disabled, checked one.
                if (isChecked) {
                    if (listButtonListener != null) {
                        listButtonListener.onClick(v);
                    }
                    findViewById(R.id.tab_map_button).setEnabled(true);
                    findViewById(R.id.tab_list_button).setEnabled(false);
                    ((CompoundButton)findViewById(R.id.tab_map_button)).setChecked(false);
                    ((CompoundButton)findViewById(R.id.tab_list_button)).setChecked(true);
                }
            }
        });

        // منصت Slide ended للرأس
        ((SlideContentLayout)findViewById(R.id.header_slide_layout)).setOnScrollEndedListener(new SlideContentLayout.OnScrollEndedListener() {
            @Override
            public void onScrollEnded(SlideContentLayout layout) {
                // Runs after the header slides. If hidden, it shows the placeholder, clears the
                // text and removes the list's bottom padding. Otherwise it shows the chosen box
                // and pads the list by 34 dip.
                if (status == Status.HideBox) {
                    hideBoxLayout.setVisibility(View.VISIBLE);
                    textBoxLayout.setVisibility(View.INVISIBLE);
                    categoryBoxLayout.setVisibility(View.INVISIBLE);
                    textBoxEdit.setText("");
                    if (listLayout != null && listLayout.getListView() != null) {
                        listLayout.getListView().setPadding(0, 0, 0, ScreenUtils.dipToPixel(getContext(), 0));
                    }
                }
                else { // ShowingTextBox || ShowingCategoryBox
                    hideBoxLayout.setVisibility(View.GONE);
                    if (status == Status.ShowingTextBox) {
                        textBoxLayout.setVisibility(View.VISIBLE);
                        categoryBoxLayout.setVisibility(View.INVISIBLE);
                    }
                    else { // ShowingCategoryBox
                        textBoxLayout.setVisibility(View.INVISIBLE);
                        categoryBoxLayout.setVisibility(View.VISIBLE);
                        // Switching to categories drops any typed search text. The status check in
                        // the text watcher keeps this from notifying the caller.
                        textBoxEdit.setText("");
                    }
                    if (listLayout != null && listLayout.getListView() != null) {
                        listLayout.getListView().setPadding(0, 0, 0, ScreenUtils.dipToPixel(getContext(), 34));
                    }
                }
            }
        });

        // منصت Slide ended للصناديق
        slideBoxesLayout.setOnScrollEndedListener(new SlideContentLayout.OnScrollEndedListener() {
            @Override
            public void onScrollEnded(SlideContentLayout layout) {
                // Runs after the box strip slides. During a smooth slide both boxes stay visible,
                // so here the box slid away from is made invisible.
                if (status == Status.ShowingTextBox) {
                    textBoxLayout.setVisibility(View.VISIBLE);
                    categoryBoxLayout.setVisibility(View.INVISIBLE);
                }
                else if (status == Status.ShowingCategoryBox) {
                    textBoxLayout.setVisibility(View.INVISIBLE);
                    categoryBoxLayout.setVisibility(View.VISIBLE);
                    textBoxEdit.setText("");
                }
            }
        });

        // Forwards taps on the search button to the caller's listener, if one is set.
        searchConditionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchButtonListener != null) {
                    searchButtonListener.onClick(v);
                }
            }
        });
    }

    /**
     *  احصل مستمع زر الخريطة
     * @return مستمع زر الخريطة
     */
    protected View.OnClickListener getMapButtonListener() {
        return mapButtonListener;
    }

    /**
     * تعيين مستمع زر الخريطة
     * @param mapButtonListener مستمع زر الخريطة
     */
    public void setMapButtonListener(View.OnClickListener mapButtonListener) {
        this.mapButtonListener = mapButtonListener;
    }

    /**
     *  احصل مستمع زر القائمة
     * @return  مستمع زر القائمة
     */
    protected View.OnClickListener getListButtonListener() {
        return listButtonListener;
    }

    /**
     * تعيين مستمع زر القائمة
     * @param listButtonListener مستمع زر القائمة
     */
    public void setListButtonListener(View.OnClickListener listButtonListener) {
        this.listButtonListener = listButtonListener;
    }

    /**
     * تعيين مستمع زر المسح
     * @param clearButtonListener مستمع زر المسح
     */
    public void setClearButtonListener(View.OnClickListener clearButtonListener) {
        this.clearButtonListener = clearButtonListener;
    }

    /**
     * تعيين زر البحث مستمع
     * @param l زر البحث مستمع
     */
    public void setSearchButtonListener(View.OnClickListener l) {
        this.searchButtonListener = l;
    }

    /**
     * تعيين تغيرت نص مستمع
     * @param l مستمع
     */
    public void setChangedTextListener(OnChangedTextListener l) {
        this.changedTextListener = l;
    }

    /**
     * تعيين تخطيط القائمة
     * @param layout تخطيط القائمة
     */
    public void setListLayout(MapListLayout layout) {
        this.listLayout = layout;
    }

    /**
     * يتحقق مما إذا كان مربع النص أو مربع الفئات ظاهرًا
     * @return صحيح إذا كان ظاهرًا
     */
    public boolean isShowing() {
        // True for both ShowingTextBox and ShowingCategoryBox.
        return status != Status.HideBox;
    }

    /**
     * إظهار مربع النص
     */
    public void showTextBox() {
        // The previous status picks the transition. From hidden, the strip jumps to x 0 because
        // the whole header is sliding in anyway. From the category box, the category box is kept
        // visible while the strip slides smoothly, and the boxes' scroll-ended listener hides it
        // afterwards. Already showing text needs no strip movement.
        Status oldStatus = status;
        status = Status.ShowingTextBox;
        textBoxEdit.setEnabled(true);
        textBoxEdit.setFocusable(true);
        textBoxEdit.setFocusableInTouchMode(true);
        textBoxLayout.setVisibility(View.VISIBLE);

        switch (oldStatus) {
            case HideBox:
                categoryBoxLayout.setVisibility(View.INVISIBLE);
                this.slideBoxesLayout.scrollTo(0, 0);
                break;
            case ShowingCategoryBox:
                categoryBoxLayout.setVisibility(View.VISIBLE);
                this.slideBoxesLayout.scrollSmoothlyTo(0, 0);
                break;
            case ShowingTextBox:
                break;
        }

        // Then the header slides to offset 0 and the list layout slides up 34 dip to make room for
        // the box.
        hideBoxLayout.setVisibility(View.GONE);

        ((SlideContentLayout)findViewById(R.id.header_slide_layout)).scrollSmoothlyByDipTo(0, 0);
        ((SlideContentLayout)listLayout.findViewById(R.id.map_listview_layout)).scrollSmoothlyByDipTo(0, -34);

        // The edit text inside receives focus, which opens the keyboard through the focus
        // listener.
        textBoxLayout.requestFocus();
    }

    /**
     * إظهار مربع الفئات
     * @param names أسماء الفئات
     */
    public void showCategoryBox(String[] names) {
        // The edit text is disabled and made unfocusable, so focus and the keyboard leave it while
        // categories show.
        Status oldStatus = status;
        status = Status.ShowingCategoryBox;
        textBoxEdit.setEnabled(false);
        textBoxEdit.setFocusable(false);
        textBoxEdit.setFocusableInTouchMode(false);
        textBoxEdit.requestFocus(View.FOCUS_DOWN, null);

        // تمرير الصناديق إلى مربع الفئات
        int width = DisplaySizeUtils.getWindowWidth(getContext());
        switch (oldStatus) {
            case HideBox:
                textBoxLayout.setVisibility(View.INVISIBLE);
                this.slideBoxesLayout.scrollTo(width, 0);
                break;
            case ShowingCategoryBox:
                break;
            case ShowingTextBox:
                textBoxLayout.setVisibility(View.VISIBLE);
                this.slideBoxesLayout.scrollSmoothlyTo(width, 0);
                break;
        }

        // إظهار مربع الفئات
        categoryBoxText.setText(StringUtils.join(names, " "));
        categoryBoxLayout.setVisibility(View.VISIBLE);
        hideBoxLayout.setVisibility(View.GONE);

        // تمرير الرأس وتخطيط القائمة
        ((SlideContentLayout)findViewById(R.id.header_slide_layout)).scrollSmoothlyByDipTo(0, 0);
        ((SlideContentLayout)listLayout.findViewById(R.id.map_listview_layout)).scrollSmoothlyByDipTo(0, -34);
    }

    /**
     * إخفاء الصناديق
     */
    public void hideBox() {
        // Sets HideBox, then slides the header by 34 dip and the list back to 0. The header's
        // scroll-ended listener then shows the placeholder and clears the text.
        status = Status.HideBox;
        textBoxEdit.setEnabled(false);
        textBoxEdit.setFocusable(false);
        textBoxEdit.setFocusableInTouchMode(false);
        textBoxEdit.requestFocus(View.FOCUS_DOWN, null);

        ((SlideContentLayout)findViewById(R.id.header_slide_layout)).scrollSmoothlyByDipTo(0, 34);
        ((SlideContentLayout)listLayout.findViewById(R.id.map_listview_layout)).scrollSmoothlyByDipTo(0, 0);
    }

    /**
     * جعل زر لست تحدد
     */
    public void setCheckToList() {
        // setChecked(true) on an unchecked list tab fires that tab's check listener, so
        // listButtonListener is also called.
        findViewById(R.id.tab_map_button).setEnabled(true);
        findViewById(R.id.tab_list_button).setEnabled(false);
        ((CompoundButton) findViewById(R.id.tab_map_button)).setChecked(false);
        ((CompoundButton) findViewById(R.id.tab_list_button)).setChecked(true);
    }

    /**
     * جعل زر الماب تحدد
     */
    public void setCheckToMap() {
        // Likewise, checking an unchecked map tab here also calls mapButtonListener through the
        // tab's check listener.
        findViewById(R.id.tab_map_button).setEnabled(false);
        findViewById(R.id.tab_list_button).setEnabled(true);
        ((CompoundButton) findViewById(R.id.tab_map_button)).setChecked(true);
        ((CompoundButton) findViewById(R.id.tab_list_button)).setChecked(false);
    }

    /**
     *  أخف اللوحة المفاتيح
     */
    public void hideKeyboard()
    {
        // Closes the soft keyboard opened for the search text box, using its window token.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textBoxEdit.getWindowToken(), 0);
    }

    // واجهات
    public interface OnChangedTextListener {
        /**
         * يُستدعى عند تغيّر النص
         * @param text نص
         */
        void changedText(String text);
    }
}
