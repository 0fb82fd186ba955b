/*
 * Draws a navigation route as an anti-aliased, opaque 5-pixel stroke, split at the node nearest
 * the user. The part already walked and the part still ahead are each turned into mPath by
 * makeFollowPath and stroked with the same paint, so each drawPath must follow its makeFollowPath
 * call.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.zalsavel.pochi.floornavi.DrawRoute;
import com.zalsavel.pochi.floornavi.Route;
import com.zalsavel.pochi.floornavi.ScreenMatrix;
import com.zalsavel.pochi.floornavi.models.Node;

public class DrawRouteForLine extends DrawRoute {
    public DrawRouteForLine() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5.0f);
        mPaint.setColor(0xFFE02060);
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

                    // Both conditions hold at i == nearestNode, so that node ends both halves and
                    // the two lines meet there. Inserting at index 0 stores the walked part in
                    // reverse order. With nearestNode -1 the walked part stays empty and the whole
                    // route goes ahead.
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
                canvas.drawPath(mPath, mPaint);
            }

            r = nextRoute;
        }

        // 次に進むルートに線を引く
        Point pos = makeFollowPath(mat, r);
        if (pos != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
