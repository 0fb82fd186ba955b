/*
 * Fills a spot-mode overview row: it hides the place layout, shows the spot layout, and binds the
 * route, detail, add-favorite and remove-favorite buttons to listeners supplied by
 * SpotOverviewView. On each bind it enables the detail button only for places with a detail URL,
 * and it shows exactly one of the two favorite buttons according to the place's favorite flag.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Place;

import java.util.List;

public class SpotOverviewAdapter extends OverviewAdapter {

	/**
	 * Action keys passed to initAction, setActionEnabled and setActionVisibility; SpotOverviewView
	 * uses the same constants, so they must stay distinct.
	 */
	protected static final int ROUTE_BUTTON = 1;
	protected static final int DETAIL_BUTTON = 2;
	protected static final int FAVORITE_PLUS_BUTTON = 3;
	protected static final int FAVORITE_MINUS_BUTTON = 4;

	/**
	 * Null until SpotOverviewView calls the setters right after construction; initAction receives
	 * whatever is set when setupAction runs.
	 */
	protected View.OnClickListener routeButtonListener;
	protected View.OnClickListener detailButtonListener;
	protected View.OnClickListener favoritePlusButtonListener;
	protected View.OnClickListener favoriteMinusButtonListener;

	public SpotOverviewAdapter(Context context, List<Place> places) {
		super(context, places);
	}

	@Override
	protected void setupView(View view, Place place, int index) {
		// A place without a detail URL gets a disabled detail button, and a place with one gets it
		// enabled again when the row is rebound.
		boolean isDetailEnabled = place.getDetailUrl() != null;
		setActionEnabled(index, DETAIL_BUTTON, isDetailEnabled);

		boolean isFavorite = place.isFavorite();
		// A favorite place shows the minus button, otherwise the plus button. The visible one is
		// enabled again each time, which undoes the disabling SpotOverviewView applies while a
		// request runs.
		if (isFavorite == false) {
			// お気に入りフラグの変化を反映する
			setActionEnabled(index, FAVORITE_PLUS_BUTTON, true);
			setActionVisibility(index, FAVORITE_PLUS_BUTTON, View.VISIBLE);
			setActionVisibility(index, FAVORITE_MINUS_BUTTON, View.GONE);
		}
		else {
			// お気に入りフラグの変化を反映する
			setActionEnabled(index, FAVORITE_MINUS_BUTTON, true);
			setActionVisibility(index, FAVORITE_PLUS_BUTTON, View.GONE);
			setActionVisibility(index, FAVORITE_MINUS_BUTTON, View.VISIBLE);
		}
	}

	@Override
	protected void setupAction(View convertView, Place place, SparseArray<View> actions) {
		// Each layout is looked up by ID and its visibility changed only when it is found.
		LinearLayout placeLayout = (LinearLayout)convertView.findViewById(R.id.place_layout);
		if (placeLayout != null) {
			placeLayout.setVisibility(View.GONE);
		}
		
		LinearLayout spotLayout = (LinearLayout)convertView.findViewById(R.id.spot_layout);
		if (spotLayout != null) {
			spotLayout.setVisibility(View.VISIBLE);
		}

		initAction(spotLayout, actions, ROUTE_BUTTON, R.id.route_button, routeButtonListener);
		initAction(spotLayout, actions, DETAIL_BUTTON, R.id.detail_button, detailButtonListener);
		initAction(spotLayout, actions, FAVORITE_PLUS_BUTTON, R.id.favorite_plus_button, favoritePlusButtonListener);
		initAction(spotLayout, actions, FAVORITE_MINUS_BUTTON, R.id.favorite_minus_button, favoriteMinusButtonListener);
	}

	protected void setRouteButtonListener(View.OnClickListener routeButtonListener) {
		this.routeButtonListener = routeButtonListener;
	}

	protected void setDetailButtonListener(View.OnClickListener detailButtonListener) {
		this.detailButtonListener = detailButtonListener;
	}

	protected void setFavoritePlusButtonListener(View.OnClickListener favoritePlusButtonListener) {
		this.favoritePlusButtonListener = favoritePlusButtonListener;
	}

	protected void setFavoriteMinusButtonListener(View.OnClickListener favoriteMinusButtonListener) {
		this.favoriteMinusButtonListener = favoriteMinusButtonListener;
	}

}
