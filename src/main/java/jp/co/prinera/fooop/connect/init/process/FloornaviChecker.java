/*
 * Fetches site information for one site ID, reads the floor navi URL from it and tells whether
 * that URL differs from the one saved last time. start sets the SiteUpdater endpoint and requests
 * the site; siteListener takes the result, saves the new URL and notifies the listener. hasUpdate
 * gives a meaningful answer only after onCompleted arrives with a null exception.
 */
package jp.co.prinera.fooop.connect.init.process;

import android.text.TextUtils;
import android.util.Log;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.models.DatabaseModelUpdater;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.SiteUpdater;

import java.util.List;

import jp.co.prinera.fooop.connect.FocoAppDefs;

public class FloornaviChecker {
    ////////////////////////////////////////////////////////////////////////////////
    // fields
    ////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = FloornaviChecker.class.getSimpleName();

    private Listener listener;

    private String siteId;
    private SiteUpdater siteUpdater;
    /**
     * Stays false unless a URL was found and it differed from the saved one.
     */
    private boolean needsUpdating;


    public interface Listener {
        void onCompleted(FloornaviChecker caller, AppException ex);
    }

    public FloornaviChecker(String siteId, Listener listener) {
        this.siteId     = siteId;
        this.listener   = listener;
    }

    public boolean hasUpdate() {
        return needsUpdating;
    }

    public void start() {
        Log.i(TAG, "start updating site info");

        siteUpdater = new SiteUpdater();
        // The endpoint is the CDN base followed by api/search, set through a static call before
        // updateByGetMethod sends the request.
        SiteUpdater.changeUrl(new StringBuilder().append(FocoAppDefs.kCDNUrl).append("api/search").toString());
        siteUpdater.setSiteId( siteId);
        siteUpdater.setListener( siteListener);
        siteUpdater.updateByGetMethod();
    }

    public void cancel() {
        if (siteUpdater != null) {
            siteUpdater.cancel();
            siteUpdater = null;
        }
    }

    private void notifyListener(AppException ex) {
        if (listener != null) {
            listener.onCompleted(this, ex);
        }
    }

    private DatabaseModelUpdater.Listener siteListener = new DatabaseModelUpdater.Listener() {
        @Override
        public void onProcessing(DatabaseModelUpdater updater, long progress, long total) {
        }

        @Override
        public void onCompleted(DatabaseModelUpdater updater, AppException ex) {
            siteUpdater = null;

            if(null != ex) {
                Log.e(TAG, "Failed to check floornavi", ex);
                notifyListener(ex);
            } else {
                String floornaviUrl = null;
                List<Place> results = ((SiteUpdater) updater).getResults();
                if (results != null && !results.isEmpty()) {
                    // Only the first result is used, and only when it is a Site; every other case
                    // leaves the URL null and ends in FailedToLoadFloorMap.
                    Place place = results.get(0);
                    if( place instanceof Site) {
                        floornaviUrl = ((Site)place).getFloornaviUrl();
                    }
                }

                if(null == floornaviUrl) {
                    Log.e(TAG, "Failed to get floornavi URL from site info");
                    notifyListener( new AppException(AppException.Code.FailedToLoadFloorMap));
                } else {
                    String lastUrl = FocoAppPrefs.getFloornaviUrl();
                    // floornaviUrl is non-null here, so a missing saved URL, as on a first run,
                    // counts as an update.
                    needsUpdating = !TextUtils.equals( lastUrl, floornaviUrl);
                    // The new URL is saved before notifying, so a later check that gets the same
                    // URL reports no update.
                    FocoAppPrefs.setFloornaviUrl( floornaviUrl);
                    notifyListener( null);
                }
            }
        }
    };
}
