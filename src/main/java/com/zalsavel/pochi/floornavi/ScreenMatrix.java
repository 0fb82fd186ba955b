package com.zalsavel.pochi.floornavi;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Holds a world-to-screen matrix and the matrix for the reverse direction. Every mapping call
 * writes into the shared workPoint buffer, so calls must not overlap across threads.
 */
public class ScreenMatrix {
	private RectF screenRect;
	private Matrix fromScreenMatrix;

	/**
	 * Maps world coordinates to screen coordinates. Uses float for accuracy.
	 */
	private Matrix toScreenMatrix;

	/**
	 * scratch buffer for point mapping.
	 */
	private float[] workPoint;

	public ScreenMatrix() {
		screenRect = new RectF();
		fromScreenMatrix = new Matrix();
		toScreenMatrix = new Matrix();
		workPoint = new float[2];
	}

	public ScreenMatrix(RectF rbounds, PointF worldPosition, float rzoomdelegator) {
		super();

		screenRect = new RectF(rbounds);
		fromScreenMatrix = new Matrix();
		toScreenMatrix = new Matrix();
		workPoint = new float[2];

		// setup toScreenMatrix
		toScreenMatrix.setScale(rzoomdelegator, rzoomdelegator);
		toScreenMatrix.postTranslate(worldPosition.x, worldPosition.y);

		// setup fromScreenMatrix
		toScreenMatrix.invert(fromScreenMatrix);
	}
	
	/**
	 * copies the screen bounds and both matrices
	 */
	public void setup(RectF screenBounds, Matrix screenMatrix, Matrix geoMatrix) {
		// The matrices are copied exactly as given and nothing links them. For screenToWorld and
		// worldToScreen to agree, screenMatrix must be the inverse of geoMatrix.
		screenRect.set(screenBounds);
		fromScreenMatrix.set(screenMatrix);
		toScreenMatrix.set(geoMatrix);
	}
	
	/**
	 * set bounds in geo system
	 */
	public void getBoundsInWorld(RectF rboundsInGeo) {
		screenToWorld(screenRect, rboundsInGeo);
	}

	/**
	 * convert position on screen to position in geo system
	 */
	public void screenToWorld(Point p, Point ret) {
		workPoint[0] = p.x;
		workPoint[1] = p.y;
		fromScreenMatrix.mapPoints(workPoint);

		// Math.round rounds halves upward: 2.5 becomes 3 and -2.5 becomes -2.
		ret.x = Math.round(workPoint[0]);
		ret.y = Math.round(workPoint[1]);
	}
	public void screenToWorld(PointF p, PointF ret) {
		workPoint[0] = p.x;
		workPoint[1] = p.y;
		fromScreenMatrix.mapPoints(workPoint);

		ret.x = workPoint[0];
		ret.y = workPoint[1];
	}
	public void screenToWorld(RectF r, RectF ret) {
		// mapRect stores the axis-aligned bounding box of the mapped rectangle.
		fromScreenMatrix.mapRect(ret, r);
	}

	/**
	 * convert position in geo system to position on screen.
	 */
	public void worldToScreen(Point p, Point ret) {
		workPoint[0] = p.x;
		workPoint[1] = p.y;
		toScreenMatrix.mapPoints(workPoint);

		ret.x = Math.round(workPoint[0]);
		ret.y = Math.round(workPoint[1]);
	}

	public void worldToScreen(PointF p, PointF ret) {
		workPoint[0] = p.x;
		workPoint[1] = p.y;
		toScreenMatrix.mapPoints(workPoint);

		ret.x = workPoint[0];
		ret.y = workPoint[1];
	}

	public void worldToScreen(RectF r, RectF ret) {
		toScreenMatrix.mapRect(ret, r);
	}
}
