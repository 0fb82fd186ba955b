/*
 * Keeps the spot overlays of a map view keyed by id and decides which of them show. Changes arrive
 * through replace() on the view's thread, and each one starts a LooperThread worker. The worker
 * advances every overlay's status and, once nothing changes, resolves overlaps by score. It asks
 * the view to redraw about every 17 ms until a round changes nothing. draw() paints each overlay,
 * queues a new worker pass and drops entries whose status has reached Gone; cancel() or release()
 * stop the worker and startTask() restarts it.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalsavel.mapview.MapView;
import com.zalsavel.pochi.floornavi.ScreenMatrix;
import com.zalsavel.util.LooperThread;
import com.zalsavel.widget.QueuedIconFileDownloader;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keys are region ids as SpotOverlayDrawer fills them. The worker thread reads this map while the
 * view thread edits it, with no lock between them, and the worker treats a
 * ConcurrentModificationException as the end of its pass.
 */
public class SpotOverlayContainer extends HashMap<Integer, SpotOverlayBase<?>> {
    private static final long serialVersionUID = 167078969328145923L;

    private MapView mParent;
    /**
     * Zoom below which the collision step shows only busy overlays and hides the rest; it starts
     * at 1 and SpotOverlayDrawer sets it per area.
     */
    private float mShowingZoomLevel;
    private QueuedIconFileDownloader queuedDownloader;

    public SpotOverlayContainer(View parent) {
        mParent = (MapView) parent;
        mShowingZoomLevel = 1;
    }

    /**
     * Worker thread that runs updateStatusRunner, or null when stopped; it is created and cleared
     * only under the lock on this container.
     */
    private LooperThread mTask = null;
    /**
     * Checked by the worker between overlays and after each round, so cancel() ends a running pass
     * early.
     */
    private boolean mCancelled = false;

    /**
     * Runs later on the view's thread. Entries missing from others are only marked Gone, and
     * draw() removes them once their status reaches Gone. For ids present in both maps the
     * existing overlay is kept and the one in others is dropped, unless the existing one is
     * marked Gone, in which case the one in others takes its place.
     */
    public void replace(final Map<Integer, SpotOverlayBase<?>> others) {
        mParent.post(new Runnable() {
            @Override
            public void run() {
                // Only mOperation changes in this loop, so the map is not structurally modified
                // while it is being iterated.
                for (Entry<Integer, SpotOverlayBase<?>> entry : entrySet()) {
                    Integer id = entry.getKey();
                    if (!others.containsKey(id)) {
                        SpotOverlayBase<?> overlay = entry.getValue();
                        overlay.mOperation = SpotOverlayBase.Operation.Gone;
                    }
                }

                for (Entry<Integer, SpotOverlayBase<?>> entry : others.entrySet()) {
                    if (!containsKey(entry.getKey())
                            || get(entry.getKey()).mOperation == SpotOverlayBase.Operation.Gone) {
                        SpotOverlayBase<?> overlay = entry.getValue();
                        SpotOverlayBase<?> replaced = put(entry.getKey(), overlay);
                        if (replaced != null) {
                            // A replaced Gone overlay never gets the status pass that frees it.
                            replaced.recycle();
                        }
                        // Called for each added overlay. After the first call the thread exists,
                        // and updateStatus() drops any queued pass before posting, so repeated
                        // calls leave a single pending pass.
                        startTask();
                    }
                }

                mParent.invalidate();
            }
        });
    }

    /**
     * Creates and starts the worker only if none exists, clearing the cancel flag left by an
     * earlier cancel(), then queues a status pass outside the lock.
     */
    public void startTask() {
        synchronized (this) {
            if (mTask == null) {
                mCancelled = false;
                mTask = new LooperThread();
                mTask.startAndWait();
            }
        }

        updateStatus();
    }

    /**
     * One status pass loops until neither the per-overlay updates nor the collision step report a
     * change, so a single post drives a whole transition to rest. For example, while two overlays
     * are still mid-transition, each round sleeps one frame and asks the view to redraw before
     * updating again.
     */
    private Runnable updateStatusRunner = new Runnable() {
        @Override
        public void run() {
            // Drops copies of this runnable queued while it was waiting, since this run already
            // continues until nothing changes.
            mTask.getHandler().removeCallbacks(this);
            try {
                while (true) {
                    int count = 0;

                    for (SpotOverlayBase<?> overlay : values()) {
                        if (mCancelled) {
                            return;
                        }

                        if (overlay.updateStatus()) {
                            count++;
                        }
                    }

                    // Overlaps are resolved only when no overlay reported a status change, so the
                    // rectangles and positions tested below have settled.
                    if (count == 0 && !mCancelled) {
                        count = updateStatusByCollision();
                    }

                    if (count == 0 || mCancelled) {
                        // 何も変更がなければ終わる
                        break;
                    }

                    // 表示の反映を待つ (1frame)
                    Thread.sleep(17);

                    // Redraw is posted to the view thread rather than done from this worker.
                    refresh();

                    if (mCancelled) {
                        return;
                    }
                }
            } catch (InterruptedException | ConcurrentModificationException e) {
                // DO NOTHING
            }
        }
    };

