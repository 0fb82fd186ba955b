/*
 * Keeps the spot pins for the current floor as a list of SpotIconDrawer, with dictionary mapping
 * spot id to the drawers still live. sync builds drawers for search results on currentArea and
 * hides those no longer listed. focusSpot and taps move focus to one pin, creating a temporary pin
 * that hides when unfocused if needed. Hiding drops the dictionary entry at once but removes the
 * drawer from the list only after its hide animation ends, posted through handler. Drawing, touch,
 * pause/resume and highlight updates go to every drawer, with the focused pin drawn last.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.maputil.FixedDrawableContainer;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.widget.QueuedIconFileDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SpotIconDrawers extends ArrayList<SpotIconDrawer> {
	private static final String TAG = "SpotIconDrawers";
	private static final long serialVersionUID = 6715914540663013462L;
	protected View parentView;
	protected FixedDrawableContainer fdContainer;
	protected QueuedIconFileDownloader queuedIconFileDownloader;
	protected Handler handler;
	protected NaviPath naviPath;
	protected BuildingMap buildingMap;
	protected SpotIconDrawer.OnTapListener tapListener;
	/**
	 * The selected pin; it is drawn last and skipped by hideAllExceptFocus, and hide clears it
	 * when that pin is hidden.
	 */
	protected SpotIconDrawer focusedPin = null;
	/**
	 * Floor whose spots are shown; null until changeFloor is called, and passed to the spot and
	 * region lookups.
	 */
	protected Area currentArea;
	
	/**
	 * An entry is removed as soon as hiding starts, while the drawer stays in the list until its
	 * hide animation finishes.
	 */
	protected Map<String, SpotIconDrawer> dictionary = new HashMap<String, SpotIconDrawer>();
	
	public SpotIconDrawers(View parentView, SpotIconDrawer.OnTapListener tapListener, NaviPath naviPath, BuildingMap buildingMap) {
		this.parentView = parentView;
		this.tapListener = tapListener;
		focusedPin = null;
		
		fdContainer = new FixedDrawableContainer(parentView.getContext());
		queuedIconFileDownloader = new QueuedIconFileDownloader(parentView.getContext());
		// Icons load at most 72x82, the same box SpotIconDrawer scales custom icons into.
		queuedIconFileDownloader.setLoadingMaxSize(72, 82);
		
		handler = new Handler();
		
		this.naviPath = naviPath;
		this.buildingMap = buildingMap;
		
		this.currentArea = null;
	}
	
	public void sync(NaviResultPlaces resultPlaces, boolean isSearchAll) {
		synchronized(this) {
			// When isSearchAll is true, results are not shown and every pin except the focused one
			// is hidden.
			if (!isSearchAll) {
				ArrayList<Place> spots = new ArrayList<Place>();
				// Only spots on the current floor are kept; other places are dropped.
				for(Place place : resultPlaces) {
					if (place instanceof Spot) {
						Spot spot = (Spot)place;
						if (spot.isLocatedOnArea(currentArea)) {
							spots.add(spot);
						}
					}
				}
				
				NaviResultPlaces rps = new NaviResultPlaces();
				rps.putPlaces(spots);

				int index = 0;
				// Walks the results from last to first. Existing drawers are kept and marked to
				// stay when unfocused. New drawers get a show delay of 80 ms per new pin, so the
				// third new pin waits 160 ms.
				for(ListIterator<Place> i = rps.listIterator(rps.size()); i.hasPrevious(); ) {
					Spot spot = (Spot)i.previous();
					if (dictionary.containsKey(spot.getSpotId())) {
						SpotIconDrawer si = dictionary.get(spot.getSpotId());
						si.setHideWhenUnFocus(false);
						continue;
					}
					
					SpotIconDrawer si = createDrawer(spot, null, index * 80);
					if (si == null) {
						// A null comes back when the spot has no visible regions or memory ran out
						// three times; the loop stops, so the remaining results get no pin this
						// round.
						break;
					}
					
					si.setHideWhenUnFocus(false);
					super.add(si);
					index++;
					
					dictionary.put(spot.getSpotId(), si);
				}
				
				// hide does not change the list during this loop, because the removal is posted to
				// handler.
				for(Iterator<SpotIconDrawer> i = this.iterator(); i.hasNext(); ) {
					SpotIconDrawer si = i.next();
					Spot spot = si.getSpot();
					if (!rps.contains(spot)) {
						hide(si);
					}
				}
			} else {
				hideAllExceptFocus();
			}
		}

		// Runs after both branches so new and remaining pins update their clipping.
		refreshClipping();
	}
	
	/**
	 * Only updates drawers that already exist for those spots; every place must be a Spot or the
	 * cast throws ClassCastException.
	 */
	public void replaceSpotsFromResultPlaces(NaviResultPlaces resultPlaces) {
		synchronized(this) {
			for(Place place : resultPlaces) {
				Spot spot = (Spot)place;
				if (!dictionary.containsKey(spot.getSpotId()))
					continue;
				
				SpotIconDrawer si = dictionary.get(spot.getSpotId());
				si.setSpot(spot);
			}
		}
	}
	
	protected SpotIconDrawer createDrawer(Spot spot, Region region, long delayedMilliSec) {
		SpotIconDrawer si = null;
		
		// Up to three attempts: after an OutOfMemoryError it calls System.gc() and retries, and
		// null is returned if all fail.
		for(int i = 0; i <3; i++) {
			try {
				List<Region> regions = this.buildingMap.getVisibleRegionsBySpot(spot, currentArea);
				if (regions.isEmpty()) {
					Log.w(TAG, "Invalid spot data.");
					break;
				}
				
				if (region == null) {
					// With no region given, the first visible region of the spot places the pin.
					region = regions.get(0);
				}
				
				si = createSpotIconDrawer();
				si.initSpot(spot, region, regions, delayedMilliSec);				
				break;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "out of memory exception! retry count=" + i);
				System.gc();
			}
		}
		
		return si;
	}
	
	protected SpotIconDrawer createSpotIconDrawer() {
		return new SpotIconDrawer(parentView, drawerTapListener, fdContainer, queuedIconFileDownloader, naviPath);
	}
	
	protected void hideAll() {
		for(SpotIconDrawer i: this) { hide(i); }
	}
	
	protected void hideAllExceptFocus() {
		for(SpotIconDrawer i : this) { if (focusedPin != i) { hide(i); } }
	}
	
	/**
	 * The dictionary entry goes now, so sync or focusSpot can create a fresh drawer for the spot;
	 * the list entry is removed on handler once the hide animation reports done.
	 */
	protected void hide(final SpotIconDrawer si) {
		dictionary.remove(si.getSpot().getSpotId());
		
		si.setHidedListener(new AnimationDrawer.OnHidedListener() {
			@Override
			public void onHided(final AnimationDrawer drawer) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						SpotIconDrawers.this.remove((SpotIconDrawer)drawer);
					}
				});
			}
		});
		
		si.hide();
		
		if (focusedPin == si) {
			focusedPin = null;
		}
	}
	
	/**
	 * Returns true when pin becomes focused. A focused pin for another spot, or for the same spot
	 * in another region, loses focus first: kept pins are unselected and temporary ones hidden.
	 * Focusing the same spot and region again changes nothing and returns false.
	 */
	protected boolean focusPin(SpotIconDrawer pin, Region region) {
		boolean result = false;
		
		if (this.focusedPin != null) {
			if (!this.focusedPin.getSpot().equals(pin.getSpot())||
					this.focusedPin.getRegion().getId() != region.getId()) {
				SpotIconDrawer si = this.focusedPin;
				this.focusedPin = null;
				if (!si.isHideWhenUnFocus()) {
					si.unselect();
				} else {
					hide(si);
				}
			}
		}
		
		if (this.focusedPin == null) {
			this.focusedPin = pin;
			// Re-initialises the pin at region so tapping a spot with several regions moves it
			// there.
			this.focusedPin.initSpot(pin, region);
			this.focusedPin.select();
			result = true;
		}
		
		return result;
	}
	
	public void focusSpot(Spot spot, Region region) {
		if (dictionary.containsKey(spot.getSpotId())) {
			// Finds the dictionary's drawer in the list before focusing it; if it is not there,
			// nothing happens.
			for(int i = 0; i < this.size(); i++) {
				if (this.get(i) == dictionary.get(spot.getSpotId())) {
					focusPin(this.get(i), region);
					break;
				}
			}
		} else {
			// A spot with no drawer gets a temporary pin, marked to hide when focus leaves it.
			SpotIconDrawer si = createDrawer(spot, region, 0);
			if (si != null) {
				si.setHideWhenUnFocus(true);
				super.add(si);
				dictionary.put(spot.getSpotId(), si);
				focusPin(si, region);
			}
		}
	}
	
	public void unFocus() {
		if (this.focusedPin != null) {
			SpotIconDrawer si = this.focusedPin;
			if (!si.isHideWhenUnFocus()) {
				si.unselect();
			} else {
				hide(si);
			}
			this.focusedPin = null;
		}
	}
	
	public Spot getFocusedSpot() {
		return (this.focusedPin == null) ? null : this.focusedPin.getSpot();
	}
	
	public Region getFocusedRegion() {
		return (this.focusedPin == null) ? null : this.focusedPin.getRegion();
	}
	
	public void resume() {
		for(SpotIconDrawer i : this) { i.resume(); }
		queuedIconFileDownloader.resume();
	}
	
	public void pause() {
		for(SpotIconDrawer i : this) { i.pause(); }
		queuedIconFileDownloader.cancel();
	}
	
	/**
	 * An empty list counts as all clipped.
	 */
	public boolean isAllClipped() {
		for(SpotIconDrawer i : this) {
			if (!i.isClipped()) { return false; }
		}

		return true;
	}
	
	protected void refreshClipping() {
		for(SpotIconDrawer i : this) {
			i.refreshClipping();
		}
	}
	
	public void refreshOverlayIcons() {
		for(SpotIconDrawer i : this) {
			i.refreshOverlayIcons();
		}
	}
	
	/**
	 * The focused pin is skipped here and drawn after the others so it appears on top.
	 */
	public void draw(final Canvas canvas, ScreenMatrix screenMatrix, boolean isMove) {
		for(int i = 0; i < this.size(); i++) {
			if (focusedPin != this.get(i)) {
				SpotIconDrawer si = this.get(i);
				si.draw(canvas, screenMatrix, isMove);
			}
		}
		
		if (focusedPin != null) {
			focusedPin.draw(canvas, screenMatrix, isMove);
		}
	}
	
	
	
	/**
	 * The first drawer that handles the event ends the loop, so earlier drawers in the list take
	 * priority.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		for(SpotIconDrawer i : this) {
			if (i.onTouchEvent(event)) {
				return true; 
			}
		}
		return false;
	}
	
	public boolean onTap(Point p) {
		for(SpotIconDrawer i : this) {
			if (i.onTap(p)) { return true; } 
		}
		return false;
	}
	
	protected SpotIconDrawer.OnTapListener drawerTapListener = new SpotIconDrawer.OnTapListener() {
		@Override
		public boolean onTap(SpotIconDrawer pin, Spot spot, Region region) {
			// Only drawers still in the list take focus; the outer listener is told of the tap
			// either way.
			if (indexOf(pin) != -1) {
				focusPin(pin, region);
			}
			
			return (tapListener != null) ? tapListener.onTap(pin, spot, region) : false;
		}
	};
	
	/**
	 * Hides every pin including the focused one; pins for the new floor appear after the next sync
	 * or focusSpot.
	 */
	public void changeFloor(Area currentArea) {
		this.currentArea = currentArea;
		hideAll();
	}
	
	public void changeHilightIcon(List<Place> spots) {
		Log.v(TAG, "changeHilightIcon spots:" + spots.size() + " drawers:" + size());
		
		// Each drawer is highlighted when its spot equals any given place and unhighlighted
		// otherwise; setHilight ignores unchanged states.
		for(SpotIconDrawer s : this) {
			boolean exists = false;
			for(Place place : spots) {
				if (place.equals(s.getSpot())) {
					exists = true;
					break;
				}
			}
			s.setHilight(exists);
		}
	}
}
