/*
 * Keeps the route and user position used for drawing routes on a floor map. setRoute cuts the
 * route into runs of nodes lying in one area, and getNearestNode finds where the user stands on a
 * route. drawNextArea marks the end of an area run with a transfer icon and the name of the floor
 * or area group reached next. The draw method has an empty body.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Pair;
import android.view.View;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.Route;
import com.zalsavel.pochi.floornavi.RoutePriority;
import com.zalsavel.pochi.floornavi.ScreenMatrix;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Edge;
import com.zalsavel.pochi.floornavi.models.Node;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;

public class RouteDrawer {

	/**
	 * Vertical offsets in pixels from the transfer node's screen position: the floor label sits 96
	 * above it and the icon's centre 40 above. PADDING widens the label background on every side.
	 */
	private static final int TEXT_OFFSET_Y = -96;
	private static final int IMAGE_OFFSET_Y = -40;
	private static final int PADDING = 5;

	private View parent;
	private Route route;
	private List<Route> routes;
	private DrawRouteForLine lineDrawer;
	private DrawRouteForShadow shadowDrawer;
    private Paint nextAreaPaint;
    private Pair<Point, Area> position;
    /**
     * Area the route was split for in setRoute; drawNextArea compares the next node's area against
     * it.
     */
    private int areaId;

	public RouteDrawer(View parent) {
		this.parent = parent;
		lineDrawer = new DrawRouteForLine();
		shadowDrawer = new DrawRouteForShadow();
		nextAreaPaint = new Paint();
        nextAreaPaint.setColor(0xffffffff);
        nextAreaPaint.setTextSize(24);
	}

	public void setRoute(Route route, int areaId) {
		this.route = route;

		// A null route clears routes too, so segments from an earlier route are not kept.
		if ( route != null ) {
			this.routes = splitRouteByArea(route, areaId);
		} else {
			this.routes = null;
		}

		this.areaId = areaId;
	}

    public void setPosition(Pair<Point, Area> position) {
        this.position = position;
    }

    public void draw(Canvas canvas, ScreenMatrix screenMatrix) {
    }

    /**
     * Keeps only the nodes in areaId and starts a new segment each time the route leaves the area.
     * For node areas 1,1,2,1 and areaId 1 the result is [n0,n1] and [n3]. An empty source, or one
     * that never enters the area, gives an empty list.
     */
    protected List<Route> splitRouteByArea(Route src, int areaId) {
    	List<Route> rs = new ArrayList<Route>();
    	Route r = new Route();
 		for ( Node n : src.getNodes() ) {
 			if ( n.getAreaId() == areaId ) {
 				r.addNode(n);
 			} else {
 				// A run is closed here only if it is non-empty, so several foreign nodes in a row
 				// create no empty segments.
 				if ( r.getNodes().size() > 0 ) {
 					rs.add(r);
 					r = new Route();
 				}
 			}
 		}
		// The last run has no following foreign node to close it, so it is added after the loop.
		if ( r.getNodes().size() > 0 ) {
			rs.add(r);
 		}
 		return rs;
    }

    /**
     * Returns the index in r of the node closest to pos.first among nodes in pos.second's area. It
     * returns -1 when pos or r is null or no node lies in that area. On equal distances the
     * earlier index wins, because only a strictly smaller distance replaces it.
     */
    protected int getNearestNode(Route r, Pair<Point, Area> pos) {
    	int nearestNode = -1;
        if (pos != null && r != null) {
            long min_dist = Long.MAX_VALUE;
            for (int i = 0; i < r.getNodes().size(); i++) {
                Node n = r.getNodes().get(i);

                if ( n.getAreaId() == pos.second.getId() ) {
                    // Differences are widened to long before squaring so large coordinates cannot
                    // overflow. The square root is skipped because it does not change which
                    // distance is smallest.
                    long dx = n.getPos().x - pos.first.x;
                    long dy = n.getPos().y - pos.first.y;
                    long d = dx * dx + dy * dy;
                    if (d < min_dist) {
                        min_dist = d;
                        nearestNode = i;
                    }
                }
            }
        }
        return nearestNode;
    }

    /**
     * r must be non-empty; its last node is the point where the route leaves the area. rt is the
     * full route, used to find the node after it. When that node is the last of rt, nothing is
     * drawn.
     */
    private void drawNextArea(ScreenMatrix screenMatrix, Canvas canvas, Route r, Route rt) {
    	int currNodeIndex = r.getNodes().size() - 1;
    	Node currNode = r.getNodes().get(currNodeIndex);
       	Point currPos = new Point();
       	int nextNodeIndex = rt.getNodes().indexOf(currNode) + 1;
       	if ( nextNodeIndex < rt.getNodes().size() ) {
       		int resourceId = -1;
        	Node nextNode = rt.getNodes().get(nextNodeIndex);
        	screenMatrix.worldToScreen(currNode.getPos(), currPos);
        	RoutePriority priority = null;
        	// The icon follows the type of the edge from the current node to the next one. Without
        	// such an edge it falls back to Walk, which takes the default move icon.
        	for ( Edge e : currNode.getEdgesTo() ) {
	        	if ( e.getToNodeId() == nextNode.getId() ) {
	        		priority = e.getEdgeType();
	        		break;
	        	}
        	}
        	if ( priority == null ) {
        		priority = RoutePriority.Walk;
        	}
	        switch(priority) {
	        case Stairs:
	        	resourceId = R.drawable.navi_icon_stairs;
	        	break;
	        case Elevator:
	        	resourceId = R.drawable.navi_icon_elevator;
	        	break;
	        case Escalator:
	        	resourceId = R.drawable.navi_icon_escalator;
	        	break;
	        default:
	        	resourceId = R.drawable.navi_icon_move;
	        	break;
	        }

	        Resources resources = parent.getResources();
			// The bitmap is decoded from resources on every call. It is drawn centred on the node
			// and lifted by IMAGE_OFFSET_Y.
			Bitmap image_bitmap = BitmapFactory.decodeResource(resources, resourceId);
	        canvas.drawBitmap(image_bitmap, currPos.x - image_bitmap.getWidth() / 2, currPos.y - image_bitmap.getHeight() / 2 + IMAGE_OFFSET_Y, null);

			String floor = null;
			Area currArea = FocoBuildingMap.getInstance().getArea(areaId);
			Area nextArea = nextNode.getArea();
			// Within the same area group only the floor is shown. Crossing into another group
			// shows that group's name, and an area with neither gives an empty label.
			if ( nextArea.isSameGroup(currArea) ) {
				floor = nextArea.getFloor();
			} else if ( nextArea.getAreaGroup() != null ) {
				floor = nextArea.getAreaGroup().getName();
			}
			if ( floor == null ) {
				floor = "";
			}

			int textWidth = (int)nextAreaPaint.measureText(floor);
			Paint.FontMetrics metrix = new Paint.FontMetrics();
			nextAreaPaint.getFontMetrics(metrix);
	        // ascent is negative, so this sum is usually negative and subtracting half of it moves
	        // the baseline down. This centres the text around currPos.y + TEXT_OFFSET_Y.
	        int textHeight = (int)(metrix.ascent + metrix.descent);

	        NinePatchDrawable drawable = (NinePatchDrawable)resources.getDrawable(R.drawable.navi_icon_changefloor_bg);
			int l = currPos.x - textWidth / 2 - PADDING;
			int right = currPos.x + textWidth / 2 + PADDING;
			// Example with ascent -20 and descent 4: textHeight is -16 and the baseline is
			// currPos.y - 88. The background then runs from currPos.y - 113 to currPos.y - 79.
			int t = (int)((currPos.y + TEXT_OFFSET_Y - textHeight / 2) + metrix.ascent - PADDING);
			int b = (int)((currPos.y + TEXT_OFFSET_Y - textHeight / 2) + metrix.descent + PADDING);
			drawable.setBounds(l, t, right, b);
			drawable.draw(canvas);

	        canvas.drawText(floor, currPos.x - textWidth / 2, currPos.y + TEXT_OFFSET_Y - textHeight / 2, nextAreaPaint);
	    }
    }
}