    /**
     * Replaces any pending pass with a single new one. It does nothing while the worker is
     * stopped, so draw() cannot restart it after cancel().
     */
    private void updateStatus() {
        if (mTask != null) {
            mTask.getHandler().removeCallbacks(updateStatusRunner);
            mTask.getHandler().post(updateStatusRunner);
        }
    }

    /**
     * The flag is set before quitting so a pass already running returns at its next check; a later
     * startTask() makes a fresh thread.
     */
    public void cancel() {
        synchronized (this) {
            if (mTask != null) {
                mCancelled = true;
                mTask.getHandler().removeCallbacks(updateStatusRunner);
                mTask.quit();
                mTask = null;
            }
        }
    }

    void refresh() {
        mParent.post(new Runnable() {
            @Override
            public void run() {
                if (mParent != null) {
                    mParent.invalidate();
                }
            }
        });
    }

    /**
     * Marks every overlay for removal; each leaves the map once draw() sees its status reach Gone.
     */
    public void goneNow() {
        for (SpotOverlayBase<?> overlay : values()) {
            overlay.mOperation = SpotOverlayBase.Operation.Gone;
        }
    }

    /**
     * Frees each overlay's resources and empties the map, then stops the worker.
     */
    public void release() {
        for (SpotOverlayBase<?> overlay : values()) {
            overlay.recycle();
        }
        clear();

        cancel();
    }

    public void draw(Canvas canvas, ScreenMatrix screenMatrix) {
        for (SpotOverlayBase<?> overlay : values()) {
            overlay.draw(canvas, screenMatrix);
        }

        // Each painted frame queues a fresh pass, so overlays are re-evaluated after every redraw
        // while the worker runs.
        updateStatus();

        // Removal goes through the iterator so the map can shrink during the walk without a
        // ConcurrentModificationException on this thread.
        Iterator<Integer> ite = keySet().iterator();
        while (ite.hasNext()) {
            Integer key = ite.next();
            SpotOverlayBase<?> overlay = this.get(key);
            if (overlay.mStatus == SpotOverlayBase.Status.Gone) {
                ite.remove();
            }
        }
    }

