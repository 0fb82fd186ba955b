/*
 * Connects the shared map controller to an active indoor navigation by handing navigation work to
 * a Navigator that must be supplied at construction. Thumbnail, subtitle and distance labels for
 * the list and balloon views come from the navigator's NaviPath and floor data, and only Spot
 * places get a thumbnail or a floor name. Opening the list window pauses position updates in the
 * navigator's NaviLocationManager, and closing it resumes them. The current-location button
 * follows the navigator's location validity and tracking state on each update().
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.widget.CompoundButton;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.MapController;
import com.zalsavel.pochi.maputil.MapListAdapter;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;

public class NaviController extends MapController{
	private static final String TAG = NaviController.class.getSimpleName();

	/** フロア移動通知
	 * @param newFloor 移動先のエリア
	 * @param oldFloor 移動元のエリア
	 */
	public void changedFloor(Area newFloor, Area oldFloor){
	}



	/**
	 * Set in the constructor and cleared by release(); update() checks it for null, while the
	 * other methods use it directly and so need a call before release().
	 */
	protected Navigator navigator;

	/**
	 * ナビゲーション中の初期化
	 * 
	 * @param activity
	 *            アクティビティ
	 * @param navigator
	 *            ナビゲーションオブジェクト
	 */
	public NaviController(Activity activity, Navigator navigator) {
		super(activity);

		// A null navigator is rejected at once with a RuntimeException, since the other methods
		// delegate to it.
		if ( navigator == null ){
			throw new RuntimeException("Navigator is null.");
		}
		this.navigator = navigator;
	}
	
	public Navigator getNavigator(){
		return navigator;
	}
	public BuildingMap getBuildingMap() {
		return navigator.getBuildingMap();
	}
	public Location getCurrentLocation(){
		Location loc = navigator.getCurrentLocation();
		// A position the navigator reports that lies in no area of the building map is treated as
		// unknown, and null is returned.
		if ( getBuildingMap().getAreaByLocation(loc) == null ){
			loc = null;
		}
		return loc;
	}
	

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void release() {
		// Cleared so that a later update() skips the button logic.
		navigator = null;
		super.release();
	}

	/**
	 * Has no body here, so calling it has no effect in this class.
	 */
	public void deleteParkingInfoAfterNavi(){
	}

	@Override
	public void update() {
		super.update();
		if ( navigator != null ){
			boolean valid = navigator.isCurrentLocationValid();
			// Example: with no valid location the button stays enabled only when AppDefs.DEBUG is
			// true, and it shows as checked only when the location is valid and tracking is on, so
			// DEBUG alone never checks it.
			setCurrentButtonEnabled(valid || AppDefs.DEBUG);
			setCurrentButtonChecked(valid && navigator.isTrackingEnabled());
		}
	}
	

	/** 一覧・サムネイルイメージ取得 */
	@Override
	protected String getListThumbnailUrl( Place place ){
		// Non-Spot places have no navigation thumbnail and get null.
		if ( place instanceof Spot ){
			return navigator.getNaviPath().getSpotListThumbnailPathUrl((Spot)place);
		} else {
			return null;
		}
	}
	/** 概略サムネイルイメージ取得 */
	@Override
	protected String getOverviewThumbnailUrl( Place place ){
		if ( place instanceof Spot ){
			// The overview and balloon views both use the balloon thumbnail lookup.
			return navigator.getNaviPath().getSpotBalloonThumbnailPathUrl((Spot)place);
		} else {
			return null;
		}
	}

	
	
	@Override protected String getBaloonThumbnailUrl( Place place ){
		if ( place instanceof Spot ){
			return navigator.getNaviPath().getSpotBalloonThumbnailPathUrl((Spot)place);
		} else {
			return null;
		}
	}
	@Override protected void onOverviewPlaceChanged(Place place){
		if ( place instanceof Spot ){
			// Only Spot selections move the navigator's view; other place types are ignored.
			navigator.lookAtPlace((Spot)place);
		}
	}

	/** スクロールにスタンプ操作などの機能を割り当てるかどうかを設定 */
	public void setScrollInterfaceEnabled( boolean scrollButtonEnabled ){
		navigator.setScrollInterfaceEnabled(scrollButtonEnabled);
	}
	/** 地図の位置やスケールを、ナビ開始時状態に戻す */
	public void resetZoomAndScrollPosition(){
		navigator.resetZoomAndScrollPosition();
	}
	/** 地図の位置やスケールを、指定のものに戻す */
	public void resetZoomAndScrollPosition(PointF scrollPosition){
		navigator.resetZoomAndScrollPosition(scrollPosition);
	}
	/** 地図の位置やスケールを、指定のものに戻す */
	public void resetZoomAndScrollPosition(PointF scrollPosition, Float zoomScaleRate){
		navigator.resetZoomAndScrollPosition(scrollPosition, zoomScaleRate);
	}
	

	
	/** フロア名 */
	@Override
	protected String getListSubtitle(Place place){
		// Starts empty so a non-Spot place gets an empty subtitle rather than null.
		String placeNamePartial = "";
		if ( place instanceof Spot ){
			Spot spot = (Spot)place;
			placeNamePartial += spot.getFloorName();	// フロア名
		}
		return placeNamePartial;
	}

	@Override
	protected MapListAdapter.LabelResolver getListDistanceLabelResolver(){
		return new FloorNaviDistanceLabelResolver(navigator); 
	}
	/** リスト一覧が開いたときの処理 */
	@Override
	protected void onListWindowOpen(){
		// Stops new fixes and headings while the list is open, though failure-driven lost checks
		// still run; onListWindowClosed turns updates back on.
		navigator.getNaviLocationManager().setEnableToUpdateLocation(false);
	}
	/** リスト一覧が閉じられたときの処理 */
	@Override
	protected void onListWindowClosed(){
		navigator.getNaviLocationManager().setEnableToUpdateLocation(true);
	}

	@Override
	protected void onCurrentButtonChecked(CompoundButton v, boolean isChecked){
		// The button's checked state switches tracking; update() later sets the check mark again
		// from the navigator.
		navigator.setTrackingEnabled(isChecked);
	}
	@Override
	protected boolean onCurrentButtonLongClicked(View v){
		// Returning false leaves the long click unconsumed.
		return false;
	}
}
