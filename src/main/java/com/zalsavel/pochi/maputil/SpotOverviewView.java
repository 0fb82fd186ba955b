/*
 * Overview panel for spot results with favorite handling. It hands its four button listeners to a
 * SpotOverviewAdapter when the base view asks for one, and it exposes enable and visibility
 * control for those buttons. It adds or removes a favorite by sending a POST or DELETE to the user
 * favorites endpoint and then updating the local Favorite record. Server calls block until the
 * response arrives, and on failure a message is shown and local data is left unchanged.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalsavel.http.HttpWeb;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Favorite;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotOverviewView extends OverviewView {
	
	private static final String TAG = SpotOverviewView.class.getSimpleName();
	
	/**
	 * These are copied into an adapter only inside createAdapter, so a listener set after the
	 * adapter exists does not reach it.
	 */
	protected View.OnClickListener routeButtonListener;
	protected View.OnClickListener detailButtonListener;
	protected View.OnClickListener favoritePlusButtonListener;
	protected View.OnClickListener favoriteMinusButtonListener;

	public SpotOverviewView(Context context, AttributeSet attrs) {
		super(context, attrs);

		slideHeight = 112;
	}

	@Override
	protected OverviewAdapter createAdapter(List<Place> places) {
		SpotOverviewAdapter adapter = new SpotOverviewAdapter(getContext(), places);
		adapter.setRouteButtonListener(routeButtonListener);
		adapter.setDetailButtonListener(detailButtonListener);
		adapter.setFavoritePlusButtonListener(favoritePlusButtonListener);
		adapter.setFavoriteMinusButtonListener(favoriteMinusButtonListener);
		return adapter;
	}

	public void setRouteButtonListener(View.OnClickListener listener) {
		routeButtonListener = listener;
	}

	public void setDetailButtonListener(View.OnClickListener listener) {
		detailButtonListener = listener;
	}

	public void setFavoritePlusButtonListener(View.OnClickListener listener) {
		favoritePlusButtonListener = listener;
	}

	public void setFavoriteMinusButtonListener(View.OnClickListener listener) {
		favoriteMinusButtonListener = listener;
	}

	public boolean isRouteButtonEnabled() {
		return isActionEnabled(SpotOverviewAdapter.ROUTE_BUTTON);
	}

	public void setRouteButtonEnabled(boolean enabled) {
		setActionEnabled(SpotOverviewAdapter.ROUTE_BUTTON, enabled);
	}

	public boolean isDetailButtonEnabled() {
		return isActionEnabled(SpotOverviewAdapter.DETAIL_BUTTON);
	}

	public void setDetailButtonEnabled(boolean enabled) {
		setActionEnabled(SpotOverviewAdapter.DETAIL_BUTTON, enabled);
	}

	public boolean isFavoritePlusButtonEnabled() {
		return isActionEnabled(SpotOverviewAdapter.FAVORITE_PLUS_BUTTON);
	}

	public void setFavoritePlusButtonEnabled(boolean enabled) {
		setActionEnabled(SpotOverviewAdapter.FAVORITE_PLUS_BUTTON, enabled);
	}

	public boolean isFavoriteMinusButtonEnabled() {
		return isActionEnabled(SpotOverviewAdapter.FAVORITE_MINUS_BUTTON);
	}

	public void setFavoriteMinusButtonEnabled(boolean enabled) {
		setActionEnabled(SpotOverviewAdapter.FAVORITE_MINUS_BUTTON, enabled);
	}

	/**
	 * Swaps the favorite buttons at once after a change; the adapter's setupView applies the same
	 * state from the place flag on the next bind.
	 */
	public void showFavoritePlusButton() {
		setFavoritePlusButtonEnabled(true);
		setActionVisibility(SpotOverviewAdapter.FAVORITE_PLUS_BUTTON, View.VISIBLE);
		setActionVisibility(SpotOverviewAdapter.FAVORITE_MINUS_BUTTON, View.GONE);
	}

	public void showFavoriteMinusButton() {
		setFavoriteMinusButtonEnabled(true);
		setActionVisibility(SpotOverviewAdapter.FAVORITE_PLUS_BUTTON, View.GONE);
		setActionVisibility(SpotOverviewAdapter.FAVORITE_MINUS_BUTTON, View.VISIBLE);
	}

	/**
	 * A Site gives only its site ID, and a Spot gives both its site and spot IDs. Any other place,
	 * or a null site ID, sends nothing and returns false. A true result means only that a request
	 * was made, not that it succeeded.
	 */
	public boolean addFavorite(Place place) {
		String siteId = null;
		String spotId = null;
		if (place instanceof Site) {
			Site site = (Site)place;
			siteId = site.getSiteId();
		}
		else if (place instanceof Spot) {
			Spot spot = (Spot)place;
			siteId = spot.getSiteId();
			spotId = spot.getSpotId();
		}
		if (siteId != null) {
			addFavorite(siteId, spotId);
			return true;
		}
		return false;
	}

	/**
	 * Disables the add button before the blocking request; only showFavoritePlusButton or the
	 * adapter's next bind enables it again.
	 */
	public void addFavorite(String siteId, String spotId) {
		setFavoritePlusButtonEnabled(false);
		addFavorite(siteId, spotId, null);
	}
	
	private void addFavorite(String siteId, String spotId, String layerId) {
		Log.v(TAG, String.format("addFavorite siteId:%s spotId:%s layerId:%s", siteId, spotId, layerId));
		// The local record is looked up first so that an existing one is updated instead of
		// duplicated; it keeps its earlier favorite ID and date.
		Favorite favorite = findFavorite(siteId, spotId, null);
		String favoriteId = registFavoriteToServer(siteId, spotId, layerId);
		if (favoriteId == null) {
			showErrorMessage(getContext().getString(R.string.message_regist_favorite_failure));
		}
		else {
			// Any non-null ID counts as success, including the empty string returned for a blank
			// response body, which becomes the new record's favorite ID.
			if (favorite == null) {
				favorite = new Favorite();
				favorite.setFavoriteId(favoriteId);
				favorite.setDate(new Date());
			}
			// A spot ID takes precedence over a site ID and a site ID over a layer ID, the same
			// order findFavorite and the request use; when all three are null nothing is saved.
			if (spotId != null) {
				favorite.setSpotId(spotId);
				favorite.save();
			}
			else if (siteId != null) {
				favorite.setSiteId(siteId);
				favorite.save();
			}
			else if (layerId != null) {
				favorite.setLayerId(layerId);
				favorite.save();
			}
		}
	}

	public boolean removeFavorite(Place place) {
		String siteId = null;
		String spotId = null;
		if (place instanceof Site) {
			Site site = (Site)place;
			siteId = site.getSiteId();
		}
		else if (place instanceof Spot) {
			Spot spot = (Spot)place;
			siteId = spot.getSiteId();
			spotId = spot.getSpotId();
		}
		if (siteId != null) {
			removeFavorite(siteId, spotId);
			return true;
		}
		return false;
	}


	public void removeFavorite(String siteId, String spotId) {
		setFavoriteMinusButtonEnabled(false);
		removeFavorite(siteId, spotId, null);
	}

	/**
	 * The local record is deleted only after the server reports success; if there is none, only
	 * the server-side deletion happens.
	 */
	private void removeFavorite(String siteId, String spotId, String layerId) {
		Log.v(TAG, String.format("removeFavorite siteId:%s spotId:%s layerId:%s", siteId, spotId, layerId));
		Favorite favorite = findFavorite(siteId, spotId, layerId);
		if (unregistFavoriteToServer(siteId, spotId, layerId) == false) {
			showErrorMessage(getContext().getString(R.string.message_delete_favorite_failure));
		}
		else {
			if (favorite != null) {
				favorite.delete();
			}
		}
	}

	/**
	 * The message stays on screen until its button is clicked.
	 */
	private void showErrorMessage(String message) {
		final Message msg = new Message(getContext());
		msg.show(message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg.dismiss();
			}
		});
	}

	/**
	 * Looks up by the most specific non-null ID; returns null when all three are null or nothing
	 * is stored.
	 */
	private Favorite findFavorite(String siteId, String spotId, String layerId) {
		Favorite favorite = null;
		if (spotId != null) {
			favorite = new Favorite().findBySpotId(spotId);
		}
		else if (siteId != null) {
			favorite = new Favorite().findBySiteId(siteId);
		}
		else if (layerId != null) {
			favorite = new Favorite().findByLayerId(layerId);
		}
		return favorite;
	}

	/**
	 * Returns null without any request when no UUID is stored. Otherwise it POSTs to the base URL
	 * plus users/<uuid>/favorites/ with one of spot_ids, site_ids or layer_ids, and join waits for
	 * the response. The result is null on a transport error, a status other than 200, unparsable
	 * JSON or a missing favorite_id, an empty string for a blank body, and the favorite_id value
	 * otherwise.
	 */
	private String registFavoriteToServer(String siteId, String spotId, String layerId) {
		String favoriteId = null;
		String uuID = AppPrefs.get("UUID");
		if (uuID == null) {
			return null;
		}
		String url = new StringBuilder(AppDefs.kUserMmgUrl)
			.append("users/").append(uuID).append("/favorites/").toString();

		// Holding this view's monitor means only one favorite request from this view runs at a
		// time.
		synchronized(this) {
			HttpWeb notifyWeb = new HttpWeb(url);
			if (spotId != null) {
				notifyWeb.addQuery("spot_ids", spotId);
			}
			else if (siteId != null) {
				notifyWeb.addQuery("site_ids", siteId);
			}
			else if (layerId != null) {
				notifyWeb.addQuery("layer_ids", layerId);
			}
			notifyWeb.addHeader("Accept", "*/*");
			notifyWeb.enableToReadMemory(null);
			notifyWeb.setMethod("POST");
			notifyWeb.start();
			notifyWeb.join();

			if ((notifyWeb.getLastError() != null) || (notifyWeb.getStatusCode() != 200)) {
				favoriteId = null;
			}
			else if (notifyWeb.getDownloadString().trim().length() == 0) {
				favoriteId = "";
			}
			else {
				try {
					JSONObject json_obj = new JSONObject(notifyWeb.getDownloadString());
					if (!json_obj.isNull("favorite_id")) {
						favoriteId = json_obj.getString("favorite_id");
					}
					else {
						favoriteId = null;
					}
				} catch (JSONException e) {
					favoriteId = null;
				}
			}
		}
		return favoriteId;
	}

	/**
	 * Sends the same request as registFavoriteToServer but with DELETE; success needs no error and
	 * status 200, and the body is not read.
	 */
	private boolean unregistFavoriteToServer(String siteId, String spotId, String layerId) {
		boolean result = false;
		String uuID = AppPrefs.get("UUID");
		if (uuID == null) {
			return false;
		}
		String url = new StringBuilder(AppDefs.kUserMmgUrl)
		    .append("users/").append(uuID).append("/favorites/").toString();

		synchronized(this) {
			HttpWeb notifyWeb = new HttpWeb(url);
			if (spotId != null) {
				notifyWeb.addQuery("spot_ids", spotId);
			}
			else if (siteId != null) {
				notifyWeb.addQuery("site_ids", siteId);
			}
			else if (layerId != null) {
				notifyWeb.addQuery("layer_ids", layerId);
			}
			notifyWeb.addHeader("Accept", "*/*");
			notifyWeb.enableToReadMemory(null);
			notifyWeb.setMethod("DELETE");
			notifyWeb.start();
			notifyWeb.join();

			if ((notifyWeb.getLastError() == null) && (notifyWeb.getStatusCode() == 200)) {
				result = true;
			}
		}
		return result;
	}
}
