package com.zalsavel.pochi.floornavi;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.maputil.CategoryIcon;
import com.zalsavel.pochi.maputil.FixedDrawableContainer;
import com.zalsavel.pochi.models.Grade;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.widget.IconAnimation;
import com.zalsavel.widget.IconFileDownloader;
import com.zalsavel.widget.QueuedIconFileDownloader;

import java.util.List;

public class SpotIconDrawer extends AnimationDrawer {
	/**
	 * Receives taps on a pin; its return value becomes the result of animTapListener's onTap.
	 */
	public interface OnTapListener {
		boolean onTap(SpotIconDrawer pin, Spot spot, Region region);
	}
	
	private static final String TAG = "SpotIconDrawer";
	/**
	 * Bound to the looper of the thread that constructs the drawer; download results are posted
	 * here before any drawable is changed.
	 */
	protected Handler handler = new Handler();
	
	/**
	 * Shared cache of fixed drawables (shadow, badges, default category pins) supplied by the
	 * owner; setDefaultSpotDrawable fills its "NO CATEGORY" entry on first use.
	 */
	protected FixedDrawableContainer fixedDrawableContainer;
	
	/**
	 * Highlight state; setHilight only reacts when it changes, and refreshOverlayIcons reads it to
	 * decide on the notification badge.
	 */
	protected boolean isHighlight;
	
	protected Spot spot;
	protected Region region;
	protected List<Region> regions;
	/**
	 * Read by SpotIconDrawers: when true, losing focus hides the pin instead of just unselecting
	 * it.
	 */
	protected boolean hideWhenUnFocus;
	
	protected QueuedIconFileDownloader queuedIconFileDownloader;
	protected NaviPath naviPath;
	
	protected SpotIconDrawer.OnTapListener tapListener;
	
	public SpotIconDrawer(
			View parentView,
			SpotIconDrawer.OnTapListener tapListener, 
			FixedDrawableContainer fdc,
			QueuedIconFileDownloader queuedIconFileDownloader,
			NaviPath naviPath) {
		super(parentView);
		this.tapListener = tapListener;
		this.fixedDrawableContainer = fdc;
		this.queuedIconFileDownloader = queuedIconFileDownloader;
		this.naviPath = naviPath;
		this.hideWhenUnFocus = true;
		this.isHighlight = false;
		// The shadow pivot is its centre, unlike the idle icon pivot, which setIconAnimation or
		// setDefaultSpotDrawable sets near the bottom.
		setShadowDrawable(fdc.getShadowDrawable());
		setShadowPivot(0.5f, 0.5f);
		// AnimationDrawer taps go through animTapListener, which adds the spot and region before
		// calling tapListener.
		setTapListner(animTapListener);
	}
	
	/**
	 * Spot and region must be set before the icons are chosen, since the region sets the pin
	 * position and the icon and badge code read spot. The pin is shown after delayedMilliSec only
	 * when the normal icon is ready now; when a download is queued, receievedListener shows it
	 * later.
	 */
	public void initSpot(Spot spot, Region region, List<Region> regions, long delayedMilliSec) {
		setSpot(spot);
		setRegion(region);
		setRegions(regions);
		refreshOverlayIcons();

		if (setNormalPinIcon()) {
			show(delayedMilliSec);
		}		
		
		if (this.isHighlight) {
			// setHilight only acts when the state changes. A drawer that is re-initialised while
			// already highlighted gets its highlight icon set again here.
			setHilightPinIcon();
		} else if (spot.hasNotification(null, null)) {
			// A spot with a notification that is not yet highlighted gets highlighted, which swaps
			// in the highlight icon and refreshes the badges.
			setHilight(true);
		}
	}
	
	/**
	 * Reuses another drawer's spot and regions at a new region with no show delay; focusPin calls
	 * it so the pin moves to the tapped region.
	 */
	public void initSpot(SpotIconDrawer pin, Region currentRegion) {
		initSpot(pin.getSpot(), currentRegion, pin.getRegions(), 0);
	}
	
	public void setSpot(Spot spot) {
		this.spot = spot;
	}
	
	public Spot getSpot() {
		return spot;
	}
	
	public void setRegion(Region region) {
		this.region = region;
		// Moves the drawer to the region's position, where AnimationDrawer draws the pin.
		super.setPos(region.getPosition());
	}
	public Region getRegion() {
		return region;
	}
	
	public void setRegions(List<Region> regions) {
		this.regions = regions;
	}
	public List<Region> getRegions() {
		return regions;
	}
	
