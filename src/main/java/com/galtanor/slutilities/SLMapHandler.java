/*
 * Starts map downloads for an app and passes their results to registered listeners. Each download
 * request starts its own background thread with a task that receives this handler, so requests
 * made in turn can run at the same time. The static notify methods take a handler instance and
 * call the matching SLMapHandlerListener method on every listener in registration order. The
 * static getters expose the file manager and context to code outside the class.
 */
package com.galtanor.slutilities;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import unnamed.MapDownloadTask;
import unnamed.MapFileManager;
import unnamed.UpdatedMapFinishedTask;
import unnamed.LatestMapFinishedTask;
import unnamed.LatestMapDownloadTask;

public class SLMapHandler {

    private MapFileManager mapDownloader;
    private Context context;
    /**
     * Raw list; the notify loops cast each element, and a listener registered twice is called
     * twice.
     */
    private List listeners = new ArrayList();

    public SLMapHandler(Context applicationContext) {
        context = applicationContext;
        mapDownloader = new MapFileManager(applicationContext);
    }

    public static MapFileManager getMapDownloader(SLMapHandler instance) {
        return instance.mapDownloader;
    }

    public static Context getContext(SLMapHandler instance) {
        return instance.context;
    }

    public static void notifyUpdatedMapFinished(SLMapHandler instance) {
        for (Object listener : instance.listeners) {
            ((SLMapHandlerListener) listener).downloadUpdatedMapIfAvailableFinished();
        }

    }

    public static void notifyUpdatedMapError(SLMapHandler instance, String reason) {
        for (Object listener : instance.listeners) {
            ((SLMapHandlerListener) listener).downloadUpdatedMapIfAvailableError(reason);
        }

    }

    public static void notifyLatestMapFinished(SLMapHandler instance) {
        for (Object listener : instance.listeners) {
            ((SLMapHandlerListener) listener).downloadLatestMapFinished();
        }
    }

    public static void notifyLatestMapError(SLMapHandler instance, String reason) {
        for (Object listener : instance.listeners) {
            ((SLMapHandlerListener) listener).downloadLatestMapError(reason);
        }
    }

    public void downloadLatestMap(String projectId, String applicationPassword) {
        // Returns at once; the outcome arrives only through listener callbacks.
        new Thread(new LatestMapDownloadTask(this, projectId, applicationPassword)).start();
    }

    public void downloadUpdatedMapIfAvailable(String mapId, String clientId) {
        // Each call starts a new thread, so repeated calls for the same map are not merged.
        new Thread(new MapDownloadTask(this, mapId, clientId)).start();
    }

    public void registerListener(SLMapHandlerListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SLMapHandlerListener listener) {
        // Removes only the first matching entry, so a listener added twice still gets one set of
        // callbacks.
        listeners.remove(listener);
    }

    /**
     * Bound to the Looper of the thread that constructs the handler, which must have one.
     */
    public final Handler handler = new Handler();
    public final Runnable updatedMapFinishedRunnable = new UpdatedMapFinishedTask(this);
    public final Runnable latestMapFinishedRunnable = new LatestMapFinishedTask(this);
}
