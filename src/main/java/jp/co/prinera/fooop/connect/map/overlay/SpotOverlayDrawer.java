/*
 * Turns navigation results into spot overlays on a map view and hands them to one
 * SpotOverlayContainer. setSpots() builds an overlay for each spot that has a display region,
 * using the public constructor of the overlay class given at construction, and passes the set to
 * the container's replace(). The other public calls are forwarded to the container when one
 * exists.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.graphics.Canvas;
import android.view.View;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.NaviResultPlaces;
import com.zalsavel.pochi.floornavi.ScreenMatrix;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SpotOverlayDrawer {

    private View mParent;

    /**
     * Looked up once in the constructor, so a class without a public constructor taking these six
     * parameter types fails there, wrapped in a RuntimeException.
     */
    private Constructor<?> mConstructor;

    private NaviPath mNaviPath;

    private SpotOverlayContainer mContainer = null;

    public SpotOverlayDrawer(View parent, NaviPath naviPath,
            Class<? extends SpotOverlayBase<?>> clazz) {
        mParent = parent;
        mNaviPath = naviPath;

        try {
            mConstructor = clazz.getConstructor(View.class, NaviPath.class, SpotOverlayContainer.class,
                    Region.class, Spot.class, SpotOverlayBase.ScoreResolver.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Overlays are built on the calling thread, but the container merges them later on the view
     * thread through replace().
     */
    public void setSpots(NaviResultPlaces places, FocoBuildingMap map, Area area,
            Map<String, String> busyIconFileNames, SpotOverlayBase.Busy busy) {
        synchronized (this) {
            if (mContainer == null) {
                mContainer = new SpotOverlayContainer(mParent);
            }
        }

        Map<Integer, SpotOverlayBase<?>> newContainer = new HashMap<>();
        for (Place place : places) {
            if (place instanceof Spot) {
                Spot spot = (Spot) place;
                // Spots with no display region in this area get no overlay.
                Region region = map.getDisplayPinRegionBySpot(spot, area);
                if (region == null) {
                    continue;
                }
                SpotOverlayBase<?> overlay = createOverlay(region, spot, scoreResolver);
                // Keyed by region id, so when two spots share a region only the later one is kept.
                newContainer.put(region.getId(), overlay);
            }
        }

        // Busy marking needs both arguments; a spot is marked only when its id is a key of
        // busyIconFileNames.
        if (busyIconFileNames != null && busy != null) {
            for (SpotOverlayBase<?> overlay : newContainer.values()) {
                if (busyIconFileNames.containsKey(overlay.mSpot.getSpotId())) {
                    overlay.setIconUrl(busyIconFileNames.get(overlay.mSpot.getSpotId()));
                    overlay.setBusy(busy);
                }
            }
        }

        // Checked again because release() may have cleared the container after the first block.
        synchronized (this) {
            if (mContainer == null) {
                mContainer = new SpotOverlayContainer(mParent);
            }
            // The collision step's zoom threshold comes from the map's default zoom for this area.
            mContainer.setShowingZoomLevel(map.getDefaultZoom(area.getId()));
            mContainer.replace(newContainer);
        }
    }

    /**
     * resume() and pause() restart and stop the container's worker without touching its overlays.
     */
    public void resume() {
        if (mContainer != null) {
            mContainer.startTask();
        }
    }

    public void pause() {
        if (mContainer != null) {
            mContainer.cancel();
        }
    }

    public void goneNow() {
        synchronized (this) {
            if (mContainer != null) {
                mContainer.goneNow();
            }
        }
    }

    public void release() {
        synchronized (this) {
            if (mContainer != null) {
                mContainer.release();
                mContainer = null;
            }
        }
    }

    public void draw(Canvas canvas, ScreenMatrix screenMatrix) {
        synchronized (this) {
            if (mContainer != null) {
                mContainer.draw(canvas, screenMatrix);
            }
        }
    }

    /**
     * Each overlay receives the current container, which setSpots() creates before building
     * overlays, and the shared scoreResolver.
     */
    protected SpotOverlayBase<?> createOverlay(Region region, Spot spot,
            SpotOverlayBase.ScoreResolver scoreResolver) {
        try {
            return (SpotOverlayBase<?>) mConstructor.newInstance(mParent, mNaviPath, mContainer, region, spot, scoreResolver);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private SpotOverlayBase.ScoreResolver scoreResolver = new SpotOverlayBase.ScoreResolver() {

        @Override
        public Long getScore(SpotOverlayBase<?> overlay) {
            // The score is minus the squared distance from the view's centre, so spots nearer the
            // centre win overlaps. In a 1000 by 800 view, a spot at (530, 440) gives dx 30, dy 40
            // and a score of -2500.
            long dx = overlay.mDisplayPos.x - mParent.getWidth() / 2;
            long dy = overlay.mDisplayPos.y - mParent.getHeight() / 2;
            return -(dx * dx + dy * dy);
        }
    };
}
