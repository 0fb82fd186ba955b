/*
 * Adds a floor-map action to the spot list adapter for rows that hold a Site or a Spot. When a
 * floor-navigation URL is known locally, setupView enables the action at once; the URL comes from
 * the Site itself or from the Spot's parent site in the local store. Otherwise setupView disables
 * the action, and for a Spot it starts a SiteUpdater. That updater's completion is posted through
 * a Handler and enables the button if any returned site has the URL. setupAction shows the place
 * layout in place of the spot layout and wires five actions, including the floor-map listener.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.DatabaseModelUpdater;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.PlaceCache;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.SiteUpdater;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

public class PlaceOverviewAdapter extends SpotOverviewAdapter {

	protected static final int FLOORMAP_BUTTON = 5;

	protected View.OnClickListener floormapButtonListener;
	/**
	 * The Handler is created in the constructor, so it posts to the looper of the thread that
	 * builds the adapter. The updater's completion is handed to it before the button state
	 * changes.
	 */
	protected Handler handler;

	public PlaceOverviewAdapter(Context context, List<Place> resultPlaces) {
		super(context, resultPlaces);
		this.handler = new Handler();
	}

	/**
	 * 表示するデータをセットする
	 * @param view 表示対象のViewインスタンス
	 * @param place データ
	 * @param position 項目位置
	 */
	@Override
	protected void setupView(final View view, final Place place, final int position)
	{
		super.setupView(view, place, position);
		String floornaviUrl = null;
		if (place instanceof Site) {
			floornaviUrl = ((Site)place).getFloornaviUrl();
		}
		else if (place instanceof Spot) {
			Site site = findSite((Spot)place);
			if (site != null) floornaviUrl = site.getFloornaviUrl();
		}
		if (floornaviUrl != null) {
			setActionEnabled(position, FLOORMAP_BUTTON, true);
		}
		else {
			setActionEnabled(position, FLOORMAP_BUTTON, false);
			// Only a Spot triggers the network lookup. A place that is neither a Site nor a Spot
			// simply has the button disabled.
			if (place instanceof Spot) {
				// サイト情報を取得し、フロアマップがあればボタンを有効にする
				final SiteUpdater siteUpdater = new SiteUpdater(new PlaceCache());
				siteUpdater.setEnablePlaceLimiter(false);
				siteUpdater.setListener(new DatabaseModelUpdater.Listener() {
					@Override
					public void onProcessing(DatabaseModelUpdater updater, long current, long max) {}
					@Override
					public void onCompleted(DatabaseModelUpdater updater, AppException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (siteUpdater != null) {
									List<Place> places = siteUpdater.getResults();
									// Results are cast to Site. The first result with a
									// floor-navigation URL enables the button and ends the loop;
									// if none has one, the button stays disabled.
									for (Place place: places) {
										Site site = (Site)place;
										if (site.getFloornaviUrl() != null) {
											setActionEnabled(position, FLOORMAP_BUTTON, true);
											return;
										}
									}
								}
							}
						});
					}
				});
				Spot spot = (Spot) place;
				String[] spotIds = {spot.getSpotId()};
				siteUpdater.setSiteId(spot.getSiteId());
				siteUpdater.setSpotIds(spotIds);
				siteUpdater.update();
			}
		}
	}

	/**
	 * スポットから所属しているサイトを取得する
	 */
	private Site findSite(Spot spot) {
		// setupView treats a null result as meaning the spot has no floor map.
		return Site.newInstance().findBySiteId(spot.getSiteId());
	}

	@Override
	protected void setupAction(View view, Place place, SparseArray<View> actionMap) {
		LinearLayout layoutSpot = (LinearLayout)view.findViewById(R.id.spot_layout);
		if (layoutSpot != null) layoutSpot.setVisibility(View.GONE);
		LinearLayout layoutPlace = (LinearLayout)view.findViewById(R.id.place_layout);
		if (layoutPlace != null) layoutPlace.setVisibility(View.VISIBLE);
		initAction(layoutPlace, actionMap, ROUTE_BUTTON, R.id.route_button, routeButtonListener);
		initAction(layoutPlace, actionMap, DETAIL_BUTTON, R.id.detail_button, detailButtonListener);
		initAction(layoutPlace, actionMap, FAVORITE_PLUS_BUTTON, R.id.favorite_plus_button, favoritePlusButtonListener);
		initAction(layoutPlace, actionMap, FAVORITE_MINUS_BUTTON, R.id.favorite_minus_button, favoriteMinusButtonListener);
		// The listener field is read at this point, so it must be set before rows are set up for
		// their buttons to receive it.
		initAction(layoutPlace, actionMap, FLOORMAP_BUTTON, R.id.floormap_button, floormapButtonListener);
	}

	
	/**
	 * フロアマップボタンリスナーセットする
	 */
	protected void setFloormapButtonListener(View.OnClickListener listener) {
		this.floormapButtonListener = listener;
	}
}
