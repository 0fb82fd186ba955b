/*
 * Builds one page per place for a ViewPager, filling in a name, a category line, a thumbnail and
 * left and right arrows from an inflated layout. instantiateItem runs the setup steps in a fixed
 * order and records each page's arrows and action views by position; subclasses hook in through
 * createView, setupAction and setupView. Arrow clicks are forwarded to listeners supplied from
 * outside. getItemPosition always returns POSITION_NONE, so notifyDataSetChanged makes the pager
 * rebuild every page.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.widget.WebImageView;

import java.io.File;
import java.util.List;

/**
 * ballonviewの概要を表示するためのPagerAdapter.
 */
public class OverviewAdapter extends PagerAdapter {
    
    /** 場所リスト. */
    protected List<Place> places;
    /** Layout Inflater. */
    protected LayoutInflater inflater;
    /** NoImage表示のDrawable. */
    protected Drawable noimage;
    /** カテゴリのための文字列. */
    protected String category;
    
    /** 画面上に表示されているdetailアイテムAction Check/Button Mapping.
     * Map：<Position Index Mapping, SparseArray<Action Id Mapping, Action View>>
     */
    protected final SparseArray<SparseArray<View>> actionMaps;
    
    /** 画面上に表示されている戻るボタンMapping. */
    protected final SparseArray<View> backButtons;
    
    /** 画面上に表示されている次ボタンMapping. */
    protected final SparseArray<View> nextButtons;
    
    /** back button clicked event listener. */
    private View.OnClickListener backButtonListener;
    
    /** next button clicked event listener. */
    private View.OnClickListener nextButtonListener;
    
    /** サムネイル画像へのURL解決リゾルバ. */
    private ThumbnailUrlResolver thumbnailResolver = null;
    
    /**
     * コンストラクタ.
     *
     * @param context Application Context
     * @param places 詳細を表示する対象アイテムリスト
     */
    public OverviewAdapter(Context context, List<Place> places) {
        // The list is kept by reference, so getCount and getPlace follow later changes to it.
        // places must not be null here, because its size is used to size the maps, although later
        // methods accept null.
        this.places = places;
        this.inflater = LayoutInflater.from(context);
        this.noimage = context.getResources().getDrawable(R.drawable.overview_photo_noimage);
        this.category = context.getString(R.string.balloon_category_name);
        this.actionMaps = new SparseArray<SparseArray<View>>(places.size());
        this.backButtons = new SparseArray<View>(places.size());
        this.nextButtons = new SparseArray<View>(places.size());
    }

