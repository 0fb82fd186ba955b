/*
 * Shows a four-page swipeable introduction: four inflated layouts go into a ViewPager, and four
 * ImageViews act as page indicators that the inner listener switches between the page_now and page
 * drawables as pages are selected. The last page holds a button whose label and action come from
 * the launching intent's "BTN_TYPE" extra. Type 1 goes back; any other value opens FocoActivity
 * and finishes this screen. createIntent adds no extra, so screens started through it get type 0.
 */
package jp.co.prinera.fooop.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 新機能を紹介するアクティビティです。
 *
 */
public class WelComeActivity extends Activity {

    /**
     * The four indicator images, one per page in page order, are changed only by
     * WelcomePageChangeListener.onPageSelected.
     */
    private ImageView mPage0;

    private ImageView mPage1;

    private ImageView mPage2;

    private ImageView mPage3;

    private ViewPager mViewPager;

    /**
     * The intent carries no BTN_TYPE extra, so onCreate reads the default 0 and the last-page
     * button starts FocoActivity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WelComeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        mViewPager.setOnPageChangeListener(new WelcomePageChangeListener());

        mPage0 = (ImageView) findViewById(R.id.page0);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);

        // 4画面のレイアウト
        LayoutInflater mLi = LayoutInflater.from(this);

        // Each layout is inflated without a parent so the adapter can attach it itself. The order
        // they are added to views is the page order, and view4 must be the layout that contains
        // whats_new_start_btn.
        final View view1 = mLi.inflate(R.layout.whats_news_gallery_one, null);
        final View view2 = mLi.inflate(R.layout.whats_news_gallery_two, null);
        final View view3 = mLi.inflate(R.layout.whats_news_gallery_three, null);
        final View view4 = mLi.inflate(R.layout.whats_news_gallery_four, null);

        // ビューを追加する
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        // ボタンの種類 0:FocoActivityを開始する 1:戻る
        final int btnType = getIntent().getIntExtra("BTN_TYPE", 0);

        // ボタンを設置する
        final Button startBtn = ((Button) view4.findViewById(R.id.whats_new_start_btn));
        // Values other than 0 and 1 keep the label from the layout, while the click handler treats
        // them like 0.
        if (btnType == 0) {
            startBtn.setText(getString(R.string.step_start_button_1));
        } else if (btnType == 1) {
            startBtn.setText(getString(R.string.step_start_button_2));
        }

        // Inside the anonymous listener "this" is the listener, so the activity is captured here
        // as the Context for FocoActivity.createIntent.
        final Context activity = this;

        // ボタンのリスナー
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Type 1 acts like the back key and returns to whatever opened this screen.
                // Otherwise FocoActivity replaces this screen, and finish() keeps the back key
                // from returning to the introduction.
                if (btnType == 1) {
                    onBackPressed();
                } else {
                    final Intent intent = FocoActivity.createIntent(activity);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // タイトルを追加する
        final ArrayList<String> titles = new ArrayList<String>();
        // One title per page, in the same order as views, passed only to the adapter.
        titles.add("tab1");
        titles.add("tab2");
        titles.add("tab3");
        titles.add("tab4");

        // PagerAdapterを設定する
        GuidePagerAdapter mPagerAdapter = new GuidePagerAdapter(views, titles);

        // ViewPageにPagerAdapterを設定する
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * ページ切り替えリスナー
     */
    public class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Only selection changes matter for the indicators, so the scroll callbacks do nothing.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int page) {
            // Each case highlights the selected page and resets only its direct neighbours, which
            // is enough while selection moves one page at a time, as a swipe does. For example,
            // moving from page 1 to 2 resets 1 and 3, which covers the page just left.
            switch (page) {
                case 0:
                    mPage0.setImageDrawable(getResources()
                            .getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.drawable.page));
                    break;
                case 1:
                    mPage1.setImageDrawable(getResources()
                            .getDrawable(R.drawable.page_now));
                    mPage0.setImageDrawable(getResources().getDrawable(
                            R.drawable.page));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.drawable.page));
                    break;
                case 2:
                    mPage2.setImageDrawable(getResources()
                            .getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.drawable.page));
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.drawable.page));
                    break;
                case 3:
                    mPage3.setImageDrawable(getResources()
                            .getDrawable(R.drawable.page_now));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.drawable.page));
                    break;
                default:
                    break;
            }
        }
    }

}
