package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.SlideContentLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索結果リストのような概要一覧を表示するview.
 */
public class OverviewView extends SlideContentLayout {
    
    /**
     * 処理結果一覧.
     */
    private List<Place> resultPlaces;
    
    /**
     * 表示する一覧.
     */
    private List<Place> overviewPlaces;
    
    /**
     * ViewPager tells us view changing event.
     */
    private ViewPager viewPager;
    
    /** PagerAdapter. */
    private OverviewAdapter adapter;
    
    /** リスナー. */
    private OnClosedListener closedListener;
    
    /** 場所変更イベントリスナー. */
    private OnPlaceChangedListener placeChangedListener;
    
    /** 現在表示している場所のポジション. */
    private int currentPosition;
    
    /** 最小ポジション. */
    private int minimumPosition;
    
    /** 最大ポジション. */
    private int maxmumPosition;
    
    /** 現在表示されているか. */
    private boolean isShowing;
    
    /** 隠す時にスライドさせる高さ(dip). 0なら自身の高さを使う. */
    protected int slideHeight;
    
    /**
     * detail viewに追加された場所.
     * 場所が選択された時に、検索フィルタに関係なく場所を見れるよう設計
     */
    private Place addedPlace;
    
    /** サムネイルを解決するためのリゾルバ. */
    private ThumbnailUrlResolver thumbnailResolver = null;

    /**
     * コンストラクタ.
     */
    public OverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view. The pager itself is looked up in init.
        View view = createView(LayoutInflater.from(context));