	/**
	 * Sets the normal pin icon, queuing a download when it is not available locally.
	 * 
	 * @return false while the icon is being downloaded, otherwise true.
	 */
	protected boolean setNormalPinIcon() {
		boolean result = true;
		
		// A null URL means the spot has no custom icon, so the default category pin is used.
		String pathUrl = this.naviPath.getSpotIconPathUrl(spot);
		if (pathUrl == null) {
			setDefaultSpotDrawable(spot);
		} else {
			String dCacheDir = AppDir.getDownloadCacheDir().getPath();
			String eCacheDir = AppDir.getTempDir().getPath();
			
			if (pathUrl.indexOf("file://") == 0 || IconFileDownloader.isExistsCache(pathUrl, dCacheDir)) {
				IconAnimation ic = IconFileDownloader.createFromLocal(getParentView().getContext(), pathUrl, dCacheDir, eCacheDir, queuedIconFileDownloader.getLoadingMaxSize());
				if (ic == null) {
					setDefaultSpotDrawable(spot);
				} else {
					setIconAnimation(ic);
				}			
			} else {
				// This drawer is passed as the download param so receievedListener can find it;
				// returning false keeps initSpot from showing the pin before any icon exists.
				queuedIconFileDownloader.startDownload(pathUrl, dCacheDir, eCacheDir, this, receievedListener);
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Turning highlight off restores the normal icon, which may queue a download again; badges are
	 * refreshed in both directions.
	 */
	public void setHilight(boolean isHilight) {
		if (this.isHighlight != isHilight) {
			this.isHighlight = isHilight;
			if (isHilight) {
				setHilightPinIcon();
			} else {
				setNormalPinIcon();
			}
			refreshOverlayIcons();
		}
	}
	
	/**
	 * Sets the highlight icon as the pin icon.
	 * 
	 * If no highlight icon exists or the spot is Economy grade, does nothing.
	 */
	public void setHilightPinIcon() {
		// Economy grade spots keep their current icon even when highlighted; refreshOverlayIcons
		// shows the notification badge for them instead.
		String pathUrl = this.naviPath.getSpotHighlightIconPathUrl(spot);
		if (pathUrl != null && spot.getGrade() != Grade.Economy) {
			String dCacheDir = AppDir.getDownloadCacheDir().getPath();
			String eCacheDir = AppDir.getTempDir().getPath();
			
			if (pathUrl.indexOf("file://") == 0 || IconFileDownloader.isExistsCache(pathUrl, dCacheDir)) {
				IconAnimation ic = IconFileDownloader.createFromLocal(getParentView().getContext(), pathUrl, dCacheDir, eCacheDir, queuedIconFileDownloader.getLoadingMaxSize());
				if (ic != null) {
					setIconAnimation(ic);
				}
			} else {
				queuedIconFileDownloader.startDownload(spot.getHighlightIconUrl(), dCacheDir, eCacheDir, this, receievedListener);
			}
		}		
	}
	
	/**
	 * Called by the downloader with the drawer in param; the icon change is posted to handler.
	 * showIfHiding runs on success and on error, so a pin held back by setNormalPinIcon appears
	 * once the download ends.
	 */
	protected QueuedIconFileDownloader.DownloadedIconListener receievedListener = new QueuedIconFileDownloader.DownloadedIconListener() {
		@Override
		public void onDownloaded(QueuedIconFileDownloader downloader, final IconAnimation iconAnim, final Exception error, Object param) {
			final SpotIconDrawer me = (SpotIconDrawer) param;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (error == null) {
						me.setIconAnimation(iconAnim);
						showIfHiding();
					} else {
						setDefaultSpotDrawable(me.spot);
						showIfHiding();
					}
				}
			});
		}
	};
	
	/**
	 * Sets the icon drawable and pivot from the icon animation.
	 * 
	 * @param iconAnim
	 */
	protected void setIconAnimation(IconAnimation iconAnim) {
		Drawable drawable = iconAnim.getDrawable();
		int[] referencePoint = iconAnim.getReferencePoint();
		if (drawable != null) {
			setScaleFactorForCustomIcon(drawable);
			setIdleDrawable(drawable);
			if (referencePoint != null) {
				// The reference point, in drawable pixels, becomes a pivot ratio: point (36,80) on
				// a 72x82 drawable gives pivot (0.5, 0.9756). Without a reference point the bottom
				// centre is the anchor.
				float xRatio = (float) referencePoint[0] / drawable.getIntrinsicWidth();
				float yRatio = (float) referencePoint[1] / drawable.getIntrinsicHeight();

				setIdlePivot(xRatio, yRatio);
			} else {
				setIdlePivot(0.5f, 1.0f);
			}
			// Custom icons have no tapped variant, so any tapped drawable left from the default
			// pin is cleared before the animation restarts.
			setTappedDrawable(null);
			start();
		}
		
	}
	