    /**
     * Sets Show or Hide on each overlay not marked Gone and returns a count; a nonzero result
     * keeps the worker looping for another round.
     */
    private int updateStatusByCollision() {
        // すべてを取得し終えるまでは接触判定を実施しない
        for (SpotOverlayBase<?> overlay : values()) {
            // Returns 0 without changing anything while any live overlay lacks a display rectangle
            // or a score; this also guarantees non-null scores for the comparison further down.
            if (overlay.mOperation != SpotOverlayBase.Operation.Gone) {
                if (overlay.hasDisplayRect()) {
                    if (overlay.mScoreResolver.getScore(overlay) == null) {
                        // スコアが算出できない場合はスコア毎の表示は行わない
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        }

        // 全て読み込み済み
        int count = 0;
        // Busy overlays are forced to Show and counted whether or not they already were.
        for (SpotOverlayBase<?> overlay : values()) {
            if (overlay.isBusy()) {
                overlay.mOperation = SpotOverlayBase.Operation.Show;
                count++;
            }
        }

        // When every entry is busy nothing is left to hide; for example, 3 busy of 3 returns 3.
        if (values().size() == count) {
            return count;
        }

        // When zoomed out past the threshold, busy overlays show, the others hide and no overlap
        // test runs. Only busy overlays and switches to Hide add to the count.
        if (mParent.getZoom() < mShowingZoomLevel) {
            count = 0;
            for (SpotOverlayBase<?> overlay1 : values()) {
                if (overlay1.mOperation != SpotOverlayBase.Operation.Gone) {
                    if (overlay1.isBusy()) {
                        overlay1.mOperation = SpotOverlayBase.Operation.Show;
                        count++;
                    } else if (overlay1.mOperation != SpotOverlayBase.Operation.Hide) {
                        overlay1.mOperation = SpotOverlayBase.Operation.Hide;
                        count++;
                    }
                }
            }
            return count;
        }

        // Decisions collect in a separate map first, so each overlay's mOperation is written once
        // and only real changes are counted.
        HashMap<SpotOverlayBase<?>, SpotOverlayBase.Operation> operationMap = new HashMap<>();

        for (SpotOverlayBase<?> overlay1 : values()) {
            if (overlay1.mOperation != SpotOverlayBase.Operation.Gone) {
                operationMap.put(overlay1, SpotOverlayBase.Operation.Show);
            }
        }

        // Off-screen overlays hide, and because their value is no longer Show they never block
        // another overlay.
        for (SpotOverlayBase<?> overlay1 : operationMap.keySet()) {
            if (!overlay1.mIsInScreen) {
                operationMap.put(overlay1, SpotOverlayBase.Operation.Hide);
            }
        }

        // An overlay hidden earlier in this loop no longer blocks the ones checked after it, so
        // the outcome follows the HashMap's iteration order.
        for (SpotOverlayBase<?> overlay1 : operationMap.keySet()) {
            if (!overlay1.mIsInScreen) {
                continue;
            }
            boolean isCollided1 = false;

            for (SpotOverlayBase<?> overlay2 : operationMap.keySet()) {
                if (overlay1 == overlay2) {
                    continue;
                }

                if (operationMap.get(overlay2) != SpotOverlayBase.Operation.Show) {
                    continue;
                }

                if (!overlay2.mIsInScreen) {
                    continue;
                }

                // Overlays in different areas never hide each other, even when their rectangles
                // meet.
                if (overlay1.mRegion.getAreaId() != overlay2.mRegion.getAreaId()) {
                    continue;
                }

                if (overlay1.intersect(overlay2)) {
                    isCollided1 = true;
                    // The lower score hides, and a tie hides overlay1. Take A, 10 px from the
                    // centre (score -100), overlapping B, 20 px away (score -400). Checking A,
                    // -100 <= -400 fails and A stays shown; checking B, -400 <= -100 holds and B
                    // hides.
                    if (overlay1.mScoreResolver.getScore(overlay1) <= overlay2.mScoreResolver
                            .getScore(overlay2)) {
                        operationMap.put(overlay1, SpotOverlayBase.Operation.Hide);
                        break;
                    }
                }
            }

            // Set only for on-screen live overlays: it is true after any overlap with a shown
            // neighbour, even if this overlay itself stays shown.
            overlay1.mIsCollided = isCollided1;
        }

        count = 0;
        // Only overlays whose operation actually changes are counted, so a settled layout returns
        // 0 from this path.
        for (Entry<SpotOverlayBase<?>, SpotOverlayBase.Operation> entry : operationMap.entrySet()) {
            SpotOverlayBase<?> overlay = entry.getKey();

            SpotOverlayBase.Operation operation = entry.getValue();

            if (overlay.mOperation != operation) {
                overlay.mOperation = operation;
                count++;
            }
        }
        return count;
    }

    public float getShowingZoomLevel() {
        return mShowingZoomLevel;
    }

    public void setShowingZoomLevel(float zoom) {
        mShowingZoomLevel = zoom;
    }

    public QueuedIconFileDownloader getQueuedDownloader() {
        return queuedDownloader;
    }

    public void setQueuedDownloader(QueuedIconFileDownloader queuedDownloader) {
        this.queuedDownloader = queuedDownloader;
    }

    private Drawable mDefaultThumbnailIcon = null;

    public Drawable getDefaultThumbnailIcon() {
        return mDefaultThumbnailIcon;
    }

    public void setDefaultThumbnailIcon(Drawable drawable) {
        mDefaultThumbnailIcon = drawable;
    }

    /**
     * Counts for logging the entries, the overlays with a loaded bitmap and those in each of four
     * statuses; other statuses add only to length.
     */
    @Override
    public String toString() {
        int length = 0;
        int loaded = 0;
        int hiding = 0;
        int hided = 0;
        int showing = 0;
        int shown = 0;

        for (Entry<Integer, SpotOverlayBase<?>> entry : entrySet()) {
            SpotOverlayBase<?> overlay = entry.getValue();
            if (overlay.loadedBitmap()) {
                loaded++;
            }

            switch (overlay.mStatus) {
                case Hiding:
                    hiding++;
                    break;
                case Hided:
                    hided++;
                    break;
                case Showing:
                    showing++;
                    break;
                case Shown:
                    shown++;
                    break;
                default:
                    break;
            }
            length++;
        }

        return String.format("{length:%d, bitmaps:%d, hiding:%d, hided:%d, showing:%d, shown:%d}",
                length, loaded, hiding, hided, showing, shown);
    }
}
