/*
 * Exposes methods that page script can call on the hosting WebActivity: phone calls, distance from
 * the last known location to the current spot or site, floor and global map screens, the external
 * browser, favorites, image and sound popups, movie playback, and handing a result string back to
 * the activity. Arguments arrive as strings from script, and for area and id-list arguments the
 * word "undefined" is treated as absent. A favorite change first calls the server and waits for
 * the reply, and it touches the local record only when that call succeeds. Popups, dialogs and the
 * result callback are posted to the UI thread.
 */
package com.zalsavel.pochi.webbrowser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zalsavel.http.HttpWeb;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.models.Favorite;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.GeoUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.PhoneCall;
import com.zalsavel.widget.PopupSoundView;
import com.zalsavel.widget.PopupView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the parent activity, and each call reads ids, location and the current URL from it at
 * call time, so results follow whatever the activity holds then.
 */
public class ZalsavelJsObject {
    private static final String TAG = "ZalsavelJsObject";

    private WebActivity mParent;

    public ZalsavelJsObject(WebActivity parent) {
        mParent = parent;
    }

    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        PhoneCall phoneCall = new PhoneCall(mParent);
        phoneCall.callPhone(phoneNumber);
    }

	/**
	 * 現在地からpegodのメインの座標（pegodにスポットがあれば、そのスポットの座標、無ければサイトの座標）までの距離を返す
	 */
	@JavascriptInterface
	public double getDistance() {
		// NaN is returned when no spot or site id is set, when the record is not found, or when
		// there is no location fix; script can test for it with isNaN.
		double distance = Double.NaN;

		Log.v(TAG, "getDistance");

		Place sitePlace = null;

		// A spot id takes precedence over a site id, so a page about a spot measures the distance
		// to that spot.
		if (mParent.getSpotId() != null) {
			sitePlace = Spot.newInstance().findBySpotId(mParent.getSpotId());
		} else if (mParent.getSiteId() != null) {
			sitePlace = Site.newInstance().findBySiteId(mParent.getSiteId());
		}

		if (sitePlace != null) {
			Location l = mParent.getLastLocation();

			if ((l != null) && (l.getCoordinate() != null)) {
				distance = GeoUtils.geoDist(sitePlace.getLatitude(), sitePlace.getLongitude(), l.getCoordinate().getLatitude(), l.getCoordinate().getLongitude());
			}
		}
		return distance;
	}

    @JavascriptInterface
    public void showFloorNavi(String siteId, String url, String spotId, String areaId) {
        Log.v(TAG, String.format("siteId:%s url:%s spotId:%s areaId:%s", siteId, url, spotId, areaId));
        // The area id becomes an Integer or null: null and "undefined" in any case give null,
        // while other text that is not a number makes Integer.valueOf throw NumberFormatException.
        mParent.startFloorNaviActivity(url, siteId, spotId, areaId != null && !areaId.equalsIgnoreCase("undefined") ? Integer.valueOf(areaId) : null);
    }

	@JavascriptInterface
	public void showFloorNaviWithRoute(String siteId, String url, String spotId, String areaId) {
		Log.v(TAG, String.format("siteId:%s url:%s spotId:%s areaId:%s", siteId, url, spotId, areaId));
        // Area handling is the same as in showFloorNavi, but the route-showing screen is started.
        mParent.startFloorNaviActivityWithRoute(url, siteId, spotId, areaId != null && !areaId.equalsIgnoreCase("undefined") ? Integer.valueOf(areaId) : null);
	}

    @JavascriptInterface
    public void showGlobalMap() {
    	// Each shorter overload fills its missing trailing arguments with null, and all of them
    	// end in the four-argument form.
    	showGlobalMap(null, null, null, null);
    }
    
    @JavascriptInterface
    public void showGlobalMap(String location) {
    	showGlobalMap(location, null, null, null);
    }

    @JavascriptInterface
    public void showGlobalMap(String location, String siteIds) {
    	showGlobalMap(location, siteIds, null, null);
    }

    @JavascriptInterface
    public void showGlobalMap(String location, String siteIds, String spotIds) {
    	showGlobalMap(location, siteIds, spotIds, null);
    }

    @JavascriptInterface
    public void showGlobalMap(String location, String siteIds, String spotIds, String title) {
        Log.v(TAG, String.format("showGlobalMap siteIds:%s spotIds:%s location:%s title:%s", siteIds, spotIds, location, title));

        Double latitude = null;
        Double longitude = null;
        
        if(location != null) {
        	// Location is "lat,lng", so "35.68,139.76" gives latitude 35.68 and longitude 139.76.
        	// Fields after the second are ignored, and fewer than two fields leave both values
        	// null, as for "undefined". Non-numeric text throws NumberFormatException.
        	String[] latlng = location.split(",");
        	if(latlng.length >= 2) {
        		latitude = Double.valueOf(latlng[0]);
        		longitude = Double.valueOf(latlng[1]);
        	}
        }
                
        String[] arrSiteIds = null;
        String[] arrSpotIds = null;
        // Comma-separated ids become arrays, so "a,b" gives {"a","b"}; null or "undefined" leaves
        // the array null.
        if(siteIds != null && !siteIds.equalsIgnoreCase("undefined")) {
        	arrSiteIds = siteIds.split(",");
        }
        if(spotIds != null && !spotIds.equalsIgnoreCase("undefined")) {
        	arrSpotIds = spotIds.split(",");
        }
        
        mParent.startGlobalMapActivity(arrSiteIds, arrSpotIds, latitude, longitude, title);
    }

	/**
	 * ブラウザで開く
	 */
	@JavascriptInterface
	public void openUrl(String url) {
		Log.v(TAG, String.format("openUrl url:%s", url));

		// ACTION_VIEW hands the URL to another app chosen by the system rather than loading it in
		// this WebView.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mParent.startActivity(intent);
	}

    @JavascriptInterface
    public boolean hasFavorite(String siteId, String spotId) {
    	return hasFavorite(siteId, spotId, null);
    }

    @JavascriptInterface
    public boolean hasFavorite(String siteId, String spotId, String layerId) {
        Log.v(TAG, String.format("hasFavorite siteId:%s spotId:%s layerId:%s", siteId, spotId, layerId));

        return findFavorite(siteId, spotId, layerId) != null;
    }

    @JavascriptInterface
    public void addFavorite(String siteId, String spotId) {
        addFavorite(siteId, spotId, null);
    }

    @JavascriptInterface
    public void addFavorite(String siteId, String spotId, String layerId) {
        Log.v(TAG, String.format("addFavorite siteId:%s spotId:%s layerId:%s", siteId, spotId, layerId));

        // The local record is looked up before the server call, so an existing one is reused and
        // keeps its own favorite id and date.
        Favorite f = findFavorite(siteId, spotId, layerId);

        // お気に入り登録
        String favoriteId = registFavoriteToServer(siteId, spotId, layerId);
        // Null means there is no UUID, the HTTP call failed, or the reply had no usable id. An
        // empty reply body returns "" and counts as success, so a new local record can get an
        // empty favorite id.
        if (favoriteId == null) {
            showErrorMessage(mParent.getString(R.string.message_regist_favorite_failure));
        }
        else {
            if (f == null) {
                f = new Favorite();
                f.setFavoriteId(favoriteId);
                f.setDate(new Date());
            }

            // Only the first non-null of spot, site and layer id is stored, in the same order as
            // the query sent to the server. If all three are null, nothing is saved.
            if (spotId != null) {
                f.setSpotId(spotId);
                f.save();
            }
            else if (siteId != null) {
                f.setSiteId(siteId);
                f.save();
            }
            else if (layerId != null) {
            	f.setLayerId(layerId);
                f.save();
            }
        }
    }

    @JavascriptInterface
    public void removeFavorite(String siteId, String spotId) {
        removeFavorite(siteId, spotId, null);
    }

    @JavascriptInterface
    public void removeFavorite(String siteId, String spotId, String layerId) {
        Log.v(TAG, String.format("removeFavorite siteId:%s spotId:%s layerId:%s", siteId, spotId, layerId));

        // The local record is deleted only after the server confirms; on failure it stays in
        // place.
        Favorite f = findFavorite(siteId, spotId, layerId);

        if (unregistFavoriteToServer(siteId, spotId, layerId) == false) {
            showErrorMessage(mParent.getString(R.string.message_delete_favorite_failure));
        }
        else {
            if (f != null) {
                f.delete();
            }
        }
    }

    /**
     * Shows a message dialog whose only button dismisses it, and it is used for favorite failures.
     */
    private void showErrorMessage(final String message) {
        // The page calls the bridge on the WebView's own thread: the dialog is made on the UI thread.
        mParent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Message msg = new Message(mParent);
                msg.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msg.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Lookup order is spot, then site, then layer, and the first non-null id decides which query
     * runs. If all three are null, it returns null without any query.
     */
    private Favorite findFavorite(String siteId, String spotId, String layerId) {
        return spotId != null ? new Favorite().findBySpotId(spotId)
                : siteId != null ? new Favorite().findBySiteId(siteId) 
                		: layerId != null ? new Favorite().findByLayerId(layerId) : null;
    }

    private String registFavoriteToServer(String siteId, String spotId, String layerId) {
        // Without a stored UUID no request is sent, and the caller sees failure.
        String uuid = AppPrefs.get("UUID");
        if (uuid == null) {
            return null;
        } else {
            String url = AppDefs.kUserMmgUrl + "users/" + uuid + "/favorites/";

            // Locking on this object lets only one favorite request from this bridge instance run
            // at a time. Calling start and then join makes the calling thread wait until the
            // request ends.
            synchronized (this) {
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

                // Any transport error, or any status other than 200 (201 included), counts as
                // failure.
                if (notifyWeb.getLastError() != null || notifyWeb.getStatusCode() != 200) {
                    return null;
                }

                // A body that is empty or only whitespace returns "" rather than null, which
                // addFavorite treats as success.
                if(notifyWeb.getDownloadString().trim().length() == 0) {
                	return "";
                }

                String favoriteId = null;
                try {
                    JSONObject obj = new JSONObject(notifyWeb.getDownloadString());
                    // A missing or JSON-null favorite_id, or a body that is not valid JSON, ends
                    // as null, meaning failure.
                    if (!obj.isNull("favorite_id")) {
                        favoriteId = obj.getString("favorite_id");
                    }
                } catch (JSONException e) {
                    return null;
                }

                if (favoriteId == null) {
                    return null;
                }
                return favoriteId;
            }
        }
    }

    private boolean unregistFavoriteToServer(String siteId, String spotId, String layerId) {
        String uuid = AppPrefs.get("UUID");
        if (uuid == null) {
            return false;
        } else {
            // The URL is the same as for registration; the DELETE method and the id query choose
            // the favorite to remove.
            String url = AppDefs.kUserMmgUrl + "users/" + uuid + "/favorites/";

            synchronized (this) {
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

                // Only status 200 counts as removed, and the response body is not read.
                if (notifyWeb.getLastError() != null || notifyWeb.getStatusCode() != 200) {
                    return false;
                }

                return true;
            }
        }

    }

	@JavascriptInterface
	public void popupImage(final String url) {
		Log.v(TAG, String.format("popupImage url:%s", url));
		
		// As with the error dialog, the popup view is built on the UI thread.
		mParent.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PopupView popup = new PopupView(mParent);
				popup.showImage(url);
			}
		});
	}

	/**
	 * 音声を再生する。
	 */
	@JavascriptInterface
	public void playSound(String url) {
		// The one-argument form plays the sound with no title.
		playSound(url, null);
	}

	@JavascriptInterface
	public void playSound(final String url, final String title) {
		Log.v(TAG, String.format("playSound url:%s", url));
		
		mParent.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PopupSoundView popup = new PopupSoundView(mParent);
				popup.showSound(url, title, null);
			}
		});
	}

	@JavascriptInterface
	public boolean playMovie(String movieLocation, boolean autoClose, int orientation, boolean fullscreen) {
		Log.v(TAG, "location=" + movieLocation + " autoClose=" + autoClose + " orientation=" + orientation);

		// isRemote becomes true only when the current page itself was loaded over http, https or
		// rtsp.
		Uri currentUri = Uri.parse(mParent.getCurrentUrl());
		boolean isRemote = false;
		
		if (currentUri.getScheme().equals("http") || currentUri.getScheme().equals("https") || currentUri.getScheme().equals("rtsp")) {
			isRemote = true;
		}
		
		if (!(movieLocation.startsWith("http:") || movieLocation.startsWith("https:") || movieLocation.startsWith("rtsp:") || movieLocation.startsWith("file:"))) {
			if (movieLocation.startsWith("/")) {
				if (isRemote) {
					movieLocation = currentUri.getScheme() + "://" + currentUri.getHost() + movieLocation;					
				}
			} else {
				movieLocation = FileUtils.pathAppend(FileUtils.dirname(mParent.getCurrentUrl()), movieLocation);
			}
		}
		
		// The movie screen class is looked up in AppDefs.kActivityMap under the key "movie".
		Intent intent = new Intent(mParent.getApplicationContext(), AppDefs.kActivityMap.get("movie"));
		intent.putExtra("MovieActivity$MOVIE_LOCATION", movieLocation);
        intent.putExtra("MovieActivity$AUTO_CLOSE", autoClose);

        // Code 1 gives portrait and 2 follows the sensor; any other value, 0 included, gives
        // landscape.
        switch (orientation) {
        case 1:
        	intent.putExtra("MovieActivity$ORIENTATION",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
        	break;
        case 2:
        	intent.putExtra("MovieActivity$ORIENTATION",ActivityInfo.SCREEN_ORIENTATION_SENSOR);		
        	break;
        default:
        	intent.putExtra("MovieActivity$ORIENTATION",ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	break;
        }
        
        intent.putExtra("MovieActivity$FULLSCREEN", fullscreen);        

        mParent.startActivity(intent);

        // Returns true whenever the activity start is reached, whatever happens to the movie
        // afterwards.
        return true;
	}

	/**
	 * 呼び出し元にWebbrowserの結果を返す
	 */
	@JavascriptInterface
	public void sendResult(final String message) {
		Log.v(TAG, "sendResult message=" + message);

		// A null or empty message is dropped and never reaches the activity; any other message
		// goes to onRecieveJsResult on the UI thread.
		if ((message != null) && (message.length() > 0)) {
			mParent.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mParent.onRecieveJsResult(message);
				}
			});
		}
	}

}
