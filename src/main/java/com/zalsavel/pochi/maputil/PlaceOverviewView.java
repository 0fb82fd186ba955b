/*
 * An overview panel for places that builds a PlaceOverviewAdapter and hands it every button
 * listener this view holds, including the floor-map one. The floor-map enabled state is read and
 * written through the inherited action helpers under the adapter's FLOORMAP_BUTTON key.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalsavel.pochi.models.Place;

import java.util.List;

public class PlaceOverviewView extends SpotOverviewView {

	protected View.OnClickListener floormapButtonListener;

	public PlaceOverviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected OverviewAdapter createAdapter(List<Place> resultPlaces) {
		// The listeners are copied when the adapter is created, so a listener set later does not
		// reach an adapter that already exists.
		PlaceOverviewAdapter adapter = new PlaceOverviewAdapter(getContext(),resultPlaces);
		adapter.setRouteButtonListener(routeButtonListener);
		adapter.setDetailButtonListener(detailButtonListener);
		adapter.setFavoritePlusButtonListener(favoritePlusButtonListener);
		adapter.setFavoriteMinusButtonListener(favoriteMinusButtonListener);
		adapter.setFloormapButtonListener(floormapButtonListener);
		return adapter;
	}

	public void setFloormapButtonListener(View.OnClickListener onClickFloormapButtonListener) {
		this.floormapButtonListener = onClickFloormapButtonListener;
	}

	public boolean isFloormapEnabled() {
		return isActionEnabled(PlaceOverviewAdapter.FLOORMAP_BUTTON);
	}

	public void setFloormapEnabled(boolean enabled) {
		setActionEnabled(PlaceOverviewAdapter.FLOORMAP_BUTTON, enabled);
	}
}
