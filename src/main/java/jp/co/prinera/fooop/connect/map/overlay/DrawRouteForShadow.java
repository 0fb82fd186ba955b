/*
 * Draws a soft shadow under the route line by stroking the same split route several times, each
 * copy shifted by an offset from getBlurOffsetList. The paint is a faint black, so the overlapping
 * copies build up a blurred shadow.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.zalsavel.pochi.floornavi.DrawRoute;
import com.zalsavel.pochi.floornavi.Route;
import com.zalsavel.pochi.floornavi.ScreenMatrix;
import com.zalsavel.pochi.floornavi.models.Node;

import java.util.ArrayList;
import java.util.List;

public class DrawRouteForShadow extends DrawRoute {
	private Path shadowPath;
	List<Point> offsetList;

	public DrawRouteForShadow() {
		shadowPath = new Path();
		// Centre (0,16) with radius 2 gives five offsets: (0,16), (2,18), (-2,18), (2,14) and
		// (-2,14). This pushes the whole shadow about 16 pixels below the line.
		offsetList=getBlurOffsetList(0, 16, 2);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5.0f);
		// The alpha is split across the copies: 32 / 5 is 6 in integer division, so each copy is
		// very faint and the darkness builds only where copies overlap.
		mPaint.setColor(Color.argb(32 / offsetList.size(), 0, 0, 0));
	}

	@Override
	public void draw(ScreenMatrix mat, Canvas canvas, Route r, int nearestNode) {
		if (r != null) {
			int nodeSize = r.getNodes().size();

			Route aroundRoute = new Route();
			Route nextRoute = new Route();

			// 現在いる場所以前とそれ以降に分ける
			{
				for (int i = 0; i < nodeSize; i++) {
					Node n = r.getNodes().get(i);

					if (i <= nearestNode) {
						aroundRoute.addNode(0, n);
					}
					if (i >= nearestNode) {
						nextRoute.addNode(n);
					}
				}
			}

			// 過ぎたルートに線を引く
			{
				makeFollowPath(mat, aroundRoute);
				drawPathWithBlur(canvas, mPath, mPaint, offsetList);
			}

			r = nextRoute;
		}

		// 次に進むルートに線を引く
		Point pos = makeFollowPath(mat, r);
		if (pos != null) {
			drawPathWithBlur(canvas, mPath, mPaint, offsetList);
		}
	}

	public void drawPathWithBlur(Canvas canvas, Path path, Paint paint,
			List<Point> blurOffsetList) {

		for (Point offset : blurOffsetList) {
			// shadowPath is reused for every copy; reset drops the previous shifted copy before
			// the source path is added and shifted again.
			shadowPath.reset();
			shadowPath.addPath(path);
			shadowPath.offset(offset.x, offset.y);
			canvas.drawPath(shadowPath, paint);
		}
	}

	public static List<Point> getBlurOffsetList(final int x, final int y,
			final int radius) {
		// The anonymous ArrayList subclass fills itself in its initializer with the centre point
		// plus its four diagonal neighbours, each at distance radius on both axes.
		List<Point> list = new ArrayList<Point>() {
			{
				add(new Point(x, y));
				add(new Point(x + radius, y + radius));
				add(new Point(x - radius, y + radius));
				add(new Point(x + radius, y - radius));
				add(new Point(x - radius, y - radius));

			}
		};
		return list;
	}
}
