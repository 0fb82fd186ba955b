package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalsavel.pochi.R;
import com.zalsavel.widget.SlideLayout;

/**
 * تخطيط قائمة الخريطة.
 */
public class MapListLayout extends FrameLayout {
    // واجهة
    private MapListView listView;

    /**
     * المنشئ
     * @param context كونتيكست.
     * @param as السمات.
     */
    public MapListLayout(Context context, AttributeSet as) {
        super(context, as);

        // تحميل التخطيط
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.map_list_layout, this);

        // إنشاء قائمة العرض وإضافتها
        listView = createListView();
        ((FrameLayout)findViewById(R.id.map_listview_layout)).addView(listView);
    }

    /**
     *  إنشاء قائمة العرض
     * @return  قائمة العرض
     */
    protected MapListView createListView() {
        MapListView listView = new MapListView(getContext());

        // تعيين العرض الفارغ
        listView.setEmptyView(findViewById(R.id.map_list_empty_text));

        return listView;
    }

    /**
     *  الحصول على قائمة العرض
     * @return قائمة العرض
     */
    public MapListView getListView() {
        return listView;
    }

    /**
     * لعرض لايوت
     */
    public void show() {
        ((SlideLayout)findViewById(R.id.slide_top_layout)).show();
    }

    /**
     * لعرض لايوت فورا
     */
    public void showImmediately() {
        ((SlideLayout)findViewById(R.id.slide_top_layout)).setVisibility(View.VISIBLE);
    }

    /**
     * إخفاء لايوت
     */
    public void hide() {
        ((SlideLayout)findViewById(R.id.slide_top_layout)).hide();
    }

    /**
     *  إخفاء لايوت فورا
     */
    public void hideImmediately() {
        ((SlideLayout)findViewById(R.id.slide_top_layout)).hideNoAnimation();
    }

    /**
     * مرئي للتحقق
     * @return صحيح إذا مرئي
     */
    public boolean isShowing() {
        // Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
        return findViewById(R.id.slide_top_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * تعيين مستمع أغلق
     * @param l مستمع
     */
    public void setOnClosedListener(SlideLayout.OnClosedListener l) {
        ((SlideLayout)findViewById(R.id.slide_top_layout)).setOnClosedListener(l);
    }
}