        // Low color depth device?
        if (ScreenUtils.getScreenColorDepth(context) <= 16) {
            // hide shadow background.
            ImageView imageView = (ImageView) view.findViewById(R.id.shadow_background);
            if (imageView != null) {
                imageView.setBackgroundDrawable(null);
            }
        }
    }

    public void setOnClosedListener(OnClosedListener closedListener) {
        this.closedListener = closedListener;
    }

    public void setOnPlaceChangedListener(OnPlaceChangedListener placeChangedListener) {
        this.placeChangedListener = placeChangedListener;
    }

    /**
     * create view.
     */
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.overview, this);
    }
    
    public void setupPlaces(List<Place> places) {
        // Kept so hide() and show() can rebuild from the plain result list after an added place is
        // dropped.
        this.resultPlaces = places;

        if (this.addedPlace != null) {
            this.addedPlace = null;
        }

        init(places);
    }
    /**
     * set up the pager with the given places.
     */
    protected void init(List<Place> places) {
        // Keeps a copy: the navigator replaces its result places on a worker thread, and the pager
        // must not see its items change before setupPlaces hands it the new ones. For an empty
        // list maxmumPosition is -1, so isValid is false.
        overviewPlaces = new ArrayList<Place>(places);
        currentPosition = 0;
        minimumPosition = 0;
        maxmumPosition = overviewPlaces.size() - 1;
        
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Each init installs a new listener and a new adapter, replacing the earlier ones.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (placeChangedListener != null) {
                    placeChangedListener.onPlaceChanged(getPlace());
                }
                
                /* When detail OverviewView shows the place that user added before,
                 * the added place must be remove, if detail page is different from other places.
                 */
                if (addedPlace != null && (!addedPlace.equals(getPlace()))) {
                    Place selectedPlace = getPlace();
                    overviewPlaces.remove(addedPlace);
                    addedPlace = null;
                    init(overviewPlaces);
                    // init reset the position to 0, so after rebuilding without the added place
                    // this returns to the selected place.
                    viewPager.setCurrentItem(overviewPlaces.indexOf(selectedPlace));

                }

            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                // Arrows are hidden while the pager moves and shown again only when it becomes
                // idle.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    hideArrowButton();
                } else {
                    showArrowButton();
                }
            }
        });

        adapter = createAdapter(overviewPlaces);
        adapter.setBackButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        adapter.setNextButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        // The resolver is passed only when the adapter is created, so setThumbnailUrlResolver
        // affects only later init calls.
        adapter.setThumbnailUrlResolver(thumbnailResolver);
        viewPager.setAdapter(adapter);
    }
    

    /**
     * create pager adapter for the list.
     *
     * @param places
     */
    protected OverviewAdapter createAdapter(List<Place> places) {
        return new OverviewAdapter(getContext(), places);
    }
    
    /**
     * get pager adapter.
     */
    public OverviewAdapter getAdapter() {
        return adapter;
    }
    
    /**
     * return false if adapter is null.
     */
    public boolean isInitialized() {
        return adapter != null;
    }
    
    /**
     * get current position.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
    
    /**
     * return true if your overviewPlaces are valid.
     */
    public boolean isValid() {
        // False before the first init, for an empty list, or when the position is outside
        // 0..size-1.
        return adapter != null
                && adapter.getCount() > 0
                && currentPosition >= minimumPosition
                && currentPosition <= maxmumPosition;
    }
    
    /**
     * refresh list.
     */
    public void refresh() {
        if (adapter != null) {
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page.
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * show overviewPlaces.
     *
     * @param place
     */
    public void show(Place place) {
        show(place, null);
    }

    /**
     * show overviewPlaces.
     *
     * @param place Place
     * @param thumbnailPathUrl 吹き出しに表示するサムネイル
     */
    public void show(Place place, String thumbnailPathUrl) {
        // init must already have run, since overviewPlaces is read here. A place not in the list
        // is shown from a copy of resultPlaces with the place appended. resultPlaces itself is not
        // changed.
        if (!overviewPlaces.contains(place)) {
            addedPlace = place;
            List<Place> result = new ArrayList<Place>(resultPlaces);
            result.add(place);
            init(result);
        }

        // indexOf uses equals. scrollSmoothlyTo(0, 0) slides the view back into sight.
        viewPager.setCurrentItem(overviewPlaces.indexOf(place));
        scrollSmoothlyTo(0, 0);
        isShowing = true;
    }
    
    /**
     * toggle show function.
     *
     * @param place
     * @return true:show or false:hide
     */
    public boolean toggleShow(Place place) {
        return toggleShow(place, null);
    }
    
    /**
     * toggle show function.
     *
     * @param place
     * @param thumbnailPathUrl 吹き出しに表示するサムネイル
     * @return true:show or false:hide
     */
    public boolean toggleShow(Place place, String thumbnailPathUrl) {
        // Only a second tap on the place already shown hides the view; any other place switches to
        // it.
        if (isShowing() && place.equals(getPlace())) {
            hide();
            return false;
        } else {
            show(place, thumbnailPathUrl);
            return true;
        }
    }
    
    /**
     * hide overviewPlaces.
     */
    @Override
    public void hide() {
        int height = slideHeight;
        if (height == 0) {
            // slideHeight is in dip, so a 0 falls back to the own height converted from pixels:
            // 300 px at density 2.0 gives 150 dip.
            height = Math.round(getHeight() / ScreenUtils.getDensity(getContext()));
        }
        scrollSmoothlyByDipTo(0, -height);
        isShowing = false;

        if (addedPlace != null) {
            addedPlace = null;
            // Rebuilds from resultPlaces so the added place is gone the next time the view opens.
            init(resultPlaces);
        }
        
        if (closedListener != null) {
            // Called on every hide, even when the view was already hidden.
            closedListener.onClosed();
        }
    }
    
    /**
     * return true if OverviewView is shown.
     */
    public boolean isShowing() {
        return isShowing;
    }
    
    /**
     * set visible buttons.
     */
    protected void showArrowButton() {
        if (adapter != null) {
            adapter.showArrowButton();
        }
    }
    
    /**
     * set invisible buttons.
     */
    protected void hideArrowButton() {
        if (adapter != null) {
            adapter.hideArrowButton();
        }
    }
    
    /**
     * go to the previous page.
     */
    protected void goBack() {
        // Bounded by minimumPosition, so on the first page a click does nothing.
        if (viewPager != null && currentPosition > minimumPosition) {
            viewPager.setCurrentItem(currentPosition - 1);
        }
    }

    /**
     * go to the next page.
     */
    protected void goNext() {
        if (viewPager != null && currentPosition < maxmumPosition) {
            viewPager.setCurrentItem(currentPosition + 1);
        }
    }
    
    /**
     * ### detail item control ###
     */
    
    /**
     * get place at currentPosition.
     */
    public Place getPlace() {
        // Null whenever isValid is false, so callers need no separate range check.
        return isValid() ? adapter.getPlace(currentPosition) : null;
    }
    
    /**
     * get place as site at currentPosition.
     */
    public Site getSite() {
        Place place = getPlace();
        return place instanceof Site ? (Site) place : null;
    }
    
    /**
     * get place as spot at currentPosition.
     */
    public Spot getSpot() {
        Place place = getPlace();
        return place instanceof Spot ? (Spot) place : null;
    }
    
    /**
     * get action view enabled at currentPosition.
     * 
     * @param actionId
     */
    public boolean isActionEnabled(int actionId) {
        return isValid() ? adapter.isActionEnabled(currentPosition, actionId) : false;
    }
    
    /**
     * set action view enabled at currentPosition.
     * 
     * @param actionId
     * @param enable
     */
    public void setActionEnabled(int actionId, boolean enable) {
        if (isValid()) {
            adapter.setActionEnabled(currentPosition, actionId, enable);
        }
    }
    
    /**
     * set action view visibility at currentPosition.
     * 
     * @param actionId
     * @param visibility
     */
    public void setActionVisibility(int actionId, int visibility) {
        if (isValid()) {
            adapter.setActionVisibility(currentPosition, actionId, visibility);
        }
    }
    
    /**
     * サムネイル画像へのURL解決リゾルバを設定する.
     *
     * @param resolver サムネイルリゾルバ
     */
    public void setThumbnailUrlResolver(ThumbnailUrlResolver resolver) {
        this.thumbnailResolver = resolver;
    }
    
    public interface OnClosedListener {
        void onClosed();
    }

    public interface OnPlaceChangedListener {
        void onPlaceChanged(Place place);
    }
}
