package com.zalsavel.util;

import android.graphics.Point;

/**
 * Converts between longitude/latitude and map pixels from two reference points. Longitudes are
 * scaled by the cosine of the mean latitude so both axes use roughly equal lengths.
 */
public class GeoSpace {

	// reference
	private PointD tl_ltude;    //!< ref point at topleft (long,lat)
	private PointD br_ltude;    //!< ref point at bottomright(long,lat)
	private Point tl_point;     //!< ref point at topleft (x,y)
	private Point br_point;     //!< ref point at bottomright(x,y)
	private double cosLat;      //!< cos(center lat)
	private PointD vecTB_point; //!< vector TL-->BR (x,y)
	private PointD vecTB_ltude; //!< vector TL-->BR (long,lat)
	private PointD vecTBL_point;//!< vector of left hand side of TB
	private PointD vecTBL_ltude;//!< vector of left hand side of TB


	/**
	 * constructor.
	 */
	public GeoSpace() {
		reset();
	}


	/**
	 * initialize this instance.
	 */
	public void reset() {
		// reference
		tl_ltude = new PointD(Double.NaN,Double.NaN); //!< ref point at topleft (long,lat)
		br_ltude = new PointD(Double.NaN,Double.NaN); //!< ref point at bottomright(long,lat)
		tl_point = new Point(0,0);	                  //!< ref point at topleft (x,y)
		br_point = new Point(0,0);                    //!< ref point at bottomright(x,y)
		cosLat = Double.NaN;                          //!< cos(center lat)
		vecTB_point  = new PointD(Double.NaN,Double.NaN); //!< vector TL-->BR (x,y)
		vecTB_ltude  = new PointD(Double.NaN,Double.NaN); //!< vector TL-->BR (long,lat)
		vecTBL_point = new PointD(Double.NaN,Double.NaN); //!< vector of left hand side of TB
		vecTBL_ltude = new PointD(Double.NaN,Double.NaN); //!< vector of left hand side of TB
	}


	/**
    	set reference points.
    	@param[in] ref points for the space.
    	@throw IllegalArgumentException if set invalid points.
    */
    public void setRPs(RefPoint[] ref) {
		// Only ref[0] (top-left) and ref[1] (bottom-right) are read; extra entries are ignored.
		if (ref==null || ref.length<2) {
			throw new IllegalArgumentException();
		}
		tl_ltude .x = ref[0].ltude.x;
		tl_ltude .y = ref[0].ltude.y;
		tl_point .x = ref[0].map_point.x;
		tl_point .y = ref[0].map_point.y;

		br_ltude .x = ref[1].ltude.x;
		br_ltude .y = ref[1].ltude.y;
		br_point .x = ref[1].map_point.x;
		br_point .y = ref[1].map_point.y;

		// Degrees to radians; reference latitudes 35 and 36 give cos(35.5°) ≈ 0.814.
		cosLat= Math.cos( (tl_ltude.y+br_ltude.y)/2.0 /180.0 *Math.PI );

		// mapping for order of latitude.
		// latitude expanding to northward and pixel mapping expanding to southward.
		tl_point .y = -tl_point .y;
		br_point .y = -br_point .y;

		// mapping for the surface of the earth is almost flat in the small range.
		// so no distortion in this mapping.
		// (equirectangular projection)
		tl_ltude .x*= cosLat;
		br_ltude .x*= cosLat;

		vecTB_point = new PointD( br_point.x - tl_point.x, br_point.y - tl_point.y );
		vecTB_ltude = new PointD( br_ltude.x - tl_ltude.x, br_ltude.y - tl_ltude.y );
		// left hand side
		vecTBL_point = new PointD( vecTB_point.y, -vecTB_point.x);
		vecTBL_ltude = new PointD( vecTB_ltude.y, -vecTB_ltude.x);
    }


	/**
		get xy point from long-lat position.
		set GeoSpace::setRPs() before calling this.
		@param[in]  ltude point on the map (long,lat).
		@param[out] map XY point.
		@throw IllegalArgumentException if pos or out is null.
	*/
	public void getXyFromLtude(PointD pos, Point out) {
		if (pos==null) {
			throw new IllegalArgumentException();
		}
		getXyFromLtude(pos.x, pos.y, out);
	}