	protected void setScaleFactorForCustomIcon(Drawable drawable) {
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		float scaleFactor;
		// Fits the icon into a 72x82 box keeping its aspect ratio. A 144x100 icon has ratio 1.44
		// >= 0.878, so the scale is 72/144 = 0.5 and it draws at 72x50. A 50x100 icon has ratio
		// 0.5, so the scale is 82/100 = 0.82 and it draws at 41x82.
		if ((w / h) >= (72.0f / 82.0f)) {
			scaleFactor = 72.0f / w;
		} else {
			scaleFactor = 82.0f / h;
		}
		setScaleFactor(scaleFactor);
	}
	
	public void refreshOverlayIcons() {
		boolean isFavorite = spot.isFavorite();
		boolean isNotification;
		// The notification badge shows only while highlighted: always for Economy spots, and for
		// other grades only when the spot has no highlight icon URL.
		if (this.isHighlight && spot.getGrade() != Grade.Economy) {
			isNotification = (spot.getHighlightIconUrl() == null) ? true : false; 
		} else if (this.isHighlight && spot.getGrade() == Grade.Economy) { 
			isNotification = true;
		} else {
			isNotification = false;
		}
		
		Log.v(TAG, new StringBuilder().append("refreshOverlayIcons:").append(spot.getSpotId())
				.append(" isHighlight:").append(isHighlight ? "true" : "false")
				.append(" isNotification:").append(isNotification ? "true" : "false")
				.append(" icon:").append(spot.getHighlightIconUrl()).toString());
		
		if (isNotification) {
			// Each badge is added and removed under its own name, so the matching remove call
			// drops it when the state clears.
			addAdditionalDrawable("notification", fixedDrawableContainer.getNotificationBadgeDrawable(), -0.39286f, -0.84375f);
		} else {
			removeAdditionalDrawable("notification");
		}
		
		if (isFavorite) {
			addAdditionalDrawable("favorite", fixedDrawableContainer.getFavoriteBadgeDrawable(), 0.416667f, -0.84375f);
		} else {
			removeAdditionalDrawable("favorite");
		}
	}
	
	/**
	 * Only hides the pin; spot, region and icons stay set.
	 */
	public void clear() {
		hide();
	}
	
	public boolean isHideWhenUnFocus() {
		return hideWhenUnFocus;
	}
	
	// region public setter, getter
	public void setHideWhenUnFocus(boolean b) {
		hideWhenUnFocus = b;
	}
	// endregion
	
	protected void setDefaultSpotDrawable(Spot spot) {
		// Default pin drawables are loaded from resources once and stored under "NO CATEGORY" in
		// fixedDrawableContainer, then shared by every drawer built with that container.
		FixedDrawableContainer.TappedDrawables td = fixedDrawableContainer.getCategoryDrawables("NO CATEGORY");
		
		if (td == null) {
			Resources res = getParentView().getContext().getResources();
			CategoryIcon ci = new CategoryIcon(getParentView().getContext());
			
			Integer idleResId = ci.getPinIdleResId("NO CATEGORY");
			Integer tappedResId = ci.getPinTappedResId("NO CATEGORY");
			Drawable idleDrawable = res.getDrawable(idleResId);
			Drawable tappedDrawable = res.getDrawable(tappedResId);
			
			fixedDrawableContainer.putCategoryDrawables("NO CATEGORY", idleDrawable, tappedDrawable);
			td = fixedDrawableContainer.getCategoryDrawables("NO CATEGORY");
		}		
		
		super.setIdleDrawable(td.idleDrawable);
		super.setTappedDrawable(td.tappedDrawable);
		// The default pin uses a fixed pivot near its bottom and a 40/70 scale (about 0.571),
		// instead of the values setIconAnimation derives for custom icons.
		super.setIdlePivot(0.45238f, 0.90625f);
		super.setScaleFactor(40f/70f);
	}
	
	protected AnimationDrawer.OnTapListener animTapListener = new AnimationDrawer.OnTapListener() {
		@Override
		public boolean onTap(AnimationDrawer drawer, Point p) {
			Log.v(TAG, "onTap");
			
			// With no listener the tap is reported as not handled.
			return (tapListener != null) ? tapListener.onTap(SpotIconDrawer.this, spot, region) : false; 
		}
	};
}
