package com.zalsavel.pochi.floornavi;

/**
 * Pixel point on a floor map. Mutable holder; the constructor stores x and y as given.
 */
public class CGPoint {
    public double x, y;

    public CGPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