	/**
		get xy point from long-lat position.
		set GeoSpace::setRPs() before calling this.
		@param[in]  longitude        ltude point on the map (long,lat).
		@param[in]  latitude        ltude point on the map (long,lat).
		@param[out] map XY point.
		@throw IllegalArgumentException if out is null.
	*/
	public void getXyFromLtude(double longitude, double latitude, Point out) {
		if (out==null) {
			throw new IllegalArgumentException();
		}
		longitude *= cosLat;

		// # calculate for fractional part of vector
		// a = (PTx*TBLy - TBLx*PTy) / (TBx*TBLy - TBy*TBLx)
		// b = (PTx*TBy - TBx*PTy) / (TBy*TBLx - TBx*TBLy)
		PointD PT = new PointD( longitude - tl_ltude.x, latitude - tl_ltude.y);
		// The top-left reference maps straight to its pixel; -tl_point.y undoes the earlier
		// negation.
		if (PT.x==0. && PT.y==0.) {
			out .x = tl_point .x;
			out .y = -tl_point .y;
			return;
		}
		// a and b are PT's coordinates in the (TB, TBL) basis; the same a, b in the pixel basis
		// give the result. Example: refs (0,0)@(lon 0, lat 1) and (100,100)@(lon 1, lat 0); lon
		// 0.5, lat 0.5 gives a=0.5, b=0 and pixel (50,50).
		double a = ( PT.x*vecTBL_ltude.y - vecTBL_ltude.x*PT.y)/( vecTB_ltude.x*vecTBL_ltude.y - vecTB_ltude.y*vecTBL_ltude.x);
		double b = ( PT.x*vecTB_ltude.y - vecTB_ltude.x*PT.y)/( vecTB_ltude.y*vecTBL_ltude.x - vecTB_ltude.x*vecTBL_ltude.y);

		out .x = (int) Math.round( tl_point .x + vecTB_point.x*a + vecTBL_point.x*b);
		// The outer minus turns the flipped y back into screen y, which grows downward.
		out .y = (int) Math.round(-(tl_point .y + vecTB_point.y*a + vecTBL_point.y*b));
	}


	/**
		get long-lat point from xy position.
		@param[in]  point(x,y) on the map (x,y).
		@param[out] result PointD
		@throw IllegalArgumentException if pos or out is null.
	*/
	public void getLtudeFromXy(Point pos, PointD out) {
		if (pos==null) {
			throw new IllegalArgumentException();
		}
		getLtudeFromXy(pos.x, pos.y, out);
	}


	/**
		get long-lat point from xy position.
		@param[in]  fromx        point(x,y) on the map (x,y).
		@param[in]  fromy        point(x,y) on the map (x,y).
		@param[out] result PointD
		@throw IllegalArgumentException if out is null.
	*/
	public void getLtudeFromXy(int fromx, int fromy, PointD out) {
		if (out==null) {
			throw new IllegalArgumentException();
		}

		// # calculate for fractional part of vector
		// a = (PTx*TBLy - TBLx*PTy) / (TBx*TBLy - TBy*TBLx)
		// b = (PTx*TBy - TBx*PTy) / (TBy*TBLx - TBx*TBLy)
		PointD PT = new PointD( fromx - tl_point.x, (-fromy) - tl_point.y);
		if (PT.x==0. && PT.y==0.) {
			out .x = tl_ltude .x /cosLat;
			out .y = tl_ltude .y;
			return;
		}
		double a = ( PT.x*vecTBL_point.y - vecTBL_point.x*PT.y)/( vecTB_point.x*vecTBL_point.y - vecTB_point.y*vecTBL_point.x);
		double b = ( PT.x*vecTB_point.y - vecTB_point.x*PT.y)/( vecTB_point.y*vecTBL_point.x - vecTB_point.x*vecTBL_point.y);

		out .y = tl_ltude .y + vecTB_ltude.y*a + vecTBL_ltude.y*b;
		// Dividing by cosLat undoes the longitude scaling applied in setRPs.
		out .x = ( tl_ltude .x + vecTB_ltude.x*a + vecTBL_ltude.x*b) / cosLat;
	}


	/**
	 * Pairs a pixel with a position; ltude.x is longitude and ltude.y is latitude.
	 */
	public static class RefPoint {
		public PointD ltude = new PointD();
		public Point map_point = new Point();
		public RefPoint() { }
		public RefPoint(int mapX, int mapY, double longitude, double latitude) {
			this();
    		ltude.x = longitude;
    		ltude.y = latitude;
    		map_point.x = mapX;
    		map_point.y = mapY;
		}
	}// reference points.
}
