/*
 * Mutable pair of double x and y values with public fields.
 */
package com.zalsavel.pochi.floornavi;

public class CGPercent {
    public double x, y;

    public CGPercent(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
