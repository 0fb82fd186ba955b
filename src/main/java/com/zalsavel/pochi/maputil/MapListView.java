/*
 * Wraps a ListView around a MapListAdapter that it creates once at construction, then forwards
 * result syncing, thumbnail and label resolvers, refreshes and sorting to that adapter. The row
 * styling is set once in the constructor.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.zalsavel.pochi.models.Place;

import java.util.Comparator;

public class MapListView extends ListView {
    private MapListAdapter adapter;
    
    public MapListView(Context context) {
        super(context);
        // createAdapter is called from this constructor, so a subclass override runs before the
        // subclass's own field initializers and must not depend on them.
        adapter = createAdapter();
        setAdapter(adapter);
        
        // Turns off the selector, dividers and fading edges so rows draw with no highlight,
        // separators or edge fade, while the scrollbar stays on and fades.
        setScrollingCacheEnabled(false);
        setSelector(new ColorDrawable(0));
        setDivider(new ColorDrawable(0));
        setDividerHeight(0);
        setFadingEdgeLength(0);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(true);
        setScrollbarFadingEnabled(true);
    }
    
    protected MapListAdapter createAdapter() {
        return new MapListAdapter(getContext());
    }
    
    public void sync(final ResultPlaces result) {
        adapter.sync(result);
        // invalidateViews makes the visible rows draw again after the adapter takes the new
        // result.
        invalidateViews();
    }
    
    public void setThumbnailUrlResolver(ThumbnailUrlResolver resolver) {
        adapter.setThumbnailUrlResolver(resolver);
    }
    
    public void setSubtitleResolver(MapListAdapter.LabelResolver resolver) {
        adapter.setSubtitleResolver(resolver);
    }
    
    public void setDistanceLabelResolver(MapListAdapter.LabelResolver resolver) {
        adapter.setDistanceLabelResolver(resolver);
    }
    
    @Override
    public MapListAdapter getAdapter() {
        // The cast holds only while the adapter set in the constructor is still attached; after
        // setAdapter with another adapter type it throws ClassCastException.
        return (MapListAdapter)super.getAdapter();
    }
    
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
    
    public void sort(Comparator<Place> comparator) {
        adapter.sort(comparator);
    }
}
