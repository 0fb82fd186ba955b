package com.zalsavel.pochi.floornavi;

import android.graphics.Point;

import com.zalsavel.util.PointD;

import java.util.Map;

/**
 * Converts between latitude and longitude, map points at a level, and meters and pixels for one
 * map.
 */
public interface MapPlacement {
    /**
     * 緯度経度から座標を算出する。
     */
    Point locationToPoint(double latitude, double longitude);

    /**
     * 緯度経度から指定レベルでの座標を算出する。
     */
    Point locationToPoint(double latitude, double longitude, int level);

    /**
     * 緯度経度から指定レベルでの座標を算出する。
     */
    void locationToPoint(double latitude, double longitude, int level, Point ret);

    /**
     * 緯度経度をポチマップの座標に基づいてレベル座標に変換する。
     *
     * @param latitude  緯度
     * @param longitude 経度
     * @param level     レベル番号
     * @return レベル番号で表される場所の座標
     */
    Point locationToPointBasedOnPochiMapLocation(double latitude, double longitude, int level);

    /**
     * 指定レベルの座標を緯度経度に変換する。
     */
    PointD pointToLocation(Point point, int level);

    /**
     * 指定レベルの座標を緯度経度に変換する。
     */
    void pointToLocation(Point point, int level, PointD ret);

    /**
     * 座標を緯度経度に変換する。
     */
    PointD pointToLocation(Point point);

    /**
     * メートルをピクセルに変換する。
     *
     * @return ピクセル数
     */
    float metersToPixels(double meters);

    /**
     * ピクセルをメートルに変換する。
     *
     * @param pixels ピクセル数
     * @return メートル
     */
    double pixelsToMeters(float pixels);

    /**
     * Map points keyed by integer id.
     */
    Map<Integer, MapPoint> getMapPoints();

}
