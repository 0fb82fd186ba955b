/*
 * Keeps a MapView on the same geographic centre and screen scale when its area image is replaced.
 * saveMapCenter records the centre's longitude and latitude plus the number of screen pixels that
 * 0.001 of longitude spans. restoreMapCenter re-projects these into the new area and rescales the
 * zoom by the ratio of old span to new. Before any successful save the fields are NaN, and a
 * restore just resets to the area centre.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Point;
import android.graphics.PointF;

import com.zalsavel.mapview.MapImage;
import com.zalsavel.mapview.MapView;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.util.PointD;

public class SaveAndRestoreCenterAndZoom {

	private MapView mapView;
	private double longitude, latitude, zoomFactor;

	/**
	 * イメージセットが変わってもMapViewの中心が保たれるようにするクラス
	 */
	public SaveAndRestoreCenterAndZoom(MapView mapView) {
		this.mapView = mapView;
		this.latitude = Double.NaN;
		this.longitude = Double.NaN;
		this.zoomFactor = Double.NaN;
	}

	/**
	 * 地図の経度緯度と、MapViewのズームファクタを保存する
	 */
	public void saveMapCenter(Area area) {
		MapImage mapImage = mapView.getImage();
		if( mapImage == null || area == null )
			return;
		// Pan values are fractions of the image, so multiplying by the image size gives the pixel
		// at the view centre.
		Point p = new Point((int)(mapView.getPanX() * mapImage.getWidth()), (int)(mapView.getPanY() * mapImage.getHeight()));
		PointD d = area.pointToLocation(p);
		if( d == null )
			return;
		
		Point dr = area.locationToPoint(d.y, d.x + 0.001);
		if( dr == null )
			return;
		latitude = d.y;
		longitude = d.x;
		double widthOld = dr.x - p.x;
		double zoomX = mapView.getZoomX() * mapView.getWidth() / mapImage.getWidth();
		// widthOld is the width in image pixels of 0.001 of longitude; multiplying by the view's
		// image-to-screen scale turns it into screen pixels.
		zoomFactor = widthOld * zoomX;
	}
	
	/**
	 * MapViewの中心を復元する
	 */
	public void restoreMapCenter(Area area, PointF areaCenter, float initMapViewZoom) {
		MapImage mapImage = mapView.getImage();
		if (Double.isNaN(latitude)) {
			mapView.resetZoomAndScrollPosition(areaCenter, initMapViewZoom);
		} else {
			Point p = area.locationToPoint(latitude, longitude);
			if( p != null ) {
				float x = (float) p.x / mapImage.getWidth();
				float y = (float) p.y / mapImage.getHeight();
				// 復元する地点が、エリア画像外の場合は画像中心設定とする
				if( x < -0.01f || y < -0.01f || 1.01f < x || 1.01f < y ) {
					mapView.resetZoomAndScrollPosition(areaCenter, initMapViewZoom);
				}
				// 復元する地点が領域内の場合のみ、復元する
				else {
					x = Math.max(x, 0.0f);
					y = Math.max(y, 0.0f);
					x = Math.min(x, 1.0f);
					y = Math.min(y, 1.0f);
					mapView.setPanX(x);
					mapView.setPanY(y);
					Point dr = area.locationToPoint(latitude, longitude + 0.001);
					if( dr != null ) {
						double widthNew = dr.x - p.x;
						double zoomX = mapView.getZoomX() * mapView.getWidth() / mapImage.getWidth();
						double zoomFactorNew = widthNew * zoomX;
						// Example: if 0.001 of longitude spanned 200 screen pixels before and
						// spans 100 now, the zoom is doubled.
						mapView.setZoom(mapView.getZoom() * (float)(zoomFactor / zoomFactorNew));
					}
				}
			}
		}
	}

}
