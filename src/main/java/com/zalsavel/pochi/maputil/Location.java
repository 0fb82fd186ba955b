/*
 * Holds one position: a latitude/longitude pair kept in an inner Coordinate object, plus a floor
 * identifier string, a timestamp and a method label. Objects are built once and then overwritten
 * in place through the setters or copy(), so references handed out earlier keep seeing the newest
 * values. geoDist passes the two coordinate pairs to GeoUtils. Static helpers convert between
 * floor strings such as "B1F" or "3F" and signed integer floor numbers.
 */
package com.zalsavel.pochi.maputil;

import com.zalsavel.util.GeoUtils;

import java.io.Serializable;

/**
 * 座標データ
 * Coordinateクラスと、フロアIDとタイムスタンプ値を保持します。
 *
 */
public class Location implements Serializable {
    private static final long serialVersionUID = -7741423745512275170L;
    @SuppressWarnings("unused")
    private static final String TAG = Location.class.getSimpleName();

    /**
     * Created once per Location and never replaced, so a reference from getCoordinate changes
     * whenever this location is set or copied.
     */
    private Location.Coordinate     mCoordinate = new Coordinate();

    private String  mFloor;
    private long    mTimestamp;
    private String  mMethod;


    /**
     * A non-static inner class, so each Coordinate holds a hidden reference to the Location that
     * created it.
     */
    public class Coordinate implements Serializable {
        private static final long serialVersionUID = 6872219104157922221L;

        private double  mmLatitude;     // 緯度
        private double  mmLongitude;    // 経度

        public double getLatitude() {
            return mmLatitude;
        }

        public void setLatitude(double lat) {
            mmLatitude = lat;
        }

        public double getLongitude() {
            return mmLongitude;
        }

        public void setLongitude(double lon) {
            mmLongitude = lon;
        }

        /**
         * Copies the two values rather than the reference, so both Coordinates stay independent
         * afterwards.
         */
        public void copy(Coordinate another) {
            mmLatitude = another.getLatitude();
            mmLongitude = another.getLongitude();
        }
    }    // of class Coordinate


    /**
     * NaN coordinates and a null floor mark an unset position, which isValid reports as false.
     */
    public Location() {
        this(Double.NaN, Double.NaN, null, 0L);
    }

    public Location(double latitude, double longitude) {
        this(latitude, longitude, null, 0L);
    }

    public Location(double latitude, double longitude, long timestamp) {
        this(latitude, longitude, null, timestamp);
    }

    /**
     * The method label is not set here and stays null until setMethod or copy.
     */
    public Location(double latitude, double longitude, String floor, long timestamp) {
        mCoordinate.setLatitude(latitude);
        mCoordinate.setLongitude(longitude);
        mFloor = floor;
        mTimestamp = timestamp;
    }

    public Location.Coordinate getCoordinate() {
        return mCoordinate;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timeStamp) {
        mTimestamp = timeStamp;
    }

    public String getFloor() {
        return mFloor;
    }

    public void setFloor(String floor) {
        mFloor = floor;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    /**
     * Writes into the existing Coordinate instead of taking another's, so both locations can be
     * changed later without affecting each other.
     */
    public void copy(Location another) {
        mCoordinate.copy(another.mCoordinate);
        mFloor = another.mFloor;
        mTimestamp = another.mTimestamp;
        mMethod = another.mMethod;
    }

    /** 2地点間の距離を返す */
    public double geoDist(Location another) {
        // The floor is ignored, so two points on different floors can give a distance of zero.
        return GeoUtils.geoDist(getCoordinate().getLatitude(), getCoordinate().getLongitude(),
                another.getCoordinate().getLatitude(), another.getCoordinate().getLongitude());
    }

    @Override
    public String toString() {
        return String.format("timestamp:%d lat:%.6f lon:%.6f floor:%s method:%s",
                mTimestamp, mCoordinate.getLatitude(), mCoordinate.getLongitude(), mFloor, mMethod != null ? mMethod : "null");
    }

    /** フロアと緯度経度が正しく設定されているかを返す */
    public boolean isValid() {
        // An empty floor string still passes, and the timestamp is not checked.
        return  getFloor() != null
                && !Double.isNaN(getCoordinate().getLatitude())
                && !Double.isNaN(getCoordinate().getLongitude());
    }

    /** フロア識別子文字列からロケーションサービス用floor値( Integer )を返す */
    public Integer getPeFloor() {
        return getPeFloor(mFloor);
    }

    /** フロア識別子文字列からロケーションサービス用floor値( Integer )を返す( static ) */
    public static Integer getPeFloor(String floor) {
        // Null and "" both give null, as does any text that fails to parse below.
        if (floor == null || floor.length() == 0) {
            return null;
        }
        int sign = 1;
        // A leading 'B' marks a basement: "B2F" gives sign -1 and then "2F".
        if (floor.charAt(0) == 'B') {
            sign = -1;
            floor = floor.substring(1);
        }
        // A trailing 'F' is optional: "3F" and "3" both give 3, while "B2F" gives -2.
        if (floor.charAt(floor.length() - 1) == 'F') {
            floor = floor.substring(0, floor.length() - 1);
        }
        Integer peFloor;
        try {
            peFloor = sign * Integer.valueOf(floor);
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "ABC", gives null instead of throwing.
            peFloor = null;
        }
        return peFloor;
    }

    /** ロケーションサービス用floor値( Integer )よりフロア識別子文字列を返す( static ) */
    public static String getFloorFromPeFloor(Integer peFloor) {
        // Null gives null. Positive values give "nF", for example 5 gives "5F". Zero and negative
        // values give "B" plus the magnitude plus "F", for example -2 gives "B2F".
        String floor = null;
        if (peFloor != null) {
            if (peFloor > 0) {
                floor = peFloor + "F";
            } else if (peFloor <= 0) {
                floor = "B" + -peFloor + "F";
            }
        }
        return floor;
    }
}
