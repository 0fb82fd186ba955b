/*
 * Loads the site record for a site ID as a loading step by running a SiteUpdater and relaying its
 * callbacks to the ProcessingListener. process() builds and starts the updater. cancel() stops it
 * and drops the reference, and does nothing if process() has not run.
 */
package com.zalsavel.pochi.floornavi.loading;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.models.DatabaseModelUpdater;
import com.zalsavel.pochi.models.SiteUpdater;

public class FetchSiteProcess extends LoadingProcess {

    private SiteUpdater updater;
    private String siteId;

    public FetchSiteProcess(ProcessingListener listener, String siteId) {
        super(listener);
        this.siteId = siteId;
    }

    @Override
    public void process() {
        updater = new SiteUpdater();
        updater.setSiteId(siteId);
        updater.setListener(updateListener);
        updater.update();
    }

    private DatabaseModelUpdater.Listener updateListener = new DatabaseModelUpdater.Listener() {
        @Override
        public void onProcessing(DatabaseModelUpdater updater, long progress, long total) {
            // A zero total is not forwarded, because the activity divides progress by the total.
            if (total != 0) {
                listener.onProcessing(FetchSiteProcess.this, progress, total);
            }
        }
        @Override
        public void onCompleted(DatabaseModelUpdater updater, AppException ex) {
            if (ex != null) {
                listener.onProcessed(FetchSiteProcess.this, ex);
            } else {
                listener.onProcessed(FetchSiteProcess.this, null);
            }
        }
    };

    @Override
    public void cancel() {
        if (updater != null) {
            updater.cancel();
            updater = null;
        }
    }

}
