package com.zalsavel.util;

import java.io.Serializable;

/**
 * double 精度の点 (x, y)。
 */
public class PointD implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
