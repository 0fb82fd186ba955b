/*
 * Draws a navigation route on a canvas as two styled strokes: nodes up to the nearest route node
 * are stamped with small squares, and the rest with arrow shapes. makeFollowPath turns route nodes
 * into screen points and rebuilds the shared mPath, which draw then strokes with the current path
 * effect. The phase field changes on each arrow draw, so successive frames shift the arrow stamps
 * along the path.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.graphics.RectF;

import com.zalsavel.pochi.floornavi.models.Node;

import java.util.List;

public class DrawRoute {
	protected int phase = 0;
	protected int mColor = Color.RED;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Path mPath;
	/**
	 * Slot 0 holds the arrow stamp and slot 1 the square stamp.
	 */
	protected Path[] dashes;

	public DrawRoute() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(20);
		mPath = new Path();
		dashes = new Path[5];
		createPathDashes();
	}

	private void createPathDashes() {
		// A 10 by 2 rounded bar centered at the origin forms the arrow shaft.
		RectF rect1 = new RectF(-5, -1, 5, 1);
		Path rr = new Path();
		rr.addRoundRect(rect1, 1, 1, Path.Direction.CCW);

		RectF rect2 = new RectF(-2, -1, 5, 1);
		Path rr2 = new Path();
		rr2.addRoundRect(rect2, 1, 1, Path.Direction.CCW);
		/*
		 * build a arrow
		 */
		Matrix m1 = new Matrix();
		// Two shorter bars rotated by 45 and -45 degrees about (4,0) form the arrowhead at the
		// shaft's positive-x end.
		m1.setRotate(45, 4, 0);
		Matrix m2 = new Matrix();
		m2.setRotate(-45, 4, 0);
		Path aw = new Path(rr);
		aw.addPath(rr2, m1);
		aw.addPath(rr2, m2);
		dashes[0] = aw;

		// square dash
		Path bigx = new Path();
		// A 6 by 6 square centered at the origin.
		bigx.addRect(-3, -3, 3, 3, Path.Direction.CCW);
		dashes[1] = bigx;
	}

	/**
	 * ルートのノードをスクリーン座標に変換して mPath に線を引きます
	 *
	 * @return 最後のノードのスクリーン座標、ノードが 2 つ未満の場合は null
	 */
	public Point makeFollowPath(ScreenMatrix matrix, Route route) {
		mPath.reset();
		Point pt = null;
		if (route != null && route.getNodes() != null && route.getNodes().size() > 1) {
			List<Node> nodes = route.getNodes();
			pt = new Point();
			// A single Point is reused for every node, so the returned value holds the last node's
			// screen position.
			matrix.worldToScreen(nodes.get(0).getPos(), pt);
			mPath.moveTo(pt.x, pt.y);

			for (int i = 1; i < nodes.size(); i++) {
				matrix.worldToScreen(nodes.get(i).getPos(), pt);
				mPath.lineTo(pt.x, pt.y);
			}
		}
		return pt;
	}

	public void draw(ScreenMatrix matrix, Canvas canvas, Route route, int nearestNodeInRoute) {
		if (route != null) {
			int n = route.getNodes().size();
			Route pre = new Route();
			Route post = new Route();
			for (int i = 0; i < n; i++) {
				Node node = route.getNodes().get(i);
				// Nodes up to the nearest index are inserted at the front, so pre holds them
				// reversed, while post gets the rest in order; the nearest node is in both.
				// Example: nodes a to e with nearestNodeInRoute 2 give pre [c,b,a] and post
				// [c,d,e].
				if (i <= nearestNodeInRoute) {
					pre.addNode(0, node);
				}
				if (i >= nearestNodeInRoute) {
					post.addNode(node);
				}
			}
			makeFollowPath(matrix, pre);
			// ComposePathEffect applies the inner CornerPathEffect first, rounding the polyline's
			// corners, and then stamps squares every 10 units with the negated phase.
			mPaint.setPathEffect(new ComposePathEffect(new PathDashPathEffect(dashes[1], 10, -phase, PathDashPathEffect.Style.ROTATE), new CornerPathEffect(20)));
			mPaint.setColor(mColor);
			canvas.drawPath(mPath, mPaint);

			// From here on only the part starting at the nearest node is drawn, with arrows.
			route = post;
		}
		Point startPt = makeFollowPath(matrix, route);
		// Arrows are stamped every 15 units; the post-decrement uses the current phase and lowers
		// it for the next draw.
		if (startPt != null) {
			//draw custom PathDashPathEffect
			mPaint.setPathEffect(new ComposePathEffect(new PathDashPathEffect(dashes[0], 15, phase--, PathDashPathEffect.Style.ROTATE), new CornerPathEffect(20)));
			mPaint.setColor(mColor);
			canvas.drawPath(mPath, mPaint);
		}
	}
}
