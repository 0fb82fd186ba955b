/*
 * Gives a map point an integer id and a position, as returned by MapPlacement.getMapPoints.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Point;

public interface MapPoint {

    int getId();

    Point getPosition();
}
