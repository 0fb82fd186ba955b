package jp.co.prinera.fooop.connect;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 新機能紹介の固定ページを表示するPagerAdapterです。
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final List<View> mPages;

    private final List<String> mTitles;

    /**
     * @param pages 各ページのビュー
     * @param titles 各ページのタイトル
     */
    public GuidePagerAdapter(List<View> pages, List<String> titles) {
        mPages = pages;
        mTitles = titles;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
