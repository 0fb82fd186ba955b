/*
 * Shows one dot per page of a ViewPager and keeps the dot of the selected page lit. setViewPager
 * installs a page-change listener that forwards each callback to an optional caller listener and
 * relights the dots on selection. It also installs a touch listener that holds back small drags,
 * then builds the dots. The dot count is read from the pager's adapter only when buildImages runs,
 * so it must be called again after the page count changes. The images list mirrors the dots in the
 * container index for index, which setHighlight relies on.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsavel.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;

/**
 * ページ位置を表示するインジケータ
 */
public class PageImageView extends LinearLayout {

	/** スワイプを判断する閾値*/
	private static final float SWIPE_THRESHOLD = 8.0f;

	/**
	 * Kept so buildImages can inflate one dot per page.
	 */
	private LayoutInflater inflater;
	/**
	 * Container inside the inflated layout that holds the dots; the view itself is not their
	 * direct parent.
	 */
	private LinearLayout layout;
	private List<ImageView> images = new ArrayList<ImageView>();
	/**
	 * Drag distance in pixels, derived once in the constructor from SWIPE_THRESHOLD.
	 */
	private float swipeThreshold;


	public PageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		layout = (LinearLayout)inflater.inflate(R.layout.common_page_image, this).findViewById(R.id.common_page_image);

		swipeThreshold = ScreenUtils.dipToFloatPixel(context, SWIPE_THRESHOLD);
	}

	public void setViewPager(final ViewPager viewPager) {
		setViewPager(viewPager, null);
	}

	/**
	 * ViewPagerの関連付け
	 * @param viewPager ViewPager
	 * @param listener ページ変更の通知先
	 */
	public void setViewPager(final ViewPager viewPager, final ViewPager.OnPageChangeListener listener) {
		// This replaces any page-change listener already on the pager, which is why a caller's
		// listener is taken here and forwarded instead.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if(listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if(listener != null) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if(listener != null) {
					listener.onPageSelected(position);
				}

				// 選択したページをハイライトする
				setHighlight(position);
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			private boolean isSwiping;
			private float touchAncher;

			@Override
			public boolean onTouch(View view, MotionEvent e) {
				// Masking drops the pointer index bits so multi-touch actions still match these
				// cases.
				switch(e.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						// Each gesture measures its drag from the x where the finger went down.
						touchAncher = e.getX();
						isSwiping = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// 一定の距離をスワイプしたら、以後のスワイプはページ送り中とする
						if(!isSwiping && Math.abs(e.getX() - touchAncher) > swipeThreshold) {
							isSwiping = true;

							// スワイプ中は親によるタッチイベントの横取りを無効化する
							viewPager.getParent().requestDisallowInterceptTouchEvent(true);
						}
						// While horizontal travel stays within the threshold, returning true
						// consumes the move so the pager does not scroll; once past it, false lets
						// the pager handle the rest of the gesture.
						if(!isSwiping) {
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// 親によるタッチイベントの横取りの無効化を解除する
						viewPager.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});

		// 一覧を再構築する
		buildImages(viewPager);
	}

	/**
	 * 一覧を再構築する
	 *
	 * @param viewPager ViewPager
	 */
	public void buildImages(final ViewPager viewPager) {

		// 一旦すべての項目をクリアする
		layout.removeAllViews();
		images.clear();

		if(viewPager == null) {
			// ViewPagerが設定されていない場合は非表示にする
			setVisibility(GONE);
		} else {

			// ViewPagerのページ数を取得
			int pageCount = (viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;

			// ViewPageの表示制御
			viewPager.setVisibility(pageCount > 0 ? View.VISIBLE : View.GONE);

			// With exactly one page the pager stays visible but the indicator is hidden.
			if(pageCount > 1) { // ページ数が2以上の場合に、ページ数分の項目を表示する
				setVisibility(VISIBLE);

				for(int i = 0; i < pageCount; i++) {
					// 最終参照なのでいったんくり変数に入れておく
					final int position = i;
					ImageView image = (ImageView)inflater.inflate(R.layout.common_page_image_item, layout, false);
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// クリックしたページに直接飛ぶ
							viewPager.setCurrentItem(position, true);
						}
					});

					layout.addView(image);
					images.add(image);
				}

				// 選択したページをハイライトする
				setHighlight(viewPager.getCurrentItem());
			} else {
				// 2ページ未満の場合は非表示にする
				setVisibility(GONE);
			}
		}
	}

	/**
	 * 選択しているページをハイライトする
	 *
	 * @param position ページ位置
	 */
	public void setHighlight(int position) {
		// A position outside 0 to size-1 leaves every dot off; with three dots and position 2,
		// only the third lights.
		for(int i = 0; i < images.size(); i++) {
			ImageView image = images.get(i);
			if(i == position) {
				image.setImageResource(R.drawable.common_indicator_on);
			} else {
				image.setImageResource(R.drawable.common_indicator_off);
			}
		}

		// 再描画
		invalidate();
	}
}
