/*
 * One step of floor map loading: process() starts the work, cancel() stops it, and the
 * ProcessingListener receives progress counts and a final result, where null means success.
 */
package com.zalsavel.pochi.floornavi.loading;

import com.zalsavel.pochi.AppException;

public abstract class LoadingProcess {

    protected ProcessingListener listener;

    public LoadingProcess(ProcessingListener listener) {
        this.listener = listener;
    }

    public abstract void process();

    public abstract void cancel();

    public static interface ProcessingListener {
        void onProcessing(LoadingProcess lp, long progress, long total);
        void onProcessed(LoadingProcess lp, AppException ex);
    }

}