    /**
     * Create page view.
     */
    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent, because instantiateItem adds the page to the pager itself.
        return inflater.inflate(R.layout.overview_inner, null);
    }

    /**
     * This hook runs last in instantiateItem, after all standard setup and action registration, so
     * overrides can adjust any of them.
     */
    protected void setupView(View pageView, Place place, int position) {
        // do nothing
    }

    /**
     * Setup action checks/buttons.
     */
    protected void setupAction(View pageView, Place place, SparseArray<View> actionMap) {
        // do nothing
    }
    
    /**
     * A view missing from the layout is skipped, so getAction returns null for that id and the
     * action helpers do nothing for it.
     */
    protected static void initAction(View pageView, SparseArray<View> actionMap,
            int actionId, int viewId, View.OnClickListener clickListener) {
        View action = pageView.findViewById(viewId);
        if (action != null) {
            action.setOnClickListener(clickListener);
            actionMap.put(actionId, action);
        }
    }

    /**
     * 名前のセットアップをする.
     */
    protected void setupName(View pageView, Place place) {
        TextView nameView = (TextView) pageView.findViewById(R.id.spot_name);
        if (nameView != null) {
            nameView.setText((place != null) ? place.getName() : null);
        }
    }
    
    /**
     * カテゴリのセットアップを行う.
     */
    protected void setupCategory(View pageView, Place place) {
        TextView categoryView = (TextView) pageView.findViewById(R.id.spot_category);
        if (categoryView != null) {
            // The category label is prepended only to a non-empty categories string, so a place
            // without categories shows no bare label.
            String text = (place != null) ? place.getCategoriesString() : "";
            if (!TextUtils.isEmpty(text)) {
                text = new StringBuilder(String.valueOf(category)).append(text).toString();
            }
            categoryView.setText(text);
        }
    }
    
    /**
     * サムネイルのセットアップを行う.
     */
    protected void setupThumbnail(View pageView, Place place) {
        WebImageView view = (WebImageView) pageView.findViewById(R.id.thumbnail);
        if (view != null) {
            // apply background
            view.setOnCompletedListener(new WebImageView.OnCompletedListener() {
                @Override
                public void onCompleted(WebImageView view, File file, HttpClientException e) {
                    if (file != null && e == null) {
                        view.getBackground().mutate().setAlpha(0);
                    }
                }
            });

            // With no place, noimage is shown directly and nothing is loaded; otherwise noimage is
            // set as the error drawable before the URL is loaded into the download cache
            // directory.
            if (place != null) {
                String thumbnailUrlBalloon = null;
                // サムネイル画像URLを決定する方法：
                // サムネイル解決が外から設定されている場合はそちら。
                // 外部設定が無い場合、場所自身のサムネイルURLを使用。
                if (thumbnailResolver != null) {
                    // A resolver set from outside takes precedence over the place's own balloon
                    // thumbnail URL.
                    thumbnailUrlBalloon = thumbnailResolver.getThumbnailUrl(place);
                } else {
                    thumbnailUrlBalloon = place.getThumbnailUrlBalloon();
                }
                
                // configure noimage drawable
                view.setErrorDrawable(noimage);
                
                // load image
                view.setImageURL(thumbnailUrlBalloon, AppDir.getDownloadCacheDir().getPath());

            } else {
                view.setImageDrawable(noimage);
            }
            
        }
    }
    
    /**
     * setup back button.
     */
    protected void setupBackButton(View pageView, Place place, int position) {
        ImageView view = (ImageView) pageView.findViewById(R.id.arrow_left);
        if (view != null) {
            // The first page hides the back arrow; INVISIBLE keeps the arrow's space in the
            // layout.
            view.setVisibility( (position > 0) ? View.VISIBLE : View.INVISIBLE );
            // The handler reads backButtonListener at click time, so a listener set after the page
            // was created still applies.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // back button clicked
                    if (backButtonListener != null) {
                        backButtonListener.onClick(v);
                    }
                }
            });
            // Arrows are recorded by position so that showArrowButton and hideArrowButton can
            // reach every arrow created; destroyItem does not remove them, and a later page at the
            // same position overwrites the entry.
            backButtons.put(position, view);
        }
    }
    
    /**
     * set back button listener.
     */
    public void setBackButtonListener(View.OnClickListener listener) {
        backButtonListener = listener;
    }
    
    /**
     * setup next button.
     */
    protected void setupNextButton(View pageView, Place place, int position) {
        ImageView view = (ImageView) pageView.findViewById(R.id.arrow_right);
        if (view != null) {
            // Example: with 3 places, positions 0 and 1 show the next arrow and position 2 hides
            // it.
            view.setVisibility( (position < getCount() - 1) ? View.VISIBLE : View.INVISIBLE );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next button clicked
                    if (nextButtonListener != null) {
                        nextButtonListener.onClick(v);
                    }
                }
            });
            nextButtons.put(position, view);
        }
    }
    
    /**
     * set next button listener.
     */
    public void setNextButtonListener(View.OnClickListener listener) {
        nextButtonListener = listener;
    }
    
    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        // An out-of-range position yields null, and every setup step accepts a null place.
        Place place = getPlace(position);

        View page = createView(inflater);
        setupName(page, place);
        setupCategory(page, place);
        setupThumbnail(page, place);
        setupBackButton(page, place, position);
        setupNextButton(page, place, position);
        
        // A fresh map for each page replaces any map stored earlier for this position.
        SparseArray<View> actionMap = new SparseArray<View>();
        setupAction(page, place, actionMap);
        actionMaps.put(position, actionMap);
        
        setupView(page, place, position);

        // The same View is returned and serves as the key that isViewFromObject compares against.
        pager.addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup pager, int position, Object view) {
        pager.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as changed, so notifyDataSetChanged destroys and re-creates all
        // pages, re-running instantiateItem and refreshing the position maps.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return places != null ? places.size() : 0;
    }
        
    /**
     * get place at position.
     */
    public Place getPlace(int position) {
        return (places != null && position >= 0 && position < places.size()) ? places.get(position) : null;
    }

    /**
     * get action view at position.
     * 
     * @param position
     * @param actionId
     */
    protected View getAction(int position, int actionId) {
        // Returns null when the page at that position was never created or its layout lacks that
        // action.
        SparseArray<View> actionMap = actionMaps.get(position);
        return (actionMap != null) ? actionMap.get(actionId) : null;
    }
    
    /**
     * get action view enabled at position.
     * 
     * @param position
     * @param actionId
     */
    protected boolean isActionEnabled(int position, int actionId) {
        View action = getAction(position, actionId);
        // A missing action reads as disabled.
        return (action != null) ? action.isEnabled() : false;
    }
    
    /**
     * set action view enabled at position.
     * 
     * @param position
     * @param actionId
     * @param enable
     */
    protected void setActionEnabled(int position, int actionId, boolean enable) {
        View action = getAction(position, actionId);
        if (action != null) {
            action.setEnabled(enable);
        }
    }
    
    /**
     * get action view checked at position.
     * 
     * @param position
     * @param actionId
     */
    protected boolean isActionChecked(int position, int actionId) {
        View action = getAction(position, actionId);
        // A missing or non-Checkable action reads as unchecked.
        return (action instanceof Checkable) ? ((Checkable) action).isChecked() : false;
    }
    
    /**
     * set action view checked at position.
     * 
     * @param position
     * @param actionId
     * @param checked
     */
    protected void setActionChecked(int position, int actionId, boolean checked) {
        View action = getAction(position, actionId);
        // For a missing or non-Checkable action the call does nothing.
        if (action instanceof Checkable) {
            ((Checkable) action).setChecked(checked);
        }
    }
    
    /**
     * set action view visibility at position.
     * 
     * @param position
     * @param actionId
     * @param visibility
     */
    protected void setActionVisibility(int position, int actionId, int visibility) {
        View action = getAction(position, actionId);
        if (action != null) {
            action.setVisibility(visibility);
        }
    }
    
    /**
     * set visible buttons.
     */
    protected void showArrowButton() {
        for (int i = 0; i < backButtons.size(); i++) {
            // Restores the same arrows that setup shows: back arrows everywhere except position 0,
            // and next arrows everywhere except the last position under the current getCount.
            if (backButtons.keyAt(i) > 0) {
                backButtons.valueAt(i).setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < nextButtons.size(); i++) {
            if (nextButtons.keyAt(i) < getCount() - 1) {
                nextButtons.valueAt(i).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * set invisible buttons.
     */
    protected void hideArrowButton() {
        for (int i = 0; i < backButtons.size(); i++) {
            // Hides every stored arrow regardless of position; OverviewView calls this while the
            // pager is scrolling.
            backButtons.valueAt(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < nextButtons.size(); i++) {
            nextButtons.valueAt(i).setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * サムネイル画像へのURL解決リゾルバを設定する.
     *
     * @param resolver サムネイルリゾルバ
     */
    public void setThumbnailUrlResolver(ThumbnailUrlResolver resolver) {
        // Only pages created after this call use the resolver, because setupThumbnail reads it
        // when a page is instantiated.
        this.thumbnailResolver = resolver;
    }
}
