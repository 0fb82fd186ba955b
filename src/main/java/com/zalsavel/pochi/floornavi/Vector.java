/*
 * Integer 2D vector built from the difference of two points, with length, dot product and the
 * angle between two vectors. getIntersectionPoint projects a point onto the line through two
 * points and returns how far along it lands.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Point;

public class Vector {
	public int dx;
	public int dy;
	
	public Vector() {
		dx = 0;
		dy = 0;
	}
	public Vector(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}
	public Vector(Point p1, Point p2) {
		dx = p2.x - p1.x;
		dy = p2.y - p1.y;
	}
	public void set(Point p1, Point p2) {
		dx = p2.x - p1.x;
		dy = p2.y - p1.y;
	}
	public double abs() {
		return Math.sqrt(dx * dx + dy * dy);
	}
	
	public double absSquare() {
		return dx * dx + dy * dy;
	}
	
	public double dotProduct(Vector v) {
		return dx * v.dx + dy * v.dy;
	}
	/**
	 * Vectorのなす角（0 ~ 360を返す）
	 */
	public double angle(Vector v) {
		// cos θ = ( V1 ・ V2 ) / ( |V1| * |V2| )
		double cosTheta = dotProduct(v) / (abs() * v.abs()); // cos値を算出
		// 逆余弦(アークコサイン)を算出
		double theta = Math.acos(cosTheta); // ラジアン角を算出
		// acos yields 0 to π, so the result is 0 to 180 degrees: (1,0) against (0,1) gives 90.
		theta = 180.0 * theta / Math.PI; // ラジアン角→度変換
		while (theta < 0) theta = theta + 360.0;
		while (theta > 360.0) theta = theta - 360.0;
		return theta;
	}
	/**
	 * 線分(p1p2)へ点cから垂線を引いた時の交点の率を返す
	 */
	public static double getIntersectionPoint(Point p1, Point p2, Point c) {
		return getIntersectionPoint(p1, p2, c, new Point());
	}
	
	/**
	 * 線分(p1p2)へ点cから垂線を引いた時の交点をretに設定する
	 * 戻り値は線分(p1p2)を使用して垂線の交点を取得するときの率を返す
	 */
	public static double getIntersectionPoint(Point p1, Point p2, Point c, Point ret) {
		// ap.dotProduct(ab) / |ab|^2 を求める
		Vector ap = new Vector(p1, c);
		Vector ab = new Vector(p1, p2);
		
		// 0 at p1, 1 at p2, outside 0..1 beyond the ends. For p1 (0,0), p2 (10,0), c (4,3): 40/100
		// = 0.4, so ret is (4,0).
		double ratio = ab.dotProduct(ap) / ab.absSquare();
		// The int cast truncates toward zero, so ret can be one pixel off the exact foot.
		ret.x = (int)(p2.x * ratio + (1 - ratio) * p1.x);
		ret.y = (int)(p2.y * ratio + (1 - ratio) * p1.y);
		
		return ratio; 
	}
	
	@Override
	public String toString() {
		return String.format("Vector(%d,%d)", dx, dy);
	}
}
