/*
 * Holds the fixed description of one floor's map image: its name and id, the bitmap file, where
 * the bitmap is placed (a coordinate plus a point offset), its orientation, its pixels-per-meter
 * value and its pixel extents. Every field is public and final and is set once by the constructor,
 * so a value never changes after creation. The getters only return those fields, and toString
 * prints them all.
 */
package com.zalsavel.pochi.floornavi;

import com.galtanor.slutilities.type.SLCoordinate2D;

public class FloorInfo {
    public final String floorName;
    /**
     * Boxed, so it can hold null; getFloorId unboxes it to an int.
     */
    public final Integer floorId;
    public final String bitmapFilename;
    public final SLCoordinate2D bitmapLocation;
    public final CGPoint bitmapOffset;
    public final double bitmapOrientation;
    public final double pixelsPerMeter;
    public final double xMaxPixels;
    public final double yMaxPixels;

    public FloorInfo(String floorName, Integer floorId, String bitmapFilename, SLCoordinate2D bitmapLocation,
            CGPoint bitmapOffset, double bitmapOrientation, double pixelsPerMeter, double xMaxPixels,
            double yMaxPixels) {
        this.floorName = floorName;
        this.floorId = floorId;
        this.bitmapFilename = bitmapFilename;
        this.bitmapLocation = bitmapLocation;
        this.bitmapOffset = bitmapOffset;
        this.bitmapOrientation = bitmapOrientation;
        this.pixelsPerMeter = pixelsPerMeter;
        this.xMaxPixels = xMaxPixels;
        this.yMaxPixels = yMaxPixels;
    }

    @Override
    public String toString() {
        // Starts with a header line, then adds one "name: value" line per field, each ending in a
        // newline; a null field prints as "null" through string concatenation.
        String info = "FloorInfo:\n";
        info += "floorName: " + this.floorName + "\n";
        info += "floorId: " + this.floorId + "\n";
        info += "bitmapFilename: " + this.bitmapFilename + "\n";
        info += "bitmapLocation: " + this.bitmapLocation + "\n";
        info += "bitmapOffset: " + this.bitmapOffset + "\n";
        info += "bitmapOrientation: " + this.bitmapOrientation + "\n";
        info += "pixelsPerMeter: " + this.pixelsPerMeter + "\n";
        info += "xMaxPixels: " + this.xMaxPixels + "\n";
        info += "yMaxPixels: " + this.yMaxPixels + "\n";
        return info;
    }

    public String getFloorName() {
        return this.floorName;
    }

    /**
     * Unboxing a null floorId here throws NullPointerException, while the public field itself can
     * still be read as null.
     */
    public int getFloorId() {
        return this.floorId;
    }

    public String getBitmapFilename() {
        return this.bitmapFilename;
    }

    public SLCoordinate2D getBitmapLocation() {
        return this.bitmapLocation;
    }

    public double getBitmapOrientation() {
        return this.bitmapOrientation;
    }

    public CGPoint getBitmapOffset() {
        return this.bitmapOffset;
    }

    public double getPixelsPerMeter() {
        return this.pixelsPerMeter;
    }

    public double getxMaxPixels() {
        return this.xMaxPixels;
    }

    public double getyMaxPixels() {
        return this.yMaxPixels;
    }
}
